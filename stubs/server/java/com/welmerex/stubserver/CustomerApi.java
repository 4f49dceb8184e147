package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Customer management, /app/cm/client/...: the form metadata, customers saved and edited, their
 * details and contacts, sharing, and map labels (a relocation of a labelled customer waits for
 * approval). Tables: customers, cmfields (the form's metadata per trade type), cmtypes, cmdists,
 * linkmen, cmlocations (relocations waiting for approval).
 */
public class CustomerApi {

    static final String BASE = "/app/cm/client/";
    /** Codes the customer row holds itself; other form codes go to the row's "values". */
    static final List<String> OWN = Arrays.asList("name", "addr", "type_id", "district_id", "superior_id", "share");

    static void register(StubServer s) {
        s.route(BASE + "cm_edit.action", r -> edit(s.state, r));
        s.route(BASE + "cm_save.action", r -> save(s, r));
        s.route(BASE + "cm_detail.action", r -> detail(s, r));
        s.route(BASE + "linkman_list.action", r -> linkmanList(s.state, r));
        s.route(BASE + "linkman_save.action", r -> linkmanSave(s.state, r));
        s.route(BASE + "linkman_delete.action", r -> linkmanDelete(s.state, r));
        s.route(BASE + "cm_share.action", r -> share(s.state, r));
        s.route(BASE + "cm_location.action", r -> location(s.state, r));
        s.route(BASE + "cm_getLocTempCmIds.action", r -> pendingLocations(s.state, r));
    }

    static Response denied() throws Exception {
        return Response.json(LoginApi.result("0", "登录已失效，请重新登录"));
    }

    /** The customer of the user's tenant with that id, or null. */
    static JSONObject customer(State state, JSONObject user, String id) {
        JSONObject cm = state.find("customers", "id", id);
        return cm != null && cm.optString("tenant").equals(user.optString("tenant")) ? cm : null;
    }

    /** Whether the user manages the customer (its managers are named in manager_name, comma-separated). */
    static boolean mine(JSONObject cm, JSONObject user) {
        return ("," + cm.optString("manager_name") + ",").contains("," + user.optString("name") + ",");
    }

    /** The form fields of a trade type (1 customer, 2 agency, 3 store) for the user's tenant. */
    static List<JSONObject> fields(State state, JSONObject user, String tradeType) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = state.table("cmfields");
        for (int i = 0; i < t.length(); i++) {
            JSONObject f = t.optJSONObject(i);
            if (f.optString("tenant").equals(user.optString("tenant"))
                    && f.optString("trade_type", "1").equals(tradeType.isEmpty() ? "1" : tradeType)) {
                out.add(f);
            }
        }
        return out;
    }

    static JSONObject meta(JSONObject f) throws Exception {
        JSONObject m = new JSONObject();
        for (String k : new String[] {"code", "label", "field_type", "max_len", "must_input", "select_item", "max_pic",
                "max_pic_size", "allow_sel"}) {
            if (f.has(k)) {
                m.put(k, f.getString(k));
            }
        }
        return m;
    }

    static Response edit(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        JSONArray metadata = new JSONArray();
        for (JSONObject f : fields(state, user, r.param("tradeType"))) {
            metadata.put(meta(f));
        }
        return Response.json(new JSONObject().put("metadata", metadata));
    }

    /** The names of a comma-separated list of user ids. */
    static String userNames(State state, String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            JSONObject u = state.find("users", "id", id.trim());
            if (u != null) {
                sb.append(sb.length() > 0 ? "," : "").append(u.optString("name"));
            }
        }
        return sb.toString();
    }

    /** A customer field's stored value. */
    static String value(JSONObject cm, String code) {
        if (code.equals("share")) {
            return cm.optString("shares");
        }
        if (code.equals("location")) {
            return cm.optString("lat").isEmpty() ? "" : cm.optString("lat") + "," + cm.optString("lon");
        }
        if (OWN.contains(code)) {
            return cm.optString(code);
        }
        JSONObject values = cm.optJSONObject("values");
        return values == null ? "" : values.optString(code);
    }

    /** The shown text of a picked value: type, area, superior customer, shared employees. */
    static String display(State state, JSONObject cm, String fieldType, String value) {
        JSONObject row = null;
        switch (fieldType.isEmpty() ? ' ' : fieldType.charAt(0)) {
        case 'A':
            row = state.find("cmtypes", "id", value);
            break;
        case 'B':
            row = state.find("cmdists", "id", value);
            break;
        case 'C':
            row = state.find("customers", "id", value);
            break;
        case 'D':
            return userNames(state, value);
        default:
            return value;
        }
        return row == null ? "" : row.optString("name");
    }

    /** The name in toneless lower-case pinyin, syllables run together (the seed's name_py form), by pinyin4j. */
    static String pinyin(String name) throws Exception {
        HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
        f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        f.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] p = PinyinHelper.toHanyuPinyinStringArray(c, f);
            sb.append(p != null && p.length > 0 ? p[0] : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    static Response save(StubServer s, Request r) throws Exception {
        State state = s.state;
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        String id = r.param("cm.id");
        JSONObject cm;
        List<JSONObject> fields;
        if (id.isEmpty()) {
            String name = r.param("cm.name").trim();
            if (name.isEmpty()) {
                return Response.json(LoginApi.result("0", "客户名称不能为空"));
            }
            String tradeType = r.param("tradeType").isEmpty() ? "1" : r.param("tradeType");
            fields = fields(state, user, tradeType);
            for (JSONObject f : fields) {
                if ("1".equals(f.optString("must_input")) && r.param("cm." + f.optString("code")).trim().isEmpty()) {
                    return Response.json(LoginApi.result("0", f.optString("label") + "不能为空"));
                }
            }
            String[] latlon = r.param("cm.location").split(",");
            cm = new JSONObject().put("id", state.nextId("customers")).put("tenant", user.optString("tenant"))
                    .put("trade_type", tradeType).put("name", name).put("name_py", pinyin(name))
                    .put("addr", r.param("cm.addr")).put("type_id", "").put("district_id", "")
                    .put("lat", latlon.length == 2 ? latlon[0] : "").put("lon", latlon.length == 2 ? latlon[1] : "")
                    .put("location_a", r.param("cm.location_a")).put("manager_name", user.optString("name"))
                    .put("cooperate_status", "1").put("approval_status", "1").put("shares", "").put("values", new JSONObject());
            cm.put("code", "C" + String.format("%03d", cm.getLong("id")));
            state.table("customers").put(cm);
            JSONArray linkmen = new JSONArray(r.param("linkmanJson").isEmpty() ? "[]" : r.param("linkmanJson"));
            for (int i = 0; i < linkmen.length(); i++) {
                JSONObject l = linkmen.getJSONObject(i);
                JSONObject row = new JSONObject().put("id", state.nextId("linkmen")).put("cm_id", cm.getString("id"));
                for (String k : new String[] {"name", "job", "mobile", "tel", "sex", "birthday", "fax", "email", "remarks", "is_main"}) {
                    row.put(k, l.optString(k));
                }
                state.table("linkmen").put(row);
            }
        } else {
            cm = customer(state, user, id);
            if (cm == null) {
                return Response.json(LoginApi.result("0", "客户不存在"));
            }
            fields = fields(state, user, cm.optString("trade_type"));
            for (JSONObject f : fields) {
                String key = "cm." + f.optString("code");
                if (r.params.containsKey(key) && "1".equals(f.optString("must_input")) && r.param(key).trim().isEmpty()) {
                    return Response.json(LoginApi.result("0", f.optString("label") + "不能为空"));
                }
            }
            if (r.params.containsKey("cm.name") && r.param("cm.name").trim().isEmpty()) {
                return Response.json(LoginApi.result("0", "客户名称不能为空"));
            }
            for (String k : new String[] {"name", "addr"}) {
                if (r.params.containsKey("cm." + k)) {
                    cm.put(k, r.param("cm." + k));
                }
            }
            cm.put("name_py", pinyin(cm.optString("name")));
        }
        for (JSONObject f : fields) {
            String code = f.optString("code"), key = "cm." + code;
            if (!r.params.containsKey(key)) {
                continue;
            }
            if (code.equals("share")) {
                cm.put("shares", r.param(key));
            } else if (OWN.contains(code)) {
                cm.put(code, r.param(key));
            } else {
                if (!cm.has("values")) {
                    cm.put("values", new JSONObject());
                }
                cm.getJSONObject("values").put(code, r.param(key));
            }
        }
        JSONObject rsp = LoginApi.result("1", "保存成功");
        for (String k : new String[] {"id", "trade_type", "code", "name", "name_py", "addr", "type_id", "district_id",
                "lat", "lon", "manager_name", "cooperate_status", "approval_status"}) {
            rsp.put("cm." + k, cm.optString(k));
        }
        rsp.put("cm.location", value(cm, "location"));
        rsp.put("tenant_id", user.optString("tenant"));
        rsp.put("upload_url", LoginApi.base(s) + "/upload");
        return Response.json(rsp);
    }

    static JSONObject linkmanJson(JSONObject l) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"id", "name", "job", "mobile", "tel", "sex", "birthday", "fax", "email", "remarks", "is_main"}) {
            o.put(k, l.optString(k));
        }
        return o;
    }

    static JSONArray linkmen(State state, String cmId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray t = state.table("linkmen");
        for (int i = 0; i < t.length(); i++) {
            if (cmId.equals(t.getJSONObject(i).optString("cm_id"))) {
                out.put(linkmanJson(t.getJSONObject(i)));
            }
        }
        return out;
    }

    static JSONObject detailField(State state, JSONObject cm, String code, String label, String type, String mustInput)
            throws Exception {
        String v = value(cm, code);
        return new JSONObject().put("code", code).put("label", label).put("field_type", type)
                .put("must_input", mustInput).put("value", v).put("display_value", display(state, cm, type, v))
                .put("readonly", "0").put("ignore", "0").put("cm_id", cm.optString("id"));
    }

    static Response detail(StubServer s, Request r) throws Exception {
        State state = s.state;
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        JSONObject cm = customer(state, user, r.param("cmId"));
        if (cm == null) {
            return Response.json(LoginApi.result("0", "客户不存在"));
        }
        JSONArray details = new JSONArray();
        details.put(detailField(state, cm, "name", "客户名称", "1", "1").put("max_len", "50"));
        details.put(detailField(state, cm, "addr", "地址", "1", "0").put("max_len", "100"));
        boolean mine = mine(cm, user);
        for (JSONObject f : fields(state, user, cm.optString("trade_type"))) {
            JSONObject d = detailField(state, cm, f.optString("code"), f.optString("label"), f.optString("field_type"),
                    f.optString("must_input", "0"));
            for (String k : new String[] {"max_len", "select_item", "max_pic", "max_pic_size", "allow_sel"}) {
                if (f.has(k)) {
                    d.put(k, f.getString(k));
                }
            }
            if (f.optString("field_type").startsWith("6")) {
                d.put("pic_url", LoginApi.base(s) + "/images/" + cm.optString("tenant") + "/cm/");
            }
            if (f.optString("field_type").startsWith("D")) {
                d.put("can_share", mine ? "1" : "0");
            }
            details.put(d);
        }
        // The label on the map: no widget of its own, read by its code.
        details.put(new JSONObject().put("code", "location").put("label", "位置").put("field_type", "0")
                .put("value", value(cm, "location")).put("location_a", cm.optString("location_a")));
        return Response.json(new JSONObject().put("cmdetail", details).put("linkman", linkmen(state, cm.optString("id"))));
    }

    static Response linkmanList(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null || customer(state, user, r.param("cmId")) == null) {
            return Response.json(new JSONArray());
        }
        return Response.json(linkmen(state, r.param("cmId")));
    }

    static Response linkmanSave(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        if (customer(state, user, r.param("linkman.customerId")) == null) {
            return Response.json(LoginApi.result("0", "客户不存在"));
        }
        if (r.param("linkman.name").trim().isEmpty()) {
            return Response.json(LoginApi.result("0", "联系人姓名不能为空"));
        }
        String id = r.param("linkman.id");
        JSONObject row = id.isEmpty() ? null : state.find("linkmen", "id", id);
        if (!id.isEmpty() && row == null) {
            return Response.json(LoginApi.result("0", "联系人不存在"));
        }
        if (row == null) {
            row = new JSONObject().put("id", state.nextId("linkmen"));
            state.table("linkmen").put(row);
        }
        row.put("cm_id", r.param("linkman.customerId"));
        for (String k : new String[] {"name", "job", "mobile", "tel", "sex", "birthday", "fax", "email", "remarks", "is_main"}) {
            row.put(k, r.param("linkman." + k));
        }
        return Response.json(LoginApi.result("1", "保存成功").put("id", row.getString("id")));
    }

    static Response linkmanDelete(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        JSONArray t = state.table("linkmen");
        for (int i = 0; i < t.length(); i++) {
            JSONObject l = t.getJSONObject(i);
            if (l.optString("id").equals(r.param("linkmanId")) && customer(state, user, l.optString("cm_id")) != null) {
                t.remove(i);
                return Response.json(LoginApi.result("1", "删除成功"));
            }
        }
        return Response.json(LoginApi.result("0", "联系人不存在"));
    }

    static Response share(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        JSONObject cm = customer(state, user, r.param("cmId"));
        if (cm == null) {
            return Response.json(LoginApi.result("0", "客户不存在"));
        }
        for (String id : r.param("shareEmpIds").split(",")) {
            JSONObject u = state.find("users", "id", id.trim());
            if (!id.trim().isEmpty() && (u == null || !u.optString("tenant").equals(user.optString("tenant")))) {
                return Response.json(LoginApi.result("0", "员工不存在: " + id));
            }
        }
        // The client sends only the newly picked employees: they join those the customer is shared with.
        List<String> shares = new ArrayList<String>();
        for (String id : (cm.optString("shares") + "," + r.param("shareEmpIds")).split(",")) {
            if (!id.trim().isEmpty() && !shares.contains(id.trim())) {
                shares.add(id.trim());
            }
        }
        cm.put("shares", String.join(",", shares));
        return Response.json(LoginApi.result("1", "共享成功"));
    }

    static Response location(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return denied();
        }
        JSONObject cm = customer(state, user, r.param("cmId"));
        if (cm == null) {
            return Response.json(LoginApi.result("0", "客户不存在"));
        }
        String[] latlon = r.param("latlon").split(",");
        if (latlon.length != 2) {
            return Response.json(LoginApi.result("0", "位置无效"));
        }
        JSONObject rsp;
        if (value(cm, "location").isEmpty()) {
            cm.put("lat", latlon[0]).put("lon", latlon[1]).put("location_a", r.param("addr"));
            rsp = LoginApi.result("1", "标注成功").put("wait_approv", "0");
        } else {
            if (r.param("reloc_reason").trim().isEmpty()) {
                return Response.json(LoginApi.result("0", "请填写重新标注的理由"));
            }
            JSONArray pending = state.table("cmlocations");
            for (int i = pending.length() - 1; i >= 0; i--) {
                if (cm.optString("id").equals(pending.getJSONObject(i).optString("cm_id"))) {
                    pending.remove(i);
                }
            }
            pending.put(new JSONObject().put("id", state.nextId("cmlocations")).put("cm_id", cm.optString("id"))
                    .put("location", r.param("latlon")).put("location_a", r.param("addr"))
                    .put("reason", r.param("reloc_reason")).put("user", user.optString("id")));
            rsp = LoginApi.result("1", "已提交，等待审批").put("wait_approv", "1");
        }
        return Response.json(rsp.put("location", value(cm, "location")).put("location_a", cm.optString("location_a")));
    }

    static Response pendingLocations(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        JSONArray out = new JSONArray();
        JSONArray pending = state.table("cmlocations");
        for (int i = 0; user != null && i < pending.length(); i++) {
            String id = pending.getJSONObject(i).optString("cm_id");
            if (customer(state, user, id) != null) {
                out.put(id);
            }
        }
        return Response.json(out);
    }
}
