/*
 * Shows a splash screen that logs device details, refreshes the push token, makes sure four
 * runtime permissions are held, and then routes to login or to the streaming screen. onCreate
 * writes the device fields to the log once. Each onResume starts a token fetch, then either asks
 * for missing permissions or schedules a 1000 ms routing task on nextScreen, chosen from the
 * stored login-remember flag and user token. onPause drops that task. onRequestPermissionsResult
 * either schedules a login route or, when the system says an audio rationale is due, shows a
 * dialog whose OK asks for all four permissions again.
 */
package otter.camera.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONObject;

import otter.camera.R;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;

public class SplashActivity extends AppCompatActivity {
    protected int _splashTime = 2000;
    Button ip_button;
    EditText iptxt;
    /**
     * Ties the request in requestPermission to the case in onRequestPermissionsResult; the
     * dialog's re-request uses the same code, so its answer lands in the same branch.
     */
    private final static int PERMISSION_REQUEST_CODE = 200;
    private View view;
    TextView version;
    final private static String TAG = "## SplashActivity";
    /**
     * Holds the one pending routing task: each new one replaces the last, and leaving the screen
     * drops it until the next resume.
     */
    private final Handler nextScreen = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        ip_button = findViewById(R.id.ip_button);
        version = findViewById(R.id.version);
        version.setText("Version : "+ "2.0.7" + " Build : "+79);
        AppLog.i("##ManuFacturer :"+Build.MANUFACTURER);
        AppLog.i("##Board : "+Build.BOARD);
        AppLog.i("##SERIAL: "+ Build.SERIAL);
        AppLog.i("##MODEL: "+Build.MODEL);
        AppLog.i("##brand: "+Build.BRAND);
        AppLog.i("##SDK  "+Build.VERSION.SDK);
        AppLog.i("##Version Code: "+Build.VERSION.RELEASE);

        // The same seven Build fields go into one JSON object so they form a single device_info
        // log entry; if a put throws, the error is only printed and the partly filled object is
        // still logged.
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("MANUFACTURER",Build.MANUFACTURER);
            jsonObject.put("BOARD",Build.BOARD);
            jsonObject.put("SERIAL",Build.SERIAL);
            jsonObject.put("MODEL",Build.MODEL);
            jsonObject.put("BRAND",Build.BRAND);
            jsonObject.put("SDK",Build.VERSION.SDK);
            jsonObject.put("VersionCode",Build.VERSION.RELEASE);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        AppLog.writeLogs(this, "info", "0", "device_info", "info", jsonObject.toString(), "");
        Intent i = getIntent();
        Uri data = i.getData();
        // Deep-link data is only logged, and only for hierarchical URIs; an opaque URI such as a
        // mailto: one is ignored, and routing never depends on it.
        if (data != null && data.isHierarchical()) {
            String uri = this.getIntent().getDataString();
            Log.i("MyApp", "Deep link clicked " + uri);
        }


    }
    /**
     * Asks Firebase for the instance ID without blocking; on success the token is stored with
     * AppAuthPref.setFCMUserToken, and on failure a warning is logged and no store call is made.
     */
    public void callFCMid()
    {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Log and store the token
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d("## FCM ID", msg);
                        AppAuthPref.setFCMUserToken(SplashActivity.this, token);
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the permission check, so the token is fetched again each
        // time the screen returns, even while permissions are still missing.
        callFCMid();
        // If any of the four permissions is missing, nothing is scheduled here; the permission
        // result callback or the next resume does the routing.
        if (!checkPermission()) {
            requestPermission();
            AppLog.i("## on if ");
        }else{
            AppLog.i("## on else ");
            nextScreen.removeCallbacksAndMessages(null);
            // The 1000 ms delay keeps the splash visible before routing.
            nextScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Login opens when the remember flag is null, "0" or empty; otherwise login
                    // also opens when the user token is null or empty. For example, remember "1"
                    // with token "abc" opens OpenGlRtmpActivity, and remember "1" with token ""
                    // opens login. Each branch finishes the splash so Back can't return to it.
                    if(AppAuthPref.getLoginRemember(SplashActivity.this)==null ||
                            AppAuthPref.getLoginRemember(SplashActivity.this).equals("0")||
                            AppAuthPref.getLoginRemember(SplashActivity.this).equals("")){
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                        SplashActivity.this.finish();
                    }else{
                        if(AppAuthPref.getLoginUserToken(SplashActivity.this)==null ||
                                AppAuthPref.getLoginUserToken(SplashActivity.this).equals("")){
                            startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                            SplashActivity.this.finish();
                        }else{
                            startActivity(new Intent(SplashActivity.this, OpenGlRtmpActivity.class));
                            SplashActivity.this.finish();
                        }
                    }
                }
            }, 1000);


        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        nextScreen.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true only if all four are granted; a single denial gives false, and then all four
     * are requested again.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All four are requested together, including any already granted, and the results come back in
     * this array's order, which onRequestPermissionsResult relies on.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Indexes 0 to 3 match the order in requestPermission: audio, camera, storage,
                // phone state. An empty result array, as from an interrupted request, skips all
                // handling.
                if (grantResults.length > 0) {

                    boolean audioAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean readPhoneState = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    // After a fresh grant this opens login, unless the onResume that follows the
                    // permission dialog replaces it with its own routing.
                    if (audioAccepted && cameraAccepted&&storageAccepted&&readPhoneState) {

                        nextScreen.removeCallbacksAndMessages(null);
                        nextScreen.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                SplashActivity.this.finish();
                            }
                        }, 1000);

                    }
                    else {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only the audio rationale decides whether the dialog appears, so a
                            // denial of camera, storage or phone state alone doesn't check its own
                            // rationale here.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                                showMessageOKCancel("You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // OK asks for all four again with the same request
                                                // code, so the answer comes back into this method.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }

                        }

                    }
                }


                break;
        }
    }

    /**
     * Only a positive button is set, so closing the dialog any other way makes no new request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SplashActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }
}
