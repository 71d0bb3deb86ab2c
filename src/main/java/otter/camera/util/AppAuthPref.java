/*
 * Static getters and setters over SharedPreferences for the login session, the FCM token and the
 * current event. Most values live in the private Login file, while remember, event_id,
 * old_event_id and notification each use a file of their own. Setters write with commit, so the
 * value is stored by the time the call returns. Getters fall back to an empty string when nothing
 * was stored, except notification, which falls back to the text 0.
 */
package otter.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store value of auth items
 *
 */
public class AppAuthPref {

    /**
     * Writes id into the Login file. commit blocks the calling thread until the write finishes,
     * and its boolean result is ignored.
     */
    public static void setLoginUserID(Context context, String id) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("id", id);
        editor.commit();
    }

    /**
     * Returns an empty string until a login id has been stored.
     */
    public static String getLoginUserID(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("id", "");
    }


    public static void setLoginUserFullName(Context context, String fullName) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("full_name", fullName);
        editor.commit();
    }

    public static String getLoginUserFullName(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("full_name", "");
    }

    public static void setLoginUserEmail(Context context, String email) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("email", email);
        editor.commit();
    }

    public static String getLoginUserEmail(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("email", "");
    }
    /**
     * Stores the int as text in its own remember file. For example, setLoginRemember(ctx, 1) saves
     * "1", and getLoginRemember then returns "1" as a String, so callers must compare against the
     * string form.
     */
    public static void setLoginRemember(Context context, int remember) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "remember", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("remember", Integer.toString(remember));
        editor.commit();
    }

    /**
     * Returns an empty string when never set, which differs from any stored number.
     */
    public static String getLoginRemember(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "remember", Context.MODE_PRIVATE );
        return loginPrefs.getString("remember", "");
    }



    /**
     * This token is sent as the Bearer credential by AppNetworkConnection's authorized requests.
     */
    public static void setLoginUserToken(Context context, String token) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static String getLoginUserToken(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("token", "");
    }


    /**
     * FCM registration token, kept in the Login file beside the login values.
     */
    public static void setFCMUserToken(Context context, String token) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("fcm_token", token);
        editor.commit();
    }

    public static String getFCMUserToken(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("fcm_token", "");
    }
    /**
     * Written by MyFirebaseMessagingService when a push with camera_url arrives.
     */
    public static void setCamera_url(Context context, String url) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("camera_url", url);
        editor.commit();
    }

    public static String getCamera_url(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("camera_url", "");
    }

    /**
     * Filled from the push's name field by MyFirebaseMessagingService.
     */
    public static void setEventName(Context context, String name) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("event_name", name);
        editor.commit();
    }

    public static String getEventName(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "Login", Context.MODE_PRIVATE );
        return loginPrefs.getString("event_name", "");
    }

    /**
     * Kept in its own event_id file under the key event_id. setOldEventId uses the same key in a
     * different file, so the two values never overwrite each other.
     */
    public static void setEventId(Context context, String eventId) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "event_id", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("event_id", eventId);
        editor.commit();
    }

    public static String getEventId(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "event_id", Context.MODE_PRIVATE );
        return loginPrefs.getString("event_id", "");
    }

    /**
     * Same key as setEventId but in the old_event_id file, so the previous event id survives a new
     * push.
     */
    public static void setOldEventId(Context context, String eventId) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "old_event_id", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("event_id", eventId);
        editor.commit();
    }

    public static String getOldEventId(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "old_event_id", Context.MODE_PRIVATE );
        return loginPrefs.getString("event_id", "");
    }

    /**
     * Holds the last push's data map as text, written by MyFirebaseMessagingService.
     */
    public static void setNotification(Context context, String notification) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "notification", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("notification", notification);
        editor.commit();
    }

    public static String getNotification(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences( "notification", Context.MODE_PRIVATE );
        // Defaults to "0" rather than an empty string, so an unset value reads as "0".
        return loginPrefs.getString("notification", "0");
    }
}
