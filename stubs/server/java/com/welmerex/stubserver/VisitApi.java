package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Customer visits, /app/visit/gaea/client/...: the signed-in user's open visit plans (paged,
 * searched by customer name), visits saved against a plan or made without one, whether a customer
 * was visited today, and the photo parameters. Tables: visitplans (status "1" once visited),
 * visits, customers.
 */
public class VisitApi {

    static final String BASE = "/app/visit/gaea/client/";
    static final int MAX_PHOTO = 3;

    static void register(StubServer s) {
        s.route(BASE + "plan_list.action", r -> planList(s, r));
        s.route(BASE + "visit_save.action", r -> save(s.state, r));
        s.route(BASE + "check_visit_status.action", r -> checkStatus(s.state, r));
        s.route(BASE + "get_photo_parameter.action", r -> photoParameter(s, r));
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /** Upload parameters for the user's visit photos. */
    static JSONObject photoParams(StubServer s, JSONObject user, JSONObject into) throws Exception {
        return into.put("url", LoginApi.base(s) + "/upload").put("tenantId", user.optString("tenant"))
                .put("uploadHandler", "visitpicUploadHandle").put("uploadDir", "visit/" + user.optString("id"))
                .put("max_photo", String.valueOf(MAX_PHOTO)).put("is_can_select_photo", "1").put("max_width", "640");
    }

    static Response planList(StubServer s, Request r) throws Exception {
        State state = s.state;
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return Response.json(new JSONObject().put("code", "0").put("message", "登录已失效，请重新登录"));
        }
        String cname = r.param("conditions.cname").trim();
        List<JSONObject> open = new ArrayList<JSONObject>();
        JSONArray plans = state.table("visitplans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject p = plans.getJSONObject(i);
            JSONObject cm = state.find("customers", "id", p.optString("customer"));
            if (user.optString("id").equals(p.optString("visitor")) && !"1".equals(p.optString("status")) && cm != null
                    && cm.optString("name").contains(cname)) {
                open.add(new JSONObject().put("id", p.optString("id")).put("content", p.optString("content"))
                        .put("customer", cm.optString("id")).put("customer_name", cm.optString("name"))
                        .put("cus_lc_type", cm.optString("location").isEmpty() ? "" : "1")
                        .put("cus_location", cm.optString("location")));
            }
        }
        int per = Math.max(1, parse(r.param("page.recPerPage"), 10));
        int total = (open.size() + per - 1) / per;
        int page = Math.max(1, parse(r.param("page.currentPage"), 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(open.size(), page * per); i++) {
            data.put(open.get(i));
        }
        JSONObject rsp = new JSONObject().put("count", String.valueOf(open.size())).put("curPage", String.valueOf(page))
                .put("totalPage", String.valueOf(total)).put("data", data);
        return Response.json(photoParams(s, user, rsp));
    }

    static JSONObject result(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    static Response save(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return Response.json(result("0", "登录已失效，请重新登录"));
        }
        String type = r.param("data.visit_type");
        JSONObject plan = null;
        String customer = r.param("data.customer");
        if ("1".equals(type)) {
            plan = state.find("visitplans", "id", r.param("data.id"));
            if (plan == null || !user.optString("id").equals(plan.optString("visitor"))) {
                return Response.json(result("0", "拜访计划不存在"));
            }
            if ("1".equals(plan.optString("status"))) {
                return Response.json(result("0", "该计划已拜访"));
            }
            customer = plan.optString("customer");
        } else if (!"2".equals(type)) {
            return Response.json(result("0", "拜访类型无效"));
        }
        JSONObject cm = state.find("customers", "id", customer);
        if (cm == null || !cm.optString("tenant").equals(user.optString("tenant"))) {
            return Response.json(result("0", "请选择拜访客户"));
        }
        if (r.param("data.visit_log").trim().isEmpty()) {
            return Response.json(result("0", "拜访备注不能为空"));
        }
        if (!r.param("data.visit_pics").isEmpty() && r.param("data.visit_pics").split(",").length > MAX_PHOTO) {
            return Response.json(result("0", "照片不能超过" + MAX_PHOTO + "张"));
        }
        JSONObject visit = new JSONObject().put("id", state.nextId("visits")).put("visit_type", type)
                .put("plan", plan == null ? "" : plan.optString("id")).put("customer", customer)
                .put("visitor", user.optString("id")).put("date", today()).put("log", r.param("data.visit_log"))
                .put("location", r.param("data.visit_llc")).put("address", r.param("data.visit_lla"))
                .put("lc_type", r.param("data.lc_type")).put("pics", r.param("data.visit_pics"));
        state.table("visits").put(visit);
        if (plan != null) {
            plan.put("status", "1");
        }
        return Response.json(result("1", "拜访提交成功"));
    }

    static Response checkStatus(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return Response.json(new JSONObject().put("code", "0").put("msg", "登录已失效，请重新登录"));
        }
        JSONObject cm = state.find("customers", "id", r.param("conditions.cid"));
        if (cm == null || !cm.optString("tenant").equals(user.optString("tenant"))) {
            return Response.json(new JSONObject().put("code", "0").put("msg", "客户不存在"));
        }
        String status = "0";
        JSONArray visits = state.table("visits");
        for (int i = 0; i < visits.length(); i++) {
            JSONObject v = visits.getJSONObject(i);
            if (cm.optString("id").equals(v.optString("customer")) && user.optString("id").equals(v.optString("visitor"))
                    && today().equals(v.optString("date"))) {
                status = "1";
            }
        }
        return Response.json(new JSONObject().put("code", "").put("visit_status", status).put("msg", ""));
    }

    static Response photoParameter(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return Response.json(new JSONObject().put("code", "0").put("msg", "登录已失效，请重新登录"));
        }
        return Response.json(photoParams(s, user, new JSONObject().put("code", "").put("msg", "")));
    }
}
