package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page's window object: timers, session values shared with the page it opens, close, pop pages, a server alert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageWindowTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void timersSessionOpenCloseAndPop() throws Exception {
        PageViewsTest.more("窗口", "打开");
        Device.waitUntil("the timers", 20000, () -> "3".equals(Pages.text("计数")) && "timeout".equals(Pages.text("定时")));
        Thread.sleep(500);
        Device.step();
        assertEquals("3", Pages.text("计数"));
        Pages.tap("打开");
        Device.waitUntil("the second page", 20000, () -> !Pages.text("会话").isEmpty());
        assertEquals("赵六|", Pages.text("会话"));
        Pages.tap("关闭");
        Device.waitUntil("back on the first page", 20000, () -> Device.texts().contains("弹出"));
        Pages.tap("弹出");
        Device.waitUntil("the pop page", 20000, () -> Device.texts().contains("弹出页内容"));
        assertTrue(Device.top() instanceof PopPageActivity);
        Pages.tap("关闭弹出");
        Device.waitUntil("the pop page closed", 20000, () -> !Device.texts().contains("弹出页内容") && Device.texts().contains("打开"));
    }

    /** setInterval with a delay of 0, a common idiom, ticks instead of failing the script. */
    @Test
    public void intervalWithADelayOfZeroTicks() throws Exception {
        Pages.openWith("/page/window.xhtml", "<html><head><title>窗口</title><script><![CDATA[\n"
                + "var iv;function start(){iv=setInterval(function(){clearInterval(iv);document.getElementById(\"tick\").value=\"tick\";},0);}\n"
                + "]]></script></head><body onload=\"start()\"><input type=\"text\" id=\"tick\" prompt=\"计数\"/></body><menubar show=\"false\"/></html>");
        Pages.tapMore("窗口");
        Device.waitUntil("the tick", 20000, () -> "tick".equals(Pages.text("计数")));
    }

    @Test
    public void serverAlertDocumentShowsAndItsNextActionOpensThePage() throws Exception {
        PageViewsTest.more("窗口", "打开");
        Pages.tap("服务器提示");
        Device.waitUntil("the alert", 20000, () -> Device.texts().contains("会议改到周六"));
        assertTrue(Device.texts().toString(), Device.top() instanceof AlertActivity && Device.texts().contains("通知"));
        Pages.tap("确定");
        Device.waitUntil("the next action's page", 20000, () -> Device.texts().contains("附件"));
    }
}
