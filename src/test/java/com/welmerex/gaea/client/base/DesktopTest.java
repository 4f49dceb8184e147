package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The desktop (AppDesktop), reached by script:gohome: its apps, opening one, its menu buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        // The app's activities end with the test, as with its process: the next test's desktop is a new one.
        AppActivityManager.removeAllActivity();
        Device.stopServer();
    }

    @Test
    public void desktopListsTheInstalledAppOpensItAndToggleTheMoreMenuBackAsksToExit() throws Exception {
        Engine.start();
        Engine.link("script:gohome");
        AppDesktop desk = Device.waitFor(AppDesktop.class, 20000);
        Device.waitUntil("the installed app on the desktop", 20000, () -> Device.texts().contains("移动办公应用"));
        Device.png(desk, "desktop");

        View more = desk.findViewById(R.id.desktop_more);
        View cover = desk.findViewById(R.id.gvp);
        more.performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        desk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, cover.getVisibility());
        desk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.waitUntil("the exit question", 10000, () -> Device.texts().contains(desk.getString(R.string.exitSysTips)));
        Engine.tap("取消");
        Device.waitUntil("the desktop again", 10000, () -> Device.top() == desk);

        desk.findViewById(R.id.enterAppImage).performClick();
        Device.waitUntil("the app's home page", 20000, () -> Device.texts().contains("欢迎使用移动办公。"));
        assertTrue(Device.top() != desk);
    }

    @Test
    public void moreShowsTheMenuCellsPastTheBarsFiveAndEachOpensItsPage() throws Exception {
        Engine.start();
        Engine.link("script:gohome");
        AppDesktop desk = Device.waitFor(AppDesktop.class, 20000);
        GridView menu = desk.findViewById(R.id.desktop_menubar_more_menu);
        String[] pages = {"注册：填写姓名、手机号码和企业代码。", "分辨率：*", "已是最新版本"};
        for (int i = 0; i < pages.length; i++) {
            desk.findViewById(R.id.desktop_more).performClick();
            Device.step();
            assertEquals(3, menu.getChildCount());
            if (i == 0) {
                Device.png(desk, "desktop-more");
            }
            menu.performItemClick(menu.getChildAt(i), i, i);
            String page = pages[i];
            Device.waitUntil(page, 20000, () -> Engine.withText(page) != null);
            assertEquals(View.GONE, desk.findViewById(R.id.gvp).getVisibility());
            Engine.tap(i < 2 ? "返回" : "确定");
            Device.waitUntil("the desktop again", 10000, () -> Device.top() == desk && Device.dialog() == null);
        }
    }

    @Test
    public void aMenuButtonWhoseTouchIsCancelledShowsItsNormalImageAgain() throws Exception {
        Engine.start();
        Engine.link("script:gohome");
        AppDesktop desk = Device.waitFor(AppDesktop.class, 20000);
        ImageView setting = desk.findViewById(R.id.desktop_setting);
        Drawable normal = setting.getDrawable();
        int[] at = new int[2];
        setting.getLocationInWindow(at);
        View root = desk.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        Device.png(desk, "desktop-pressed");
        assertNotSame(normal, setting.getDrawable());
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, at[0] + 5, at[1] + 5, 0));
        Device.png(desk, "desktop-cancelled");
        assertSame(normal, setting.getDrawable());
    }
}
