package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.testing.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;


/** Page scripts that act on the device, the windows and the push messages (reloadapp, which leaves the launcher's start running, last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptActionsTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void deviceActionsReachTheirIntentsAndTheSmsSender() throws Exception {
        Engine.start();
        Intent call = Engine.outside("tel:13800000000");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
        assertEquals("http://www.example.com", Engine.outside("browser:www.example.com").getDataString());
        assertEquals("com.other.app.MainActivity", Engine.outside("exe:com.other.app|.MainActivity").getComponent().getClassName());

        Engine.link("sendsms:13800000000:false:会议改到三点");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800000000", sms.getDestinationAddress());
        assertEquals("会议改到三点", sms.getText());
    }

    @Test
    public void smsScriptShowsItsPageOrAFormatError() throws Exception {
        Engine.start();
        Engine.link("sendsms:13800000000:true:明天见");
        Device.waitUntil("the sms page", 20000, () -> Device.texts().contains("收信人：13800000000"));
        Engine.link("sendsms:1:2:3:4");
        Device.waitUntil("the format error", 20000, () -> Device.texts().contains("短信格式错误"));
    }

    @Test
    public void refreshRebuildsThePageAndExitAsksFirst() throws Exception {
        Engine.start();
        android.app.Activity before = Device.top();
        Engine.link("script:refresh");
        Device.waitUntil("the page rebuilt", 20000, () -> Device.top() != before && Device.texts().contains("欢迎使用移动办公。"));
        Engine.link("script:exit");
        Device.waitUntil("the exit question", 20000, () -> Device.texts().contains("确定要退出吗？"));
        Engine.tap("取消");
        Device.waitUntil("the page again", 20000, () -> Device.texts().contains("欢迎使用移动办公。"));
    }

    @Test
    public void windowsOpenApplicationShowsTheAppAndReloadAppRestartsFromTheLauncher() throws Exception {
        Engine.start();
        Engine.link("script:gohelp");
        Device.waitUntil("the help page", 20000, () -> Device.texts().contains("注册：填写姓名、手机号码和企业代码。"));
        Engine.link("script:openapplication(oa)");
        Device.waitUntil("the app's page", 20000, () -> Device.texts().contains("欢迎使用移动办公。"));
        Engine.link("script:reloadapp");
        Device.waitFor(LoginSplashActivity.class, 20000);
    }

    @Test
    public void openOfAVideoNoInstalledAppPlaysLeavesThePageShowing() throws Exception {
        Engine.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Engine.link("open:http://media.example/clip.mp4");
        assertTrue(Device.texts().contains("欢迎使用移动办公。"));
    }

    @Test
    public void pushListOpensOnceAndClosePushTellsTheServerItsAppAndPush() throws Exception {
        Engine.start();
        Engine.link("script:showpushdocidlist");
        Device.waitFor(PushMessageListActivity.class, 20000);
        Engine.link("script:closepush(oa,doc1)");
        Device.waitUntil("the exit-push notice of oa's doc1 at the server", 20000, () -> {
            JSONArray exits = Device.server.state.table("exits");
            for (int i = 0; i < exits.length(); i++) {
                JSONObject exit = exits.optJSONObject(i);
                if ("EXITPUSHPROCESS".equals(exit.optString("cmd")) && "oa".equals(exit.optString("appid"))
                        && "doc1".equals(exit.optString("pushidentifier"))) {
                    return true;
                }
            }
            return false;
        });
    }
}
