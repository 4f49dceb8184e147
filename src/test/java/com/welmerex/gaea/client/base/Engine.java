package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.view.View;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.testing.Device;

import java.io.File;

/** Shared steps of the engine's tests: its start, links on the page in front, views by text. */
public final class Engine {

    private Engine() {
    }

    /** Starts the engine from WelcomeActivity until the preloaded app's home page shows. */
    public static void start() throws Exception {
        Device.launch(WelcomeActivity.class);
        Device.waitUntil("the preloaded app's home page", 30000, () -> Device.texts().contains("欢迎使用移动办公。"));
    }

    /** Follows a link of the page in front, as a tap on an <a href> does. */
    public static void link(String href) {
        WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
        wm.getActiveWindow().getActivePage().handleLinkOpen(new AttributeLink(href, AttributeLink.TARGET_BLANK), null, true, Device.top());
        Device.step();
    }

    /** Follows a link as link() does and returns the first outside intent (not an activity of the app) it starts. */
    public static android.content.Intent outside(String href) throws Exception {
        WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
        wm.getActiveWindow().getActivePage().handleLinkOpen(new AttributeLink(href, AttributeLink.TARGET_BLANK), null, true, Device.top());
        return outside();
    }

    /** Refuses the exit the app makes after handing its update to the installer, so a test runs on; undone by System.setSecurityManager(null). */
    public static void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** The first outside intent (not an activity of the app) started within 10 s from now. */
    public static android.content.Intent outside() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.content.Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            if (i != null && (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName()))) {
                return i;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no outside intent");
    }

    /** The visible view of the front screen (its dialog first) whose text is the given one, or null. */
    public static View withText(String text) {
        View v = null;
        if (Device.dialog() != null) {
            v = Device.find(Device.dialog().getWindow().getDecorView(), text);
        }
        Activity a = Device.top();
        return v != null ? v : Device.find(a.getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text, once it shows. */
    public static void tap(String text) throws Exception {
        Device.waitUntil("\"" + text + "\" to show", 20000, () -> withText(text) != null);
        withText(text).performClick();
        Device.step();
    }

    /** The text of a file under the engine's file root. */
    public static String read(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    /** A file under the engine's file root (files/<project>/). */
    public static File file(String path) {
        return new File(Global.getGlobal().getFileRootPath() + path);
    }
}
