package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/** A page's script asks the device's GPS (the Gps object) for its position and shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLocationTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static ShadowLocationManager gps(boolean on) throws Exception {
        Pages.open("本周公告");
        Pages.tap("地图");
        Device.waitUntil("the location page", 20000, () -> Device.texts().contains("开始定位"));
        ShadowLocationManager lm = shadowOf((LocationManager) Device.top().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    private static void fix(ShadowLocationManager lm) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.23);
        l.setLongitude(121.47);
        l.setTime(System.currentTimeMillis());
        lm.simulateLocation(l);
    }

    @Test
    public void positionSetOnTheDeviceReachesThePage() throws Exception {
        ShadowLocationManager lm = gps(true);
        Pages.tap("开始定位");
        Thread.sleep(1200);
        fix(lm);
        Device.waitUntil("the position", 20000, () -> !Pages.text("位置").isEmpty());
        assertEquals("ok 31.23,121.47", Pages.text("位置"));
    }

    @Test
    public void gpsOffAndAFixWithinASecondAreReportedAsFailures() throws Exception {
        ShadowLocationManager lm = gps(false);
        Pages.tap("开始定位");
        Device.waitUntil("the failure", 20000, () -> !Pages.text("位置").isEmpty());
        assertEquals("fail 0.0,0.0", Pages.text("位置"));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Pages.tap("开始定位");
        fix(lm);
        Device.waitUntil("the mock fix refused", 20000, () -> !Pages.text("位置").isEmpty());
        assertEquals("fail 0.0,0.0", Pages.text("位置"));
    }
}
