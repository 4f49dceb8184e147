package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Pages from the server, opened from the main menu, shown with their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRenderTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void noticePageShowsTextDivParagraphTableAndLinks() throws Exception {
        Activity page = Pages.open("本周公告");
        List<String> t = Device.texts();
        assertTrue(t.toString(), t.contains("会议") && t.contains("周五开会") && t.contains("请准时参加"));
        assertTrue(t.toString(), t.contains("销售部") && t.contains("12") && t.contains("填写表单"));
        Device.png(page, "page-notice");
        Pages.dump(page.getWindow().getDecorView(), "");
    }
}
