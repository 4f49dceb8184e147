package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.testing.Device;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Push channels from a page script (PushManager over WizardSubscribePage): the server's channel
 * list, subscribing with a parameter and unsubscribing, kept in t_subscription and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscribeTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** Opens the main menu's page "推送订阅", whose script asks for the channel list. */
    private static void openPushPage(LoginMainActivity main) throws Exception {
        View row = null;
        for (int page = 0; page < 8 && row == null; page++) {
            main.loadViewLayout(page);
            Device.step();
            row = find(main.getWindow().getDecorView(), "推送订阅");
        }
        tap(row);
        Device.waitUntil("the channel list", 30000, () -> field("频道").contains("c2:"));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        Device.step();
    }

    private static void tap(String text) {
        View v = find(Device.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text + "; showing " + Device.texts());
        }
        tap(v);
    }

    private static EditText input(View v, String prompt) {
        if (v instanceof EditText && ((EditText) v).getHint() != null && prompt.equals(((EditText) v).getHint().toString())) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = input(((ViewGroup) v).getChildAt(i), prompt);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** The text of the page's field with that prompt ("" while the page is not shown). */
    private static String field(String prompt) {
        EditText e = Device.top() == null ? null : input(Device.top().getWindow().getDecorView(), prompt);
        return e == null ? "" : e.getText().toString();
    }

    private static String local() {
        StringBuilder b = new StringBuilder();
        List<SubscribeInfo> subs = Services.channelMng.getSubscribedChannels();
        for (SubscribeInfo s : subs) {
            b.append(s.channelId).append(s.subParams).append(';');
        }
        return b.toString();
    }

    /** The server's subscriptions of this device: channel and params. */
    private static String server() {
        StringBuilder b = new StringBuilder();
        JSONArray t = Device.server.state.table("subscriptions");
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row.optString("esn").equals(Global.getGlobal().getIMEI())) {
                b.append(row.optString("channel")).append(row.optJSONObject("params") == null ? "" : row.optJSONObject("params")).append(';');
            }
        }
        return b.toString();
    }

    @Test
    public void pageListsChannelsSubscribesWithParamsAndUnsubscribes() throws Exception {
        openPushPage(ServiceSteps.login("demo", "zhangsan", "123456"));
        assertEquals("c1:销售快讯:false;c2:公司公告:false;", field("频道"));

        tap("订阅");
        Device.waitUntil("the subscription", 30000, () -> field("结果").startsWith("sub"));
        assertEquals("sub true true", field("结果"));
        // t_subscription keeps each entry of a param as its own key/name pair
        String param = "[{key=key, name=area, type=}, {key=name, name=华东, type=}]";
        assertEquals("c1" + param + ";c2" + param + ";", local());
        assertEquals("c1{\"key\":\"area\",\"name\":\"华东\"};c2{\"key\":\"area\",\"name\":\"华东\"};", server());

        tap("刷新");
        Device.waitUntil("the list again", 30000, () -> field("频道").equals("c1:销售快讯:true;c2:公司公告:true;"));

        tap("取消订阅");
        Device.waitUntil("the unsubscription", 30000, () -> field("结果").startsWith("unsub"));
        assertEquals("unsub true", field("结果"));
        assertEquals("", local());
        assertEquals("", server());
    }

    @Test
    public void serversSubscriptionIsKeptAndAnUnknownChannelChangesNothing() throws Exception {
        LoginMainActivity main = ServiceSteps.login("demo", "zhangsan", "123456");
        Device.server.state.table("subscriptions").put(new JSONObject().put("esn", Global.getGlobal().getIMEI()).put("channel", "c2"));
        openPushPage(main);
        assertEquals("c1:销售快讯:false;c2:公司公告:true;", field("频道"));
        assertEquals("c2[];", local());

        tap("订阅旧频道");
        Device.waitUntil("the refusal", 30000, () -> field("结果").startsWith("sub"));
        assertTrue(field("结果"), field("结果").startsWith("sub false"));
        assertEquals("c2[];", local());
        assertEquals("c2;", server());
    }

    @Test
    public void unregisteringWithoutAnAddressUsesTheStoredPushServer() throws Exception {
        LoginMainActivity main = ServiceSteps.login("demo", "zhangsan", "123456");
        Device.server.state.table("pushdevices").put(new JSONObject().put("esn", Global.getGlobal().getIMEI()));
        JSONObject page = Device.server.state.find("pages", "path", "/page/push.xhtml");
        page.put("xhtml", page.getString("xhtml")
                .replace("]]></script>", "function unreg(){pm.onUnRegisterCallback=function(){document.getElementById(\"res\").value=\"unreg \"+pm.isUnRegisterSuccess();};pm.startUnRegister(\"\");}\n]]></script>")
                .replace("</body>", "<input type=\"button\" value=\"注销推送\" onclick=\"unreg()\"/></body>"));
        openPushPage(main);

        tap("注销推送");
        Device.waitUntil("the unregistration", 30000, () -> field("结果").startsWith("unreg"));
        assertEquals("unreg true", field("结果"));
        assertEquals(0, Device.server.state.table("pushdevices").length());
        assertEquals(false, Services.pushSubscribed);
    }
}
