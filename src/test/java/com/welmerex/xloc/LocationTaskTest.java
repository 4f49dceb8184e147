package com.welmerex.xloc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.testing.Device;
import com.welmerex.xpush.ServiceSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Location task: the login's task starts LocalService, which takes a fix and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static void position(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(20f);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    @Test
    public void loginTaskTakesFixAndUploadsIt() throws Exception {
        position(39.9087, 116.3975);
        ServiceSteps.login("demo", "zhangsan", "123456");
        JSONArray locs = Device.server.state.table("locations");
        ServiceSteps.waitUntil("the uploaded fix", 40000, () -> locs.length() > 0);
        JSONObject fix = locs.getJSONObject(0);
        assertEquals("1", fix.getString("user"));
        assertEquals("501", fix.getString("reportid"));
        assertEquals(39.9087, Double.parseDouble(fix.getString("latitude")), 0.01);
        assertEquals(116.3975, Double.parseDouble(fix.getString("longitude")), 0.01);
    }
}
