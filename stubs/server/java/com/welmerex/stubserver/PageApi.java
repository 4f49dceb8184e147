package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's page commands: pages (URLREQ; a push message's token names a page, or the title of a
 * message whose page is its own text), form submits (FORMSUBMIT) and ajax requests
 * (AJAXREQ), answered from the pages the server holds and the values the request carries.
 */
public class PageApi {

    static Response gateway(StubServer s, Request r, List<String[]> p, String cmd) throws Exception {
        switch (cmd) {
        case "URLREQ": {
            String url = GatewayApi.get(p, "url");
            JSONObject push = null;
            if (GatewayApi.path(url).equals("/platform/token/token.action")) {
                url = value(query(url), "token"); // a push message's page: the page its token names
                push = s.state.find("pushes", "title", url); // or, for a plain message, its title
            }
            JSONObject page = s.state.find("pages", "path", GatewayApi.path(url));
            if (page == null && push != null) {
                return page(push.optString("title"), "<font>" + GatewayApi.escape(push.optString("title")) + "</font>");
            }
            if (page == null) {
                return GatewayApi.fault("404", "页面不存在: " + url);
            }
            return Response.text("application/uixml+xml;charset=UTF-8", page.optString("xhtml"));
        }
        case "FORMSUBMIT":
            return form(s, p);
        case "AJAXREQ":
            return ajax(s, p);
        default:
            return GatewayApi.fault("400", "不支持的命令: " + cmd);
        }
    }

    /**
     * A form's answer page: the form handler of the "pages" row whose path is the form's action
     * ("handler": "echo" lists each field received, "alert" answers with an alert document), or a
     * fault when no page takes that action. Fields come as "#name" pairs, files as "@name.filename"
     * and "@name.data" (Base64). A field named in the row's "required" list that came empty is refused
     * with an alert.
     */
    static Response form(StubServer s, List<String[]> p) throws Exception {
        String url = GatewayApi.get(p, "url");
        JSONObject page = s.state.find("pages", "path", GatewayApi.path(url));
        if (page == null) {
            return GatewayApi.fault("404", "表单处理不存在: " + url);
        }
        List<String[]> fields = new ArrayList<String[]>();
        List<String[]> query = query(url);
        for (String[] q : query) {
            fields.add(q);
        }
        for (int i = 0; i < p.size(); i++) {
            String key = p.get(i)[0];
            if (key.startsWith("#")) {
                fields.add(new String[] {key.substring(1), p.get(i)[1]});
            } else if (key.startsWith("@") && key.endsWith(".filename")) {
                String name = key.substring(1, key.length() - ".filename".length());
                String data = GatewayApi.get(p, "@" + name + ".data");
                int size = data.isEmpty() ? 0 : java.util.Base64.getMimeDecoder().decode(data).length;
                fields.add(new String[] {name, p.get(i)[1] + " (" + size + "字节)"});
            }
        }
        JSONArray required = page.optJSONArray("required");
        for (int i = 0; required != null && i < required.length(); i++) {
            String name = required.optString(i);
            if (value(fields, name).isEmpty()) {
                return alert("提示", "请填写" + name);
            }
        }
        StringBuilder b = new StringBuilder();
        for (String[] f : fields) {
            b.append("<font>").append(GatewayApi.escape(f[0] + "=" + f[1])).append("</font><br/>");
        }
        if ("alert".equals(page.optString("handler"))) {
            return alert(page.optString("title", "提示"), "已收到" + fields.size() + "项");
        }
        return page(page.optString("title", "提交结果"), "<font>已收到" + fields.size() + "项</font><br/>" + b);
    }

    /**
     * An ajax answer, in JSON: for "/ajax/users" the users of the department given by the "dept"
     * parameter (in the URL's query or the posted data), else the request echoed back (method,
     * path, parameters, and the posted data as it came).
     */
    static Response ajax(StubServer s, List<String[]> p) throws Exception {
        String url = GatewayApi.get(p, "url");
        String data = GatewayApi.get(p, "pdata");
        if (data.startsWith("content:")) {
            data = data.substring("content:".length());
        }
        List<String[]> params = query(url);
        if (data.indexOf('=') > 0 && !data.trim().startsWith("{") && !data.trim().startsWith("<")) {
            params.addAll(query("?" + data));
        }
        String path = GatewayApi.path(url);
        if (path.equals("/ajax/users")) {
            String dept = value(params, "dept");
            JSONArray users = new JSONArray();
            JSONArray all = s.state.table("users");
            for (int i = 0; i < all.length(); i++) {
                JSONObject u = all.getJSONObject(i);
                if (dept.isEmpty() || dept.equals(u.optString("dept_id"))) {
                    users.put(new JSONObject().put("id", u.optString("id")).put("name", u.optString("name")));
                }
            }
            return Response.json(new JSONObject().put("dept", dept).put("count", users.length()).put("users", users));
        }
        JSONObject echo = new JSONObject();
        for (String[] q : params) {
            echo.put(q[0], q[1]);
        }
        return Response.json(new JSONObject().put("method", "2".equals(GatewayApi.get(p, "method")) ? "POST" : "GET")
                .put("path", path).put("params", echo).put("data", data).put("length", data.length()));
    }

    static Response page(String title, String body) {
        return Response.text("application/uixml+xml;charset=UTF-8", "<html><head><meta content=\"text/html; charset=utf-8\"/><title>"
                + GatewayApi.escape(title) + "</title></head><body>" + body + "</body><menubar show=\"false\"/></html>");
    }

    /** A server alert document (the engine shows it as an alert). */
    static Response alert(String title, String msg) {
        return Response.text("application/uixml+xml;charset=UTF-8", "<html type=\"alert\"><body><alert icontype=\"1\" title=\""
                + GatewayApi.escape(title) + "\"><msg>" + GatewayApi.escape(msg) + "</msg></alert></body></html>");
    }

    /** The decoded pairs of a URL's query. */
    static List<String[]> query(String url) throws Exception {
        List<String[]> out = new ArrayList<String[]>();
        int q = url.indexOf('?');
        if (q < 0) {
            return out;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.add(new String[] {URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
        return out;
    }

    static String value(List<String[]> pairs, String key) {
        for (String[] f : pairs) {
            if (f[0].equals(key)) {
                return f[1];
            }
        }
        return "";
    }
}
