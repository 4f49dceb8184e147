package com.welmerex.dailyreport;

import static com.welmerex.dailyreport.ReportSteps.choose;
import static com.welmerex.dailyreport.ReportSteps.find;
import static com.welmerex.dailyreport.ReportSteps.tap;
import static com.welmerex.dailyreport.ReportSteps.waitText;
import static org.junit.Assert.assertNull;

import com.welmerex.TAH.client.R;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The daily report hub reached from the main menu item "日报", against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Activity.class})
public class DailyReportTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void hubShowsFeedFiltersAtmeAndComments() throws Exception {
        ReportSteps.openMenu("日报");
        DailyReportActivity hub = Device.waitFor(DailyReportActivity.class, 20000);
        waitText("本周销售例会纪要");
        Device.png(hub, "daily-home");
        hub.findViewById(R.id.topbar_ll_center).performClick();
        choose(hub, "popupWindow", "全部分享");
        waitText("分享一个陈列经验 @张三");
        assertNull(find(hub.getWindow().getDecorView(), "本周销售例会纪要"));
        hub.findViewById(R.id.radio_atme).performClick();
        waitText("分享一个陈列经验 @张三");
        hub.findViewById(R.id.radio_comment).performClick();
        waitText("收到，按计划执行*");
        hub.findViewById(R.id.topbar_ll_center).performClick();
        choose(hub, "popupWindow", "发出的评论");
        waitText("很好，继续跟进*");
    }
}
