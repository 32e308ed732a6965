// Replacement for the two servers that the app talks to and that can't be had here: Instagram's
// private API (under /api/v1/, the calls of Settings/Instagram.java) and the app's own server
// (under /app/, device/register). One HTTP server on 127.0.0.1, fed by stubs/data.json; it keeps
// accounts, follow relations, posts and devices in memory and computes each answer from them.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplacementServer {

    private final HttpServer server;
    private final JSONObject data;
    private final int pageSize;
    private final Map<Long, JSONObject> accounts = new TreeMap<>();
    private final Map<Long, Set<Long>> following = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Set<String> blocked = new HashSet<>();

    public ReplacementServer(File dataFile, int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        pageSize = data.getInt("pageSize");
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            JSONArray followed = account.getJSONArray("following");
            Set<Long> ids = new LinkedHashSet<>();
            for (int j = 0; j < followed.length(); j++) {
                ids.add(followed.getLong(j));
            }
            accounts.put(account.getLong("pk"), account);
            following.put(account.getLong("pk"), ids);
        }
        JSONArray ids = data.getJSONObject("blocked").getJSONArray("ids");
        for (int i = 0; i < ids.length(); i++) {
            blocked.add(ids.getString(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void block(String deviceId) {
        blocked.add(deviceId);
    }

    public synchronized boolean follows(long from, long to) {
        return following.get(from).contains(to);
    }

    public synchronized void setFollowing(long from, long to, boolean follows) {
        account(from);
        account(to);
        if (follows) {
            following.get(from).add(to);
        } else {
            following.get(from).remove(to);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.startsWith("/app/device/register")) {
                answer = register(body.get("uuid")).toString();
            } else if (path.startsWith("/api/v1/")) {
                answer = api(path.substring("/api/v1/".length()).split("/"), query.get("max_id"), body).toString();
            } else {
                throw new Failure(404, "Not found");
            }
        } catch (Exception e) {
            status = e instanceof Failure ? ((Failure) e).status : 500;
            answer = "{\"status\":\"fail\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject register(String deviceId) throws Exception {
        if (deviceId == null || blocked.contains(deviceId)) {
            JSONObject blockedData = data.getJSONObject("blocked");
            return new JSONObject().put("status", "fail").put("data", new JSONObject()
                    .put("description", blockedData.getString("description"))
                    .put("button", blockedData.getString("button")));
        }
        String token = deviceTokens.computeIfAbsent(deviceId, id -> UUID.randomUUID().toString());
        JSONObject settings = new JSONObject(data.getJSONObject("settings").toString()).put("deviceToken", token);
        return new JSONObject().put("status", "ok").put("data", settings);
    }

    private JSONObject api(String[] parts, String maxId, Map<String, String> body) throws Exception {
        String route = parts[0] + "/" + (parts.length > 1 ? parts[1] : "");
        if (route.equals("accounts/login")) {
            return login(signed(body));
        }
        if (route.equals("friendships/create") || route.equals("friendships/destroy")) {
            JSONObject request = signed(body);
            boolean follows = parts[1].equals("create");
            setFollowing(request.getLong("_uid"), request.getLong("user_id"), follows);
            return new JSONObject().put("status", "ok")
                    .put("friendship_status", new JSONObject().put("following", follows));
        }
        long id = Long.parseLong(parts[parts[0].equals("feed") ? 2 : 1]);
        JSONObject account = account(id);
        if (parts[0].equals("users") && parts[2].equals("info")) {
            return new JSONObject().put("status", "ok").put("user", user(account)
                    .put("media_count", account.getJSONArray("posts").length())
                    .put("follower_count", followers(id).size())
                    .put("following_count", following.get(id).size()));
        }
        if (parts[0].equals("feed")) {
            List<JSONObject> items = new ArrayList<>();
            JSONArray posts = account.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONArray post = posts.getJSONArray(i);
                items.add(new JSONObject().put("media_type", post.getInt(0))
                        .put("like_count", post.getInt(1)).put("comment_count", post.getInt(2)));
            }
            return page(items, maxId, "items", "more_available");
        }
        List<Long> userIds = new ArrayList<>(parts[2].equals("followers") ? followers(id) : following.get(id));
        List<JSONObject> users = new ArrayList<>();
        for (long userId : userIds) {
            users.add(user(accounts.get(userId)));
        }
        return page(users, maxId, "users", "big_list");
    }

    private JSONObject login(JSONObject request) throws Exception {
        for (JSONObject account : accounts.values()) {
            if (account.getString("username").equals(request.optString("username"))) {
                if (!account.getString("password").equals(request.optString("password"))) {
                    throw new Failure(400, "The password you entered is incorrect. Please try again.");
                }
                return new JSONObject().put("status", "ok").put("logged_in_user", user(account));
            }
        }
        throw new Failure(400, "The username you entered doesn't appear to belong to an account.");
    }

    private JSONObject account(long id) {
        JSONObject account = accounts.get(id);
        if (account == null) {
            throw new Failure(404, "User not found");
        }
        return account;
    }

    private List<Long> followers(long id) {
        List<Long> ids = new ArrayList<>();
        for (long other : accounts.keySet()) {
            if (following.get(other).contains(id)) {
                ids.add(other);
            }
        }
        return ids;
    }

    private JSONObject user(JSONObject account) throws Exception {
        return new JSONObject().put("pk", account.getLong("pk")).put("username", account.getString("username"))
                .put("full_name", account.getString("full_name"))
                .put("profile_pic_url", baseUrl() + "pic/" + account.getLong("pk") + ".jpg");
    }

    //One page of items from the offset given as max_id; next_max_id is where the next page starts
    private JSONObject page(List<JSONObject> items, String maxId, String listKey, String moreKey) throws Exception {
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        int to = Math.min(items.size(), from + pageSize);
        JSONObject answer = new JSONObject().put("status", "ok")
                .put(listKey, new JSONArray(items.subList(from, to))).put(moreKey, to < items.size());
        if (to < items.size()) {
            answer.put("next_max_id", String.valueOf(to));
        }
        return answer;
    }

    //The JSON of signed_body, refused unless its HMAC-SHA256 matches
    private JSONObject signed(Map<String, String> body) throws Exception {
        String signedBody = body.getOrDefault("signed_body", "");
        int dot = signedBody.indexOf('.');
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(data.getString("sigKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String json = signedBody.substring(dot + 1);
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (dot < 0 || !hex.toString().equals(signedBody.substring(0, dot))) {
            throw new Failure(400, "Invalid signature");
        }
        return new JSONObject(json);
    }

    private static Map<String, String> form(String encoded) throws Exception {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
