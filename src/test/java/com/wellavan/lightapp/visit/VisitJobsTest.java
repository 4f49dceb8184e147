package com.wellavan.lightapp.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.stubserver.StubServer;
import com.welmerex.testing.Device;
import com.wellavan.lightapp.kehu.LightAppSteps;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Visits from the main menu: the plan list, visiting a plan, a temporary visit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitJobsTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private VisitPlanActivity openFirstPlan() throws Exception {
        LightAppSteps.placeAt(39.98, 116.31);
        VisitManagerActivity list = LightAppSteps.open("zhangsan", "拜访计划", VisitManagerActivity.class);
        Device.waitUntil("the user's open plans", 20000,
                () -> Device.texts().contains("新品推广") && Device.texts().contains("京客隆商贸"));
        assertFalse("another user's plan", Device.texts().contains("陈列检查"));
        ListView lv = (ListView) list.findViewById(R.id.visit_visitmanager_listView);
        lv.performItemClick(null, 1, 0);
        return Device.waitFor(VisitPlanActivity.class, 10000);
    }

    @Test
    public void visitingAPlanSavesTheVisitWithRemarkAndLocation() throws Exception {
        VisitPlanActivity plan = openFirstPlan();
        assertEquals("新品推广", ((android.widget.TextView) plan.findViewById(R.id.visit_plan_tv_visitcontent)).getText().toString());
        Device.waitUntil("the location", 20000, () -> Device.texts().stream().anyMatch(t -> t.contains("39.98")
                || t.contains("北京")) && !Device.texts().contains(plan.getString(R.string.visit_str_positioning)));
        ((EditText) plan.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("客户同意进货");
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        Device.waitUntil("the server's answer", 20000, () -> Device.texts().contains("拜访提交成功"));
        JSONObject visit = LightAppSteps.rows("visits", "plan", "1").getJSONObject(0);
        assertEquals("客户同意进货", visit.getString("log"));
        assertEquals("501", visit.getString("customer"));
        assertEquals("39.98,116.31", visit.getString("location"));
        assertEquals("1", LightAppSteps.rows("visitplans", "id", "1").getJSONObject(0).getString("status"));
    }

    @Test
    public void remarkWithAnAmpersandIsSavedWhole() throws Exception {
        VisitPlanActivity plan = openFirstPlan();
        ((EditText) plan.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("新品上架&陈列调整");
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        Device.waitUntil("the server's answer", 20000, () -> Device.texts().contains("拜访提交成功"));
        assertEquals("新品上架&陈列调整", LightAppSteps.rows("visits", "plan", "1").getJSONObject(0).getString("log"));
    }

    @Test
    public void planWithoutRemarkIsRefused() throws Exception {
        VisitPlanActivity plan = openFirstPlan();
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        Device.waitUntil("the tip", 5000, () -> Device.texts().contains("拜访记录不能为空"));
        assertEquals(0, Device.server.state.table("visits").length());
    }

    @Test
    public void temporaryVisitIsSavedWhenThePhotoLimitIsNotANumber() throws Exception {
        LightAppSteps.placeAt(39.98, 116.31);
        LoginMainActivity main = LightAppSteps.login("zhangsan");
        Device.server.route("/app/visit/gaea/client/get_photo_parameter.action", r -> StubServer.Response.json(
                new JSONObject().put("code", "").put("msg", "").put("max_photo", "").put("is_can_select_photo", "1")));
        VisitPlanActivity visit = LightAppSteps.tap(main, "临时拜访", VisitPlanActivity.class);
        Device.waitUntil("the photo parameters", 10000, () -> Device.dialog() == null);
        ((EditText) visit.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("路过拜访");
        visit.findViewById(R.id.visit_plan_ll_visitcustomers).performClick();
        OfflineCmSelectActivity select = Device.waitFor(OfflineCmSelectActivity.class, 10000);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("京客隆商贸"));
        LightAppSteps.click((ListView) select.findViewById(R.id.cm_id_main_listView), "京客隆商贸");
        Device.waitUntil("the chosen customer", 10000, () -> Device.top() == visit && Device.texts().contains("京客隆商贸"));
        visit.findViewById(R.id.visit_topbar_tv_right).performClick();
        Device.waitUntil("the server's answer", 20000, () -> Device.texts().contains("拜访提交成功"));
        assertEquals("路过拜访", LightAppSteps.rows("visits", "customer", "502").getJSONObject(0).getString("log"));
    }

    @Test
    public void temporaryVisitNeedsACustomerThenSavesWithIt() throws Exception {
        LightAppSteps.placeAt(39.98, 116.31);
        VisitPlanActivity visit = LightAppSteps.open("zhangsan", "临时拜访", VisitPlanActivity.class);
        Device.waitUntil("the photo parameters", 10000, () -> Device.dialog() == null);
        ((EditText) visit.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("路过拜访");
        visit.findViewById(R.id.visit_topbar_tv_right).performClick();
        Device.waitUntil("the tip", 5000, () -> Device.texts().contains("请选择拜访客户"));
        assertEquals(0, Device.server.state.table("visits").length());
        Device.dialog().dismiss();
        visit.findViewById(R.id.visit_plan_ll_visitcustomers).performClick();
        OfflineCmSelectActivity select = Device.waitFor(OfflineCmSelectActivity.class, 10000);
        Device.waitUntil("the customers", 30000, () -> Device.texts().contains("京客隆商贸"));
        LightAppSteps.click((ListView) select.findViewById(R.id.cm_id_main_listView), "京客隆商贸");
        Device.waitFor(VisitPlanActivity.class, 10000);
        Device.waitUntil("the chosen customer", 10000, () -> Device.texts().contains("京客隆商贸") && Device.dialog() == null);
        visit.findViewById(R.id.visit_topbar_tv_right).performClick();
        Device.waitUntil("the server's answer", 20000, () -> Device.texts().contains("拜访提交成功"));
        JSONObject saved = LightAppSteps.rows("visits", "customer", "502").getJSONObject(0);
        assertEquals("2", saved.getString("visit_type"));
        assertEquals("路过拜访", saved.getString("log"));
    }
}
