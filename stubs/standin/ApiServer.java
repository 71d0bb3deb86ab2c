/*
 * Stand-in for the app's API server, which can't be had here: one HTTPS server on 127.0.0.1:443
 * that serves every path the app calls, whichever API host the app names (stubs/hosts maps those
 * names here; stubs/standin-server.p12 holds its certificate). State is kept in memory. The codes
 * that would go out by SMS or mail are printed and can be read through code(); invitations, which
 * the director's side makes, are made through invite().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle() reads each request body as JSON, treating an empty body as {}, and holds the server's
 * lock while it dispatches: paths under protected/ go to protectedCall() with the user name found
 * by the Bearer token, and all others go to publicCall(). A missing or unknown token gives 401, an
 * unknown path 404 and unreadable JSON 400. Calls must come in order: signup, login or
 * token/resend issues a six-digit code, and verify consumes it and returns the token that
 * protected calls need. The synchronized helpers read the same state for test code, and user() and
 * logs() return copies.
 */
public class ApiServer {

    private static final String KEYSTORE = "stubs/standin-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final String API = "/api/v3/";
    private static ApiServer running;

    private final SecureRandom random = new SecureRandom();
    /** By user name: the sign-up body as sent, plus user_id, verified, devices. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** The current code by user name, or by email for a password reset. */
    private final Map<String, String> codes = new HashMap<>();
    /** User name by bearer token. */
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> invitations = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private int lastEventId;

    /** Starts the server once for this process and returns it. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ApiServer api = new ApiServer();
            server.createContext("/", api::handle);
            server.start();
            running = api;
        }
        return running;
    }

    /** The code last issued for a user name (or, for a password reset, an email), or null. */
    public synchronized String code(String key) {
        return codes.get(key);
    }

    /** A copy of the user's record, or null for an unknown user. */
    public synchronized JSONObject user(String username) {
        JSONObject user = users.get(username);
        return user == null ? null : copy(user);
    }

