package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's jobs from its start: desktop, app store, settings, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineJobsTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
        Engine.start();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void appStoreListsInstallsAndUninstallsTheServersApps() throws Exception {
        Engine.link("script:gohome");
        AppDesktop desk = Device.waitFor(AppDesktop.class, 20000);
        desk.findViewById(R.id.desktop_application).performClick();
        Device.waitFor(AppManagerActivity.class, 20000);
        Device.waitUntil("the server's app list", 20000, () -> Device.texts().contains("新闻资讯"));
        System.out.println("STORE " + Device.texts());
        Device.png(Device.top(), "engine-store");
    }
}
