package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.TextView;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Pages from the server, opened from the main menu, shown with their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRenderTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void noticePageShowsTextDivParagraphTableAndLinks() throws Exception {
        Activity page = Pages.open("本周公告");
        List<String> t = Device.texts();
        assertTrue(t.toString(), t.contains("会议") && t.contains("周五开会") && t.contains("请准时参加"));
        assertTrue(t.toString(), t.contains("销售部") && t.contains("12") && t.contains("填写表单"));
        Device.png(page, "page-notice");
    }

    @Test
    public void ruleForAnIdInThePagesStyleColoursThatElement() throws Exception {
        Pages.openWith("/page/widgets.xhtml", "<html><head><title>控件</title><style>#warn{color:#ff0000}</style></head><body>"
                + "<font id=\"warn\">库存不足</font><br/><font>底部</font></body><menubar show=\"false\"/></html>");
        Pages.tap("控件");
        Device.waitUntil("the page", 20000, () -> Device.texts().contains("底部"));
        TextView warn = Device.find(Device.top().getWindow().getDecorView(), "库存不足");
        assertEquals(0xffff0000, warn.getCurrentTextColor());
    }

    @Test
    public void widgetsPageShowsMarqueeItemsAndItemLinkOpensItsPage() throws Exception {
        Pages.open("本周公告");
        Pages.tap("控件");
        Device.waitUntil("the widgets", 20000, () -> Device.texts().containsAll(List.of("欢迎使用移动办公", "待办事项", "已办事项", "底部")));
        Device.png(Device.top(), "page-widgets");
        Pages.tap("待办事项");
        Device.waitUntil("the item's page", 20000, () -> Device.texts().contains("提交"));
    }

    @Test
    public void linkToAPageTheServerLacksShowsItsFault() throws Exception {
        Pages.open("本周公告");
        Pages.tap("旧链接");
        Device.waitUntil("the server's fault", 20000, () -> Device.texts().toString().contains("页面不存在"));
    }

    @Test
    public void widgetsPageWithAnEmptyMarqueeShowsItsItems() throws Exception {
        Pages.open("本周公告");
        org.json.JSONObject page = Device.server.state.find("pages", "path", "/page/widgets.xhtml");
        page.put("xhtml", page.getString("xhtml").replace("<marquee>欢迎使用移动办公</marquee>", "<marquee></marquee>"));
        Pages.tap("控件");
        Device.waitUntil("the widgets", 20000, () -> Device.texts().containsAll(List.of("待办事项", "已办事项", "底部")));
    }

    @Test
    public void tableCellSpanningTwoRowsBelowTheHeaderShowsAllItsLinesAndTheLastRowKeepsItsCells() throws Exception {
        Pages.openWith("/page/widgets.xhtml", "<html><head><title>控件</title></head><body><table border=\"1\">"
                + "<tr><td>部门</td><td>人数</td></tr><tr><td style=\"width:100px\">一<br/>二<br/>三</td>"
                + "<td rowspan=\"2\" style=\"width:100px\">销售部<br/>一组<br/>二组<br/>三组<br/>四组</td></tr><tr><td>华东</td><td>7</td></tr></table><font>底部</font></body><menubar show=\"false\"/></html>");
        Pages.tap("控件");
        Device.waitUntil("the table", 20000, () -> Device.texts().contains("底部"));
        assertTrue(Device.texts().toString(), Device.texts().contains("7"));
        TextView last = Device.find(Device.top().getWindow().getDecorView(), "四组");
        Rect shown = new Rect();
        assertTrue("the spanning cell cuts off its last line", last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
    }
}
