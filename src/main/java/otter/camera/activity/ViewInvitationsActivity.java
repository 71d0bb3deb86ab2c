/*
 * Lists the user's new event invitations fetched from the server and lets the user accept, reject
 * or clear them. onCreate loads the list right away; the close icon opens the streaming screen,
 * and Clear asks for confirmation when the list has items. Every request goes through
 * AppNetworkConnection with a listener. Work on views and toasts inside a response is posted to
 * handler, so it runs on the main thread. Reject, clear and deleteInvitation refresh the list by
 * calling getInvitationsList again. Accept stores the chosen event in AppAuthPref and opens the
 * streaming screen. The progress spinner is shared: each list fetch creates it, and the failure
 * callbacks of every request dismiss it.
 */
package otter.camera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import otter.camera.R;
import otter.camera.adapter.InvitationsListAdapter;
import otter.camera.model.Invitations;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class ViewInvitationsActivity extends AppCompatActivity {
    /**
     * Created in onCreate, so it is bound to the main looper; posting network results through it
     * runs view and toast updates on the main thread, whatever thread the callback arrives on.
     */
    Handler handler;
    ListView listInvitations;
    ImageView iv_close;
    TextView noData;
    TextView txt_clear;
    /**
     * Replaced on each getInvitationsList call; failure callbacks in the accept, reject, clear and
     * delete requests dismiss whichever spinner was created last, since those requests show none
     * of their own.
     */
    KProgressHUD progress;
    /**
     * Rebuilt as a new list on each successful parse and handed straight to a new adapter.
     */
    List<Invitations> rowItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_invitations);
        // Called right after setContentView, so the slide animations apply to this screen's
        // entrance.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        listInvitations = findViewById(R.id.listInvitations);
        iv_close = findViewById(R.id.iv_close);
        noData = findViewById(R.id.noData);
        txt_clear = findViewById(R.id.txt_clear);

        handler = new Handler();

        // The response handling is posted to handler, so it can only run after onCreate has
        // finished setting the listeners below.
        getInvitationsList();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new streaming screen and finishes this one, so Back doesn't return to
                // the invitation list.
                Intent intent = new Intent(getApplicationContext(), OpenGlRtmpActivity.class);
                startActivity(intent);
                finish();
            }
        });
        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the adapter; before the first response arrives, or after a
                // failed parse cleared the adapter, it is 0 and only the toast appears.
                int listItemCount = listInvitations.getCount();
                if (listItemCount > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            ViewInvitationsActivity.this);
                    // set title
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle("Clear the list?");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Are you sure?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Yes clears the list on the server; clearInvitations then
                                    // fetches it again.
                                    clearInvitations();


                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show alert
                    alertDialog.show();
                } else {
                    Toast.makeText(getBaseContext(), "No item found in the list!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Shows a cancellable spinner, sends a GET for invitations with status new at offset 0, parses
     * the reply's "data" array into Invitations rows, and binds a new adapter. Failures without a
     * response only hide the spinner.
     */
    private void getInvitationsList() {

        progress = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Fetching invitations")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        Map<String, String> params = new HashMap<String, String>();
        AppNetworkConnection appNetworkConnection = new AppNetworkConnection();
        appNetworkConnection.httpGetRequest(this, "users", "https://api.streamcam.example/api/v3/protected/invitations?status=new&offset=0", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String tag, final String response) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The list is reset before parsing, so a JSON error leaves an empty
                            // list with the no-data label rather than stale rows.
                            noData.setVisibility(View.VISIBLE);
                            listInvitations.setAdapter(null);
                            JSONObject jsonObjectResp = new JSONObject(response.toString());
                            AppLog.i("## getInvitationsList() response-->" + jsonObjectResp.optString("data"));
                            // optString returns "" for a missing "data" key, and parsing "" as an
                            // array throws JSONException; that is caught below, which leaves the
                            // reset list in place.
                            JSONArray jsonArray = new JSONArray(jsonObjectResp.optString("data"));
                            rowItems = new ArrayList<Invitations>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Invitations invitation = new Invitations();
                                // Each element is parsed again from its string form, so a
                                // non-object element throws and stops the whole list. Fields are
                                // read with optString, so missing ones become "". For example,
                                // {"event_id":"12","event_name":"Match"} gives id "12", name
                                // "Match" and "" for the others.
                                JSONObject jsonInvitation = new JSONObject(jsonArray.get(i).toString());
                                invitation.setId(jsonInvitation.optString("event_id"));
                                invitation.setName(jsonInvitation.optString("event_name"));
                                invitation.setDescription(jsonInvitation.optString("event_description"));
                                invitation.setCreated_time(jsonInvitation.optString("event_created_date"));
                                invitation.setCamera_url(jsonInvitation.optString("url"));
                                invitation.setStatus(jsonInvitation.optString("status"));
                                rowItems.add(invitation);
                            }
                            // An empty array keeps the no-data label visible while an adapter over
                            // the empty list is still bound.
                            if (jsonArray.length() > 0) {

                                noData.setVisibility(View.GONE);
                            } else {
                                noData.setVisibility(View.VISIBLE);
                            }
                            InvitationsListAdapter invitationsListAdapter = new InvitationsListAdapter(ViewInvitationsActivity.this, rowItems);
                            listInvitations.setAdapter(invitationsListAdapter);
                            progress.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String tag) {
                // Failures without a response only hide the spinner; the list stays as it was.
                progress.dismiss();
            }

            @Override
            public void onNetworkError(String Tag, int errorCode) {
                progress.dismiss();
            }

            @Override
            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });
    }

    /**
     * Posts the event id to end the event; a toast appears only when the status is "true", and
     * other statuses and failures stay silent.
     */
    private void endEvent(String eventId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", eventId);
        AppNetworkConnection appNetworkConnection = new AppNetworkConnection();
        appNetworkConnection.httpPostRequest(this, "endEvent", "https://api.streamcam.example/api/v3/protected/event/end/", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String tag, String response) {
                AppLog.i("##response-->" + response.toString());
                final String resMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                final String resStatus = BaseJsonParser.getResponseStatus(response);
                handler.post(new Runnable() {
                    public void run() {
                        if (resStatus.equals("true")) {
                            Toast.makeText(ViewInvitationsActivity.this, resMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String tag) {
            }

            @Override
            public void onNetworkError(String Tag, int errorCode) {
            }

            @Override
            public void onExceptionOccurred(String tag, Exception e) {
            }

        });
    }

    /**
     * Posts the acceptance, then on a "true" status stores the invitation's URL, name and id as the
     * current event and opens the streaming screen; any other reply only shows its message.
     */
    public void acceptInvitation(String eventId, final Invitations invitationsData) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", eventId);
        AppNetworkConnection appNetworkConnection = new AppNetworkConnection();
        // The request is logged under the given event id before it is sent.
        AppLog.writeLogs(ViewInvitationsActivity.this, "info", eventId, "acceptInvitation", "info", eventId, "");
        appNetworkConnection.httpPostRequest(this, "Invitation", "https://api.streamcam.example/api/v3/protected/accept/", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String tag, String response) {
                AppLog.i("## acceptInvitation response-->" + response.toString());
                final String resMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                final String resStatus = BaseJsonParser.getResponseStatus(response);
                handler.post(new Runnable() {
                    public void run() {
                        // Reads the event id from AppAuthPref, which still holds the earlier event
                        // at this point, because the accepted one is stored further down in this
                        // same run.
                        AppLog.writeLogs(ViewInvitationsActivity.this, "info", AppAuthPref.getEventId(ViewInvitationsActivity.this), "acceptInvitation", "info", response.toString(), "");

                        // The server message is shown whether or not the status is "true".
                        Toast.makeText(getBaseContext(), resMessage, Toast.LENGTH_LONG).show();
                        if (!resStatus.equals("true")) {
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        // The notification flag and the three stores run inside the try, so if a
                        // put throws, the later stores are skipped, the error is ignored, and the
                        // streaming screen still opens.
                        try {
                            AppAuthPref.setNotification(ViewInvitationsActivity.this, "0");
                            jsonObject.put("event_id", invitationsData.getId());
                            jsonObject.put("event_name", invitationsData.getName());
                            jsonObject.put("camera_url", invitationsData.getCamera_url());
                            jsonObject.put("called_from", "notification_list");
                            AppAuthPref.setCamera_url(ViewInvitationsActivity.this, invitationsData.getCamera_url());
                            AppAuthPref.setEventName(ViewInvitationsActivity.this, invitationsData.getName());
                            AppAuthPref.setEventId(ViewInvitationsActivity.this, invitationsData.getId());
                        } catch (Exception e) {

                        }
                        Intent intent = new Intent(ViewInvitationsActivity.this, OpenGlRtmpActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String tag) {
                // progress was set by the fetch started in onCreate, so it is non-null here even
                // though this request shows no spinner.
                progress.dismiss();
            }

            @Override
            public void onNetworkError(String Tag, int errorCode) {
                progress.dismiss();
            }

            @Override
            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });
    }

    /**
     * Posts the rejection without checking the status: any response shows its message, resets the
     * notification flag and fetches the list again.
     */
    public void rejectInvitation(String eventId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", eventId);
        AppNetworkConnection appNetworkConnection = new AppNetworkConnection();
        AppLog.writeLogs(ViewInvitationsActivity.this, "info", eventId, "rejectInvitation", "info", eventId, "");
        appNetworkConnection.httpPostRequest(this, "Invitation", "https://api.streamcam.example/api/v3/protected/reject/", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String tag, String response) {
                AppLog.i("## rejectInvitation response-->" + response.toString());
                final String resMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                handler.post(new Runnable() {
                    public void run() {

                        // Logged under the event id stored in AppAuthPref, not the eventId passed
                        // to this method.
                        AppLog.writeLogs(ViewInvitationsActivity.this, "info", AppAuthPref.getEventId(ViewInvitationsActivity.this), "rejectInvitation", "info", response.toString(), "");
                        Toast.makeText(getBaseContext(), resMessage, Toast.LENGTH_LONG).show();
                        AppAuthPref.setNotification(ViewInvitationsActivity.this, "0");
                        getInvitationsList();
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String tag) {
                progress.dismiss();
            }

            @Override
            public void onNetworkError(String Tag, int errorCode) {
                progress.dismiss();
            }

            @Override
            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });
    }

    /**
     * Sends an empty POST to clear the list on the server, shows the reply's message, and fetches
     * the list again whatever the status.
     */
    public void clearInvitations() {
        AppLog.writeLogs(ViewInvitationsActivity.this, "info", "0", "clear_invitations", "info", "clearInvitations", "");
        Map<String, String> params = new HashMap<String, String>();
        AppNetworkConnection appNetworkConnection = new AppNetworkConnection();
        appNetworkConnection.httpPostRequest(this, "Invitation", "https://api.streamcam.example/api/v3/protected/invitations/clear/", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String tag, String response) {
                AppLog.i("## clearInvitations response-->" + response.toString());
                final String resMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), resMessage, Toast.LENGTH_LONG).show();
                        getInvitationsList();
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String tag) {
                progress.dismiss();
            }

            @Override
            public void onNetworkError(String Tag, int errorCode) {
                progress.dismiss();
            }

            @Override
            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });


    }

    /**
     * Posts to the same endpoint as rejectInvitation, but with an empty event_id plus the login
     * email, then shows the message and fetches the list again.
     */
    public void deleteInvitation() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", "");
        params.put("email", AppAuthPref.getLoginUserEmail(ViewInvitationsActivity.this));
        AppNetworkConnection appNetworkConnection = new AppNetworkConnection();
        appNetworkConnection.httpPostRequest(this, "Invitation", "https://api.streamcam.example/api/v3/protected/reject/", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String tag, String response) {
                AppLog.i("##response-->" + response.toString());
                final String resMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), resMessage, Toast.LENGTH_LONG).show();
                        getInvitationsList();
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String tag) {
                progress.dismiss();
            }

            @Override
            public void onNetworkError(String Tag, int errorCode) {
                progress.dismiss();
            }

            @Override
            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });


    }

    /**
     * Restarts this screen with its own intent and with no animation on the finish or the start,
     * so onCreate runs again and fetches the list anew.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

}
