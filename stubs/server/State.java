// Part of the stand-in for the app's backend (the real one cannot be had): the in-memory state
// (users, codes, circles, friends, teams, wallets, files) and the JSON views the client parses.
// All access happens while holding the lock on the State object.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

final class State {

    // ------------------------------------------------------------------ records

    static final class User {
        int id;
        String tel, pwd = "", payPwd = "", token = "", deviceId = "";
        String nickName = "", signature = "", age = "", city = "", company = "", job = "";
        String companyEmail = "", pendingEmail = "", emailCode = "";
        long emailCodeExpiry;
        int sex = 2, userType = 0, emailVerify = 0, maritalStatus = 0, likes = 0;
        int balance = 0, award = 0;                      // cents
        long registerTime = System.currentTimeMillis();
        final Map<Integer, Integer> impressions = new LinkedHashMap<>();   // labelId -> count
        final Map<Integer, int[]> questionIds = new HashMap<>();          // questionType -> {qid}
        final Map<Integer, String> answers = new HashMap<>();             // questionType -> MD5 answer
        final List<Bill> bills = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        final List<String> tourHistory = new ArrayList<>();
        String tourId = "";                              // current team
        int filterCarType = 0, filterMaxDistance = 1000, filterMaxMember = 4, filterSex = 2, filterOther = 0;
        String lat = "", lon = "";                       // last known position
    }

    static final class Code { String code; long expiry; }

    static final class Bill { int id, type, amount; long time; }

    static final class Card { int id, isUse; String cardNo, userName, bankName, cardType; }

    static final class Circle {
        int id, userId, type, cap, routeId, hasUnread;
        String name;
        String fromWhere = "", fromLon = "", fromLat = "", toWhere = "", toLon = "", toLat = "", startTime = "";
        long addTime = System.currentTimeMillis();
        JsonObject lastestMsg;
        boolean hasRoute() { return routeId != 0; }
    }

    /** One row per direction: userId sees friendId in circle samewayId; friendId's circle is friendSamewayId. */
    static final class Friendship { int id, userId, friendId, samewayId, friendSamewayId; long addTime; }

    static final class FriendRequest { int fromId, fromCircle, toId, toCircle; long time; }

    static final class BlackRow { int id, userId, friendId; long addTime; }

    static final class Invite { int fromId, toId, fromCircle, toCircle; long time; String startTime = ""; }

    static final class Seat {
        int memberId, payed, samewayId;
        String from = "", fromLon = "", fromLat = "", to = "", toLon = "", toLat = "";
        void clear() { memberId = 0; payed = 0; samewayId = 0; from = fromLon = fromLat = to = toLon = toLat = ""; }
        void copyRoute(Seat o) { from = o.from; fromLon = o.fromLon; fromLat = o.fromLat; to = o.to; toLon = o.toLon; toLat = o.toLat; samewayId = o.samewayId; }
    }

    static final class TeamMsg { int id, senderId, type, speakingTime; String content; long time; final Set<Integer> delivered = new HashSet<>(); }

    static final class Tour {
        String id, name = "", startTime = "", city = "";
        int type, status, carType, maxMemberNum = 4;     // status 0 forming, 1 departed, 3 dissolved
        int oldPrice, totalFee;                           // cents
        long created = System.currentTimeMillis(), ended;
        final Seat[] seats = {null, new Seat(), new Seat(), new Seat(), new Seat()};
        final List<TeamMsg> msgs = new ArrayList<>();
        final Map<Integer, Integer> paid = new HashMap<>();   // payer -> cents
        final Set<Integer> ever = new LinkedHashSet<>();     // everyone who ever held a seat
        final Set<Integer> kicked = new HashSet<>();         // removed by the captain: may not rejoin
        int received;
        int everMembers() { return ever.size(); }
        int captain() { return seats[1].memberId; }
        boolean active() { return status == 0 || status == 1; }
        boolean has(int uid) { for (int i = 1; i <= 4; i++) if (seats[i].memberId == uid) return true; return false; }
        int memberNum() { int n = 0; for (int i = 1; i <= 4; i++) if (seats[i].memberId > 0) n++; return n; }
        int seatsOf(int uid) { int n = 0; for (int i = 1; i <= 4; i++) if (seats[i].memberId == uid) n++; return n; }
        int mainSeat(int uid) { for (int i = 1; i <= 4; i++) if (seats[i].memberId == uid) return i; return 0; }
        Set<Integer> members() { Set<Integer> s = new LinkedHashSet<>(); for (int i = 1; i <= 4; i++) if (seats[i].memberId > 0) s.add(seats[i].memberId); return s; }
    }

