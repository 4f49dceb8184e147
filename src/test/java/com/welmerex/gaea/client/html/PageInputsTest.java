package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.welmerex.gaea.client.html.activity.DialogActivity;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The inputs page (editable select, date, time, autocomplete, file) and its page menu; a server image; a tree node expanding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageInputsTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static View root() {
        return Device.top().getWindow().getDecorView();
    }

    /** A finger's tap (down and up) on the middle of a view. */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        Device.step();
    }

    @Test
    public void a_pickedAndTypedValuesReachTheHandler() throws Exception {
        PageViewsTest.more("输入", "提交");
        assertTrue(Device.texts().toString(), Device.texts().containsAll(List.of("2024-05-06", "09:30:00")));
        PageViewsTest.first(root(), v -> v instanceof Spinner).performClick();
        Device.step();
        AlertDialog d = (AlertDialog) Device.dialog();
        d.getListView().performItemClick(d.getListView().getChildAt(1), 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.step();
        ((android.widget.EditText) PageViewsTest.first(root(), v -> v instanceof android.widget.AutoCompleteTextView)).setText("报价");
        Pages.tap("提交");
        Device.waitUntil("the answer page", 20000, () -> Device.texts().contains("已收到5项"));
        assertTrue(Device.texts().toString(), Device.texts().containsAll(
                List.of("city=sh", "day=2024-05-06", "at=09:30:00", "kw=报价", "doc= (0字节)")));
    }

    @Test
    public void b_emptyRequiredFieldIsRefusedByTheHandler() throws Exception {
        PageViewsTest.more("输入", "提交");
        Pages.tap("提交");
        Device.waitUntil("the server's alert", 20000, () -> Device.texts().contains("请填写kw"));
    }

    @Test
    public void c_pageMenuButtonOpensThePageMenuAndAnItemRunsItsScript() throws Exception {
        PageViewsTest.more("输入", "提交");
        ((android.widget.EditText) PageViewsTest.first(root(), v -> v instanceof android.widget.AutoCompleteTextView)).setText("报价");
        Device.top().findViewById(com.welmerex.TAH.client.R.id.base_viewport_menubar_mainmenu).performClick();
        Device.step();
        DialogActivity menu = Device.waitFor(DialogActivity.class, 10000);
        assertTrue(Device.texts().toString(), Device.texts().containsAll(List.of("清空", "帮助")));
        android.widget.ListView list = menu.findViewById(com.welmerex.TAH.client.R.id.customlist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Device.step();
        Device.waitUntil("the form reset", 10000, () -> ((android.widget.EditText) PageViewsTest.first(root(), v -> v instanceof android.widget.AutoCompleteTextView)).getText().length() == 0);
    }

    @Test
    public void d_serverImageIsShownAndATreeNodeShowsItsChildren() throws Exception {
        PageViewsTest.more("视图", "总部");
        Device.waitUntil("the server's logo", 20000, () -> {
            ImageViewE iv = (ImageViewE) PageViewsTest.first(root(), v -> v instanceof ImageViewE);
            return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 24;
        });
        assertNull(Device.find(root(), "销售部"));
        View row = (View) Device.find(root(), "总部").getParent();
        touch(PageViewsTest.first(row, v -> v.getClass() == android.widget.ImageView.class));
        assertNotNull(Device.texts().toString(), Device.find(root(), "销售部"));
        assertEquals(true, Device.find(root(), "财务部").isShown());
    }

    /** Picks 2024-05-07 on the shown date 2024-05-06 and 10:15 on the shown time 09:30:00. */
    private static void pickDateAndTime() {
        Pages.tap("2024-05-06");
        DatePickerDialog dd = (DatePickerDialog) Device.dialog();
        dd.updateDate(2024, 4, 7);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.step();
        Pages.tap("09:30:00");
        TimePickerDialog td = (TimePickerDialog) Device.dialog();
        td.updateTime(10, 15);
        td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.step();
    }

    @Test
    public void e_aDateAndTimePickedAgainAfterTheFormResetReachTheHandler() throws Exception {
        PageViewsTest.more("输入", "提交");
        pickDateAndTime();
        Device.top().findViewById(com.welmerex.TAH.client.R.id.base_viewport_menubar_mainmenu).performClick();
        Device.step();
        android.widget.ListView list = Device.waitFor(DialogActivity.class, 10000).findViewById(com.welmerex.TAH.client.R.id.customlist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Device.waitUntil("the form reset", 10000, () -> Device.texts().containsAll(List.of("2024-05-06", "09:30:00")));
        pickDateAndTime();
        ((android.widget.EditText) PageViewsTest.first(root(), v -> v instanceof android.widget.AutoCompleteTextView)).setText("报价");
        Pages.tap("提交");
        Device.waitUntil("the answer page", 20000, () -> Device.texts().contains("已收到5项"));
        assertTrue(Device.texts().toString(), Device.texts().containsAll(List.of("day=2024-05-07", "at=10:15:00")));
    }

    @Test
    public void f_aPickCancelledInTheEditableSelectIsNotTakenByALaterOk() throws Exception {
        PageViewsTest.more("输入", "提交");
        View spinner = PageViewsTest.first(root(), v -> v instanceof Spinner);
        spinner.performClick();
        Device.step();
        AlertDialog d = (AlertDialog) Device.dialog();
        d.getListView().performItemClick(d.getListView().getChildAt(1), 1, 1);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.step();
        spinner.performClick();
        Device.step();
        ((AlertDialog) Device.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.step();
        assertEquals("北京", Pages.text("城市"));
    }

    /** Opens the 更多 index's 输入 link on a form of these fields, with a kw and a submit, in place of the server's inputs page. */
    private static void form(String fields) throws Exception {
        Pages.openWith("/page/inputs.xhtml", "<html><head><title>输入</title></head><body>"
                + "<form id=\"f2\" action=\"http://IORDER_URL/page/inputs.do\" method=\"post\">" + fields
                + "<input type=\"hidden\" name=\"kw\" value=\"1\"/><input type=\"submit\" value=\"提交\"/></form></body><menubar show=\"false\"/></html>");
        Pages.tapMore("输入");
        Device.waitUntil("the form", 20000, () -> Device.texts().contains("提交"));
    }

    @Test
    public void g_aSelectShortenedPastItsChoiceShowsAndPostsTheFirstOption() throws Exception {
        form("<select name=\"city\" id=\"s\"><option value=\"bj\">北京</option><option value=\"sh\">上海</option>"
                + "<option value=\"gz\">广州</option><option value=\"sz\" selected=\"true\">深圳</option></select>"
                + "<input type=\"button\" value=\"缩短\" onclick=\"document.getElementById('s').length=2\"/>");
        Pages.tap("缩短");
        Spinner spinner = (Spinner) PageViewsTest.first(root(), v -> v instanceof Spinner);
        assertEquals("北京", spinner.getSelectedItem());
        Pages.tap("提交");
        Device.waitUntil("the answer page", 20000, () -> Device.texts().contains("已收到2项"));
        assertTrue(Device.texts().toString(), Device.texts().contains("city=bj"));
    }

    @Test
    public void h_aFileFieldEnabledByTheScriptOpensTheFileBrowser() throws Exception {
        form("<input type=\"file\" name=\"doc\" id=\"d\" disabled=\"true\"/>"
                + "<input type=\"button\" value=\"启用\" onclick=\"document.getElementById('d').disabled=false\"/>");
        Pages.tap("启用");
        View browse = PageViewsTest.first(root(), v -> v instanceof android.widget.Button && v.getParent() instanceof com.welmerex.gaea.client.html.view.InputFileView.FileView);
        assertTrue(browse.isEnabled());
        browse.performClick();
        Device.waitFor(com.welmerex.gaea.client.html.activity.FileManagerActivity.class, 10000);
    }

    @Test
    public void i_aReadOnlyTextAreaEnabledByTheScriptStaysReadOnly() throws Exception {
        form("<textarea name=\"why\" id=\"t\" prompt=\"事由\" readonly=\"true\"></textarea>"
                + "<input type=\"button\" value=\"启用\" onclick=\"document.getElementById('t').disabled=false\"/>");
        Pages.tap("启用");
        View area = PageViewsTest.first(root(), v -> v instanceof android.widget.EditText && "事由".equals(String.valueOf(((android.widget.EditText) v).getHint())));
        assertEquals(false, area.isEnabled());
    }
}
