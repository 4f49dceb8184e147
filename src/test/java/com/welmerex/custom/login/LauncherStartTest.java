package com.welmerex.custom.login;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start as a new user sees it: the launcher activity, through the first-run guide, to
 * the login screen. Prints the screen's texts and saves it as target/start.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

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
    public void launcherShowsTheLoginScreen() throws Exception {
        Device.launch(LoginSplashActivity.class);
        Device.waitFor(LoginGuideActivity.class, 20000).findViewById(R.id.btn_start_app).performClick();
        LoginHomeActivity home = Device.waitFor(LoginHomeActivity.class, 20000);
        System.out.println("Screen: " + home.getClass().getSimpleName() + " " + Device.texts());
        System.out.println("Saved: " + Device.png(home, "start").getAbsolutePath());
    }
}