    static final class Order { String id, kind; int userId, amount, payWay; boolean paid; long created = System.currentTimeMillis(); JsonObject params; }

    static final class Label { int id; String name; Label(int id, String name) { this.id = id; this.name = name; } }

    // ------------------------------------------------------------------ tables

    final SecureRandom rnd = new SecureRandom();
    int nextUserId = 1001, nextCircleId = 1, nextRowId = 1, nextBillId = 1, nextCardId = 1, nextTourNo = 1, nextMsgId = 1, nextOrderNo = 1, nextLabelId = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byTel = new HashMap<>();
    final Map<String, Code> smsRegister = new HashMap<>(), smsReset = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>(), lastEmail = new HashMap<>();
    final Map<String, Long> resetAllowed = new HashMap<>();          // tel -> expiry after SMS/answer check
    final Map<Integer, String> questions = new LinkedHashMap<>();
    final Map<Integer, Circle> circles = new LinkedHashMap<>();
    final List<Friendship> friendships = new ArrayList<>();
    final List<FriendRequest> requests = new ArrayList<>();
    final List<BlackRow> blacklist = new ArrayList<>();
    final Set<String> upvotes = new HashSet<>();
    final List<Invite> invites = new ArrayList<>();
    final Map<Integer, Label> labels = new LinkedHashMap<>();
    final Map<String, Tour> tours = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Integer, List<String>> offline = new HashMap<>();     // queued pushes per user
    final List<JsonObject> feedback = new ArrayList<>();
    String latestVersion;                                           // published release; null: none newer
    final Map<String, byte[]> files = new HashMap<>();              // "imagemsg/x", "voicemsg/x", "user/5.png"

    static final String[] DEFAULT_CIRCLES = {"上班同路", "下班同路", "去玩同路", "回家过节同路", "上学同路", "放学同路"};

    State() {
        String[] qs = {"您母亲的名字是？", "您父亲的名字是？", "您的出生地是？", "您小学的名字是？", "您最喜欢的电影是？", "您的第一个宠物叫什么？"};
        for (int i = 0; i < qs.length; i++) questions.put(i + 1, qs[i]);
        String[] ls = {"守时", "健谈", "安静", "热心", "靠谱", "幽默", "有礼貌", "爱干净", "路熟", "大方",
                "阳光", "稳重", "可爱", "文艺", "运动达人", "吃货", "学霸", "颜值高", "暖男", "女神",
                "爱音乐", "细心", "乐于助人", "准时付款", "好相处", "话少", "爱笑", "正能量", "靠谱团长", "环保达人"};
        for (String l : ls) label(l);
        // Customer service accounts (ids 2 and 5, which the client refuses to blacklist); they cannot log in.
        seedService(2, "10000000002", "途鹿客服");
        seedService(5, "10000000005", "途鹿客服2");
    }

    private void seedService(int id, String tel, String nick) {
        User u = new User();
        u.id = id; u.tel = tel; u.nickName = nick; u.userType = 1; u.sex = 2;
        users.put(id, u); byTel.put(tel, u);
    }

    Label label(String name) {
        for (Label l : labels.values()) if (l.name.equals(name)) return l;
        Label l = new Label(nextLabelId++, name);
        labels.put(l.id, l);
        return l;
    }

    // ------------------------------------------------------------------ small helpers

    User user(int id) { return users.get(id); }

    String sixDigits() { return String.format(Locale.ROOT, "%06d", rnd.nextInt(1_000_000)); }

    String token() { return UUID.randomUUID().toString().replace("-", ""); }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static boolean md5Equals(String stored, String given) {
        return stored != null && !stored.isEmpty() && given != null && stored.equalsIgnoreCase(given.trim());
    }

