/*
 * Covers a push invitation from the messaging service through to the main camera screen. Tests
 * either deliver a RemoteMessage to the service or preload AppAuthPref with a camera URL, an event
 * id and a pending notification value. They then build OpenGlRtmpActivity and wait for its
 * fragment tagged "Invitation". Accept and reject are checked through the URL shown on screen, the
 * notification pref returning to "0" and the invitation status on the server. A refused or late
 * reply must leave the pending value as it was.
 */
package otter.camera.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.afterLog;
import static otter.camera.AppTestSupport.context;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.signIn;
import static otter.camera.AppTestSupport.waitUntil;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import otter.camera.R;
import otter.camera.activity.LoginActivity;
import otter.camera.activity.OpenGlRtmpActivity;
import otter.camera.activity.ViewInvitationsActivity;
import otter.camera.util.AppAuthPref;

@RunWith(RobolectricTestRunner.class)
public class PushAndMainScreenTest {

    @Before
    public void startServer() {
        server();
    }

    /**
     * Reads the URL the main screen displays. Accept fills it with the event's camera URL and
     * reject empties it.
     */
    private static String shownUrl(OpenGlRtmpActivity main) {
        return ((TextView) main.findViewById(R.id.txt_url)).getText().toString();
    }

    private static DialogFragment invitationDialog(OpenGlRtmpActivity main) {
        // The dialog is added asynchronously, so callers go through this wait before touching its
        // view.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Invitation") != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Invitation");
    }

    @Test
    public void pushIsStoredNotifiedAndAcceptedFromTheMainScreen() {
        signIn("mona");
        String eventId = server().invite("mona", "Lantern Parade", "Bridge", "rtmp://cams.example/lantern");
        OpenGlRtmpActivity main = Robolectric.buildActivity(OpenGlRtmpActivity.class).setup().get();

        Map<String, String> data = new HashMap<>();
        data.put("camera_url", "rtmp://cams.example/lantern");
        data.put("name", "Lantern Parade");
        data.put("id", eventId);
        // Hands the push straight to a service built by Robolectric through onMessageReceived;
        // data carries camera_url, name and id.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("director", data, "You are invited to Lantern Parade"));

        // The service has stored the pushed URL and id, read back here through the already-open
        // activity's context.
        assertEquals("rtmp://cams.example/lantern", AppAuthPref.getCamera_url(main));
        assertEquals(eventId, AppAuthPref.getEventId(main));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You are invited to Lantern Parade", shadowOf(notification).getContentText().toString());
        // Tapping the notification leads to the login screen, not straight to the camera.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

        // The screen that was already open shows the invitation without being rebuilt.
        DialogFragment dialog = invitationDialog(main);
        assertEquals("Shoot Name :Lantern Parade",
                ((TextView) dialog.getView().findViewById(R.id.txt_event_name)).getText().toString());
        dialog.getView().findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> shownUrl(main).equals("rtmp://cams.example/lantern"));
        assertEquals("0", AppAuthPref.getNotification(main));
        assertEquals("accepted", server().invitationStatus(eventId));
    }

    @Test
    public void pendingPushShowsOnResumeAndRejectEmptiesTheUrl() {
        signIn("nils");
        String eventId = server().invite("nils", "Air Show", "Runway", "rtmp://cams.example/air");
        AppAuthPref.setCamera_url(context(), "rtmp://cams.example/air");
        AppAuthPref.setEventId(context(), eventId);
        // Preloads the state a stored push leaves, so the dialog has to appear from setup alone,
        // with no message delivered.
        AppAuthPref.setNotification(context(), "{id=" + eventId + "}");
        OpenGlRtmpActivity main = Robolectric.buildActivity(OpenGlRtmpActivity.class).setup().get();
        assertEquals("rtmp://cams.example/air", shownUrl(main));

        invitationDialog(main).getView().findViewById(R.id.btn_reject).performClick();
        waitUntil(() -> shownUrl(main).isEmpty());
        assertEquals("0", AppAuthPref.getNotification(main));
        assertEquals("rejected", server().invitationStatus(eventId));
    }

    @Test
    public void invitationSurvivesRecreationAndARefusedAcceptKeepsItPending() {
        signIn("otto");
        // Id 999 was never issued by the server, so an accept for it is refused.
        AppAuthPref.setEventId(context(), "999");
        AppAuthPref.setNotification(context(), "{id=999}");
        ActivityController<OpenGlRtmpActivity> controller = Robolectric.buildActivity(OpenGlRtmpActivity.class).setup();
        invitationDialog(controller.get());
        // recreate destroys and rebuilds the activity, so the dialog is looked up again on the new
        // instance.
        OpenGlRtmpActivity main = controller.recreate().get();
        invitationDialog(main).getView().findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> "Unknown invitation".equals(ShadowToast.getTextOfLatestToast()));
        // The refused accept leaves the pending notification value unchanged.
        assertEquals("{id=999}", AppAuthPref.getNotification(main));
    }

    @Test
    public void aReplyAfterTheInvitationIsClosedIsDropped() {
        signIn("pia");
        AppAuthPref.setEventId(context(), server().invite("pia", "Boat Show", "Pier", "rtmp://cams.example/boat"));
        // The notification value differs from the real id; the final check only needs it to stay
        // unchanged.
        AppAuthPref.setNotification(context(), "{id=1}");
        OpenGlRtmpActivity main = Robolectric.buildActivity(OpenGlRtmpActivity.class).setup().get();
        DialogFragment dialog = invitationDialog(main);
        dialog.getView().findViewById(R.id.btn_accept).performClick();
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        // Cancel closed the dialog before the accept reply. Waiting for the logged response makes
        // the check run after that reply, which must change nothing.
        afterLog("## acceptInvitation response-->");
        assertEquals("{id=1}", AppAuthPref.getNotification(main));
    }

    @Test
    public void invitationsControlOpensTheList() {
        // No sign-in here: the test only checks which activity the button starts.
        OpenGlRtmpActivity main = Robolectric.buildActivity(OpenGlRtmpActivity.class).setup().get();
        main.findViewById(R.id.btn_invitations).performClick();
        assertEquals(ViewInvitationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
