package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.fragment.activity.ServiceProtocolActivity;
import com.welmerex.testing.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** From the login screen: register a company, forgot password by SMS and by asking the admin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginAccountTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static LoginRegisterActivity register(String account, String mobile) throws Exception {
        LoginSteps.home().findViewById(R.id.tv_register).performClick();
        LoginRegisterActivity reg = Device.waitFor(LoginRegisterActivity.class, 10000);
        LoginSteps.type(reg, R.id.et_register_account, account);
        LoginSteps.type(reg, R.id.et_register_title, "艾克米科技");
        LoginSteps.type(reg, R.id.et_register_mobile, mobile);
        return reg;
    }

    @Test
    public void registerCompanyWithSmsCodeThenItsUserSignsIn() throws Exception {
        LoginRegisterActivity reg = register("acme", "13900000009");
        reg.findViewById(R.id.et_register_text2).performClick();
        ServiceProtocolActivity protocol = Device.waitFor(ServiceProtocolActivity.class, 10000);
        protocol.findViewById(R.id.cuslogin_header_left).performClick();
        Device.waitFor(LoginRegisterActivity.class, 10000);

        reg.findViewById(R.id.tx_register_validatecode).performClick();
        Device.waitUntil("the code sent", 20000, () -> Device.texts().contains("验证码已发出，请注意查收"));
        LoginSteps.dialogButton(R.id.button3);
        LoginSteps.type(reg, R.id.et_register_validatecode, LoginSteps.smsCode("13900000009"));
        reg.findViewById(R.id.but_register_submit).performClick();
        Device.waitUntil("registered", 20000, () -> reg.findViewById(R.id.but_register_use).getVisibility() == View.VISIBLE);
        JSONObject tenant = LoginSteps.row("tenants", "code", "acme");
        assertEquals("艾克米科技", tenant.optString("name"));
        assertEquals("2", tenant.optString("freetrial"));

        reg.findViewById(R.id.but_register_use).performClick();
        LoginHomeActivity home = Device.waitFor(LoginHomeActivity.class, 10000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_email).getVisibility());
        home.findViewById(R.id.but_login).performClick();
        Device.waitFor(LoginChangePassActivity.class, 30000);
    }

    @Test
    public void registerRefusesShortAccountAndWrongCode() throws Exception {
        LoginRegisterActivity reg = register("ab", "13900000009");
        LoginSteps.type(reg, R.id.et_register_validatecode, "000000");
        reg.findViewById(R.id.but_register_submit).performClick();
        LoginSteps.toast("企业帐号需要输入4-32位数!");
        assertNull(LoginSteps.row("validatecodes", "mobile", "13900000009"));

        LoginSteps.type(reg, R.id.et_register_account, "acme");
        reg.findViewById(R.id.tx_register_validatecode).performClick();
        String code = LoginSteps.smsCode("13900000009");
        LoginSteps.type(reg, R.id.et_register_validatecode, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.but_register_submit).performClick();
        LoginSteps.toast("验证码错误");
        assertNull(LoginSteps.row("tenants", "code", "acme"));
    }

    private static LoginPassByPhoneActivity byPhone(String mobile) throws Exception {
        LoginSteps.home().findViewById(R.id.tv_forgetpass).performClick();
        Device.waitFor(LoginForgetpassActivity.class, 10000).findViewById(R.id.forgetpass_linear1).performClick();
        LoginPassByPhoneActivity a = Device.waitFor(LoginPassByPhoneActivity.class, 10000);
        LoginSteps.type(a, R.id.et_one_phonenumber, mobile);
        a.findViewById(R.id.but_one_next).performClick();
        return a;
    }

    @Test
    public void forgotPasswordBySmsInThreeStepsSetsTheNewPassword() throws Exception {
        LoginPassByPhoneActivity a = byPhone("13800000001");
        Device.waitUntil("step two", 20000, () -> a.findViewById(R.id.but_two_submit) != null);
        LoginSteps.type(a, R.id.et_two_registercode, LoginSteps.smsCode("13800000001"));
        a.findViewById(R.id.but_two_submit).performClick();
        Device.waitUntil("step three", 20000, () -> a.findViewById(R.id.but_three_confirm) != null);
        LoginSteps.type(a, R.id.et_three_inputpass, "654321");
        LoginSteps.type(a, R.id.et_three_confirmpass, "654321");
        a.findViewById(R.id.but_three_confirm).performClick();
        LoginSteps.toast("密码修改成功!");
        assertEquals("654321", LoginSteps.row("users", "code", "zhangsan").optString("password"));
    }

    @Test
    public void forgotPasswordRefusesUnboundMobileAndWrongCode() throws Exception {
        LoginPassByPhoneActivity a = byPhone("13800000002");
        LoginSteps.toast("该手机号未绑定任何帐号");
        assertNull(a.findViewById(R.id.but_two_submit));

        LoginSteps.type(a, R.id.et_one_phonenumber, "13800000001");
        a.findViewById(R.id.but_one_next).performClick();
        Device.waitUntil("step two", 20000, () -> a.findViewById(R.id.but_two_submit) != null);
        String code = LoginSteps.smsCode("13800000001");
        LoginSteps.type(a, R.id.et_two_registercode, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.but_two_submit).performClick();
        LoginSteps.toast("验证码错误");
        assertNull(a.findViewById(R.id.but_three_confirm));
    }

    @Test
    public void askTheAdminChecksTheUsersMobile() throws Exception {
        LoginSteps.home().findViewById(R.id.tv_forgetpass).performClick();
        Device.waitFor(LoginForgetpassActivity.class, 10000).findViewById(R.id.forgetpass_linear2).performClick();
        LoginPassByInfoActivity a = Device.waitFor(LoginPassByInfoActivity.class, 10000);
        LoginSteps.type(a, R.id.et_company, "demo");
        LoginSteps.type(a, R.id.et_user, "lisi");
        LoginSteps.type(a, R.id.et_phone, "13800000009");
        a.findViewById(R.id.but_submit).performClick();
        LoginSteps.toast("手机号与用户不符");
        assertTrue(Device.top() == a);

        LoginSteps.type(a, R.id.et_phone, "13800000002");
        a.findViewById(R.id.but_submit).performClick();
        LoginSteps.toast("已通知管理员重置密码");
        Device.waitFor(LoginForgetpassActivity.class, 10000);
        assertNotNull(LoginSteps.row("adminrequests", "user", "2"));
    }
}
