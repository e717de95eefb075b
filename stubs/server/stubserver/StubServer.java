/*
 * Stand-in for the app's backend HTTP server (the real one can't be had): a small program on the
 * JDK's own HTTP server that keeps its data in memory, seeded from seed.json beside it, and answers
 * the paths the app calls in the shapes the app reads. The `data` form field is decrypted with the
 * same DES scheme as utills.DESUtil and Config.INTERFACE_KEY.
 * Run standalone: the port comes from the system property stub.port (default 8080).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solririx.msy.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StubServer {
    /** One request: its form fields (or query), the decrypted `data` JSON and the uploaded files. */
    public static class Request {
        public String path;
        public Map<String, String> form = new LinkedHashMap<>();
        public Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, String> fileNames = new LinkedHashMap<>();
        public String base;

        /** The decrypted `data` field as JSON (empty when absent). */
        public JsonObject data() throws Exception {
            String d = form.get("data");
            if (d == null || d.isEmpty()) {
                return new JsonObject();
            }
            JsonElement e = new JsonParser().parse(decrypt(d));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** A value from the decrypted data, else from the form, else "". */
        public String value(JsonObject data, String key) {
            if (data.has(key) && !data.get(key).isJsonNull()) {
                return data.get(key).getAsString();
            }
            String v = form.get(key);
            return v == null ? "" : v;
        }
    }

    /**
     * Answers one path: a String or JsonElement (sent as JSON) or a byte[] (sent as a file), or null
     * when the request is not its own, so that the next route of the same path answers it.
     */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public final Store store;
    /** Every request served, oldest first, so that a test can see what the app sent. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, List<Route>> routes = new HashMap<>();
    private HttpServer http;

    public StubServer() throws IOException {
        store = new Store();
        store.load("seed.json");
        LoginRoutes.register(this);
        BaseRoutes.register(this);
        FileRoutes.register(this);
        CoreRoutes.register(this);
        TransRoutes.register(this);
        YjRoutes.register(this);
        ZcdRoutes.register(this);
    }

    /** Adds a route for a path; a path ending in "/" serves every path below it. */
    public void route(String path, Route route) {
        if (!routes.containsKey(path)) {
            routes.put(path, new ArrayList<Route>());
        }
        routes.get(path).add(route);
    }

    private Object answer(Request r) throws Exception {
        List<Route> candidates = routes.get(r.path);
        if (candidates == null) {
            for (Map.Entry<String, List<Route>> e : routes.entrySet()) {
                if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) {
                    candidates = e.getValue();
                }
            }
        }
        if (candidates != null) {
            for (Route route : candidates) {
                Object out = route.handle(r);
                if (out != null) {
                    return out;
                }
            }
        }
        return null;
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last request to a path, or null. */
    public Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json;charset=utf-8";
        try {
            Request r = parse(ex);
            requests.add(r);
            Object out = answer(r);
            if (out == null) {
                code = 404;
                body = "{\"success\":false,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                if (out instanceof byte[]) {
                    body = (byte[]) out;
                    type = "application/octet-stream";
                } else {
                    body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
                    if (out instanceof String && !((String) out).startsWith("{") && !((String) out).startsWith("[")) {
                        type = "text/html;charset=utf-8";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = ("{\"success\":false,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = ex.getRequestURI().getPath();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (ex.getRequestURI().getRawQuery() != null) {
            parseForm(ex.getRequestURI().getRawQuery(), r.form);
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> form) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The {"success","msg"} reply of the save and check paths. */
    static JsonObject reply(boolean success, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Reverses utills.DESUtil.encrypt: DES/CBC/PKCS5Padding, the key's first 8 bytes as IV, Base64. */
    public static String decrypt(String text) throws Exception {
        byte[] key = Config.INTERFACE_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key, 0, 8));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        int port = server.start(Integer.parseInt(System.getProperty("stub.port", "8080")));
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }
}
