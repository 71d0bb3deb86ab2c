/*
 * Thin wrappers over android.util.Log with fixed short tags. It also has writeLogs, which posts an
 * action record to the server's log endpoint through AppNetworkConnection and shows a toast when
 * the server answers with a false status.
 */
package otter.camera.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import otter.camera.customwidgets.toast.AppToast;

public class AppLog {

    /**
     * Logs at error level. The string concatenation turns a null argument into the text null
     * instead of passing null to Log.
     */
    public static void e(String string) {
        Log.e("E->", "" + string);
    }

    /**
     * Also logs at error level, but under its own tag, so l and e lines can be filtered apart.
     */
    public static void l(String string) {
        Log.e("L->", "" + string);
    }

    public static void i(String string) {
        Log.i("I->", "" + string);
    }
    public static void v(String string) {
        Log.v("V->", "" + string);
    }

    public static void writeLogs(final Context context, final String log_id, final String event_id, final String action, final String status, final String any_other_data1, final String any_other_data2){
        // The Handler is created on the calling thread, so writeLogs must be called from a thread
        // with a Looper, such as the main thread. The toast is later posted back to that thread.
        Handler mHandler = new Handler();

        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", event_id);
        params.put("action", action);
        params.put("status", status);
        params.put("any_other_data1", any_other_data1);
        params.put("any_other_data2", any_other_data2);

        AppLog.i("## writeLogs ## request-->" + params.toString());

        AppNetworkConnection requestToServer = new AppNetworkConnection();
        // Uses the authorized overload, so the stored login token is sent with the request. log_id
        // becomes the last path segment, followed by a slash.
        requestToServer.httpPostRequest(context, "writeLogs", "https://api.camera-service.example/api/v3/log/CameraAndroid/" + log_id+"/", params, new AppNetworkConnection.INetworkConnectionListener() {
            @Override
            public void onResponseReceived(String requestCode, String response) {
                AppLog.i("## writeLogs ## response-->" + response.toString());
                String responseMsg = BaseJsonParser.getResponseFriendlyMessage(response);
                String responseStatus = BaseJsonParser.getResponseStatus(response);
                // onResponseReceived runs on the request's worker thread, so the toast is handed
                // to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a status of false shows the server's friendly message; any other
                        // status shows nothing. Non-200 replies also reach this point, because the
                        // request passes error bodies to onResponseReceived.
                        if (responseStatus.equals("false")) {
                            AppToast.lBottom(context, responseMsg);
                        }
                    }
                });
            }

            @Override
            public void onNoResponseReceived(String requestCode) {

            }

            // A request that throws ends here with no toast and no log.
            @Override
            public void onExceptionOccurred(String requestCode, Exception exception) {

            }

            @Override
            public void onNetworkError(String requestCode, int errorCode) {

            }
        });
    }
}
