package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The page engine's gateway, POST /process/c. The command's name comes in the "cmd" header and its
 * pairs in a URL-encoded form body (hashMap_ pairs, then the ordered formData_ pairs), as the app's
 * ConnectManager sends them. Answers are XML documents the engine reads, pages (uixml) or faults.
 */
public class GatewayApi {

    static void register(StubServer s) {
        s.route("/process/c", r -> gateway(s, r));
    }

    /** The request's pairs, decoded, in order; keys may repeat. */
    static List<String[]> pairs(Request r) throws Exception {
        List<String[]> out = new ArrayList<String[]>();
        for (String pair : r.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.add(new String[] {URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
        return out;
    }

    static String get(List<String[]> pairs, String key) {
        for (String[] p : pairs) {
            if (p[0].equals(key)) {
                return p[1];
            }
        }
        return "";
    }

    static Response xml(String text) {
        return Response.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + text);
    }

    static Response fault(String code, String message) {
        Response r = xml("<fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring><faultactor>gateway</faultactor><detail></detail></fault>");
        r.status = 500;
        return r;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Response gateway(StubServer s, Request r) throws Exception {
        State state = s.state;
        List<String[]> p = pairs(r);
        String cmd = r.header("cmd") == null ? "" : r.header("cmd");
        switch (cmd) {
        case "QUERYLATESTCLIENT": {
            String latest = state.setting("clientversion");
            boolean newer = LoginApi.compareVersion(r.header("clientversion") == null ? "" : r.header("clientversion"), latest) < 0;
            return xml("<client><force>0</force><latestversion>" + latest + "</latestversion><msg>"
                    + (newer ? "有新版本" : "") + "</msg><url>" + (newer ? LoginApi.base(s) + "/client/download/client.apk" : "")
                    + "</url></client>");
        }
        case "QUERYLATESTAPP": {
            String id = get(p, "appid");
            JSONObject app = state.find("apps", "appid", id.startsWith("update_") ? id.substring(7) : id);
            if (app == null) {
                return fault("404", "应用不存在: " + id);
            }
            return xml("<app><latestversion>" + app.optString("version") + "</latestversion><msg>"
                    + escape(app.optString("description")) + "</msg></app>");
        }
        case "GETALLVERSION": {
            JSONObject app = state.find("apps", "appid", get(p, "appid"));
            return xml("<root><client><latestversion>" + state.setting("clientversion") + "</latestversion><msg></msg><url></url><force>0</force></client>"
                    + "<app><latestversion>" + (app == null ? "" : app.optString("version")) + "</latestversion><url></url></app></root>");
        }
        default:
            return PageApi.gateway(s, r, p, cmd);
        }
    }

    /** The path of a page URL: what follows the host, without the query. */
    static String path(String url) {
        String u = url;
        int scheme = u.indexOf("://");
        if (scheme >= 0) {
            int slash = u.indexOf('/', scheme + 3);
            u = slash < 0 ? "/" : u.substring(slash);
        }
        int q = u.indexOf('?');
        return q < 0 ? u : u.substring(0, q);
    }
}
