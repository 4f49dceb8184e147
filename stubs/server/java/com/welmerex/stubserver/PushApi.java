package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The push server. Under the login reply's pnsurl ({@code /pns}): services/register and
 * services/unRegister (devices kept in table "pushdevices" by esn), poll (HTTP, or UDP on the
 * HTTP port + 10000 with the payload {@code esn#imsi#appid##maxdocid}) and pushlist, which answer
 * the messages of table "pushes" newer than the device's maxdocid. Under {@code /xpush}: getdoc
 * (a zip holding metainfo.xml and the message's files), subscribe and unsubscribe (table "subscriptions"). The channel
 * list and the engine's subscription come through the gateway (commands GETCHANNELLIST and
 * SUBSCRIBE), answered by {@link #gateway}.
 */
public class PushApi {

    private static final int PAGE = 10;

    /** The UDP poll socket outlives a server object: it answers for the latest server on its port. */
    private static DatagramSocket udp;
    private static volatile StubServer current;

    static void register(StubServer s) {
        s.route("/pns/services/register", r -> register(s, r));
        s.route("/pns/services/unRegister", r -> unregister(s, r));
        s.route("/pns/poll", r -> xml(poll(s.state, r.header("esn"), r.header("maxdocid"))));
        s.route("/pns/pushlist", r -> pushlist(s, r));
        s.route("/xpush/getdoc", r -> getdoc(s, r));
        s.route("/xpush/subscribe", r -> subscribe(s, r, true));
        s.route("/xpush/unsubscribe", r -> subscribe(s, r, false));
        current = s;
        startUdp(s.port() + 10000);
    }

    private static synchronized void startUdp(int port) {
        if (udp != null && !udp.isClosed() && udp.getLocalPort() == port) {
            return;
        }
        try {
            udp = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            System.err.println("push: no UDP poll on " + port + ": " + e);
            return;
        }
        final DatagramSocket socket = udp;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2000];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    String[] f = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).split("#", -1);
                    StubServer s = current;
                    String answer;
                    synchronized (s.state) {
                        answer = f.length < 5 ? result("1", "请求格式错误") : poll(s.state, f[0], f[4]);
                    }
                    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (Exception e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        }, "push-udp");
        t.setDaemon(true);
        t.start();
    }

    static Response xml(String text) {
        return Response.text("text/xml;charset=UTF-8", text);
    }

    static String result(String code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resultcode>" + code + "</resultcode><msg>"
                + GatewayApi.escape(msg) + "</msg></root>";
    }

    private static String tag(String body, String name) {
        int a = body.indexOf("<" + name);
        if (a < 0) {
            return null;
        }
        int gt = body.indexOf('>', a);
        int b = body.indexOf("</" + name + ">", gt);
        return gt < 0 || b < 0 ? null : body.substring(gt + 1, b).trim();
    }

    private static String attr(String element, String name) {
        int a = element.indexOf(name + "=\"");
        if (a < 0) {
            return null;
        }
        a += name.length() + 2;
        return element.substring(a, element.indexOf('"', a));
    }

    /** Registers the device the headers name; the push type it asked for is kept unless unknown. */
    static Response register(StubServer s, Request r) throws Exception {
        String esn = r.header("esn");
        String body = r.bodyText();
        if (esn == null || esn.isEmpty() || !body.contains("<reg")) {
            return xml(result("2", "注册信息不完整"));
        }
        String type = attr(body, "pushtype");
        if (!"UDP".equals(type) && !"POLL".equals(type) && !"SMS".equals(type)) {
            type = "POLL";
        }
        JSONObject dev = s.state.find("pushdevices", "esn", esn);
        if (dev == null) {
            dev = new JSONObject().put("esn", esn);
            s.state.table("pushdevices").put(dev);
        }
        dev.put("imsi", r.header("imsi")).put("applicationid", r.header("applicationid")).put("pushtype", type);
        Response rsp = xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resultcode>0</resultcode><msg>注册成功</msg><defaulttype>"
                + type + "</defaulttype></root>");
        rsp.headers.put("push-type", type);
        return rsp;
    }

    static Response unregister(StubServer s, Request r) throws Exception {
        JSONArray devs = s.state.table("pushdevices");
        for (int i = 0; i < devs.length(); i++) {
            if (devs.getJSONObject(i).optString("esn").equals(r.header("esn"))) {
                devs.remove(i);
                return xml(result("0", "注销成功"));
            }
        }
        return xml(result("1", "应用未注册"));
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The pushes newer than maxdocid, oldest first. */
    private static JSONObject[] newer(State state, String maxdocid) {
        long max = number(maxdocid == null ? "" : maxdocid);
        JSONArray t = state.table("pushes");
        java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < t.length(); i++) {
            JSONObject p = t.optJSONObject(i);
            if (p != null && p.optLong("id") > max) {
                out.add(p);
            }
        }
        out.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
        return out.toArray(new JSONObject[0]);
    }

    /** The poll answer: the newest message waiting for the device, or result 1 when there is none. */
    static String poll(State state, String esn, String maxdocid) {
        if (esn == null || esn.isEmpty()) {
            return result("2", "缺少设备标识");
        }
        JSONObject[] list = newer(state, maxdocid);
        if (list.length == 0) {
            return result("1", "没有新消息");
        }
        JSONObject p = list[list.length - 1];
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resultcode>0</resultcode><msg>有" + list.length
                + "条新消息</msg><msgcontent><![CDATA[" + p.optString("title") + "]]></msgcontent><id>" + p.optString("id")
                + "</id><title>" + GatewayApi.escape(p.optString("title")) + "</title><appid>" + p.optString("appid")
                + "</appid><page>" + GatewayApi.escape(p.optString("page")) + "</page><hasattach>"
                + p.optBoolean("hasattach") + "</hasattach></root>";
    }

    static Response pushlist(StubServer s, Request r) throws Exception {
        JSONObject[] list = newer(s.state, r.header("maxdocid"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><pushlist hasmore=\"")
                .append(list.length > PAGE).append("\">");
        for (int i = 0; i < list.length && i < PAGE; i++) {
            JSONObject p = list[i];
            String content = "<msg><title>" + GatewayApi.escape(p.optString("title")) + "</title><appid>" + p.optString("appid")
                    + "</appid><page>" + GatewayApi.escape(p.optString("page")) + "</page></msg>";
            b.append("<push><pushid>").append(p.optString("id")).append("</pushid><hasattach>")
                    .append(p.optBoolean("hasattach")).append("</hasattach><msgcontent><![CDATA[").append(content)
                    .append("]]></msgcontent></push>");
        }
        return xml(b.append("</pushlist></root>").toString());
    }

    /** A message's attachment: a zip with metainfo.xml telling how to open the document, and the message's "files". */
    static Response getdoc(StubServer s, Request r) throws Exception {
        JSONObject p = s.state.find("pushes", "id", r.param("id"));
        if (p == null || !p.optBoolean("hasattach")) {
            Response rsp = xml(result("1", "文档不存在"));
            rsp.status = 404;
            return rsp;
        }
        JSONObject doc = p.optJSONObject("doc") == null ? new JSONObject() : p.optJSONObject("doc");
        StringBuilder meta = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc type=\"")
                .append(doc.optString("type", "html")).append("\"><url>")
                .append(GatewayApi.escape(doc.optString("url").replace("${base}", LoginApi.base(s))))
                .append("</url><cookies>").append(GatewayApi.escape("JSESSIONID=push" + p.optString("id")))
                .append("</cookies><appid>").append(p.optString("appid")).append("</appid><method>")
                .append(doc.optString("method", "get")).append("</method><charset>utf-8</charset>");
        JSONObject params = doc.optJSONObject("params");
        if (params != null) {
            for (String k : params.keySet()) {
                meta.append("<param name=\"").append(GatewayApi.escape(k)).append("\">")
                        .append(GatewayApi.escape(params.optString(k))).append("</param>");
            }
        }
        meta.append("</doc>");
        Response rsp = new Response();
        rsp.contentType = "application/zip";
        List<String[]> files = new java.util.ArrayList<String[]>();
        files.add(new String[] {"metainfo.xml", meta.toString()});
        JSONObject named = p.optJSONObject("files");
        if (named != null) {
            for (String k : named.keySet()) {
                files.add(new String[] {k, named.getString(k)});
            }
        }
        rsp.body = zip(files.toArray(new String[0][]));
        return rsp;
    }

    static byte[] zip(String[]... files) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        for (String[] f : files) {
            zos.putNextEntry(new ZipEntry(f[0]));
            zos.write(f[1].getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        zos.close();
        return bos.toByteArray();
    }

    /** Subscribes the device to the channels of the request (with their params), or unsubscribes it. */
    static Response subscribe(StubServer s, Request r, boolean on) throws Exception {
        String esn = r.header("esn");
        String body = r.bodyText();
        if (esn == null || esn.isEmpty() || !body.contains("<channels")) {
            return xml(result("2", "订阅信息不完整"));
        }
        JSONArray subs = s.state.table("subscriptions");
        String channels = tag(body, "channels");
        int count = 0;
        for (String part : channels.split("</channel>")) {
            int gt = part.indexOf('>');
            if (gt < 0) {
                continue;
            }
            String id = part.substring(gt + 1).trim();
            if (s.state.find("channels", "id", id) == null) {
                return xml(result("1", "频道不存在: " + id));
            }
            for (int i = subs.length() - 1; i >= 0; i--) {
                JSONObject row = subs.getJSONObject(i);
                if (row.optString("esn").equals(esn) && row.optString("channel").equals(id)) {
                    subs.remove(i);
                }
            }
            if (on) {
                subs.put(new JSONObject().put("esn", esn).put("channel", id).put("params", tag(body, "params")));
            }
            count++;
        }
        return xml(result("0", (on ? "订阅" : "取消订阅") + count + "个频道"));
    }

    /**
     * The gateway's push commands: GETCHANNELLIST answers a zip whose list.xml lists the
     * channels (table "channels") and whether the device subscribes to each; SUBSCRIBE keeps the channel ids
     * and params of the form. Returns null for other commands.
     */
    static Response gateway(StubServer s, Request r, List<String[]> p, String cmd) throws Exception {
        String esn = r.header("esn") != null ? r.header("esn") : GatewayApi.get(p, "esn");
        if ("GETCHANNELLIST".equals(cmd)) {
            JSONArray t = s.state.table("channels");
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><channels>");
            for (int i = 0; i < t.length(); i++) {
                JSONObject c = t.getJSONObject(i);
                if (!c.optString("appid", GatewayApi.get(p, "appid")).equals(GatewayApi.get(p, "appid"))) {
                    continue;
                }
                boolean sub = false;
                JSONArray subs = s.state.table("subscriptions");
                for (int j = 0; j < subs.length(); j++) {
                    sub |= subs.getJSONObject(j).optString("channel").equals(c.optString("id"))
                            && subs.getJSONObject(j).optString("esn").equals(esn);
                }
                b.append("<channel id=\"").append(c.optString("id")).append("\" name=\"")
                        .append(GatewayApi.escape(c.optString("name"))).append("\" logo=\"\" subscribe=\"").append(sub)
                        .append("\"></channel>");
            }
            Response rsp = new Response();
            rsp.contentType = "application/zip";
            rsp.body = zip(new String[] {"list.xml", b.append("</channels>").toString()});
            return rsp;
        }
        if ("SUBSCRIBE".equals(cmd)) {
            for (String[] pair : p) {
                if (pair[0].equals("channelid") && s.state.find("channels", "id", pair[1]) == null) {
                    return GatewayApi.fault("404", "频道不存在: " + pair[1]);
                }
            }
            JSONArray subs = s.state.table("subscriptions");
            for (int i = subs.length() - 1; i >= 0; i--) {
                if (subs.getJSONObject(i).optString("esn").equals(esn)) {
                    subs.remove(i);
                }
            }
            for (String[] pair : p) {
                if (pair[0].equals("channelid")) {
                    JSONObject params = new JSONObject();
                    for (String[] q : p) {
                        if (q[0].startsWith(pair[1] + ".")) {
                            params.accumulate(q[0].substring(pair[1].length() + 1), q[1]);
                        }
                    }
                    subs.put(new JSONObject().put("esn", esn).put("channel", pair[1]).put("params", params));
                }
            }
            return GatewayApi.xml("<result><resultcode>0</resultcode><msg>订阅成功</msg></result>");
        }
        return null;
    }
}
