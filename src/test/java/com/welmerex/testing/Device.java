package com.welmerex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.stubserver.State;
import com.welmerex.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The test device: starts the replacement server, grants what the manifest asks as the installer
 * does, and plays the activity manager's part for the app's own activities (starts what the app
 * starts, hands results back), running the main looper and its clock while the app works.
 */
public final class Device {

    public static StubServer server;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Integer> requestCodes = new ArrayList<>();
    private static final List<Activity> callers = new ArrayList<>();
    private static final List<Intent> startIntents = new ArrayList<>();

    private Device() {
    }

    /** Starts a fresh replacement server from its seed on the port the app's settings name. */
    public static StubServer startServer() throws Exception {
        stopServer();
        server = new StubServer(Integer.getInteger("stubserver.port", StubServer.DEFAULT_PORT), State.seed()).start();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Grants every permission the manifest asks for, as the installer does. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        stack.clear();
        requestCodes.clear();
        callers.clear();
        startIntents.clear();
    }

    /** Starts an activity as the launcher does. */
    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls), -1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Class<T> cls, Intent intent, int requestCode) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        callers.add(null);
        startIntents.add(intent);
        c.setup();
        return c.get();
    }

    /** The activity in front, or null. */
    public static Activity top() {
        step();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One turn: starts what the app asked to start, drops what finished, runs the main looper. */
    @SuppressWarnings("unchecked")
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                ActivityController<? extends Activity> done = stack.remove(i);
                int code = requestCodes.remove(i);
                Activity caller = callers.remove(i);
                Intent started = startIntents.remove(i);
                if (!a.isDestroyed()) {
                    done.pause().stop().destroy();
                }
                if (code >= 0 && caller != null && !caller.isDestroyed()) {
                    shadowOf(caller).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
        List<Object[]> forResult = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        java.util.ArrayDeque<Intent> queue = new java.util.ArrayDeque<>();
        while (true) {
            // Robolectric hands out the newest start first: queue the new ones oldest first, after
            // those already queued, so the last one started ends in front.
            List<Intent> fresh = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                fresh.add(0, next);
            }
            queue.addAll(fresh);
            Intent intent = queue.poll();
            if (intent == null) {
                break;
            }
            // Robolectric keeps one list of started-for-result intents for all activities: the one in
            // front (the one that starts) reads it first, so it is taken as the caller. Read again on
            // each intent: an activity started here may itself start one for a result in its onCreate.
            for (int k = stack.size() - 1; k >= 0; k--) {
                ActivityController<? extends Activity> c = stack.get(k);
                org.robolectric.shadows.ShadowActivity.IntentForResult r;
                while ((r = shadowOf(c.get()).getNextStartedActivityForResult()) != null) {
                    forResult.add(new Object[] {r.intent, r.requestCode, c.get()});
                }
            }
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            int code = -1;
            Activity caller = null;
            for (Object[] r : forResult) {
                if (((Intent) r[0]).filterEquals(intent)) {
                    code = (Integer) r[1];
                    caller = (Activity) r[2];
                    forResult.remove(r);
                    break;
                }
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                launch(cls, intent, code);
                callers.set(callers.size() - 1, caller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds, or fails after the timeout. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; in front: " + top() + " showing " + texts());
            }
            Thread.sleep(20);
        }
    }

    /** Runs the app until an activity of the class is in front, and returns it. */
    public static <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) throws InterruptedException {
        waitUntil(cls.getSimpleName(), timeoutMs, () -> cls.isInstance(top()));
        return cls.cast(top());
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts the screen in front shows: its dialog's first, then the activity's. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            collect(d.getWindow().getDecorView(), out);
        }
        Activity a = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        if (a != null && a.getWindow() != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The first shown text view whose trimmed text is the text (or, for a text ending in '*', starts
     * with what comes before it), or null.
     */
    public static TextView find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (text.endsWith("*") ? t.startsWith(text.substring(0, text.length() - 1)) : text.equals(t)) {
                return (TextView) v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static File png(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target", name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
