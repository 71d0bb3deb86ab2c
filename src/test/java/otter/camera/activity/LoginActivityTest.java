/*
 * Robolectric tests that drive LoginActivity through its views against the API server that
 * server() starts. Each test types a name, presses sign in, answers the Verify Phone dialog, then
 * checks what lands in AppAuthPref and on the server. Users are created first with signUp, and
 * codes are read back from the server, so the replies are the ones a real sign-in gets. The app's
 * requests run on worker threads, so steps wait with waitUntil rather than asserting right after a
 * click.
 */
package otter.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.afterLog;
import static otter.camera.AppTestSupport.context;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.signIn;
import static otter.camera.AppTestSupport.signUp;
import static otter.camera.AppTestSupport.waitUntil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import otter.camera.R;
import otter.camera.util.AppAuthPref;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    /**
     * The push token and android id are set before the activity starts, because the device
     * registration checked later sends the stored push token.
     */
    @Before
    public void openLogin() {
        server();
        AppAuthPref.setFCMUserToken(context(), "device-login");
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "android-login");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The spaces around the name check that the login trims it, since the plain name is what the
     * dialog later shows. Resetting toasts first lets the wait end on either outcome: the dialog
     * on success, a toast on a server error. Returns null when only the toast appeared.
     */
    private DialogFragment signInAs(String username) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.email)).setText(" " + username + " ");
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Verify Phone") != null
                || ShadowToast.getLatestToast() != null);
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Verify Phone");
    }

    /**
     * Works in the dialog's own view, because the code field and send button are not in the
     * activity's layout.
     */
    private void sendCode(DialogFragment verify, String code) {
        ((EditText) verify.getView().findViewById(R.id.otp)).setText(code);
        verify.getView().findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void knownNameAndRightCodeSignInRegisterDeviceAndOpenMainScreen() throws Exception {
        // The switch alone stores "1" before any request, and the final check shows that a
        // successful login keeps it.
        signUp("alice");
        ((Switch) login.findViewById(R.id.switchRemember)).setChecked(true);
        assertEquals("1", AppAuthPref.getLoginRemember(login));

        DialogFragment verify = signInAs("alice");
        assertEquals("alice", AppAuthPref.getLoginUserEmail(login));
        assertEquals("alice", ((EditText) verify.getView().findViewById(R.id.phone)).getText().toString());
        sendCode(verify, server().code("alice"));
        // The verify reply arrives on a worker thread, so the next screen starts later; peek
        // leaves the intent in place for the assertion that takes it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(OpenGlRtmpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppAuthPref.getLoginUserToken(login).isEmpty());
        assertEquals(server().user("alice").getString("user_id"), AppAuthPref.getLoginUserID(login));
        // The first registered device must be the push token that openLogin stored.
        assertEquals("device-login", server().user("alice").getJSONArray("devices").getString(0));
        assertEquals("1", AppAuthPref.getLoginRemember(login));
    }

    @Test
    public void unknownNameToastsTheServersMessage() {
        // An unknown name opens no dialog, and the toast text comes from the server's reply.
        assertEquals(null, signInAs("nobody"));
        assertEquals("Unknown user name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelOrWrongCodeClearsTheHalfDoneLogin() {
        signUp("bruno");
        ((Switch) login.findViewById(R.id.switchRemember)).setChecked(true);
        DialogFragment verify = signInAs("bruno");
        assertEquals("bruno", AppAuthPref.getLoginUserEmail(login));
        // Cancel clears the email and remember flag at once, with no request, so no wait is
        // needed.
        verify.getView().findViewById(R.id.btn_cancel).performClick();
        assertEquals("", AppAuthPref.getLoginUserEmail(login));
        assertEquals("0", AppAuthPref.getLoginRemember(login));

        verify = signInAs("bruno");
        sendCode(verify, "wrong");
        // A wrong code fails on the server, so the test waits for its toast before checking that
        // email, token and remember flag are all cleared.
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", AppAuthPref.getLoginUserEmail(login));
        assertEquals("", AppAuthPref.getLoginUserToken(login));
        assertEquals("0", AppAuthPref.getLoginRemember(login));
    }

    @Test
    public void aVerifyReplyAfterCancelIsDropped() {
        signUp("gus");
        DialogFragment verify = signInAs("gus");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A reply handled on another thread cannot fail the test directly, so this handler
        // collects any exception thrown there. It is restored in finally so later tests keep the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            sendCode(verify, server().code("gus"));
            verify.getView().findViewById(R.id.btn_cancel).performClick();
            // Waits for the app's log of the reply and runs what it posted; the empty token
            // afterwards shows the late reply was dropped.
            afterLog("response received");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
        assertEquals("", AppAuthPref.getLoginUserToken(login));
    }

    @Test
    public void emptyNameIsMarkedAndOfflineShowsTheNoInternetAlert() {
        // An empty name is rejected locally, with both a field error and an alert.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("User name is not valid", ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals("Oops...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With no active network Connectivity.isConnected returns false, so a valid name now stops
        // at the no-internet alert.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.email)).setText("someone");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.txt_no_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resumeRegistersTheStoredPushToken() throws Exception {
        // signIn leaves a stored token, so a fresh LoginActivity sends the newer push token; the
        // wait covers that worker-thread request.
        signIn("carla");
        AppAuthPref.setFCMUserToken(context(), "device-carla");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> server().user("carla").optJSONArray("devices").length() > 0);
        assertEquals("device-carla", server().user("carla").getJSONArray("devices").getString(0));
    }

    @Test
    public void dialogsComeBackWhenTheScreenIsRecreated() {
        signUp("dora");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        signInAs("dora");
        // recreate destroys and rebuilds the activity, so both dialogs must come back from the
        // fragment manager, and the verify dialog must keep the name it was opened for.
        login = controller.recreate().get();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("Forgot Password"));
        DialogFragment verify = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Verify Phone");
        assertEquals("dora", ((EditText) verify.getView().findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void linksOpenSignUpAndForgotPassword() {
        login.findViewById(R.id.txt_signup).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.txt_forgot_password).performClick();
        // The dialog is added through a fragment transaction, so the test waits for it before the
        // lookup.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Forgot Password") != null);
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("Forgot Password"));
    }
}
