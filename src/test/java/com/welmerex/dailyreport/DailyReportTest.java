package com.welmerex.dailyreport;

import static com.welmerex.dailyreport.ReportSteps.choose;
import static com.welmerex.testing.Device.find;
import static com.welmerex.dailyreport.ReportSteps.tap;
import static com.welmerex.dailyreport.ReportSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The daily report hub reached from the main menu item "日报", against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class, RealTabs.Activity.class})
public class DailyReportTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void hubShowsFeedFiltersAtmeAndComments() throws Exception {
        ReportSteps.openMenu("日报");
        DailyReportActivity hub = Device.waitFor(DailyReportActivity.class, 20000);
        assertEquals("全部", ((TextView) hub.findViewById(R.id.topbar_tv_center)).getText().toString());
        Device.waitUntil("the new-item dot", 20000, () -> hub.findViewById(R.id.radio_info_home).getVisibility() == View.VISIBLE);
        ReportSteps.refresh("本周销售例会纪要");
        Device.png(hub, "daily-home");
        hub.findViewById(R.id.topbar_ll_center).performClick();
        choose(hub, "popupWindow", "全部分享");
        waitText("分享一个陈列经验 @张三");
        assertNull(find(hub.getWindow().getDecorView(), "本周销售例会纪要"));
        hub.findViewById(R.id.radio_atme).performClick();
        ReportSteps.refresh("分享一个陈列经验 @张三");
        hub.findViewById(R.id.radio_comment).performClick();
        ReportSteps.refresh("收到，按计划执行*");
        hub.findViewById(R.id.topbar_ll_center).performClick();
        choose(hub, "popupWindow", "发出的评论");
        waitText("很好，继续跟进*");
    }

    @Test
    public void newReportRejectsEmptyTextThenPosts() throws Exception {
        ReportSteps.openMenu("日报");
        DailyReportActivity hub = Device.waitFor(DailyReportActivity.class, 20000);
        hub.findViewById(R.id.topbar_img_right).performClick();
        choose(hub, "popupWindow", "写日报");
        NewDailyReportActivity write = Device.waitFor(NewDailyReportActivity.class, 20000);
        write.findViewById(R.id.topbar_img_right).performClick();
        Device.step();
        assertEquals("请输入发布内容!", ShadowToast.getTextOfLatestToast());
        int before = Device.server.state.table("reports").length();
        ((EditText) firstEdit(write.getWindow().getDecorView())).setText("今日总结：完成三家拜访");
        write.findViewById(R.id.topbar_img_right).performClick();
        Device.waitFor(DailyReportActivity.class, 20000);
        assertEquals("日报新建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Device.server.state.table("reports").length());
        waitText("今日总结：完成三家拜访");
    }

    @Test
    public void detailShowsCommentsAndTellsOfDeletedItem() throws Exception {
        ReportSteps.openMenu("日报");
        Device.waitFor(DailyReportActivity.class, 20000);
        ReportSteps.refresh("本周销售例会纪要");
        tap("本周销售例会纪要");
        Device.waitFor(ReportWithCommentActivity.class, 20000);
        waitText("收到，按计划执行*");
        Device.top().finish();
        Device.waitFor(DailyReportActivity.class, 20000);
        synchronized (Device.server.state) {
            Device.server.state.table("reports").remove(1);
        }
        tap("分享一个陈列经验 @张三");
        Device.waitUntil("the deleted notice", 20000, () -> "此信息已被删除!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void statisticsShowWeekPerUser() throws Exception {
        ReportSteps.openMenu("日报统计");
        DailyReportCountActivity count = Device.waitFor(DailyReportCountActivity.class, 20000);
        waitText("王五");
        Device.png(count, "daily-statistics");
    }

    static View firstEdit(View v) {
        if (v instanceof EditText) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
