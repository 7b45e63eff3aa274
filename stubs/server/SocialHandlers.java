// Part of the stand-in for the app's backend (the real one cannot be had), doing the work in
// memory: same-way circles and their routes, recommendations, friend requests and friends,
// profiles, blacklist, impression labels, nearby users, single chat and team invitations
// (pushes 3001-3003 and 3008-3014; queued for offline users until their next login).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

final class SocialHandlers {

    static final int RECOMMEND_MIN = 30;      // sameWayPercent needed to be recommended (1113)
    static final int DISCOVER_MIN = 60;       // ... to get a 3008 "found a fellow traveller" push
    static final long INVITE_TTL = 24 * 3600 * 1000L;

    private final BackendServer srv;
    private final State st;

    SocialHandlers(BackendServer srv) { this.srv = srv; this.st = srv.state; }

    static JsonObject emptyDetail() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "userType", "samewayId", "maritalStatus", "sex", "likePercent", "sameWayPercent", "popularity", "experience", "friendId"})
            o.addProperty(k, 0);
        for (String k : new String[]{"nickName", "job", "city", "age", "company", "signature"}) o.addProperty(k, "");
        o.add("impression", new JsonArray());
        return o;
    }

    private static State.Seat seatFrom(State.Circle c) {
        State.Seat s = new State.Seat();
        if (c != null) {
            s.from = c.fromWhere; s.fromLon = c.fromLon; s.fromLat = c.fromLat;
            s.to = c.toWhere; s.toLon = c.toLon; s.toLat = c.toLat;
            s.samewayId = c.id;
        }
        return s;
    }

    private boolean service(State.User u) { return u.userType == 1 || u.id == 2 || u.id == 5; }

    // ------------------------------------------------------------------ circles and routes

    /** 1108: all my circles (paging ignored: the client merges them into its six defaults). */
    void myCircles(BackendServer.Req r) {
        int uid = r.i("userId");
        State.User u = st.user(uid);
        if (u == null) { srv.reply(r, uid == -1 ? 0 : -9, new JsonArray()); return; }
        JsonArray a = new JsonArray();
        for (State.Circle c : st.circlesOf(u.id)) a.add(st.circleJson(c));
        srv.reply(r, 0, a);
    }

    void route(BackendServer.Req r) {
        State.Circle c = st.circles.get(r.i("samewayId"));
        if (c == null || !c.hasRoute()) { srv.reply(r, -1, "尚未设置路线"); return; }
        srv.reply(r, 0, st.routeJson(c));
    }

    void setRoute(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) { srv.reply(r, -1, "请先登录"); return; }
        State.Seat s = TeamHandlers.route(r);
        String name = r.s("name").trim(), time = r.s("startTime").trim();
        if (Double.isNaN(State.parseD(s.fromLat)) || Double.isNaN(State.parseD(s.fromLon))
                || Double.isNaN(State.parseD(s.toLat)) || Double.isNaN(State.parseD(s.toLon))) {
            srv.reply(r, -1, "请选择出发地和目的地");
            return;
        }
        if (State.minutes(time) < 0) { srv.reply(r, -1, "请选择出发时间"); return; }
        State.Circle c;
        if (r.i("samewayId") > 0) {
            c = st.circleOf(u.id, r.i("samewayId"));
            if (c == null) { srv.reply(r, -1, "同路圈不存在"); return; }
        } else {
            c = null;
            for (State.Circle x : st.circlesOf(u.id)) if (x.name.equals(name)) c = x;
            if (c == null) {
                if (!Arrays.asList(State.DEFAULT_CIRCLES).contains(name)) { srv.reply(r, -1, "同路圈不存在，请先创建"); return; }
                c = new State.Circle();
                c.id = st.nextCircleId++;
                c.userId = u.id; c.type = 1; c.cap = 20; c.name = name;
                st.circles.put(c.id, c);
            }
        }
        c.fromWhere = s.from; c.fromLon = s.fromLon; c.fromLat = s.fromLat;
        c.toWhere = s.to; c.toLon = s.toLon; c.toLat = s.toLat;
        c.startTime = time;
        if (c.routeId == 0) c.routeId = st.nextRowId++;
        srv.reply(r, 0, "路线设置成功");
        // tell owners of similar routes about the new fellow traveller (3008)
        for (State.Circle his : st.circles.values()) {
            if (his.userId == u.id || !his.hasRoute() || st.blocked(u.id, his.userId)) continue;
            if (State.sameWayPercent(c, his) < DISCOVER_MIN || st.friendship(his.userId, u.id, his.id) != null) continue;
            srv.push(r.out, his.userId, 3008, 0, State.invite(u.id, c.id, his.userId, his.id, 6, his.name,
                    "发现同路乘客，快去加ta好友吧", u.nickName, c.startTime), true);
        }
    }

    // ------------------------------------------------------------------ people and recommendations

    /** The best (my circle, his circle, percent) pair between two users; mine restricted to onlyMine when > 0. */
    private Object[] bestPair(int me, int other, int onlyMine) {
        Object[] best = null;
        for (State.Circle his : st.circlesOf(other)) {
            if (!his.hasRoute()) continue;
            List<State.Circle> mine = st.circlesOf(me);
            if (mine.isEmpty() && best == null) best = new Object[]{null, his, 0};
            for (State.Circle m : mine) {
                if (onlyMine > 0 && m.id != onlyMine) continue;
                int p = State.sameWayPercent(m, his);
                if (best == null || p > (Integer) best[2]) best = new Object[]{m, his, p};
            }
        }
        return best;
    }

    void people(BackendServer.Req r) {
        int me = r.i("userId");
        List<Object[]> rows = new ArrayList<>();
        for (State.User o : st.users.values()) {
            if (o.id == me || service(o) || st.blocked(me, o.id)) continue;
            Object[] p = bestPair(me, o.id, 0);
            if (p != null) rows.add(new Object[]{o, p[1], p[2]});
        }
        rows.sort((a, b) -> (int) b[2] != (int) a[2] ? (int) b[2] - (int) a[2] : ((State.User) a[0]).id - ((State.User) b[0]).id);
        JsonArray a = new JsonArray();
        for (Object[] row : State.page(rows, r.i("pageNum"), r.i("pageSize", 10))) {
            State.User o = (State.User) row[0];
            State.Circle his = (State.Circle) row[1];
            JsonObject j = new JsonObject();
            j.addProperty("userId", o.id);
            j.addProperty("samewayId", his.id);
            j.addProperty("maritalStatus", o.maritalStatus);
            j.addProperty("nickName", o.nickName);
            j.addProperty("sex", o.sex);
            j.addProperty("job", o.job);
            j.addProperty("city", o.city);
            j.addProperty("age", o.age);
            j.addProperty("friendId", o.id);
            j.addProperty("company", o.company);
            j.addProperty("foundTime", String.valueOf(his.addTime));
            j.addProperty("likePercent", st.likePercent(o));
            j.addProperty("sameWayPercent", (Integer) row[2]);
            j.addProperty("status", st.friendship(me, o.id, 0) != null ? 1 : 0);
            j.addProperty("userType", o.userType);
            j.addProperty("fromWhere", his.fromWhere);
            j.addProperty("toWhere", his.toWhere);
            j.addProperty("startTime", his.startTime);
            j.addProperty("samewayName", his.name);
            a.add(j);
        }
        srv.reply(r, 0, a);
    }

    /** 1113: applicants to my circle(s) (friendStatus -1) then recommended people (-2). */
    void newPeople(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) { srv.reply(r, -2, "请先登录"); return; }
        int only = r.i("samewayId");
        List<State.Circle> mine = new ArrayList<>();
        for (State.Circle c : st.circlesOf(u.id)) if (c.hasRoute() && (only == 0 || c.id == only)) mine.add(c);
        if (only > 0 && st.circleOf(u.id, only) == null) { srv.reply(r, -1, "同路圈不存在"); return; }
        if (mine.isEmpty()) { srv.reply(r, -3, "您还没有设置出行路线"); return; }
        List<JsonObject> rows = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (State.FriendRequest q : st.requests) {
            State.Circle m = st.circleOf(u.id, q.toCircle);
            if (q.toId != u.id || (only > 0 && q.toCircle != only) || m == null) continue;
            State.User from = st.user(q.fromId);
            if (from == null || st.blocked(u.id, from.id)) continue;
            rows.add(st.friendRow(0, u.id, from, m, st.circles.get(q.fromCircle), -1, q.time));
            seen.add(from.id);
        }
        List<Object[]> rec = new ArrayList<>();
        for (State.User o : st.users.values()) {
            if (o.id == u.id || service(o) || seen.contains(o.id) || st.blocked(u.id, o.id)) continue;
            Object[] best = null;
            for (State.Circle m : mine) {
                if (st.friendship(u.id, o.id, m.id) != null) continue;
                for (State.Circle his : st.circlesOf(o.id)) {
                    if (!his.hasRoute() || pending(u.id, m.id, o.id)) continue;
                    int p = State.sameWayPercent(m, his);
                    if (p >= RECOMMEND_MIN && (best == null || p > (Integer) best[3])) best = new Object[]{o, m, his, p};
                }
            }
            if (best != null) rec.add(best);
        }
        rec.sort((a, b) -> (Integer) b[3] - (Integer) a[3]);
        for (Object[] x : rec) rows.add(st.friendRow(0, u.id, (State.User) x[0], (State.Circle) x[1], (State.Circle) x[2], -2, ((State.Circle) x[2]).addTime));
        srv.reply(r, 0, State.array(State.page(rows, r.i("pageNum"), r.i("pageSize", 10))));
    }

    private boolean pending(int from, int fromCircle, int to) {
        for (State.FriendRequest q : st.requests) if (q.fromId == from && q.fromCircle == fromCircle && q.toId == to) return true;
        return false;
    }

    /** 1101: my friends in one circle, plus the circle team I am in (seat1MemberId 0 when none). */
    void circleFriends(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        State.Circle c = u == null ? null : st.circleOf(u.id, r.i("samewayId"));
        JsonObject content = new JsonObject();
        if (c == null) {
            content.add("friends", new JsonArray());
            content.add("tour", st.teamTour(null));
            srv.reply(r, -1, content);
            return;
        }
        c.hasUnread = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (State.Friendship f : st.friendships) {
            if (f.userId != u.id || f.samewayId != c.id) continue;
            State.User o = st.user(f.friendId);
            if (o != null) rows.add(st.friendRow(f.id, u.id, o, c, st.circles.get(f.friendSamewayId), 1, f.addTime));
        }
        State.Tour t = st.currentTour(u);
        content.add("friends", State.array(State.page(rows, r.i("pageNum"), r.i("pageSize", 10))));
        content.add("tour", st.teamTour(t != null && t.type == 2 ? t : null));
        srv.reply(r, 0, content);
    }

    void detail(BackendServer.Req r, int targetId) {
        State.User u = st.user(targetId);
        if (u == null) { srv.reply(r, -1, emptyDetail()); return; }
        srv.reply(r, 0, st.detailJson(u, st.user(r.i("userId")), 0));
    }

    void findByTel(BackendServer.Req r) {
        State.User u = st.byTel.get(r.s("tel").trim());
        if (u == null) { srv.reply(r, -1, "该用户不存在"); return; }
        if (u.id == r.i("userId")) { srv.reply(r, -1, "不能添加自己为好友"); return; }
        srv.reply(r, 0, st.detailJson(u, st.user(r.i("userId")), 0));
    }

    /** 1112: my circles this person can be added to, each with the person's matching circle. */
    void circlesForFriend(BackendServer.Req r) {
        State.User me = st.user(r.i("userId")), o = st.user(r.i("friendId"));
        if (me == null) { srv.reply(r, -1, "请先登录"); return; }
        if (o == null || o.id == me.id) { srv.reply(r, -1, "用户不存在"); return; }
        if (st.blocked(me.id, o.id)) { srv.reply(r, -1, "无法添加该用户"); return; }
        JsonArray a = new JsonArray();
        boolean any = false;
        for (State.Circle m : st.circlesOf(me.id)) {
            any = true;
            if (st.friendship(me.id, o.id, m.id) != null) continue;
            State.Circle his = matching(m, o.id);
            JsonObject j = st.circleJson(m);
            j.addProperty("friendSamewayId", his == null ? 0 : his.id);
            a.add(j);
        }
        if (!any) { srv.reply(r, -1, "您还没有同路圈，请先设置出行路线"); return; }
        if (a.size() == 0) { srv.reply(r, -1, "你们已经是同路好友"); return; }
        srv.reply(r, 0, a);
    }

    /** The other user's circle matching mine: same name, else the most similar route, else any. */
    private State.Circle matching(State.Circle mine, int other) {
        State.Circle best = null;
        int bestP = -1;
        for (State.Circle his : st.circlesOf(other)) {
            if (his.name.equals(mine.name)) return his;
            int p = State.sameWayPercent(mine, his);
            if (p > bestP) { bestP = p; best = his; }
        }
        return best;
    }

    // ------------------------------------------------------------------ friend requests

    void applyFriend(BackendServer.Req r) {
        State.User me = st.user(r.i("userId")), o = st.user(r.i("friendId"));
        if (me == null || o == null || me.id == o.id || service(o)) { srv.reply(r, -1, "用户不存在"); return; }
        if (st.blocked(me.id, o.id)) { srv.reply(r, -1, "无法添加该用户"); return; }
        State.Circle mine = st.circleOf(me.id, r.i("samewayId"));
        if (mine == null) { srv.reply(r, -1, "同路圈不存在"); return; }
        State.Circle his = r.i("friendSamewayId") > 0 ? st.circleOf(o.id, r.i("friendSamewayId")) : matching(mine, o.id);
        if (his == null) { srv.reply(r, -1, "对方还没有设置同路路线"); return; }
        if (st.friendship(me.id, o.id, mine.id) != null) { srv.reply(r, 0, "你们已经是同路好友"); return; }
        if (st.friendCount(mine.id) >= mine.cap) { srv.reply(r, -1, "同路圈人数已满"); return; }
        for (State.FriendRequest q : st.requests) {
            if (q.fromId == o.id && q.toId == me.id && q.toCircle == mine.id && q.fromCircle == his.id) {   // crossed requests
                if (st.friendCount(his.id) >= his.cap) { srv.reply(r, -1, "对方同路圈人数已满"); return; }
                st.requests.remove(q);
                befriend(me, mine, o, his, r.out);
                srv.reply(r, 0, "添加好友成功");
                return;
            }
        }
        if (pending(me.id, mine.id, o.id)) { srv.reply(r, 0, "已申请，等待对方通过"); return; }
        State.FriendRequest q = new State.FriendRequest();
        q.fromId = me.id; q.fromCircle = mine.id; q.toId = o.id; q.toCircle = his.id; q.time = System.currentTimeMillis();
        st.requests.add(q);
        srv.push(r.out, o.id, 3012, 0, State.invite(me.id, mine.id, o.id, his.id, 4, his.name, me.nickName + "申请加入", me.nickName, mine.startTime), true);
        srv.reply(r, 0, "申请已发送");
    }

    void acceptFriend(BackendServer.Req r) {
        State.User me = st.user(r.i("userId")), o = st.user(r.i("friendId"));
        if (me == null || o == null) { srv.reply(r, -1, "用户不存在"); return; }
        State.FriendRequest found = null;
        for (State.FriendRequest q : st.requests) {
            if (q.fromId == o.id && q.toId == me.id && (r.i("samewayId") == 0 || q.toCircle == r.i("samewayId"))
                    && (r.i("friendSamewayId") == 0 || q.fromCircle == r.i("friendSamewayId"))) found = q;
        }
        if (found == null) { srv.reply(r, -1, "好友申请不存在或已处理"); return; }
        State.Circle mine = st.circles.get(found.toCircle), his = st.circles.get(found.fromCircle);
        if (mine == null || his == null) { st.requests.remove(found); srv.reply(r, -1, "同路圈不存在"); return; }
        if (st.friendCount(mine.id) >= mine.cap || st.friendCount(his.id) >= his.cap) { srv.reply(r, -1, "同路圈人数已满"); return; }
        st.requests.remove(found);
        befriend(me, mine, o, his, r.out);
        srv.reply(r, 0, "添加好友成功");
    }

    /** Makes a and b friends in (ca, cb) and tells b (3013). */
    private void befriend(State.User a, State.Circle ca, State.User b, State.Circle cb, List<Object[]> out) {
        long now = System.currentTimeMillis();
        for (int[] p : new int[][]{{a.id, b.id, ca.id, cb.id}, {b.id, a.id, cb.id, ca.id}}) {
            if (st.friendship(p[0], p[1], p[2]) != null) continue;
            State.Friendship f = new State.Friendship();
            f.id = st.nextRowId++; f.userId = p[0]; f.friendId = p[1]; f.samewayId = p[2]; f.friendSamewayId = p[3]; f.addTime = now;
            st.friendships.add(f);
        }
        srv.push(out, b.id, 3013, 0, State.invite(a.id, ca.id, b.id, cb.id, 4, cb.name, a.nickName + "同意加入", a.nickName, ca.startTime), true);
    }

    void deleteFriend(BackendServer.Req r) {
        int me = r.i("userId"), other = r.i("friendId"), circle = r.i("samewayId");
        State.Friendship mine = st.friendship(me, other, circle);
        if (mine == null) { srv.reply(r, -1, "你们不是同路好友"); return; }
        st.friendships.remove(mine);
        State.Friendship back = st.friendship(other, me, mine.friendSamewayId);
        if (back != null) st.friendships.remove(back);
        State.Circle c = st.circles.get(mine.samewayId);
        // friendId is the remover's id: the client deletes its local rows with that friendId
        srv.push(r.out, other, 3014, 0, State.invite(me, mine.samewayId, me, mine.friendSamewayId, 7,
                c == null ? "" : c.name, st.nick(me) + "已将你移出同路圈", st.nick(me), c == null ? "" : c.startTime), true);
        srv.reply(r, 0, "删除成功");
    }

    // ------------------------------------------------------------------ blacklist

    void addBlack(BackendServer.Req r) {
        State.User me = st.user(r.i("userId")), o = st.user(r.i("friendId"));
        if (me == null || o == null || me.id == o.id) { srv.reply(r, -1, "用户不存在"); return; }
        if (service(o)) { srv.reply(r, -1, "不能拉黑客服"); return; }
        for (State.BlackRow b : st.blacklist) if (b.userId == me.id && b.friendId == o.id) { srv.reply(r, 0, "已在黑名单中"); return; }
        State.BlackRow b = new State.BlackRow();
        b.id = st.nextRowId++; b.userId = me.id; b.friendId = o.id; b.addTime = System.currentTimeMillis();
        st.blacklist.add(b);
        st.friendships.removeIf(f -> (f.userId == me.id && f.friendId == o.id) || (f.userId == o.id && f.friendId == me.id));
        st.requests.removeIf(q -> (q.fromId == me.id && q.toId == o.id) || (q.fromId == o.id && q.toId == me.id));
        srv.reply(r, 0, "拉黑成功");
    }

    void blacklist(BackendServer.Req r) {
        int me = r.i("userId");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = st.blacklist.size() - 1; i >= 0; i--) {
            State.BlackRow b = st.blacklist.get(i);
            if (b.userId != me) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("friendId", b.friendId);
            o.addProperty("nickName", st.nick(b.friendId));
            o.addProperty("addTime", String.valueOf(b.addTime));
            rows.add(o);
        }
        srv.reply(r, 0, State.array(State.page(rows, r.i("pageNum"), r.i("pageSize", 20))));
    }

    void deleteBlack(BackendServer.Req r) {
        int id = r.i("id");
        for (State.BlackRow b : st.blacklist) {
            if (b.id != id) continue;
            if (r.conn.userId != 0 && r.conn.userId != b.userId) { srv.reply(r, -1, "无权操作"); return; }
            st.blacklist.remove(b);
            srv.reply(r, 0, "已移出黑名单");
            return;
        }
        srv.reply(r, -1, "黑名单记录不存在");
    }

    // ------------------------------------------------------------------ impression labels

    void labels(BackendServer.Req r) {
        State.User member = st.user(r.i("userId"));
        List<State.Label> all = new ArrayList<>(st.labels.values());
        int size = r.i("pageSize", 10) > 0 ? r.i("pageSize", 10) : 10;
        int pages = Math.max(1, (all.size() + size - 1) / size);
        JsonArray a = new JsonArray();
        for (State.Label l : State.page(all, Math.floorMod(r.i("pageNum"), pages), size)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("name", l.name);
            o.addProperty("num", member == null ? 0 : member.impressions.getOrDefault(l.id, 0));
            a.add(o);
        }
        srv.reply(r, 0, a);
    }

    void addLabels(BackendServer.Req r) {
        State.User me = st.user(r.i("userId")), o = st.user(r.i("friendId"));
        List<String> names = new ArrayList<>();
        for (String n : r.s("labels").split("[,，]")) if (!n.trim().isEmpty() && !names.contains(n.trim())) names.add(n.trim());
        if (me == null || o == null || me.id == o.id || names.isEmpty() || names.size() > 5) { srv.reply(r, -1, new JsonArray()); return; }
        for (String n : names) if (n.length() > 10) { srv.reply(r, -1, new JsonArray()); return; }
        for (String n : names) o.impressions.merge(st.label(n).id, 1, Integer::sum);
        JsonObject add = new JsonObject();
        add.addProperty("userId", me.id);
        add.addProperty("friendId", o.id);
        add.addProperty("labels", String.join(",", names));
        JsonArray a = new JsonArray();
        a.add(add);
        srv.reply(r, 0, a);
    }

    void myLabels(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        srv.reply(r, u == null ? -1 : 0, u == null ? new JsonArray() : st.impressionsJson(u));
    }

    void deleteLabel(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null || u.impressions.remove(r.i("impressionLabelId")) == null) { srv.reply(r, -1, "该印象标签不存在"); return; }
        srv.reply(r, 0, "删除成功");
    }

    // ------------------------------------------------------------------ nearby users

    void nearUsers(BackendServer.Req r) {
        String lat = r.s("fromWhereLat"), lon = r.s("fromWhereLon");
        State.User me = st.user(r.conn.userId);
        if (me != null && !Double.isNaN(State.parseD(lat)) && !Double.isNaN(State.parseD(lon))) { me.lat = lat; me.lon = lon; }
        JsonArray a = new JsonArray();
        for (State.User u : st.users.values()) {
            if (me != null && u.id == me.id) continue;
            int d = State.meters(lat, lon, u.lat, u.lon);
            if (d < 0 || d > 5000) continue;
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("fromWhereLat", State.parseD(u.lat));
            o.addProperty("fromWhereLon", State.parseD(u.lon));
            a.add(o);
        }
        srv.reply(r, Double.isNaN(State.parseD(lat)) ? -1 : 0, a);
    }

    // ------------------------------------------------------------------ single chat and invitations

    private JsonObject lastest(int msgType, int from, int to, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("msgType", msgType);
        o.addProperty("msgId", st.nextMsgId++);
        o.addProperty("userId", from);
        o.addProperty("friendId", to);
        o.addProperty("content", content);
        o.addProperty("time", String.valueOf(System.currentTimeMillis()));
        return o;
    }

    /** 3001/3002/3003: forwarded to friendId (queued when offline); never echoed to the sender. */
    void singleMessage(BackendServer.Req r) {
        State.User from = st.user(r.i("userId")), to = st.user(r.i("friendId"));
        if (from == null || to == null || from.id == to.id || r.s("content").isEmpty() || st.blocked(from.id, to.id)) {
            BackendServer.log("single message dropped");
            return;
        }
        JsonObject m = r.c.deepCopy();
        if (r.l("time") <= 0) m.addProperty("time", System.currentTimeMillis());
        m.addProperty("msgType", r.type == 3001 ? 1 : r.type == 3002 ? 2 : 3);
        srv.push(r.out, to.id, r.type, 0, m, true);
        JsonObject last = lastest(m.get("msgType").getAsInt(), from.id, to.id, r.s("content"));
        State.Circle hisCircle = st.circleOf(to.id, r.i("friendSamewayId"));
        if (hisCircle != null) { hisCircle.lastestMsg = last; hisCircle.hasUnread = 1; }
        State.Circle myCircle = st.circleOf(from.id, r.i("samewayId"));
        if (myCircle != null) myCircle.lastestMsg = last;
    }

    private void recordInvite(int from, int to, int fromCircle, int toCircle, String startTime) {
        State.Invite i = new State.Invite();
        i.fromId = from; i.toId = to; i.fromCircle = fromCircle; i.toCircle = toCircle;
        i.time = System.currentTimeMillis(); i.startTime = startTime;
        st.invites.add(i);
    }

    void singleInvite(BackendServer.Req r) {
        State.User from = st.user(r.i("userId")), to = st.user(r.i("friendId"));
        if (from == null || to == null || from.id == to.id || st.blocked(from.id, to.id)) { BackendServer.log("invite dropped"); return; }
        JsonObject m = r.c.deepCopy();
        m.addProperty("time", System.currentTimeMillis());
        if (r.s("nickname").isEmpty()) m.addProperty("nickname", from.nickName);
        if (!m.has("sameWayNameInfo")) m.addProperty("sameWayNameInfo", "");
        if (!m.has("startTime")) m.addProperty("startTime", "");
        recordInvite(from.id, to.id, r.i("samewayId"), r.i("friendSamewayId"), r.s("startTime"));
        srv.push(r.out, to.id, 3009, 0, m, true);
    }

    /** 3010: one SingleInvite per friend of the sender's circle. */
    void groupInvite(BackendServer.Req r) {
        State.User from = st.user(r.i("userId"));
        State.Circle c = from == null ? null : st.circleOf(from.id, r.i("samewayId"));
        if (c == null) { BackendServer.log("group invite dropped (no such circle)"); return; }
        for (State.Friendship f : new ArrayList<>(st.friendships)) {
            if (f.userId != from.id || f.samewayId != c.id || st.blocked(from.id, f.friendId)) continue;
            JsonObject m = State.invite(from.id, c.id, f.friendId, f.friendSamewayId, r.i("msgType", 5),
                    r.s("sameWayNameInfo"), r.s("content"), from.nickName, r.s("startTime"));
            recordInvite(from.id, f.friendId, c.id, f.friendSamewayId, r.s("startTime"));
            srv.push(r.out, f.friendId, 3010, 0, m, true);
        }
    }

    /** 3011: accept an invitation: join the inviter's team, or start a circle team (type 2) with the inviter as captain. */
    void acceptInvite(BackendServer.Req r) {
        State.User me = st.user(r.i("userId")), inviter = st.user(r.i("friendId"));
        State.Tour none = new State.Tour();
        none.id = "";
        State.Invite inv = null;
        if (me != null && inviter != null) {
            for (State.Invite i : st.invites)
                if (i.fromId == inviter.id && i.toId == me.id && System.currentTimeMillis() - i.time < INVITE_TTL) inv = i;
        }
        if (inv == null) { srv.reply(r, -2, st.teamInfo(none)); return; }
        State.Tour t = st.currentTour(inviter);
        if (t != null && t.has(me.id)) { srv.reply(r, 0, st.teamInfo(t)); return; }
        if (t != null && (TeamHandlers.freeSeat(t) == 0 || srv.teams.blockedWith(t, me.id))) { srv.reply(r, -1, st.teamInfo(t)); return; }
        State.Tour mine = st.currentTour(me);
        if (mine != null) srv.teams.leave(mine, me, r.out);
        State.Circle myCircle = st.circleOf(me.id, r.i("samewayId") > 0 ? r.i("samewayId") : inv.toCircle);
        State.Circle hisCircle = st.circleOf(inviter.id, r.i("friendSamewayId") > 0 ? r.i("friendSamewayId") : inv.fromCircle);
        if (t == null) {
            String start = !r.s("startTime").trim().isEmpty() ? r.s("startTime").trim() : inv.startTime;
            State.Seat capRoute = hisCircle != null ? seatFrom(hisCircle) : seatFrom(myCircle);
            t = srv.teams.newTour(inviter, 2, capRoute, start, r.s("city"));
        }
        State.Seat myRoute = myCircle != null && myCircle.hasRoute() ? seatFrom(myCircle) : seatFrom(null);
        if (myCircle == null || !myCircle.hasRoute()) { myRoute.copyRoute(t.seats[1]); myRoute.samewayId = myCircle == null ? 0 : myCircle.id; }
        srv.teams.sit(t, me, myRoute, TeamHandlers.freeSeat(t));
        st.invites.remove(inv);
        srv.reply(r, 0, st.teamInfo(t));
        srv.teams.notifyOthers(t, me.id, r.out);
    }
}
