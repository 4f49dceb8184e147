package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A user's first sign-in (new password, avatar, bind phone, then the guide over the main screen), and the start guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFirstTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** Answers the activity's last request for a result from outside the app (gallery, crop) as that app does. */
    private static void answer(Activity a, String action, Intent data) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void firstLoginSetsPasswordAvatarAndPhoneThenShowsTheGuide() throws Exception {
        LoginSteps.login("demo", "wangwu", "123456");
        LoginChangePassActivity a = Device.waitFor(LoginChangePassActivity.class, 10000);
        LoginSteps.type(a, R.id.et_one_inputpass, "abc123");
        LoginSteps.type(a, R.id.et_one_confirmpass, "abc124");
        a.findViewById(R.id.but_one_confirm).performClick();
        Device.waitUntil("the check's message", 10000, () -> Device.texts().contains("输入密码不一致,请重新输入!"));
        LoginSteps.dialogButton(R.id.button3);
        LoginSteps.type(a, R.id.et_one_confirmpass, "abc123");
        a.findViewById(R.id.but_one_confirm).performClick();
        Device.waitUntil("step two", 20000, () -> a.findViewById(R.id.but_two_nextstep) != null);
        assertEquals("abc123", LoginSteps.row("users", "code", "wangwu").optString("password"));

        a.findViewById(R.id.img_two_headimg).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        answer(a, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(a, "com.android.camera.action.CROP", new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        LoginSteps.toast("头像修改成功！");
        assertEquals("face_3.jpg", LoginSteps.row("users", "code", "wangwu").optString("pic"));
        assertNotNull(LoginSteps.row("images", "path", "/images/face_3.jpg").optString("base64", null));

        a.findViewById(R.id.but_two_nextstep).performClick();
        LoginSteps.type(a, R.id.et_three_phone, "13900000007");
        a.findViewById(R.id.tv_three_getcode).performClick();
        Device.waitUntil("the code sent", 20000, () -> Device.texts().contains("验证码已发出，请注意查收"));
        LoginSteps.dialogButton(R.id.button3);
        LoginSteps.type(a, R.id.et_three_code, LoginSteps.smsCode("13900000007"));
        a.findViewById(R.id.but_three_confirm).performClick();
        LoginSteps.toast("手机认证成功!");
        assertEquals("13900000007", LoginSteps.row("users", "code", "wangwu").optString("mobile"));

        LoginMainActivity main = Device.waitFor(LoginMainActivity.class, 10000);
        assertEquals(View.VISIBLE, main.flay_cover.getVisibility());
        for (int i = 0; i < 3; i++) {
            main.flay_cover.performClick();
        }
        assertEquals(View.GONE, main.flay_cover.getVisibility());
        // the shortcut editor's guide: over it the first time only
        for (int visibility : new int[] {View.VISIBLE, View.GONE}) {
            main.addmenuRelative.performClick();
            LoginShortcutActivity s = Device.waitFor(LoginShortcutActivity.class, 10000);
            assertEquals(visibility, s.findViewById(R.id.cuslogin_id_shortcut_layout_cover).getVisibility());
            s.findViewById(R.id.cuslogin_header_left).performClick();
            Device.waitFor(LoginMainActivity.class, 10000);
        }
    }

    @Test
    public void startGuideShowsOnTheFirstStartOnly() throws Exception {
        Device.launch(LoginSplashActivity.class);
        Device.waitFor(LoginGuideActivity.class, 20000).findViewById(R.id.btn_start_app).performClick();
        LoginHomeActivity first = Device.waitFor(LoginHomeActivity.class, 20000);
        Device.launch(LoginSplashActivity.class);
        boolean[] guided = {false};
        Device.waitUntil("the login screen again", 20000, () -> {
            guided[0] |= Device.top() instanceof LoginGuideActivity;
            return Device.top() instanceof LoginHomeActivity && Device.top() != first;
        });
        assertTrue(!guided[0]);
    }
}
