// Part of the stand-in for the app's backend (the real one cannot be had), doing the work in
// memory: the plain-HTTP side. GET /route answers the socket host as a ContentVo JSON; POST
// /modifyicon, /imagemsg and /voicemsg store an uploaded file (multipart/form-data with one file
// part, or a raw body) and answer "1"; GET /imagemsg/<name>, /voicemsg/<name> and
// /user/<userId>.png serve stored files back (404 when unknown).
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpFront {

    private static final int MAX_BODY = 20 * 1024 * 1024;
    private static final Pattern AVATAR = Pattern.compile("/user/(\\d+)(?:_small)?\\.png");

    private final BackendServer srv;
    private HttpServer http;
    private ExecutorService pool;

    HttpFront(BackendServer srv) { this.srv = srv; }

    void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    int port() { return http.getAddress().getPort(); }

    void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (!BackendServer.QUIET) BackendServer.log("HTTP " + method + " " + ex.getRequestURI());
            if (path.equals("/route") && method.equals("GET")) {
                route(ex, query);
            } else if (method.equals("POST") && (path.equals("/modifyicon") || path.equals("/imagemsg") || path.equals("/voicemsg"))) {
                upload(ex, path.substring(1), query);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                download(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            BackendServer.log("HTTP error: " + e);
            send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The client parses the body as ContentVo and uses content as the socket host. */
    private void route(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("content", "127.0.0.1");
        o.addProperty("type", 0);
        o.addProperty("code", 0);
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex, String kind, Map<String, String> query) throws IOException {
        byte[] body = readBody(ex.getRequestBody());
        if (body == null) { sendText(ex, "0"); return; }
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>(query);
        String fileName = null;
        byte[] data = body;
        String boundary = boundary(ctype);
        if (boundary != null) {
            Object[] part = parseMultipart(body, boundary, fields);
            if (part == null) { sendText(ex, "0"); return; }
            fileName = (String) part[0];
            data = (byte[]) part[1];
        } else {
            String h = ex.getRequestHeaders().getFirst("X-File-Name");
            fileName = fields.containsKey("name") ? fields.get("name") : fields.containsKey("fileName") ? fields.get("fileName") : h;
        }
        if (data.length == 0) { sendText(ex, "0"); return; }
        String key;
        if (kind.equals("modifyicon")) {
            int uid = State.parseInt(fields.getOrDefault("userId", ""), 0);
            if (uid == 0 && fileName != null) uid = State.parseInt(baseName(fileName).replaceFirst("\\.[^.]*$", ""), 0);
            boolean known;
            synchronized (srv.state) { known = srv.state.user(uid) != null; }
            if (!known) { BackendServer.log("avatar upload without a known userId"); sendText(ex, "0"); return; }
            key = "user/" + uid + ".png";
        } else {
            String name = fileName == null ? "" : baseName(fileName);
            if (name.isEmpty()) name = kind + "_" + System.currentTimeMillis() + (kind.equals("imagemsg") ? ".jpg" : ".amr");
            key = kind + "/" + name;
        }
        synchronized (srv.state) { srv.state.files.put(key, data); }
        BackendServer.log("stored " + key + " (" + data.length + " bytes)");
        sendText(ex, "1");
    }

    private void download(HttpExchange ex, String rawPath) throws IOException {
        String path = URLDecoder.decode(rawPath, "UTF-8");
        String key = null;
        Matcher m = AVATAR.matcher(path);
        if (m.matches()) key = "user/" + m.group(1) + ".png";
        else if (path.startsWith("/imagemsg/") || path.startsWith("/voicemsg/")) {
            String name = baseName(path.substring(10));
            key = path.substring(1, 9) + "/" + name;
        }
        byte[] data = null;
        if (key != null) synchronized (srv.state) { data = srv.state.files.get(key); }
        if (data == null) { send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        send(ex, 200, contentType(data, key), data);
    }

    // ------------------------------------------------------------------ helpers

    private static String contentType(byte[] d, String key) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 8 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 5 && d[0] == '#' && d[1] == '!' && d[2] == 'A' && d[3] == 'M' && d[4] == 'R') return "audio/amr";
        return key.startsWith("voicemsg/") ? "audio/amr" : "application/octet-stream";
    }

    private static String baseName(String n) {
        String s = n.replace('\\', '/');
        s = s.substring(s.lastIndexOf('/') + 1).trim();
        return s.equals(".") || s.equals("..") ? "" : s;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
            if (out.size() > MAX_BODY) return null;
        }
        return out.toByteArray();
    }

    private static String boundary(String ctype) {
        if (ctype == null || !ctype.toLowerCase().startsWith("multipart/")) return null;
        for (String p : ctype.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9).trim();
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    /**
     * Splits a multipart body. Text parts go into fields; returns {fileName, bytes} of the file
     * part (the part with a filename, else the largest non-field part), or null.
     */
    private static Object[] parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        Object[] file = null, largest = null;
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            if (start + 1 < body.length && body[start] == '\r') start += 2; else if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) next = body.length;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2; else if (end >= 1 && body[end - 1] == '\n') end--;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (hdrEnd < 0 || hdrEnd > end) { hdrEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); skip = 2; }
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, Math.min(hdrEnd + skip, end), end);
                String name = param(headers, "name"), fileName = param(headers, "filename");
                if (fileName != null) {
                    if (file == null) file = new Object[]{fileName, data};
                } else if (name != null && data.length < 1024 && !headers.toLowerCase().contains("content-type: application/octet")
                        && !headers.toLowerCase().contains("content-type: image") && !headers.toLowerCase().contains("content-type: audio")) {
                    fields.put(name, new String(data, StandardCharsets.UTF_8).trim());
                } else if (largest == null || data.length > ((byte[]) largest[1]).length) {
                    largest = new Object[]{null, data};
                }
            }
            pos = next < body.length ? next : -1;
        }
        if (file != null) return file;
        if (largest != null) return largest;
        // one unnamed text part only: treat the biggest field as the file
        String best = null;
        for (Map.Entry<String, String> e : fields.entrySet()) if (!e.getKey().equals("userId") && (best == null || e.getValue().length() > fields.get(best).length())) best = e.getKey();
        return best == null ? null : new Object[]{null, fields.get(best).getBytes(StandardCharsets.UTF_8)};
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?i)[;\\s]" + key + "=([^;\\r\\n]*)").matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void sendText(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
