package com.wellavan.lightapp.kehu;

import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.testing.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** An agency (trade type 2) from its own menu item: its details count its stores and list them (a fresh offline copy). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelationListTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void agencyDetailsListItsStores() throws Exception {
        LoginMainActivity main = LightAppSteps.login("zhangsan");
        Device.server.state.table("customers").put(new JSONObject().put("id", "604").put("tenant", "1001")
                .put("trade_type", "2").put("code", "A604").put("name", "顺义总代理").put("name_py", "shunyizongdaili")
                .put("addr", "").put("type_id", "1").put("district_id", "3").put("lat", "40.1").put("lon", "116.6")
                .put("manager_name", "张三").put("cooperate_status", "1").put("approval_status", "3"));
        for (String store : new String[] {"501", "503"}) {
            Device.server.state.table("cmrelations").put(new JSONObject().put("id", "6" + store).put("tenant", "1001")
                    .put("dealer_id", "604").put("store_id", store));
        }
        CustomerManagerActivity list = LightAppSteps.tap(main, "渠道商管理", CustomerManagerActivity.class);
        Device.waitUntil("the agencies", 30000, () -> Device.texts().contains("顺义总代理") && !Device.texts().contains("华联超市"));
        LightAppSteps.click((ListView) list.findViewById(R.id.cm_id_main_listView), "顺义总代理");
        CMCustomerDetailsActivity details = Device.waitFor(CMCustomerDetailsActivity.class, 10000);
        Device.waitUntil("the store count", 20000, () -> Device.texts().contains("下属门店（2）"));
        details.findViewById(R.id.cm_customerdetails_rl_name).performClick();
        CMCustomerBasicInfoActivity info = Device.waitFor(CMCustomerBasicInfoActivity.class, 10000);
        Device.waitUntil("the agency's own fields", 10000, () -> Device.texts().contains("代理级别"));
        info.onBackPressed();
        Device.waitFor(CMCustomerDetailsActivity.class, 10000);
        details.findViewById(R.id.cm_customerdetails_rl_list).performClick();
        Device.waitFor(RelationListActivity.class, 10000);
        Device.waitUntil("its stores", 10000, () -> Device.texts().containsAll(Arrays.asList("网点列表", "华联超市", "物美便利店")));
    }
}
