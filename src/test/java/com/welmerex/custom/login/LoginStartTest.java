package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start from its launcher, and the login against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginStartTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private LoginHomeActivity login(String company, String user, String password) throws Exception {
        Device.launch(LoginSplashActivity.class);
        Device.waitUntil("the guide or the login screen", 20000,
                () -> Device.top() instanceof LoginGuideActivity || Device.top() instanceof LoginHomeActivity);
        if (Device.top() instanceof LoginGuideActivity) {
            Device.top().findViewById(R.id.btn_start_app).performClick();
        }
        LoginHomeActivity home = Device.waitFor(LoginHomeActivity.class, 20000);
        ((EditText) home.findViewById(R.id.et_account_company)).setText(company);
        ((EditText) home.findViewById(R.id.et_account_user)).setText(user);
        ((EditText) home.findViewById(R.id.et_account_password)).setText(password);
        home.findViewById(R.id.but_login).performClick();
        return home;
    }

    @Test
    public void rightLoginReachesMainWithServerMenus() throws Exception {
        login("demo", "zhangsan", "123456");
        LoginMainActivity main = Device.waitFor(LoginMainActivity.class, 20000);
        Device.waitUntil("the server's menus", 10000, () -> Device.texts().contains("工作"));
        Device.png(main, "login-main");
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() throws Exception {
        LoginHomeActivity home = login("demo", "zhangsan", "wrong");
        Device.waitUntil("the server's message", 20000, () -> Device.texts().contains("用户名或密码错误"));
        assertTrue(Device.top() instanceof LoginHomeActivity);
        assertEquals(home, Device.top());
    }
}
