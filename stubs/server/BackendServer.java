// Part of the stand-in for the app's backend (the real one cannot be had). It does the work in
// memory: a TLS line server (one JSON object per line each way) for the socket protocol, plus the
// small HTTP server (HttpFront) for /route and file uploads. Entry point, public API for tests,
// transport and the request dispatcher live here; the work is done by the *Handlers classes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    static final int MAX_LINE = 1024 * 1024;
    /** -Dbackend.quiet=true hides the per-message traffic log (SMS / e-mail code lines are always printed). */
    static final boolean QUIET = Boolean.getBoolean("backend.quiet");

    final State state = new State();
    final AccountHandlers accounts = new AccountHandlers(this);
    final WalletHandlers wallet = new WalletHandlers(this);
    final TeamHandlers teams = new TeamHandlers(this);
    final SocialHandlers social = new SocialHandlers(this);

    private final int wantTls, wantHttp;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private SSLServerSocket server;
    private HttpFront http;
    private ExecutorService pool;
    private volatile boolean running;

    /** Ports: 0 picks a free port. Nothing listens before {@link #start()}. */
    public BackendServer(int tlsPort, int httpPort) {
        this.wantTls = tlsPort;
        this.wantHttp = httpPort;
    }

    // ================================================================== public API

    public synchronized void start() throws Exception {
        if (running) return;
        String path = System.getProperty("backend.keystore", "stubs/server/server.p12");
        char[] pass = System.getProperty("backend.keystorePass", "backend").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(wantTls, 50, lo);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-conn"); t.setDaemon(true); return t; });
        http = new HttpFront(this);
        http.start(wantHttp);
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening: TLS 127.0.0.1:" + tlsPort() + ", HTTP 127.0.0.1:" + httpPort());
    }

    public int tlsPort() { return server == null ? -1 : server.getLocalPort(); }

    public int httpPort() { return http == null ? -1 : http.port(); }

    public synchronized void stop() {
        running = false;
        try { if (server != null) server.close(); } catch (IOException ignored) { }
        for (Conn c : conns) c.close();
        conns.clear();
        if (http != null) http.stop();
        if (pool != null) pool.shutdownNow();
        log("stopped");
    }

    /** The last SMS code sent to this phone (register or password reset), or null. */
    public String lastSmsCode(String phone) { synchronized (state) { return state.lastSms.get(phone); } }

    /** The last e-mail verification code sent to this address, or null. */
    public String lastEmailCode(String email) { synchronized (state) { return state.lastEmail.get(email); } }

    /** userId of the account with this phone number, or 0. */
    public int userIdOf(String phone) {
        synchronized (state) { State.User u = state.byTel.get(phone); return u == null ? 0 : u.id; }
    }

    /** Credits (or with a negative value debits) a wallet, for seeding tests. */
    public void addBalance(int userId, int cents) {
        synchronized (state) { State.User u = state.user(userId); if (u != null) u.balance += cents; }
    }

    public int balanceOf(int userId) {
        synchronized (state) { State.User u = state.user(userId); return u == null ? 0 : u.balance; }
    }

    /** Sets a pay password (plain text; stored as lowercase MD5 hex like the client sends it). */
    public void setPayPassword(int userId, String plain) {
        synchronized (state) { State.User u = state.user(userId); if (u != null) u.payPwd = State.md5(plain); }
    }

    /** Publishes a release that the update check (1302) offers to clients on another version; null withdraws it. */
    public void setLatestVersion(String version) { synchronized (state) { state.latestVersion = version; } }

    /** Text of the newest feedback stored (1031), or null. */
    public String lastFeedback() {
        synchronized (state) { return state.feedback.isEmpty() ? null : state.feedback.get(state.feedback.size() - 1).get("feedbackContent").getAsString(); }
    }

    /** The user's current team id, or "". */
    public String currentTourOf(int userId) {
        synchronized (state) { State.Tour t = state.currentTour(state.user(userId)); return t == null ? "" : t.id; }
    }

    /** Number of live socket connections bound to this user. */
    public int connectionCount(int userId) {
        int n = 0;
        for (Conn c : conns) if (c.userId == userId && !c.closed) n++;
        return n;
    }

    /** Id of the user's newest unpaid WeChat/Alipay order (also sent as "prepayid"), or null. */
    public String pendingPaymentOf(int userId) {
        synchronized (state) {
            String last = null;
            for (State.Order o : state.orders.values()) if (o.userId == userId && !o.paid) last = o.id;
            return last;
        }
    }

    /**
     * Marks a pending WeChat/Alipay order paid, as the payment provider's callback would, and
     * performs its effect (top-up: 1088 push; team fare: 2002 to the captain, 1089 to the payer,
     * 2001 to the team). Only tests call this. Returns false for unknown or already paid orders.
     */
    public boolean confirmPayment(String orderId) {
        List<Object[]> out = new ArrayList<>();
        boolean ok;
        synchronized (state) { ok = wallet.confirm(orderId, out); }
        flush(out);
        return ok;
    }

    /** confirmPayment for the user's newest pending order. */
    public boolean confirmLatestPayment(int userId) {
        String id = pendingPaymentOf(userId);
        return id != null && confirmPayment(id);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("backend.port", 9008);
        int httpPort = Integer.getInteger("backend.httpPort", 8080);
        BackendServer s = new BackendServer(port, httpPort);
        s.start();
        System.out.println("backend TLS port " + s.tlsPort());
        System.out.println("backend HTTP port " + s.httpPort());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ================================================================== transport

    final class Conn {
        final SSLSocket sock;
        private OutputStream out;
        volatile int userId;
        volatile String deviceId = "";
        volatile boolean closed;

        Conn(SSLSocket sock) { this.sock = sock; }

        void send(String line) {
            if (closed) return;
            byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
            synchronized (this) {
                try { out.write(b); out.flush(); }
                catch (IOException e) { close(); }
            }
        }

        void close() {
            closed = true;
            try { sock.close(); } catch (IOException ignored) { }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                SSLSocket s = (SSLSocket) server.accept();
                Conn c = new Conn(s);
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            } catch (Exception e) {
                if (running) log("accept failed: " + e);
                else return;
            }
        }
    }

    private void serve(Conn c) {
        try {
            c.sock.setSoTimeout(20000);
            c.sock.startHandshake();
            c.sock.setSoTimeout(0);
            c.out = c.sock.getOutputStream();
            conns.add(c);
            InputStream in = new BufferedInputStream(c.sock.getInputStream());
            String line;
            while ((line = readLine(in)) != null) {
                if (line.trim().isEmpty()) continue;
                handle(c, line);
            }
        } catch (SocketException e) {
            // closed
        } catch (IOException e) {
            if (running) log("connection ended: " + e.getMessage());
        } finally {
            c.close();
            conns.remove(c);
        }
    }

    /** One line, without "\n" or "\r\n"; null at end of stream. Lines over 1 MiB are dropped. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        boolean tooLong = false;
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                if (tooLong) { log("dropped a line longer than 1 MiB"); buf.reset(); tooLong = false; continue; }
                byte[] a = buf.toByteArray();
                int n = a.length;
                if (n > 0 && a[n - 1] == '\r') n--;
                return new String(a, 0, n, StandardCharsets.UTF_8);
            }
            if (!tooLong) {
                buf.write(b);
                if (buf.size() > MAX_LINE) { tooLong = true; buf.reset(); }
            }
        }
        return buf.size() > 0 && !tooLong ? buf.toString("UTF-8") : null;
    }

    // ================================================================== dispatch

    /** One request: the connection, its type code, its content (an empty object if it was not an object). */
    static final class Req {
        final Conn conn;
        final int type;
        final JsonObject c;
        final List<Object[]> out = new ArrayList<>();

        Req(Conn conn, int type, JsonObject c) { this.conn = conn; this.type = type; this.c = c; }

        boolean has(String k) { return c.has(k) && !c.get(k).isJsonNull(); }

        int i(String k) { return i(k, 0); }

        int i(String k, int def) {
            try {
                JsonElement e = c.get(k);
                if (e == null || e.isJsonNull()) return def;
                return (int) Math.round(Double.parseDouble(e.getAsString().trim()));
            } catch (Exception ex) { return def; }
        }

        long l(String k) {
            try { return Long.parseLong(c.get(k).getAsString().trim()); } catch (Exception ex) { return 0; }
        }

        String s(String k) {
            JsonElement e = c.get(k);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    private void handle(Conn c, String line) {
        Req r;
        try {
            JsonObject o = JsonParser.parseString(line).getAsJsonObject();
            JsonElement ce = o.get("content");
            r = new Req(c, o.get("type").getAsInt(), ce != null && ce.isJsonObject() ? ce.getAsJsonObject() : new JsonObject());
        } catch (Exception e) {
            log("unreadable line: " + abbrev(line));
            return;
        }
        if (r.type != 1000 && !QUIET) log("<- [" + c.userId + "] " + abbrev(line));
        try {
            synchronized (state) { dispatch(r); }
        } catch (Exception e) {
            log("error in " + r.type + ": " + e);
            e.printStackTrace(System.out);
            r.out.clear();
            reply(r, -1, "服务器内部错误");
        }
        flush(r.out);
    }

    private void dispatch(Req r) {
        switch (r.type) {
            case 1000: reply(r, 0, ""); break;                     // heartbeat
            case 1302: accounts.getUpdate(r); break;
            // accounts, profile, passwords
            case 1001: accounts.registerCode(r); break;
            case 1005: accounts.register(r); break;
            case 1006: accounts.login(r); break;
            case 1032: accounts.resetCode(r); break;
            case 1002: accounts.verifyResetCode(r); break;
            case 1034: accounts.logout(r); break;
            case 1007: case 1008: case 1009: case 1035: case 1036: case 1037: case 1039: case 1040:
                accounts.changeProfile(r); break;
            case 1010: accounts.changeEmail(r); break;
            case 1003: accounts.sendEmailCode(r); break;
            case 1004: accounts.verifyEmail(r); break;
            case 1031: accounts.feedback(r); break;
            case 1013: accounts.allQuestions(r); break;
            case 1014: accounts.userQuestions(r); break;
            case 1015: accounts.setAnswer(r); break;
            case 1016: accounts.checkAnswer(r); break;
            case 1017: accounts.changeLoginPwd(r); break;
            case 1018: accounts.verifyLoginPwd(r); break;
            case 1020: accounts.changePayPwd(r); break;
            case 1021: accounts.verifyPayPwd(r); break;
            case 1022: accounts.resetPwd(r); break;
            // wallet and payments
            case 1023: wallet.balance(r); break;
            case 1024: wallet.recharge(r); break;
            case 1025: wallet.withdraw(r); break;
            case 1026: wallet.bills(r); break;
            case 1027: wallet.cards(r); break;
            case 1028: wallet.addCard(r); break;
            case 1029: wallet.deleteCard(r); break;
            case 1033: wallet.defaultCard(r); break;
            case 1030: wallet.trips(r); break;
            case 1218: wallet.payTour(r); break;
            case 1212: wallet.transfer(r); break;
            case 1090: wallet.payDeleteFlag(r); break;
            case 1110: wallet.payRing(r); break;
            case 1094: wallet.payLevel(r); break;
            // teams and team chat
            case 1201: teams.findTeam(r); break;
            case 1202: teams.findOldTeam(r); break;
            case 1203: teams.setFilter(r); break;
            case 1204: teams.getFilter(r); break;
            case 1205: teams.memberInfo(r); break;
            case 1206: teams.deleteMember(r); break;
            case 1207: teams.closeSeats(r); break;
            case 1208: teams.openSeats(r); break;
            case 1209: teams.addMember(r); break;
            case 1210: teams.leave(r); break;
            case 1211: teams.depart(r); break;
            case 1213: teams.upvote(r); break;
            case 1217: teams.providers(r); break;
            case 1219: teams.changeFee(r); break;
            case 3004: case 3005: case 3006: teams.teamMessage(r); break;
            case 3007: teams.missedMessages(r); break;
            // circles, friends, single chat, blacklist, labels
            case 1108: social.myCircles(r); break;
            case 1114: social.route(r); break;
            case 1109: social.setRoute(r); break;
            case 1304: social.people(r); break;
            case 1113: social.newPeople(r); break;
            case 1101: social.circleFriends(r); break;
            case 1305: social.detail(r, r.i("sameWayUserId")); break;
            case 1102: social.detail(r, r.i("friendId")); break;
            case 1107: social.findByTel(r); break;
            case 1112: social.circlesForFriend(r); break;
            case 1103: social.applyFriend(r); break;
            case 1104: social.acceptFriend(r); break;
            case 1105: social.deleteFriend(r); break;
            case 1214: case 1106: social.addBlack(r); break;
            case 1111: case 1215: social.blacklist(r); break;
            case 1216: social.deleteBlack(r); break;
            case 1115: social.labels(r); break;
            case 1116: social.addLabels(r); break;
            case 1117: social.myLabels(r); break;
            case 1038: social.deleteLabel(r); break;
            case 1303: social.nearUsers(r); break;
            case 3001: case 3002: case 3003: social.singleMessage(r); break;
            case 3009: social.singleInvite(r); break;
            case 3010: social.groupInvite(r); break;
            case 3011: social.acceptInvite(r); break;
            default: reply(r, -1, "未知的请求类型 " + r.type);
        }
    }

    // ================================================================== output helpers (called with the state lock held)

    static String msg(int type, int code, Object content) {
        JsonObject o = new JsonObject();
        o.add("content", json(content));
        o.addProperty("type", type);
        o.addProperty("code", code);
        return o.toString();
    }

    static JsonElement json(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        if (o instanceof Number) return new JsonPrimitive((Number) o);
        if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
        if (o instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) o) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(o));
    }

    /** Reply to the request's connection with the request's type. */
    void reply(Req r, int code, Object content) {
        r.out.add(new Object[]{r.conn, msg(r.type, code, content)});
    }

    /** Reply on another type code (used where the client listens on a different code). */
    void replyAs(Req r, int type, int code, Object content) {
        r.out.add(new Object[]{r.conn, msg(type, code, content)});
    }

    /**
     * Push to every connection of a user. With queue=true an offline user gets it on the next
     * login (1006); otherwise it is dropped. Returns true when it went out now.
     */
    boolean push(List<Object[]> out, int userId, int type, int code, Object content, boolean queue) {
        String line = msg(type, code, content);
        boolean any = false;
        for (Conn c : conns) {
            if (c.userId == userId && !c.closed) { out.add(new Object[]{c, line}); any = true; }
        }
        if (!any && queue) state.offline.computeIfAbsent(userId, k -> new ArrayList<>()).add(line);
        return any;
    }

    boolean online(int userId) {
        for (Conn c : conns) if (c.userId == userId && !c.closed) return true;
        return false;
    }

    /** Binds the connection to a user after login; other devices of the same user get 2004 when kick=true. */
    void bind(Req r, State.User u, String deviceId, boolean kick) {
        if (kick) {
            for (Conn c : conns) {
                if (c != r.conn && c.userId == u.id && !c.closed && !c.deviceId.equals(deviceId)) {
                    r.out.add(new Object[]{c, msg(2004, 0, "您的账号已在其他设备登录")});
                    c.userId = 0;
                }
            }
        }
        r.conn.userId = u.id;
        r.conn.deviceId = deviceId == null ? "" : deviceId;
    }

    /** Logout: this connection and every other connection of the same user stop receiving pushes. */
    void unbind(Req r, int userId) {
        for (Conn c : conns) if (userId != 0 && c.userId == userId) c.userId = 0;
        r.conn.userId = 0;
    }

    /** After a login reply: deliver queued pushes. */
    void deliverQueued(Req r, int userId) {
        List<String> q = state.offline.remove(userId);
        if (q == null) return;
        for (String line : q) r.out.add(new Object[]{r.conn, line});
    }

    private void flush(List<Object[]> out) {
        for (Object[] o : out) {
            Conn c = (Conn) o[0];
            String line = (String) o[1];
            if (!QUIET && !line.contains("\"type\":1000,")) log("-> [" + c.userId + "] " + abbrev(line));
            c.send(line);
        }
    }

    static void log(String s) { System.out.println("[backend] " + s); }

    private static String abbrev(String s) { return s.length() > 400 ? s.substring(0, 400) + "..." : s; }
}
