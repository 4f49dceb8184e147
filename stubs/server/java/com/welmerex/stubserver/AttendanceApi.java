package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Attendance: fixed shifts (/app/attendance/client) and flexible attendance
 * (/app/std_attendance_bas/gaea/v1). Tables: att_settings (one row per tenant: shift times, offsets,
 * photo rules, upload place, std_att_id), att_points (attendance points of a tenant), att_types
 * (flexible attendance types), att_records (one row per user and day: the time of each of the six
 * registrations and its details) and att_tg_records (flexible registrations).
 */
public class AttendanceApi {

    static final String[] SLOTS = {"f_on_rg", "f_off_rg", "s_on_rg", "s_off_rg", "t_on_rg", "t_off_rg"};

    static void register(StubServer s) {
        s.route("/app/attendance/client/register_list.action", r -> registerList(s, r));
        s.route("/app/attendance/client/register_save.action", r -> registerSave(s, r));
        s.route("/app/attendance/client/get_service_time.action", r -> serviceTime());
        s.route("/app/std_attendance_bas/gaea/v1/get_service_time.action", r -> serviceTime());
        s.route("/app/std_attendance_bas/gaea/v1/getParameter.action", r -> getParameter(s, r));
        s.route("/app/std_attendance_bas/gaea/v1/attendance_save.action", r -> attendanceSave(s, r));
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    static Response serviceTime() throws Exception {
        return Response.json(new JSONObject().put("service_time", now("yyyy-MM-dd HH:mm:ss")));
    }

    static JSONObject settings(State state, JSONObject user) {
        JSONObject row = state.find("att_settings", "tenant", user.optString("tenant"));
        return row == null ? new JSONObject() : row;
    }

    /** The user's record of a day, or null. */
    static JSONObject record(State state, String userId, String date) {
        JSONArray t = state.table("att_records");
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (userId.equals(row.optString("user")) && date.equals(row.optString("date"))) {
                return row;
            }
        }
        return null;
    }

    static void upload(StubServer s, JSONObject to, JSONObject set, JSONObject user) throws Exception {
        to.put("max_photo", set.optString("max_photo", "3"));
        to.put("max_width", set.optString("max_width", "1024"));
        to.put("is_can_select_photo", set.optString("is_can_select_photo", "1"));
        to.put("url", LoginApi.base(s) + set.optString("upload_path", "/upload"));
        to.put("tenantId", user.optString("tenant"));
        to.put("uploadHandler", set.optString("uploadHandler", "kqpicUploadHandle"));
        to.put("uploadDir", "kq/" + user.optString("id"));
    }

    static Response registerList(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return Response.json(LoginApi.result("0", "登录已失效,请重新登录"));
        }
        JSONObject set = settings(s.state, user);
        JSONArray points = new JSONArray();
        JSONArray t = s.state.table("att_points");
        for (int i = 0; i < t.length(); i++) {
            JSONObject p = t.optJSONObject(i);
            if (user.optString("tenant").equals(p.optString("tenant"))) {
                points.put(new JSONObject().put("lc_id", p.optString("id")).put("lc_name", p.optString("name"))
                        .put("address", p.optString("address")).put("lc_type", p.optString("lc_type"))
                        .put("location", p.optString("location")).put("deviation", p.optString("deviation")));
            }
        }
        JSONObject parm = new JSONObject().put("lc_info", points);
        for (String k : new String[] {"on_absenteeism_offset", "off_absenteeism_offset", "isphoto", "first_on_time",
                "first_off_time", "second_on_time", "second_off_time", "third_on_time", "third_off_time"}) {
            parm.put(k, set.optString(k));
        }
        upload(s, parm, set, user);
        JSONObject rec = record(s.state, user.optString("id"), now("yyyy-MM-dd"));
        JSONObject info = new JSONObject().put("rg_id", rec == null ? "" : rec.optString("id"));
        for (String slot : SLOTS) {
            info.put(slot, rec == null ? "" : rec.optString(slot));
        }
        return Response.json(LoginApi.result("1", "").put("rg_parm", parm).put("rg_info", info));
    }

    static Response registerSave(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return Response.json(LoginApi.result("0", "登录已失效,请重新登录"));
        }
        int type;
        try {
            type = Integer.parseInt(r.param("rg_type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type < 1 || type > 6) {
            return Response.json(LoginApi.result("0", "考勤类型不正确"));
        }
        String time = r.param("rg_time").trim();
        if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return Response.json(LoginApi.result("0", "缺少打卡时间"));
        }
        String date = time.substring(0, 10);
        JSONObject rec = r.param("rg_id").isEmpty() ? record(s.state, user.optString("id"), date)
                : s.state.find("att_records", "id", r.param("rg_id"));
        if (rec != null && !user.optString("id").equals(rec.optString("user"))) {
            return Response.json(LoginApi.result("0", "考勤记录不存在"));
        }
        if (rec == null) {
            rec = new JSONObject().put("id", s.state.nextId("att_records")).put("user", user.optString("id"))
                    .put("date", date);
            s.state.table("att_records").put(rec);
        }
        String slot = SLOTS[type - 1];
        if (rec.optString(slot).length() > 0) {
            return Response.json(LoginApi.result("0", "该时段已打卡").put("rg_id", rec.optString("id")));
        }
        rec.put(slot, time.substring(11));
        JSONObject detail = new JSONObject();
        for (String k : new String[] {"rq_time", "time_offset", "time_status", "lc_id", "lc_offset", "lc_status",
                "location_c", "location_a", "locate_type", "picture", "remarks"}) {
            detail.put(k, r.param(k));
        }
        rec.put(slot.replace("_rg", ""), detail);
        return Response.json(LoginApi.result("1", "提交成功").put("rg_id", rec.optString("id")));
    }

    static Response getParameter(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return Response.json(LoginApi.result("0", "登录已失效,请重新登录"));
        }
        JSONObject set = settings(s.state, user);
        JSONArray types = new JSONArray();
        JSONArray t = s.state.table("att_types");
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (user.optString("tenant").equals(row.optString("tenant"))) {
                types.put(new JSONObject().put("id", row.optString("id")).put("name", row.optString("name"))
                        .put("sequence", row.optString("sequence")));
            }
        }
        if (types.length() == 0) {
            return Response.json(LoginApi.result("0", "未设置弹性考勤"));
        }
        JSONObject rsp = LoginApi.result("1", "").put("att_type", types).put("std_att_id", set.optString("std_att_id"));
        upload(s, rsp, set, user);
        return Response.json(rsp);
    }

    static Response attendanceSave(StubServer s, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(s.state, r);
        if (user == null) {
            return Response.json(LoginApi.result("0", "登录已失效,请重新登录"));
        }
        JSONObject type = s.state.find("att_types", "id", r.param("data.attendanceType"));
        if (type == null || !user.optString("tenant").equals(type.optString("tenant"))) {
            return Response.json(LoginApi.result("0", "请选择考勤类型"));
        }
        String time = r.param("data.rgTime").trim();
        if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return Response.json(LoginApi.result("0", "缺少打卡时间"));
        }
        JSONObject rec = new JSONObject().put("id", s.state.nextId("att_tg_records")).put("user", user.optString("id"))
                .put("type", type.optString("id")).put("rgTime", time);
        for (String k : new String[] {"std_att_id", "location", "locationA", "lcType", "remarks", "photo"}) {
            rec.put(k, r.param("data." + k));
        }
        s.state.table("att_tg_records").put(rec);
        return Response.json(LoginApi.result("1", "提交成功"));
    }
}
