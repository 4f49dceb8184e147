package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        return LoginSteps.login(company, user, password);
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

    @Test
    public void emptyUserIsRefusedBeforeAnyRequest() throws Exception {
        login("demo", " ", "123456");
        Device.waitUntil("the check's message", 10000, () -> Device.texts().contains("请输入用户名!"));
        assertTrue(Device.top() instanceof LoginHomeActivity);
    }

    @Test
    public void savedTokenLogsInSilentlyAndLogoutForgetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityUtil.savePreference(app, "isFirstIn", false);
        ActivityUtil.savePreference(app, "_token", new DesUtils().encrypt("demo|zhangsan|123456"));
        Device.launch(LoginSplashActivity.class);
        LoginMainActivity main = Device.waitFor(LoginMainActivity.class, 30000);
        Device.waitUntil("the server's menus", 10000, () -> Device.texts().contains("工作"));
        main.findViewById(R.id.but_left_exit).performClick();
        LoginSteps.dialogButton(R.id.button1);
        LoginHomeActivity home = Device.waitFor(LoginHomeActivity.class, 20000);
        assertEquals("", ActivityUtil.getPreference(home, "_token", ""));
        assertEquals("zhangsan", ((EditText) home.findViewById(R.id.et_account_user)).getText().toString());
        assertEquals("", ((EditText) home.findViewById(R.id.et_account_password)).getText().toString());
    }

    @Test
    public void hiddenSettingsAddressIsTheOneTheNextLoginUses() throws Exception {
        LoginHomeActivity home = LoginSteps.home();
        View panel = home.findViewById(R.id.id_relay_setting);
        home.findViewById(R.id.id_img_user).performLongClick();
        assertTrue(panel.getVisibility() != View.VISIBLE);
        home.findViewById(R.id.id_img_company).performLongClick();
        home.findViewById(R.id.id_img_password).performLongClick();
        home.findViewById(R.id.id_img_user).performLongClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        String port = ((EditText) home.findViewById(R.id.id_et_newport)).getText().toString();
        assertEquals(String.valueOf(Device.server.port()), port);

        LoginSteps.type(home, R.id.id_et_newport, "1");
        home.findViewById(R.id.id_but_setting_save).performClick();
        assertEquals("1", Global.getOaSetInfo().newPort);
        login(home, "123456");
        Device.waitUntil("the network error", 30000, () -> Device.texts().stream().anyMatch(t -> t.startsWith("网络请求失败")));
        LoginSteps.dialogButton(R.id.button3);

        home.findViewById(R.id.id_img_company).performLongClick();
        home.findViewById(R.id.id_img_password).performLongClick();
        home.findViewById(R.id.id_img_user).performLongClick();
        LoginSteps.type(home, R.id.id_et_newport, port);
        home.findViewById(R.id.id_but_setting_save).performClick();
        login(home, "123456");
        Device.waitFor(LoginMainActivity.class, 30000);
    }

    private static void login(LoginHomeActivity home, String password) {
        LoginSteps.type(home, R.id.et_account_company, "demo");
        LoginSteps.type(home, R.id.et_account_user, "zhangsan");
        LoginSteps.type(home, R.id.et_account_password, password);
        home.findViewById(R.id.but_login).performClick();
    }
}
