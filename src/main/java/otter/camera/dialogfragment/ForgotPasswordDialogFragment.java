/*
 * Shows a dialog that asks for an email address and posts it to the password-forgot endpoint.
 * onCreateView builds the view, creates mHandler on the main thread and wires the buttons. The
 * send button checks connectivity and then calls callForgotPassword. Its network listener hands
 * each reply to mHandler, so all toast and dialog work runs on the main thread. A reply with
 * status "true" closes this dialog and opens ResetPasswordDialogFragment with the same address.
 */
package otter.camera.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import otter.camera.R;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.network.Connectivity;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class ForgotPasswordDialogFragment extends DialogFragment {
    Button btn_send,btn_cancel;
    Context context;
    Handler mHandler;
    EditText txt_email;
    String email;
    /**
     * The system recreates the dialog through this constructor, after a rotation for example.
     */
    public ForgotPasswordDialogFragment() {
    }

    /**
     * Keeps the host context and an address in fields; the request reads the address from the text
     * box, not from the email field.
     */
    public ForgotPasswordDialogFragment(Context context,String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_forgot_password, container, false);
        // Created during view creation on the main thread, so runnables posted from the network
        // callbacks run on that thread's looper.
        mHandler = new Handler();
        txt_email = view.findViewById(R.id.txt_email);
        btn_send =  view.findViewById(R.id.btn_send);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection no request is made, and the dialog stays open with a bottom
                // toast.
                if (Connectivity.isConnected(getActivity())) {
                    callForgotPassword ();
                } else {
                    AppToast.lBottom(getActivity().getBaseContext(),getResources().getString(R.string.txt_no_internet));
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        getDialog().setTitle("Forgot Password?");
        return view;
    }
    private void callForgotPassword (){
        Map<String, String> params = new HashMap<String, String>();
        //api/v3/password/forgot
        params.put("email", txt_email.getText().toString().trim());
        // A failed request leaves the dialog open with the no-internet message.
        new AppNetworkConnection().httpPostRequest("forgot","https://v3-4-api.backend.example/api/v3/password/forgot/",params, new AppNetworkConnection.INetworkConnectionListener() {
            public void onResponseReceived(String requestId, String response) {
                AppLog.i("response-->"+response.toString());
                // Message and status are parsed inside the callback before posting, so the
                // runnable captures only the final strings.
                final String message =  BaseJsonParser.getResponseFriendlyMessage(response);
                final String status =  BaseJsonParser.getResponseStatus(response);

                mHandler.post(new Runnable() {
                    public void run() {
                        // A reply that comes after the dialog was closed is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // The server message is toasted for every reply, success or not; only a
                        // "true" status moves on to the reset step.
                        AppToast.lBottom(getActivity().getBaseContext(),message);
                        if(status.equals("true")){
                            getDialog().dismiss();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Reads the box again with the same trim, so the reset dialog is
                            // prefilled with what the box holds when the reply arrives.
                            ResetPasswordDialogFragment resetDialog = new ResetPasswordDialogFragment(getActivity(),txt_email.getText().toString().trim());
                            resetDialog.show(fm, "Reset Password");
                            // With cancelable off, back or an outside touch does not close the
                            // reset dialog; only its own buttons do.
                            resetDialog.setCancelable(false);
                        }
                    }
                });
            }
            // No reply and network errors leave the dialog open and show nothing.
            public void onNoResponseReceived(String tag) {
            }

            public void onNetworkError(String tag, int errorCode) {
            }

            public void onExceptionOccurred(String tag, Exception e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        AppToast.lBottom(getActivity().getBaseContext(),getString(R.string.txt_no_internet));
                    }
                });
            }

        });
    }

}
