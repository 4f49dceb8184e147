package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login server's requests (the app's "newip" server): sign-in and the account requests that
 * follow it. Passwords and auth-code tokens come DES-encrypted (ECB, PKCS5, hex) with the key of the
 * setting "deskey"; the token is "tenant|user|password".
 */
public class LoginApi {

    static void register(StubServer s) {
        s.route("/client/clientAuth.action", r -> clientAuth(s, r));
        s.route("/platform/gaea/jsonPwdUpdate.action", r -> pwdUpdate(s.state, r));
        s.route("/platform/gaea/person/jsonForgotPasswordNew.action", r -> forgotPassword(s.state, r));
        s.route("/platform/gaea/person/jsonResetPassword.action", r -> resetPassword(s.state, r));
        s.route("/platform/gaea/person/jsonForgotPasswordToAdmin.action", r -> forgotToAdmin(s.state, r));
        s.route("/doJsonValidateCodeNew.action", r -> registerCode(s.state, r));
        s.route("/doJsonSaveTenant.action", r -> saveTenant(s.state, r));
        s.route("/platform/gaea/person/sendValidateCodeNew.action", r -> sendCode(s.state, r));
        s.route("/platform/gaea/person/jsonMobileBind.action", r -> mobileBind(s.state, r, false));
        s.route("/platform/gaea/person/jsonMobileRebind.action", r -> mobileBind(s.state, r, true));
        s.route("/platform/gaea/person/jsonUpdateFace.action", r -> updateFace(s, r));
        s.route("/app/tellimobii/jsonSave.action", r -> feedback(s.state, r));
        s.route("/onlyRecordMenuLog", r -> menuLog(s.state, r));
        s.route("/services/xLocService", r -> uploadLog(s.state, r));
        s.route("/images/", r -> image(s.state, r));
    }

    /** The signed-in user of a request's auth-code header, or null. */
    static JSONObject authUser(State state, Request r) {
        String token = r.header("auth-code");
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            String[] parts = des(state, token, false).split("\\|", -1);
            return parts.length == 3 ? check(state, parts[0], parts[1], parts[2]) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The user that tenant, user code (or e-mail or mobile, with no tenant) and password name, or null. */
    static JSONObject check(State state, String tenantCode, String userCode, String password) {
        JSONObject tenant = state.find("tenants", "code", tenantCode);
        JSONArray users = state.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            boolean named = tenant != null
                    ? tenant.optString("id").equals(u.optString("tenant")) && userCode.equals(u.optString("code"))
                    : tenantCode.isEmpty() && (userCode.equals(u.optString("email")) || userCode.equals(u.optString("mobile")));
            if (named && password.equals(u.optString("password"))) {
                return u;
            }
        }
        return null;
    }

    static String des(State state, String text, boolean encrypt) throws Exception {
        return des(state.setting("deskey"), text, encrypt);
    }

