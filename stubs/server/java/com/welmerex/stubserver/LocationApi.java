package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The location server, POST /services/xLocService. Header cmd=UPLOADLOC uploads the location
 * task's fixes: one a line, its fields joined by '#' (updatetime, longitude, latitude, accuracy,
 * type, ltype, address, reportid, gpsopen, netopen, battery), kept in table "locations" for the
 * user of the auth-code; cmd=UPLOADLOG (the location log) is LoginApi's. The reply's resultcode:
 * 0 kept, 1 not signed in, 2 unknown command, 3 malformed fixes (none kept).
 */
public class LocationApi {

    private static final String[] FIELDS = {"updatetime", "longitude", "latitude", "accuracy", "type", "ltype",
            "address", "reportid", "gpsopen", "netopen", "battery"};

    static void register(StubServer s) {
        s.route("/services/xLocService", r -> "UPLOADLOC".equals(r.header("cmd")) ? uploadLoc(s.state, r)
                : LoginApi.uploadLog(s.state, r));
    }

    static Response reply(String code) {
        return Response.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resultcode>" + code
                + "</resultcode></root>");
    }

    static Response uploadLoc(State state, Request r) throws Exception {
        JSONObject user = LoginApi.authUser(state, r);
        if (user == null) {
            return reply("1");
        }
        String key = new String(java.util.Base64.getDecoder().decode(r.header("key") == null ? "" : r.header("key")), "UTF-8");
        JSONArray rows = new JSONArray();
        for (String line : r.bodyText().split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("#", -1);
            if (f.length != FIELDS.length) {
                return reply("3");
            }
            JSONObject row = new JSONObject().put("user", user.optString("id")).put("key", key);
            for (int i = 0; i < f.length; i++) {
                row.put(FIELDS[i], f[i]);
            }
            try {
                Double.parseDouble(f[1]);
                Double.parseDouble(f[2]);
            } catch (NumberFormatException e) {
                return reply("3");
            }
            rows.put(row);
        }
        if (rows.length() == 0) {
            return reply("3");
        }
        JSONArray t = state.table("locations");
        for (int i = 0; i < rows.length(); i++) {
            t.put(rows.get(i));
        }
        return reply("0");
    }
}
