package com.wellavan.lightapp.kaoqin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSteps;
import com.welmerex.testing.Device;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Shared steps of the light-app tests: log in as the launcher does, open a main-menu item, place the device. */
public final class Steps {

    private Steps() {
    }

    /** Starts the server, logs in as zhangsan from the launcher and waits for the server's menus. */
    public static LoginMainActivity login() throws Exception {
        Device.startServer();
        Device.grantPermissions();
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        Device.waitUntil("the server's menus", 10000, () -> Device.texts().contains("工作"));
        return main;
    }

    /** Turns the main screen's pages until the item shows, and taps it. */
    public static void openMenu(String name) throws Exception {
        Activity main = Device.top();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_screen_layout);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            Device.step();
            if (Device.find(main.getWindow().getDecorView(), name) != null) {
                click(name);
                return;
            }
        }
        throw new AssertionError("no menu item " + name + " in " + Device.texts());
    }

    /** Taps the view showing the text (the shown popup's or dialog's first): its list row, or its nearest clickable parent. */
    public static void click(String text) {
        Device.step();
        View v = null;
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pw != null && pw.isShowing()) {
            v = Device.find(pw.getContentView(), text);
        }
        if (v == null && Device.dialog() != null) {
            v = Device.find(Device.dialog().getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = Device.find(Device.top().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("nothing shows " + text + ": " + Device.texts());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                Device.step();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        Device.step();
    }

    /** Places the device (network fix, 20 m) at the position, with a fix time of today at hh:mm. */
    public static void at(double lat, double lng, int hh, int mm) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20f);
        l.setTime(c.getTimeInMillis());
        shadowOf(lm).simulateLocation(l);
    }
}
