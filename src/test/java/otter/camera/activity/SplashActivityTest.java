/*
 * Robolectric tests for SplashActivity's start-up: permission handling and the choice of next
 * screen, which happens after a delay that nextScreen moves the main looper past. With permissions
 * already granted, the routing checked here opens OpenGlRtmpActivity when the remember flag and a
 * token are both stored, and opens login when there is no flag or a flag without a token. The
 * first test also checks the version label, the stored push token, the logged deep link and the
 * device log posted to the server.
 */
package otter.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.context;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.waitUntil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import otter.camera.R;
import otter.camera.util.AppAuthPref;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The four permissions the splash asks for, in the order the tests grant them and pass them
     * back to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Moves the main looper on by a second so the delayed routing runs, then takes the started
     * intent, which is null if none was started.
     */
    private Intent nextScreen(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void showsVersionLogsDeviceStoresTokenAndRoutesByRememberFlag() throws Exception {
        // Counting first lets the test find the log this launch adds even if the server already
        // holds others.
        int logsBefore = server().logs().size();
        shadowOf((Application) context()).grantPermissions(PERMISSIONS);
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://otter.example/shoot/7"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, deepLink).setup().get();

        assertEquals("Version : 2.0.7 Build : 79", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        assertFalse(AppAuthPref.getFCMUserToken(splash).isEmpty());
        // The deep link's URI is logged under the MyApp tag at start.
        assertTrue(ShadowLog.getLogsForTag("MyApp").get(0).msg.contains("https://otter.example/shoot/7"));
        assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        waitUntil(() -> server().logs().size() > logsBefore);
        JSONObject log = server().logs().get(logsBefore);
        assertEquals("info", log.getString("log_id"));
        assertEquals("device_info", log.getString("action"));

        // The remember flag alone, with no token stored yet, still routes to login.
        AppAuthPref.setLoginRemember(context(), 1);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());

        AppAuthPref.setLoginUserToken(context(), "token");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With both the flag and a token stored, the splash skips login.
        assertEquals(OpenGlRtmpActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void asksForPermissionsThenOpensLoginOnceGranted() {
        AppAuthPref.setLoginRemember(context(), 1);
        AppAuthPref.setLoginUserToken(context(), "token");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Without granted permissions the splash requests them with code 200, the same code the
        // tests pass back.
        assertEquals(200, shadowOf(splash).getLastRequestedPermission().requestCode);

        int granted = PackageManager.PERMISSION_GRANTED;
        // Even with a remembered session, a grant that arrives through this callback opens login,
        // not the main screen.
        splash.onRequestPermissionsResult(200, PERMISSIONS, new int[]{granted, granted, granted, granted});
        assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void grantFromThePermissionDialogRoutesOnceByTheRememberedSession() {
        AppAuthPref.setLoginRemember(context(), 1);
        AppAuthPref.setLoginUserToken(context(), "token");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Pausing first makes the grant arrive while the activity is paused, and the resume
        // afterwards must not route a second time.
        controller.pause();
        shadowOf((Application) context()).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(200, PERMISSIONS, new int[]{granted, granted, granted, granted});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> screens = new ArrayList<>();
        // Takes every started intent, skipping those without a component, so a second start would
        // show up as a second entry.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                screens.add(next.getComponent().getClassName());
            }
        }
        assertEquals(List.of(OpenGlRtmpActivity.class.getName()), screens);
    }

    @Test
    public void refusalWhileRationaleIsDueShowsWhyAllAreNeeded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Marking one permission as needing a rationale makes the denial show the explanation
        // alert.
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        int denied = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(200, PERMISSIONS, new int[]{denied, denied, denied, denied});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access to all the permissions", shadowOf(dialog).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The splash is still open after the alert and a second of idling.
        assertFalse(splash.isFinishing());
    }
}
