package com.welmerex.gaea.client.base;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's own start: WelcomeActivity installs the preloaded app and opens its home page. */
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
}
