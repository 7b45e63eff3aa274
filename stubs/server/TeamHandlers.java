// Part of the stand-in for the app's backend (the real one cannot be had), doing the work in
// memory: ride-sharing teams ("tours") with four seats and a captain in seat 1 - matching and
// creating teams, seats, filters, fares, leaving/dissolving, likes, providers - and team chat
// (3004-3006 pushed to the other members, missed messages re-pushed on 3007).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

final class TeamHandlers {

    private final BackendServer srv;
    private final State st;

    TeamHandlers(BackendServer srv) { this.srv = srv; this.st = srv.state; }

    // ------------------------------------------------------------------ team primitives (shared with SocialHandlers)

    State.Tour newTour(State.User captain, int type, State.Seat route, String startTime, String city) {
        State.Tour t = new State.Tour();
        t.id = "T" + (100000 + st.nextTourNo++);
        t.type = type;
        t.startTime = startTime == null ? "" : startTime.trim();
        t.city = city == null ? "" : city;
        t.maxMemberNum = Math.max(2, Math.min(4, captain.filterMaxMember));
        t.name = (route.from.isEmpty() ? "出发地" : route.from) + "-" + (route.to.isEmpty() ? "目的地" : route.to);
        t.oldPrice = State.fare(route.fromLat, route.fromLon, route.toLat, route.toLon);
        t.totalFee = t.oldPrice;
        st.tours.put(t.id, t);
        sit(t, captain, route, 1);
        BackendServer.log("team " + t.id + " created by " + captain.id + " (type " + type + ")");
        return t;
    }

    void sit(State.Tour t, State.User u, State.Seat route, int seat) {
        State.Seat s = t.seats[seat];
        s.clear();
        s.memberId = u.id;
        s.copyRoute(route);
        u.tourId = t.id;
        if (t.ever.add(u.id)) u.tourHistory.add(t.id);
    }

    /** First open empty seat 2..4 while the team is below its member limit, else 0. */
    static int freeSeat(State.Tour t) {
        if (t.status != 0 || t.memberNum() >= t.maxMemberNum) return 0;
        for (int i = 2; i <= 4; i++) if (t.seats[i].memberId == 0) return i;
        return 0;
    }

    void notifyOthers(State.Tour t, int except, List<Object[]> out) {
        JsonObject team = st.teamInfo(t);
        for (int m : t.members()) if (m != except) srv.push(out, m, 2001, 0, team, false);
    }

    /** Takes the user out of a team; a captain leaving ends the team (2003 to the others). */
    void leave(State.Tour t, State.User u, List<Object[]> out) {
        if (t.captain() == u.id) {
            for (int m : t.members()) {
                State.User x = st.user(m);
                if (x != null && t.id.equals(x.tourId)) x.tourId = "";
                if (m != u.id) srv.push(out, m, 2003, 0, "团长已解散小队", false);
            }
            t.status = t.status == 1 ? 2 : 3;
            t.ended = System.currentTimeMillis();
            BackendServer.log("team " + t.id + " ended by its captain " + u.id);
        } else {
            for (int i = 2; i <= 4; i++) if (t.seats[i].memberId == u.id) t.seats[i].clear();
            if (t.id.equals(u.tourId)) u.tourId = "";
            notifyOthers(t, u.id, out);
        }
    }

    static State.Seat route(BackendServer.Req r) {
        State.Seat s = new State.Seat();
        s.from = r.s("fromWhere"); s.fromLon = r.s("fromWhereLon"); s.fromLat = r.s("fromWhereLat");
        s.to = r.s("toWhere"); s.toLon = r.s("toWhereLon"); s.toLat = r.s("toWhereLat");
        return s;
    }

