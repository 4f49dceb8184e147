package com.welmerex.custom.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the login part's tests: start from the launcher, log in, read what the server "sent". */
public final class LoginSteps {

    private LoginSteps() {
    }

    /** Starts from the launcher and passes the first-run guide, up to the login screen. */
    public static LoginHomeActivity home() throws Exception {
        Device.launch(LoginSplashActivity.class);
        Device.waitUntil("the guide or the login screen", 20000,
                () -> Device.top() instanceof LoginGuideActivity || Device.top() instanceof LoginHomeActivity);
        if (Device.top() instanceof LoginGuideActivity) {
            Device.top().findViewById(R.id.btn_start_app).performClick();
        }
        return Device.waitFor(LoginHomeActivity.class, 20000);
    }

    /** Fills the company form of the login screen and presses login. */
    public static LoginHomeActivity login(String company, String user, String password) throws Exception {
        LoginHomeActivity home = home();
        type(home, R.id.et_account_company, company);
        type(home, R.id.et_account_user, user);
        type(home, R.id.et_account_password, password);
        home.findViewById(R.id.but_login).performClick();
        return home;
    }

    /** Logs in and waits for the main screen. */
    public static LoginMainActivity main(String company, String user, String password) throws Exception {
        login(company, user, password);
        return Device.waitFor(LoginMainActivity.class, 30000);
    }

    /** Turns the main screen's menu pages until the item of that name shows, and taps it. */
    public static LoginMainActivity tapMenu(LoginMainActivity main, String item) throws Exception {
        for (int page = 0; page < 8; page++) {
            main.loadViewLayout(page);
            Device.step();
            View row = Device.find(main.getWindow().getDecorView(), item);
            if (row != null) {
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return main;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Logs in and opens the left menu's item at that position (0 messages, 1 account safety, 2 share accounts, 3 invite). */
    static LoginMainActivity left(String user, int position) throws Exception {
        LoginMainActivity main = main("demo", user, "123456");
        clickItem((ListView) main.findViewById(R.id.listview_left_category), position);
        return main;
    }

    /** Opens the right menu's item at that position (0 feedback, 1 log, 2 camera, 3 cache, 4 update, 5 about). */
    static void right(LoginMainActivity main, int position) {
        clickItem((ListView) main.findViewById(R.id.listview_right_category), position);
    }

    /** The position of the adapter's menu item of that name. */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.welmerex.custom.login.model.CustomLoginSubMemuItem) list.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /** Clicks an item of a list as the user does. */
    public static void clickItem(ListView list, int position) {
        Device.step();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Waits until a toast with the text shows. */
    static void toast(String text) throws InterruptedException {
        Device.waitUntil("the toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a button of the dialog in front. */
    static void dialogButton(int id) throws InterruptedException {
        Device.waitUntil("a dialog", 10000, () -> Device.dialog() != null);
        Dialog d = Device.dialog();
        d.findViewById(id).performClick();
    }

    /** The last SMS code the server "sent" to the mobile. */
    static String smsCode(String mobile) throws Exception {
        Device.waitUntil("an SMS code to " + mobile, 20000, () -> lastCode(mobile) != null);
        return lastCode(mobile);
    }

    private static String lastCode(String mobile) {
        synchronized (Device.server.state) {
            JSONArray t = Device.server.state.table("validatecodes");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject c = t.optJSONObject(i);
                if (mobile.equals(c.optString("mobile")) && !c.optBoolean("used")) {
                    return c.optString("code");
                }
            }
            return null;
        }
    }

    /** A server row, read under the server's lock. */
    static JSONObject row(String table, String field, String value) {
        synchronized (Device.server.state) {
            return Device.server.state.find(table, field, value);
        }
    }

    /** Clicks the clickable view that holds the text, as a tap on it does. */
    static void clickText(Activity a, String text) throws InterruptedException {
        Device.waitUntil("the text " + text, 10000, () -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
