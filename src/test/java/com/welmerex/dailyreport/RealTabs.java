package com.welmerex.dailyreport;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabActivity shadows keep tabs as data and never start a tab's
 * activity; these empty shadows take their place so the framework's code runs: the TabHost starts
 * each tab's activity through the LocalActivityManager, as on a device.
 */
public final class RealTabs {

    private RealTabs() {
    }

    /** The activity thread launches a tab's activity with its system context, which a test run leaves unset. */
    public static void prepare() {
        org.robolectric.util.ReflectionHelpers.setField(android.app.ActivityThread.currentActivityThread(), "mSystemContext",
                org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** No activity of this app runs in an SDK sandbox; the device's package service would say so. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
            return false;
        }
    }

    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }
}
