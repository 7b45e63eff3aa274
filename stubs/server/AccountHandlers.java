// Part of the stand-in for the app's backend (the real one cannot be had), doing the work in
// memory: accounts (SMS codes, register, login, auto-login, logout), profile fields, e-mail
// verification, login/pay passwords and security questions, update check, feedback.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

final class AccountHandlers {

    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final Pattern TEL = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final BackendServer srv;
    private final State st;

    AccountHandlers(BackendServer srv) { this.srv = srv; this.st = srv.state; }

    private State.User user(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) srv.reply(r, -1, "用户不存在");
        return u;
    }

    // ------------------------------------------------------------------ update check

    void getUpdate(BackendServer.Req r) {
        JsonObject o = new JsonObject();
        String v = r.s("currentVersion");
        String latest = st.latestVersion == null ? v : st.latestVersion;
        o.addProperty("latestVersion", latest);
        o.addProperty("deployTime", State.dateTime(System.currentTimeMillis()));
        o.addProperty("downloadURL", "");
        o.addProperty("size", "0");
        o.addProperty("info", latest.equals(v) ? "当前已是最新版本" : "发现新版本 " + latest);
        o.addProperty("isForce", 0);
        srv.reply(r, 0, o);
    }

    // ------------------------------------------------------------------ SMS codes, register, login

    private String sendSms(Map<String, State.Code> table, String tel) {
        State.Code c = new State.Code();
        c.code = st.sixDigits();
        c.expiry = System.currentTimeMillis() + CODE_TTL;
        table.put(tel, c);
        st.lastSms.put(tel, c.code);
        // The code is only printed and kept in lastSms, whereas the backend this stands in for
        // texts it to the phone, as the reply to the client claims.
        System.out.println("SMS to " + tel + ": " + c.code);
        return c.code;
    }

    private static boolean checkCode(Map<String, State.Code> table, String tel, String code) {
        State.Code c = table.get(tel);
        if (c == null || System.currentTimeMillis() > c.expiry || !c.code.equals(code.trim())) return false;
        table.remove(tel);
        return true;
    }

    void registerCode(BackendServer.Req r) {
        String tel = r.s("tel").trim();
        if (!TEL.matcher(tel).matches()) { srv.reply(r, -1, "手机号格式不正确"); return; }
        if (st.byTel.containsKey(tel)) { srv.reply(r, -1, "该手机号已被注册"); return; }
        sendSms(st.smsRegister, tel);
        srv.reply(r, 0, "验证码已发送");
    }

    void register(BackendServer.Req r) {
        String tel = r.s("tel").trim(), pwd = r.s("pwd").trim(), vcode = r.s("vcode");
        // The reply is read as ContentUser, so a failure carries no content; the code tells it.
        if (st.byTel.containsKey(tel)) { srv.reply(r, -1, null); return; }
        if (!TEL.matcher(tel).matches() || pwd.isEmpty()) { srv.reply(r, -2, null); return; }
        if (!checkCode(st.smsRegister, tel, vcode)) { srv.reply(r, -2, null); return; }
        State.User u = new State.User();
        u.id = st.nextUserId++;
        u.tel = tel;
        u.pwd = pwd.toLowerCase();
        u.nickName = "用户" + tel.substring(tel.length() - 4);
        u.token = st.token();
        u.deviceId = r.s("deviceId");
        st.users.put(u.id, u);
        st.byTel.put(tel, u);
        srv.bind(r, u, u.deviceId, false);
        srv.reply(r, 0, st.userJson(u));
    }

    /** 1006: password login {tel,pwd,deviceId} or auto-login {tel,token}. */
    void login(BackendServer.Req r) {
        String tel = r.s("tel").trim();
        State.User u = st.byTel.get(tel);
        boolean auto = r.has("token") && !r.has("pwd");
        if (auto) {
            if (u == null || u.token.isEmpty() || !u.token.equals(r.s("token"))) {
                srv.reply(r, -1, "登录已失效，请重新登录");
                return;
            }
            srv.bind(r, u, u.deviceId, false);
        } else {
            if (u == null || u.pwd.isEmpty()) { srv.reply(r, -1, "该手机号未注册"); return; }
            if (!State.md5Equals(u.pwd, r.s("pwd"))) { srv.reply(r, -1, "密码错误"); return; }
            u.token = st.token();                       // a new token: other devices' auto-login stops working
            u.deviceId = r.s("deviceId");
            srv.bind(r, u, u.deviceId, true);
        }
        srv.reply(r, 0, st.userJson(u));
        srv.deliverQueued(r, u.id);
    }

    void resetCode(BackendServer.Req r) {
        String tel = r.s("tel").trim();
        State.User u = st.byTel.get(tel);
        if (u == null || u.pwd.isEmpty()) { srv.reply(r, -1, "该手机号未注册"); return; }
        sendSms(st.smsReset, tel);
        srv.reply(r, 0, "验证码已发送");
    }

    void verifyResetCode(BackendServer.Req r) {
        String tel = r.s("tel").trim();
        if (!st.byTel.containsKey(tel)) { srv.reply(r, -1, "该手机号未注册"); return; }
        if (!checkCode(st.smsReset, tel, r.s("vcode"))) { srv.reply(r, -1, "验证码错误"); return; }
        st.resetAllowed.put(tel, System.currentTimeMillis() + CODE_TTL * 3);
        srv.reply(r, 0, "验证成功");
    }

    void logout(BackendServer.Req r) {
        State.User u = st.user(r.i("userId"));
        if (u == null) u = st.user(r.conn.userId);
        if (u != null) u.token = "";
        srv.unbind(r, u == null ? 0 : u.id);
        srv.reply(r, 0, "已退出登录");
    }

    // ------------------------------------------------------------------ profile

    private static final String[] AGES = {"50后", "60后", "70后", "80后", "90后", "00后"};

    void changeProfile(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        switch (r.type) {
            case 1007: {
                String n = r.s("nickName").trim();
                if (n.isEmpty() || n.length() > 20) { srv.reply(r, -1, "昵称长度应为1到20个字"); return; }
                u.nickName = n;
                srv.reply(r, 0, "昵称修改成功");
                return;
            }
            case 1008:
                if (r.s("signature").length() > 60) { srv.reply(r, -1, "签名不能超过60个字"); return; }
                u.signature = r.s("signature");
                srv.reply(r, 0, "签名修改成功");
                return;
            case 1009: {
                int sex = r.i("sex", -1);
                if (sex != 0 && sex != 1) { srv.reply(r, -1, "性别不正确"); return; }
                u.sex = sex;
                srv.reply(r, 0, "性别修改成功");
                return;
            }
            case 1035: {
                String age = r.s("age");
                for (String a : AGES) if (a.equals(age)) { u.age = age; srv.reply(r, 0, "年龄段修改成功"); return; }
                srv.reply(r, -1, "年龄段不正确");
                return;
            }
            case 1036: u.company = r.s("company").trim(); srv.reply(r, 0, "公司修改成功"); return;
            case 1037: u.job = r.s("job").trim(); srv.reply(r, 0, "职业修改成功"); return;
            case 1039:
                if (r.has("city") && !r.s("city").trim().isEmpty()) u.city = r.s("city").trim();
                srv.reply(r, 0, "城市已更新");
                return;
            case 1040: {
                int m = r.i("maritalStatus", -1);
                if (m != 0 && m != 1) { srv.reply(r, -1, "婚姻状况不正确"); return; }
                u.maritalStatus = m;
                srv.reply(r, 0, "婚姻状况修改成功");
                return;
            }
            default: srv.reply(r, -1, "未知的请求");
        }
    }

    void changeEmail(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        String e = r.s("email").trim();
        if (!EMAIL.matcher(e).matches()) { srv.reply(r, -1, "邮箱格式不正确"); return; }
        if (!e.equalsIgnoreCase(u.companyEmail)) u.emailVerify = 0;
        u.companyEmail = e;
        srv.reply(r, 0, "邮箱修改成功");
    }

    void sendEmailCode(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        String e = r.s("companyEmail").trim();
        if (e.isEmpty()) e = u.companyEmail;
        if (!EMAIL.matcher(e).matches()) { srv.reply(r, -1, "邮箱格式不正确"); return; }
        u.pendingEmail = e;
        u.emailCode = st.sixDigits();
        u.emailCodeExpiry = System.currentTimeMillis() + CODE_TTL;
        st.lastEmail.put(e, u.emailCode);
        // As with SMS codes, the e-mail code is only printed and kept in lastEmail rather than
        // mailed to the address.
        System.out.println("E-mail to " + e + ": " + u.emailCode);
        srv.reply(r, 0, "验证码已发送到邮箱 " + e);
    }

    void verifyEmail(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        if (u.emailCode.isEmpty() || System.currentTimeMillis() > u.emailCodeExpiry || !u.emailCode.equals(r.s("vcode").trim())) {
            srv.reply(r, -1, "验证码错误");
            return;
        }
        u.companyEmail = u.pendingEmail;
        u.emailVerify = 1;
        u.emailCode = "";
        srv.reply(r, 0, "邮箱验证成功");
    }

    void feedback(BackendServer.Req r) {
        if (r.s("feedbackContent").trim().isEmpty()) { srv.reply(r, -1, "反馈内容不能为空"); return; }
        JsonObject f = r.c.deepCopy();
        f.addProperty("time", System.currentTimeMillis());
        st.feedback.add(f);
        srv.reply(r, 0, "感谢您的反馈");
    }

    // ------------------------------------------------------------------ passwords and questions

    void allQuestions(BackendServer.Req r) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, String> e : st.questions.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("content", e.getValue());
            o.addProperty("id", e.getKey());
            a.add(o);
        }
        srv.reply(r, 0, a);
    }

    void userQuestions(BackendServer.Req r) {
        State.User u = st.byTel.get(r.s("tel").trim());
        if (u == null) { srv.reply(r, -1, "该手机号未注册"); return; }
        JsonArray a = new JsonArray();
        int[] q = u.questionIds.get(r.i("questionType"));
        if (q != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", q[0]);
            o.addProperty("content", st.questions.get(q[0]));
            a.add(o);
        }
        srv.reply(r, 0, a);
    }

    void setAnswer(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        int type = r.i("questionType"), qid = r.i("question1Id");
        if (type != 1 && type != 2) { srv.reply(r, -1, "密保类型不正确"); return; }
        if (!st.questions.containsKey(qid)) { srv.reply(r, -1, "请选择密保问题"); return; }
        if (r.s("answer1").trim().isEmpty()) { srv.reply(r, -1, "请填写密保答案"); return; }
        u.questionIds.put(type, new int[]{qid});
        u.answers.put(type, r.s("answer1").trim().toLowerCase());
        srv.reply(r, 0, "密保问题设置成功");
    }

    void checkAnswer(BackendServer.Req r) {
        State.User u = st.byTel.get(r.s("tel").trim());
        if (u == null) { srv.reply(r, -1, "该手机号未注册"); return; }
        int type = r.i("questionType");
        int[] q = u.questionIds.get(type);
        if (q == null) { srv.reply(r, -1, "尚未设置密保问题"); return; }
        if (q[0] != r.i("question1Id") || !State.md5Equals(u.answers.get(type), r.s("answer1"))) {
            srv.reply(r, -1, "密保答案错误");
            return;
        }
        st.resetAllowed.put(u.tel, System.currentTimeMillis() + CODE_TTL * 3);
        srv.reply(r, 0, "验证成功，请重置密码");
    }

    void changeLoginPwd(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        if (!State.md5Equals(u.pwd, r.s("oldPwd"))) { srv.reply(r, -1, "原密码错误"); return; }
        if (r.s("pwd").trim().isEmpty()) { srv.reply(r, -1, "新密码不能为空"); return; }
        u.pwd = r.s("pwd").trim().toLowerCase();
        srv.reply(r, 0, "登录密码修改成功");
    }

    void verifyLoginPwd(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        if (!State.md5Equals(u.pwd, r.s("pwd"))) { srv.reply(r, -1, "登录密码错误"); return; }
        srv.reply(r, 0, "验证成功");
    }

    void changePayPwd(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        if (u.payPwd.isEmpty()) { srv.reply(r, -1, "尚未设置支付密码"); return; }
        if (!State.md5Equals(u.payPwd, r.s("oldPwd"))) { srv.reply(r, -1, "原支付密码错误"); return; }
        if (r.s("pwd").trim().isEmpty()) { srv.reply(r, -1, "新支付密码不能为空"); return; }
        u.payPwd = r.s("pwd").trim().toLowerCase();
        srv.reply(r, 0, "支付密码修改成功");
    }

    void verifyPayPwd(BackendServer.Req r) {
        State.User u = user(r);
        if (u == null) return;
        if (u.payPwd.isEmpty()) { srv.reply(r, -1, "请先设置支付密码"); return; }
        if (!State.md5Equals(u.payPwd, r.s("pwd"))) { srv.reply(r, -1, "支付密码错误"); return; }
        srv.reply(r, 0, "验证成功");
    }

    /** 1022: reset after an SMS (1002) or security-answer (1016) check; a first pay password needs no check. */
    void resetPwd(BackendServer.Req r) {
        String tel = r.s("tel").trim();
        State.User u = st.byTel.get(tel);
        if (u == null) { srv.reply(r, -1, "该手机号未注册"); return; }
        int type = r.i("pwdType");
        String pwd = r.s("pwd").trim().toLowerCase();
        if (type != 1 && type != 2) { srv.reply(r, -1, "密码类型不正确"); return; }
        if (pwd.isEmpty()) { srv.reply(r, -1, "密码不能为空"); return; }
        Long until = st.resetAllowed.get(tel);
        boolean verified = until != null && until > System.currentTimeMillis();
        boolean firstPayPwd = type == 2 && u.payPwd.isEmpty();
        if (!verified && !firstPayPwd) { srv.reply(r, -1, "请先完成身份验证"); return; }
        if (verified) st.resetAllowed.remove(tel);
        if (type == 1) { u.pwd = pwd; u.token = ""; } else u.payPwd = pwd;
        srv.reply(r, 0, type == 1 ? "登录密码重置成功" : "支付密码设置成功");
    }
}
