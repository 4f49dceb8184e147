package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.testing.Device;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Push: the login's pnsurl starts the push service, which polls, fetches the messages and notifies. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void loginStartsPollThatStoresAndNotifiesServerMessages() throws Exception {
        ServiceSteps.login("demo", "zhangsan", "123456");
        ServiceSteps.waitUntil("the pushed messages", 30000, () -> Services.docMng.getMaxDocId() == 2
                && Services.docMng.getPushInfoList().size() == 2 && notifications().size() > 0);
        List<DocInfo> docs = Services.docMng.getPushInfoList();
        assertEquals("本周拜访计划已发布", docs.get(0).title);
        assertEquals("季度销售通知", docs.get(1).title);
        ServiceSteps.waitUntil("the document's attachment", 20000, () -> new File(
                Global.getGlobal().getFileRootPath() + "newpushfile/2/metainfo.xml").exists());
        assertEquals("JSESSIONID=push2", Services.docMng.getPushCookie());
        assertTrue(notifications().get(0).tickerText.toString().length() > 0);

        // the poll alarm: only what is newer than the stored maxdocid is fetched
        Device.server.state.table("pushes").put(new org.json.JSONObject().put("id", "3").put("title", "新客户已分配"));
        Context app = RuntimeEnvironment.getApplication();
        // the alarm polls only from 7:00 to 22:59: the run takes a zone where it is noon now
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        try {
            app.sendBroadcast(new android.content.Intent(app.getPackageName() + ".com.welmerex.xpush.repeating").setPackage(app.getPackageName()));
            ServiceSteps.waitUntil("the next poll", 30000, () -> Services.docMng.getMaxDocId() == 3);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        List<DocInfo> all = Services.docMng.getPushInfoList();
        assertEquals(3, all.size());
        assertEquals("新客户已分配", all.get(0).title);
    }

    /** Runs after the test above (the push store outlives a test), whose messages go up to 3. */
    @Test
    public void pollOfAMessageEndingInADollarSignFetchesIt() throws Exception {
        synchronized (Device.server.state) {
            Device.server.state.table("pushes").put(new org.json.JSONObject().put("id", "4").put("title", "报销已到账 500$"));
        }
        ServiceSteps.login("demo", "zhangsan", "123456");
        ServiceSteps.waitUntil("the pushed message", 30000, () -> Services.docMng.getMaxDocId() == 4);
        assertEquals("报销已到账 500$", Services.docMng.getPushInfoList().get(0).title);
    }

    /** The push alarms still armed: the poll alarm and the service's restart alarm. */
    private static List<String> pushAlarms() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> out = new java.util.ArrayList<String>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a
                : shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            String action = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getAction();
            if (action != null && (action.endsWith(".com.welmerex.xpush.repeating")
                    || action.endsWith(".com.welmerex.xpush.startBackgroundService"))) {
                out.add(action.substring(action.lastIndexOf('.') + 1));
            }
        }
        return out;
    }

    @Test
    public void restartBroadcastCancelsThePollAndServiceAlarms() throws Exception {
        ServiceSteps.login("demo", "zhangsan", "123456");
        ServiceSteps.waitUntil("the push alarms", 30000, () -> pushAlarms().size() > 0);
        // what EventMng sends when the poll answers that the app is not registered
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new android.content.Intent(app.getPackageName() + ".restartpusherver").setPackage(app.getPackageName()));
        Device.step();
        assertEquals("[]", pushAlarms().toString());
    }
}
