package com.welmerex.gaea.client.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The engine's own start: WelcomeActivity installs the preloaded app and opens its home page, or the app a shortcut names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeStartTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void welcomeOpensThePreloadedAppsHomePage() throws Exception {
        Device.launch(WelcomeActivity.class);
        Device.waitUntil("the preloaded app's home page", 30000, () -> Device.texts().contains("欢迎使用移动办公。"));
        Device.png(Device.top(), "welcome-home");
    }

    @Test
    public void aShortcutMadeForAnAppOpensThatApp() throws Exception {
        Engine.start();
        Engine.link("script:srvmng.update?id=news");
        Device.waitUntil("the news app installed", 20000, () -> Engine.file("apps/news/config.xml").exists());
        Engine.link("script:gohome");
        AppDesktop desk = Device.waitFor(AppDesktop.class, 20000);
        AdapterView<?> gallery = desk.findViewById(R.id.snapshotGallery);
        int news = 0;
        while (!"news".equals(((WidgetItem) gallery.getItemAtPosition(news)).id)) {
            news++;
        }
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, news, news);
        Device.waitUntil("the shortcut question", 10000, () -> Device.texts().contains("创建桌面快捷方式 新闻资讯"));
        ((AlertDialog) Device.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.step();
        Intent shortcut = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> b.hasExtra(Intent.EXTRA_SHORTCUT_NAME) && "新闻资讯".equals(b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)))
                .findFirst().get();
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        RuntimeEnvironment.getApplication().startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Device.waitUntil("the news app's page", 30000, () -> Device.texts().contains("本周新闻：新版移动办公上线。"));
    }
}
