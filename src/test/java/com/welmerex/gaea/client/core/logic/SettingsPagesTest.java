package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The engine's settings pages (advanced, register, help, about) opened by their page scripts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPagesTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** The text fields of the screen in front, in their order on the page, once the page shows the title. */
    static List<EditText> fields(String title) throws Exception {
        Device.waitUntil("the page " + title, 20000, () -> Device.texts().contains(title) && !edits(Device.top().getWindow().getDecorView(), new ArrayList<>()).isEmpty());
        return edits(Device.top().getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<EditText> edits(View v, List<EditText> out) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the one-button alert's button (it shows no word: alert_layout_new's button3). */
    private static void ok() {
        Device.top().findViewById(com.welmerex.TAH.client.R.id.button3).performClick();
        Device.step();
    }

    private static void save(String notice) throws Exception {
        Engine.tap("保存");
        Device.waitUntil("\"" + notice + "\"", 20000, () -> Device.texts().contains(notice));
    }

    @Test
    public void advancedSettingIsReadBackAtNextStartAndABadCacheDaysIsRefused() throws Exception {
        Engine.start();
        Engine.link("script:doadvsetting");
        fields("高级设置").get(0).setText("abc");
        save("保存缓存设置失败");
        ok();
        fields("高级设置").get(0).setText("7");
        save("设置成功");
        Engine.start();
        Engine.link("script:doadvsetting");
        assertEquals("7", fields("高级设置").get(0).getText().toString());
    }

    @Test
    public void registerInfoIsReadBackAtNextStartAndSpecialCharactersAreRefused() throws Exception {
        Engine.start();
        Engine.link("script:goregister");
        List<EditText> f = fields("注册");
        f.get(0).setText("张三");
        f.get(1).setText("138#0000");
        save("手机号不能包含特殊字符");
        ok();
        f.get(1).setText("13800000000");
        f.get(2).setText("EC01");
        save("设置成功");
        Engine.start();
        Engine.link("script:goregister");
        f = fields("注册");
        assertEquals("张三", f.get(0).getText().toString());
        assertEquals("13800000000", f.get(1).getText().toString());
        assertEquals("EC01", f.get(2).getText().toString());
    }

    @Test
    public void helpAndAboutShowTheirPagesAndCloseReturnsToTheApp() throws Exception {
        Engine.start();
        Engine.link("script:gohelp");
        Device.waitUntil("the help page", 20000, () -> Device.texts().contains("注册：填写姓名、手机号码和企业代码。"));
        Engine.tap("返回");
        Device.waitUntil("the app's page again", 20000, () -> Device.texts().contains("欢迎使用移动办公。"));
        Engine.link("script:goabout");
        String version = "版本：" + Global.getGlobal().getSoftwareVersion();
        Device.waitUntil("the about page", 20000, () -> Device.texts().contains(version));
        assertTrue(Device.texts().toString().contains("分辨率："));
    }
}