    static String yuan(int cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "12.50" -> 1250; -1 when not a number. */
    static int cents(String yuan) {
        try { return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact(); }
        catch (Exception e) { return -1; }
    }

    static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static double parseD(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    static String coord(String s) { return Double.isNaN(parseD(s)) ? "0" : s.trim(); }

    /** Great-circle distance in metres, or -1 when a coordinate is missing. */
    static int meters(String lat1, String lon1, String lat2, String lon2) {
        double a1 = parseD(lat1), o1 = parseD(lon1), a2 = parseD(lat2), o2 = parseD(lon2);
        if (Double.isNaN(a1) || Double.isNaN(o1) || Double.isNaN(a2) || Double.isNaN(o2)) return -1;
        double r = 6371000, p1 = Math.toRadians(a1), p2 = Math.toRadians(a2);
        double dp = p2 - p1, dl = Math.toRadians(o2 - o1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Taxi fare estimate in cents: 10 yuan for the first 3 km, then 2.30 yuan per road km (1.3 x straight line). */
    static int fare(String fromLat, String fromLon, String toLat, String toLon) {
        int m = meters(fromLat, fromLon, toLat, toLon);
        if (m < 0) return 1000;
        double km = m * 1.3 / 1000.0;
        return 1000 + (int) Math.round(Math.max(0, km - 3) * 230);
    }

    static int minutes(String hhmm) {
        if (hhmm == null) return -1;
        String t = hhmm.trim();
        if (t.length() > 5 && t.indexOf(' ') > 0) t = t.substring(t.lastIndexOf(' ') + 1);
        String[] p = t.split(":");
        if (p.length < 2) return -1;
        int h = parseInt(p[0], -1), m = parseInt(p[1], -1);
        return h < 0 || m < 0 ? -1 : h * 60 + m;
    }

    /** Route similarity 0..100: 1 point per 100 m of start+end offset, half a point per minute of start-time offset. */
    static int sameWayPercent(Circle a, Circle b) {
        if (a == null || b == null || !a.hasRoute() || !b.hasRoute()) return 0;
        int d1 = meters(a.fromLat, a.fromLon, b.fromLat, b.fromLon), d2 = meters(a.toLat, a.toLon, b.toLat, b.toLon);
        if (d1 < 0 || d2 < 0) return 0;
        int ta = minutes(a.startTime), tb = minutes(b.startTime);
        int dt = ta < 0 || tb < 0 ? 0 : Math.min(Math.abs(ta - tb), 1440 - Math.abs(ta - tb));
        return (int) Math.max(0, Math.min(100, Math.round(100 - (d1 + d2) / 100.0 - dt / 2.0)));
    }

    static String dateTime(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms)); }

    static String s(String v) { return v == null ? "" : v; }

    // ------------------------------------------------------------------ relations

    List<Circle> circlesOf(int uid) {
        List<Circle> l = new ArrayList<>();
        for (Circle c : circles.values()) if (c.userId == uid) l.add(c);
        return l;
    }

    Circle circleOf(int uid, int circleId) {
        Circle c = circles.get(circleId);
        return c != null && c.userId == uid ? c : null;
    }

    Friendship friendship(int uid, int fid, int circleId) {
        for (Friendship f : friendships) if (f.userId == uid && f.friendId == fid && (circleId == 0 || f.samewayId == circleId)) return f;
        return null;
    }

    int friendCount(int circleId) {
        int n = 0;
        for (Friendship f : friendships) if (f.samewayId == circleId) n++;
        return n;
    }

    boolean blocked(int a, int b) {   // either side blacklisted the other
        for (BlackRow r : blacklist) if ((r.userId == a && r.friendId == b) || (r.userId == b && r.friendId == a)) return true;
        return false;
    }

    Tour currentTour(User u) {
        if (u == null || u.tourId.isEmpty()) return null;
        Tour t = tours.get(u.tourId);
        if (t == null || !t.active() || !t.has(u.id)) { u.tourId = ""; return null; }
        return t;
    }

    void bill(User u, int type, int amount) {
        Bill b = new Bill();
        b.id = nextBillId++; b.type = type; b.amount = amount; b.time = System.currentTimeMillis();
        u.bills.add(0, b);
    }

    int trips(User u) {
        int n = 0;
        for (String id : u.tourHistory) { Tour t = tours.get(id); if (t != null && t.status != 3 && t.everMembers() >= 2) n++; }
        return n;
    }

    // ------------------------------------------------------------------ JSON views

    JsonArray impressionsJson(User u) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : u.impressions.entrySet()) {
            Label l = labels.get(e.getKey());
            if (l == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id); o.addProperty("name", l.name); o.addProperty("num", e.getValue());
            a.add(o);
        }
        return a;
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("companyEmail", u.companyEmail);
        o.addProperty("emailVerify", u.emailVerify);
        o.addProperty("nickName", u.nickName);
        o.addProperty("payPwd", u.payPwd);
        o.addProperty("registerTime", dateTime(u.registerTime));
        o.addProperty("sex", u.sex);
        o.addProperty("tel", u.tel);
        o.addProperty("userId", u.id);
        o.addProperty("userType", u.userType);
        o.addProperty("balance", String.valueOf(u.balance));
        o.addProperty("token", u.token);
        o.addProperty("signature", u.signature);
        o.addProperty("maritalStatus", u.maritalStatus);
        o.addProperty("popularity", popularity(u));
        o.addProperty("experience", trips(u));
        o.addProperty("age", u.age);
        o.addProperty("city", u.city);
        o.addProperty("company", u.company);
        o.addProperty("job", u.job);
        o.add("impression", impressionsJson(u));
        o.addProperty("likes", u.likes);
        Tour t = currentTour(u);
        if (t != null) o.add("tour", teamInfo(t));
        return o;
    }

