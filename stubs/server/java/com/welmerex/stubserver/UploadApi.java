package com.welmerex.stubserver;

import com.welmerex.stubserver.StubServer.Request;
import com.welmerex.stubserver.StubServer.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resumable upload, POST /upload/... (the address the app's upload settings name). Step one, a
 * form with fileName, fileSize and hashCode (md5 of "name_size") and the task's own params,
 * answers "1:&lt;offset&gt;" (the bytes the server holds), "0:102" when the file is complete, or
 * "0:103" when the file is invalid. Step two, multipart with the same fields and uploadfile holding
 * the file from that offset, appends it and answers "0" when the file is complete, "1:&lt;offset&gt;"
 * while it is not, "2:..." on an error. Files are kept in table "uploads" (base64 data).
 */
public class UploadApi {

    static void register(StubServer s) {
        s.route("/upload/", r -> upload(s.state, r));
    }

    static Response raw(String text) {
        return Response.text("text/plain;charset=UTF-8", text);
    }

    static Response upload(State state, Request r) throws Exception {
        String type = r.header("Content-Type") == null ? "" : r.header("Content-Type").trim();
        boolean multipart = type.startsWith("multipart/form-data");
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (multipart) {
            for (String f : new String[] {"fileName", "fileSize", "hashCode"}) {
                byte[] v = LoginApi.multipartFile(r, f);
                p.put(f, v == null ? "" : new String(v, "UTF-8"));
            }
        } else {
            StubServer.split(r.bodyText(), p);
        }
        String name = p.getOrDefault("fileName", ""), hash = p.getOrDefault("hashCode", "");
        long size;
        try {
            size = Long.parseLong(p.getOrDefault("fileSize", ""));
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (name.isEmpty() || size <= 0 || !hash.equalsIgnoreCase(LoginApi.md5(name + "_" + size))) {
            return raw(multipart ? "2:文件信息无效" : "0:103");
        }
        JSONObject row = state.find("uploads", "hashCode", hash.toLowerCase());
        byte[] held = row == null ? new byte[0] : Base64.getDecoder().decode(row.optString("data"));
        if (!multipart) {
            if (row == null) {
                row = new JSONObject().put("hashCode", hash.toLowerCase()).put("fileName", name).put("fileSize", size)
                        .put("data", "");
                for (Map.Entry<String, String> e : p.entrySet()) {
                    row.put("param." + e.getKey(), e.getValue());
                }
                state.table("uploads").put(row);
            }
            return raw(held.length >= size ? "0:102" : "1:" + held.length);
        }
        if (row == null) {
            return raw("2:未查询上传位置");
        }
        byte[] part = LoginApi.multipartFile(r, "uploadfile");
        if (part == null) {
            return raw("2:没有文件内容");
        }
        if (held.length + part.length > size) {
            return raw("2:超出文件大小");
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(held);
        all.write(part);
        row.put("data", Base64.getEncoder().encodeToString(all.toByteArray()));
        return raw(all.size() == size ? "0" : "1:" + all.size());
    }
}
