package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertTrue;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A server form page: the values typed and chosen reach the server's form handler, whose answer page shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageFormTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void typedValuesReachTheHandlerAndItsAnswerShows() throws Exception {
        Pages.open("本周公告");
        Pages.tap("填写表单");
        Device.waitUntil("the form", 20000, () -> Device.texts().contains("提交"));
        Pages.type("姓名", "王五");
        Pages.type("密码", "pw1");
        Pages.type("事由", "看病");
        Pages.tap("提交");
        Device.waitUntil("the answer page", 20000, () -> Device.texts().contains("已收到7项"));
        List<String> t = Device.texts();
        assertTrue(t.toString(), t.containsAll(List.of("who=王五", "pwd=pw1", "why=看病", "kind=year", "urgent=1", "days=2", "form=leave")));
    }

    @Test
    public void emptyRequiredFieldIsRefusedWithTheServersAlert() throws Exception {
        Pages.open("本周公告");
        Pages.tap("填写表单");
        Device.waitUntil("the form", 20000, () -> Device.texts().contains("提交"));
        Pages.tap("提交");
        Device.waitUntil("the server's alert", 20000, () -> Device.texts().contains("请填写who"));
    }
}
