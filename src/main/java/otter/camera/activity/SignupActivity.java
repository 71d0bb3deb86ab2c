/*
 * Creates a new account from a form, with an optional organization section. The org switch sets
 * orgFlag and shows or hides that section. The sign-up button requires a non-empty user name, a
 * valid number in the international phone input and a network connection before calling
 * callSignUp. callSignUp builds a JSON body from the trimmed fields plus the device's ANDROID_ID
 * and posts it; a "true" status opens a non-cancellable verification dialog for the user name.
 * Replies reach the views only through mHandler on the main thread, and two links open login or a
 * resend-token dialog.
 */
package otter.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.json.JSONObject;

import otter.camera.R;
import otter.camera.customwidgets.dialog.AppDialog;
import otter.camera.customwidgets.toast.AppToast;
import otter.camera.dialogfragment.ResendTokenDialogFragment;
import otter.camera.dialogfragment.VerifyPhoneSignupDialogFragment;
import otter.camera.network.Connectivity;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

public class SignupActivity extends AppCompatActivity {

    Button sign_up_button;

    EditText name, email, user_name;
    IntlPhoneInput phone;
    TextView txt_login, txt_resend_token;
    /**
     * Set from the phone input only after isValid passes, just before callSignUp runs.
     */
    String myInternationalNumber;
    /**
     * Created in onCreate, so posted work runs on the main thread.
     */
    Handler mHandler;

    Switch switchOrg;
    LinearLayout llOrg;
    TextInputEditText password;

    EditText orgid, orgname, description, address1, address2, city, state, zip;
    /**
     * Holds 1 while the org switch is on and 0 otherwise; callSignUp reads it to choose which
     * organization values to fill.
     */
    int orgFlag = 0;

    TextView textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        sign_up_button = findViewById(R.id.sign_up_button);
        name = findViewById(R.id.name);
        user_name = findViewById(R.id.user_name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);


        phone = findViewById(R.id.phone);


        txt_login = findViewById(R.id.txt_login);
        txt_resend_token = findViewById(R.id.txt_resend_token);

        switchOrg = findViewById(R.id.switchOrg);
        llOrg = findViewById(R.id.llOrg);
        orgid = findViewById(R.id.orgid);
        orgname = findViewById(R.id.orgname);
        description = findViewById(R.id.description);
        address1 = findViewById(R.id.address1);
        address2 = findViewById(R.id.address2);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        zip = findViewById(R.id.zip);

        //Initialize the Handler
        mHandler = new Handler();


