// Stand-in for the app's back-end server (the API at SvrInfo.SERVER_API_PATH and the gateway at
// SvrInfo.SERVER_API_PATH_FAMILY), which cannot be had. A small working replacement on the JDK's
// com.sun.net.httpserver: it listens on 127.0.0.1 on a port chosen at start, checks the request
// signs, keeps its state in memory for its run, starting from data.json, and serves the files the
// app downloads (update package, material audio and lyrics, pictures).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final State state;
    final Api api;
    final Gateway gateway;

    /** One request: its method, path, fields (query and body) and uploaded files. */
    static class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("data.json not found beside stubserver.BackendServer");
            JsonObject data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            state = new State(data, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        }
        api = new Api(state);
        gateway = new Gateway(state);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 with a port chosen now. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return state.base;
    }

    /** First argument of Utils.switchHostPath: the API path. */
    public String getApiPath() {
        return state.base + "api/";
    }

    /** Second and third arguments of Utils.switchHostPath: the H5 and the share path. */
    public String getH5Path() {
        return state.base + "h5/";
    }

    /** Fourth argument of Utils.switchHostPath: the gateway path (gateway/wt/... is appended). */
    public String getFamilyApiPath() {
        return state.base + "family/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start();
        System.out.println("Back-end stand-in listening on port " + s.getPort());
        System.out.println("apiPath       " + s.getApiPath());
        System.out.println("h5Path        " + s.getH5Path());
        System.out.println("sharePath     " + s.getH5Path());
        System.out.println("familyApiPath " + s.getFamilyApiPath());
        System.out.println("Starter account: " + s.state.starterAccount());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.startsWith("/files/")) {
                byte[][] file = new byte[1][];
                String type;
                synchronized (state) {
                    type = Media.file(state, r.path.substring("/files/".length()), file);
                }
                if (type == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, type, file[0]);
                }
                return;
            }
            if (r.path.startsWith("/h5/")) {
                send(ex, 200, "text/html; charset=UTF-8", Media.page(r, ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.path.startsWith("/family/page/") && r.path.endsWith(".html")) {
                String page;
                synchronized (state) {
                    page = gateway.page(r, r.path.substring("/family/page/".length(), r.path.length() - ".html".length()));
                }
                if (page == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JsonElement reply;
            if (r.path.startsWith("/api/")) {
                String name = r.path.substring("/api/".length());
                if (!api.has(name)) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!r.get("sign").equals(sign(r.params, "sign"))) {
                    reply = Api.fail(400, "签名错误");
                } else {
                    synchronized (state) {
                        reply = api.call(name, r);
                    }
                }
            } else if (r.path.startsWith("/family/gateway/wt/")) {
                String name = r.path.substring("/family/gateway/wt/".length());
                if (!gateway.has(name)) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!Gateway.signOk(r.params)) {
                    reply = Api.fail(400, "签名错误");
                } else {
                    synchronized (state) {
                        reply = gateway.call(name, r);
                    }
                }
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = GSON.toJson(reply);
            System.out.println("[server] " + r.method + " " + r.path + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
            send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A file, or its tail from "Range: bytes=N-" (resumed downloads). */
    private static void sendFile(HttpExchange ex, String type, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from > 0 && from < body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                send(ex, 206, type, java.util.Arrays.copyOfRange(body, from, body.length));
                return;
            }
        }
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) formFields(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("multipart/form-data")) {
                multipart(body, boundary(type), r);
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                formFields(new String(body, StandardCharsets.UTF_8), r.params);
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void formFields(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return "";
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4));
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    r.files.put(name, content);
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- signs and codes

    /**
     * The sign of Utils.genSign: "timestamp=T", then every other field as key=value in key order,
     * then "randomStr=R", joined with "&", lower-cased and reversed; the sign is the MD5 (lower-case
     * hex) of T + that string + R. The gateway (genSignFamily, SignUtil) signs the same way, with
     * its signToken among the fields and the sign in "gatewaySign".
     */
    static String sign(Map<String, String> params, String signKey) {
        String timestamp = params.getOrDefault("timestamp", "");
        String random = params.getOrDefault("randomStr", "");
        List<String> parts = new ArrayList<>();
        parts.add("timestamp=" + timestamp);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            String k = e.getKey();
            if (k.equals("timestamp") || k.equals("randomStr") || k.equals(signKey)) continue;
            parts.add(k + "=" + e.getValue());
        }
        parts.add("randomStr=" + random);
        String s = new StringBuilder(String.join("&", parts).toLowerCase(Locale.ROOT)).reverse().toString();
        return md5(timestamp + s + random);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes what util.DesUtils.encode makes: DES/ECB/PKCS5Padding, key "qzparent", Base64. */
    static String desDecode(String encoded) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("qzparent".getBytes(StandardCharsets.US_ASCII), "DES"));
            return new String(c.doFinal(Base64.getDecoder().decode(encoded.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
