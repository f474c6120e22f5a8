// Stands in for the app's backend: a small replacement of its server (not the real one), serving the
// protocol of shared/ref/api.md on loopback from an in-memory store loaded from seed.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** HTTP side: endpoints, envelope, tokens, SMS codes, stored files. */
public final class BackendServer {
    private static final Pattern PAGED = Pattern.compile("^(.*?)/page/(\\d{1,6})/?$");

    private final HttpServer http;
    private final Store store;
    private final Path files;
    private final SecureRandom random = new SecureRandom();
    private volatile long tokenLifetime = 24L * 3600 * 1000;
    /** token → {uid, issued, device, displaced} */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** mobile|type → {code, deadline} ; mobile → last code */
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        files = Files.createTempDirectory("liuliu-backend-files");
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        store.load();
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            log("listening on " + s.host() + " (port " + s.port() + ")");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start", e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("port=" + s.port());
    }

    public int port() { return http.getAddress().getPort(); }
    public String host() { return store.host; }
    public void stop() { http.stop(0); log("stopped"); }
    public Store store() { return store; }
    public void setTokenLifetimeMillis(long ms) { tokenLifetime = ms; }

    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    public void reset() {
        synchronized (store) { store.load(); }
    }

    static void log(String s) { System.out.println("[backend] " + s); }

    // ---------------------------------------------------------------- accounts: tokens and codes

    String issueToken(int uid, String device) {
        synchronized (this) {
            // another device logging in displaces this user's earlier tokens (status -2)
            for (JsonObject t : tokens.values())
                if (Store.i(t, "uid") == uid && !Store.s(t, "device").equals(device)) t.addProperty("displaced", true);
            String token = UUID.randomUUID().toString().replace("-", "");
            JsonObject t = new JsonObject();
            t.addProperty("uid", uid);
            t.addProperty("issued", Store.millis());
            t.addProperty("device", device);
            tokens.put(token, t);
            return token;
        }
    }

    /** 0 = fine, -1 = missing or expired, -2 = displaced by another device; uid in out[0]. */
    private synchronized int checkToken(String token, int[] out) {
        JsonObject t = tokens.get(token);
        if (t == null || Store.millis() - Store.l(t, "issued") > tokenLifetime) return -1;
        if (t.has("displaced")) return -2;
        out[0] = Store.i(t, "uid");
        return store.user(out[0]) == null ? -1 : 0;
    }

    /** Page views: the caller's uid for a valid token, 0 for none, -1 for a stale one. */
    int pageUser(String token) {
        if (token == null || token.isEmpty()) return 0;
        int[] out = new int[1];
        synchronized (store) { return checkToken(token, out) == 0 ? out[0] : -1; }
    }

    synchronized JsonObject sendCode(String mobile, String type) {
        String code = String.format("%04d", random.nextInt(10000));
        long now = Store.now();
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("deadline", now + 300);
        codes.put(mobile + "|" + type, c);
        lastSms.put(mobile, code);
        log("SMS to " + mobile + ": 【溜溜】您的验证码是" + code + "，5分钟内有效，请勿泄露。");
        JsonObject v = new JsonObject();
        v.addProperty("deadline", now + 300);
        v.addProperty("valid", 60);
        v.addProperty("valid_life", 300);
        return v;
    }

    /** Checks and uses up the code sent to the mobile for one of the types. */
    synchronized boolean useCode(String mobile, String code, String... types) {
        for (String type : types) {
            JsonObject c = codes.get(mobile + "|" + type);
            if (c != null && Store.s(c, "code").equals(code)
                    && Store.l(c, "deadline") >= Store.now()) {
                codes.remove(mobile + "|" + type);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if ("GET".equals(ex.getRequestMethod()) && q.containsKey("routeUrl")) {
                String html;
                synchronized (store) { html = Pages.render(this, q); }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod()) && q.containsKey("r")) {
                String body;
                try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                JsonObject res = api(q.get("r"), body);
                send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One API call: the endpoint from ?r=, the body as JSON whatever the Content-Type. */
    JsonObject api(String r, String body) {
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(body == null || body.isBlank() ? "{}" : body);
            req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return Routes.fail(0, "请求格式错误");
        }
        JsonObject params = new JsonObject();
        JsonElement data = req.get("data");
        if (data != null && data.isJsonObject()) {
            JsonElement p = data.getAsJsonObject().get("params");
            if (p != null && p.isJsonObject()) params = p.getAsJsonObject();
        }
        String route;
        switch (r.toLowerCase()) {
            case "api/default/login": route = "login"; break;
            case "api/default/register": route = "register"; break;
            case "api/default/thirdlogin": route = "thirdlogin"; break;
            case "api/default/option": route = Store.s(req, "routeUrl").trim(); break;
            default: return Routes.fail(0, "未知的接口：" + r);
        }
        int page = 1;
        route = route.toLowerCase();
        Matcher m = PAGED.matcher(route);
        if (m.matches()) { route = m.group(1); page = Math.max(1, Integer.parseInt(m.group(2))); }
        Routes.Route handler = Routes.ALL.get(route);
        JsonObject res;
        synchronized (store) {
            if (handler == null) {
                res = Routes.fail(0, "未知的接口：" + route);
            } else {
                Routes.Req rq = new Routes.Req(this, store, params, page, Store.s(req, "mobileno"));
                int status = 0;
                if (!Routes.OPEN.contains(route)) {
                    int[] out = new int[1];
                    status = checkToken(Store.s(req, "accessToken"), out);
                    rq.uid = out[0];
                }
                if (status == -1) res = Routes.fail(-1, "登录已失效，请重新登录");
                else if (status == -2) res = Routes.fail(-2, "您的账号已在其他设备登录");
                else {
                    try {
                        res = handler.handle(rq);
                    } catch (Routes.Fail f) {
                        res = Routes.fail(0, f.getMessage());
                    }
                }
            }
        }
        log(route + (page > 1 ? "/page/" + page : "") + " -> " + res.get("status"));
        return res;
    }

    // ---------------------------------------------------------------- files

    /** Decodes a base64 image (data-URI prefix and line breaks allowed), stores it, returns its URL. */
    String saveImage(String base64, String prefix) {
        if (base64 == null || base64.isEmpty()) throw new Routes.Fail("图片不能为空");
        if (base64.startsWith("http://") || base64.startsWith("https://")) return base64;
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) base64 = base64.substring(comma + 1);
        byte[] bytes;
        try {
            bytes = java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Routes.Fail("图片格式不正确");
        }
        if (bytes.length == 0) throw new Routes.Fail("图片格式不正确");
        String ext = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? ".png"
                : bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' ? ".gif" : ".jpg";
        String name = prefix + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        try {
            Files.write(files.resolve(name), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return store.base + "files/" + name;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        if (name.matches("[A-Za-z0-9_.-]+")) {
            Path p = files.resolve(name);
            if (Files.isRegularFile(p)) bytes = Files.readAllBytes(p);
            else if (name.startsWith("seed_")) bytes = Store.placeholder(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(k, v); // the last one wins (the app appends a fresh accessToken)
        }
        return q;
    }
}
