package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.testing.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The engine's jobs from its start (WelcomeActivity) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineJobsTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** The store row of an app, once the list shows it. */
    private static View row(String name) throws Exception {
        Device.waitUntil("the store row of " + name, 20000, () -> Engine.withText(name) != null);
        return rowOf(name);
    }

    private static View rowOf(String name) {
        View v = Engine.withText(name);
        while (v.findViewById(R.id.widget_view_operate_setup) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void appStoreListsInstallsAndUninstallsTheServersApps() throws Exception {
        Engine.start();
        Engine.link("script:gohome");
        AppDesktop desk = Device.waitFor(AppDesktop.class, 20000);
        desk.findViewById(R.id.desktop_application).performClick();
        Device.waitFor(AppManagerActivity.class, 20000);
        row("新闻资讯").findViewById(R.id.widget_view_operate_setup).performClick();
        File config = Engine.file("apps/news/config.xml");
        Device.waitUntil("the news app unpacked", 20000, config::exists);
        assertTrue(Engine.file("apps/news/index.xhtml").exists());
        Device.waitUntil("the list showing it installed", 20000,
                () -> ((TextView) rowOf("新闻资讯").findViewById(R.id.widget_setup)).getText().toString().equals("已安装"));
        row("新闻资讯").findViewById(R.id.widget_view_operate_uninstall).performClick();
        Device.waitUntil("the news app removed", 20000, () -> !Engine.file("apps/news").exists());
    }

    @Test
    public void newerServerVersionOfTheHomeAppIsInstalledAtStart() throws Exception {
        JSONObject oa = Device.server.state.find("apps", "appid", "oa");
        oa.put("version", "1.1");
        oa.getJSONObject("files").put("index.xhtml", oa.getJSONObject("files").getString("index.xhtml")
                .replace("欢迎使用移动办公。", "欢迎使用新版移动办公。"));
        Device.launch(WelcomeActivity.class);
        Device.waitUntil("the updated home page", 30000, () -> Device.texts().contains("欢迎使用新版移动办公。"));
        assertTrue(Engine.read("apps/oa/config.xml").contains("<version>1.1</version>"));
    }

    @Test
    public void updatingAnUnknownAppShowsTheServersFault() throws Exception {
        Engine.start();
        Engine.link("script:srvmng.update?id=nosuch");
        Device.waitUntil("the server's fault", 20000, () -> Device.texts().toString().contains("应用不存在: nosuch"));
        assertFalse(Engine.file("apps/nosuch").exists());
    }

    @Test
    public void savedConnectionSettingIsReadBackAtNextStartAndABadPortIsNotSaved() throws Exception {
        Engine.start();
        Engine.link("script:gosetting");
        Device.waitUntil("the settings page", 20000, () -> Engine.withText("18443") != null);
        ((EditText) Engine.withText("18443")).setText("18444");
        ((EditText) Engine.withText(String.valueOf(Device.server.port()))).setText("abc");
        Engine.tap("保存");
        Device.waitUntil("the saved notice", 20000, () -> Device.texts().toString().contains("设置成功"));
        Engine.start();
        Engine.link("script:gosetting");
        Device.waitUntil("the saved values", 20000,
                () -> Engine.withText("18444") instanceof EditText && Engine.withText(String.valueOf(Device.server.port())) instanceof EditText);
    }

    @Test
    public void clientUpdateIsOfferedOnlyForANewerServerVersion() throws Exception {
        Engine.start();
        Engine.link("script:gogaeaupdate");
        Device.waitUntil("the newest-version notice", 20000, () -> Device.texts().contains("已是最新版本"));
        Device.server.state.tables.getJSONObject("settings").put("clientversion", "3.3.0");
        Engine.link("script:gogaeaupdate");
        Device.waitUntil("the update offer", 20000,
                () -> Device.texts().contains("发现新版本") && Device.texts().toString().contains("3.3.0"));
    }

    @Test
    public void acceptedClientUpdateHandsTheServersPackageToTheInstallerAndAFailedDownloadOffersTheRetry() throws Exception {
        Engine.start();
        Device.server.state.tables.getJSONObject("settings").put("clientversion", "3.3.0");
        JSONObject apk = Device.server.state.find("files", "path", "/client/download/client.apk");
        apk.put("path", "/client/download/gone.apk");
        Engine.link("script:gogaeaupdate");
        Engine.tap("确定");
        Device.waitUntil("the retry offer", 20000, () -> Device.texts().contains("下载失败，是否重试？"));
        apk.put("path", "/client/download/client.apk");
        // Started for the app the settings name, the app exits after the hand-over: refused, so the test runs on.
        Engine.refuseExit();
        try {
            Engine.withText("确定").performClick();
            Intent install = Engine.outside();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("移动办公客户端 3.3.0 安装包", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void downloadSavesTheServersFileInTheDownloadFolder() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Engine.start();
        Engine.link("script:download.oa.@&UTF-8.@&manual.txt.@&http://127.0.0.1/files/manual.txt");
        File saved = new File(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/manual.txt");
        Device.waitUntil("the downloaded file", 20000, () -> saved.length() > 0);
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("移动办公使用手册"));
    }

    @Test
    public void textPreviewShowsTheFilesMarkupCharactersAsText() throws Exception {
        Device.server.state.find("files", "path", "/files/manual.txt").put("text", "移动办公使用手册\n登录时输入 <用户名> & <密码>");
        Engine.start();
        Engine.link("script:preview.oa.@&UTF-8.@&manual.txt.@&http://127.0.0.1/files/manual.txt");
        Device.waitUntil("the preview page", 20000, () -> Device.texts().toString().contains("移动办公使用手册"));
        assertTrue(Device.texts().toString(), Device.texts().toString().contains("登录时输入 <用户名> & <密码>"));
    }
}
