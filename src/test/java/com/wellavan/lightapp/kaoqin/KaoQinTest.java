package com.wellavan.lightapp.kaoqin;

import static org.junit.Assert.assertEquals;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Fixed-shift and flexible attendance, and the attendance reminders, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KaoQinTest {

    @After
    public void tearDown() {
        Device.stopServer();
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
}
