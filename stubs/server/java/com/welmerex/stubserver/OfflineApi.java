package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * The offline data of the login server: cache_check tells which of the signed-in user's data sets
 * (dept, emp, cm with cmtype, cmdist, cmrelation) differ from the versions the client holds, and
 * cache_getData sends them in the client's text format (a "#type#showtime#stamp" header, "#clear",
 * "#insert#N" and N rows of '#'-separated fields, "#end"). A version stamp is a digest of the rows,
 * computed from the tenant's depts, users, customers, cmtypes, cmdists and cmrelations tables.
 */
public class OfflineApi {

    static final String[] CM_TYPES = {"cm", "cmtype", "cmdist", "cmrelation"};

    static void register(StubServer s) {
        s.route("/client/cache_check.action", r -> cacheCheck(s, r));
        s.route("/client/cache_getData.action", r -> cacheGetData(s, r));
    }

    /** The rows of one data set for the user, each a '#'-separated line. */
    static List<String> rows(StubServer s, JSONObject user, String type) {
        State state = s.state;
        String tenant = user.optString("tenant");
        List<String> out = new ArrayList<String>();
        String table = type.equals("dept") ? "depts" : type.equals("emp") ? "users" : type.equals("cm") ? "customers"
                : type + "s";
        JSONArray t = state.table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject r = t.optJSONObject(i);
            if (!tenant.equals(r.optString("tenant"))) {
                continue;
            }
            switch (type) {
            case "dept":
                // The client's department trees start from the root id "-1": a top department carries that parent.
                JSONObject parent = state.find("depts", "id", r.optString("parent_id"));
                out.add(line(r.optString("id"), r.optString("code"), r.optString("name"),
                        parent == null || !tenant.equals(parent.optString("tenant")) ? "-1" : r.optString("parent_id"),
                        r.optString("sequ", "0"), r.optString("id").equals(user.optString("dept_id")) ? "1" : "0"));
                break;
            case "emp":
                String pic = r.optString("pic");
                out.add(line(r.optString("id"), r.optString("name"), r.optString("code"), r.optString("mobile"),
                        r.optString("tel"), r.optString("sex"), r.optString("dept_id", "0"), r.optString("superior_id", "0"),
                        r.optString("job"), r.optString("emp_position"), r.optString("email"),
                        pic.isEmpty() ? "" : LoginApi.base(s) + "/images/" + pic,
                        r.optString("id").equals(user.optString("id")) ? "1" : "0", r.optString("imuser_flag", "0")));
                break;
            case "cm":
                out.add(line(r.optString("id"), r.optString("trade_type"), r.optString("code"), r.optString("name"),
                        r.optString("name_py"), r.optString("addr"), r.optString("type_id", "0"),
                        r.optString("district_id", "0"),
                        r.optString("lat").isEmpty() ? "" : r.optString("lat") + "," + r.optString("lon"), r.optString("lat"),
                        r.optString("lon"), r.optString("manager_name"), r.optString("cooperate_status"),
                        r.optString("approval_status")));
                break;
            case "cmtype":
                out.add(line(r.optString("id"), r.optString("name"), r.optString("type_image")));
                break;
            case "cmdist":
                out.add(line(r.optString("id"), r.optString("name"), r.optString("parent_id", "0")));
                break;
            case "cmrelation":
                out.add(line(r.optString("id"), r.optString("dealer_id"), r.optString("store_id")));
                break;
            default:
                break;
            }
        }
        return out;
    }

    static String line(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (sb.length() > 0) {
                sb.append('#');
            }
            sb.append(f.replace('#', ' ').replace('\n', ' '));
        }
        return sb.toString();
    }

    /** The version stamp of a data set: a digest of its rows. */
    static String stamp(StubServer s, JSONObject user, String type) throws Exception {
        return LoginApi.md5(type + rows(s, user, type)).substring(0, 16);
    }

    static Response cacheCheck(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return Response.json(LoginApi.result("0", "用户验证失败"));
        }
        JSONObject rsp = new JSONObject();
        rsp.put("dept", stamp(s, user, "dept").equals(r.param("clientVer.dept")) ? "0" : "1");
        rsp.put("emp", stamp(s, user, "emp").equals(r.param("clientVer.emp")) ? "0" : "1");
        String[] cm = r.param("clientVer.cm").split("#", -1);
        boolean cmChanged = false;
        for (int i = 0; i < CM_TYPES.length; i++) {
            cmChanged |= i >= cm.length || !stamp(s, user, CM_TYPES[i]).equals(cm[i]);
        }
        rsp.put("cm", cmChanged ? "1" : "0");
        return Response.json(rsp);
    }

    static Response cacheGetData(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return LoginApi.raw("用户验证失败");
        }
        List<String[]> asked = new ArrayList<String[]>();
        if (r.params.containsKey("multiDataVer")) {
            JSONArray multi = new JSONArray(r.param("multiDataVer"));
            for (int i = 0; i < multi.length(); i++) {
                JSONObject o = multi.getJSONObject(i);
                asked.add(new String[] {o.optString("dataType"), o.optString("dataVer", null)});
            }
        } else {
            asked.add(new String[] {r.param("dataType"), r.params.get("dataVer")});
        }
        StringBuilder out = new StringBuilder();
        String showtime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        for (String[] a : asked) {
            if (a[0].equals("cm")) {
                String[] vers = a[1] == null ? new String[0] : a[1].split("#", -1);
                for (int i = 0; i < CM_TYPES.length; i++) {
                    section(s, user, CM_TYPES[i], i < vers.length ? vers[i] : null, showtime, out);
                }
            } else if (a[0].equals("dept") || a[0].equals("emp")) {
                section(s, user, a[0], a[1], showtime, out);
            } else {
                return LoginApi.raw("不支持的数据类型: " + a[0]);
            }
        }
        byte[] text = out.toString().getBytes(StandardCharsets.UTF_8);
        Response rsp = new Response();
        rsp.headers.put("wq-real-length", String.valueOf(text.length));
        String accept = r.header("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(text);
            gz.close();
            rsp.headers.put("Content-Encoding", "gzip");
            rsp.body = bos.toByteArray();
        } else {
            rsp.body = text;
        }
        return rsp;
    }

    /** One data set, in full after "#clear", unless the client's version is the current one. */
    static void section(StubServer s, JSONObject user, String type, String clientVer, String showtime, StringBuilder out)
            throws Exception {
        String stamp = stamp(s, user, type);
        if (stamp.equals(clientVer)) {
            return;
        }
        List<String> rows = rows(s, user, type);
        out.append('#').append(type).append('#').append(showtime).append('#').append(stamp).append('\n');
        out.append("#clear\n");
        out.append("#insert#").append(rows.size()).append('\n');
        for (String row : rows) {
            out.append(row).append('\n');
        }
        out.append("#end\n");
    }
}
