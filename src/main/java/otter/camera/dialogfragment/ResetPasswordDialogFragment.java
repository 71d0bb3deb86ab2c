/*
 * Final step of the password reset: it takes the email, the code and a new password and posts them
 * to the password-reset endpoint. ForgotPasswordDialogFragment opens it with the address it just
 * used, which prefills the email box. callResetPassword reads all three boxes when send is
 * pressed. Its listener posts the reply to mHandler on the main thread, toasts the server message
 * and closes the dialog only on status "true".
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

import java.util.HashMap;
import java.util.Map;

import otter.camera.R;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class ResetPasswordDialogFragment extends DialogFragment {
    Button btn_send,btn_cancel;
    Context context;
    Handler mHandler;
    EditText txt_email,txt_code,txt_Password;
    String email;
    /**
     * The system recreates the dialog through this constructor, after a rotation for example.
     */
    public ResetPasswordDialogFragment() {
    }

    /**
     * The address only prefills the box; the request reads the box, so any edit the user makes is
     * what gets sent.
     */
    public ResetPasswordDialogFragment(Context context,String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_reset_password, container, false);
        mHandler = new Handler();
        txt_email = view.findViewById(R.id.txt_email);
        // Through the no-argument constructor email is null, so the box starts without an address.
        txt_email.setText(email);
        txt_code = view.findViewById(R.id.txt_code);
        txt_Password = view.findViewById(R.id.txt_Password);
        btn_send =  view.findViewById(R.id.btn_send);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callResetPassword ();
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
    private void callResetPassword (){
        // Three keys are sent. Each value is trimmed, the password included, so " pass1 " is sent
        // as "pass1".
        Map<String, String> params = new HashMap<String, String>();
        //api/v3/password/reset
        params.put("email", txt_email.getText().toString().trim());
        params.put("code", txt_code.getText().toString().trim());
        params.put("password", txt_Password.getText().toString().trim());

        new AppNetworkConnection().httpPostRequest("forgot","https://v3-4-api.backend.example/api/v3/password/reset/",params, new AppNetworkConnection.INetworkConnectionListener() {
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
                        // The message is toasted for every reply. Only a "true" status closes the
                        // dialog, so after a wrong code the entries stay for another try.
                        AppToast.lBottom(getActivity().getBaseContext(),message);
                        if(status.equals("true")){
                            getDialog().dismiss();
                        }
                    }
                });
            }
            // No reply, network errors and exceptions change nothing on screen.
            public void onNoResponseReceived(String tag) {
            }

            public void onNetworkError(String tag, int errorCode) {
            }

            public void onExceptionOccurred(String tag, Exception e) {
            }

        });
    }

}
