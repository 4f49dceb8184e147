package com.welmerex.dailyreport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginGuideActivity;
import com.welmerex.custom.login.LoginHomeActivity;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSplashActivity;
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
        Device.launch(LoginSplashActivity.class);
        Device.waitUntil("the login screen", 20000,
                () -> Device.top() instanceof LoginGuideActivity || Device.top() instanceof LoginHomeActivity);
        if (Device.top() instanceof LoginGuideActivity) {
            Device.top().findViewById(R.id.btn_start_app).performClick();
        }
        LoginHomeActivity home = Device.waitFor(LoginHomeActivity.class, 20000);
        ((EditText) home.findViewById(R.id.et_account_company)).setText("demo");
        ((EditText) home.findViewById(R.id.et_account_user)).setText("zhangsan");
        ((EditText) home.findViewById(R.id.et_account_password)).setText("123456");
        home.findViewById(R.id.but_login).performClick();
        LoginMainActivity main = Device.waitFor(LoginMainActivity.class, 20000);
        for (int page = 0; page < 8; page++) {
            main.loadViewLayout(page);
            Device.step();
            View row = find(main.getWindow().getDecorView(), item);
            if (row != null) {
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The first shown view whose text is (or, with a trailing '*', starts with) that text, or null. */
    public static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (text.endsWith("*") ? t.startsWith(text.substring(0, text.length() - 1)) : text.equals(t)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits until the screen in front shows the text. */
    public static void waitText(String text) throws InterruptedException {
        Device.waitUntil("a view showing " + text, 20000, () -> find(Device.top().getWindow().getDecorView(), text) != null);
    }

    /** Taps the shown view with that text: a list row is clicked as the list does, else its nearest clickable ancestor. */
    public static void tap(String text) throws InterruptedException {
        waitText(text);
        View v = find(Device.top().getWindow().getDecorView(), text);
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
