// Backend stand-in: the app's REST backend as a small in-process HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1, for the tests and the start.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@code BackendServer.start(host)} where host is the app's string resource {@code host}
 * (e.g. "http://localhost:9817"): it listens on that port on 127.0.0.1 only, with the data freshly
 * seeded from {@code stubs/server/data/seed.json} (relative to the working directory; system
 * property {@code backend.data} names another data folder). Paths under /mobile-api/ are the API;
 * any other GET serves a file from data/files.
 */
public class BackendServer {

    static final Map<String, String> RESET_CODES = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static volatile BackendServer current;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final Path files;

    private BackendServer(int port, Path data) throws IOException {
        store = Store.load(data.resolve("seed.json"));
        api = new Api(store);
        files = data.resolve("files").toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a freshly seeded server on the port of the given host URL. */
    public static BackendServer start(String host) {
        URI uri = URI.create(host);
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        Path data = Paths.get(System.getProperty("backend.data", "stubs/server/data"));
        try {
            RESET_CODES.clear();
            BackendServer backend = new BackendServer(port, data);
            current = backend;
            System.out.println("[backend] listening on 127.0.0.1:" + port + " with data from " + data.toAbsolutePath());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (current == this)
            current = null;
        System.out.println("[backend] stopped");
    }

    /** The last password-reset code made for this email (also printed to the log), or null. */
    public static String lastResetCode(String email) {
        return RESET_CODES.get(email.trim().toLowerCase());
    }

    /** Changes the version the running server announces on /mobile-api/android-version. */
    public static void setAndroidVersion(String version, int versionCode, String priority) {
        BackendServer backend = current;
        synchronized (backend.store) {
            JsonObject o = new JsonObject();
            o.addProperty("version", version);
            o.addProperty("versionCode", versionCode);
            o.addProperty("priority", priority);
            backend.store.androidVersion = o;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/mobile-api/"))
                handleApi(exchange);
            else
                handleFile(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(999, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Api.Request request = new Api.Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        request.path = exchange.getRequestURI().getPath();
        request.params = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, "token ", 0, 6))
            request.token = authorization.substring(6).trim();
        int status = 200;
        JsonElement reply;
        try {
            if (!body.trim().isEmpty() && ((type != null && type.contains("json")) || body.trim().startsWith("{"))) {
                request.json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : request.json.entrySet())
                    if (e.getValue().isJsonPrimitive())
                        request.params.put(e.getKey(), e.getValue().getAsString());
            } else {
                request.params.putAll(parse(body));
            }
            synchronized (store) {
                reply = api.handle(request);
            }
        } catch (Api.ApiError e) {
            status = e.status;
            reply = error(e.code, e.getMessage());
            ((JsonObject) reply).add("data", e.data);
        } catch (JsonParseException | IllegalStateException e) {
            status = 400;
            reply = error(999, "Malformed JSON body");
        }
        System.out.println("[backend] " + request.method + " " + request.path + " -> " + status);
        send(exchange, status, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("code", code);
        o.add("data", new JsonObject());
        return o;
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        boolean get = exchange.getRequestMethod().equalsIgnoreCase("GET");
        if (!(get || exchange.getRequestMethod().equalsIgnoreCase("HEAD")) || !file.startsWith(files) || !Files.isRegularFile(file)) {
            System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> 404");
            send(exchange, 404, error(999, "Not found").toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            return;
        }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        if (get) {
            send(exchange, 200, bytes, type);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
        return params;
    }
}
