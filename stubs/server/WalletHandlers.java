// Part of the stand-in for the app's backend (the real one cannot be had), doing the work in
// memory: wallet balance, bills, bank cards, withdrawals, trip history, balance payments and
// transfers, and WeChat/Alipay orders. A WeChat/Alipay order is only created here (the reply
// carries the prepay data); it stays unpaid until a test calls BackendServer.confirmPayment.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class WalletHandlers {

    static final int BILL_TOPUP = 1, BILL_WITHDRAW = 2, BILL_PAY = 5, BILL_INCOME = 7,
            BILL_DELETE_FLAG = 11, BILL_RING_NORMAL = 12, BILL_RING_SUPER = 13, BILL_UPGRADE = 14;
    static final int PRICE_DELETE_FLAG = 3000, PRICE_RING_NORMAL = 1000, PRICE_RING_SUPER = 3000, PRICE_UPGRADE = 2000;
    static final int MIN_WITHDRAW = 1000;

    private final BackendServer srv;
    private final State st;

    WalletHandlers(BackendServer srv) { this.srv = srv; this.st = srv.state; }

    private State.User user(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) srv.reply(r, -1, "用户不存在");
        return u;
    }

    // ------------------------------------------------------------------ balance, bills, cards, trips

    void balance(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        JsonObject o = new JsonObject();
        o.addProperty("balance", String.valueOf(u == null ? 0 : u.balance));
        o.addProperty("award", u == null ? 0 : u.award);
        srv.reply(r, u == null ? -1 : 0, o);
    }

    void bills(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        JsonArray a = new JsonArray();
        if (u != null) for (State.Bill b : State.page(u.bills, r.i("pageNum"), r.i("pageSize", 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("billId", b.id);
            o.addProperty("billType", b.type);
            o.addProperty("amount", b.amount);
            o.addProperty("time", String.valueOf(b.time));
            a.add(o);
        }
        srv.reply(r, u == null ? -1 : 0, a);
    }

    private static String bankOf(String no) {
        String[][] bins = {{"622202", "中国工商银行"}, {"622848", "中国农业银行"}, {"621700", "中国建设银行"},
                {"621661", "中国银行"}, {"622588", "招商银行"}, {"622262", "交通银行"}, {"621799", "中国邮政储蓄银行"}};
        for (String[] b : bins) if (no.startsWith(b[0])) return b[1];
        return "银行卡";
    }

    void cards(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        JsonArray a = new JsonArray();
        if (u != null) for (State.Card c : u.cards) {
            JsonObject o = new JsonObject();
            o.addProperty("bankLogo", "");
            o.addProperty("bankName", c.bankName);
            o.addProperty("cardId", c.id);
            o.addProperty("cardNo", c.cardNo);
            o.addProperty("cardType", c.cardType);
            o.addProperty("userName", c.userName);
            o.addProperty("isCardUse", c.isUse);
            a.add(o);
        }
        srv.reply(r, u == null ? -1 : 0, a);
    }

    void addCard(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        String no = r.s("cardNo").replaceAll("\\s", "");
        String name = r.s("userName").trim();
        if (!no.matches("\\d{12,19}")) { srv.reply(r, -1, "银行卡号不正确"); return; }
        if (name.isEmpty()) { srv.reply(r, -1, "请填写持卡人姓名"); return; }
        if (u.cards.size() >= 3) { srv.reply(r, -1, "最多只能绑定3张银行卡"); return; }
        for (State.Card c : u.cards) if (c.cardNo.equals(no)) { srv.reply(r, -1, "该银行卡已绑定"); return; }
        State.Card c = new State.Card();
        c.id = st.nextCardId++;
        c.cardNo = no; c.userName = name; c.bankName = bankOf(no); c.cardType = "储蓄卡";
        c.isUse = u.cards.isEmpty() ? 1 : 0;
        u.cards.add(c);
        srv.reply(r, 0, "银行卡添加成功");
    }

    void deleteCard(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.Card c = card(u, r.i("cardId"));
        if (c == null) { srv.reply(r, -1, "银行卡不存在"); return; }
        u.cards.remove(c);
        if (c.isUse == 1 && !u.cards.isEmpty()) u.cards.get(0).isUse = 1;
        srv.reply(r, 0, "银行卡已删除");
    }

    void defaultCard(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.Card c = card(u, r.i("cardId"));
        if (c == null) { srv.reply(r, -1, "银行卡不存在"); return; }
        for (State.Card x : u.cards) x.isUse = x == c ? 1 : 0;
        srv.reply(r, 0, "已设为默认银行卡");
    }

    private static State.Card card(State.User u, int id) {
        for (State.Card c : u.cards) if (c.id == id) return c;
        return null;
    }

    void withdraw(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        int amount = State.parseInt(r.s("amount"), -1);
        String no = r.s("cardNo").replaceAll("\\s", "");
        State.Card card = null;
        for (State.Card c : u.cards) if (c.cardNo.equals(no)) card = c;
        if (card == null) { srv.reply(r, -1, "请选择已绑定的银行卡"); return; }
        if (amount < MIN_WITHDRAW) { srv.reply(r, -1, "提现金额不能少于10元"); return; }
        if (amount > u.balance) { srv.reply(r, -1, "余额不足"); return; }
        u.balance -= amount;
        st.bill(u, BILL_WITHDRAW, amount);
        srv.reply(r, 0, "提现申请已提交，预计1-3个工作日到账");
    }

    void trips(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        List<JsonObject> all = new ArrayList<>();
        if (u != null) for (int i = u.tourHistory.size() - 1; i >= 0; i--) {
            State.Tour t = st.tours.get(u.tourHistory.get(i));
            if (t == null || (t.status == 3 && t.everMembers() < 2)) continue;
            boolean lead = t.captain() == u.id || (t.status == 3 && t.ever.iterator().next() == u.id);
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("tourId", t.id);
            o.addProperty("tourStatus", t.status);
            o.addProperty("tourName", t.name);
            o.addProperty("fromWhere", t.seats[1].from.isEmpty() ? t.name : t.seats[1].from);
            o.addProperty("time", String.valueOf(t.created));
            for (int s = 1; s <= 4; s++) o.addProperty("seat" + s + "MemberId", t.seats[s].memberId);
            o.addProperty("toWhere", t.seats[1].to);
            int leader = t.captain() > 0 ? t.captain() : t.ever.iterator().next();
            o.addProperty("leaderId", leader);
            o.addProperty("leaderName", st.nick(leader));
            o.addProperty("memberNum", t.memberNum());
            o.addProperty("carFromWay", 0);
            o.addProperty("carType", t.carType);
            o.addProperty("isCommented", 0);
            o.addProperty("isOffPriced", t.totalFee != t.oldPrice ? 1 : 0);
            o.addProperty("feeType", lead ? BILL_INCOME : BILL_PAY);
            Integer paid = t.paid.get(u.id);
            o.addProperty("fee", String.valueOf(lead ? t.received : paid == null ? 0 : paid));
            o.addProperty("startTime", t.startTime);
            o.addProperty("endTime", t.ended == 0 ? "" : String.valueOf(t.ended));
            all.add(o);
        }
        srv.reply(r, u == null ? -1 : 0, State.array(State.page(all, r.i("pageNum"), r.i("pageSize", 20))));
    }

    // ------------------------------------------------------------------ payments

    /** Prepay data in the shape the client hands to the WeChat / Alipay SDKs. */
    private JsonObject wxMap(State.Order o) {
        JsonObject wx = new JsonObject();
        String nonce = Long.toHexString(st.rnd.nextLong());
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        wx.addProperty("appid", "wxstandin0000000");
        wx.addProperty("partnerid", "1900000000");
        wx.addProperty("prepayid", o.id);
        wx.addProperty("package", "Sign=WXPay");
        wx.addProperty("noncestr", nonce);
        wx.addProperty("timestamp", ts);
        // The sign here is only the uppercased MD5 of prepay id, nonce and timestamp. WeChat Pay
        // expects a signature over all the sorted request fields plus the merchant key, so the
        // WeChat SDK would not take this data as a real payment.
        wx.addProperty("sign", State.md5(o.id + nonce + ts).toUpperCase());
        return wx;
    }

    private static String aliString(State.Order o) {
        // The string ends with a fixed sign value instead of the RSA signature that Alipay checks
        // over the sorted parameters, so it only has the shape of an Alipay app-pay order string.
        return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + "{\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + State.yuan(o.amount) + "\"}&sign=standin";
    }

    private JsonObject paypay(State.Order o, int payWay) {
        JsonObject p = new JsonObject();
        p.add("wx", o == null ? new JsonObject() : wxMap(o));
        p.addProperty("ali", o == null ? "" : aliString(o));
        p.addProperty("payWay", payWay);
        return p;
    }

    private State.Order newOrder(State.User u, String kind, int amount, int payWay, JsonObject params) {
        State.Order o = new State.Order();
        o.id = "PO" + System.currentTimeMillis() + String.format("%04d", st.nextOrderNo++ % 10000);
        o.kind = kind; o.userId = u.id; o.amount = amount; o.payWay = payWay; o.params = params;
        st.orders.put(o.id, o);
        BackendServer.log("payment order " + o.id + " (" + kind + ", " + amount + " cents, user " + u.id + ") waits for confirmPayment");
        return o;
    }

    /** Common path of 1218/1090/1110/1094: balance (payWay 1) is paid at once, 2/3 create an order. */
    private void pay(BackendServer.Req r, String kind, int expected) {
        State.User u = st.user(r.i("userId"));
        int payWay = r.i("payWay");
        if (u == null) { srv.reply(r, -1, paypay(null, payWay)); return; }
        int amount = State.parseInt(r.s("money"), -1);
        JsonObject params = r.c.deepCopy();
        String err = amount <= 0 ? "金额不正确" : expected > 0 && amount != expected ? "金额不正确，应付" + State.yuan(expected) + "元" : check(kind, u, params);
        if (err == null && payWay != 1 && payWay != 2 && payWay != 3) err = "不支持的支付方式";
        if (err == null && payWay == 1 && u.balance < amount) err = "余额不足";
        if (err != null) {
            BackendServer.log("payment refused: " + err);
            srv.reply(r, -1, paypay(null, payWay));
            return;
        }
        if (payWay == 1) {
            u.balance -= amount;
            apply(kind, u, amount, params, true, r.out);
            srv.reply(r, 0, paypay(null, 1));
        } else {
            srv.reply(r, 0, paypay(newOrder(u, kind, amount, payWay, params), payWay));
        }
    }

    void payTour(BackendServer.Req r) { pay(r, "tour", 0); }

    void payDeleteFlag(BackendServer.Req r) { pay(r, "flag", PRICE_DELETE_FLAG); }

    void payRing(BackendServer.Req r) { pay(r, "ring", r.i("type") == 3 ? PRICE_RING_SUPER : PRICE_RING_NORMAL); }

    void payLevel(BackendServer.Req r) { pay(r, "level", PRICE_UPGRADE); }

    void recharge(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        int amount = r.i("addBalance");
        String channel = r.s("channel");
        if (u == null || amount <= 0 || amount > 5_000_000 || !(channel.equals("WX_APP") || channel.equals("ALI_APP"))) {
            srv.reply(r, -1, new JsonObject());
            return;
        }
        State.Order o = newOrder(u, "recharge", amount, channel.equals("WX_APP") ? 2 : 3, r.c.deepCopy());
        JsonObject wx = wxMap(o);
        if (o.payWay == 3) wx.addProperty("ali", aliString(o));
        srv.reply(r, 0, wx);
    }

    /** Why the effect of a payment is impossible now, or null. */
    private String check(String kind, State.User u, JsonObject p) {
        switch (kind) {
            case "tour": {
                State.Tour t = st.tours.get(str(p, "tourId"));
                if (t == null || !t.active()) return "小队不存在";
                if (!t.has(u.id)) return "您不在该小队中";
                if (t.captain() == u.id) return "团长无需付款";
                if (t.paid.containsKey(u.id)) return "您已付款";
                return null;
            }
            case "flag":
                return u.impressions.containsKey(num(p, "impressionLabelId")) ? null : "该印象标签不存在";
            case "ring": {
                int type = num(p, "type");
                if (type != 2 && type != 3) return "圈子类型不正确";
                String name = ringName(p);
                for (State.Circle c : st.circlesOf(u.id)) if (c.name.equals(name)) return "已有同名的同路圈";
                return null;
            }
            case "level": {
                State.Circle c = st.circleOf(u.id, num(p, "samewayId"));
                if (c == null) return "同路圈不存在";
                if (c.cap >= 100) return "该同路圈已是高级圈子";
                return null;
            }
            default: return null;
        }
    }

    private static String ringName(JsonObject p) {
        String n = str(p, "name").trim();
        return n.isEmpty() ? "我的同路圈" : n;
    }

    /** Performs a paid effect. byBalance: the payer's wallet was debited (so a bill is written). */
    private void apply(String kind, State.User u, int amount, JsonObject p, boolean byBalance, List<Object[]> out) {
        switch (kind) {
            case "recharge":
                u.balance += amount;
                st.bill(u, BILL_TOPUP, amount);
                srv.push(out, u.id, 1088, 0, "充值成功", false);
                return;
            case "tour": {
                State.Tour t = st.tours.get(str(p, "tourId"));
                if (byBalance) st.bill(u, BILL_PAY, amount);
                tourPaid(t, u, amount, out);
                return;
            }
            case "flag":
                u.impressions.remove(num(p, "impressionLabelId"));
                if (byBalance) st.bill(u, BILL_DELETE_FLAG, amount);
                return;
            case "ring": {
                int type = num(p, "type");
                State.Circle c = new State.Circle();
                c.id = st.nextCircleId++;
                c.userId = u.id; c.type = type; c.cap = type == 3 ? 100 : 20; c.name = ringName(p);
                st.circles.put(c.id, c);
                if (byBalance) st.bill(u, type == 3 ? BILL_RING_SUPER : BILL_RING_NORMAL, amount);
                return;
            }
            case "level": {
                State.Circle c = st.circleOf(u.id, num(p, "samewayId"));
                c.cap = 100;
                if (c.type == 2) c.type = 3;
                if (byBalance) st.bill(u, BILL_UPGRADE, amount);
                return;
            }
            default:
        }
    }

    /** A member paid the captain: mark the member's seats, credit the captain, push 2002 and 2001. */
    void tourPaid(State.Tour t, State.User payer, int amount, List<Object[]> out) {
        for (int i = 2; i <= 4; i++) if (t.seats[i].memberId == payer.id) t.seats[i].payed = 1;
        t.paid.merge(payer.id, amount, Integer::sum);
        t.received += amount;
        State.User captain = st.user(t.captain());
        captain.balance += amount;
        st.bill(captain, BILL_INCOME, amount);
        JsonObject info = new JsonObject();
        info.addProperty("fee", State.yuan(amount));
        info.addProperty("payerId", payer.id);
        info.addProperty("payerName", payer.nickName);
        srv.push(out, captain.id, 2002, 0, info, false);
        JsonObject team = st.teamInfo(t);
        for (int m : t.members()) srv.push(out, m, 2001, 0, team, false);
    }

    /** 1212: balance transfer to a user (targetId, or driverTel); pays the captain when tourId names a shared team. */
    void transfer(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        State.User to = r.i("targetId") > 0 ? st.user(r.i("targetId")) : st.byTel.get(r.s("driverTel").trim());
        int amount = State.parseInt(r.s("money"), -1);
        if (to == null || to.userType == 1) { srv.reply(r, -1, "收款人不存在"); return; }
        if (to.id == u.id) { srv.reply(r, -1, "不能向自己付款"); return; }
        if (amount <= 0) { srv.reply(r, -1, "金额不正确"); return; }
        if (amount > u.balance) { srv.reply(r, -1, "余额不足"); return; }
        State.Tour t = st.tours.get(r.s("tourId"));
        u.balance -= amount;
        st.bill(u, BILL_PAY, amount);
        if (t != null && t.active() && t.has(u.id) && t.captain() == to.id && !t.paid.containsKey(u.id)) {
            tourPaid(t, u, amount, r.out);
        } else {
            to.balance += amount;
            st.bill(to, BILL_INCOME, amount);
            JsonObject info = new JsonObject();
            info.addProperty("fee", State.yuan(amount));
            info.addProperty("payerId", u.id);
            info.addProperty("payerName", u.nickName);
            srv.push(r.out, to.id, 2002, 0, info, false);
        }
        srv.reply(r, 0, "支付成功");
    }

    /** Test-only provider callback: mark the order paid and do its effect. */
    boolean confirm(String orderId, List<Object[]> out) {
        State.Order o = st.orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        State.User u = st.user(o.userId);
        String err = check(o.kind, u, o.params);
        if (err != null) {                       // effect no longer possible: the money goes to the wallet
            BackendServer.log("order " + o.id + " paid but " + err + "; amount credited to the wallet");
            u.balance += o.amount;
            st.bill(u, BILL_TOPUP, o.amount);
            if (o.kind.equals("tour")) srv.push(out, u.id, 1089, -1, "支付失败：" + err + "，款项已退回钱包", false);
            return true;
        }
        apply(o.kind, u, o.amount, o.params, false, out);
        if (o.kind.equals("tour")) srv.push(out, u.id, 1089, 0, "支付成功", false);
        BackendServer.log("order " + o.id + " confirmed");
        return true;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        try { return (int) Math.round(Double.parseDouble(str(o, k))); } catch (Exception e) { return 0; }
    }
}
