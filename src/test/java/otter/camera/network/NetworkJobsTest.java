/*
 * Tests the network layer: the connectivity broadcast and its listeners, the host ping checks, log
 * posting, request body encoding, and how AppNetworkConnection hands replies and failures to a
 * listener. get turns the callback API into a blocking call. It completes a CompletableFuture
 * through listener and waits up to 20 seconds. Each test starts the server first, and several read
 * what the server recorded to confirm what the app sent.
 */
package otter.camera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.context;
import static otter.camera.AppTestSupport.listener;
import static otter.camera.AppTestSupport.post;
import static otter.camera.AppTestSupport.server;
import static otter.camera.AppTestSupport.signIn;
import static otter.camera.AppTestSupport.signUp;
import static otter.camera.AppTestSupport.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import otter.camera.util.AppLog;
import otter.camera.util.AppNetworkConnection;
import otter.camera.util.BaseJsonParser;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * First page of new invitations, starting at offset 0.
     */
    private static final String INVITATIONS = "https://api.streamcam.example/api/v3/protected/invitations?status=new&offset=0";

    @Before
    public void startServer() {
        server();
    }

    private static String get(String url) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        // listener(reply) completes the future with whatever string reaches the listener, so a
        // failure arrives as text rather than as a thrown exception.
        new AppNetworkConnection().httpGetRequest(context(), "test", url, Collections.emptyMap(), listener(reply));
        // A reply that never comes fails after 20 seconds with a TimeoutException instead of
        // hanging the run.
        return reply.get(20, TimeUnit.SECONDS);
    }

    private static IConnectivityServiceListener recorder(String name, List<String> heard) {
        // Records each callback under its name, so the test can tell which registered listener was
        // told.
        return new IConnectivityServiceListener() {
            public void onNetworkConnected() {
                heard.add(name + " connected");
            }

            public void onNetworkDisconnected() {
                heard.add(name + " disconnected");
            }
        };
    }

    @Test
    public void connectivityBroadcastTellsTheLastListenerAdded() {
        List<String> heard = new ArrayList<>();
        // The service is a shared default, so listeners left by earlier tests are cleared first.
        ConnectivityService.getDefault().clearListeners();
        ConnectivityService.getDefault().addConnectivityServiceListener(recorder("first", heard));
        ConnectivityService.getDefault().addConnectivityServiceListener(recorder("last", heard));

        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper. idle runs the receiver before the network
        // is removed for the second broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Only "last" entries appear, so the service tells only the most recently added listener.
        assertEquals(List.of("last connected", "last disconnected"), heard);
    }

    @Test
    public void pingReportsWhetherTheHostResolves() {
        AtomicReference<Boolean> statusHost = new AtomicReference<>();
        AtomicReference<Boolean> google = new AtomicReference<>();
        AtomicReference<Thread> failureThread = new AtomicReference<>();
        // The results are posted through this main-looper handler, so the callbacks run on the
        // test's own thread, as the last assertion checks.
        Handler handler = new Handler(Looper.getMainLooper());
        PingChecker.pingSSServer(statusHost::set, handler);
        PingChecker.pingGoogleServer(isConnected -> {
            failureThread.set(Thread.currentThread());
            google.set(isConnected);
        }, handler);
        waitUntil(() -> statusHost.get() != null && google.get() != null);
        assertTrue(statusHost.get());
        assertFalse(google.get());
        assertEquals(Thread.currentThread(), failureThread.get());
    }

    @Test
    public void writeLogsPostsTheRecordUnderItsLogId() throws Exception {
        // Counts the existing logs first, so the new record is found by index even if others were
        // posted earlier.
        int before = server().logs().size();
        AppLog.writeLogs(context(), "shoot-log", "42", "acceptInvitation", "info", "first", "second");
        waitUntil(() -> server().logs().size() > before);
        JSONObject log = server().logs().get(before);
        assertEquals("shoot-log", log.getString("log_id"));
        assertEquals("42", log.getString("event_id"));
        assertEquals("acceptInvitation", log.getString("action"));
        // "second", the last extra argument, is stored as any_other_data2.
        assertEquals("second", log.getString("any_other_data2"));
    }

    @Test
    public void bodiesGoOutAsUtf8() throws Exception {
        // A non-ASCII name round-trips through signup and login, which holds only if the request
        // bodies are encoded as UTF-8.
        assertEquals("true", BaseJsonParser.getResponseStatus(signUp("Zoë")));
        String login = post("https://v3-api.service.example/api/v3/login/", Map.of("username", "Zoë"));
        assertEquals("Zoë@example.org", BaseJsonParser.getResponseUserEmail(login));
    }

    @Test
    public void everyReplyBodyReachesTheListenerAndFailuresReachOnExceptionOccurred() throws Exception {
        // Without a sign-in the server still replies with a body, and that body reaches the
        // listener as a normal reply.
        assertEquals("Not signed in", BaseJsonParser.getResponseFriendlyMessage(get(INVITATIONS)));

        signIn("olga");
        server().invite("olga", "Rodeo", "Arena", "rtmp://cams.example/rodeo");
        JSONObject reply = new JSONObject(get(INVITATIONS));
        assertEquals("Rodeo", reply.getJSONArray("data").getJSONObject(0).getString("event_name"));

        // An unresolvable host reaches the failure side, which arrives as "exception " plus the
        // exception's simple name, for both GET and POST.
        assertEquals("exception UnknownHostException", get("https://unknown-host.example/api/v3/"));
        assertEquals("exception UnknownHostException", post("https://unknown-host.example/api/v3/", Map.of()));
    }
}
