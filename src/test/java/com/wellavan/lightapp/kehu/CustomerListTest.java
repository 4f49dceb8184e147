package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;
import com.wellavan.lightapp.kaoqin.Steps;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The customer list from the main menu: my, near and all customers, refresh and pages, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerListTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** The customers the list shows, in order (row 0 is the list's header). */
    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof CMCustomerInfo) {
                out.add(((CMCustomerInfo) lv.getItemAtPosition(i)).name);
            }
        }
        return out;
    }

    static void waitNames(ListView lv, String names) throws Exception {
        Device.waitUntil("the customers " + names, 20000, () -> String.join(" ", names(lv)).equals(names));
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 1200},
            {MotionEvent.ACTION_UP, 1200}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
            lv.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void shortcutsRefreshPagesAndSearch() throws Exception {
        LightAppSteps.placeAt(39.99, 116.35);
        CustomerManagerActivity list = LightAppSteps.open("zhangsan", "客户管理", CustomerManagerActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.cm_id_main_listView);
        waitNames(lv, "华联超市 物美便利店");
        list.findViewById(R.id.cm_topbar_ll_center).performClick();
        Steps.click("附近客户");
        waitNames(lv, "物美便利店 华联超市 京客隆商贸");
        // New customers on the server reach the list by pulling it down (the offline data is fetched again).
        for (int i = 1; i <= 9; i++) {
            Device.server.state.table("customers").put(new JSONObject().put("id", String.valueOf(600 + i)).put("tenant", "1001")
                    .put("trade_type", "1").put("code", "C6" + i).put("name", "新店" + i).put("name_py", "zz" + i)
                    .put("addr", "").put("type_id", "2").put("district_id", "3").put("lat", "39.9").put("lon", "116.5")
                    .put("manager_name", "王五").put("cooperate_status", "1").put("approval_status", "3"));
        }
        list.findViewById(R.id.cm_topbar_ll_center).performClick();
        Steps.click("全部客户");
        waitNames(lv, "华联超市 京客隆商贸 物美便利店");
        pull(lv);
        Device.waitUntil("the first page", 30000, () -> names(lv).size() == 10);
        assertEquals("新店7", names(lv).get(9));
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        a.getView(a.getCount() - 1, null, lv).performClick();
        Device.waitUntil("the second page", 10000, () -> names(lv).size() == 12);
        assertEquals("新店9", names(lv).get(11));
        // Search by part of the name, then open the customer found.
        list.findViewById(R.id.cm_id_switchbar_left).performClick();
        CMSearchingActivity search = Device.waitFor(CMSearchingActivity.class, 10000);
        ((android.widget.EditText) search.findViewById(R.id.customer_id_et_searchtext)).setText("京客");
        search.findViewById(R.id.customer_id_but_cancel).performClick();
        ListView found = (ListView) search.findViewById(R.id.customer_id_search_listView);
        waitNames(found, "京客隆商贸");
        ((android.widget.EditText) search.findViewById(R.id.customer_id_et_searchtext)).setText("");
        search.findViewById(R.id.customer_id_but_cancel).performClick();
        Device.waitFor(CustomerManagerActivity.class, 10000);
    }

    @Test
    public void shortcutMenuAfterTheAddMenuOffersTheOtherShortcuts() throws Exception {
        CustomerManagerActivity list = LightAppSteps.open("zhangsan", "客户管理", CustomerManagerActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.cm_id_main_listView);
        waitNames(lv, "华联超市 物美便利店");
        list.findViewById(R.id.cm_topbar_ll_center).performClick();
        Steps.click("全部客户");
        waitNames(lv, "华联超市 京客隆商贸 物美便利店");
        list.findViewById(R.id.cm_topbar_tv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        list.findViewById(R.id.cm_topbar_ll_center).performClick();
        Steps.click("我的客户");
        waitNames(lv, "华联超市 物美便利店");
    }

    @Test
    public void screeningByDistrictThenByType() throws Exception {
        CustomerManagerActivity list = LightAppSteps.open("zhangsan", "客户管理", CustomerManagerActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.cm_id_main_listView);
        waitNames(lv, "华联超市 物美便利店");
        // 海淀区 has a district below it (中关村): picking 海淀区 goes through its own list to "所有海淀区".
        list.findViewById(R.id.cm_topbar_ll_center).performClick();
        Steps.click("全部客户");
        Device.waitUntil("all customers", 20000, () -> names(lv).contains("京客隆商贸"));
        list.findViewById(R.id.cm_id_switchbar_right).performClick();
        Device.waitFor(CMScreeningActivity.class, 10000);
        Device.waitUntil("the districts", 10000, () -> Device.texts().contains("朝阳区"));
        Steps.click("海淀区");
        Device.waitFor(CMScreeningChildActivity.class, 10000);
        Steps.click("所有海淀区");
        Device.waitFor(CustomerManagerActivity.class, 10000);
        waitNames(lv, "华联超市 物美便利店");
        list.findViewById(R.id.cm_id_switchbar_right).performClick();
        Device.waitFor(CMScreeningActivity.class, 10000);
        Steps.click("类型");
        Steps.click("经销商");
        Device.waitFor(CustomerManagerActivity.class, 10000);
        waitNames(lv, "京客隆商贸");
    }
}