    int popularity(User u) {
        int n = u.likes;
        for (Friendship f : friendships) if (f.friendId == u.id) n++;
        return n;
    }

    int likePercent(User u) {
        int t = trips(u);
        return t == 0 ? (u.likes > 0 ? 100 : 0) : Math.min(100, u.likes * 100 / t);
    }

    /** TongluDetail: the profile of {@code u} as seen by {@code viewer} (may be null). */
    JsonObject detailJson(User u, User viewer, int samewayId) {
        int pct = 0, circle = samewayId;
        if (viewer != null && viewer.id != u.id) {
            for (Circle mine : circlesOf(viewer.id)) for (Circle his : circlesOf(u.id)) {
                int p = sameWayPercent(mine, his);
                if (p > pct) { pct = p; if (samewayId == 0) circle = his.id; }
            }
        }
        if (circle == 0) for (Circle c : circlesOf(u.id)) { circle = c.id; break; }
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("userType", u.userType);
        o.addProperty("samewayId", circle);
        o.addProperty("maritalStatus", u.maritalStatus);
        o.addProperty("nickName", u.nickName);
        o.addProperty("sex", u.sex);
        o.addProperty("job", u.job);
        o.addProperty("city", u.city);
        o.addProperty("age", u.age);
        o.addProperty("company", u.company);
        o.addProperty("signature", u.signature);
        o.addProperty("likePercent", likePercent(u));
        o.addProperty("sameWayPercent", pct);
        o.addProperty("popularity", popularity(u));
        o.addProperty("experience", trips(u));
        o.addProperty("friendId", u.id);
        o.add("impression", impressionsJson(u));
        o.addProperty("likes", u.likes);
        o.addProperty("emailVerify", u.emailVerify);
        return o;
    }

    String nick(int uid) { User u = users.get(uid); return u == null ? "" : u.nickName; }

    /** Seat prices: seat 1 shows the total fare, member seats their share (companion seats folded into the holder's main seat). */
    int shareCents(Tour t, int uid) {
        int n = t.memberNum();
        return n == 0 ? 0 : (int) Math.round((double) t.totalFee * t.seatsOf(uid) / n);
    }

