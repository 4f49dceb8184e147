package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's menus from the login reply: a local page of the preloaded app, nested menu screens, the shortcuts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginMainMenuTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static LoginMainActivity appsTab() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        Device.waitUntil("the server's menus", 10000, () -> Device.texts().contains("应用"));
        main.findViewById(R.id.id_menu_item4).performClick();
        Device.step();
        return main;
    }

    @Test
    public void resItemOpensThePreloadedAppsPageAndLogsTheMenu() throws Exception {
        LoginSteps.clickText(appsTab(), "首页");
        Device.waitUntil("the app's local page", 20000, () -> Device.texts().contains("欢迎使用移动办公。"));
        Device.waitUntil("the menu logged", 20000, () -> LoginSteps.row("menulog", "menuId", "401") != null);
        assertEquals("1", LoginSteps.row("menulog", "menuId", "401").optString("user"));
    }

    @Test
    public void nestedItemOpensMenuScreensDownToItsPage() throws Exception {
        LoginSteps.clickText(appsTab(), "审批");
        LoginMainMenuOneActivity one = Device.waitFor(LoginMainMenuOneActivity.class, 10000);
        assertTrue(Device.texts().contains("人事审批"));
        LoginSteps.clickItem((ListView) one.findViewById(R.id.menuone_list), 0);
        LoginMainMenuTwoActivity two = Device.waitFor(LoginMainMenuTwoActivity.class, 10000);
        LoginSteps.clickItem((ListView) two.findViewById(R.id.menuone_list), 0);
        Device.waitUntil("the leaf's page", 20000, () -> Device.texts().contains("常用功能"));
        Device.waitUntil("the menu logged", 20000, () -> LoginSteps.row("menulog", "menuId", "40311") != null);
    }

    @Test
    public void shortcutPickedTwoLevelsDownIsSavedAndShownButAForcedOneStays() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        Device.waitUntil("the shortcuts", 10000, () -> Device.texts().contains("日报"));
        main.addmenuRelative.performClick();
        LoginShortcutActivity s = Device.waitFor(LoginShortcutActivity.class, 10000);
        ListView list = (ListView) s.findViewById(R.id.shortcut_list);
        list.getAdapter().getView(LoginSteps.position(list, "日报"), null, list).findViewById(R.id.shortcutRightImageView2).performClick();
        LoginSteps.toast("此快捷菜单不允许删除！");
        assertTrue(CustomLoginGlobal.getGlobal().isShowShortcut(s, "101"));

        LoginSteps.clickItem(list, LoginSteps.position(list, "审批"));
        LoginShortcutMenuOneActivity one = Device.waitFor(LoginShortcutMenuOneActivity.class, 10000);
        LoginSteps.clickItem((ListView) one.findViewById(R.id.shortcut_list), 0);
        LoginShortcutMenuTwoActivity two = Device.waitFor(LoginShortcutMenuTwoActivity.class, 10000);
        ListView leaves = (ListView) two.findViewById(R.id.shortcut_list);
        leaves.getAdapter().getView(0, null, leaves).findViewById(R.id.shortcutRightImageView2).performClick();
        String saved = FileUtil.readTxtFile("data/sys/pershort_1", two);
        assertNotNull(saved);
        assertTrue(saved, saved.contains("\"id\":\"40311\"") && saved.contains("\"isShow\":true"));

        two.findViewById(R.id.cuslogin_header_left).performClick();
        Device.waitFor(LoginShortcutMenuOneActivity.class, 10000).findViewById(R.id.cuslogin_header_left).performClick();
        Device.waitFor(LoginShortcutActivity.class, 10000).findViewById(R.id.cuslogin_header_left).performClick();
        Device.waitFor(LoginMainActivity.class, 10000);
        Device.waitUntil("the new shortcut on the main screen", 10000, () -> Device.texts().contains("请假申请"));
    }

    @Test
    public void shortcutPickedWhenTheServerGivesNoneIsSaved() throws Exception {
        synchronized (Device.server.state) {
            Device.server.state.tables.put("short", new org.json.JSONArray());
        }
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        main.addmenuRelative.performClick();
        LoginShortcutActivity s = Device.waitFor(LoginShortcutActivity.class, 10000);
        ListView list = (ListView) s.findViewById(R.id.shortcut_list);
        list.getAdapter().getView(LoginSteps.position(list, "日报"), null, list).findViewById(R.id.shortcutRightImageView2).performClick();
        String saved = FileUtil.readTxtFile("data/sys/pershort_1", s);
        assertTrue(saved, saved != null && saved.contains("\"id\":\"101\""));
    }
}
