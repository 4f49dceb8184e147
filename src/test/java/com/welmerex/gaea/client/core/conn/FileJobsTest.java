package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginSteps;
import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.stubserver.StubServer;
import com.welmerex.testing.Device;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Download (resumed), preview and open file from page scripts, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest {

    static final String URL = "http://127.0.0.1/files/manual.txt";

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static byte[] manual() throws Exception {
        return Device.server.state.find("files", "path", "/files/manual.txt").getString("text").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void interruptedDownloadIsResumedFromItsCacheAndClearCacheDropsTheRecords() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Engine.start();
        byte[] all = manual();
        // What an interrupted download leaves (DownLoadConnectManager.handleInterruptEvent): the part
        // in its cache file and a DownloadCaches row with the total size. The part is marked, so only
        // a download resumed after it (Range) keeps it.
        File part = new File(EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(URL.toLowerCase()) + ".data");
        Files.write(part.toPath(), "ABCDEFGHIJKL".getBytes(StandardCharsets.UTF_8));
        DownLoadConnectManager.getInstance().insertDataBase(1, URL, DownLoadConnectManager.DOWNLOADCACHETYPE_NORMAL, part.getPath(), all.length);
        assertEquals(12, DownLoadConnectManager.getInstance().getCacheFile(URL, DownLoadConnectManager.DOWNLOADCACHETYPE_NORMAL).downloadedSize_);

        Engine.link("script:download.oa.@&UTF-8.@&manual.txt.@&" + URL);
        File saved = new File(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/manual.txt");
        Device.waitUntil("the whole file", 20000, () -> saved.length() == all.length);
        assertEquals("ABCDEFGHIJKL" + new String(all, 12, all.length - 12, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        Engine.link("script:doclearcache");
        Engine.tap("确定");
        assertTrue(DownLoadConnectManager.getInstance().getAllCacheDatas().isEmpty());
    }

    @Test
    public void anotherThreadsDownloadAndItsRetryLeaveTheFirstResponseWhole() throws Exception {
        Engine.start();
        // larger than a connection's read buffer, so the first body is still on the wire while the others are sent
        byte[] big = String.join("", Collections.nCopies(20000, "manual.txt\n")).getBytes(StandardCharsets.UTF_8);
        Device.server.route("/big/", r -> {
            StubServer.Response rsp = new StubServer.Response();
            rsp.body = big;
            return rsp;
        });
        String url = "http://127.0.0.1:" + Device.server.port() + "/big/";
        ConnectManager downloads = DownLoadConnectManager.getInstance();
        assertEquals(ConnectManager.RESULT_OK, downloads.requestURL("get", url + "1", null, null, true));
        HttpResponse first = downloads.getResponse();
        int[] other = new int[2];
        Thread t = new Thread(() -> {
            other[0] = downloads.requestURL("get", url + "2", null, null, true);
            other[1] = downloads.requestURL("get", url + "2", null, null, false);
        });
        t.start();
        t.join();
        assertArrayEquals(new int[] {ConnectManager.RESULT_OK, ConnectManager.RESULT_OK}, other);
        assertTrue(Arrays.equals(big, EntityUtils.toByteArray(first.getEntity())));
    }

    @Test
    public void twoDownloadsStartedTogetherSaveEachFileWholeWithItsOwnBytes() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Engine.start();
        String[] names = {"minutes.txt", "plan.txt"};
        for (String name : names) {
            Device.server.state.table("files").put(new JSONObject().put("path", "/files/" + name).put("name", name).put("text", "《" + name + "》全文\n"));
        }
        // the second starts while the first still waits (half a second) before reading its response
        for (String name : names) {
            Engine.link("script:download.oa.@&UTF-8.@&" + name + ".@&http://127.0.0.1/files/" + name);
        }
        File[] saved = {new File(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/" + names[0]), new File(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/" + names[1])};
        Device.waitUntil("both files", 20000, () -> saved[0].exists() && saved[1].exists());
        for (int i = 0; i < names.length; i++) {
            assertEquals("《" + names[i] + "》全文\n", new String(Files.readAllBytes(saved[i].toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void clientUpdateResumedWithoutContentRangeIsHandedToTheInstaller() throws Exception {
        Device.server.state.tables.getJSONObject("settings").put("clientversion", "9.9.9");
        byte[] all = "移动办公客户端 9.9.9 安装包".getBytes(StandardCharsets.UTF_8);
        // a server that answers the Range with the rest of the file, but names no Content-Range
        Device.server.route("/client/download/client.apk", r -> {
            StubServer.Response rsp = new StubServer.Response();
            int from = Integer.parseInt(r.header("Range").replaceAll("[^0-9]", ""));
            rsp.status = 206;
            rsp.contentType = "application/octet-stream";
            rsp.body = Arrays.copyOfRange(all, from, all.length);
            return rsp;
        });
        LoginSteps.login("demo", "zhangsan", "123456");
        Device.waitUntil("the update offer", 30000, () -> Device.dialog() != null && Device.texts().toString().contains("9.9.9"));
        // what an interrupted update download left
        String url = "http://127.0.0.1:" + Device.server.port() + "/client/download/client.apk";
        File part = new File(Global.getGlobal().getSdFileRootPath() + "data/cuslogindown/" + Utils.md5(url) + ".zip");
        Files.write(part.toPath(), Arrays.copyOf(all, 10));
        // the app exits after the hand-over: refused, so the test runs on
        Engine.refuseExit();
        try {
            Device.dialog().findViewById(R.id.button1).performClick();
            Intent install = Engine.outside();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertTrue(Arrays.equals(all, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void downloadWithoutStorageSpaceShowsTheFailureAndSavesNothing() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        Engine.start();
        Engine.link("script:download.oa.@&UTF-8.@&nospace.txt.@&" + URL);
        Device.waitUntil("the no-space notice", 20000, () -> Device.texts().contains("存储空间不足，下载失败"));
        assertFalse(new File(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/nospace.txt").exists());
    }

    @Test
    public void openFileDownloadsItAndHandsItToAViewer() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Engine.start();
        Intent view = Engine.outside("script:openfile.oa.@&UTF-8.@&open.txt.@&" + URL);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File f = new File(view.getData().getPath());
        assertTrue(Arrays.equals(manual(), Files.readAllBytes(f.toPath())));
    }

    @Test
    public void previewShowsTheFirstPageOfTheServersFile() throws Exception {
        Engine.start();
        Engine.link("script:preview.oa.@&UTF-8.@&manual.txt.@&" + URL);
        Device.waitUntil("the first preview page", 20000, () -> Device.texts().toString().contains("第一章 登录"));
        assertFalse(Device.texts().toString().contains("第二章 通知公告"));
        Device.png(Device.top(), "preview");
    }
}
