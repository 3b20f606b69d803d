// Stand-in for the app's server (Urls.RESOURCE_SERVER): okhttp's MockWebServer with our dispatcher, state in memory from data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.AESCipher;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer extends Dispatcher {
    static final File DIR = new File("stubs/server");
    static final Gson GSON = new Gson();

    interface Route {
        Object on(Req q) throws Exception;
    }

    /** One request: its path, query and form parameters, the token's user and any uploaded files. */
    static class Req {
        String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject user;

        String p(String k) {
            return p.containsKey(k) ? p.get(k) : "";
        }
    }

    final MockWebServer web = new MockWebServer();
    final Map<String, Route> routes = new HashMap<>();
    final JsonObject db;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    /** SMS codes sent, by phone, as the person would read them. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Records received on trace/rs and trace/ac, and the messages pushed on the classroom channel. */
    public final List<String> traceRs = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> traceAc = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> pushed = Collections.synchronizedList(new ArrayList<String>());
    /** Every request seen, "METHOD path?query", with its Authorization header after a tab. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    int nextId = 1000;

    public StandInServer() throws Exception {
        db = new JsonParser().parse(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("password", AESCipher.aesEncryptString(u.get("password").getAsString()));
        }
        Routes.add(this);
    }

    /** Starts listening on 127.0.0.1 on a free port and answers the base URL, e.g. http://127.0.0.1:PORT. */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts listening on 127.0.0.1:port (0 for a free one) and answers the base URL. */
    public String start(int port) throws IOException {
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), port);
        return base();
    }

    public String base() {
        return "http://127.0.0.1:" + web.getPort();
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** The SMS code last sent to the phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A collection of the state (users, offices, orders, posts ...) for tests to read or change. */
    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** A table as text, read while no request is changing it. */
    public synchronized String tableText(String name) {
        return table(name).toString();
    }

    public JsonObject user(String loginName) {
        return find("users", "loginName", loginName);
    }

    void on(String path, Route r) {
        routes.put(path, r);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest rr) {
        try {
            String target = rr.getPath();
            String auth = rr.getHeader("Authorization");
            requests.add(rr.getMethod() + " " + target + "\t" + (auth == null ? "" : auth));
            HttpUrl url = HttpUrl.parse(base() + target);
            Req q = new Req();
            q.method = rr.getMethod();
            q.path = url.encodedPath();
            for (String n : url.queryParameterNames()) {
                q.p.put(n, url.queryParameter(n));
            }
            readBody(rr, q);
            if (auth != null && auth.startsWith("Bearer ")) {
                String id = tokens.get(auth.substring(7));
                q.user = id == null ? null : find("users", "id", id);
            }
            String root = Urls.URL_GET_LoginUser.substring(0, Urls.URL_GET_LoginUser.length() - "/userauth/me".length());
            if (q.user == null && !q.path.startsWith("/files/") && !Urls.isAccessTokenLessRequest(root + target)) {
                return json(401, error(401, "unauthorized", "Full authentication is required to access this resource"));
            }
            if (q.path.equals("/websocket")) {
                return new MockResponse().withWebSocketUpgrade(new Channel());
            }
            Route r = routes.get(q.path);
            for (String k : routes.keySet()) {
                if (r == null && k.endsWith("/") && q.path.startsWith(k)) {
                    r = routes.get(k);
                }
            }
            if (r == null) {
                return json(404, error(404, "Not Found", "No handler for " + q.path));
            }
            Object a = r.on(q);
            return a instanceof MockResponse ? (MockResponse) a : json(200, a);
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, error(500, "Internal Server Error", String.valueOf(e)));
        }
    }

    void readBody(RecordedRequest rr, Req q) {
        String type = rr.getHeader("Content-Type");
        byte[] body = rr.getBody().readByteArray();
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl form = HttpUrl.parse("http://x/?" + new String(body, StandardCharsets.UTF_8));
            for (String n : form.queryParameterNames()) {
                q.p.put(n, form.queryParameter(n));
            }
        } else if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) {
                    continue;
                }
                String head = part.substring(0, h);
                String content = part.substring(h + 4, part.length() - 2);
                String name = between(head, "name=\"", "\"");
                if (head.contains("filename=\"")) {
                    q.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    q.fileNames.put(name, new String(between(head, "filename=\"", "\"").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    q.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            q.p.put("body", new String(body, StandardCharsets.UTF_8));
        }
    }

    static String between(String s, String a, String b) {
        int i = s.indexOf(a) + a.length();
        return s.substring(i, s.indexOf(b, i));
    }

    /** The answer as JSON; "{base}" in the data stands for this server's address. */
    MockResponse json(int code, Object o) {
        String text = o instanceof String ? (String) o : GSON.toJson(o);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(text.replace("{base}", base()));
    }

    static JsonObject error(int status, String error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", error);
        o.addProperty("message", message);
        return o;
    }

    /** A refusal the app reads as an error body: HTTP 400 with {status 400, error, message}. */
    MockResponse fail(String message) {
        return json(400, error(400, "Bad Request", message));
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        return o;
    }

    static MockResponse file(byte[] bytes) {
        return new MockResponse().setBody(new Buffer().write(bytes)).setHeader("Content-Type", "application/octet-stream");
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    List<JsonObject> all(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value == null || o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                l.add(o);
            }
        }
        return l;
    }

    JsonObject add(String table, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", String.valueOf(nextId++));
        }
        table(table).add(o);
        return o;
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            a.add(o);
        }
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Issues an access and a refresh token for the user. */
    JsonObject tokenFor(JsonObject u) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, s(u, "id"));
        refreshTokens.put(refresh, s(u, "id"));
        return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", 43199, "scope", "openid");
    }

    String code() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    String fileUrl(String id) {
        return base() + "/files/" + id;
    }

    /** Sends a STOMP MESSAGE to every channel subscribed to the classroom's topic. */
    public void push(String classRoomId, String json) {
        String destination = "/topic/classroom/" + classRoomId;
        synchronized (subscribers) {
            for (Map.Entry<WebSocket, String> e : subscribers.entrySet()) {
                if (e.getValue().equals(destination)) {
                    e.getKey().send("MESSAGE\ndestination:" + destination + "\nsubscription:sub-0\nmessage-id:" + nextId++
                            + "\ncontent-type:application/json;charset=UTF-8\n\n" + json + "\u0000");
                }
            }
        }
    }

    final Map<WebSocket, String> subscribers = new HashMap<>();

    /** The classroom channel: STOMP frames over a websocket; SEND bodies are kept and handed to the classroom's subscribers,
     *  a callName with the stuIds of that many pupils of the classroom's class, picked at random as the classroom screen does. */
    class Channel extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            int split = text.indexOf("\n\n");
            String head = split < 0 ? text : text.substring(0, split);
            String body = split < 0 ? "" : text.substring(split + 2).replace("\u0000", "");
            String destination = head.contains("destination:") ? between(head + "\n", "destination:", "\n") : "";
            if (head.startsWith("CONNECT")) {
                socket.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
            } else if (head.startsWith("SUBSCRIBE")) {
                synchronized (subscribers) {
                    subscribers.put(socket, destination);
                }
            } else if (head.startsWith("SEND")) {
                pushed.add(destination + " " + body);
                JsonObject o = new JsonParser().parse(body).getAsJsonObject();
                JsonObject command = o.has("command") ? o.getAsJsonObject("command") : o;
                String room = s(o, "classRoomId").isEmpty() ? s(command, "classRoomId") : s(o, "classRoomId");
                if ("callName".equals(s(command, "type"))) {
                    synchronized (StandInServer.this) {
                        command.add("stuIds", Routes.pick(StandInServer.this, room, Integer.parseInt(s(command.getAsJsonObject("remarks"), "content"))));
                    }
                    body = o.toString();
                }
                push(room, body);
            } else if (head.startsWith("DISCONNECT")) {
                synchronized (subscribers) {
                    subscribers.remove(socket);
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            synchronized (subscribers) {
                subscribers.remove(socket);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            onClosed(socket, 0, "");
        }
    }
}
