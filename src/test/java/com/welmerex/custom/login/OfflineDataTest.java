package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

/** The offline data (departments, employees, customers) downloaded from the login server into the local database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineDataTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void directoryMenuDownloadsTheOfflineDataIntoTheLocalDatabase() throws Exception {
        LoginMainActivity main = LoginSteps.main("demo", "zhangsan", "123456");
        Device.waitUntil("the server's menus", 10000, () -> Device.texts().contains("通讯录"));
        ((ViewPager) main.findViewById(R.id.viewpager_screen_layout)).setCurrentItem(3);
        LoginSteps.clickText(main, "企业通讯录");
        OfflineDataManager db = OfflineDataManager.getInstance(main);
        Device.waitUntil("the employees downloaded", 30000, () -> db.queryEmpAll().size() == 3);
        HashMap<String, String> stamps = db.queryTimeStamp();
        for (String type : new String[] {"dept", "emp", "cm", "cmtype", "cmdist", "cmrelation"}) {
            assertTrue(type, stamps.get(type) != null && stamps.get(type).length() == 16);
        }
        assertEquals("总经理办公室", db.GetDeptNameById("10"));
        assertEquals(2, db.queryStoreCount("502"));
    }
}
