package com.wellavan.lightapp.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Fixed-shift and flexible attendance, and the attendance reminders, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KaoQinTest {

    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tearDown() {
        Device.stopServer();
        TimeZone.setDefault(ZONE);
    }

    private static JSONObject today() {
        return Device.server.state.find("att_records", "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Test
    public void checkInAtPointOnTimeIsSavedAndShown() throws Exception {
        Steps.login();
        Steps.at(39.915, 116.404, 8, 20);
        Steps.openMenu("固定考勤");
        KaoQinActivity kq = Device.waitFor(KaoQinActivity.class, 20000);
        Device.waitUntil("the server's shifts", 10000, () -> Device.texts().contains("08:30 - 12:00"));
        kq.findViewById(R.id.wq_kaoqin_checkin1).performClick();
        Device.waitUntil("the normal-attendance question", 15000, () -> Device.texts().contains("考勤数据正常，是否提交考勤数据?"));
        Steps.click("提交");
        Device.waitUntil("the slot marked done", 15000, () -> Device.texts().contains("08:20"));
        JSONObject f = today().getJSONObject("f_on");
        assertEquals("08:20:00", today().getString("f_on_rg"));
        assertEquals("0", f.getString("time_status"));
        assertEquals("0", f.getString("lc_status"));
        assertEquals("1", f.getString("lc_id"));
        Device.png(kq, "kaoqin-checkin");
    }

    @Test
    public void checkInFarFromAPointWithoutRangeIsNormal() throws Exception {
        Steps.login();
        Device.server.state.find("att_points", "id", "1").put("deviation", "");
        Steps.at(39.935, 116.404, 8, 20);
        Steps.openMenu("固定考勤");
        KaoQinActivity kq = Device.waitFor(KaoQinActivity.class, 20000);
        Device.waitUntil("the server's shifts", 10000, () -> Device.texts().contains("08:30 - 12:00"));
        kq.findViewById(R.id.wq_kaoqin_checkin1).performClick();
        Device.waitUntil("the normal-attendance question", 15000, () -> Device.texts().contains("考勤数据正常，是否提交考勤数据?"));
        Steps.click("提交");
        Device.waitUntil("the slot marked done", 15000, () -> Device.texts().contains("08:20"));
        assertEquals("0", today().getJSONObject("f_on").getString("lc_status"));
    }

    @Test
    public void checkInOutOfRangeGoesThroughPhotoPageAndMap() throws Exception {
        Steps.login();
        Steps.at(39.935, 116.404, 8, 45);
        Steps.openMenu("固定考勤");
        KaoQinActivity kq = Device.waitFor(KaoQinActivity.class, 20000);
        Device.waitUntil("the server's shifts", 10000, () -> Device.texts().contains("08:30 - 12:00"));
        kq.findViewById(R.id.wq_kaoqin_checkin1).performClick();
        Device.waitUntil("the out-of-range question", 15000,
                () -> Device.texts().contains("您的考勤位置不符合公司要求,是否补充图片或者文字说明?"));
        Steps.click("补充后提交");
        KaoQinPhotoActivity photo = Device.waitFor(KaoQinPhotoActivity.class, 10000);
        photo.findViewById(R.id.wq_kaoqin_addr).performClick();
        Steps.click("查看地图");
        KaoQinMapActivity map = Device.waitFor(KaoQinMapActivity.class, 10000);
        MapView mv = (MapView) map.findViewById(R.id.wq_kaoqin_baidu_map);
        long markers = mv.getMap().getOverlays().stream().filter(o -> o instanceof Marker).count();
        assertEquals(2, markers);
        Device.png(map, "kaoqin-map");
        map.findViewById(R.id.wq_kaoqin_map_refresh).performClick();
        Device.waitUntil("the map's fix, with the geocoder's address", 15000, () -> Device.texts().contains("北京市朝阳区建国路8号"));
        Steps.click("确定");
        Device.waitFor(KaoQinPhotoActivity.class, 10000);
        assertEquals("北京市朝阳区建国路8号  >  ", ((TextView) photo.findViewById(R.id.wq_kaoqin_addr)).getText().toString());
        ((EditText) photo.findViewById(R.id.wq_kaoqin_photo_note)).setText("客户处开会");
        Steps.click("提交");
        Device.waitUntil("back on the shifts, slot done", 15000,
                () -> Device.top() == kq && Device.texts().contains("08:45"));
        JSONObject f = today().getJSONObject("f_on");
        assertEquals("1", f.getString("lc_status"));
        assertEquals("1", f.getString("time_status"));
        assertEquals("15", f.getString("time_offset"));
        assertEquals("客户处开会", f.getString("remarks"));
    }

    @Test
    public void reminderSettingsRaiseTheCheckInNotificationAtTheSetTime() throws Exception {
        // The app reads the time of day through Calendar (real clock, default zone): a zone where it is 10:00 now
        // keeps the shift (now + 40 min) later today at any hour of the real clock.
        long utcOfDay = System.currentTimeMillis() % (24 * 3600 * 1000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (10 * 3600 * 1000L - utcOfDay), "UTC+test"));
        Steps.login();
        Calendar shift = Calendar.getInstance();
        shift.add(Calendar.MINUTE, 40);
        String on = new SimpleDateFormat("HH:mm:00").format(shift.getTime());
        Device.server.state.find("att_settings", "tenant", "1001").put("first_on_time", on).put("first_off_time", "23:59:00");
        Steps.openMenu("固定考勤");
        Device.waitFor(KaoQinActivity.class, 20000);
        Device.waitUntil("the server's shifts", 10000, () -> Device.texts().contains("08:30 - 12:00") == false
                && Device.texts().contains("13:30 - 18:00"));
        Steps.click("提醒");
        TiXingActivity tx = Device.waitFor(TiXingActivity.class, 10000);
        tx.findViewById(R.id.wq_tixing_lay2).performClick();
        Steps.click("提前10分钟");
        tx.findViewById(R.id.wq_tixing_lay6).performClick();
        Steps.click("周六");
        Steps.click("周日");
        Steps.click("确定");
        assertEquals("周一,周二,周三,周四,周五,周六,周日", ((TextView) tx.findViewById(R.id.wq_tixing_day5)).getText().toString());
        Steps.click("保存");
        Device.waitFor(KaoQinActivity.class, 10000);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shift.set(Calendar.SECOND, 0);
        shift.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm checkin = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.getTriggerAtMs() == shift.getTimeInMillis() - 10 * 60 * 1000) {
                checkin = a;
            }
        }
        assertNotNull("check-in alarm 10 minutes before " + on, checkin);
        alarms.fireAlarm(checkin);
        Device.step();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertNotNull("check-in notification", n);
        assertEquals("还有10分钟签到时间就到了!", String.valueOf(n.tickerText));
    }

    @Test
    public void flexibleAttendanceNeedsATypeThenIsSaved() throws Exception {
        Steps.login();
        Steps.at(39.915, 116.404, 10, 5);
        Steps.openMenu("弹性考勤");
        KaoQinTGangActivity tg = Device.waitFor(KaoQinTGangActivity.class, 20000);
        Device.waitUntil("the fix", 15000, () -> !Device.texts().contains("定位中......"));
        Steps.click("提交");
        assertEquals("请选择打卡类型!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.server.state.table("att_tg_records").length());
        tg.findViewById(R.id.wq_kaoqin_tuogang_layout).performClick();
        Steps.click("外出");
        Steps.click("提交");
        Device.waitUntil("the save", 15000, () -> "提交考勤数据成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rec = Device.server.state.table("att_tg_records").getJSONObject(0);
        assertEquals("3", rec.getString("type"));
        assertEquals("39.915,116.404", rec.getString("location"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 10:05:00", rec.getString("rgTime"));
    }

    @Test
    public void flexibleAttendanceNoteWithAnAmpersandIsSavedWhole() throws Exception {
        Steps.login();
        Steps.openMenu("弹性考勤");
        KaoQinTGangActivity tg = Device.waitFor(KaoQinTGangActivity.class, 20000);
        Device.waitUntil("the server's settings", 10000, () -> Device.dialog() == null);
        tg.findViewById(R.id.wq_kaoqin_tuogang_layout).performClick();
        Steps.click("外出");
        ((EditText) tg.findViewById(R.id.wq_kaoqin_photo_note)).setText("拜访客户&送货");
        Steps.click("提交");
        Device.waitUntil("the save", 15000, () -> "提交考勤数据成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("拜访客户&送货", Device.server.state.table("att_tg_records").getJSONObject(0).getString("remarks"));
    }

    @Test
    public void flexibleAttendanceBeforeAnyFixTakesTheServerTime() throws Exception {
        Steps.login();
        Steps.openMenu("弹性考勤");
        KaoQinTGangActivity tg = Device.waitFor(KaoQinTGangActivity.class, 20000);
        Device.waitUntil("the server's settings", 10000, () -> Device.dialog() == null);
        tg.findViewById(R.id.wq_kaoqin_tuogang_layout).performClick();
        Steps.click("外出");
        Steps.click("提交");
        Device.waitUntil("the save", 15000, () -> "提交考勤数据成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rec = Device.server.state.table("att_tg_records").getJSONObject(0);
        assertEquals("", rec.getString("location"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), rec.getString("rgTime").substring(0, 10));
    }
}
