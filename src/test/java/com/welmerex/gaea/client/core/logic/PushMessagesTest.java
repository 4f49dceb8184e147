package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.testing.Device;
import com.welmerex.xpush.ServiceSteps;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push messages in the engine: a message the push service polled is opened by the page script
 * getdoc?id=, closed by closepush(appid,pid) and the stored list cleared by clearpushdocidlist.
 * The push store outlives a test, so the test of a missing id (which leaves it as polled) runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessagesTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** Logs in (which starts the push poll) until the server's messages are stored, then starts the engine. */
    private static void pollThenStartEngine(int messages) throws Exception {
        ServiceSteps.login("demo", "zhangsan", "123456");
        ServiceSteps.waitUntil("the polled messages", 30000, () -> Services.docMng.getMaxDocId() == messages
                && Services.docMng.getPushInfoList().size() == messages
                && Engine.file("newpushfile/" + messages + "/metainfo.xml").exists());
        Engine.start();
    }

    /** The activity of the engine's active page (getdoc also opens the list: the page's activity need not be in front). */
    private static Activity pageActivity() {
        WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
        return (Activity) wm.getActiveWindow().getActivePage().context;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void polledMessageOpensWithGetdocClosesWithClosepushAndTheListClears() throws Exception {
        Device.server.state.table("pushes").put(new JSONObject().put("id", "3").put("title", "客户回访提醒").put("appid", "oa")
                .put("page", "<html><body><p>请今天回访张先生。</p></body></html>").put("hasattach", true)
                .put("doc", new JSONObject().put("url", "${base}/page/visit.xhtml")));
        pollThenStartEngine(3);
        DocInfo doc = Services.docMng.getPushInfoList().get(0);
        assertEquals(3, doc.docId);

        Engine.link("script:getdoc?id=" + doc.rid);
        Device.waitUntil("the message's page", 20000, () -> shows(pageActivity().getWindow().getDecorView(), "请今天回访张先生。"));

        Engine.link("script:closepush(oa,3)");
        Device.waitUntil("the message gone from the store", 20000, () -> Services.docMng.seleteByDocidMessage(3) == null);
        assertFalse(Engine.file("newpushfile/3").exists());
        assertEquals(2, Services.docMng.getPushInfoList().size());

        Engine.link("script:clearpushdocidlist");
        Engine.tap("确定");
        Device.waitUntil("the list cleared", 20000, () -> Services.docMng.getPushInfoList().isEmpty());
        assertFalse(Engine.file("newpushfile/2").exists());
    }

    @Test
    public void getdocOfAnIdTheStoreDoesNotHoldOnlyShowsTheList() throws Exception {
        pollThenStartEngine(2);
        Engine.link("script:getdoc?id=99");
        Device.waitFor(PushMessageListActivity.class, 20000);
        Device.waitUntil("the stored messages listed", 20000, () -> Device.texts().contains("季度销售通知"));
        for (int i = 0; i < 10; i++) {
            Device.step();
        }
        assertTrue(Device.top() instanceof PushMessageListActivity);
    }
}