    private State.User user(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) srv.reply(r, -1, null);
        return u;
    }

    /** The team named by tourId if the user is in it, else the user's current team; replies -1 when none. */
    private State.Tour myTour(BackendServer.Req r, State.User u) {
        State.Tour t = st.tours.get(r.s("tourId"));
        if (t == null || !t.active() || !t.has(u.id)) t = st.currentTour(u);
        if (t == null) srv.reply(r, -1, null);
        return t;
    }

    // ------------------------------------------------------------------ 1201 / 1202

    void findTeam(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        int type = r.i("tourType");
        String tourId = r.s("tourId").trim();
        State.Seat me = route(r);
        if (!Double.isNaN(State.parseD(me.fromLat)) && !Double.isNaN(State.parseD(me.fromLon))) { u.lat = me.fromLat; u.lon = me.fromLon; }
        State.Tour cur = st.currentTour(u);
        if (!tourId.isEmpty()) {                                   // join a given (scanned / invited) team
            State.Tour t = st.tours.get(tourId);
            if (t == null || !t.active()) { srv.reply(r, -1, null); return; }
            if (t.has(u.id)) { srv.reply(r, 0, st.teamInfo(t)); return; }
            int seat = freeSeat(t);
            if (seat == 0 || blockedWith(t, u.id)) { srv.reply(r, -1, null); return; }
            if (cur != null) leave(cur, u, r.out);
            sit(t, u, me, seat);
            srv.reply(r, 0, st.teamInfo(t));
            notifyOthers(t, u.id, r.out);
            return;
        }
        if (cur != null) { srv.reply(r, 0, st.teamInfo(cur)); return; }
        if (type == 0) {
            State.Tour best = null;
            int bestScore = Integer.MAX_VALUE;
            int maxDist = r.i("maxDistance") > 0 ? r.i("maxDistance") : u.filterMaxDistance;
            for (State.Tour t : st.tours.values()) {
                if (t.type != 0 || t.status != 0 || freeSeat(t) == 0 || blockedWith(t, u.id)) continue;
                State.User cap = st.user(t.captain());
                if (!sexOk(cap.filterSex, u.sex) || !sexOk(u.filterSex, cap.sex)) continue;
                if (!sameDeparture(t.startTime, r.s("startTime"))) continue;
                State.Seat c = t.seats[1];
                int d1 = State.meters(me.fromLat, me.fromLon, c.fromLat, c.fromLon);
                int d2 = State.meters(me.toLat, me.toLon, c.toLat, c.toLon);
                if (d1 < 0 || d2 < 0 || d1 > maxDist || d1 > Math.max(cap.filterMaxDistance, 200)) continue;
                if (d2 > Math.max(3000, 2 * maxDist)) continue;
                if (d1 + d2 < bestScore) { bestScore = d1 + d2; best = t; }
            }
            if (best != null) {
                sit(best, u, me, freeSeat(best));
                srv.reply(r, 0, st.teamInfo(best));
                notifyOthers(best, u.id, r.out);
                return;
            }
        }
        State.Tour t = newTour(u, type == 1 || type == 2 ? type : 0, me, r.s("startTime"), r.s("city"));
        srv.reply(r, 0, st.teamInfo(t));
    }

    boolean blockedWith(State.Tour t, int uid) {
        if (t.kicked.contains(uid)) return true;
        for (int m : t.members()) if (st.blocked(m, uid)) return true;
        return false;
    }

    private static boolean sexOk(int wanted, int actual) { return (wanted != 0 && wanted != 1) || wanted == actual; }

    /** Both "now" (empty), or booked within 30 minutes of each other. */
    private static boolean sameDeparture(String a, String b) {
        a = a == null ? "" : a.trim();
        b = b == null ? "" : b.trim();
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            return Math.abs(f.parse(a).getTime() - f.parse(b).getTime()) <= 30 * 60 * 1000L;
        } catch (Exception e) {
            return a.equals(b);
        }
    }

    void findOldTeam(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.Tour t = myTour(r, u);
        if (t != null) srv.reply(r, 0, st.teamInfo(t));
    }

    // ------------------------------------------------------------------ filters

    void setFilter(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        if (r.has("maxDistance") && r.i("maxDistance") > 0) u.filterMaxDistance = r.i("maxDistance");
        if (r.has("maxMemberNum")) u.filterMaxMember = Math.max(2, Math.min(4, r.i("maxMemberNum", 4)));
        if (r.has("sex")) u.filterSex = r.i("sex", 2);
        State.Tour t = st.currentTour(u);
        if (t == null) { srv.reply(r, -1, null); return; }
        if (t.captain() == u.id && t.status == 0) {
            t.maxMemberNum = Math.max(t.memberNum(), u.filterMaxMember);
            notifyOthers(t, u.id, r.out);
        }
        srv.reply(r, 0, st.teamInfo(t));
    }

    void getFilter(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("carType", u.filterCarType);
        o.addProperty("maxDistance", u.filterMaxDistance);
        o.addProperty("maxMemberNum", u.filterMaxMember);
        o.addProperty("sex", u.filterSex);
        o.addProperty("other", u.filterOther);
        srv.reply(r, 0, o);
    }

    // ------------------------------------------------------------------ seats

    void addMember(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.Tour t = myTour(r, u);
        if (t == null) return;
        int seat = r.i("newSeatId");
        if (t.status != 0 || seat < 2 || seat > 4 || t.seats[seat].memberId != 0 || t.memberNum() >= t.maxMemberNum) {
            srv.reply(r, -1, null);
            return;
        }
        t.seats[seat].clear();
        t.seats[seat].memberId = u.id;
        t.seats[seat].copyRoute(t.seats[t.mainSeat(u.id)]);
        srv.reply(r, 0, st.teamInfo(t));
        notifyOthers(t, u.id, r.out);
    }

    /** 1206: release one of my extra seats, or (captain) remove the member sitting in seatId. */
    void deleteMember(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.Tour t = myTour(r, u);
        if (t == null) return;
        int seat = r.i("seatId");
        int target = seat >= 2 && seat <= 4 ? t.seats[seat].memberId : 0;
        if (target <= 0) { srv.reply(r, -1, null); return; }
        if (target == u.id) {
            if (t.seatsOf(u.id) < 2) { srv.reply(r, -1, null); return; }   // last seat: use 1210 to leave
            t.seats[seat].clear();
        } else {
            if (t.captain() != u.id || t.paid.containsKey(target)) { srv.reply(r, -1, null); return; }
            State.User kicked = st.user(target);
            for (int i = 2; i <= 4; i++) if (t.seats[i].memberId == target) t.seats[i].clear();
            if (kicked != null && t.id.equals(kicked.tourId)) kicked.tourId = "";
            t.kicked.add(target);
            srv.push(r.out, target, 2003, 0, "您已被团长移出小队", false);
        }
        srv.reply(r, 0, st.teamInfo(t));
        notifyOthers(t, u.id, r.out);
    }

    void closeSeats(BackendServer.Req r) { seats(r, 0, -1); }

    void openSeats(BackendServer.Req r) { seats(r, -1, 0); }

    private void seats(BackendServer.Req r, int from, int to) {
        State.User u = user(r);
        if (u == null) return;
        State.Tour t = myTour(r, u);
        if (t == null) return;
        if (t.captain() != u.id || t.status != 0) { srv.reply(r, -1, null); return; }
        for (int i = 2; i <= 4; i++) if (t.seats[i].memberId == from) t.seats[i].memberId = to;
        srv.reply(r, 0, st.teamInfo(t));
        notifyOthers(t, u.id, r.out);
    }

    // ------------------------------------------------------------------ leave, depart, fare

    void leave(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) { srv.reply(r, -1, "用户不存在"); return; }
        State.Tour t = st.tours.get(r.s("tourId"));
        if (t == null || !t.active() || !t.has(u.id)) t = st.currentTour(u);
        if (t == null) { srv.reply(r, 0, "您已不在小队中"); return; }
        boolean captain = t.captain() == u.id;
        leave(t, u, r.out);
        srv.reply(r, 0, captain ? "小队已解散" : "已退出小队");
    }

    void depart(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        State.Tour t = u == null ? null : st.tours.get(r.s("tourId"));
        if (t == null || !t.has(u.id)) t = st.currentTour(u);
        if (t == null || !t.active()) { srv.reply(r, -1, "小队不存在"); return; }
        if (t.captain() != u.id) { srv.reply(r, -1, "只有团长可以出发"); return; }
        if (t.status != 0) { srv.reply(r, -1, "小队已出发"); return; }
        if (t.memberNum() < 2) { srv.reply(r, -1, "至少两人才能出发"); return; }
        t.status = 1;
        srv.reply(r, 0, "小队已出发");
        notifyOthers(t, u.id, r.out);
    }

    void changeFee(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.Tour t = myTour(r, u);
        if (t == null) return;
        int fee = State.cents(r.s("newTotalFee"));
        if (t.captain() != u.id || fee <= 0 || fee > 10_000_000) { srv.reply(r, -1, null); return; }
        t.totalFee = fee;
        srv.reply(r, 0, st.teamInfo(t));
        notifyOthers(t, u.id, r.out);
    }

    // ------------------------------------------------------------------ members, likes, providers

    void memberInfo(BackendServer.Req r) {
        State.User me = st.user(r.i("userId"));
        State.User u = st.user(r.i("friendId"));
        if (u == null) { srv.reply(r, -1, SocialHandlers.emptyDetail()); return; }
        State.Tour t = st.tours.get(r.s("tourId"));
        int circle = 0;
        if (t != null && t.has(u.id)) circle = t.seats[t.mainSeat(u.id)].samewayId;
        srv.reply(r, 0, st.detailJson(u, me, circle));
    }

    void upvote(BackendServer.Req r) {
        int from = r.i("userId");
        State.User to = st.user(r.i("friendId"));
        if (to == null || st.user(from) == null || from == to.id) { srv.reply(r, -1, "不能点赞"); return; }
        if (!st.upvotes.add(from + ":" + to.id)) { srv.reply(r, -1, "每人只能给对方点赞一次"); return; }
        to.likes++;
        srv.reply(r, 0, "点赞成功");
    }

    void providers(BackendServer.Req r) {
        String[][] p = {{"1", "滴滴出行", "https://www.example.com/didi", "新用户首单立减"},
                {"2", "曹操出行", "https://www.example.com/caocao", ""},
                {"3", "首汽约车", "https://www.example.com/shouqi", ""}};
        JsonArray a = new JsonArray();
        for (String[] x : p) {
            JsonObject o = new JsonObject();
            o.addProperty("promotionInfo", x[3]);
            o.addProperty("promotionInfoImage", "");
            o.addProperty("providerId", Integer.parseInt(x[0]));
            o.addProperty("providerLogoURL", "");
            o.addProperty("providerName", x[1]);
            o.addProperty("providerType", 1);
            o.addProperty("providerWebURL", x[2]);
            a.add(o);
        }
        srv.reply(r, 0, a);
    }

    // ------------------------------------------------------------------ team chat

    private static JsonObject msgJson(State.TeamMsg m) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", m.senderId);
        o.addProperty("samewayId", 0);
        o.addProperty("friendSamewayId", 0);
        o.addProperty("friendId", 0);
        o.addProperty("content", m.content);
        if (m.type == 3006) o.addProperty("speakingTime", m.speakingTime);
        o.addProperty("msgType", m.type == 3004 ? 1 : m.type == 3005 ? 3 : 2);
        o.addProperty("time", m.time);
        return o;
    }

    /** 3004/3005/3006: stored and pushed to the other members that are online; not echoed to the sender. */
    void teamMessage(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        State.Tour t = u == null ? null : st.tours.get(r.s("tourId"));
        if (u != null && (t == null || !t.active() || !t.has(u.id))) t = st.currentTour(u);
        if (t == null || r.s("content").isEmpty()) { BackendServer.log("team message dropped (no team or empty)"); return; }
        State.TeamMsg m = new State.TeamMsg();
        m.id = st.nextMsgId++;
        m.senderId = u.id;
        m.type = r.type;
        m.content = r.s("content");
        m.speakingTime = r.i("speakingTime");
        m.time = System.currentTimeMillis();
        m.delivered.add(u.id);
        t.msgs.add(m);
        JsonObject o = msgJson(m);
        for (int member : t.members()) {
            if (member != u.id && srv.push(r.out, member, m.type, 0, o, false)) m.delivered.add(member);
        }
    }

    /** 3007: re-push the team messages this member has not received yet. */
    void missedMessages(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        State.Tour t = u == null ? null : st.tours.get(r.s("tourId"));
        if (u != null && (t == null || !t.has(u.id))) t = st.currentTour(u);
        if (t == null) { srv.reply(r, -1, "没有小队"); return; }
        int n = 0;
        for (State.TeamMsg m : t.msgs) {
            if (m.delivered.contains(u.id)) continue;
            srv.replyAs(r, m.type, 0, msgJson(m));
            m.delivered.add(u.id);
            n++;
        }
        srv.reply(r, 0, n + "条未读消息");
    }
}
