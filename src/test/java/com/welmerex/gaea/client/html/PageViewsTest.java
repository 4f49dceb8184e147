package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.welmerex.gaea.client.html.customview.TabsView;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.Predicate;

/** Server pages with file sets, trees, sliding containers, menus, tabs and icon grids. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageViewsTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** Opens the notice page's "更多" index and there the link of that text; waits for the page showing that text. */
    static void more(String link, String shows) throws Exception {
        Pages.open("本周公告");
        Pages.tap("更多");
        Device.waitUntil("the index", 20000, () -> Device.texts().contains(link));
        Pages.tap(link);
        Device.waitUntil("the page " + link, 20000, () -> Device.texts().toString().contains(shows));
    }

    static View first(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void pick(String item) throws Exception {
        Device.waitUntil("the menu " + item, 10000, () -> Device.dialog() != null && Device.find(Device.dialog().getWindow().getDecorView(), item) != null);
        AlertDialog d = (AlertDialog) Device.dialog();
        for (int i = 0; i < d.getListView().getCount(); i++) {
            if (Device.find(d.getListView().getChildAt(i), item) != null) {
                d.getListView().performItemClick(d.getListView().getChildAt(i), i, i);
                Device.step();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void a_fileSetTreeSlidingContainerAndMenuShowThePagesValues() throws Exception {
        more("视图", "附件");
        assertTrue(Device.texts().toString(), Device.texts().containsAll(List.of("附件", "合同.pdf", "报价.doc", "组织", "总部", "第一屏")));
        Device.png(Device.top(), "page-views");

        Pages.tap("操作");
        pick("刷新");
        Device.waitUntil("the menu's script", 10000, () -> "已刷新".equals(Pages.text("操作结果")));
        Pages.tap("操作");
        pick("更多操作");
        pick("导出");
        Device.waitUntil("the sub-menu's script", 10000, () -> "已导出".equals(Pages.text("操作结果")));
    }

    @Test
    public void b_iconGridShowsItsCellsAndACellOpensItsPage() throws Exception {
        more("九宫格", "请假");
        assertTrue(Device.texts().toString(), Device.texts().containsAll(List.of("请假", "公告", "报表", "常用")));
        View cell = Device.find(Device.top().getWindow().getDecorView(), "请假");
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, 0, 0);
        Device.step();
        Device.waitUntil("the cell's page", 20000, () -> Device.texts().contains("提交"));
    }

    @Test
    public void c_tabsShowTheFirstPageAndATapOnATabShowsItsPage() throws Exception {
        more("标签页", "待办一");
        assertNotNull(Device.find(Device.top().getWindow().getDecorView(), "待办一"));
        assertEquals(null, Device.find(Device.top().getWindow().getDecorView(), "已办一"));
        View tabs = first(Device.top().getWindow().getDecorView(), v -> v instanceof TabsView);
        float x = tabs.getWidth() * 0.75f, y = tabs.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Device.step();
        assertNotNull(Device.find(Device.top().getWindow().getDecorView(), "已办一"));
        assertEquals(null, Device.find(Device.top().getWindow().getDecorView(), "待办一"));
        Device.png(Device.top(), "page-tabs");
    }

    /** Like more(), with the page at that path changed first (regex from to to) as the server could send it. */
    private static void moreWith(String path, String from, String to, String link, String shows) throws Exception {
        Pages.open("本周公告");
        org.json.JSONObject page = Device.server.state.find("pages", "path", path);
        page.put("xhtml", page.getString("xhtml").replaceAll(from, to));
        Pages.tap("更多");
        Device.waitUntil("the index", 20000, () -> Device.texts().contains(link));
        Pages.tap(link);
        Device.waitUntil("the page " + link, 20000, () -> Device.texts().toString().contains(shows));
    }

    @Test
    public void d_iconGridWithoutPagesShowsTheRestOfThePage() throws Exception {
        moreWith("/page/grid.xhtml", "<jiugong>.*</jiugong>", "<font>暂无应用</font><jiugong></jiugong>", "九宫格", "暂无应用");
        assertTrue(Device.texts().toString(), Device.texts().contains("暂无应用"));
    }

    @Test
    public void e_draggingOverACheckboxTreeRowOpensItsLinkOnce() throws Exception {
        moreWith("/page/views.xhtml", "<tree caption=\"组织\"><item caption=\"总部\">",
                "<tree caption=\"组织\" checkbox=\"true\"><item caption=\"总部\" href=\"document.getElementById('act').value+='开'\">", "视图", "总部");
        View row = (View) Device.find(Device.top().getWindow().getDecorView(), "总部").getParent();
        float x = row.getWidth() - 1, y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 5, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 10, y, 0));
        Device.waitUntil("the row's link", 10000, () -> !"".equals(Pages.text("操作结果")));
        Device.step();
        assertEquals("开", Pages.text("操作结果"));
    }

    @Test
    public void f_listShowsTheBackgroundColourOfItsStyle() throws Exception {
        moreWith("/page/tabs.xhtml", "(?s)^.*$", "<html><head><title>标签页</title></head><body>"
                + "<list id=\"l1\" style=\"background-color:#ffe0e0\"><div data-role=\"listitem\"><font>行</font></div></list></body></html>", "标签页", "标签页");
        Device.waitUntil("the list", 20000, () -> first(Device.top().getWindow().getDecorView(), v -> v instanceof ExpandableListView) != null);
        View list = first(Device.top().getWindow().getDecorView(), v -> v instanceof ExpandableListView);
        assertEquals(0xffffe0e0, ((ColorDrawable) list.getBackground()).getColor());
    }

    @Test
    public void g_aDragAcrossSeveralSlidesMovesTheSlidingContainerOneSlide() throws Exception {
        moreWith("/page/views.xhtml", "(?s)^.*$", "<html><head><title>视图</title></head><body>"
                + "<slidingcontainer id=\"sc\"><slidingitem><font>第一屏</font></slidingitem><slidingitem><font>第二屏</font></slidingitem>"
                + "<slidingitem><font>第三屏</font></slidingitem><slidingitem><font>第四屏</font></slidingitem></slidingcontainer>"
                + "</body><menubar show=\"false\"/></html>", "视图", "第一屏");
        CustomGallery slides = (CustomGallery) first(Device.top().getWindow().getDecorView(), v -> v instanceof CustomGallery);
        float w = slides.getWidth(), y = slides.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 25; i++) {
            slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w - 10 - i * w / 10, y, 0));
        }
        assertTrue(slides.getSelectedItemPosition() > 1);
        // read at once: the gallery's settle animation then runs on the looper, whose clock stands still here
        slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, w - 10 - 2.5f * w, y, 0));
        assertEquals(1, slides.getSelectedItemPosition());
    }

    @Test
    public void h_theSelectedTabIsDrawnWithTheCheckedDrawable() throws Exception {
        more("标签页", "待办一");
        View tabs = first(Device.top().getWindow().getDecorView(), v -> v instanceof TabsView);
        Bitmap bmp = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(bmp));
        int y = tabs.getHeight() / 3;
        assertEquals(0xffc8c8c8, bmp.getPixel(tabs.getWidth() / 20, y));
        assertEquals(0xffffffff, bmp.getPixel(tabs.getWidth() * 11 / 20, y));
    }
}
