/*
 * Signs a user in by user name and keeps this device registered for push messages. onCreate wires
 * the views: the remember switch saves its 0/1 state at once, the sign-in button checks for a
 * non-empty name and a network connection before calling callLogin, and two links open sign-up or
 * the forgot-password dialog. Every onResume posts the stored FCM token to the device endpoint and
 * only logs the reply. callLogin posts the trimmed name. On a reply whose status is "true", it
 * stores the token and identity and hands off to a phone verification dialog. Network replies
 * change views only through mHandler, which runs them on the main thread.
 */
package otter.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import otter.camera.R;
import otter.camera.customwidgets.dialog.AppDialog;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.dialogfragment.ForgotPasswordDialogFragment;
import otter.camera.dialogfragment.VerifyPhoneLoginDialogFragment;
import otter.camera.network.Connectivity;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class LoginActivity extends AppCompatActivity {

    Button sign_in_button;
    TextView txt_signup, txt_forgot_password;
    /**
     * A new spinner is created on every callLogin call and is dismissed only from the posted step
     * that handles the login reply.
     */
    KProgressHUD progress;
    Switch switchRemember;

    EditText email;

    /**
     * Bound to the main thread's looper because it is created inside onCreate; network callbacks
     * post their UI work through it.
     */
    Handler mHandler;

    /**
     * Holds 1 when the remember switch is on and 0 when it is off. It starts at 0 whatever value
     * is stored and changes only when the switch fires.
     */
    int remember = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        sign_in_button = findViewById(R.id.sign_in_button);
        email = findViewById(R.id.email);
        txt_signup = findViewById(R.id.txt_signup);
        txt_forgot_password = findViewById(R.id.txt_forgot_password);
        switchRemember = findViewById(R.id.switchRemember);

        //Initialize the Handler
        mHandler = new Handler();

        switchRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remember = 1;
                } else {
                    remember = 0;
                }
                // Saving on every toggle keeps the choice even if no login is ever attempted.
                AppAuthPref.setLoginRemember(LoginActivity.this, remember);
            }
        });

        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // if email is empty

                if ("".equals(email.getText().toString())) {
                    email.setError("User name is not valid");
                    AppDialog.sweetAlert(LoginActivity.this, "error", "Oops...", "User name is not valid!");

                } else {
                    //check Internet Connection
                    boolean isInternetOn = Connectivity.isConnected(LoginActivity.this);
                    // Connectivity is checked before each attempt, so no spinner or request starts
                    // while offline.
                    if (isInternetOn) {
                        callLogin();

                    } else {
                        // display error
                        AppDialog.sweetAlert(LoginActivity.this, "error", "Oops...", getResources().getString(R.string.txt_no_internet));
                    }
                }
            }
        });


        txt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up opens on top of this screen without finishing it, so Back returns here.
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(intent);
            }
        });


        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // redirect to forgot_password
                FragmentManager fm = getSupportFragmentManager();
                // The dialog gets the current trimmed user name text, which may be empty.
                ForgotPasswordDialogFragment fp = new ForgotPasswordDialogFragment(LoginActivity.this, email.getText().toString().trim());
                fp.show(fm, "Forgot Password");
                // This is called after show, so Back and outside taps cannot close the dialog.
                fp.setCancelable(false);
            }
        });

        // request input focus to the text input field
        email.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so the token is sent again each time
        // the user returns to this screen.
        registerDevice();

    }

    private void registerDevice() {
        // register device
        Map<String, String> params = new HashMap<String, String>();

        // The FCM token stored in AppAuthPref is sent as device_id together with the fixed os
        // value.
        params.put("device_id", AppAuthPref.getFCMUserToken(LoginActivity.this));
        params.put("os", "android");

        System.out.println("device_id :" + AppAuthPref.getFCMUserToken(LoginActivity.this));

        AppNetworkConnection networkConnection = new AppNetworkConnection();


        networkConnection.httpPostRequest(this,
                "login",
                "https://v3-api.service.example/api/v3/protected/device/",
                params,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String result_tag, String response) {


                        AppLog.i("##fcm_response-->" + response.toString());


                        final String friendlyMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                        final String status = BaseJsonParser.getResponseStatus(response);
                        AppLog.i("## friendlyMessage-->" + friendlyMessage);
                        AppLog.i("## status-->" + status);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is only logged. It is posted so writeLogs runs on the
                                // main thread with the activity as context and is tagged with the
                                // stored event id.
                                AppLog.writeLogs(LoginActivity.this, "info", AppAuthPref.getEventId(LoginActivity.this), "registerDevice", "info", response.toString(), "");
                            }

                        });

                    }

                    // Missing replies, exceptions and network errors are ignored, so registration
                    // is simply tried again on the next resume.
                    @Override
                    public void onNoResponseReceived(String tag) {

                    }

                    @Override
                    public void onExceptionOccurred(String tag, Exception e) {

                    }

                    @Override
                    public void onNetworkError(String tag, int errorCode) {

                    }
                });
    }

    /**
     * callLogin
     */
    private void callLogin() {

        // The spinner is shown before the request, and setCancellable(true) lets the user dismiss
        // it while waiting.
        progress = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Trying to Login")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();


        Map<String, String> params = new HashMap<String, String>();

        // The user name is read from the field named email and sent trimmed; the server reply
        // decides everything after this.
        params.put("username", email.getText().toString().trim());

        AppNetworkConnection networkConnection = new AppNetworkConnection();

        networkConnection.httpPostRequest(
                "login",
                "https://v3-api.service.example/api/v3/login/",
                params,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String result_tag, String response) {


                        AppLog.i("## LoginActivity:response received");


                        final String friendlyMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                        final String status = BaseJsonParser.getResponseStatus(response);
                        // The token and email are pulled out on the callback thread, and only
                        // plain strings are carried into the posted Runnable.
                        final String token = BaseJsonParser.getResponseUserToken(response);
                        final String u_email = BaseJsonParser.getResponseUserEmail(response);

                        // the reply carries the token, so neither is written to the log
                        AppLog.i("## LoginActivity: token received-->" + (token != null));

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.lBottom(getBaseContext(), friendlyMessage);

                                // Success means the parsed status is the literal string "true";
                                // any other value takes the else branch.
                                if (status.equals("true")) {
                                    AppLog.writeLogs(LoginActivity.this, "info", "0", "callLogin", "info", friendlyMessage, "");

                                    // store all data in preferences
                                    AppAuthPref.setLoginUserID(LoginActivity.this, u_email);

                                    AppAuthPref.setLoginUserToken(LoginActivity.this, token);
                                    AppAuthPref.setLoginUserEmail(LoginActivity.this, email.getText().toString().trim());
                                    // Saved again so the remember choice is stored together with
                                    // the new credentials.
                                    AppAuthPref.setLoginRemember(LoginActivity.this, remember);


                                    FragmentManager fm = getSupportFragmentManager();
                                    // Verification continues in a non-cancellable dialog keyed by
                                    // the same trimmed user name that was sent.
                                    VerifyPhoneLoginDialogFragment vp = new VerifyPhoneLoginDialogFragment(LoginActivity.this, email.getText().toString().trim());
                                    vp.show(fm, "Verify Phone");
                                    vp.setCancelable(false);

                                } else {
                                    AppToast.lBottom(getBaseContext(), friendlyMessage);

                                }

                                // Runs for both outcomes of a received reply, so the spinner
                                // closes once any response arrives.
                                progress.dismiss();


                            }
                        });


                    }

                    // No-response, exception and network-error paths do nothing, so the spinner
                    // stays until the user cancels it.
                    @Override
                    public void onNoResponseReceived(String tag) {

                    }

                    @Override
                    public void onExceptionOccurred(String tag, Exception e) {

                    }

                    @Override
                    public void onNetworkError(String tag, int errorCode) {

                    }
                });
    }

    /**
     * Fills the user name field with a fixed number string.
     */
    private void demoUser() {
        email.setText("+15555550100");
    }

}
