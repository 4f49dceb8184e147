package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The page engine's gateway, POST /process/c. The command's name comes in the "cmd" header and its
 * pairs in a URL-encoded form body (hashMap_ pairs, then the ordered formData_ pairs), as the app's
 * ConnectManager sends them. Answers are XML documents the engine reads, pages (uixml) or faults.
 */
public class GatewayApi {

    static void register(StubServer s) {
        s.route("/process/c", r -> gateway(s, r));
        s.route("/process/filepreview", r -> preview(s.state, pairs(r)));
        s.route("/client/checkversion.action", r -> allVersion(s, r));
        s.route("/process/appzip/", r -> appZip(s.state, r.path.substring("/process/appzip/".length())));
        s.route("/client/download/client.apk", r -> download(s.state, r.path, r.header("Range")));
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
        case "GETAPPLIST": {
            StringBuilder sb = new StringBuilder("<apps>");
            JSONArray apps = state.table("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                sb.append("<app scope=\"").append(escape(app.optString("scope", "public"))).append("\" size=\"")
                        .append(zip(app).length).append("\">").append(configBody(app)).append("</app>");
            }
            return xml(sb.append("</apps>").toString());
        }
        case "GETAPP":
            return appZip(state, get(p, "appid"));
        case "DOWNLOAD":
            return download(state, get(p, "url"), r.header("Range"));
        case "PREVIEW":
            return preview(state, p);
        case "EXITCLIENT":
        case "EXITAPP":
        case "EXITPUSHPROCESS": {
            JSONObject row = new JSONObject();
            row.put("cmd", cmd);
            row.put("appid", get(p, "appid"));
            row.put("pushidentifier", get(p, "pushidentifier"));
            row.put("esn", r.header("esn") == null ? "" : r.header("esn"));
            state.table("exits").put(row);
            return xml("<result>ok</result>");
        }
        case "GETCHANNELLIST":
        case "SUBSCRIBE":
            return PushApi.gateway(s, r, p, cmd);
        default:
            return PageApi.gateway(s, r, p, cmd);
        }
    }

    /** An app's config.xml children, made from its row in "apps". */
    static String configBody(JSONObject app) {
        String home = app.optString("homepage", "index.xhtml");
        return "<appid>" + escape(app.optString("appid")) + "</appid><version>" + escape(app.optString("version"))
                + "</version><date>" + escape(app.optString("date")) + "</date><description>" + escape(app.optString("description"))
                + "</description><appname>" + escape(app.optString("appname")) + "</appname><vendor email=\"\" url=\"\">"
                + escape(app.optString("vendor")) + "</vendor><homepage src=\"res:" + escape(home) + "\" defaultsrc=\"res:" + escape(home)
                + "\"/><access network=\"" + app.optBoolean("network", false) + "\"/>";
    }

    /** The app's package: its config.xml and the files of its row, as a zip. */
    static byte[] zip(JSONObject app) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        zos.putNextEntry(new ZipEntry("config.xml"));
        zos.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config>" + configBody(app) + "</config>").getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
        JSONObject files = app.optJSONObject("files");
        if (files != null) {
            for (Iterator<String> it = files.keys(); it.hasNext();) {
                String name = it.next();
                zos.putNextEntry(new ZipEntry(name));
                zos.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        zos.close();
        return bos.toByteArray();
    }

    /** GETAPP: the package of an app ("update_<id>", an incremental update, gets the whole package). */
    static Response appZip(State state, String appid) throws Exception {
        JSONObject app = state.find("apps", "appid", appid.startsWith("update_") ? appid.substring(7) : appid);
        if (app == null) {
            return fault("404", "应用不存在: " + appid);
        }
        Response rsp = new Response();
        rsp.contentType = "application/octet-stream";
        rsp.body = zip(app);
        rsp.headers.put("Content-Disposition", "attachment; filename=\"" + appid + ".zip\"");
        return rsp;
    }

    /** A file of "files" by its URL's path, from the offset a "Range: bytes=N-" header asks. */
    static Response download(State state, String url, String range) throws Exception {
        JSONObject file = state.find("files", "path", path(url));
        if (file == null) {
            return fault("404", "文件不存在: " + url);
        }
        byte[] all = file.optString("text").getBytes(StandardCharsets.UTF_8);
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(all.length, Integer.parseInt(range.substring(6, range.length() - 1)));
        }
        Response rsp = new Response();
        rsp.contentType = "application/octet-stream";
        rsp.body = java.util.Arrays.copyOfRange(all, from, all.length);
        rsp.headers.put("Content-Disposition", "attachment; filename=\"" + file.optString("name") + "\"");
        if (from > 0) {
            rsp.status = 206;
            rsp.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        }
        return rsp;
    }

    /** One page of a text file of "files": its lines in pages of "pagelines" (10 by default). */
    static Response preview(State state, List<String[]> p) throws Exception {
        String url = get(p, "url");
        JSONObject file = state.find("files", "path", path(url));
        if (file == null) {
            return fault("404", "文件不存在: " + url);
        }
        String[] lines = file.optString("text").split("\n", -1);
        int per = file.optInt("pagelines", 10);
        int total = Math.max(1, (lines.length + per - 1) / per);
        int page = 1;
        try {
            page = Math.max(1, Math.min(total, Integer.parseInt(get(p, "pagenum"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = (page - 1) * per; i < Math.min(lines.length, page * per); i++) {
            sb.append(lines[i]).append('\n');
        }
        Response rsp = Response.text("text/plain", sb.toString());
        rsp.headers.put("filepreview", "totalpage=" + total + ";switch=1;type=0");
        return rsp;
    }

    /** GETALLVERSION as the engine sends it (a GET on the second server with the versions in the query). */
    static Response allVersion(StubServer s, Request r) throws Exception {
        State state = s.state;
        String latest = state.setting("clientversion");
        boolean newer = LoginApi.compareVersion(r.param("clientversion"), latest) < 0;
        JSONObject app = state.find("apps", "appid", r.param("appid"));
        return xml("<root><client><latestversion>" + latest + "</latestversion><msg>" + (newer ? "有新版本" : "")
                + "</msg><url>" + (newer ? LoginApi.base(s) + "/client/download/client.apk" : "") + "</url><force>0</force></client>"
                + "<app><latestversion>" + (app == null ? "" : app.optString("version")) + "</latestversion>"
                + (app == null ? "" : "<url>" + LoginApi.base(s) + "/process/appzip/" + escape(r.param("appid")) + "</url>")
                + "</app></root>");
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
