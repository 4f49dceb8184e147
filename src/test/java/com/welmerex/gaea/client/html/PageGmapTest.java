package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** A page's gmap: the map shows the page's markers and the position set on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageGmapTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void mapShowsThePagesMarkersAndTheDevicesPosition() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.23);
        l.setLongitude(121.47);
        l.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        PageViewsTest.more("百度地图", "2个标注");
        GMapActivity page = Device.waitFor(GMapActivity.class, 10000);
        BaiduMap map = page.getGmapView().getMapView().getMap();
        Device.waitUntil("the device's position", 10000, () -> map.getMyLocationData() != null);
        assertEquals(31.23, map.getMyLocationData().latitude, 0.02);
        assertEquals(121.47, map.getMyLocationData().longitude, 0.02);

        List<String> markers = new ArrayList<>();
        int others = 0;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                markers.add(((Marker) o).getTitle() + " " + ((Marker) o).getPosition().latitude);
            } else {
                others++;
            }
        }
        assertEquals(List.of("门店甲 31.24", "门店乙 31.2"), markers);
        // the second store's circle and the line between the two
        assertEquals(2, others);
        Device.png(page, "page-gmap");
    }
}