    JsonObject teamInfo(Tour t) {
        JsonObject o = new JsonObject();
        Seat s1 = t.seats[1];
        o.addProperty("tourId", t.id);
        o.addProperty("OldPrice", yuan(t.oldPrice));
        o.addProperty("tourName", t.name);
        o.addProperty("carType", t.carType);
        o.addProperty("tourType", t.type);
        o.addProperty("startTime", t.startTime);
        o.addProperty("fromWhere", s1.from);
        o.addProperty("fromWhereLon", coord(s1.fromLon));
        o.addProperty("fromWhereLat", coord(s1.fromLat));
        o.addProperty("toWhere", s1.to);
        o.addProperty("toWhereLon", coord(s1.toLon));
        o.addProperty("toWhereLat", coord(s1.toLat));
        o.addProperty("maxMemberNum", t.maxMemberNum);
        o.addProperty("memberNum", t.memberNum());
        for (int i = 1; i <= 4; i++) {
            Seat s = t.seats[i];
            String p = "seat" + i;
            boolean used = s.memberId > 0;
            boolean companion = used && t.mainSeat(s.memberId) != i;
            String nick = used ? nick(s.memberId) + (companion ? "(占座)" : "") : "";
            o.addProperty(p + "MemberId", s.memberId);
            o.addProperty(p + "MemberNickName", nick);
            o.addProperty(p + "MemberFromWhere", used ? s.from : "");
            o.addProperty(p + "MemberFromWhereLon", used ? coord(s.fromLon) : (i == 1 ? "0" : ""));
            o.addProperty(p + "MemberFromWhereLat", used ? coord(s.fromLat) : (i == 1 ? "0" : ""));
            o.addProperty(p + "MemberToWhere", used ? s.to : "");
            o.addProperty(p + "MemberToWhereLon", used ? coord(s.toLon) : (i == 1 ? "0" : ""));
            o.addProperty(p + "MemberToWhereLat", used ? coord(s.toLat) : (i == 1 ? "0" : ""));
            int dist = used && i > 1 ? Math.max(0, meters(s.fromLat, s.fromLon, s1.fromLat, s1.fromLon)) : 0;
            o.addProperty(p + "MemberDistance", dist);
            if (i == 1) {
                int own = shareCents(t, s.memberId);
                o.addProperty("seat1FeeOffPercent", t.oldPrice > 0 ? Math.max(0, Math.min(100, 100 - own * 100 / t.oldPrice)) : 0);
                o.addProperty("seat1NewPrice", yuan(t.totalFee));
                o.addProperty("seat1OldPrice", t.totalFee != t.oldPrice ? yuan(t.oldPrice) : "");
            } else {
                int solo = used ? fare(s.fromLat, s.fromLon, s.toLat, s.toLon) : 0;
                int price = !used ? 0 : companion ? 0 : shareCents(t, s.memberId);
                o.addProperty(p + "FeeOffPercent", used && !companion && solo > 0 ? Math.max(0, Math.min(100, 100 - price * 100 / solo)) : 0);
                o.addProperty(p + "Payed", s.payed);
                o.addProperty(p + "NewPrice", used ? yuan(price) : "");
                o.addProperty(p + "OldPrice", used ? yuan(companion ? 0 : solo) : "");
            }
        }
        return o;
    }

    /** TeamTour (the team shown in a circle, 1101); seat1MemberId 0 means "no team". */
    JsonObject teamTour(Tour t) {
        JsonObject o = new JsonObject();
        o.addProperty("tourStatus", t == null ? "0" : String.valueOf(t.status));
        o.addProperty("tourType", t == null ? 2 : t.type);
        o.addProperty("maxMemberNum", t == null ? 4 : t.maxMemberNum);
        o.addProperty("memberNum", t == null ? 0 : t.memberNum());
        o.addProperty("tourId", t == null ? "" : t.id);
        for (int i = 1; i <= 4; i++) {
            Seat s = t == null ? new Seat() : t.seats[i];
            String p = "seat" + i;
            o.addProperty(p + "MemberId", s.memberId);
            o.addProperty(p + "MemberNickName", s.memberId > 0 ? nick(s.memberId) : "");
            o.addProperty(p + "MemberDistance", t == null || i == 1 || s.memberId <= 0 ? 0
                    : Math.max(0, meters(s.fromLat, s.fromLon, t.seats[1].fromLat, t.seats[1].fromLon)));
            o.addProperty(p + "FeeOffPercent", 0);
            o.addProperty(p + "MemberSamewayId", s.samewayId);
            if (i > 1) o.addProperty(p + "Payed", s.payed);
        }
        o.addProperty("seat3OldPrice", t == null || t.seats[3].memberId <= 0 ? ""
                : yuan(fare(t.seats[3].fromLat, t.seats[3].fromLon, t.seats[3].toLat, t.seats[3].toLon)));
        return o;
    }

