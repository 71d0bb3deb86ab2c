/*
 * Runs the step of a login where the user enters the code sent to them, and either finishes
 * signing in or drops the stored login. A tap on send posts the phone field, the code and the
 * device's ANDROID_ID to the verify endpoint. A reply with status "true" leads to registerDevice,
 * which posts the push-messaging token, closes the dialog and starts OpenGlRtmpActivity. Any other
 * status, no response, or a failed request clears the stored user ID, token, email and remember
 * flag. Network callbacks hand their view and toast work to mHandler.
 */
package otter.camera.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;

import otter.camera.R;
import otter.camera.activity.OpenGlRtmpActivity;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class VerifyPhoneLoginDialogFragment extends DialogFragment {

    Context context;

    EditText phone,otp;
    Button btn_send,btn_cancel;
    String email;
    /**
     * Created in onCreateView, so it exists before either button can be tapped; every network
     * callback that touches views or shows a toast goes through it.
     */
    Handler mHandler;
    private Dialog dialog;
    /**
     * The system recreates the dialog through this constructor, after a rotation for example.
     */
    public VerifyPhoneLoginDialogFragment() {
    }

    /**
     * The email only pre-fills the phone field.
     */
    public VerifyPhoneLoginDialogFragment(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The signup dialog inflates the same layout. It must contain the ids phone, otp, btn_send
        // and btn_cancel, because findViewById returns null for a missing id and the calls below
        // would then throw.
        View view = inflater.inflate(R.layout.dialog_fragment_verify_email_address, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // Anchors the dialog window at the bottom of the screen, centred horizontally, with a
        // white background.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // A no-argument Handler binds to the looper of the calling thread. onCreateView runs on
        // the main thread, so runnables posted from the network listeners run where views and
        // toasts may be used.
        mHandler = new Handler();

        phone = view.findViewById(R.id.phone);
        otp = view.findViewById(R.id.otp);
        btn_send = view.findViewById(R.id.btn_send);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        // The phone field is pre-filled with the email passed in, and its trimmed text is what
        // callVerify sends as "username".
        phone.setText(email);
        btn_send.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state. onCreateView forced the keyboard open,
                // so a tap here normally hides it before the request goes out.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                callVerify();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets all four stored login values: ID, token and email to "" and
                // remember to 0. This leaves no half-finished session behind before the dialog
                // closes.
                AppAuthPref.setLoginUserID(getActivity(),"");
                AppAuthPref.setLoginUserToken(getActivity(),"");
                AppAuthPref.setLoginUserEmail(getActivity(),"");
                AppAuthPref.setLoginRemember(getActivity(),0);
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                getDialog().dismiss();
            }
        });

        // The title is set, the code field gets focus, and the keyboard is forced open so the code
        // can be typed straight away.
        getDialog().setTitle("Verify Email Address");
        //request focus
        otp.requestFocus();
        //open keyboard
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return view;
    }



    /**
     * Builds the verify request from the two fields and the device ID, then sends it. The listener
     * decides between continuing to registerDevice and clearing the stored login.
     */
    private void callVerify() {

        // Verify sends ANDROID_ID as device_id. registerDevice sends the stored push token under
        // the same key.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The code is only trimmed, not checked, so an empty field is sent as "" and the server
        // decides.
        String code =otp.getText().toString().trim();

        Map<String, String> postData = new HashMap<>();
        postData.put("username", phone.getText().toString().trim());
        postData.put("code",code);
        postData.put("device_id",android_id);
        postData.put("os","android");

        AppNetworkConnection nw = new AppNetworkConnection();
        // This overload takes no Context, unlike the one in registerDevice. Results arrive only
        // through the listener below.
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
                        final String full_name = BaseJsonParser.getResponseUserFullName(result);
                        AppLog.i("## user_id-->" + user_id);

                        // ID, token and full name are written before status is checked. For a
                        // status such as "false", the parsed values are stored first, and the
                        // posted runnable then resets ID, token, email and remember. The full name
                        // is not reset.
                        AppAuthPref.setLoginUserID(activity, user_id);
                        AppAuthPref.setLoginUserToken(activity, token);
                        AppAuthPref.setLoginUserFullName(activity, full_name);

                        mHandler.post(new Runnable() {
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                AppToast.lBottom(getActivity().getBaseContext(), message);
                                // Only the exact string "true" counts as success. "True" or "1",
                                // for example, takes the clearing branch.
                                if (status.equals("true")) {

                                    registerDevice();
                                } else {
                                    AppAuthPref.setLoginUserID(getActivity(), "");
                                    AppAuthPref.setLoginUserToken(getActivity(), "");
                                    AppAuthPref.setLoginUserEmail(getActivity(), "");
                                    AppAuthPref.setLoginRemember(getActivity(), 0);
                                }
                            }
                        });

                    }

                    @Override
                    public void onNoResponseReceived(String TAG) {
                        // No response and a network error clear the same four values as a rejected
                        // code. The dialog stays open, so the user can tap send again.
                        AppAuthPref.setLoginUserID(getActivity(), "");
                        AppAuthPref.setLoginUserToken(getActivity(), "");
                        AppAuthPref.setLoginUserEmail(getActivity(), "");
                        AppAuthPref.setLoginRemember(getActivity(), 0);
                    }

                    @Override
                    public void onNetworkError(String TAG, int errorCode) {

                        AppAuthPref.setLoginUserID(getActivity(), "");
                        AppAuthPref.setLoginUserToken(getActivity(), "");
                        AppAuthPref.setLoginUserEmail(getActivity(), "");
                        AppAuthPref.setLoginRemember(getActivity(), 0);

                    }

                    @Override
                    public void onExceptionOccurred(String TAG, Exception e) {
                        // The read of getActivity() here is checked before the four values are
                        // cleared, so a failure arriving after the dialog has gone changes
                        // nothing.
                        final Context activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        AppAuthPref.setLoginUserID(activity, "");
                        AppAuthPref.setLoginUserToken(activity, "");
                        AppAuthPref.setLoginUserEmail(activity, "");
                        AppAuthPref.setLoginRemember(activity, 0);

                    }

                });
    }


    /**
     * Runs only after a "true" verify. It posts the push-messaging token from AppAuthPref as
     * device_id and, on any reply, closes the dialog and opens the streaming screen.
     */
    private void registerDevice() {

        Map<String, String> postData = new HashMap<>();
        postData.put("device_id",AppAuthPref.getFCMUserToken(getActivity()));
        postData.put("os","android");
        System.out.println("device_id :"+AppAuthPref.getFCMUserToken(getActivity()));

        AppNetworkConnection nw = new AppNetworkConnection();
        // This overload also receives the host activity, unlike the verify call. The tag "login"
        // is passed back to the listener methods.
        nw.httpPostRequest(getActivity(),"login","https://v3-4-api.streamcam.example/api/v3/protected/device/", postData,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String TAG, String result) {
                        AppLog.i("##fcm_response-->" + result.toString());

                        // The message and status are only logged and toasted. Whatever the status,
                        // the runnable below dismisses the dialog and moves on.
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

                                // Runs even when the response status is not "true".
                                getDialog().dismiss();
                                // The intent is built from the application context, but
                                // startActivity is the fragment's own, so the new screen starts
                                // from the host activity.
                                Intent intent = new Intent(getActivity().getApplicationContext(), OpenGlRtmpActivity.class);

                                startActivity(intent);
                            }
                        });

                    }

                    // No response and a network error do nothing here. The dialog stays open with
                    // the verify result already stored, and no toast explains the wait.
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
