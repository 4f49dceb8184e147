package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSteps;
import com.welmerex.testing.Device;

/** Shared steps of the page tests: log in and open the main menu's notice page, find and tap views. */
final class Pages {

    private Pages() {
    }

    /** Logs in as the seed's user and taps the main menu item of that name; returns the login main screen. */
    static LoginMainActivity openMenu(String item) throws Exception {
        Device.startServer();
        Device.grantPermissions();
        return LoginSteps.tapMenu(LoginSteps.main("demo", "zhangsan", "123456"), item);
    }

    /** Opens the server's notice page through the main menu item "公告" and waits for the text it shows. */
    static Activity open(String shows) throws Exception {
        openMenu("公告");
        Device.waitUntil("the page showing " + shows, 20000, () -> Device.texts().contains(shows));
        return Device.top();
    }

    /** Opens the notice page, then gives the server's page at that path this markup, as the server could send it. */
    static void openWith(String path, String xhtml) throws Exception {
        open("本周公告");
        Device.server.state.find("pages", "path", path).put("xhtml", xhtml);
    }

    /** Taps the notice page's "更多" and, in the index that shows, the link of that text. */
    static void tapMore(String link) throws Exception {
        tap("更多");
        Device.waitUntil("the index", 20000, () -> Device.texts().contains(link));
        tap(link);
    }

    /** Taps the shown view with that text (or the nearest clickable ancestor). */
    static void tap(String text) {
        View v = Device.find(Device.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text + "; showing " + Device.texts());
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        Device.step();
    }

    /** Types into the shown text field whose prompt is that text. */
    static void type(String prompt, String text) {
        EditText e = field(Device.top().getWindow().getDecorView(), prompt);
        if (e == null) {
            throw new AssertionError("no field " + prompt);
        }
        e.setText(text);
    }

    /** The text of the shown field whose prompt is that text ("" when there is none). */
    static String text(String prompt) {
        EditText e = field(Device.top().getWindow().getDecorView(), prompt);
        return e == null ? "" : e.getText().toString();
    }

    private static EditText field(View v, String prompt) {
        if (v instanceof EditText && ((EditText) v).getHint() != null && prompt.equals(((EditText) v).getHint().toString())) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i), prompt);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
