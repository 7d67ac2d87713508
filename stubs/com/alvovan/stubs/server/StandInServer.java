package com.alvovan.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's game server. It listens on 127.0.0.1, starts from data.json and the PNG
 * files in images/ beside this file (read from the project directory, as stubs/ is a source root),
 * keeps users, sign-in tokens and album likes in memory and computes every answer from the request.
 * Paths: users/login, users/logout, users/facebook_connect, users/profile, users/register,
 * users/password_recover, stickers/packs, albums/description|like|unlike/&lt;storePk&gt;,
 * games/download/&lt;storePk&gt;, images/search?q=key, images/&lt;name&gt;.png. A refusal is
 * {"reason": n} with a code of com.alvovan.lib.common.ServerErrors; "token" names the signed-in user.
 */
public class StandInServer {
    private static final File DIR = new File("stubs/com/alvovan/stubs/server");
    private static final File IMAGES = new File(DIR, "images");
    private static final String[] GAME_FIELDS = {"storePk", "name", "albumName", "authorId",
            "overridenSubject", "overridenBody"};

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, JsonObject> mTokens = new HashMap<>();

    private StandInServer(HttpServer server, JsonObject data) {
        mServer = server;
        mData = data;
    }

    public static StandInServer start() {
        try (Reader reader = new FileReader(new File(DIR, "data.json"), UTF_8)) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            StandInServer standIn = new StandInServer(server, JsonParser.parseReader(reader).getAsJsonObject());
            server.createContext("/", standIn::handle);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String[] path = (exchange.getRequestURI().getPath() + "//").split("/", -1);
        JsonObject user = mTokens.get(params.get("token"));
        JsonObject album = find(mData.getAsJsonArray("albums"), "storePk", path[3]);
        File image = new File(IMAGES, path[2]);
        switch (path[1] + "/" + path[2]) {
            case "users/login":
                sendJson(exchange, login(params.get("username"), params.get("password")));
                break;
            case "users/logout":
                sendJson(exchange, user == null ? refusal(2) : new JsonObject());
                mTokens.remove(params.get("token"));
                break;
            case "users/facebook_connect":
                sendJson(exchange, facebookConnect(params));
                break;
            case "users/profile":
                sendJson(exchange, user == null ? refusal(2) : profile(user));
                break;
            case "users/register":
                sendPage(exchange, "Register", "username", "email", "password");
                break;
            case "users/password_recover":
                sendPage(exchange, "Recover password", "email");
                break;
            case "stickers/packs":
                sendJson(exchange, stickerPacks());
                break;
            case "albums/description":
                if (album == null) notFound(exchange);
                else sendJson(exchange, description(album));
                break;
            case "albums/like":
            case "albums/unlike":
                if (album == null) notFound(exchange);
                else sendJson(exchange, user == null ? refusal(2) : like(album, user, path[2].equals("like")));
                break;
            case "games/download":
                if (album == null) notFound(exchange);
                else send(exchange, 200, "application/zip", zip(album));
                break;
            case "images/search":
                sendJson(exchange, search(params.getOrDefault("q", "")));
                break;
            default:
                if (path[1].equals("images") && image.isFile()) send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                else notFound(exchange);
        }
    }

    private JsonObject login(String name, String password) {
        JsonArray users = mData.getAsJsonArray("users");
        JsonObject user = find(users, "username", name);
        if (user == null) user = find(users, "email", name);
        if (user == null) return refusal(0);
        if (!user.has("password")) return refusal(3);
        if (!user.get("password").getAsString().equals(password)) return refusal(1);
        return account(user);
    }

    private JsonObject facebookConnect(Map<String, String> params) {
        String email = params.get("email"), facebookId = params.get("facebook_id");
        if (email == null || facebookId == null) return refusal(2);
        JsonArray users = mData.getAsJsonArray("users");
        JsonObject user = find(users, "facebook_id", facebookId);
        if (user == null) user = find(users, "email", email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("pk", users.size() + 1);
            user.addProperty("username", params.get("first_name"));
            user.addProperty("email", email);
            users.add(user);
        }
        user.addProperty("facebook_id", facebookId);
        return account(user);
    }

    private JsonObject account(JsonObject user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        JsonObject account = new JsonObject();
        account.add("user_pk", user.get("pk"));
        account.addProperty("token", token);
        return account;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.add("user_pk", user.get("pk"));
        profile.add("username", user.get("username"));
        JsonArray liked = new JsonArray();
        for (JsonElement album : mData.getAsJsonArray("albums")) {
            if (album.getAsJsonObject().getAsJsonArray("likes").contains(user.get("pk"))) {
                liked.add(album.getAsJsonObject().get("storePk"));
            }
        }
        profile.add("liked_albums", liked);
        return profile;
    }

    private JsonObject like(JsonObject album, JsonObject user, boolean like) {
        JsonArray likes = album.getAsJsonArray("likes");
        likes.remove(user.get("pk"));
        if (like) likes.add(user.get("pk"));
        JsonObject answer = new JsonObject();
        answer.addProperty("likes", likes.size());
        return answer;
    }

    private JsonObject stickerPacks() {
        JsonArray packs = mData.getAsJsonArray("stickerPacks").deepCopy();
        for (JsonElement pack : packs) {
            imageUrls(pack.getAsJsonObject(), "thumbnail");
            for (JsonElement sticker : pack.getAsJsonObject().getAsJsonArray("stickers")) {
                imageUrls(sticker.getAsJsonObject(), "thumbnail", "sprite");
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("packs", packs);
        return answer;
    }

    private void imageUrls(JsonObject object, String... names) {
        for (String name : names) {
            object.addProperty(name, baseUrl() + "/images/" + object.get(name).getAsString() + ".png");
        }
    }

    private static JsonObject description(JsonObject album) {
        JsonObject data = new JsonObject();
        data.add("show_fullscreen_ads", album.get("show_fullscreen_ads"));
        data.add("show_in_game_ads", album.get("show_in_game_ads"));
        JsonObject answer = new JsonObject();
        answer.add("description", album.get("description"));
        answer.add("data", data);
        return answer;
    }

    private static byte[] zip(JsonObject album) throws IOException {
        JsonObject game = new JsonObject();
        for (String field : GAME_FIELDS) game.add(field, album.get(field));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game.json"));
            zip.write(game.toString().getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("cover.png"));
            zip.write(Files.readAllBytes(new File(IMAGES, album.get("cover").getAsString() + ".png").toPath()));
        }
        return bytes.toByteArray();
    }

    private JsonObject search(String key) {
        String[] names = IMAGES.list();
        Arrays.sort(names);
        JsonArray images = new JsonArray();
        for (String name : names) {
            if (name.replace(".png", "").contains(key)) images.add(baseUrl() + "/images/" + name);
        }
        JsonObject answer = new JsonObject();
        answer.add("images", images);
        return answer;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonElement found = element.getAsJsonObject().get(field);
            if (found != null && found.getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject refusal(int reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("reason", reason);
        return answer;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    private static void sendPage(HttpExchange exchange, String title, String... fields) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><h1>" + title + "</h1><form method=\"post\">");
        for (String field : fields) page.append("<p>").append(field).append(" <input name=\"").append(field).append("\"></p>");
        send(exchange, 200, "text/html; charset=utf-8", page.append("<input type=\"submit\"></form></body></html>").toString().getBytes(UTF_8));
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
