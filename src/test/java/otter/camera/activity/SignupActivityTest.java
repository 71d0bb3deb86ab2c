/*
 * Robolectric tests for SignupActivity: filling the form, the local checks that run before any
 * request, the organization section toggle, resending a code, and the verify step that leads to
 * the main screen. Requests reach the API server that server() starts on worker threads, so
 * helpers wait for dialogs by tag instead of asserting right after a click. Assertions read the
 * stored user back from the server to see exactly what the form sent.
 */
package otter.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.context;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.signUp;
import static otter.camera.AppTestSupport.waitUntil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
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
public class SignupActivityTest {

    /**
     * Kept so a test can recreate the activity and check that an open dialog survives.
     */
    private ActivityController<SignupActivity> controller;
    private SignupActivity signup;

    @Before
    public void openSignup() {
        server();
        AppAuthPref.setFCMUserToken(context(), "device-signup");
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "android-signup");
        controller = Robolectric.buildActivity(SignupActivity.class).setup();
        signup = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) signup.findViewById(id)).setText(text);
    }

    /**
     * Reads the newest alert, so each check sees only the message raised by the click just before
     * it.
     */
    private String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Waits until a dialog with this tag is added, and fails if the wait times out.
     */
    private DialogFragment dialog(String tag) {
        waitUntil(() -> signup.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) signup.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void signUpWithOrganizationThenVerifyOpensMainScreen() throws Exception {
        type(R.id.name, "Dana Reyes");
        type(R.id.user_name, "dana");
        type(R.id.email, "dana@example.org");
        type(R.id.password, "secret1");
        type(R.id.phone, "650 253 0000");
        ((Switch) signup.findViewById(R.id.switchOrg)).setChecked(true);
        type(R.id.orgname, "Harbour Films");
        type(R.id.city, "Oakland");
        signup.findViewById(R.id.sign_up_button).performClick();

        DialogFragment verify = dialog("Verify User");
        JSONObject user = server().user("dana");
        assertEquals("Dana Reyes", user.getString("name"));
        assertEquals("secret1", user.getString("password"));
        // The spaced number 650 253 0000 must arrive as +16502530000: spaces dropped and a +1
        // prefix added before sending.
        assertEquals("+16502530000", user.getString("phone"));
        assertEquals("Harbour Films", user.getJSONObject("org").getString("name"));
        assertEquals("Oakland", user.getJSONObject("org").getString("city"));

        // The verify dialog is filled with the user name, not the email or phone.
        assertEquals("dana", ((EditText) verify.getView().findViewById(R.id.phone)).getText().toString());
        ((EditText) verify.getView().findViewById(R.id.otp)).setText(server().code("dana"));
        verify.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(OpenGlRtmpActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // Verifying also registers the push token stored in openSignup as the user's first device.
        assertEquals("device-signup", server().user("dana").getJSONArray("devices").getString(0));
    }

    @Test
    public void organizationSwitchShowsAndHidesItsSection() {
        View section = signup.findViewById(R.id.llOrg);
        Switch org = signup.findViewById(R.id.switchOrg);
        org.setChecked(true);
        assertEquals(View.VISIBLE, section.getVisibility());
        org.setChecked(false);
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() {
        signup.findViewById(R.id.sign_up_button).performClick();
        // With nothing typed, the user name is the first check to fail, marked on the field and in
        // an alert.
        assertEquals("User name is not valid", ((EditText) signup.findViewById(R.id.user_name)).getError().toString());
        assertEquals("User name is not valid!", alertMessage());

        type(R.id.user_name, "eve");
        // Once the name passes, a two-digit number fails the phone check.
        type(R.id.phone, "12");
        signup.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Mobile number is not valid!", alertMessage());

        // A valid international number passes the local checks, so with the network cleared the
        // only thing left to stop the request is the no-internet alert.
        type(R.id.phone, "+44 20 7946 0958");
        shadowOf((ConnectivityManager) signup.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signup.findViewById(R.id.sign_up_button).performClick();
        assertEquals(signup.getString(R.string.txt_no_internet), alertMessage());
    }

    @Test
    public void resendTokenOpensVerifyOrShowsTheServersErrorAndVerifyNeedsANetwork() {
        // fred exists, so his resend succeeds, while the unknown name nobody shows the server's
        // error in an alert.
        signUp("fred");
        signup.findViewById(R.id.txt_resend_token).performClick();
        DialogFragment resend = dialog("Resend Token");
        ((EditText) resend.getView().findViewById(R.id.email)).setText("nobody");
        resend.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unknown user name", alertMessage());

        ((EditText) resend.getView().findViewById(R.id.email)).setText("fred");
        resend.getView().findViewById(R.id.btn_send).performClick();
        DialogFragment verify = dialog("Verify Phone");
        assertEquals("fred", ((EditText) verify.getView().findViewById(R.id.phone)).getText().toString());
        assertEquals("A new code was sent", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) signup.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network the verify dialog only toasts and sends nothing.
        verify.getView().findViewById(R.id.btn_send).performClick();
        assertEquals(signup.getString(R.string.txt_no_internet), ShadowToast.getTextOfLatestToast());

        // After recreation the verify dialog is back and still holds the name it was opened for.
        signup = controller.recreate().get();
        assertEquals("fred", ((EditText) dialog("Verify Phone").getView().findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void loginLinkOpensLogin() {
        signup.findViewById(R.id.txt_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }
}
