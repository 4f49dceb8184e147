package com.welmerex.customerselect;

import static com.welmerex.dailyreport.ReportSteps.choose;
import static com.welmerex.testing.Device.find;
import static com.welmerex.dailyreport.ReportSteps.tap;
import static com.welmerex.dailyreport.ReportSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.ReportSteps;
import com.welmerex.customerselect.model.CustomerInfo;
import com.welmerex.testing.Device;
import com.wellavan.lightapp.kehu.CMAddCustomerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Select customer, reached from a server page whose button calls Util.selectCustomer(callback). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectCustomerTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** Places the device next to 物美便利店, opens the page and taps its button; near is the first shortcut. */
    static SelectCustomerActivity open() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(39.99);
            l.setLongitude(116.35);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
        ReportSteps.openMenu("公告");
        tap("选择客户");
        tap("选客户");
        return Device.waitFor(SelectCustomerActivity.class, 20000);
    }

    /** The names the list in front holds, in order. */
    static String names() {
        ListAdapter a = ReportSteps.feed().getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof CustomerInfo) {
                s.append(((CustomerInfo) a.getItem(i)).name).append(' ');
            }
        }
        return s.toString().trim();
    }

    static void waitNames(String names) throws InterruptedException {
        Device.waitUntil("the customers " + names, 20000, () -> names.equals(names()));
    }

    /** What the page's callback wrote into its field. */
    static String chosen() {
        EditText e = edit(Device.top().getWindow().getDecorView());
        return e == null ? null : e.getText().toString();
    }

    static EditText edit(View v) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void nearMyAndAllShortcutsThenChosenCustomerReachesPageCallback() throws Exception {
        SelectCustomerActivity sel = open();
        waitNames("物美便利店 华联超市 京客隆商贸");
        Device.png(sel, "customer-select-near");
        sel.findViewById(R.id.customer_topbar_ll_center).performClick();
        choose(sel, "popupWindow", "我的客户");
        waitNames("华联超市 物美便利店");
        sel.findViewById(R.id.customer_topbar_ll_center).performClick();
        choose(sel, "popupWindow", "全部客户");
        waitNames("华联超市 京客隆商贸 物美便利店");
        tap("京客隆商贸*");
        Device.waitUntil("the page's callback", 20000, () -> "502:京客隆商贸".equals(chosen()));
    }

    @Test
    public void searchPicksCustomerAndBackingOutReturnsEmptyChoice() throws Exception {
        SelectCustomerActivity sel = open();
        waitText("物美便利店*");
        sel.findViewById(R.id.customer_id_switchbar_left).performClick();
        SearchingActivity search = Device.waitFor(SearchingActivity.class, 20000);
        EditText text = search.findViewById(R.id.customer_id_et_searchtext);
        text.setText("朝阳区");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitNames("京客隆商贸");
        tap("京客隆商贸*");
        Device.waitUntil("the page's callback", 20000, () -> "502:京客隆商贸".equals(chosen()));

        tap("选客户");
        Device.waitFor(SelectCustomerActivity.class, 20000).findViewById(R.id.customer_topbar_tv_left).performClick();
        Device.waitUntil("the empty choice", 20000, () -> ":".equals(chosen()));
    }

    @Test
    public void searchingAgainWithTheEnterKeyShowsTheNewResultsOnce() throws Exception {
        SelectCustomerActivity sel = open();
        waitText("物美便利店*");
        sel.findViewById(R.id.customer_id_switchbar_left).performClick();
        EditText text = Device.waitFor(SearchingActivity.class, 20000).findViewById(R.id.customer_id_et_searchtext);
        text.setText("朝阳区");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitNames("京客隆商贸");
        text.setText("海淀区");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitNames("物美便利店 华联超市");
        Thread.sleep(500);
        Device.step();
        assertEquals("物美便利店 华联超市", names());
    }

    @Test
    public void searchTextWithAnAmpersandFindsOnlyThatCustomer() throws Exception {
        SelectCustomerActivity sel = open();
        waitText("物美便利店*");
        for (String[] c : new String[][] {{"611", "H&M服饰", "h&mfushi"}, {"612", "HLA海澜之家", "hlahailanzhijia"}}) {
            Device.server.state.table("customers").put(new JSONObject().put("id", c[0]).put("tenant", "1001")
                    .put("trade_type", "1").put("code", "C" + c[0]).put("name", c[1]).put("name_py", c[2]).put("addr", ""));
        }
        sel.findViewById(R.id.customer_id_switchbar_left).performClick();
        EditText text = Device.waitFor(SearchingActivity.class, 20000).findViewById(R.id.customer_id_et_searchtext);
        text.setText("H&M");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitNames("H&M服饰");
    }

    @Test
    public void oneAndTwoLevelScreeningFilterTheList() throws Exception {
        SelectCustomerActivity sel = open();
        waitText("物美便利店*");
        sel.findViewById(R.id.customer_id_switchbar_right).performClick();
        Device.waitFor(ScreeningActivity.class, 20000);
        tap("经销商");
        waitNames("京客隆商贸");

        sel.findViewById(R.id.customer_id_switchbar_right).performClick();
        Device.waitFor(ScreeningActivity.class, 20000);
        tap("所属区域");
        tap("北京");
        Device.waitFor(ScreeningChildActivity.class, 20000);
        tap("中关村");
        Device.waitFor(SelectCustomerActivity.class, 20000);
        waitNames("华联超市");
        assertNull(find(sel.getWindow().getDecorView(), "京客隆商贸*"));
    }

    @Test
    public void addedCustomerShowsInTheReloadedList() throws Exception {
        SelectCustomerActivity sel = open();
        waitText("物美便利店*");
        sel.findViewById(R.id.customer_topbar_tv_right).performClick();
        CMAddCustomerActivity add = Device.waitFor(CMAddCustomerActivity.class, 20000);
        Device.waitUntil("the server's form", 20000, () -> Device.texts().contains("B级"));
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_customername)).setText("新开超市");
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_linkname)).setText("孙店长");
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_linkmobile)).setText("13700000009");
        find(add.getWindow().getDecorView(), "B级").performClick();
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitFor(SelectCustomerActivity.class, 20000);
        waitText("新开超市*");
        assertEquals(1, Device.server.state.table("customers").length() - 3);
        sel.findViewById(R.id.customer_id_switchbar_left).performClick();
        EditText text = Device.waitFor(SearchingActivity.class, 20000).findViewById(R.id.customer_id_et_searchtext);
        text.setText("xinkai");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitNames("新开超市");
    }
}