    /** Makes a new invitation for the user and returns its event id. */
    public synchronized String invite(String username, String eventName, String description, String url) {
        String eventId = String.valueOf(++lastEventId);
        try {
            invitations.add(new JSONObject()
                    .put("username", username)
                    .put("event_id", eventId)
                    .put("event_name", eventName)
                    .put("event_description", description)
                    .put("event_created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                    .put("url", url)
                    .put("status", "new"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return eventId;
    }

    /** The status of an invitation ("new", "accepted", "rejected"), or null once it is gone. */
    public synchronized String invitationStatus(String eventId) {
        JSONObject invitation = findInvitation(eventId);
        return invitation == null ? null : invitation.optString("status");
    }

    /** Copies of the log records kept so far, each with its log_id. */
    public synchronized List<JSONObject> logs() {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject log : logs) {
            copies.add(copy(log));
        }
        return copies;
    }

    private static JSONObject copy(JSONObject record) {
        try {
            return new JSONObject(record.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int httpStatus = 200;
        JSONObject reply;
        try {
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                if (path.startsWith(API + "protected/")) {
                    String username = tokens.get(bearerToken(exchange));
                    if (username == null) {
                        httpStatus = 401;
                        reply = reply(false, "Not signed in", null);
                    } else {
                        reply = protectedCall(path.substring((API + "protected/").length()), username, request);
                    }
                } else {
                    reply = publicCall(path, request);
                }
            }
            if (reply == null) {
                httpStatus = 404;
                reply = reply(false, "Not found", null);
            }
        } catch (JSONException e) {
            httpStatus = 400;
            reply = reply(false, "Bad request", null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject publicCall(String path, JSONObject request) throws JSONException {
        if (path.startsWith(API + "log/CameraAndroid/")) {
            JSONObject log = new JSONObject(request.toString());
            log.put("log_id", path.substring((API + "log/CameraAndroid/").length()).replace("/", ""));
            logs.add(log);
            return reply(true, "Log saved", null);
        }
        String username = request.optString("username").trim();
        JSONObject user = users.get(username);
        switch (path) {
            case API + "signup/":
                if (username.isEmpty() || user != null) {
                    return reply(false, username.isEmpty() ? "User name is required" : "User name is taken", null);
                }
                user = new JSONObject(request.toString());
                user.put("username", username);
                user.put("user_id", String.valueOf(users.size() + 1));
                user.put("verified", false);
                user.put("devices", new JSONArray());
                users.put(username, user);
                issueCode(username);
                return reply(true, "Signed up: enter the code that was sent to you", null);
            case API + "token/resend/":
                if (user == null) {
                    return reply(false, "Unknown user name", null);
                }
                issueCode(username);
                return reply(true, "A new code was sent", null);
            case API + "login/":
                if (user == null) {
                    return reply(false, "Unknown user name", null);
                }
                issueCode(username);
                return reply(true, "Enter the code that was sent to you", new JSONObject().put("email", user.optString("email")));
            case API + "verify/":
                if (user == null || !request.optString("code").equals(codes.get(username))) {
                    return reply(false, "Wrong code", null);
                }
                codes.remove(username);
                user.put("verified", true);
                String token = randomHex(16);
                tokens.put(token, username);
                return reply(true, "Verified", new JSONObject()
                        .put("token", token)
                        .put("id", user.getString("user_id"))
                        .put("full_name", user.optString("name")));
            case API + "password/forgot/":
                String email = request.optString("email").trim();
                if (email.isEmpty() || userByEmail(email) == null) {
                    return reply(false, "Unknown email", null);
                }
                issueCode(email);
                return reply(true, "A reset code was sent to your email", null);
            case API + "password/reset/":
                String resetEmail = request.optString("email").trim();
                String code = codes.get(resetEmail);
                if (code == null || !code.equals(request.optString("code"))) {
                    return reply(false, "Wrong code", null);
                }
                codes.remove(resetEmail);
                userByEmail(resetEmail).put("password", request.optString("password"));
                return reply(true, "Your password was changed", null);
            default:
                return null;
        }
    }

    private JSONObject protectedCall(String call, String username, JSONObject request) throws JSONException {
        JSONObject user = users.get(username);
        String eventId = request.optString("event_id");
        switch (call) {
            case "device/":
                String deviceId = request.optString("device_id");
                if (deviceId.isEmpty()) {
                    return reply(false, "No device id", null);
                }
                user.getJSONArray("devices").put(deviceId);
                return reply(true, "Device registered", null);
            case "invitations":
                JSONArray list = new JSONArray();
                for (JSONObject invitation : invitations) {
                    if (isNewFor(invitation, username)) {
                        JSONObject row = new JSONObject(invitation.toString());
                        row.remove("username");
                        list.put(row);
                    }
                }
                return reply(true, list.length() + " invitations", list);
            case "accept/":
            case "reject/":
                String status = call.equals("accept/") ? "accepted" : "rejected";
                if (eventId.isEmpty() && call.equals("reject/")) {
                    String email = request.optString("email");
                    if (!email.equals(username) && !email.equals(user.optString("email"))) {
                        return reply(false, "Unknown email", null);
                    }
                    for (JSONObject invitation : invitations) {
                        if (isNewFor(invitation, username)) {
                            invitation.put("status", status);
                        }
                    }
                    return reply(true, "All invitations rejected", null);
                }
                JSONObject invitation = findInvitation(eventId);
                if (invitation == null || !invitation.getString("username").equals(username)) {
                    return reply(false, "Unknown invitation", null);
                }
                invitation.put("status", status);
                return reply(true, "Invitation " + status, null);
            case "invitations/clear/":
                for (Iterator<JSONObject> it = invitations.iterator(); it.hasNext(); ) {
                    if (it.next().getString("username").equals(username)) {
                        it.remove();
                    }
                }
                return reply(true, "Invitations cleared", null);
            default:
                return null;
        }
    }

    private static boolean isNewFor(JSONObject invitation, String username) {
        return invitation.optString("username").equals(username) && invitation.optString("status").equals("new");
    }

    private JSONObject findInvitation(String eventId) {
        for (JSONObject invitation : invitations) {
            if (invitation.optString("event_id").equals(eventId)) {
                return invitation;
            }
        }
        return null;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (user.optString("email").equals(email)) {
                return user;
            }
        }
        return null;
    }

    private void issueCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("[stand-in server] code for " + key + ": " + code);
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String bearerToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()).trim() : "";
    }

    private static JSONObject reply(boolean ok, String message, Object data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", String.valueOf(ok));
            reply.put("friendly_message", message);
            if (ok && data != null) {
                reply.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }
}
