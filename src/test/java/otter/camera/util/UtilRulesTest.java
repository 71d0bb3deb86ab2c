/*
 * Pins down the shared helpers: the AppTextUtils validators and formatters, StringFormatter's
 * epoch conversion, the BaseJsonParser field readers, AppAuthPref storage and the ImageAdapter
 * grid labels. Most cases pair an accepted input with a rejected one, so the assertions record the
 * exact boundary each helper uses. Formatters and parsers are also fed malformed or empty input,
 * which gives an empty string.
 */
package otter.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static otter.camera.AppTestSupport.context;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import otter.camera.R;
import otter.camera.utils.ActivityLink;
import otter.camera.utils.ImageAdapter;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void validatorsAcceptOnlyWhatTheirRuleAllows() {
        assertTrue(AppTextUtils.isTextEmptyOrNull("a"));
        assertFalse(AppTextUtils.isTextEmptyOrNull("NULL"));
        assertFalse(AppTextUtils.isTextEmptyOrNull(null));
        assertTrue(AppTextUtils.isValidMail("crew@example.org"));
        assertFalse(AppTextUtils.isValidMail("crew@"));
        // Mobile numbers need ten digits, and a leading 9 is allowed while a leading 5 is not.
        // 98765 fails on length alone.
        assertTrue(AppTextUtils.isValidMobileNumber("9876543210"));
        assertFalse(AppTextUtils.isValidMobileNumber("5876543210"));
        assertFalse(AppTextUtils.isValidMobileNumber("98765"));
        // A six-digit PIN code passes, but not one starting with 0.
        assertTrue(AppTextUtils.isValidPinCode("560001"));
        assertFalse(AppTextUtils.isValidPinCode("060001"));
        // Passwords need at least six characters: abcdef passes and abcde fails.
        assertTrue(AppTextUtils.isValidPassword("abcdef"));
        assertFalse(AppTextUtils.isValidPassword("abcde"));
        // Both a JSON object and a JSON array count as valid; bare key-value text does not.
        assertTrue(AppTextUtils.isJSONValid("{\"a\":1}"));
        assertTrue(AppTextUtils.isJSONValid("[1]"));
        assertFalse(AppTextUtils.isJSONValid("a:1"));
        // The image URL check passes the http address and refuses the same address over https.
        assertTrue(AppTextUtils.isValidImageUrl("http://cams.example/still.png"));
        assertFalse(AppTextUtils.isValidImageUrl("https://cams.example/still.png"));
        // Any nonzero number counts, fractions included. stringFloatToInt truncates 3.9 to 3 and
        // turns -2 into 0.
        assertTrue(AppTextUtils.isNonZeroNumericValue("3.9"));
        assertFalse(AppTextUtils.isNonZeroNumericValue("0"));
        assertFalse(AppTextUtils.isNonZeroNumericValue("x"));
        assertEquals(3, AppTextUtils.stringFloatToInt("3.9"));
        assertEquals(0, AppTextUtils.stringFloatToInt("-2"));
    }

    @Test
    public void formattersRenderTheDocumentedForms() {
        // encodeHTML escapes <, > and & into entities, and decodeHTML turns &amp; back into &.
        assertEquals("&lt;b&gt;Tom &amp; Jo&lt;/b&gt;", AppTextUtils.encodeHTML("<b>Tom & Jo</b>"));
        assertEquals("Tom & Jo", AppTextUtils.decodeHTML("Tom &amp; Jo"));
        assertEquals("bold", AppTextUtils.fromHtml("<b>bold</b>").toString());
        // The Base64 text ends with a newline, and empty input gives an empty string.
        assertEquals("T3R0ZXI=\n", AppTextUtils.encodeToBase64("Otter"));
        assertEquals("", AppTextUtils.encodeToBase64(""));
        assertEquals("Otter", AppTextUtils.capitalizeFirstLetter("otter"));
        // The seconds field may have a single digit (7). The output has a weekday, the date and
        // 12-hour time, so 14:03 becomes 02:03 PM.
        assertEquals("Sun, Jan 05, 2020, 02:03 PM", AppTextUtils.customDateFormat("2020-01-05 14:03:7.250"));
        assertEquals("", AppTextUtils.customDateFormat(""));
        assertEquals("Jan 05, 2020", AppTextUtils.ChangeDateFormatToMMMDDYYYY("2020-01-05 14:03:07.250"));
        assertEquals("Jan 05, 2020", AppTextUtils.getDate("2020-01-05 14:03:07.250"));
        assertEquals("Jan 05, 2020", AppTextUtils.ChangeDateFormatToMMMDDYYYYNoTime("2020-01-05"));
        assertEquals("02:03 PM", AppTextUtils.ChangeTimeFormat("2020-01-05 14:03:07.250"));
        // Other layouts such as day/month/year, and empty input, give an empty string rather than
        // an exception.
        assertEquals("", AppTextUtils.customDateFormat("05/01/2020"));
        assertEquals("", AppTextUtils.ChangeDateFormatToMMMDDYYYY("05/01/2020"));
        assertEquals("", AppTextUtils.getDate(""));
        assertEquals("", AppTextUtils.ChangeDateFormatToMMMDDYYYYNoTime("05/01/2020"));
        assertEquals("", AppTextUtils.ChangeTimeFormat(""));
        // The input is epoch milliseconds: 1578232987000 is 2020-01-05 14:03:07 UTC, so the
        // expected 09:03:07 matches a zone five hours behind UTC.
        assertEquals("05 January,2020   09:03:07", StringFormatter.toLocalDateString("1578232987000"));
        // Non-numeric input gives an empty string.
        assertEquals("", StringFormatter.toLocalDateString("yesterday"));
    }

    @Test
    public void jsonParserReadsEachFieldAndFallsBackToDefaults() {
        // A successful reply holding every field the parser reads. camera_urls is an object keyed
        // by number, written with key 2 first.
        String reply = "{\"status\":\"true\",\"friendly_message\":\"Verified\",\"data\":{\"token\":\"t1\",\"id\":\"7\","
                + "\"email\":\"crew@example.org\",\"full_name\":\"Crew One\",\"director_url\":\"https://d.example\","
                + "\"event_id\":\"12\",\"camera_urls\":{\"2\":\"rtmp://b\",\"1\":\"rtmp://a\"}}}";
        assertEquals("true", BaseJsonParser.getResponseStatus(reply));
        assertEquals("Verified", BaseJsonParser.getResponseFriendlyMessage(reply));
        assertEquals("t1", BaseJsonParser.getResponseUserToken(reply));
        assertEquals("7", BaseJsonParser.getResponseUserId(reply));
        assertEquals("crew@example.org", BaseJsonParser.getResponseUserEmail(reply));
        assertEquals("Crew One", BaseJsonParser.getResponseUserFullName(reply));
        assertEquals("https://d.example", BaseJsonParser.getDirectorUrl(reply));
        assertEquals("12", BaseJsonParser.getEventId(reply));
        assertEquals(Arrays.asList("rtmp://a", "rtmp://b"), BaseJsonParser.getCameraList(reply));

        // A refused reply with no data object gives an empty string from each field reader and an
        // empty camera list.
        String refused = "{\"status\":\"false\",\"friendly_message\":\"Wrong code\"}";
        assertEquals("", BaseJsonParser.getResponseUserToken(refused));
        assertEquals("", BaseJsonParser.getResponseUserId(refused));
        assertEquals("", BaseJsonParser.getResponseUserEmail(refused));
        assertEquals("", BaseJsonParser.getResponseUserFullName(refused));
        assertEquals("", BaseJsonParser.getDirectorUrl(refused));
        assertEquals("", BaseJsonParser.getEventId(refused));
        assertTrue(BaseJsonParser.getCameraList(refused).isEmpty());
        // Text that is not JSON also gives an empty status.
        assertEquals("", BaseJsonParser.getResponseStatus("<html>"));
    }

    @Test
    public void authPrefsReadBackFromTheirOwnFiles() {
        // Unset values default to "0" for the notification and to an empty string for the remember
        // flag.
        assertEquals("0", AppAuthPref.getNotification(context()));
        assertEquals("", AppAuthPref.getLoginRemember(context()));
        AppAuthPref.setLoginUserID(context(), "7");
        AppAuthPref.setLoginUserFullName(context(), "Crew One");
        AppAuthPref.setLoginUserEmail(context(), "crew");
        AppAuthPref.setLoginUserToken(context(), "t1");
        AppAuthPref.setFCMUserToken(context(), "push-1");
        AppAuthPref.setCamera_url(context(), "rtmp://a");
        AppAuthPref.setEventName(context(), "Regatta");
        // The remember flag is stored from an int and read back as the string "1".
        AppAuthPref.setLoginRemember(context(), 1);
        AppAuthPref.setEventId(context(), "12");
        AppAuthPref.setOldEventId(context(), "11");
        AppAuthPref.setNotification(context(), "{id=12}");
        assertEquals(Arrays.asList("7", "Crew One", "crew", "t1", "push-1", "rtmp://a", "Regatta"), Arrays.asList(
                AppAuthPref.getLoginUserID(context()), AppAuthPref.getLoginUserFullName(context()),
                AppAuthPref.getLoginUserEmail(context()), AppAuthPref.getLoginUserToken(context()),
                AppAuthPref.getFCMUserToken(context()), AppAuthPref.getCamera_url(context()),
                AppAuthPref.getEventName(context())));

        // Wiping the "Login" file clears the token, while the remember flag, the event ids and the
        // notification survive, so those are kept in other files.
        context().getSharedPreferences("Login", 0).edit().clear().commit();
        assertEquals("", AppAuthPref.getLoginUserToken(context()));
        assertEquals("1", AppAuthPref.getLoginRemember(context()));
        assertEquals("12", AppAuthPref.getEventId(context()));
        assertEquals("11", AppAuthPref.getOldEventId(context()));
        assertEquals("{id=12}", AppAuthPref.getNotification(context()));
    }

    @Test
    public void imageAdapterShowsLabelsInTheAppsColoursAndSize() {
        List<ActivityLink> links = Arrays.asList(new ActivityLink("Invitations"), new ActivityLink("Settings"));
        GridView grid = new GridView(context());
        ImageAdapter adapter = new ImageAdapter(links);
        // Each row is a plain TextView styled in code with white text on appColor, the menu_font
        // size and grid_5 top padding.
        TextView label = (TextView) adapter.getView(1, null, grid);
        assertEquals(2, adapter.getCount());
        assertEquals("Settings", label.getText().toString());
        assertEquals(context().getColor(R.color.white), label.getCurrentTextColor());
        assertEquals(context().getColor(R.color.appColor), ((ColorDrawable) label.getBackground()).getColor());
        assertEquals(context().getResources().getDimension(R.dimen.menu_font), label.getTextSize(), 0.01);
        assertEquals(context().getResources().getDimensionPixelSize(R.dimen.grid_5), label.getPaddingTop());
        // Passing the previous label as the convert view reuses it and rebinds its text for
        // position 0.
        assertEquals("Invitations", ((TextView) adapter.getView(0, label, grid)).getText().toString());
    }
}
