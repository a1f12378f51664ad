// Stand-in for the app maker's ad-data and consent server and for the Play Store's app pages: one small HTTP server
// on 127.0.0.1 (a free port) answering from the data files in stubs/data and recording the posted consent choices.
//   GET  /ads/{appKey}                             ads/{appKey}.json
//   GET  /consent/texts?appName=..&accountName=..  consent.json[accountName][appName] as {"isError":false,"data":{"account":..}}
//   POST /consent/selection (JSON object)          recorded, for an account that consent.json knows
//   GET  /store/apps/details?id={packageId}        store/{packageId}.html
//   GET  /files/{name}                             files/{name}
// Anything else, or a missing file or entry, is 404. "${base}" in a served text becomes this server's base address.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    private static final List<Map<String, Object>> posts = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static volatile File dataDir;
    private static volatile String baseUrl;

    private StubServer() {
    }

    public static String start() throws IOException {
        return start(new File("stubs/data"));
    }

    /** Starts serving dir's files; returns the base address, ending in "/". */
    public static synchronized String start(File dir) throws IOException {
        stop();
        dataDir = dir;
        posts.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        // This is plain HTTP on loopback with a port picked anew at each start, unlike the Play
        // Store's HTTPS pages.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The consent choices posted so far, oldest first. */
    public static List<Map<String, Object>> posts() {
        return posts;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        boolean get = "GET".equals(exchange.getRequestMethod());
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        if (get && path.startsWith("/ads/")) {
            body = text(file("ads", path.substring(5) + ".json"));
        } else if (get && path.equals("/consent/texts")) {
            JsonElement account = account(query.get("accountName"), query.get("appName"));
            if (account != null) {
                JsonObject data = new JsonObject();
                data.add("account", account);
                JsonObject consent = new JsonObject();
                consent.addProperty("isError", false);
                consent.add("data", data);
                body = substitute(consent.toString());
            }
        } else if (!get && path.equals("/consent/selection")) {
            Map<String, Object> choice = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
            if (choice != null && consentAccounts().has(String.valueOf(choice.get("accountName")))) {
                posts.add(choice);
                body = "{\"isError\":false,\"message\":\"Selection saved\"}".getBytes(StandardCharsets.UTF_8);
            }
        } else if (get && path.equals("/store/apps/details")) {
            type = "text/html; charset=utf-8";
            body = text(file("store", query.get("id") + ".html"));
        } else if (get && path.startsWith("/files/")) {
            File file = file("files", path.substring(7));
            type = file != null && file.getName().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            body = file == null ? null : type.startsWith("image") ? Files.readAllBytes(file.toPath()) : text(file);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static File file(String folder, String name) {
        File file = new File(new File(dataDir, folder), name);
        return name.matches("[A-Za-z0-9_.-]+") && file.isFile() ? file : null;
    }

    private static byte[] text(File file) throws IOException {
        return file == null ? null : substitute(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static byte[] substitute(String text) {
        return text.replace("${base}", baseUrl).getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject consentAccounts() throws IOException {
        File file = new File(dataDir, "consent.json");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonElement account(String accountName, String appName) throws IOException {
        JsonObject accounts = consentAccounts();
        if (accountName == null || appName == null || !accounts.has(accountName)) return null;
        return accounts.getAsJsonObject(accountName).get(appName);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                values.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
