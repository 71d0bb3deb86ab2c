/*
 * Shows the stored shoot invitation and lets the user accept or reject it. onCreateView fills in
 * the shoot name from AppAuthPref and wires the three buttons. Accept and reject each send the
 * stored event id to their own endpoint and show a spinner that is kept in progress. Each reply is
 * handled on the main thread through mHandler: it may clear the notification flag, writes a log
 * entry, toasts the server message and sets the URL text on the host, which must be an
 * OpenGlRtmpActivity. The failure callbacks only hide the spinner and leave the dialog open for
 * another try.
 */
package otter.camera.dialogfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import otter.camera.R;
import otter.camera.activity.OpenGlRtmpActivity;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class InvitationDialogFragment extends DialogFragment {

    private static final String TAG = "InvitationActivity";
    Context context;
    TextView txt_event_name,txt_event_id,txt_camera_url;
    Button btn_accept,btn_reject,btn_cancel;
    KProgressHUD progress;
    private Handler mHandler;
    /**
     * The system recreates the dialog through this constructor, after a rotation for example.
     */
    public InvitationDialogFragment() {
    }

    public InvitationDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_invitation, container, false);
        // the dialog slides in from the bottom
        this.getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_from_bottom);
        // Created on the main thread here, so reply runnables posted to it run on the UI thread.
        mHandler = new Handler();
        txt_event_name = view.findViewById(R.id.txt_event_name);
        txt_event_id = view.findViewById(R.id.txt_event_id);
        txt_camera_url = view.findViewById(R.id.txt_camera_url);
        btn_accept = view.findViewById(R.id.btn_accept);
        btn_reject = view.findViewById(R.id.btn_reject);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        getDialog().setTitle("Shoot Invitation");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        // The name is read from preferences once, when the view is built; a later change to the
        // stored name shows only when the dialog is rebuilt.
        txt_event_name.setText("Shoot Name :"+AppAuthPref.getEventName(getActivity()));
        btn_accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // accept Invitation
                acceptInvitation(AppAuthPref.getEventId(getActivity()));
                // The spinner is created after the request starts. The reply runnable is posted to
                // the main thread and cannot run before this click handler returns, so progress is
                // set by the time it is dismissed there. Because it is cancellable, back hides the
                // spinner while the request keeps going.
                progress = KProgressHUD.create(getActivity())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });
        btn_reject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // rejectInvitation
                rejectInvitation(AppAuthPref.getEventId(getActivity()));
                // Same spinner setup as accept; progress holds whichever spinner was created last.
                progress = KProgressHUD.create(getActivity())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts event_id to the accept endpoint. On a "true" status the notification flag becomes "0"
     * and the activity shows the stored camera URL; any other reply leaves both as they are.
     */
    public void acceptInvitation(final String event_id) {
        // The body has the single key "event_id". This overload also receives the activity, unlike
        // the shorter form the other dialogs call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", event_id);
        new AppNetworkConnection().httpPostRequest(getActivity(),"Invitation","https://v3-4-api.backend.example/api/v3/protected/accept/",params, new AppNetworkConnection.INetworkConnectionListener() {
            public void onResponseReceived(String requestId, String response) {
                AppLog.i("## acceptInvitation response-->"+response.toString());
                final String message =  BaseJsonParser.getResponseFriendlyMessage(response);
                final String status = BaseJsonParser.getResponseStatus(response);
                mHandler.post(new Runnable() {
                    public void run() {
                        // A reply that comes after the dialog was closed is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // The flag is cleared only on a "true" status; any other status keeps the
                        // stored flag as it was.
                        if (status.equals("true")) {
                            AppAuthPref.setNotification(getActivity(),"0");
                        }
                        // A log entry is written for every reply, with the stored event id and the
                        // raw response text.
                        AppLog.writeLogs(getActivity(),"info", AppAuthPref.getEventId(getActivity()),"acceptInvitation","info",response.toString(),"");
                        Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_LONG).show();
                        // The cast requires the host to be an OpenGlRtmpActivity. The URL shown
                        // comes from preferences, not from this response.
                        if (status.equals("true")) {
                            ((OpenGlRtmpActivity)getActivity()).setUrlOnText(AppAuthPref.getCamera_url(getActivity()));
                        }
                        // The spinner and the dialog close on any reply, whatever its status.
                        progress.dismiss();
                        getDialog().cancel();

                    }
                });
            }
            // These three paths only hide the spinner; the dialog stays open with no message, so
            // the user can press a button again.
            public void onNoResponseReceived(String tag) {
                progress.dismiss();
            }
            public void onNetworkError(String tag, int errorCode) {
                progress.dismiss();
            }

            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });
    }

    /**
     * Same flow as acceptInvitation against the reject endpoint, except that on any response the
     * flag becomes "0" and the activity's URL text is cleared to "".
     */
    public void rejectInvitation(final String event_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", event_id);
        new AppNetworkConnection().httpPostRequest(getActivity(),"Invitation","https://v3-4-api.backend.example/api/v3/protected/reject/",params, new AppNetworkConnection.INetworkConnectionListener() {
            // The reply's status is never parsed here; only its message is used.
            public void onResponseReceived(String requestId, String response) {
                AppLog.i("## rejectInvitation response-->"+response.toString());
                final String message =  BaseJsonParser.getResponseFriendlyMessage(response);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // Unlike accept, the flag becomes "0" for any reply.
                        AppAuthPref.setNotification(getActivity(),"0");
                        AppLog.writeLogs(getActivity(),"info", AppAuthPref.getEventId(getActivity()),"rejectInvitation","info",response.toString(),"");
                        // After the toast the activity's URL text is set to "" for any reply.
                        Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_LONG).show();
                        ((OpenGlRtmpActivity)getActivity()).setUrlOnText("");
                        progress.dismiss();
                        getDialog().cancel();
                    }
                });
            }
            // As in accept, the failure paths only hide the spinner and keep the dialog open.
            public void onNoResponseReceived(String tag) {
                progress.dismiss();
            }

            public void onNetworkError(String tag, int errorCode) {
                progress.dismiss();
            }

            public void onExceptionOccurred(String tag, Exception e) {
                progress.dismiss();
            }

        });
    }

    /**
     * cancel() in the reply handlers also reaches this method, which only calls super.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
