package com.wellavan.lightapp.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmerex.TAH.client.R;
import com.wellavan.lightapp.kaoqin.Steps;
import com.welmerex.dailyreport.ReportSteps;
import com.welmerex.testing.Device;
import com.welmerex.testing.PhoneContacts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The staff directory, from the main menu, over the offline copy of the server's departments and people. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectoryTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void directoryListsPeopleAndDetailsCallTextAndSaveContact() throws Exception {
        PhoneContacts.register();
        Steps.login();
        Steps.openMenu("企业通讯录");
        Device.waitFor(DirectoryActivity.class, 20000);
        Device.waitUntil("the server's people", 20000, () -> Device.texts().contains("李四"));
        Steps.click("李四");
        DirectoryPersonnelDetailsActivity p = Device.waitFor(DirectoryPersonnelDetailsActivity.class, 10000);
        Device.waitUntil("the person's numbers and post", 10000, () -> Device.texts().containsAll(java.util.List.of("13800000002", "销售管理岗")));
        Intent sms = started(p, R.id.directory_personneldatails_iv_phone_text);
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", sms.getAction() + " " + sms.getDataString());
        Intent call = started(p, R.id.directory_personneldatails_iv_phone);
        assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getDataString());
        Intent tel = started(p, R.id.directory_personneldatails_iv_tel);
        assertEquals("tel:010-80000002", tel.getDataString());
        p.findViewById(R.id.directory_personneldatails_btn).performClick();
        Device.waitUntil("the saved contact", 10000, () -> PhoneContacts.people().equals(java.util.List.of("李四 13800000002")));
    }

    @Test
    public void departmentTreeOpensDownToThePeople() throws Exception {
        Steps.login();
        Steps.openMenu("企业通讯录");
        DirectoryActivity d = Device.waitFor(DirectoryActivity.class, 20000);
        Device.waitUntil("the server's people", 20000, () -> Device.texts().contains("李四"));
        d.findViewById(R.id.directory_rl_position).performClick();
        Device.waitFor(DirectorySelectByDepartmentActivity.class, 10000);
        Device.waitUntil("the top department", 20000, () -> Device.texts().contains("总经理办公室"));
        Steps.click("总经理办公室");
        Device.waitUntil("its departments and people", 10000,
                () -> Device.texts().containsAll(java.util.Arrays.asList("销售部", "市场部", "张三")) && !Device.texts().contains("王五"));
        Steps.click("销售部");
        Device.waitUntil("the sales people", 10000, () -> Device.texts().contains("王五"));
        Steps.click("王五");
        Device.waitFor(DirectoryPersonnelDetailsActivity.class, 10000);
        Device.waitUntil("the person's post", 10000, () -> Device.texts().contains("销售岗"));
    }

    @Test
    public void leavingTheDirectoryRunsThePageCallback() throws Exception {
        ReportSteps.openMenu("公告");
        ReportSteps.tap("更多");
        ReportSteps.tap("通讯录");
        ReportSteps.tap("企业通讯录");
        Device.waitFor(DirectoryActivity.class, 20000).findViewById(R.id.directory_topbar_iv_left).performClick();
        Device.waitUntil("the page's callback", 20000, () -> Device.texts().contains("通讯录已返回"));
    }

    private static Intent started(android.app.Activity a, int button) {
        a.findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
