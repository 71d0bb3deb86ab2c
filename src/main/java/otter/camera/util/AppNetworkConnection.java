/*
 * Runs HTTP requests on a new thread for each call and reports through INetworkConnectionListener
 * on that worker thread. The POST variants send a JSON body, built either from a string map via
 * getQuery or from a JSONObject as given. The authorized variants add a Bearer header from
 * AppAuthPref, and the GET variant sends headers only. Each call resets the default TLS socket
 * factory. It reads the body of a 200 reply from the input stream and the body of any other reply
 * from the error stream, passing either one to onResponseReceived; a thrown exception goes to
 * onExceptionOccurred instead.
 */
package otter.camera.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNetworkConnection {
    /**
     * Read and connect timeouts in milliseconds; 60000 allows one minute to connect and one minute
     * for each blocking read.
     */
    private int READ_TIME_OUT = 60000;
    private int CONNECTION_TIME_OUT = 60000;

    /**
     * Callbacks run on the request's worker thread, not the caller's thread, so UI work must be
     * posted back. requestTag echoes the tag passed to the request, which lets one listener serve
     * several calls.
     */
    public interface INetworkConnectionListener {
        void onResponseReceived(String requestTag, String response);
        void onNoResponseReceived(String requestTag);
        void onExceptionOccurred(String requestTag, Exception e);
        void onNetworkError(String requestTag, int errorCode);
    }

    /**
     * POST without an Authorization header. Every map value is sent as a JSON string.
     */
    public void httpPostRequest(final String requestTag, final String requestUrl, final Map<String, String> postParams, final INetworkConnectionListener iNetworkConnectionListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                URL url = null;
                HttpURLConnection conn = null;


                try {

                    // Runs before the connection is opened, so the new default factory applies to
                    // this connection.
                    trustEveryone();
                    url = new URL(requestUrl);
                    // openConnection does not connect yet; the request goes out when
                    // getOutputStream is called below.
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("App-Type",  "CameraAndroid");
                    conn.setReadTimeout(READ_TIME_OUT);
                    conn.setConnectTimeout(CONNECTION_TIME_OUT);
                    // Enables a request body; the method was already set to POST, so it stays
                    // POST.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    //Get your Map postParams and store to JsonObjectString

                    AppLog.i("JSON" + getQuery(postParams).toString());
                    // getOutputStream opens the connection, and request properties set after this
                    // point would throw IllegalStateException.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    // The body goes out as UTF-8, as the Content-Type header says.
                    wr.write(getQuery(postParams).toString().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    // getResponseCode waits for the reply. It is called three times, but
                    // HttpURLConnection caches the code after the first call.
                    AppLog.i("STATUS" + String.valueOf(conn.getResponseCode()));
                    AppLog.i("MSG" + conn.getResponseMessage());

                    // Only exactly 200 reads the input stream. Any other code, such as 201 or 404,
                    // reads the error stream instead.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        // readLine drops line breaks, so a multi-line body arrives joined on a
                        // single line.
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        // Login and verify replies carry the user token, so only the status is
                        // logged.
                        AppLog.i("RESPONSE 200 :" + BaseJsonParser.getResponseStatus(sb.toString()));
                    } else {
                        // The error body is read the same way, so a 4xx or 5xx reply still reaches
                        // onResponseReceived with its text.
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        AppLog.i("RESPONSE 401 :" + sb.toString());
                    }
                    // Any exception, including a connect timeout or a null error stream, goes to
                    // onExceptionOccurred below.
                    iNetworkConnectionListener.onResponseReceived(requestTag, sb.toString());
                    // Runs only after the listener returns, on the same worker thread.
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown inside onResponseReceived also lands here, so a listener
                    // can get both callbacks for one request.
                    iNetworkConnectionListener.onExceptionOccurred(requestTag, e);
                }
            }
        }).start();
    }

    /**
     * Same flow as the overload without a context, plus an Authorization header built from the
     * stored login token. Before any token is stored, the header carries nothing after Bearer.
     */
    public void httpPostRequest(final Context context, final String requestTag, final String requestUrl, final Map<String, String> postParams, final INetworkConnectionListener iNetworkConnectionListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                URL url = null;
                HttpURLConnection conn = null;


                try {

                    trustEveryone();
                    url = new URL(requestUrl);
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("App-Type",  "CameraAndroid");
                    // The token is read from AppAuthPref on the worker thread when the request is
                    // built.
                    conn.setRequestProperty("Authorization", "Bearer "+ AppAuthPref.getLoginUserToken(context));
                    // Logs a placeholder instead of the token itself.
                    AppLog.i("Authorization-->Bearer <hidden>");
                    conn.setReadTimeout(READ_TIME_OUT);
                    conn.setConnectTimeout(CONNECTION_TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    //Get your Map postParams and store to JsonObjectString

                    AppLog.i("JSON" + getQuery(postParams).toString());
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(getQuery(postParams).toString().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    AppLog.i("STATUS" + String.valueOf(conn.getResponseCode()));
                    AppLog.i("MSG" + conn.getResponseMessage());

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        // Unlike the overload without a context, this logs the whole 200 body.
                        AppLog.i("RESPONSE 200 :" + sb.toString());
                    } else {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        AppLog.i("RESPONSE 401 :" + sb.toString());
                    }
                    iNetworkConnectionListener.onResponseReceived(requestTag, sb.toString());
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    iNetworkConnectionListener.onExceptionOccurred(requestTag, e);
                }
            }
        }).start();
    }

    /**
     * Sends the JSONObject's own text as the body, so nested objects and non-string values keep
     * their JSON types. The map variants differ: there getQuery turns every value into a string.
     */
    public void httpPostRequestJson(final Context context, final String requestTag, final String requestUrl, final JSONObject postParams, final INetworkConnectionListener iNetworkConnectionListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                URL url = null;
                HttpURLConnection conn = null;


                try {

                    trustEveryone();
                    url = new URL(requestUrl);
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("App-Type",  "CameraAndroid");
                    conn.setRequestProperty("Authorization", "Bearer "+ AppAuthPref.getLoginUserToken(context));
                    AppLog.i("Authorization-->Bearer <hidden>");
                    conn.setReadTimeout(READ_TIME_OUT);
                    conn.setConnectTimeout(CONNECTION_TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    AppLog.i("JSON ==>" + postParams.toString());
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(postParams.toString().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    AppLog.i("STATUS" + String.valueOf(conn.getResponseCode()));
                    AppLog.i("MSG" + conn.getResponseMessage());

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        AppLog.i("RESPONSE 200 :" + sb.toString());
                    } else {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        AppLog.i("RESPONSE 401 :" + sb.toString());
                    }
                    iNetworkConnectionListener.onResponseReceived(requestTag, sb.toString());
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    iNetworkConnectionListener.onExceptionOccurred(requestTag, e);
                }
            }
        }).start();
    }
    
    /**
     * Builds a flat JSON object from the map, converting each value with toString, so {id=7}
     * becomes {"id":"7"}. It is called twice per request, once for the log line and once for the
     * body. A key whose put throws JSONException is skipped after its trace is printed. A null
     * value throws outside that catch, which sends the request to onExceptionOccurred.
     */
    private JSONObject getQuery(Map<String, String> params) throws UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
            try {
                AppLog.i("RESPONSE"+ key.toString()+"::"+  params.get(key).toString());
                jsonObject.put(key.toString(),params.get(key).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * GET with Bearer and App-Type headers and no body; the request goes out on the first call to
     * getResponseCode.
     */
    public void httpGetRequest(final Context context, final String requestTag, final String requestUrl, final Map<String, String> getParams, final INetworkConnectionListener iNetworkConnectionListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                URL url = null;
                HttpURLConnection conn = null;
                try {

                    trustEveryone();

                    url = new URL(requestUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Authorization", "Bearer "+ AppAuthPref.getLoginUserToken(context));
                    conn.setRequestProperty("App-Type",  "CameraAndroid");
                    AppLog.i("##requestUrl "+ requestUrl);
                    AppLog.i("Authorization-->Bearer <hidden>");
                    // Follows redirects automatically, though HttpURLConnection does not follow a
                    // redirect that switches between http and https.
                    conn.setInstanceFollowRedirects(true);

                    // This request keeps the connection's default timeouts rather than the
                    // 60-second fields, and this first getResponseCode sends it and waits for the
                    // status line.
                    AppLog.i("STATUS" + String.valueOf(conn.getResponseCode()));
                    AppLog.i("MSG" + conn.getResponseMessage());

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        AppLog.i("RESPONSE 200 :" + sb.toString());
                    } else {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        AppLog.i("RESPONSE 401 :" + sb.toString());
                    }
                    // Reports in the same way as the POST variants: the 200 body or the error
                    // body, whichever was read.
                    iNetworkConnectionListener.onResponseReceived(requestTag, sb.toString());
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    iNetworkConnectionListener.onExceptionOccurred(requestTag, e);
                }
            }
        }).start();
    }




    // Installs a TLS socket factory backed by the platform's default trust store.
    public static void trustEveryone() {
        // Called by every request. It replaces the process-wide default factory, so every
        // HttpsURLConnection opened afterwards anywhere in the app uses it, not only the ones
        // opened here.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and trust managers select the platform defaults, and the
            // SecureRandom supplies the randomness TLS needs.
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
