/*
 * Exercises the forgot-password and reset-password dialog fragments hosted by the login screen.
 * Before each test the server is touched, the login activity is built, its forgot-password link is
 * clicked, and the test waits for the fragment tagged "Forgot Password". Tests find each dialog by
 * its fragment tag, type into it through set, press its buttons, and check the toasts and the user
 * record on the server. The reset dialog can only be looked up after the forgot dialog's send has
 * succeeded.
 */
package otter.camera.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.afterLog;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.signUp;
import static otter.camera.AppTestSupport.waitUntil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import otter.camera.R;
import otter.camera.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {

    private LoginActivity login;
    private DialogFragment forgot;

    @Before
    public void openForgotPassword() {
        // Touches server() before the activity is built, as the other test classes do in their
        // @Before.
        server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        // The click shows the dialog through the fragment manager afterwards, so the test waits
        // for the tag before reading it.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Forgot Password") != null);
        forgot = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Forgot Password");
    }

    /**
     * Needs the dialog's view, which exists only once the fragment has been shown.
     */
    private void set(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    @Test
    public void forgotThenResetSetsTheNewPassword() throws Exception {
        signUp("gina");
        set(forgot, R.id.txt_email, "gina@example.org");
        forgot.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Reset Password") != null);
        DialogFragment reset = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Reset Password");
        // The reset dialog opens with the email already carried over from the forgot step.
        assertEquals("gina@example.org", ((EditText) reset.getView().findViewById(R.id.txt_email)).getText().toString());

        set(reset, R.id.txt_code, "000000x");
        set(reset, R.id.txt_Password, "newpass1");
        reset.getView().findViewById(R.id.btn_send).performClick();
        // A wrong code is refused with a toast, and the user record still has no password field.
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server().user("gina").has("password"));

        set(reset, R.id.txt_code, server().code("gina@example.org"));
        // With the code the server issued, send succeeds and the reset dialog is dismissed, which
        // the wait watches for.
        reset.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Reset Password") == null);
        assertEquals("newpass1", server().user("gina").getString("password"));
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyAfterCancelIsDropped() {
        signUp("hugo");
        set(forgot, R.id.txt_email, "hugo@example.org");
        forgot.getView().findViewById(R.id.btn_send).performClick();
        // Cancel closes the dialog right after send, before the reply can arrive.
        forgot.getView().findViewById(R.id.btn_cancel).performClick();
        // Ties the check to the logged response, so a late reply would already have opened the
        // reset dialog if it were not dropped.
        afterLog("response-->");
        assertNull(login.getSupportFragmentManager().findFragmentByTag("Reset Password"));
    }

    @Test
    public void offlineOnlyToasts() {
        // Removing the active network makes send stop at the no-internet toast, and no reset
        // dialog follows.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        set(forgot, R.id.txt_email, "gina@example.org");
        forgot.getView().findViewById(R.id.btn_send).performClick();
        assertEquals(login.getString(R.string.txt_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("Reset Password"));
    }
}
