package com.welmerex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The replacement server's state: tenants, users, departments, customers and the rest, kept in
 * memory as JSON tables and seeded from seed.json. Handlers read and change it under its lock.
 */
public class State {

    /** The seed's tables by name: each a JSON array of rows. */
    public final JSONObject tables;
    /** Logged-in users by the auth-code token the app sends. */
    public final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

    public State(JSONObject tables) {
        this.tables = tables;
    }

    /** The seed that ships beside the server (stubs/server/data/seed.json, on the class path). */
    public static State seed() throws IOException, JSONException {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json not on the class path");
        }
        return load(in);
    }

    public static State load(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new State(new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8)));
    }

    public JSONArray table(String name) {
        JSONArray t = tables.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            try {
                tables.put(name, t);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return t;
    }

    /** The first row of a table whose field equals the value, or null. */
    public JSONObject find(String table, String field, String value) {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(field, null))) {
                return row;
            }
        }
        return null;
    }

    public String setting(String key) {
        JSONObject s = tables.optJSONObject("settings");
        return s == null ? null : s.optString(key, null);
    }

    /** A new id for a table: one more than the largest numeric id in it. */
    public String nextId(String table) {
        long max = 0;
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            max = Math.max(max, t.optJSONObject(i).optLong("id", 0));
        }
        return String.valueOf(max + 1);
    }
}
