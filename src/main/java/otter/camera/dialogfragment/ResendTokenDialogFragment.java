/*
 * Takes a username from the email box and posts it to the token-resend endpoint. onCreateView
 * builds the view, creates mHandler on the main thread and wires the buttons. The send button
 * calls callResendToken without first checking connectivity. Its listener posts each reply to
 * mHandler. A "true" status closes this dialog and opens VerifyPhoneSignupDialogFragment for the
 * same text, and any other status shows an error alert with the server message.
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
import otter.camera.customwidgets.dialog.AppDialog;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class ResendTokenDialogFragment extends DialogFragment {
    Button btn_send,btn_cancel;
    Context context;
    EditText otp,email;
    Handler mHandler;
    /**
     * The system recreates the dialog through this constructor, after a rotation for example.
     */
    public ResendTokenDialogFragment() {
    }

    public ResendTokenDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_resend_token, container, false);
        // Created during view creation on the main thread; reply runnables posted to it run there.
        mHandler = new Handler();
        otp = view.findViewById(R.id.otp);
        btn_send =  view.findViewById(R.id.btn_send);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        email =  view.findViewById(R.id.email);

        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callResendToken ();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        getDialog().setTitle("Verify Phone");
        return view;
    }
    private void callResendToken (){
        // The body has one key, "username", filled from the email box and trimmed, so " user1 " is
        // sent as "user1".
        Map<String, String> params = new HashMap<String, String>();
        //api/v3/token/resend
        params.put("username", email.getText().toString().trim());

        // A failed request shows the no-internet message.
        new AppNetworkConnection().httpPostRequest("verify","https://v3-4-api.backend.example/api/v3/token/resend/",params, new AppNetworkConnection.INetworkConnectionListener() {
            public void onResponseReceived(String requestId, String response) {
                AppLog.i("response-->"+response.toString());
                final String message =  BaseJsonParser.getResponseFriendlyMessage(response);
                final String status =  BaseJsonParser.getResponseStatus(response);

                mHandler.post(new Runnable() {
                    public void run() {
                        // A reply that comes after the dialog was closed is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a "true" status gets a toast. Any other status goes to
                        // AppDialog.sweetAlert with type "error" and title "Oops..." instead, and
                        // this dialog stays open.
                        if(status.equals("true")){
                            AppToast.lBottom(getActivity().getBaseContext(),message);
                            getDialog().dismiss();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Reads the box again with the same trim, so the verify dialog gets
                            // the text the box holds when the reply arrives.
                            VerifyPhoneSignupDialogFragment verifyDialog = new VerifyPhoneSignupDialogFragment(getActivity(),email.getText().toString().trim());
                            verifyDialog.show(fm, "Verify Phone");
                            // With cancelable off, back or an outside touch does not close the
                            // verify dialog.
                            verifyDialog.setCancelable(false);
                        }else{
                            AppDialog.sweetAlert(getActivity(),"error","Oops...",message);
                        }
                    }
                });
            }
            // No reply and network errors show nothing and keep the dialog open; only an exception
            // produces the no-internet toast.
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
