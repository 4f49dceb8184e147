package com.welmerex.xpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSteps;
import com.welmerex.testing.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the services' tests: the login from the launcher, and the system's part for the
 * services the app starts (creates a service on its first start, hands it each start intent, and
 * drops it when it stopped itself; BackgroundService's process ends with its onDestroy, so it is
 * dropped, not destroyed).
 */
public final class ServiceSteps {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    private ServiceSteps() {
    }

    /** Logs in from the launcher as the user does and waits for the main screen. */
    public static LoginMainActivity login(String company, String user, String password) throws Exception {
        running.clear();
        return LoginSteps.main(company, user, password);
    }

    /** Runs the services the app started since the last call, as the system does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) {
                continue;
            }
            ServiceController<? extends Service> c = running.get(name);
            if (c != null && c.get().getApplication() != app) {
                // left by an earlier test: that application is gone
                running.remove(name);
                c = null;
            }
            if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
                running.remove(name);
                if (!name.equals(BackgroundService.class.getName())) {
                    c.destroy();
                }
                c = null;
            }
            if (c == null) {
                try {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, c);
            }
            c.withIntent(intent).startCommand(0, id++);
        }
    }

    /** Runs the app and the services it starts until the condition holds. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        Device.waitUntil(what, timeoutMs, () -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }
}
