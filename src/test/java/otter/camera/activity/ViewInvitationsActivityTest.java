/*
 * Drives the invitations screen under Robolectric against the server reached through server().
 * Each test signs a user in and seeds invitations before building the activity. It then polls with
 * waitUntil until the list adapter reports the expected row count, because the list loads
 * asynchronously. Rows are inflated straight from the adapter so their buttons can be clicked.
 * Assertions then check the views, the stored AppAuthPref values, the started activities, the
 * toasts and the invitation status on the server.
 */
package otter.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.post;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.signIn;
import static otter.camera.AppTestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import otter.camera.R;
import otter.camera.util.AppAuthPref;

@RunWith(RobolectricTestRunner.class)
public class ViewInvitationsActivityTest {

    /**
     * Activity under test. Each open call reassigns it, so every helper reads the most recently
     * built instance.
     */
    private ViewInvitationsActivity screen;

    private ListView list() {
        return screen.findViewById(R.id.listInvitations);
    }

    /** Opens the list for a new signed-in user and waits until it shows the expected row count. */
    private void open(int rows) {
        // setup() runs create, start and resume, which starts the load; the rows arrive later,
        // hence the wait.
        screen = Robolectric.buildActivity(ViewInvitationsActivity.class).setup().get();
        waitForRows(rows);
    }

    private void waitForRows(int rows) {
        // Requiring an adapter stops open(0) from passing at once. A ListView with no adapter
        // already counts zero rows.
        waitUntil(() -> list().getAdapter() != null && list().getCount() == rows);
    }

    private View row(int position) {
        // Inflates a fresh row with no convert view, so clicks reach the listeners the adapter
        // binds for that position.
        return list().getAdapter().getView(position, null, list());
    }

    @Test
    public void showsARowPerNewInvitationAndRowAcceptOpensTheEvent() throws Exception {
        signIn("hana");
        server().invite("hana", "Harbour Regatta", "Finish line", "rtmp://cams.example/regatta");
        // Keeps the second invitation's id. Row 1 is expected to be this one, so rows follow the
        // seeding order.
        String second = server().invite("hana", "City Marathon", "Mile 20", "rtmp://cams.example/marathon");
        open(2);
        assertEquals(View.GONE, screen.findViewById(R.id.noData).getVisibility());
        View row = row(1);
        assertEquals("City Marathon", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Mile 20", ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txt_created_time)).getText().length() > 0);

        // Marks a pending notification for this event, so the accept path can be seen resetting it
        // to "0".
        AppAuthPref.setNotification(screen, "{id=" + second + "}");
        row.findViewById(R.id.btn_accept).performClick();
        // The accept reply is asynchronous. peek leaves the intent queued for the next assertion
        // to consume.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(OpenGlRtmpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("rtmp://cams.example/marathon", AppAuthPref.getCamera_url(screen));
        assertEquals("City Marathon", AppAuthPref.getEventName(screen));
        assertEquals(second, AppAuthPref.getEventId(screen));
        assertEquals("0", AppAuthPref.getNotification(screen));
        assertEquals("accepted", server().invitationStatus(second));

        // Clears every invitation on the server while row 0 is still shown, so that row now names
        // an unknown invitation.
        post("https://api.streamcam.example/api/v3/protected/invitations/clear/", Map.of());
        row(0).findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> "Unknown invitation".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier intent was already consumed, so null proves the refused accept started
        // nothing. The stored event id stays the marathon's.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(second, AppAuthPref.getEventId(screen));
    }

    @Test
    public void rowRejectAndClearReloadTheListWithoutThem() {
        signIn("ivan");
        String first = server().invite("ivan", "Derby", "Paddock", "rtmp://cams.example/derby");
        server().invite("ivan", "Fair", "Main stage", "rtmp://cams.example/fair");
        open(2);
        // Rejecting reloads the list, so waiting for one row proves the rejected invitation
        // dropped out.
        row(0).findViewById(R.id.btn_reject).performClick();
        waitForRows(1);
        assertEquals("rejected", server().invitationStatus(first));
        assertEquals("Fair", ((TextView) row(0).findViewById(R.id.txt_name)).getText().toString());

        screen.findViewById(R.id.txt_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear the list?", shadowOf(confirm).getTitle().toString());
        // Clear asks for confirmation first, and only the positive button goes on to clear the
        // list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noData).getVisibility());
        // After clearing, the server no longer knows the invitation at all, so its status is null
        // rather than "rejected".
        assertEquals(null, server().invitationStatus(first));
    }

    @Test
    public void emptyListShowsNoDataAndClearOnlyToasts() {
        signIn("jane");
        open(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noData).getVisibility());
        screen.findViewById(R.id.txt_clear).performClick();
        // With nothing listed, clear shows this toast instead of asking for confirmation.
        assertEquals("No item found in the list!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteInvitationRejectsAllOfTheUsers() {
        signIn("kofi");
        String first = server().invite("kofi", "Gala", "Red carpet", "rtmp://cams.example/gala");
        String second = server().invite("kofi", "Match", "North stand", "rtmp://cams.example/match");
        open(2);
        // Called directly, without the dialog that txt_clear shows. Unlike clear, it leaves each
        // invitation on the server marked "rejected".
        screen.deleteInvitation();
        waitForRows(0);
        assertEquals("rejected", server().invitationStatus(first));
        assertEquals("rejected", server().invitationStatus(second));
    }

    @Test
    public void closeGoesBackToTheMainScreenAndReloadRestarts() {
        signIn("lena");
        open(0);
        // reload starts a new instance of the same activity and finishes this one.
        screen.reload();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewInvitationsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A second open is needed because the first instance is finishing.
        open(0);
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals(OpenGlRtmpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
