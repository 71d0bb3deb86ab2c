/*
 * Static helpers that check form input (mobile numbers, pin codes, passwords, email, JSON, image
 * URLs), convert between HTML and plain text, encode Base64 and turn server timestamps into
 * display text. Many methods first call isTextEmptyOrNull, which returns true when the text has
 * content, and give false or an empty string when it has none. The date methods parse with
 * yyyy-MM-dd HH:mm:s.SSS, or yyyy-MM-dd for the no-time variant, and return an empty string when
 * parsing fails instead of throwing.
 */
package otter.camera.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTextUtils {

    /**
     * Returns true if the string is not null, not empty and not the text "null".
     *
     * @param str the string to be examined
     * @return true if str has content
     */
    public static boolean isTextEmptyOrNull(String str) {

        // The comparison ignores case, so "NULL" and "Null" also count as no content.
        return (str != null && str.length() > 0 && !str.equalsIgnoreCase("null"));
    }

    /**
     * Return true if url is valid for image.
     *
     * @param urlString the string to be examined
     * @return true if url is valid for image
     */
    public static boolean isValidImage(String urlString) {
        boolean imageValue = false;
        try {
            URL url = new URL(urlString);
            // getHeaderField connects to the network and waits for the server's reply; when the
            // header is absent it returns null, and the exception from startsWith is caught, so
            // the result stays false.
            URLConnection urlConnection = url.openConnection();
            String contentType = urlConnection.getHeaderField("Content-Type");
            imageValue = contentType.startsWith("image/");
        } catch (Exception e) {
        }
        return imageValue;
    }

    /**
     * Determine whether or not an email address is valid
     *
     * @param emailAddress
     * @return true if it is so
     */
    public static boolean isValidMail(String emailAddress) {
        // The pattern checks only the form of the address; a null argument throws from matcher().
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    /**
     * Accepts only text of exactly 10 characters whose first digit is above 5, so "9000000000"
     * passes and "5000000000" fails; characters after the first are not checked.
     */
    public static boolean isValidMobileNumber(String stringMobileNumber) {
        int firstDigitOfMobileNumber;
        if (isTextEmptyOrNull(stringMobileNumber)) {
            if (stringMobileNumber.length() == 10) {
                String stringFirstDigitOfMobileNumber = String.valueOf(stringMobileNumber.charAt(0));
                // The first character must be a digit, since parseInt throws NumberFormatException
                // on anything else and this method doesn't catch it.
                firstDigitOfMobileNumber = Integer.parseInt(stringFirstDigitOfMobileNumber);
                return firstDigitOfMobileNumber > 5;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Accepts exactly 6 characters whose first digit is 1 to 9, so "560001" passes and "012345"
     * fails; a non-digit first character throws just as in isValidMobileNumber.
     */
    public static boolean isValidPinCode(String stringPinCode) {
        int firstDigitOfPinCode;
        if (isTextEmptyOrNull(stringPinCode)) {
            if (stringPinCode.length() == 6) {
                String stringFirstDigitOfPinCode = String.valueOf(stringPinCode.charAt(0));
                firstDigitOfPinCode = Integer.parseInt(stringFirstDigitOfPinCode);
                return firstDigitOfPinCode > 0;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Only length is checked: 6 or more characters of any kind, with the text "null" rejected.
     */
    public static boolean isValidPassword(String stringPassword) {
        if (isTextEmptyOrNull(stringPassword)) {
            return stringPassword.length() >= 6;
        } else
            return false;
    }

    /**
     * Tries an object first and an array only if that fails, so "[1,2]" returns true after the
     * first parse throws; the parsed values are discarded.
     */
    public static boolean isJSONValid(String jsonString) {

        if (!isTextEmptyOrNull(jsonString)) {

            return false;
        } else {
            try {
                new JSONObject(jsonString);
            } catch (JSONException e1) {
                try {
                    new JSONArray(jsonString);
                } catch (JSONException e2) {

                    return false;
                }
            }
        }
        return true;
    }

    public static String encodeHTML(String str) {
        return TextUtils.htmlEncode(str);
    }

    public static String decodeHTML(String str) {
        // Turns entities and tags into plain text, e.g. "a &amp; b" becomes "a & b"; this uses the
        // one-argument call whatever the API level, unlike fromHtml below.
        return Html.fromHtml(str).toString();
    }

    public static int stringFloatToInt(String stringFloat) {
        // The cast truncates toward zero, so "3.9" gives 3; zero, negative or non-numeric text
        // gives 0.
        return isNonZeroNumericValue(stringFloat) ? (int) Double.parseDouble(stringFloat) : 0;
    }

    public static boolean isNonZeroNumericValue(String str) {
        boolean result;

        if (!(isTextEmptyOrNull(str))) {
            result = false;
        } else {
            try {
                // True only for values above zero, so "-1" and "0.0" give false; parseDouble also
                // accepts forms such as "1e3" and surrounding whitespace.
                result = Double.parseDouble(str) > 0;
            } catch (NumberFormatException nfe) {
                result = false;
            }
        }
        return result;
    }

    public static boolean isValidImageUrl(String imageUrl) {

        if (!isTextEmptyOrNull(imageUrl)) {
            return false;
        } else {
            return (imageUrl.startsWith("http://") && imageUrl.endsWith("g"));
        }
    }

    public static String capitalizeFirstLetter(String value) {
        // Needs at least one character, since substring(0, 1) throws on an empty string;
        // toUpperCase uses the default locale.
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    public static String encodeToBase64(String value){

        String encoded="";
        try {
            if(isTextEmptyOrNull(value)){
                byte[] data = value.getBytes("UTF-8");
                // Base64.DEFAULT wraps long output and ends it with a newline, so "ab" encodes to
                // "YWI=" followed by a newline.
                encoded = Base64.encodeToString(data, Base64.DEFAULT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return encoded;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        // From API 24 the flag-taking overload is used, and FROM_HTML_MODE_LEGACY keeps the older
        // block spacing, so output matches on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public static String customDateFormat(String inputDate){


        if (!isTextEmptyOrNull(inputDate)) {
            return "";
        } else {

            // Lowercase s reads seconds of any width and SSS the milliseconds; parsing is lenient
            // and, like the output, uses the device time zone, so no zone shift occurs. Hour 14
            // minute 07 prints as "02:07 PM" after the weekday and date, with names in the default
            // locale.
            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:s.SSS");
            Date date = null;

            try {
                date = dff.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }

            SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
            String finalDate = format.format(date);
            return finalDate;
        }
    }

    public static String ChangeDateFormatToMMMDDYYYY(String date){
        if (!isTextEmptyOrNull(date)) {
            return "";
        } else {
            // Same parse as customDateFormat; the output keeps only the month abbreviation, day
            // and year.
            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:s.SSS");
            Date date1 = null;
            try {
                date1 = dff.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
            return format.format(date1);
        }
    }

    public static String getDate(String date){
        // Same conversion as ChangeDateFormatToMMMDDYYYY but with no content check, so the text
        // goes straight to parse.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:s.SSS");
        Date date1 = null;
        try {
            date1 = dff.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
        return format.format(date1);
    }

    public static String ChangeDateFormatToMMMDDYYYYNoTime(String date){
        if (isTextEmptyOrNull(date)) {
            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");

            Date date1 = null;
            try {
                // parse reads only as much as the pattern needs, so text with a trailing time
                // still parses and the time is dropped.
                date1 = dff.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }

            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");

            return format.format(date1);
        } else {
            return "";
        }
    }


    public static String ChangeTimeFormat(String date){
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:s.SSS");

        Date date1 = null;
        try {
            date1 = dff.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // hh is the 12-hour clock with a leading zero plus an AM/PM marker, so 14:07 prints as
        // "02:07 PM" and 00:30 as "12:30 AM".
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

        String finalDate = format.format(date1);
        return finalDate;
    }
}