    /** DES (ECB, PKCS5) with the first 8 bytes of the key, the cipher text in hex. */
    static String des(String keyText, String text, boolean encrypt) throws Exception {
        byte[] key = new byte[8];
        byte[] given = keyText.getBytes("UTF-8");
        System.arraycopy(given, 0, key, 0, Math.min(8, given.length));
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        if (encrypt) {
            StringBuilder sb = new StringBuilder();
            for (byte b : c.doFinal(text.getBytes("UTF-8"))) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        }
        byte[] in = new byte[text.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(c.doFinal(in), "UTF-8");
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    static JSONObject result(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** Compares dotted version numbers. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Response clientAuth(StubServer s, Request r) throws Exception {
        State state = s.state;
        String tenantCode = r.param("info.tenantCode"), userCode = r.param("info.userCode");
        if (state.find("tenants", "code", tenantCode) == null && !tenantCode.isEmpty()) {
            return Response.json(result("0", "企业代码不存在"));
        }
        String password;
        try {
            password = des(state, r.param("info.password"), false);
        } catch (Exception e) {
            return Response.json(result("0", "密码格式错误"));
        }
        JSONObject user = check(state, tenantCode, userCode, password);
        if (user == null) {
            return Response.json(result("0", "用户名或密码错误"));
        }
        JSONObject tenant = state.find("tenants", "id", user.optString("tenant"));
        String menus = state.table("menus").toString();
        String md5 = md5(menus + state.table("short"));
        boolean changed = !md5.equals(r.param("info.md5"));
        JSONObject rsp = result(changed ? "2" : "1", "登录成功");
        rsp.put("first", user.optString("first", "0"));
        rsp.put("name", user.optString("name"));
        rsp.put("tenantid", tenant.optString("id"));
        rsp.put("images_url", base(s) + "/images/");
        rsp.put("noticemsg", "");
        rsp.put("blogall", "1");
        rsp.put("cm_trade_type", "1");
        String pns = state.setting("pnsurl");
        if (pns != null && !pns.isEmpty()) {
            rsp.put("pnsurl", pns.replace("${base}", base(s)));
        }
        JSONObject loc = state.find("loctasks", "user", user.optString("id"));
        if (loc != null) {
            rsp.put("task", "1");
            rsp.put("taskinfo", new JSONObject(loc.toString()).put("ip", base(s).substring("http://".length())).toString());
        }
        rsp.put("baseinfo", new JSONObject().put("code", user.optString("code")).put("name", user.optString("name"))
                .put("sex", user.optString("sex")).put("email", user.optString("email"))
                .put("mobile", user.optString("mobile")).put("pic", user.optString("pic"))
                .put("tenantName", tenant.optString("name")).put("mobileBind", user.optBoolean("mobileBind")));
        String latest = state.setting("clientversion");
        boolean newer = compareVersion(r.param("info.clientVer"), latest) < 0;
        rsp.put("version", new JSONObject().put("clientversion", latest)
                .put("clienturl", newer ? base(s) + "/client/download/client.apk" : "")
                .put("isforce", "0").put("msg", newer ? "有新版本" : "").put("appversion", "")
                .put("appurl", "").put("isinc", "0"));
        rsp.put("sessionparm", new JSONObject().put("userid", user.optString("id")).put("chtype", "1")
                .put("chsiauth", "1").put("loctype", "1").put("pgpsto", "30").put("cgpsto", "30")
                .put("googleto", "30").put("baiduto", "30").put("lbsrole", "1"));
        if (changed) {
            rsp.put("md5", md5);
            rsp.put("short", state.table("short"));
            rsp.put("menus", state.table("menus"));
        }
        return Response.json(rsp);
    }

    static String base(StubServer s) {
        return "http://127.0.0.1:" + s.port();
    }

    /** The session id of a request's JSESSIONID cookie, or null. */
    static String sessionId(Request r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=")) {
                    return p.substring(11);
                }
            }
        }
        return null;
    }

    /** The request's session row (table "websessions"), made and handed to the client by cookie when it has none. */
    static JSONObject session(State state, Request r, Response rsp) throws Exception {
        JSONObject row = state.find("websessions", "id", sessionId(r));
        if (row == null) {
            row = new JSONObject().put("id", Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
            state.table("websessions").put(row);
            rsp.headers.put("Set-Cookie", "JSESSIONID=" + row.optString("id") + "; Path=/");
        }
        return row;
    }

    static final java.util.Random RANDOM = new java.util.Random();

    /** "Sends" a new six-digit code by SMS: kept in table "validatecodes" {mobile, code, purpose, session, used}. */
    static String newCode(State state, String mobile, String purpose, String session) throws Exception {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        state.table("validatecodes").put(new JSONObject().put("mobile", mobile).put("code", code)
                .put("purpose", purpose).put("session", session == null ? "" : session).put("used", false)
                .put("time", System.currentTimeMillis()));
        return code;
    }

    /** The last unused code sent to the mobile for the purpose (and session, when given) equal to code, marked used; or null. */
    static JSONObject takeCode(State state, String mobile, String purpose, String session, String code) throws Exception {
        JSONArray t = state.table("validatecodes");
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject c = t.optJSONObject(i);
            if (purpose.equals(c.optString("purpose")) && !c.optBoolean("used")
                    && (mobile == null || mobile.equals(c.optString("mobile")))
                    && (session == null || session.equals(c.optString("session")))) {
                if (!c.optString("code").equals(code)) {
                    return null;
                }
                c.put("used", true);
                return c;
            }
        }
        return null;
    }

