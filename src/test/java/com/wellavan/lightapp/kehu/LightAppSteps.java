package com.wellavan.lightapp.kehu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSteps;
import com.welmerex.testing.Device;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the light app tests: log in from the launcher, open a main menu item, place the device. */
public final class LightAppSteps {

    private LightAppSteps() {
    }

    /** Starts the server and logs in from the launcher as LoginStartTest does; returns the main screen. */
    public static LoginMainActivity login(String user) throws Exception {
        Device.startServer();
        Device.grantPermissions();
        LoginMainActivity main = LoginSteps.main("demo", user, "123456");
        Device.waitUntil("the server's menus", 10000, () -> Device.texts().contains("工作"));
        return main;
    }

    /** Logs in and taps the main menu item of that name (page 1, "工作"); returns the screen it opens. */
    public static <T extends Activity> T open(String user, String item, Class<T> screen) throws Exception {
        return tap(login(user), item, screen);
    }

    /** Taps the main menu item of that name (page 1, "工作"); returns the screen it opens. */
    public static <T extends Activity> T tap(LoginMainActivity main, String item, Class<T> screen) throws Exception {
        main.loadViewLayout(1);
        Device.waitUntil("menu item " + item, 10000, () -> Device.find(main.getWindow().getDecorView(), item) != null);
        View v = Device.find(main.getWindow().getDecorView(), item);
        while (v.getId() != R.id.mainbaseRelative) {
            v = (View) v.getParent();
        }
        v.performClick();
        return Device.waitFor(screen, 20000);
    }

    /** Taps the customer of that name in a customer list (row 0 is the list's header). */
    public static void click(ListView lv, String name) {
        for (int i = 1; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof CMCustomerInfo && name.equals(((CMCustomerInfo) item).name)) {
                lv.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Places the device: GPS and network report this fix. */
    public static void placeAt(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The server's rows of a table whose field has that value. */
    public static JSONArray rows(String table, String field, String value) {
        JSONArray out = new JSONArray();
        JSONArray t = Device.server.state.table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (value.equals(row.optString(field))) {
                out.put(row);
            }
        }
        return out;
    }
}
