package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The daily report service (/app/blog/v4/ACTION.action, form field "data" holding JSON) and the
 * customer select dialog (/app/cm/client/cmdlg_*.action), answered from the tables "reports"
 * (feed items with their pictures), "comments", "users", "depts", "customers", "cmtypes" and "cmdists".
 */
public class ReportApi {

    static final String BLOG = "/app/blog/v4/";
    static final int PAGE = 20;

    static void register(StubServer s) {
        s.route(BLOG, r -> blog(s, r));
        s.route(BLOG + "pic/", r -> picture(s.state, r));
        s.route("/app/cm/client/cmdlg_getFilters.action", r -> filters(s.state, r));
        s.route("/app/cm/client/cmdlg_query.action", r -> query(s.state, r));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Response blog(StubServer s, Request r) throws Exception {
        State st = s.state;
        JSONObject me = LoginApi.authUser(st, r);
        if (me == null) {
            return Response.text("text/plain;charset=UTF-8", "登录已失效，请重新登录");
        }
        String action = r.path.substring(BLOG.length()).replace(".action", "");
        String raw = URLDecoder.decode(r.param("data"), "UTF-8");
        if (action.equals("getCommentInfo")) {
            return Response.json(commentInfo(st, me, new JSONArray(raw.isEmpty() ? "[]" : raw)));
        }
        JSONObject d = new JSONObject(raw.isEmpty() ? "{}" : raw);
        String base = LoginApi.base(s);
        switch (action) {
        case "getUpdateStatus":
            return Response.json(new JSONObject()
                    .put("home", newer(feed(st, me, "1", null, null), "published_time", d.optString("main_latest_time")))
                    .put("mention", newer(feed(st, me, "2", null, null), "published_time", d.optString("atinfo_latest_time")))
                    .put("comment", newer(myComments(st, me, true), "comment_time", d.optString("comment_latest_time"))));
        case "getMainListUpdate":
            return Response.json(items(st, base, window(feed(st, me, d.optString("tab_type"), null, null), "published_time",
                    d.optString("date_type"), d.optString("latest_time"), d.optString("latest_time"))));
        case "getPersionalInfoListUpdate":
            return Response.json(items(st, base, window(feed(st, me, "1", d.optString("promulgator"), d.optString("info_type")),
                    "published_time", d.optString("date_type"), d.optString("latest_time"), d.optString("latest_time"))));
        case "getCommentListUpdate": {
            JSONArray cmts = new JSONArray();
            for (JSONObject c : window(myComments(st, me, false), "comment_time", d.optString("date_type"),
                    d.optString("latest_time"), d.optString("oldest_time"))) {
                cmts.put(comment(st, base, c));
            }
            return Response.json(new JSONObject().put("del", new JSONArray()).put("comments", cmts));
        }
        case "getInfoDetail":
            return Response.json(detail(st, base, me, d));
        case "postCommentInfo":
            return Response.json(postComment(st, me, d));
        case "postNewInfo":
            return Response.json(postNew(st, base, me, d));
        case "getUserList":
            return Response.json(userList(st, base, me, d));
        case "getDepList": {
            JSONArray out = new JSONArray();
            for (JSONObject dep : rows(st, "depts", me)) {
                if (dep.optString("name").contains(d.optString("dept_name"))) {
                    JSONObject parent = st.find("depts", "id", dep.optString("parent_id"));
                    out.put(new JSONObject().put("id", dep.optString("id")).put("dep_name", dep.optString("name"))
                            .put("parent_name", parent == null ? "" : parent.optString("name")));
                }
            }
            return Response.json(out);
        }
        case "getPersionalDetail": {
            JSONObject u = st.find("users", "id", d.optString("promulgator"));
            if (u == null || !u.optString("tenant").equals(me.optString("tenant"))) {
                return Response.json(new JSONObject());
            }
            JSONObject dep = st.find("depts", "id", u.optString("dept_id"));
            return Response.json(new JSONObject().put("id", u.optString("id")).put("username", u.optString("name"))
                    .put("user_pic_path", face(base, u)).put("small_user_pic_path", face(base, u))
                    .put("user_pic_upd_time", u.optString("pic_upd_time", "")).put("dept_name", dep == null ? "" : dep.optString("name"))
                    .put("position_name", u.optString("job")).put("mobile", u.optString("mobile")).put("tel", u.optString("tel")));
        }
        case "getStatisticsList":
            return Response.json(statistics(st, me, d));
        case "getPersionalStaticsList": {
            String from = d.optString("date");
            String to = "2".equals(d.optString("type")) ? d.optString("date2") : from;
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject rep : feed(st, me, "1", d.optString("promulgator"), "1")) {
                String day = rep.optString("published_time").substring(0, 10);
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    out.add(rep);
                }
            }
            return Response.json(items(st, base, out));
        }
        default:
            Response no = Response.text("text/plain;charset=UTF-8", "no such service: " + r.path);
            no.status = 404;
            return no;
        }
    }

    /** The table's rows of the user's tenant. */
    static List<JSONObject> rows(State st, String table, JSONObject me) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = st.table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row.optString("tenant").equals(me.optString("tenant"))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Whether an item's text names the user, or the user's department, with '@'. */
    static boolean mentions(State st, JSONObject rep, JSONObject me) {
        String text = rep.optString("content");
        JSONObject dep = st.find("depts", "id", me.optString("dept_id"));
        return text.contains("@" + me.optString("name")) || dep != null && text.contains("@" + dep.optString("name"));
    }

    /** Feed items, newest first: tab "2" only those naming the user; optionally one author and one type. */
    static List<JSONObject> feed(State st, JSONObject me, String tab, String author, String type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject rep : rows(st, "reports", me)) {
            if ("2".equals(tab) && !mentions(st, rep, me) || author != null && !author.equals(rep.optString("promulgator"))
                    || type != null && !type.equals(rep.optString("info_type"))) {
                continue;
            }
            out.add(rep);
        }
        out.sort((a, b) -> b.optString("published_time").compareTo(a.optString("published_time")));
        return out;
    }

    /** Comments the user wrote, or (received only) that answer the user's items or comments, newest first. */
    static List<JSONObject> myComments(State st, JSONObject me, boolean receivedOnly) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String id = me.optString("id");
        for (JSONObject c : rows(st, "comments", me)) {
            boolean mine = id.equals(c.optString("commentators"));
            boolean toMe = id.equals(c.optString("commented"));
            if (receivedOnly ? toMe && !mine : toMe || mine) {
                out.add(c);
            }
        }
        out.sort((a, b) -> b.optString("comment_time").compareTo(a.optString("comment_time")));
        return out;
    }

    static String newer(List<JSONObject> list, String field, String since) {
        return !list.isEmpty() && list.get(0).optString(field).compareTo(since) > 0 ? "1" : "0";
    }

    /** date_type "1": the newest page newer than latest; "2": the page older than oldest. */
    static List<JSONObject> window(List<JSONObject> list, String field, String dateType, String latest, String oldest) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : list) {
            String t = row.optString(field);
            boolean in = "2".equals(dateType) ? oldest.isEmpty() || t.compareTo(oldest) < 0 : t.compareTo(latest) > 0;
            if (in && out.size() < PAGE) {
                out.add(row);
            }
        }
        return out;
    }

    static String face(String base, JSONObject user) {
        return base + BLOG + "face/" + user.optString("id") + ".jpg";
    }

    static JSONObject user(State st, String id) {
        JSONObject u = st.find("users", "id", id);
        return u == null ? new JSONObject() : u;
    }

    static List<JSONObject> commentsOf(State st, String infoId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = st.table("comments");
        for (int i = 0; i < t.length(); i++) {
            if (infoId.equals(t.optJSONObject(i).optString("info_id"))) {
                out.add(t.optJSONObject(i));
            }
        }
        out.sort((a, b) -> b.optString("comment_time").compareTo(a.optString("comment_time")));
        return out;
    }

    /** One feed item as the app reads it. */
    static JSONObject item(State st, String base, JSONObject rep) throws Exception {
        JSONObject u = user(st, rep.optString("promulgator"));
        JSONArray pics = new JSONArray();
        JSONArray given = rep.optJSONArray("pictures");
        for (int i = 0; given != null && i < given.length(); i++) {
            String url = base + BLOG + "pic/" + rep.optString("id") + "/" + given.optJSONObject(i).optString("name");
            pics.put(new JSONObject().put("id", rep.optString("id") + "_" + i).put("info_id", rep.optString("id"))
                    .put("picture_path", url).put("small_picture_path", url + "?small"));
        }
        return new JSONObject().put("id", rep.optString("id")).put("promulgator", u.optString("id"))
                .put("promu_name", u.optString("name")).put("promu_pic_path", face(base, u))
                .put("small_promu_pic_path", face(base, u)).put("promu_pic_upd_time", u.optString("pic_upd_time", ""))
                .put("published_time", rep.optString("published_time")).put("terminal_type", rep.optString("terminal_type", "3"))
                .put("content", rep.optString("content")).put("info_type", rep.optString("info_type"))
                .put("location_a", rep.optString("location_a")).put("score", rep.optString("score", ""))
                .put("super_code", u.optString("superior_id")).put("comment_times", String.valueOf(commentsOf(st, rep.optString("id")).size()))
                .put("pictures", pics);
    }

    static JSONArray items(State st, String base, List<JSONObject> reps) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject rep : reps) {
            out.put(item(st, base, rep));
        }
        return out;
    }

    /** One comment as the app reads it. */
    static JSONObject comment(State st, String base, JSONObject c) throws Exception {
        JSONObject u = user(st, c.optString("commentators"));
        return new JSONObject().put("id", c.optString("id")).put("info_id", c.optString("info_id"))
                .put("commentators", u.optString("id")).put("commentators_name", u.optString("name"))
                .put("commentators_pic_path", face(base, u)).put("small_commentators_pic_path", face(base, u))
                .put("commentators_pic_upd_time", u.optString("pic_upd_time", "")).put("terminal_type", c.optString("terminal_type", "3"))
                .put("comment_time", c.optString("comment_time")).put("comment_content", c.optString("comment_content"))
                .put("commented", c.optString("commented")).put("commented_name", user(st, c.optString("commented")).optString("name"))
                .put("commented_content", c.optString("commented_content")).put("commented_info_type", c.optString("commented_info_type"));
    }

    static JSONObject report(State st, JSONObject me, String id) {
        JSONObject rep = st.find("reports", "id", id);
        return rep != null && rep.optString("tenant").equals(me.optString("tenant")) ? rep : null;
    }

    static JSONObject detail(State st, String base, JSONObject me, JSONObject d) throws Exception {
        JSONObject rep = report(st, me, d.optString("info_id"));
        if (rep == null) {
            return new JSONObject().put("status", "0");
        }
        JSONArray cmts = new JSONArray();
        for (JSONObject c : window(commentsOf(st, rep.optString("id")), "comment_time", d.optString("date_type"),
                d.optString("latest_time"), d.optString("oldest_time"))) {
            cmts.put(comment(st, base, c));
        }
        return new JSONObject().put("status", "1").put("base", item(st, base, rep)).put("comments", cmts).put("dels", new JSONArray());
    }

    /** A comment on an item, a reply (type "3": commented_info_id names a comment) and a superior's rating. */
    static JSONObject postComment(State st, JSONObject me, JSONObject d) throws Exception {
        String type = d.optString("commented_info_type");
        String text = d.optString("comment_content");
        String score = d.optString("score");
        JSONObject target = "3".equals(type) ? st.find("comments", "id", d.optString("commented_info_id")) : null;
        JSONObject rep = report(st, me, target != null ? target.optString("info_id") : d.optString("commented_info_id"));
        if (rep == null || "3".equals(type) && target == null) {
            return new JSONObject().put("status", "0").put("reason", "此信息已被删除!");
        }
        if (text.trim().isEmpty() && score.isEmpty()) {
            return new JSONObject().put("status", "0").put("reason", "请输入您的评论");
        }
        if (!score.isEmpty()) {
            if (!"1".equals(rep.optString("info_type")) || !me.optString("id").equals(user(st, rep.optString("promulgator")).optString("superior_id"))) {
                return new JSONObject().put("status", "0").put("reason", "只有直接上级可以评分");
            }
            rep.put("score", score);
        }
        JSONObject c = new JSONObject().put("id", st.nextId("comments")).put("tenant", me.optString("tenant"))
                .put("info_id", rep.optString("id")).put("commentators", me.optString("id")).put("comment_time", now())
                .put("comment_content", text).put("terminal_type", d.optString("terminal_type", "2"))
                .put("commented", target != null ? target.optString("commentators") : rep.optString("promulgator"))
                .put("commented_content", target != null ? target.optString("comment_content") : rep.optString("content"))
                .put("commented_info_type", "3".equals(type) ? "3" : rep.optString("info_type"));
        st.table("comments").put(c);
        return new JSONObject().put("status", "1").put("reason", "");
    }

    static JSONObject postNew(State st, String base, JSONObject me, JSONObject d) throws Exception {
        if (d.optString("content").trim().isEmpty()) {
            return new JSONObject().put("status", "0").put("reason", "请输入发布内容!");
        }
        String id = st.nextId("reports");
        JSONArray pics = new JSONArray();
        JSONArray given = d.optJSONArray("pictures");
        for (int i = 0; given != null && i < given.length(); i++) {
            pics.put(new JSONObject().put("name", given.optJSONObject(i).optString("picture_name")));
        }
        JSONObject rep = new JSONObject().put("id", id).put("tenant", me.optString("tenant")).put("promulgator", me.optString("id"))
                .put("published_time", now()).put("terminal_type", d.optString("terminal_type", "2"))
                .put("content", d.optString("content")).put("info_type", d.optString("info_type", "1"))
                .put("location", d.optString("location")).put("location_a", d.optString("location_a"))
                .put("copyto", d.optString("copyto")).put("pictures", pics);
        st.table("reports").put(rep);
        return new JSONObject().put("status", "1").put("url", base + "/upload/fileUpload.action")
                .put("tenantId", me.optString("tenant")).put("uploadHandler", "blog").put("uploadDir", "blog/" + id)
                .put("blog", item(st, base, rep));
    }

    /** GET pic/ID/NAME (no cookie, as images are fetched): the file uploaded for that item under that name. */
    static Response picture(State st, Request r) throws Exception {
        String[] part = r.path.substring((BLOG + "pic/").length()).split("/");
        JSONArray t = st.table("uploads");
        for (int i = 0; part.length == 2 && i < t.length(); i++) {
            JSONObject up = t.optJSONObject(i);
            if (("blog/" + part[0]).equals(up.optString("param.uploadDir")) && part[1].equals(up.optString("fileName"))
                    && java.util.Base64.getDecoder().decode(up.optString("data")).length == up.optLong("fileSize")) {
                Response ok = new Response();
                ok.contentType = "image/jpeg";
                ok.body = java.util.Base64.getDecoder().decode(up.optString("data"));
                return ok;
            }
        }
        Response no = Response.text("text/plain;charset=UTF-8", "no such picture");
        no.status = 404;
        return no;
    }

    static JSONObject userList(State st, String base, JSONObject me, JSONObject d) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject u : rows(st, "users", me)) {
            if (u.optString("name").contains(d.optString("username"))) {
                found.add(u);
            }
        }
        int page = Math.max(1, d.optInt("page_number", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
            JSONObject u = found.get(i);
            out.put(new JSONObject().put("id", u.optString("id")).put("username", u.optString("name"))
                    .put("picture_path", face(base, u)).put("small_picture_path", face(base, u)));
        }
        return new JSONObject().put("totalpage", (found.size() + PAGE - 1) / PAGE).put("datas", out);
    }

    /** Daily reports per user and day of the week: type "0" everyone, "1" the user, "2" direct subordinates. */
    static JSONObject statistics(State st, JSONObject me, JSONObject d) throws Exception {
        String type = d.optString("type");
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject u : rows(st, "users", me)) {
            if ("0".equals(type) || "1".equals(type) && u.optString("id").equals(me.optString("id"))
                    || "2".equals(type) && u.optString("superior_id").equals(me.optString("id"))) {
                users.add(u);
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar start = Calendar.getInstance();
        start.setTime(day.parse(d.optString("start_day")));
        Date end = day.parse(d.optString("end_day"));
        int size = 10;
        int page = Math.max(1, d.optInt("page_number", 1));
        JSONArray datas = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(users.size(), page * size); i++) {
            JSONObject u = users.get(i);
            JSONArray details = new JSONArray();
            int total = 0;
            for (Calendar c = (Calendar) start.clone(); !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
                String date = day.format(c.getTime());
                int n = 0;
                for (JSONObject rep : feed(st, me, "1", u.optString("id"), "1")) {
                    n += rep.optString("published_time").startsWith(date) ? 1 : 0;
                }
                total += n;
                details.put(new JSONObject().put("week", String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1))
                        .put("date", date).put("total", String.valueOf(n)));
            }
            datas.put(new JSONObject().put("user_id", u.optString("id")).put("username", u.optString("name"))
                    .put("total", String.valueOf(total)).put("details", details));
        }
        return new JSONObject().put("totalpage", String.valueOf((users.size() + size - 1) / size)).put("datas", datas);
    }

    /** For the items the app holds: which are gone, whose score changed, and their comments newer than it has. */
    static JSONObject commentInfo(State st, JSONObject me, JSONArray asked) throws Exception {
        JSONArray dels = new JSONArray(), scores = new JSONArray(), all = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject a = asked.optJSONObject(i);
            String id = a.optString("info_id");
            JSONObject rep = report(st, me, id);
            if (rep == null) {
                dels.put(new JSONObject().put("id", id));
                continue;
            }
            if (!rep.optString("score", "").equals(a.optString("score"))) {
                scores.put(new JSONObject().put("info_id", id).put("score", rep.optString("score", "")));
            }
            JSONArray cmts = new JSONArray();
            for (JSONObject c : window(commentsOf(st, id), "comment_time", "1", a.optString("latest_time"), "")) {
                JSONObject full = comment(st, "", c);
                cmts.put(full);
            }
            all.put(new JSONObject().put("info_id", id).put("cmt_dels", new JSONArray()).put("comments", cmts));
        }
        return new JSONObject().put("main_dels", dels).put("main_change_score", scores).put("comments_all", all);
    }

    // ---- customer select dialog ----

    static Response filters(State st, Request r) throws Exception {
        JSONObject me = LoginApi.authUser(st, r);
        if (me == null) {
            return CustomerApi.denied();
        }
        JSONArray types = new JSONArray();
        for (JSONObject t : rows(st, "cmtypes", me)) {
            types.put(new JSONObject().put("id", t.optString("id")).put("name", t.optString("name")));
        }
        return Response.json(new JSONArray()
                .put(new JSONObject().put("text", "客户类型").put("filter", "queryTypeId").put("istree", false).put("data", types))
                .put(new JSONObject().put("text", "所属区域").put("filter", "queryDistId").put("istree", true)
                        .put("data", dists(st, me, "0"))));
    }

    static JSONArray dists(State st, JSONObject me, String parent) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject d : rows(st, "cmdists", me)) {
            if (parent.equals(d.optString("parent_id"))) {
                JSONObject o = new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"));
                JSONArray children = dists(st, me, d.optString("id"));
                if (children.length() > 0) {
                    o.put("children", children);
                }
                out.put(o);
            }
        }
        return out;
    }

    static boolean inDist(State st, String dist, String wanted) {
        for (int depth = 0; depth < 8 && dist != null && !dist.isEmpty(); depth++) {
            if (dist.equals(wanted)) {
                return true;
            }
            JSONObject d = st.find("cmdists", "id", dist);
            dist = d == null ? null : d.optString("parent_id");
        }
        return false;
    }

    static double distance(String pos, JSONObject cm) {
        String[] p = pos.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(p[0])), lat2 = Math.toRadians(cm.optDouble("lat", 0));
        double dLng = Math.toRadians(cm.optDouble("lon", 0) - Double.parseDouble(p[1]));
        double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return 6371000 * Math.acos(Math.max(-1, Math.min(1, c)));
    }

    /** The customers of the shortcut (all, my: managed by the user, near: by distance), search text and filters. */
    static Response query(State st, Request r) throws Exception {
        JSONObject me = LoginApi.authUser(st, r);
        if (me == null) {
            return CustomerApi.denied();
        }
        String shortcut = r.param("shortcutKey");
        String text = r.param("queryStr");
        String pos = r.param("queryPos");
        boolean near = "near".equals(shortcut) && pos.contains(",");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject cm : rows(st, "customers", me)) {
            boolean mine = ("," + cm.optString("manager_name") + ",").contains("," + me.optString("name") + ",");
            if ("my".equals(shortcut) && !mine
                    || !r.param("tradeType").isEmpty() && !r.param("tradeType").equals(cm.optString("trade_type", "1"))
                    || !r.param("queryTypeId").isEmpty() && !r.param("queryTypeId").equals(cm.optString("type_id"))
                    || !r.param("queryDistId").isEmpty() && !inDist(st, cm.optString("district_id"), r.param("queryDistId"))
                    || !text.isEmpty() && !(cm.optString("name").contains(text) || cm.optString("name_py").contains(text)
                            || cm.optString("code").contains(text) || cm.optString("addr").contains(text))) {
                continue;
            }
            found.add(cm);
        }
        if (near) {
            found.sort((a, b) -> Double.compare(distance(pos, a), distance(pos, b)));
        }
        int size = 10;
        int page = Math.max(1, Integer.parseInt(r.param("page.currentPage").isEmpty() ? "1" : r.param("page.currentPage")));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject cm = found.get(i);
            JSONObject o = new JSONObject().put("id", cm.optString("id")).put("name", cm.optString("name"))
                    .put("py", cm.optString("name_py")).put("code", cm.optString("code")).put("addr", cm.optString("addr"));
            if (near) {
                o.put("distance", String.valueOf(Math.round(distance(pos, cm))));
            }
            data.put(o);
        }
        return Response.json(new JSONObject().put("count", String.valueOf(found.size())).put("curPage", String.valueOf(page))
                .put("totalPage", String.valueOf((found.size() + size - 1) / size)).put("data", data));
    }
}