        switchOrg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    orgFlag = 1;
                    llOrg.setVisibility(View.VISIBLE);
                } else {
                    orgFlag = 0;
                    // GONE, rather than INVISIBLE, makes the hidden section take no layout space.
                    llOrg.setVisibility(View.GONE);
                }
            }
        });
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens on top, and this screen stays in the back stack.
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);

            }
        });

        txt_resend_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // resend confirmation token
                FragmentManager fm = getSupportFragmentManager();
                // The dialog receives this activity, and cancelling by Back or an outside tap is
                // turned off after show.
                ResendTokenDialogFragment rt = new ResendTokenDialogFragment(SignupActivity.this);
                rt.show(fm, "Resend Token");
                rt.setCancelable(false);

            }
        });

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // if user name is empty

                if ("".equals(user_name.getText().toString())) {
                    user_name.setError("User name is not valid");
                    AppDialog.sweetAlert(SignupActivity.this, "error", "Oops...", "User name is not valid!");

                } else {
                    // check the phone number

                    if (phone.isValid()) {
                        myInternationalNumber = phone.getNumber();

                        //check Internet Connection
                        boolean isInternetOn = Connectivity.isConnected(SignupActivity.this);
                        if (isInternetOn) {
                            callSignUp();
                        } else {
                            // display error
                            AppDialog.sweetAlert(SignupActivity.this, "error", "Oops...", getResources().getString(R.string.txt_no_internet));
                        }

                    } else {
                        // send dialog
                        AppDialog.sweetAlert(SignupActivity.this, "error", "Oops...", "Mobile number is not valid!");
                    }
                }
            }
        });
    }


    /**
     * Public wrapper around finish, so code holding this activity can close it.
     */
    public void closeActivity() {
        finish();
    }

    /**
     * callSignUp
     */
    private void callSignUp() {

        // ANDROID_ID identifies the device in this request, while registerDevice sends the stored
        // FCM token.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        JSONObject jsonPostData = new JSONObject();
        // All puts share one try block; if one throws, the fields already added stay and the
        // request is still sent.
        try {
            jsonPostData.put("name", name.getText().toString().trim());
            jsonPostData.put("username", user_name.getText().toString().trim());
            jsonPostData.put("email", email.getText().toString().trim());
            jsonPostData.put("password", password.getText().toString().trim());
            // The number that passed the check, in its international form.
            jsonPostData.put("phone", myInternationalNumber);
            jsonPostData.put("device_id", android_id);
            jsonPostData.put("os", "android");

            // org details
            JSONObject orgData = new JSONObject();
            // Both branches write the same eight keys, so orgData has one shape whether or not the
            // switch is on; blank strings stand for no organization.
            if (orgFlag == 1) {
                orgData.put("id", orgid.getText().toString().trim());
                orgData.put("name", orgname.getText().toString().trim());
                orgData.put("description", description.getText().toString().trim());
                orgData.put("address1", address1.getText().toString().trim());
                orgData.put("address2", address2.getText().toString().trim());
                orgData.put("city", city.getText().toString().trim());
                orgData.put("state", state.getText().toString().trim());
                orgData.put("zip", zip.getText().toString().trim());
            } else {
                orgData.put("id", "");
                orgData.put("name", "");
                orgData.put("description", "");
                orgData.put("address1", "");
                orgData.put("address2", "");
                orgData.put("city", "");
                orgData.put("state", "");
                orgData.put("zip", "");
            }
            jsonPostData.put("org", orgData);

        } catch (Exception e) {
        }

        // the request holds the password, so only the user name is logged
        System.out.println("## signup =>" + jsonPostData.optString("username"));


        AppNetworkConnection networkConnection = new AppNetworkConnection();


        // Sent as a JSON body, unlike the string map used by login and registerDevice.
        networkConnection.httpPostRequestJson(this,
                "login",
                "https://v3-api.service.example/api/v3/signup/",
                jsonPostData,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String result_tag, String response) {


                        AppLog.i("response-->" + response.toString());


                        final String friendlyMessage = BaseJsonParser.getResponseFriendlyMessage(response);
                        final String status = BaseJsonParser.getResponseStatus(response);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.lBottom(getBaseContext(), friendlyMessage);
                                // Only a "true" status moves on; any other reply just shows the
                                // toast and leaves the form filled in for another try.
                                if (status.equals("true")) {

                                    FragmentManager fm = getSupportFragmentManager();
                                    // Keyed by the trimmed user name, the same value that was sent
                                    // as username.
                                    VerifyPhoneSignupDialogFragment vp = new VerifyPhoneSignupDialogFragment(SignupActivity.this, user_name.getText().toString().trim());
                                    vp.show(fm, "Verify User");
                                    vp.setCancelable(false);

                                }

                            }
                        });


                    }

                    // Missing replies, exceptions and network errors are ignored, so the button
                    // can simply be pressed again.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, so an empty phone field starts with the US country
        // default.
        phone.setEmptyDefault("US");
    }

    /**
     * Posts the stored FCM token to the device endpoint; unlike the login screen's version, it
     * sends no os field.
     */
    private void registerDevice() {
        // register device
        Map<String, String> params = new HashMap<String, String>();

        params.put("device_id", AppAuthPref.getFCMUserToken(SignupActivity.this));


        System.out.println("device_id :" + AppAuthPref.getFCMUserToken(SignupActivity.this));

        AppNetworkConnection networkConnection = new AppNetworkConnection();


        networkConnection.httpPostRequest(this,
                "login",
                "https://v3-api.service.example/api/v3/protected/device/",
                params,
                new AppNetworkConnection.INetworkConnectionListener() {

                    @Override
                    public void onResponseReceived(String result_tag, String response) {


                        AppLog.i("fcm_response-->" + response.toString());


                        final String status = BaseJsonParser.getResponseStatus(response);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Logged with event id 0 before the status check, so every
                                // received reply is recorded.
                                AppLog.writeLogs(SignupActivity.this, "info", "0", "registerDevice", "info", response.toString(), "");
                                // On "true", OpenGlRtmpActivity starts and finish removes this
                                // screen from the back stack.
                                if (status.equals("true")) {
                                    Intent intent = new Intent(getApplicationContext(), OpenGlRtmpActivity.class);
                                    startActivity(intent);
                                    finish();

                                }

                            }
                        });

                    }

                    // The failure callbacks do nothing, so this screen stays open.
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


}
