package com.welmerex.dailyreport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSteps;
import com.welmerex.testing.Device;

/** Shared steps of the daily report and customer select tests: log in, open a menu item, find and tap views. */
public final class ReportSteps {

    private ReportSteps() {
    }

    /** Logs in as the seed's user (zhangsan) as LoginStartTest does, and taps the main menu item of that name. */
    public static void openMenu(String item) throws Exception {
        Device.startServer();
        Device.grantPermissions();
        RealTabs.prepare();
        LoginSteps.tapMenu(LoginSteps.main("demo", "zhangsan", "123456"), item);
    }

    /** Waits until the screen in front shows the text. */
    public static void waitText(String text) throws InterruptedException {
        Device.waitUntil("a view showing " + text, 20000, () -> Device.find(Device.top().getWindow().getDecorView(), text) != null);
    }

    /** Taps the shown view with that text: a list row is clicked as the list does, else its nearest clickable ancestor. */
    public static void tap(String text) throws InterruptedException {
        waitText(text);
        View v = Device.find(Device.top().getWindow().getDecorView(), text);
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof ListView) {
                ListView list = (ListView) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                Device.step();
                return;
            }
            if (p.hasOnClickListeners()) {
                p.performClick();
                Device.step();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** Clicks the row of that text in the activity's popup list (the field holding the PopupWindow). */
    public static void choose(Activity a, String field, String text) throws Exception {
        java.lang.reflect.Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        View content = ((PopupWindow) f.get(a)).getContentView();
        content.measure(0, 0);
        content.layout(0, 0, 600, 2000);
        ListView list = findList(content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                Device.step();
                return;
            }
        }
        throw new AssertionError("no popup row " + text);
    }

    /** The shown pull-to-refresh list of the screen in front. */
    public static com.welmerex.dailyreport.view.CustomListview feed() {
        ListView l = findList(Device.top().getWindow().getDecorView());
        if (!(l instanceof com.welmerex.dailyreport.view.CustomListview)) {
            throw new AssertionError("no feed list in front");
        }
        return (com.welmerex.dailyreport.view.CustomListview) l;
    }

    /** Pulls the feed in front down, as the user does to refresh it, and waits for the text. */
    public static void refresh(String shows) throws InterruptedException {
        feed().showRefresh();
        waitText(shows);
    }

    static ListView findList(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
