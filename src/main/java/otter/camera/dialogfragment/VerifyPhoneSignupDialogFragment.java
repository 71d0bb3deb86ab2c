/*
 * Verifies the code sent to a newly registered user, then registers the device and opens
 * OpenGlRtmpActivity. A tap on send first checks connectivity and then posts the phone field, code
 * and ANDROID_ID to the verify endpoint. Only a "true" status stores the returned user ID and
 * token and leads to registerDevice, which posts the push token, closes the dialog and starts the
 * streaming screen. Failed or missing verify replies do nothing beyond the toast, so the dialog
 * stays open for another try. Network callbacks pass UI work to mHandler.
 */
package otter.camera.dialogfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;

import otter.camera.R;
import otter.camera.activity.OpenGlRtmpActivity;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.network.Connectivity;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class VerifyPhoneSignupDialogFragment extends DialogFragment {

    Context context;

    EditText phone,otp;
    Button btn_send,btn_cancel;
    /**
     * Holds the user name given to the two-argument constructor. It is shown in the phone field
     * and sent back as "username".
     */
    String userName;
    Handler mHandler;

    /**
     * The system recreates the dialog through this constructor, after a rotation for example.
     */
    public VerifyPhoneSignupDialogFragment() {
    }

    /**
     * The context is stored but not used in this class. The user name pre-fills the phone field.
     */
    public VerifyPhoneSignupDialogFragment(Context context, String userName) {
        this.context = context;
        this.userName = userName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_verify_email_address, container, false);
        // Bound to the main thread's looper because onCreateView runs there. The network listeners
        // post toasts, dismissal and the activity start through it.
        mHandler = new Handler();

        phone = view.findViewById(R.id.phone);
        otp = view.findViewById(R.id.otp);
        btn_send = view.findViewById(R.id.btn_send);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        // Whatever the user leaves in this field after editing, trimmed, is the username the
        // verify request sends.
        phone.setText(userName);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any request. With no connection, a tap only shows
                // the no-internet toast and nothing is sent.
                if (Connectivity.isConnected(getActivity())) {
                    callVerify();
                } else {
                    AppToast.lBottom(getActivity().getBaseContext(), getResources().getString(R.string.txt_no_internet));
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. Unlike the login dialog, it leaves every stored
                // login value as it was.
                getDialog().dismiss();
            }
        });

        // Neither the window is restyled nor the keyboard forced open here, so the dialog keeps
        // its default placement.
        getDialog().setTitle("Verify User");

        return view;
    }



    /**
     * Builds the verify payload from the two fields plus ANDROID_ID and sends it. Only the
     * response path can lead to device registration.
     */
    private void callVerify() {

        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Only whitespace is stripped, so an empty code is still sent and rejected or accepted by
        // the server.
        String code =otp.getText().toString().trim();

        Map<String, String> postData = new HashMap<>();
        postData.put("username", phone.getText().toString().trim());
        postData.put("code",code);
        postData.put("device_id",android_id);
        postData.put("os","android");

        AppNetworkConnection nw = new AppNetworkConnection();
        // Results come back only through the listener. Every path other than a "true" response
        // leaves the dialog open.
        nw.httpPostRequest("verify","https://v3-4-api.streamcam.example/api/v3/verify/", postData,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String TAG, String result) {
                        // the response carries the user token, so its body is not logged
                        AppLog.i("response received");
                        // A reply that comes after the dialog was closed is dropped.
                        final Context activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        final String message = BaseJsonParser.getResponseFriendlyMessage(result);
                        final String status = BaseJsonParser.getResponseStatus(result);
                        final String token = BaseJsonParser.getResponseUserToken(result);
                        final String user_id = BaseJsonParser.getResponseUserId(result);
                        AppLog.i("## user_id-->" + user_id);

                        // ID and token are stored only for a "true" status, so a wrong code
                        // keeps the stored ones.
                        if (status.equals("true")) {
                            AppAuthPref.setLoginUserID(activity, user_id);
                            AppAuthPref.setLoginUserToken(activity, token);
                        }

                        // The toast shows the server's message for any status, so a wrong code is
                        // reported while the dialog stays open.
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                AppToast.lBottom(getActivity().getBaseContext(), message);

                                // The same exact-string test as above. A value such as "false"
                                // shows the message and waits for another tap on send.
                                if (status.equals("true")) {
                                    registerDevice();
                                }
                            }
                        });

                    }

                    // No response, a network error or an exception during verify is ignored, with
                    // no toast and no change to stored values.
                    @Override
                    public void onNoResponseReceived(String TAG) {

                    }

                    @Override
                    public void onNetworkError(String TAG, int errorCode) {

                    }

                    @Override
                    public void onExceptionOccurred(String TAG, Exception e) {

                    }

                });
    }


    /**
     * Sends the push token saved in AppAuthPref as device_id, with the host activity passed to the
     * request. On any reply it leaves the dialog for the streaming screen.
     */
    private void registerDevice() {

        Map<String, String> postData = new HashMap<>();
        postData.put("device_id",AppAuthPref.getFCMUserToken(getActivity()));
        postData.put("os","android");
        System.out.println("device_id :"+AppAuthPref.getFCMUserToken(getActivity()));

        AppNetworkConnection nw = new AppNetworkConnection();
        // This request carries the tag "login", the same as the login dialog's registration.
        nw.httpPostRequest(getActivity(),"login","https://v3-4-api.streamcam.example/api/v3/protected/device/", postData,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String TAG, String result) {
                        AppLog.i("##fcm_response-->" + result.toString());

                        // The parsed status is logged only. The runnable below dismisses and
                        // navigates for any status.
                        final String message = BaseJsonParser.getResponseFriendlyMessage(result);
                        final String status = BaseJsonParser.getResponseStatus(result);
                        AppLog.i("## friendlyMessage-->" + message);
                        AppLog.i("## status-->" + status);

                        mHandler.post(new Runnable() {
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                AppToast.lBottom(getActivity().getBaseContext(), message);

                                // The dialog is dismissed before startActivity, and both use the
                                // fragment while getActivity() is still non-null, which the check
                                // above ensures.
                                getDialog().dismiss();
                                Intent intent = new Intent(getActivity().getApplicationContext(), OpenGlRtmpActivity.class);
                                startActivity(intent);
                            }
                        });

                    }

                    // No response and a network error leave the dialog open. By then the ID and
                    // token from verify are already stored.
                    @Override
                    public void onNoResponseReceived(String TAG) {

                    }

                    @Override
                    public void onNetworkError(String TAG, int errorCode) {

                    }

                    @Override
                    public void onExceptionOccurred(String TAG, Exception e) {
                        // The code is verified, so a failed registration goes on as well, with
                        // the no-internet message.
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                AppToast.lBottom(getActivity().getBaseContext(), getString(R.string.txt_no_internet));
                                getDialog().dismiss();
                                startActivity(new Intent(getActivity().getApplicationContext(), OpenGlRtmpActivity.class));
                            }
                        });
                    }

                });
    }
}