    JsonObject circleJson(Circle c) {
        JsonObject o = new JsonObject();
        o.addProperty("samewayId", c.id);
        o.addProperty("type", c.type);
        o.addProperty("name", c.name);
        o.addProperty("userId", c.userId);
        o.addProperty("startTime", c.startTime);
        o.addProperty("wayAddrId", c.routeId);
        o.addProperty("hasUnreadMsg", c.hasUnread);
        if (c.lastestMsg != null) o.add("lastestMsg", c.lastestMsg);
        o.addProperty("friendSamewayId", 0);
        o.addProperty("fromWhere", c.fromWhere);
        o.addProperty("toWhere", c.toWhere);
        o.addProperty("fromWhereLat", c.fromLat);
        o.addProperty("fromWhereLon", c.fromLon);
        o.addProperty("toWhereLat", c.toLat);
        o.addProperty("toWhereLon", c.toLon);
        return o;
    }

    JsonObject routeJson(Circle c) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", c.userId);
        o.addProperty("id", c.routeId);
        o.addProperty("samewayId", c.id);
        o.addProperty("tourDistance", Math.max(0, meters(c.fromLat, c.fromLon, c.toLat, c.toLon)));
        o.addProperty("tourType", c.type);
        o.addProperty("fromWhere", c.fromWhere);
        o.addProperty("fromWhereLon", c.fromLon);
        o.addProperty("fromWhereLat", c.fromLat);
        o.addProperty("toWhere", c.toWhere);
        o.addProperty("toWhereLon", c.toLon);
        o.addProperty("toWhereLat", c.toLat);
        o.addProperty("startTime", c.startTime);
        o.addProperty("addTime", String.valueOf(c.addTime));
        o.addProperty("name", c.name);
        return o;
    }

    /** Friend row as seen by {@code me}: other = the other user, mine/his = the two circles. */
    JsonObject friendRow(int rowId, int me, User other, Circle mine, Circle his, int status, long addTime) {
        JsonObject o = new JsonObject();
        o.addProperty("count", 0);
        o.addProperty("friendId", other.id);
        o.addProperty("samewayId", mine == null ? 0 : mine.id);
        o.addProperty("friendStatus", status);
        o.addProperty("addTime", addTime);
        o.addProperty("userId", me);
        o.addProperty("id", rowId);
        o.addProperty("nickName", other.nickName);
        o.addProperty("sameWayPercent", sameWayPercent(mine, his));
        o.addProperty("sex", other.sex);
        o.addProperty("friendSamewayId", his == null ? 0 : his.id);
        o.addProperty("startTime", his == null ? "" : his.startTime);
        o.addProperty("fromWhere", his == null ? "" : his.fromWhere);
        o.addProperty("toWhere", his == null ? "" : his.toWhere);
        o.addProperty("samewayName", his == null ? (mine == null ? "" : mine.name) : his.name);
        o.addProperty("time", addTime);
        return o;
    }

    /** SingleInvite / ContentSInvite / AcceptFriendInvite shape (both nick spellings are sent). */
    static JsonObject invite(int from, int fromCircle, int to, int toCircle, int msgType, String circleName, String text, String nick, String startTime) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", from);
        o.addProperty("samewayId", fromCircle);
        o.addProperty("friendId", to);
        o.addProperty("msgType", msgType);
        o.addProperty("time", System.currentTimeMillis());
        o.addProperty("friendSamewayId", toCircle);
        o.addProperty("sameWayNameInfo", s(circleName));
        o.addProperty("content", s(text));
        o.addProperty("nickname", s(nick));
        o.addProperty("nickName", s(nick));
        o.addProperty("startTime", s(startTime));
        return o;
    }

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageSize <= 0) pageSize = 10;
        int from = Math.max(0, pageNum) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static JsonArray array(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }
}
