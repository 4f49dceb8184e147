package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the Baidu map geocoder (api.map.baidu.com, which the test JVM's hosts file points
 * here): GET /geocoder?output=json&location=lat,lng&key=... answers {status:"OK", result:{location,
 * formatted_address}}, the address being that of the known place nearest to the point (the
 * customers the server holds, with their lat/lon). A malformed location, or no known place, gives
 * {status:"INVALID_PARAMETERS"} with no address. The key is not checked.
 */
public class GeocoderApi {

    static void register(StubServer s) {
        s.route("/geocoder", r -> geocode(s.state, r));
    }

    static Response geocode(State state, Request r) throws Exception {
        String[] ll = r.param("location").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return Response.json(new JSONObject().put("status", "INVALID_PARAMETERS"));
        }
        String best = null;
        double bestDist = Double.MAX_VALUE;
        JSONArray t = state.table("customers");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.getJSONObject(i);
            try {
                double dy = Double.parseDouble(c.optString("lat")) - lat;
                double dx = (Double.parseDouble(c.optString("lon")) - lng) * Math.cos(Math.toRadians(lat));
                double d = dx * dx + dy * dy;
                if (!c.optString("addr").isEmpty() && d < bestDist) {
                    best = c.optString("addr");
                    bestDist = d;
                }
            } catch (NumberFormatException e) {
                // a customer without a position
            }
        }
        if (best == null) {
            return Response.json(new JSONObject().put("status", "INVALID_PARAMETERS"));
        }
        return Response.json(new JSONObject().put("status", "OK").put("result", new JSONObject()
                .put("location", new JSONObject().put("lat", lat).put("lng", lng)).put("formatted_address", best)));
    }
}
