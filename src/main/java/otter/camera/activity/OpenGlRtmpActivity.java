package otter.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import otter.camera.R;
import otter.camera.dialogfragment.InvitationDialogFragment;
import otter.camera.util.AppAuthPref;

/**
 * The screen after login: shows the current camera URL, shows the invitation dialog when a push
 * arrives or is pending, and opens the invitations list.
 */
public class OpenGlRtmpActivity extends AppCompatActivity {

    TextView txt_url;

    /**
     * Receives the NewEventBroadcast that MyFirebaseMessagingService sends for each push.
     */
    private final BroadcastReceiver newEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInvitation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_gl_rtmp);
        txt_url = findViewById(R.id.txt_url);
        setUrlOnText(AppAuthPref.getCamera_url(this));
        findViewById(R.id.btn_invitations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's Close and Accept come back to a new instance of this screen.
                startActivity(new Intent(OpenGlRtmpActivity.this, ViewInvitationsActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("NewEventBroadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newEventReceiver, filter);
        }
        // "0" means no push is waiting for an answer.
        if (!AppAuthPref.getNotification(this).equals("0")) {
            showInvitation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newEventReceiver);
    }

    private void showInvitation() {
        if (getSupportFragmentManager().findFragmentByTag("Invitation") == null) {
            new InvitationDialogFragment(this).show(getSupportFragmentManager(), "Invitation");
        }
    }

    public void setUrlOnText(String url) {
        txt_url.setText(url);
    }
}