    static boolean isMobile(String m) {
        return m.matches("1[0-9]{10}");
    }

    static JSONObject userByMobile(State state, String mobile) {
        return state.find("users", "mobile", mobile);
    }

    /** New password: for the signed-in user (auth-code), or for tenantId/userCode whose SMS code this session checked. */
    static Response pwdUpdate(State state, Request r) throws Exception {
        String pwd = r.param("newpwd");
        if (pwd.trim().isEmpty()) {
            return Response.json(result("0", "新密码不能为空"));
        }
        JSONObject user = authUser(state, r);
        if (user == null && r.header("auth-code") == null) {
            JSONObject reset = state.find("pwdresets", "session", sessionId(r));
            if (reset != null && reset.optBoolean("verified") && reset.optString("tenantId").equals(r.param("tenantId"))
                    && reset.optString("userId").equals(r.param("userCode"))) {
                user = state.find("users", "id", reset.optString("userId"));
                state.table("pwdresets").remove(indexOf(state.table("pwdresets"), reset));
            }
        }
        if (user == null) {
            return Response.json(result("0", "用户验证失败"));
        }
        user.put("password", pwd);
        user.put("first", "0");
        return Response.json(result("1", "密码修改成功"));
    }

    static int indexOf(JSONArray t, JSONObject row) {
        for (int i = 0; i < t.length(); i++) {
            if (t.opt(i) == row) {
                return i;
            }
        }
        return -1;
    }

    /** Forgot password, step one: the user whose bound mobile it is gets an SMS code for this session. */
    static Response forgotPassword(State state, Request r) throws Exception {
        String mobile = r.param("personVo.mobile");
        JSONObject user = userByMobile(state, mobile);
        if (user == null || !user.optBoolean("mobileBind")) {
            return Response.json(result("0", "该手机号未绑定任何帐号"));
        }
        Response rsp = new Response();
        JSONObject session = session(state, r, rsp);
        newCode(state, mobile, "pd", session.optString("id"));
        JSONArray resets = state.table("pwdresets");
        JSONObject old = state.find("pwdresets", "session", session.optString("id"));
        if (old != null) {
            resets.remove(indexOf(resets, old));
        }
        resets.put(new JSONObject().put("session", session.optString("id")).put("mobile", mobile)
                .put("tenantId", user.optString("tenant")).put("userId", user.optString("id")).put("verified", false));
        Response json = Response.json(result("1", "验证码已发送").put("tenantId", user.optString("tenant"))
                .put("userId", user.optString("id")));
        json.headers.putAll(rsp.headers);
        return json;
    }

    /** Forgot password, step two: the code sent to this session's mobile. */
    static Response resetPassword(State state, Request r) throws Exception {
        JSONObject reset = state.find("pwdresets", "session", sessionId(r));
        if (reset == null) {
            return Response.json(result("0", "请先获取验证码"));
        }
        if (takeCode(state, reset.optString("mobile"), "pd", reset.optString("session"), r.param("validateCode")) == null) {
            return Response.json(result("0", "验证码错误"));
        }
        reset.put("verified", true);
        return Response.json(result("1", "验证成功"));
    }

