package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Script objects XMLDocument, DataBase, File, Toast and ProgressBar, driven by a page's script. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDataTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void scriptParsesXmlStoresRowsMakesFilesAndShowsToastAndProgress() throws Exception {
        PageViewsTest.more("数据", "运行");
        Pages.tap("运行");
        Device.waitUntil("the results", 20000, () -> !Pages.text("文件夹").isEmpty());
        assertEquals("2:乙:3", Pages.text("XML"));
        assertEquals("2:x:5", Pages.text("数据库"));
        assertEquals("true:true:1:a.txt", Pages.text("文件夹"));
        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(Device.find(toast, "已保存") != null);
        assertTrue(Device.texts().toString(), Device.texts().contains("处理中"));
    }
}
