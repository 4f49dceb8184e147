package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.testing.Device;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Customers from the main menu: the list from the offline data, details, adding a customer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerJobsTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private CustomerManagerActivity openList() throws Exception {
        LightAppSteps.placeAt(39.98, 116.31);
        CustomerManagerActivity list = LightAppSteps.open("zhangsan", "客户管理", CustomerManagerActivity.class);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("华联超市"));
        return list;
    }

    @Test
    public void listOpensDetailsAndAddsAContact() throws Exception {
        CustomerManagerActivity list = openList();
        LightAppSteps.click((ListView) list.findViewById(R.id.cm_id_main_listView), "华联超市");
        Device.waitFor(CMCustomerDetailsActivity.class, 10000);
        Device.waitUntil("the server's details", 20000,
                () -> Device.texts().contains("王经理") && Device.texts().contains("13900000001")
                        && Device.texts().contains("北京市海淀区中关村大街1号"));
        Device.top().findViewById(R.id.cm_customerdetails_rl_contact).performClick();
        CMContactActivity contacts = Device.waitFor(CMContactActivity.class, 10000);
        assertTrue(Device.texts().contains("赵会计"));
        contacts.findViewById(R.id.cm_topbar_tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.cm_addlvPopup)).performItemClick(null, 0, 0);
        CMAddNewContactActivity add = Device.waitFor(CMAddNewContactActivity.class, 10000);
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_name)).setText("钱采购");
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_phone)).setText("13600000003");
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_email)).setText("qian@");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the e-mail tip", 5000, () -> Device.texts().contains("邮箱格式不正确"));
        Device.dialog().dismiss();
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_email)).setText("qian@example.com");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the saved contact", 20000, () -> LightAppSteps.rows("linkmen", "name", "钱采购").length() == 1);
        JSONObject saved = LightAppSteps.rows("linkmen", "name", "钱采购").getJSONObject(0);
        assertEquals("501", saved.getString("cm_id"));
        assertEquals("13600000003", saved.getString("mobile"));
    }

    @Test
    public void relabellingALabelledCustomerNeedsAReasonThenWaitsForApproval() throws Exception {
        LightAppSteps.placeAt(39.95, 116.30);
        CustomerLabelActivity list = LightAppSteps.open("zhangsan", "客户标注", CustomerLabelActivity.class);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("华联超市"));
        LightAppSteps.click((ListView) list.findViewById(R.id.cm_id_main_listView), "华联超市");
        CMLabelDetailsActivity label = Device.waitFor(CMLabelDetailsActivity.class, 10000);
        label.findViewById(R.id.cm_topbar_tv_right).performClick();
        for (String reason : new String[] {"", "客户搬迁"}) {
            ((EditText) label.findViewById(R.id.cm_id_labeldetails_reason)).setText(reason);
            label.findViewById(R.id.cm_topbar_tv_right).performClick();
            Device.waitUntil("the confirmation", 5000, () -> Device.dialog() != null);
            Device.dialog().findViewById(R.id.button1).performClick();
            Device.waitUntil("the server's answer", 20000, () -> ShadowToast.getLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().contains(reason.isEmpty() ? "请填写重新标注的理由" : "成功"));
        }
        JSONObject pending = LightAppSteps.rows("cmlocations", "cm_id", "501").getJSONObject(0);
        assertEquals("客户搬迁", pending.getString("reason"));
        assertEquals("39.95,116.3", pending.getString("location"));
        assertEquals("39.98", LightAppSteps.rows("customers", "id", "501").getJSONObject(0).getString("lat"));
    }

    @Test
    public void addCustomerFormFromMetadataNeedsRequiredFieldThenSaves() throws Exception {
        CustomerManagerActivity list = openList();
        list.findViewById(R.id.cm_topbar_tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.cm_addlvPopup)).performItemClick(null, 0, 0);
        CMAddCustomerActivity add = Device.waitFor(CMAddCustomerActivity.class, 10000);
        Device.waitUntil("the server's form", 20000,
                () -> Device.texts().contains("客户级别") && Device.texts().contains("经营品类") && Device.texts().contains("门头照片"));
        Device.waitUntil("the fix's address", 20000, () -> Device.texts().contains("北京市海淀区中关村大街1号 >"));
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_address)).setText("北京市海淀区知春路6号");
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_customername)).setText("新开超市");
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_linkname)).setText("孙店长");
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_linkmobile)).setText("13700000009");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the required-field tip", 5000, () -> Device.texts().contains("客户级别不能为空"));
        assertEquals(0, LightAppSteps.rows("customers", "name", "新开超市").length());
        Device.dialog().findViewById(R.id.button3).performClick();
        Device.find(add.getWindow().getDecorView(), "B级").performClick();
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the saved customer", 20000, () -> LightAppSteps.rows("customers", "name", "新开超市").length() == 1);
        JSONObject cm = LightAppSteps.rows("customers", "name", "新开超市").getJSONObject(0);
        assertEquals("B级", cm.getJSONObject("values").getString("level"));
        assertEquals("张三", cm.getString("manager_name"));
        assertEquals("北京市海淀区知春路6号", cm.getString("addr"));
        assertEquals("北京市海淀区中关村大街1号", cm.getString("location_a"));
        assertEquals("xinkaichaoshi", cm.getString("name_py"));
        assertEquals("孙店长", LightAppSteps.rows("linkmen", "cm_id", cm.getString("id")).getJSONObject(0).getString("name"));
        Device.waitUntil("the form closed", 10000, () -> add.isFinishing() || Device.top() != add);
        ListView lv = (ListView) list.findViewById(R.id.cm_id_main_listView);
        Device.waitUntil("the new customer sorted by its pinyin", 20000,
                () -> String.join(" ", CustomerListTest.names(lv)).matches("华联超市 物美便利店 .*新开超市"));
    }

    @Test
    public void newCustomerNameWithAnAmpersandIsSavedWhole() throws Exception {
        CustomerManagerActivity list = openList();
        list.findViewById(R.id.cm_topbar_tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.cm_addlvPopup)).performItemClick(null, 0, 0);
        CMAddCustomerActivity add = Device.waitFor(CMAddCustomerActivity.class, 10000);
        Device.waitUntil("the server's form", 20000, () -> Device.texts().contains("B级"));
        ((EditText) add.findViewById(R.id.cm_addcustomer_et_customername)).setText("H&M服饰");
        Device.find(add.getWindow().getDecorView(), "B级").performClick();
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the saved customer", 20000, () -> LightAppSteps.rows("customers", "name", "H&M服饰").length() == 1);
    }

    /** The label state a customer's row shows in a list. */
    private static String state(ListView lv, String name) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof CMCustomerInfo && name.equals(((CMCustomerInfo) item).name)) {
                View row = lv.getAdapter().getView(i, null, lv);
                return ((TextView) row.findViewById(R.id.cm_id_tv_state)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void labelListTellsLabelledPendingAndUnlabelledCustomers() throws Exception {
        LightAppSteps.placeAt(39.95, 116.30);
        LoginMainActivity main = LightAppSteps.login("zhangsan");
        // On the server: a relocation of 物美便利店 waits for approval; a new customer has no label yet.
        Device.server.state.table("cmlocations").put(new JSONObject().put("id", "1").put("cm_id", "503")
                .put("location", "39.99,116.36").put("reason", "门店搬迁").put("user", "1"));
        Device.server.state.table("customers").put(new JSONObject().put("id", "605").put("tenant", "1001")
                .put("trade_type", "1").put("code", "C605").put("name", "新街口小卖部").put("name_py", "xinjiekouxiaomaibu")
                .put("addr", "").put("type_id", "2").put("district_id", "2").put("lat", "").put("lon", "")
                .put("manager_name", "张三").put("cooperate_status", "1").put("approval_status", "3"));
        CustomerLabelActivity list = LightAppSteps.tap(main, "客户标注", CustomerLabelActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.cm_id_main_listView);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("华联超市"));
        CustomerListTest.pull(lv);
        Device.waitUntil("the label states", 30000, () -> "已标注".equals(state(lv, "华联超市"))
                && "审核中".equals(state(lv, "物美便利店")) && "未标注".equals(state(lv, "新街口小卖部")));
    }
}
