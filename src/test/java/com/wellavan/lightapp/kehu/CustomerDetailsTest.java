package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.TAH.client.R;
import com.wellavan.lightapp.kehu.share.ShareManagerActivity;
import com.wellavan.lightapp.kehu.share.ShareManagerScreeningActivity;
import com.welmerex.testing.Device;
import com.welmerex.testing.PhoneContacts;
import com.wellavan.lightapp.kaoqin.Steps;
import com.wellavan.lightapp.kehu.view.CMCustomView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A customer's details from the list: basic info edited on the server, call and SMS, contacts edited, deleted, and taken from the phone book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerDetailsTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static CMCustomerDetailsActivity openDetails() throws Exception {
        LightAppSteps.placeAt(39.98, 116.31);
        CustomerManagerActivity list = LightAppSteps.open("zhangsan", "客户管理", CustomerManagerActivity.class);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("华联超市"));
        LightAppSteps.click((ListView) list.findViewById(R.id.cm_id_main_listView), "华联超市");
        CMCustomerDetailsActivity details = Device.waitFor(CMCustomerDetailsActivity.class, 10000);
        Device.waitUntil("the server's details", 20000, () -> Device.texts().contains("王经理"));
        return details;
    }

    /** Taps the phone button, then the popup's button; returns the intent the app started. */
    private static Intent relation(Activity a, int phoneButton, int button) {
        a.findViewById(phoneButton).performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pw.getContentView().findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void callSmsSaveContactAndBasicInfoEditNeedsTheName() throws Exception {
        CMCustomerDetailsActivity details = openDetails();
        int phone = R.id.cm_customerdetails_btn_phone;
        Intent sms = relation(details, phone, R.id.cm_customerdetails_relation_button0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000001", sms.getDataString());
        Intent call = relation(details, phone, R.id.cm_customerdetails_relation_button1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        Intent save = relation(details, phone, R.id.cm_customerdetails_relation_button2);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        assertEquals("王经理", save.getStringExtra(ContactsContract.Intents.Insert.NAME));

        details.findViewById(R.id.cm_customerdetails_rl_name).performClick();
        CMCustomerBasicInfoActivity info = Device.waitFor(CMCustomerBasicInfoActivity.class, 10000);
        assertTrue(Device.texts().contains("门店"));
        info.findViewById(R.id.customer_topbar_tv_right).performClick();
        CMCustomerBasicInfoEditActivity edit = Device.waitFor(CMCustomerBasicInfoEditActivity.class, 10000);
        CMCustomView name = field(edit, "name");
        name.setValue("");
        edit.findViewById(R.id.customer_topbar_tv_right).performClick();
        Device.waitUntil("the required-name tip", 5000, () -> Device.texts().contains("客户名称不能为空"));
        Device.dialog().findViewById(R.id.button3).performClick();
        name.setValue("华联超市");
        Device.find(edit.getWindow().getDecorView(), "A级").performClick();
        edit.findViewById(R.id.customer_topbar_tv_right).performClick();
        Device.waitUntil("the saved info shown", 20000, () -> Device.top() == info && Device.texts().contains("A级"));
        org.json.JSONObject cm = LightAppSteps.rows("customers", "id", "501").getJSONObject(0);
        assertEquals("华联超市 A级", cm.getString("name") + " " + cm.getJSONObject("values").getString("level"));
    }

    private static CMCustomView field(Activity a, String code) {
        ViewGroup list = (ViewGroup) a.findViewById(R.id.cm_id_basicinfo_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CMCustomView && code.equals(((CMCustomView) list.getChildAt(i)).getCode())) {
                return (CMCustomView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + code);
    }

    @Test
    public void contactsEditedDeletedAndAddedFromThePhoneBook() throws Exception {
        PhoneContacts.register();
        long boss = PhoneContacts.save(new Intent().putExtra(ContactsContract.Intents.Insert.NAME, "周老板")
                .putExtra(ContactsContract.Intents.Insert.PHONE, "13512345678"));
        CMCustomerDetailsActivity details = openDetails();
        details.findViewById(R.id.cm_customerdetails_rl_contact).performClick();
        CMContactActivity contacts = Device.waitFor(CMContactActivity.class, 10000);
        Steps.click("赵会计");
        CMContactDetailsActivity person = Device.waitFor(CMContactDetailsActivity.class, 10000);
        person.findViewById(R.id.cm_topbar_tv_right).performClick();
        CMContactEditActivity edit = Device.waitFor(CMContactEditActivity.class, 10000);
        ((EditText) edit.findViewById(R.id.cm_contactedit_et_job)).setText("财务主管");
        edit.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the saved contact", 20000, () -> Device.dialog() != null && Device.texts().contains("保存成功"));
        Device.dialog().findViewById(R.id.button3).performClick();
        Device.waitUntil("the details of the edited contact", 10000, () -> Device.top() == person && Device.texts().contains("财务主管"));
        assertEquals("财务主管", LightAppSteps.rows("linkmen", "id", "2").getJSONObject(0).getString("job"));
        person.onBackPressed();
        Device.waitFor(CMContactActivity.class, 10000);

        ListView lv = (ListView) contacts.findViewById(R.id.cm_contact_listView);
        lv.getChildAt(1).findViewById(R.id.cm_contact_btn_delete).performClick();
        Device.waitUntil("the delete question", 5000, () -> Device.texts().contains("确定删除联系人赵会计吗？"));
        Device.dialog().findViewById(R.id.button1).performClick();
        Device.waitUntil("the contact deleted", 20000, () -> !Device.texts().contains("赵会计"));
        assertEquals(0, LightAppSteps.rows("linkmen", "id", "2").length());

        contacts.findViewById(R.id.cm_topbar_tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.cm_addlvPopup)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, boss)));
        CMAddNewContactActivity add = Device.waitFor(CMAddNewContactActivity.class, 10000);
        assertEquals("周老板", ((EditText) add.findViewById(R.id.cm_addnewcontact_et_name)).getText().toString());
        assertEquals("13512345678", ((EditText) add.findViewById(R.id.cm_addnewcontact_et_phone)).getText().toString());
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the picked contact saved", 20000, () -> LightAppSteps.rows("linkmen", "name", "周老板").length() == 1);
        assertEquals("13512345678", LightAppSteps.rows("linkmen", "name", "周老板").getJSONObject(0).getString("mobile"));
    }

    @Test
    public void shareWithAnEmployeeFromTheList() throws Exception {
        CMCustomerDetailsActivity details = openDetails();
        details.findViewById(R.id.cm_customerdetails_rl_name).performClick();
        CMCustomerBasicInfoActivity info = Device.waitFor(CMCustomerBasicInfoActivity.class, 10000);
        info.findViewById(R.id.custview_id_customershareview_sharebtn).performClick();
        com.wellavan.lightapp.kehu.share.ShareManagerActivity share =
                Device.waitFor(com.wellavan.lightapp.kehu.share.ShareManagerActivity.class, 10000);
        Device.waitUntil("the employees", 10000, () -> Device.texts().contains("李四"));
        Steps.click("李四");
        share.findViewById(R.id.share_sharemanager_btn_select).performClick();
        Device.waitUntil("the share answer", 20000, () -> Device.dialog() != null && Device.texts().contains("共享成功"));
        Device.dialog().findViewById(R.id.button3).performClick();
        Device.waitUntil("the shared name shown", 10000, () -> Device.top() == info && Device.texts().contains("李四"));
        assertEquals("2", LightAppSteps.rows("customers", "id", "501").getJSONObject(0).getString("shares"));
        // Then 王五 from the department tree: the server adds him to those shared with.
        info.findViewById(R.id.custview_id_customershareview_sharebtn).performClick();
        Device.waitFor(com.wellavan.lightapp.kehu.share.ShareManagerActivity.class, 10000)
                .findViewById(R.id.share_sharemanager_rl_position).performClick();
        Activity tree = Device.waitFor(com.wellavan.lightapp.kehu.share.ShareSelectByDepartmentActivity.class, 10000);
        Device.waitUntil("the top department", 20000, () -> Device.texts().contains("总经理办公室"));
        Steps.click("总经理办公室");
        Steps.click("销售部");
        View row = Device.find(tree.getWindow().getDecorView(), "王五");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.share_shareselectbydepartment_listview_cb).performClick();
        tree.findViewById(R.id.share_topbar_tv_right).performClick();
        Device.waitUntil("the share answer", 20000, () -> Device.dialog() != null && Device.texts().contains("共享成功"));
        Device.dialog().findViewById(R.id.button3).performClick();
        Device.waitUntil("both shared names shown", 10000, () -> Device.top() == info && Device.texts().contains("王五,李四"));
        assertEquals("2,3", LightAppSteps.rows("customers", "id", "501").getJSONObject(0).getString("shares"));
    }

    @Test
    public void clearingTheShareSearchKeepsTheScreening() throws Exception {
        CMCustomerDetailsActivity details = openDetails();
        details.findViewById(R.id.cm_customerdetails_rl_name).performClick();
        Device.waitFor(CMCustomerBasicInfoActivity.class, 10000).findViewById(R.id.custview_id_customershareview_sharebtn).performClick();
        ShareManagerActivity share = Device.waitFor(ShareManagerActivity.class, 10000);
        Device.waitUntil("the employees", 10000, () -> Device.texts().contains("李四"));
        share.findViewById(R.id.share_topbar_tv_right).performClick();
        Device.waitFor(ShareManagerScreeningActivity.class, 10000);
        Steps.click("销售代表");
        Device.top().findViewById(R.id.share_topbar_tv_right).performClick();
        ListView lv = (ListView) share.findViewById(R.id.share_sharemanager_lv);
        Device.waitUntil("the screened employee", 10000, () -> Device.top() == share && lv.getAdapter().getCount() == 1);
        EditText search = (EditText) share.findViewById(R.id.share_sharemanager_et);
        search.setText("王");
        search.setText("");
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void aCustomerRelabelledFromTheSearchShowsUnderReviewInTheLabelList() throws Exception {
        LightAppSteps.placeAt(39.95, 116.30);
        CustomerLabelActivity list = LightAppSteps.open("zhangsan", "客户标注", CustomerLabelActivity.class);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("华联超市"));
        list.findViewById(R.id.cm_id_switchbar_left).performClick();
        CMSearchingActivity search = Device.waitFor(CMSearchingActivity.class, 10000);
        ((EditText) search.findViewById(R.id.customer_id_et_searchtext)).setText("华联");
        search.findViewById(R.id.customer_id_but_cancel).performClick();
        ListView found = (ListView) search.findViewById(R.id.customer_id_search_listView);
        Device.waitUntil("the customer found", 10000, () -> CustomerListTest.names(found).contains("华联超市"));
        LightAppSteps.click(found, "华联超市");
        CMLabelDetailsActivity label = Device.waitFor(CMLabelDetailsActivity.class, 10000);
        label.findViewById(R.id.cm_topbar_tv_right).performClick();
        ((EditText) label.findViewById(R.id.cm_id_labeldetails_reason)).setText("客户搬迁");
        label.findViewById(R.id.cm_topbar_tv_right).performClick();
        Device.waitUntil("the confirmation", 5000, () -> Device.dialog() != null);
        Device.dialog().findViewById(R.id.button1).performClick();
        Device.waitUntil("back on the search", 20000, () -> Device.top() == search);
        ((EditText) search.findViewById(R.id.customer_id_et_searchtext)).setText("");
        search.findViewById(R.id.customer_id_but_cancel).performClick();
        Device.waitUntil("the customer under review", 20000, () -> Device.top() == list && Device.texts().contains("审核中"));
    }
}
