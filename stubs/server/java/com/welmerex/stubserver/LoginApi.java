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
        byte[] key = new byte[8];
        byte[] given = state.setting("deskey").getBytes("UTF-8");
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
}
