/*
 * Reads single fields from server response JSON: status and friendly_message at the top level, and
 * user, camera, director and event values nested under "data". Each method parses the whole string
 * again, so reading several fields parses it once per field. Malformed JSON or a missing "data"
 * object is caught and yields an empty string, or an empty list for cameras, while a missing field
 * gives "" through optString.
 */
package otter.camera.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonParser {

    
    public static String getResponseFriendlyMessage(String responseJson) {
        String returnFriendlyMessage = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // optString returns "" for an absent key and the text form of a non-string value, so a
            // numeric 200 becomes "200".
            returnFriendlyMessage = jsonObject.optString("friendly_message");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnFriendlyMessage;
    }
    
    public static String getResponseStatus(String responseJson) {
        String returnStatus= "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            returnStatus= jsonObject.optString("status");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnStatus;
    }

    public static String getResponseUserToken(String responseJson) {
        String returnToken= "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // Fields below are read from the nested "data" object; a response without it throws
            // JSONException, so the default is returned.
            JSONObject jsonData = jsonObject.getJSONObject("data");
            returnToken= jsonData.optString("token");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnToken;
    }
    public static String getResponseUserId(String responseJson) {
        String returnUserId= "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            returnUserId= jsonData.optString("id");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnUserId;
    }

    public static String getResponseUserEmail(String responseJson) {
        String returnEmail= "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            returnEmail= jsonData.optString("email");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnEmail;
    }

    public static String getResponseUserFullName(String responseJson) {
        String returnFullName= "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            returnFullName= jsonData.optString("full_name");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnFullName;
    }

    public static List getCameraList(String responseJson){
        // Raw List whose elements are whatever opt returns for each key: a String, JSONObject or
        // other JSON value, or null.
        List cameraList=new ArrayList<>();
         try {
             JSONObject jsonObject = new JSONObject(responseJson);
             JSONObject jsonData = jsonObject.getJSONObject("data");
             JSONObject jsonCameras = jsonData.getJSONObject("camera_urls");
             int totalCameras=jsonCameras.length();
             // camera_urls is an object keyed "1", "2" and so on, not an array; the loop asks for
             // each number from 1 up to the key count, so {"1":a,"2":b} yields [a, b], while keys
             // "1" and "3" yield [a, null] because "2" is requested instead of "3".
             for (int x=1;x<=totalCameras;x++){
                 cameraList.add(jsonCameras.opt(Integer.toString(x)));
             }
             AppLog.l("Total camera --> "+jsonCameras.length());
         }catch (JSONException e) {
             e.printStackTrace();
         }
        return cameraList;
    }

    public static String getDirectorUrl(String responseJson){
        String returnDirectorUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // getJSONObject throws when "data" is absent, which is caught, while a missing
            // director_url just gives "".
            returnDirectorUrl = jsonObject.getJSONObject("data").optString("director_url");
            AppLog.l("director_url -->"+returnDirectorUrl);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnDirectorUrl;
    }

    public static String getEventId(String responseJson){
        String returnEventId = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            returnEventId= jsonObject.getJSONObject("data").optString("event_id");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return returnEventId;
    }
}