    /** Forgot password, ask the admin: kept in table "adminrequests" when company, user and mobile name one user. */
    static Response forgotToAdmin(State state, Request r) throws Exception {
        String company = r.param("personVo.tenantId"), name = r.param("personVo.name"), mobile = r.param("personVo.mobile");
        JSONObject tenant = state.find("tenants", "code", company);
        if (tenant == null) {
            return Response.json(result("0", "企业不存在"));
        }
        JSONArray users = state.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (tenant.optString("id").equals(u.optString("tenant"))
                    && (name.equals(u.optString("code")) || name.equals(u.optString("name")))) {
                if (!mobile.equals(u.optString("mobile"))) {
                    return Response.json(result("0", "手机号与用户不符"));
                }
                state.table("adminrequests").put(new JSONObject().put("tenant", tenant.optString("id"))
                        .put("user", u.optString("id")).put("mobile", mobile).put("time", System.currentTimeMillis()));
                return Response.json(result("1", "已通知管理员重置密码"));
            }
        }
        return Response.json(result("0", "用户不存在"));
    }

    static Response raw(String text) {
        return Response.text("text/plain;charset=UTF-8", text);
    }

    /** Register, the SMS code: "mobile" when a user already has the number. */
    static Response registerCode(State state, Request r) throws Exception {
        String mobile = r.param("mobile");
        if (!isMobile(mobile)) {
            return raw("手机号码格式错误");
        }
        if (userByMobile(state, mobile) != null) {
            return raw("\"mobile\"");
        }
        newCode(state, mobile, "vc", null);
        return raw("\"success\"");
    }

    /** Register a company: a new tenant with its first user, whose password is the mobile's last six digits. */
    static Response saveTenant(State state, Request r) throws Exception {
        String code = r.param("code"), name = r.param("name"), mobile = r.param("mobile");
        JSONObject rsp = new JSONObject().put("logFlag", "error");
        if (state.find("tenants", "code", code) != null) {
            return Response.json(rsp.put("logContent", "企业帐号已存在"));
        }
        if (userByMobile(state, mobile) != null) {
            return Response.json(rsp.put("logContent", "手机号码已存在"));
        }
        if (takeCode(state, mobile, "vc", null, r.param("tempRandStr")) == null) {
            return Response.json(rsp.put("logContent", "验证码错误"));
        }
        String tenantId = String.valueOf(Math.max(1000, Long.parseLong(state.nextId("tenants"))));
        state.table("tenants").put(new JSONObject().put("id", tenantId).put("code", code).put("name", name)
                .put("freetrial", r.param("freetrial")).put("freetrialName", r.param("freetrialName"))
                .put("origin", r.param("regiterOrigin")));
        String deptId = state.nextId("depts");
        state.table("depts").put(new JSONObject().put("id", deptId).put("tenant", tenantId).put("code", "D" + deptId)
                .put("name", name).put("parent_id", "0").put("sequ", "1"));
        state.table("users").put(new JSONObject().put("id", state.nextId("users")).put("tenant", tenantId).put("code", "admin")
                .put("password", mobile.substring(mobile.length() - 6)).put("name", "管理员").put("sex", "1").put("email", "")
                .put("mobile", mobile).put("tel", "").put("dept_id", deptId).put("superior_id", "0").put("job", "管理员")
                .put("emp_position", "管理岗").put("mobileBind", true).put("first", "1"));
        return Response.json(rsp.put("logFlag", "success").put("logContent", "注册成功"));
    }

    /** An SMS code to a mobile that no other user has, for the signed-in user to bind. */
    static Response sendCode(State state, Request r) throws Exception {
        JSONObject user = authUser(state, r);
        if (user == null) {
            return raw("用户验证失败");
        }
        String mobile = r.param("personVo.mobile");
        if (!isMobile(mobile)) {
            return raw("手机号码格式错误");
        }
        JSONObject owner = userByMobile(state, mobile);
        if (owner != null && owner != user && owner.optBoolean("mobileBind")) {
            return raw("手机号码已被其他帐号绑定");
        }
        newCode(state, mobile, "sc", user.optString("id"));
        return raw("\"success\"");
    }

    /** Bind (or rebind to a new) mobile with the code sent to it. */
    static Response mobileBind(State state, Request r, boolean rebind) throws Exception {
        JSONObject user = authUser(state, r);
        if (user == null) {
            return Response.json(result("0", "用户验证失败"));
        }
        if (rebind != user.optBoolean("mobileBind")) {
            return Response.json(result("0", rebind ? "尚未绑定手机" : "已绑定手机"));
        }
        String mobile = r.param("validateMobile");
        if (takeCode(state, mobile, "sc", user.optString("id"), r.param("validateCode")) == null) {
            return Response.json(result("0", "验证码错误"));
        }
        user.put("mobile", mobile);
        user.put("mobileBind", true);
        return Response.json(result("1", rebind ? "更换手机成功" : "绑定成功"));
    }

    /** New avatar: kept in table "images" under /images/face_<userid>.jpg, the user's pic names it. */
    static Response updateFace(StubServer s, Request r) throws Exception {
        JSONObject user = authUser(s.state, r);
        if (user == null) {
            return Response.json(result("0", "用户验证失败"));
        }
        byte[] image = multipartFile(r, "imgUpload");
        if (image == null || image.length == 0) {
            return Response.json(result("0", "没有上传图片"));
        }
        String name = "face_" + user.optString("id") + ".jpg";
        JSONObject f = s.state.find("images", "path", "/images/" + name);
        if (f == null) {
            f = new JSONObject().put("path", "/images/" + name);
            s.state.table("images").put(f);
        }
        f.put("base64", java.util.Base64.getEncoder().encodeToString(image));
        user.put("pic", name);
        return Response.json(result("1", "头像修改成功"));
    }

    /** The content of a multipart/form-data part, or null. */
    static byte[] multipartFile(Request r, String field) throws Exception {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim();
        String body = new String(r.body, "ISO-8859-1");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"" + field + "\"")) {
                String data = part.substring(end + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                return data.getBytes("ISO-8859-1");
            }
        }
        return null;
    }

    /** An image the server keeps (table "images", base64), by path. */
    static Response image(State state, Request r) throws Exception {
        JSONObject f = state.find("images", "path", r.path);
        if (f == null || !f.has("base64")) {
            Response rsp = raw("no such image: " + r.path);
            rsp.status = 404;
            return rsp;
        }
        Response rsp = new Response();
        rsp.contentType = "image/jpeg";
        rsp.body = java.util.Base64.getDecoder().decode(f.optString("base64"));
        return rsp;
    }

    /** Feedback: kept in table "feedback". */
    static Response feedback(State state, Request r) throws Exception {
        JSONObject user = authUser(state, r);
        if (user == null) {
            return Response.json(result("0", "用户验证失败"));
        }
        String content = r.param("data.content");
        if (content.trim().isEmpty()) {
            return Response.json(result("0", "反馈内容不能为空"));
        }
        state.table("feedback").put(new JSONObject().put("user", user.optString("id")).put("appId", r.param("appId"))
                .put("content", content).put("time", System.currentTimeMillis()));
        return Response.json(result("1", "感谢您的反馈"));
    }

    /** A menu opened: kept in table "menulog". */
    static Response menuLog(State state, Request r) throws Exception {
        JSONObject user = authUser(state, r);
        state.table("menulog").put(new JSONObject().put("user", user == null ? "" : user.optString("id"))
                .put("menuId", r.param("menuId")).put("time", System.currentTimeMillis()));
        return raw("");
    }

    /** The location log upload (cmd UPLOADLOG): kept in table "uploadlogs"; resultcode 0 when kept. */
    static Response uploadLog(State state, Request r) throws Exception {
        String code;
        JSONObject user = authUser(state, r);
        if (!"UPLOADLOG".equals(r.header("cmd"))) {
            code = "2";
        } else if (user == null) {
            code = "1";
        } else {
            String key = new String(java.util.Base64.getDecoder().decode(r.header("key") == null ? "" : r.header("key")), "UTF-8");
            state.table("uploadlogs").put(new JSONObject().put("user", user.optString("id")).put("key", key)
                    .put("param", r.header("param") == null ? "" : r.header("param")).put("log", r.bodyText())
                    .put("time", System.currentTimeMillis()));
            code = "0";
        }
        return Response.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resultcode>" + code
                + "</resultcode></root>");
    }
}
