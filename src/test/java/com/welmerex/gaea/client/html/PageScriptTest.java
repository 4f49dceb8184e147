package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page's script (Rhino): document, Util, Json, and Ajax/XMLHttpRequest to the server, confirm with its callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScriptTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void onloadScriptFillsFieldsFromUtilJsonAndServerAnswers() throws Exception {
        Pages.open("本周公告");
        Pages.tap("脚本");
        Device.waitUntil("the server's answers", 20000, () -> !Pages.text("ajax").isEmpty() && !Pages.text("xhr").isEmpty());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Pages.text("md5"));
        assertEquals("aGVsbG8=", Pages.text("b64"));
        assertEquals("7", Pages.text("json"));
        int inDept = 0;
        for (int i = 0; i < Device.server.state.table("users").length(); i++) {
            inDept += "11".equals(Device.server.state.table("users").getJSONObject(i).optString("dept_id")) ? 1 : 0;
        }
        assertEquals(inDept + ":11", Pages.text("ajax"));
        assertEquals("POST q=1 v", Pages.text("xhr"));

        Pages.tap("删除");
        Device.waitFor(AlertActivity.class, 10000);
        assertTrue(Device.texts().toString(), Device.texts().contains("确定删除?"));
        Device.top().findViewById(R.id.button2).performClick();
        Device.waitUntil("the cancel callback", 10000, () -> "cancel".equals(Pages.text("ans")));
        Pages.tap("删除");
        Device.waitFor(AlertActivity.class, 10000).findViewById(R.id.button1).performClick();
        Device.waitUntil("the ok callback", 10000, () -> "ok".equals(Pages.text("ans")));
    }
}
