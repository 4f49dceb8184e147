package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * The gateway's page commands: pages (URLREQ), form submits (FORMSUBMIT) and ajax requests
 * (AJAXREQ), answered from the pages the server holds and the values the request carries.
 */
public class PageApi {

    static Response gateway(StubServer s, Request r, List<String[]> p, String cmd) throws Exception {
        switch (cmd) {
        case "URLREQ": {
            String url = GatewayApi.get(p, "url");
            JSONObject page = s.state.find("pages", "path", GatewayApi.path(url));
            if (page == null) {
                return GatewayApi.fault("404", "页面不存在: " + url);
            }
            return Response.text("application/uixml+xml;charset=UTF-8", page.optString("xhtml"));
        }
        default:
            return GatewayApi.fault("400", "不支持的命令: " + cmd);
        }
    }
}
