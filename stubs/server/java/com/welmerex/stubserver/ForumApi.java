package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Stands in for the forum's account plugin (bbs.forum.example, which the test JVM's hosts file
 * points here), GET /plugin.php. The uid/code parameter is the app's user id less BBS_UID_OFFSET,
 * DES-encrypted (ECB, PKCS5, key "YOUR_DES_KEY", hex), as the feedback screen sends it. Accounts
 * are kept in table "bbs_accounts" {id (the forum's uid), user (the app's user id), name}.
 * id=waiqin:token answers the user's forum uid, or "0" when the user has none;
 * id=waiqin:quickbind&name=... registers the nickname: "1" done, "01" nickname taken, "0" the user
 * already has an account.
 */
public class ForumApi {

    static final long BBS_UID_OFFSET = 4564823310322L;

    static void register(StubServer s) {
        s.route("/plugin.php", r -> "waiqin:quickbind".equals(r.param("id")) ? quickbind(s.state, r) : token(s.state, r));
    }

    /** The app's user id that the encrypted uid stands for. */
    static String user(String enc) throws Exception {
        return String.valueOf(Long.parseLong(LoginApi.des("YOUR_DES_KEY", enc, false)) + BBS_UID_OFFSET);
    }

    static Response token(State state, Request r) throws Exception {
        JSONObject account = state.find("bbs_accounts", "user", user(r.param("uid")));
        return Response.text("text/plain;charset=UTF-8", account == null ? "0" : account.getString("id"));
    }

    static Response quickbind(State state, Request r) throws Exception {
        String user = user(r.param("code"));
        String name = URLDecoder.decode(r.param("name"), "UTF-8");
        if (state.find("bbs_accounts", "name", name) != null) {
            return Response.text("text/plain;charset=UTF-8", "01");
        }
        if (state.find("bbs_accounts", "user", user) != null) {
            return Response.text("text/plain;charset=UTF-8", "0");
        }
        state.table("bbs_accounts").put(new JSONObject().put("id", state.nextId("bbs_accounts")).put("user", user).put("name", name));
        return Response.text("text/plain;charset=UTF-8", "1");
    }
}
