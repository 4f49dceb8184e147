package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.baidushare.AuthorizeActivity;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.fragment.activity.AboutMeActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeBindActivity;
import com.welmerex.custom.login.fragment.activity.DeveiceParamActivity;
import com.welmerex.custom.login.fragment.activity.MyNewsActivity;
import com.welmerex.custom.login.fragment.activity.SetCameraActivity;
import com.welmerex.custom.login.fragment.activity.UploadLogActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeModifyPassActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeUnBindActivity;
import com.welmerex.custom.login.fragment.activity.GetAdviceActivity;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.testing.Device;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xpush.ServiceSteps;
import com.welmerex.xpush.manager.Services;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The main screen's side menus: messages, account safety, share accounts, invite (left); feedback, log, camera, cache, update, about (right). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginMenusTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static AccountSafeActivity accountSafe(String user) throws Exception {
        LoginSteps.left(user, 1);
        return Device.waitFor(AccountSafeActivity.class, 10000);
    }

    /** Opens 修改密码 from account safety, types the old password and the new one twice, and saves. */
    private static AccountSafeModifyPassActivity modifyPassword(String old, String pass) throws Exception {
        accountSafe("zhangsan").modifypass(null);
        AccountSafeModifyPassActivity a = Device.waitFor(AccountSafeModifyPassActivity.class, 10000);
        LoginSteps.type(a, R.id.et_accountsafemodify_pass1, old);
        LoginSteps.type(a, R.id.et_accountsafemodify_pass2, pass);
        LoginSteps.type(a, R.id.et_accountsafemodify_pass3, pass);
        a.findViewById(R.id.cuslogin_header_right).performClick();
        return a;
    }

    @Test
    public void modifyPasswordChecksTheOldOneAndKeepsTheNewToken() throws Exception {
        AccountSafeModifyPassActivity a = modifyPassword("111111", "abcdef");
        LoginSteps.toast("请输入原密码不对，请重新输入!");
        assertEquals("123456", LoginSteps.row("users", "code", "zhangsan").optString("password"));

        LoginSteps.type(a, R.id.et_accountsafemodify_pass1, "123456");
        a.findViewById(R.id.cuslogin_header_right).performClick();
        LoginSteps.toast("密码修改成功!");
        assertEquals("abcdef", LoginSteps.row("users", "code", "zhangsan").optString("password"));
        assertEquals(new DesUtils().encrypt("demo|zhangsan|abcdef"), ActivityUtil.getPreference(a, "_token", ""));
    }

    @Test
    public void newPasswordWithAnAmpersandEqualsAndPercentSignIsSavedWhole() throws Exception {
        modifyPassword("123456", "ab&c=1%");
        LoginSteps.toast("密码修改成功!");
        assertEquals("ab&c=1%", LoginSteps.row("users", "code", "zhangsan").optString("password"));
    }

    @Test
    public void bindPhoneNeedsTheCodeSentToIt() throws Exception {
        accountSafe("lisi").phoneAuth(null);
        AccountSafeUnBindActivity a = Device.waitFor(AccountSafeUnBindActivity.class, 10000);
        LoginSteps.type(a, R.id.et_safeunbind1_mobile, "13900000005");
        a.findViewById(R.id.but_safeunbind1_next).performClick();
        Device.waitUntil("the code step", 20000, () -> a.findViewById(R.id.but_safeunbind2_ok) != null);
        String code = LoginSteps.smsCode("13900000005");
        LoginSteps.type(a, R.id.et_safeunbind2_validate, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.but_safeunbind2_ok).performClick();
        LoginSteps.toast("手机认证失败：验证码错误");
        JSONObject lisi = LoginSteps.row("users", "code", "lisi");
        assertEquals(false, lisi.optBoolean("mobileBind"));

        LoginSteps.type(a, R.id.et_safeunbind2_validate, code);
        a.findViewById(R.id.but_safeunbind2_ok).performClick();
        LoginSteps.toast("手机认证成功!");
        assertEquals(true, LoginSteps.row("users", "code", "lisi").optBoolean("mobileBind"));
        assertEquals("13900000005", LoginSteps.row("users", "code", "lisi").optString("mobile"));
    }

    @Test
    public void nextTappedTwiceLeavesNoProgressDialogOverTheCodeStep() throws Exception {
        accountSafe("lisi").phoneAuth(null);
        AccountSafeUnBindActivity a = Device.waitFor(AccountSafeUnBindActivity.class, 10000);
        LoginSteps.type(a, R.id.et_safeunbind1_mobile, "13900000005");
        a.findViewById(R.id.but_safeunbind1_next).performClick();
        a.findViewById(R.id.but_safeunbind1_next).performClick();
        Device.waitUntil("the code step", 20000, () -> a.findViewById(R.id.but_safeunbind2_ok) != null);
        Device.waitUntil("no dialog left", 10000, () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void feedbackRegistersAForumNicknameFirstThenIsRefusedEmptyAndKeptByTheServer() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        LoginSteps.clickItem((ListView) main.findViewById(R.id.listview_right_category), 0);
        GetAdviceActivity a = Device.waitFor(GetAdviceActivity.class, 10000);
        Device.waitUntil("the forum's nickname form", 20000, () -> a.findViewById(R.id.id_llayout_bbs).isShown());
        for (String[] name : new String[][] {{"销售李四", "昵称已经存在!"}, {"张三_sales", "用户论坛注册成功!"}}) {
            LoginSteps.type(a, R.id.id_et_bbsname, name[0]);
            a.findViewById(R.id.cuslogin_header_righttv).performClick();
            LoginSteps.toast(name[1]);
        }
        assertEquals("张三_sales", LoginSteps.row("bbs_accounts", "user", "1").optString("name"));
        Device.waitUntil("the feedback form", 10000, () -> a.findViewById(R.id.id_relayout_advice).isShown());
        a.findViewById(R.id.cuslogin_header_righttv).performClick();
        LoginSteps.toast("请输入您的宝贵意见!");
        LoginSteps.type(a, R.id.id_et_advice, "希望增加夜间模式");
        a.findViewById(R.id.cuslogin_header_righttv).performClick();
        Device.waitUntil("the thanks", 20000,
                () -> Device.texts().contains("反馈提交成功！谢谢您的反馈，请关注365论坛查看我们的回复！"));
        JSONObject fb = LoginSteps.row("feedback", "user", "1");
        assertEquals("希望增加夜间模式", fb.optString("content"));
        LoginSteps.dialogButton(R.id.button3);
        Device.waitUntil("feedback closed", 10000, () -> Device.top() instanceof LoginMainActivity);
    }

    @Test
    public void myMessagesListThePushedDocsAndClearAllEmptiesIt() throws Exception {
        LoginMainActivity main = ServiceSteps.login("demo", "zhangsan", "123456");
        ServiceSteps.waitUntil("the pushed messages", 30000, () -> Services.docMng.getPushInfoList().size() == 2);
        LoginSteps.clickItem((ListView) main.findViewById(R.id.listview_left_category), 0);
        MyNewsActivity a = Device.waitFor(MyNewsActivity.class, 10000);
        Device.waitUntil("the list", 10000, () -> Device.texts().contains("本周拜访计划已发布") && Device.texts().contains("季度销售通知"));
        a.findViewById(R.id.cuslogin_header_righttv).performClick();
        LoginSteps.dialogButton(R.id.button1);
        Device.waitUntil("the list emptied", 10000, () -> !Device.texts().contains("季度销售通知"));
        assertEquals(0, Services.docMng.getPushInfoList().size());
    }

    @Test
    public void rebindPhoneWantsANewNumberThenSignsInWithIt() throws Exception {
        accountSafe("zhangsan").phoneAuth(null);
        AccountSafeBindActivity a = Device.waitFor(AccountSafeBindActivity.class, 10000);
        a.findViewById(R.id.but_safebind1_next).performClick();
        LoginSteps.type(a, R.id.et_safeunbind1_mobile, "13800000001");
        a.findViewById(R.id.but_safeunbind1_next).performClick();
        LoginSteps.toast("请输入新手机号!");
        LoginSteps.type(a, R.id.et_safeunbind1_mobile, "13900000008");
        a.findViewById(R.id.but_safeunbind1_next).performClick();
        Device.waitUntil("the code step", 20000, () -> a.findViewById(R.id.but_safeunbind2_ok) != null);
        LoginSteps.type(a, R.id.et_safeunbind2_validate, LoginSteps.smsCode("13900000008"));
        a.findViewById(R.id.but_safeunbind2_ok).performClick();
        LoginSteps.toast("绑定新手机成功!");
        assertEquals("13900000008", LoginSteps.row("users", "code", "zhangsan").optString("mobile"));
        assertEquals("|13900000008|123456", new DesUtils().decrypt(ActivityUtil.getPreference(a, "_token", "")));
        Device.waitFor(AccountSafeActivity.class, 10000);
        assertTrue(Device.texts().contains("已认证"));
    }

    @Test
    public void shareAccountsShowTheSignInFailure() throws Exception {
        LoginSteps.left("zhangsan", 2);
        AuthorizeActivity a = Device.waitFor(AuthorizeActivity.class, 10000);
        a.findViewById(R.id.sinaAuth).performClick();
        Device.waitUntil("the failure", 10000, () -> Device.texts().contains("授权失败"));
        assertTrue(Device.texts().stream().anyMatch(t -> t.contains("授权服务不可用: SINAWEIBO")));
        assertEquals(R.drawable.cuslogin_setcamera_off, shadowOf(((ImageView) a.findViewById(R.id.sinaAuth)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inviteAFriendWritesTheSms() throws Exception {
        LoginSteps.left("zhangsan", 3);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cuslogin_sms_content), sms.getStringExtra("sms_body"));
    }

    private static void uploadLog(String shows) throws Exception {
        UploadLogActivity a = Device.waitFor(UploadLogActivity.class, 10000);
        a.findViewById(R.id.but_uploadlog).performClick();
        LoginSteps.dialogButton(R.id.button1);
        Device.waitUntil(shows, 20000, () -> Device.texts().contains(shows));
        LoginSteps.dialogButton(R.id.button3);
    }

    @Test
    public void locationLogIsUploadedForTheSignedInUserOnly() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        LocLog.debugMessage("定位任务第一次上报");
        LoginSteps.right(main, 1);
        uploadLog("日志上传成功");
        org.json.JSONObject log = LoginSteps.row("uploadlogs", "user", "1");
        assertTrue(log.optString("log"), log.optString("log").contains("定位任务第一次上报"));
        assertTrue(log.optString("key").endsWith("|-1|-1|-1"));

        synchronized (Device.server.state) {
            Device.server.state.find("users", "code", "zhangsan").put("password", "changed");
        }
        uploadLog("日志上传失败");
    }

    @Test
    public void cameraSettingsAreSavedAndReadBack() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        LoginSteps.right(main, 2);
        SetCameraActivity a = Device.waitFor(SetCameraActivity.class, 10000);
        a.findViewById(R.id.id_img_isuse).performClick();
        a.findViewById(R.id.cuslogin_header_left).performClick();
        Device.waitFor(LoginMainActivity.class, 10000);
        assertTrue(ActivityUtil.getPreference(main, "useCustomCamera", false));
        LoginSteps.right(main, 2);
        SetCameraActivity again = Device.waitFor(SetCameraActivity.class, 10000);
        assertEquals(R.drawable.cuslogin_setcamera_on, shadowOf(((ImageView) again.findViewById(R.id.id_img_isuse)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cuslogin_setcamera_off, shadowOf(((ImageView) again.findViewById(R.id.id_img_isbigmodel)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearCacheDropsTheOfflineDataAfterConfirming() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        OfflineDataManager.getInstance(main).queryEmpAll();
        File offline = new File(Global.getGlobal().getFileRootPath() + "data/offline/1/");
        assertTrue(offline.exists());
        LoginSteps.right(main, 3);
        LoginSteps.dialogButton(R.id.button2);
        assertTrue(offline.exists());
        LoginSteps.right(main, 3);
        LoginSteps.dialogButton(R.id.button1);
        Device.waitUntil("done", 10000, () -> Device.texts().contains("缓存清除已完成"));
        assertFalse(offline.exists());
        assertTrue(ActivityUtil.getPreference(main, "emp", false));
    }

    @Test
    public void updateAppDropsTheAppsConfigAndAsksForARestart() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        File config = new File(Global.getGlobal().getFileRootPath() + "apps/" + Global.getGlobal().specifiedAppid_ + "/config.xml");
        assertTrue(config.getPath(), config.exists());
        LoginSteps.right(main, 4);
        LoginSteps.dialogButton(R.id.button1);
        Device.waitUntil("the restart notice", 10000, () -> Device.texts().contains("此操作需要重启应用才生效，请退出程序后重启应用。"));
        assertFalse(config.exists());
        LoginSteps.dialogButton(R.id.button2); // not button1: it ends the main screen, and with it the process
    }

    @Test
    public void aboutShowsTheVersionAndTheDeviceParameters() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        LoginSteps.right(main, 5);
        AboutMeActivity a = Device.waitFor(AboutMeActivity.class, 10000);
        assertTrue(Device.texts().contains(a.getString(R.string.app_name)));
        assertTrue(Device.texts().contains("Version " + Global.getGlobal().getSoftwareVersion() + "(" + Global.getGlobal().getSpecifiedAppVersion() + ")"));
        a.findViewById(R.id.aboutme_L2_Relative5).performClick();
        Device.waitFor(DeveiceParamActivity.class, 10000);
        assertTrue(Device.texts().contains(Global.getGlobal().getIMEI()));
        assertTrue(Device.texts().contains(Global.getGlobal().getIMSI()));
    }
}
