package otter.camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import otter.camera.util.AppAuthPref;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;
import standin.ApiServer;

/**
 * What the tests share: the stand-in API server, waiting for the app's worker threads, and a
 * signed-in user made through the app's own network code.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static ApiServer server() {
        try {
            return ApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the server. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the app logs a line starting with the text, then runs what that thread posts. */
    public static void afterLog(String start) {
        waitUntil(() -> ShadowLog.getLogsForTag("I->").stream().anyMatch(log -> log.msg.startsWith(start)));
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts through AppNetworkConnection and waits for the body that reaches onResponseReceived. */
    public static String post(String url, Map<String, String> params) {
        CompletableFuture<String> reply = new CompletableFuture<>();
        new AppNetworkConnection().httpPostRequest(context(), "test", url, params, listener(reply));
        try {
            return reply.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static AppNetworkConnection.INetworkConnectionListener listener(CompletableFuture<String> reply) {
        return new AppNetworkConnection.INetworkConnectionListener() {
            public void onResponseReceived(String requestTag, String response) {
                reply.complete(response);
            }

            public void onNoResponseReceived(String requestTag) {
                reply.complete("no response");
            }

            public void onExceptionOccurred(String requestTag, Exception e) {
                reply.complete("exception " + e.getClass().getSimpleName());
            }

            public void onNetworkError(String requestTag, int errorCode) {
                reply.complete("network error");
            }
        };
    }

    /** Signs a new user up through the API, with the email user@example.org; returns the reply. */
    public static String signUp(String username) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email", username + "@example.org");
        CompletableFuture<String> reply = new CompletableFuture<>();
        new AppNetworkConnection().httpPostRequestJson(context(), "test", "https://v3-api.service.example/api/v3/signup/",
                new JSONObject(params), listener(reply));
        try {
            return reply.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a new user up and in through the API and stores its token and name as the login does. */
    public static void signIn(String username) {
        signUp(username);
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("code", server().code(username));
        String verified = post("https://v3-4-api.streamcam.example/api/v3/verify/", params);
        AppAuthPref.setLoginUserToken(context(), BaseJsonParser.getResponseUserToken(verified));
        AppAuthPref.setLoginUserEmail(context(), username);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
