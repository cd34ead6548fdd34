/*
 * Stand-in for the streaming service's HTTP API and its sign-in (neither can be reached here).
 * It answers every path that the app's data.api interfaces declare, from data.json, inside the
 * reply envelope {"error": code, "data": ...}; pictures are one placeholder that it serves itself.
 * Sign-in accepts any non-empty account and password and keeps sessions and follows in memory.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class ApiStub {
    private static final int ERROR_TOKEN = 902;

    private final JsonObject data;
    private final int chatPort;
    private final byte[] picture;
    private HttpServer server;
    private String base;
    /** token -> the session's user values. */
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** uid -> followed room ids. */
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    /** Every path asked for, with its query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ApiStub(int chatPort) throws IOException {
        this.chatPort = chatPort;
        try (InputStream in = ApiStub.class.getResourceAsStream("/data.json");
             InputStream png = ApiStub.class.getResourceAsStream("/placeholder.png")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            picture = png.readAllBytes();
        }
    }

    /** Starts on loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        int actual = server.getAddress().getPort();
        base = "http://127.0.0.1:" + actual + "/";
        return actual;
    }

    public void stop() {
        server.stop(0);
    }

    private static class StubError extends RuntimeException {
        final int code;

        StubError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/img/")) {
            body = picture;
            type = "image/png";
        } else {
            Map<String, String> q = params(query);
            q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonObject envelope = new JsonObject();
            try {
                envelope.add("data", answer(path, q));
                envelope.addProperty("error", 0);
            } catch (StubError e) {
                envelope.addProperty("error", e.code);
                envelope.addProperty("data", e.getMessage());
            }
            body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private JsonElement answer(String path, Map<String, String> q) {
        String[] p = path.substring(1).split("/");
        String last = p[p.length - 1];
        if (!path.startsWith("/api/v1/") || p.length < 3) {
            throw new StubError(404, "no such path: " + path);
        }
        // follow/check, follow/add, follow/del; cates/{short_name}/tags; else the name after v1
        String route = p[2].equals("follow") && p.length > 3 ? "follow/" + p[3] : p.length == 5 ? p[2] + "/" + p[4] : p[2];
        switch (route) {
            case "channels":
                return data.get("channels");
            case "live":
                return page(rooms(r -> last.equals("0") || last.equals(str(r, "tag_id"))), q);
            case "slides":
                JsonArray sliders = data.getAsJsonArray("sliders").deepCopy();
                for (JsonElement s : sliders) {
                    s.getAsJsonObject().addProperty("pic_url", base + "img/slide/" + str(s.getAsJsonObject(), "room_id") + ".png");
                }
                return sliders;
            case "cates":
                JsonArray cates = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("cates")) {
                    JsonObject cate = c.getAsJsonObject().deepCopy();
                    cate.remove("tags");
                    cates.add(cate);
                }
                return cates;
            case "cates/tags":
                for (JsonElement c : data.getAsJsonArray("cates")) {
                    if (str(c.getAsJsonObject(), "short_name").equals(p[3])) {
                        return c.getAsJsonObject().get("tags");
                    }
                }
                throw new StubError(1, "分类不存在");
            case "search":
                String key = q.getOrDefault("key", "").toLowerCase();
                JsonObject result = new JsonObject();
                result.add("room", page(rooms(r -> str(r, "room_name").toLowerCase().contains(key)
                        || str(r, "nickname").toLowerCase().contains(key)), q));
                return result;
            case "login":
                return login(q.getOrDefault("account", ""), q.getOrDefault("password", ""));
            case "my_info":
                return session(q);
            case "follows":
                Set<String> followed = followsOf(session(q));
                boolean liveOnly = "1".equals(q.get("live"));
                return page(rooms(r -> followed.contains(str(r, "room_id"))
                        && (!liveOnly || r.get("show_status").getAsInt() == 1)), q);
            case "follow/check":
                return new Gson().toJsonTree(followsOf(session(q)).contains(str(room(q.get("room_id")), "room_id")) ? 1 : 0);
            case "follow/add":
                followsOf(session(q)).add(str(room(q.get("room_id")), "room_id"));
                return new Gson().toJsonTree("ok");
            case "follow/del":
                followsOf(session(q)).remove(str(room(q.get("room_id")), "room_id"));
                return new Gson().toJsonTree("ok");
            case "room_info":
                return roomInfo(room(last));
            case "room":
                return stream(room(last), q.getOrDefault("cdn", ""), q.getOrDefault("time", ""));
            case "hls":
                JsonObject hls = new JsonObject();
                hls.addProperty("hls_url", base + "hls/" + str(room(last), "room_id") + "/playlist.m3u8");
                return hls;
            default:
                throw new StubError(404, "no such path: " + path);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private List<JsonObject> rooms(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement r : data.getAsJsonArray("rooms")) {
            if (filter.test(r.getAsJsonObject())) {
                list.add(r.getAsJsonObject());
            }
        }
        return list;
    }

    JsonObject room(String roomid) {
        List<JsonObject> found = rooms(r -> str(r, "room_id").equals(roomid));
        if (found.isEmpty()) {
            throw new StubError(1, "房间不存在");
        }
        return found.get(0);
    }

    /** The rooms from offset, at most limit, as the room list entries. */
    private JsonArray page(List<JsonObject> rooms, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        JsonArray array = new JsonArray();
        for (JsonObject r : rooms.subList(Math.min(offset, rooms.size()), Math.min(offset + limit, rooms.size()))) {
            array.add(entry(r));
        }
        return array;
    }

    private JsonObject entry(JsonObject r) {
        JsonObject e = new JsonObject();
        for (String key : new String[]{"room_id", "room_name", "nickname", "online", "show_status"}) {
            e.add(key, r.get(key));
        }
        e.addProperty("room_src", base + "img/room/" + str(r, "room_id") + ".png");
        e.addProperty("game_name", gameName(r));
        return e;
    }

    private String gameName(JsonObject r) {
        for (JsonElement c : data.getAsJsonArray("channels")) {
            if (str(c.getAsJsonObject(), "cate_id").equals(str(r, "tag_id"))) {
                return str(c.getAsJsonObject(), "game_name");
            }
        }
        return "";
    }

    private JsonObject roomInfo(JsonObject r) {
        JsonObject info = entry(r);
        info.addProperty("owner_avatar", base + "img/avatar/" + str(r, "room_id") + ".png");
        info.add("show_details", r.get("show_details"));
        info.add("cdnsWithName", data.get("cdns").deepCopy());
        info.add("multirates", data.get("rates").deepCopy());
        JsonObject chat = new JsonObject();
        chat.addProperty("ip", "127.0.0.1");
        chat.addProperty("port", String.valueOf(chatPort));
        JsonArray servers = new JsonArray();
        servers.add(chat);
        info.add("servers", servers);
        return info;
    }

    private JsonObject stream(JsonObject r, String cdn, String time) {
        String id = str(r, "room_id");
        JsonObject s = new JsonObject();
        s.addProperty("rtmp_url", "rtmp://127.0.0.1/live-" + cdn);
        s.addProperty("rtmp_live", id + ".flv?t=" + time);
        JsonObject multi = new JsonObject();
        multi.addProperty("middle", id + "_900.flv?t=" + time);
        multi.addProperty("middle2", id + "_550.flv?t=" + time);
        s.add("rtmp_multi_bitrate", multi);
        return s;
    }

    private JsonObject login(String account, String password) {
        if (account.isEmpty() || password.isEmpty()) {
            throw new StubError(1, "账号或密码为空");
        }
        JsonObject user = new JsonObject();
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        user.addProperty("uid", String.valueOf(100000 + Math.floorMod(account.hashCode(), 900000)));
        user.addProperty("nickname", account);
        for (String key : new String[]{"ltkid", "stk", "biz", "ct", "devid"}) {
            user.addProperty(key, UUID.randomUUID().toString().substring(0, 8));
        }
        sessions.put(token, user);
        return user;
    }

    private JsonObject session(Map<String, String> q) {
        JsonObject user = sessions.get(q.getOrDefault("token", ""));
        if (user == null) {
            throw new StubError(ERROR_TOKEN, "登录已过期，请重新登录");
        }
        return user;
    }

    private Set<String> followsOf(JsonObject user) {
        return follows.computeIfAbsent(str(user, "uid"), k -> ConcurrentHashMap.newKeySet());
    }
}
