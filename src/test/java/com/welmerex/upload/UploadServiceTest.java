package com.welmerex.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welmerex.testing.Device;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.welmerex.xpush.ServiceSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Base64;

/** Upload queue: the network coming back starts UpLoadService, which sends the queued files in two steps. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
        app = RuntimeEnvironment.getApplication();
        UptaskConfig config = UptaskConfig.loadSetting(app);
        config.url = "http://127.0.0.1:" + Device.server.port() + "/upload/photo";
        config.saveSetting(app);
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private File queue(String name, int size) throws Exception {
        // one batch folder a file: the service removes a sent file's batch folder once it is empty
        File dir = new File(app.getFilesDir(), "camera/" + System.nanoTime() + "/" + name);
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + name.length());
        }
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(data);
        }
        UpTaskDetailItem item = new UpTaskDetailItem();
        item.filename = name;
        item.filepath = f.getAbsolutePath();
        item.filesize = size;
        item.taskaddtime = "2024-01-01 10:00:00 000";
        item.params = new JSONObject().put("cmId", "7").toString();
        UploadDbManager.getInstance(app).insertTaskItem(item);
        return f;
    }

    private static byte[] bytes(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    private static String hash(String name, long size) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest((name + "_" + size).getBytes("UTF-8"));
        StringBuilder b = new StringBuilder();
        for (byte x : d) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    /** What the server holds of a file. */
    private static byte[] held(String name, long size) throws Exception {
        JSONObject row = Device.server.state.find("uploads", "hashCode", hash(name, size));
        return row == null ? null : Base64.getDecoder().decode(row.getString("data"));
    }

    private void networkBack(String what, java.util.function.BooleanSupplier done) throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        ServiceSteps.waitUntil(what, 45000, done);
    }

    @Test
    public void networkBackSendsQueuedFilesInTwoSteps() throws Exception {
        File a = queue("a.jpg", 3000), b = queue("b.jpg", 1200);
        byte[] da = bytes(a), db = bytes(b);
        networkBack("both files on the server", () -> {
            try {
                byte[] hb = held("b.jpg", 1200);
                return hb != null && hb.length == 1200 && !new File(b.getPath()).exists();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(da, held("a.jpg", 3000));
        assertArrayEquals(db, held("b.jpg", 1200));
        assertEquals("7", Device.server.state.find("uploads", "fileName", "a.jpg").getString("param.cmId"));
        assertFalse(a.exists());
        assertNull(UploadDbManager.getInstance(app).queryTopTaskItem());
    }

    @Test
    public void resumesFromServerOffsetAndSkipsFinishedOrMissingFiles() throws Exception {
        File gone = queue("gone.jpg", 500);
        gone.delete();
        File done = queue("done.jpg", 800);
        File part = queue("part.jpg", 2000);
        byte[] dd = bytes(done), dp = bytes(part);
        JSONArray uploads = Device.server.state.table("uploads");
        uploads.put(new JSONObject().put("hashCode", hash("done.jpg", 800)).put("fileName", "done.jpg")
                .put("fileSize", 800).put("data", Base64.getEncoder().encodeToString(dd)));
        byte[] half = java.util.Arrays.copyOf(dp, 700);
        uploads.put(new JSONObject().put("hashCode", hash("part.jpg", 2000)).put("fileName", "part.jpg")
                .put("fileSize", 2000).put("data", Base64.getEncoder().encodeToString(half)));
        networkBack("the rest of part.jpg", () -> !part.exists());
        assertArrayEquals(dp, held("part.jpg", 2000));
        assertFalse(done.exists());
        assertNull(held("gone.jpg", 500));
        assertNull(UploadDbManager.getInstance(app).queryTopTaskItem());
    }
}
