package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** A page's script (Rhino): document, Util, Json, and Ajax/XMLHttpRequest to the server, confirm with its callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScriptTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void onloadScriptFillsFieldsFromUtilJsonAndServerAnswers() throws Exception {
        Pages.open("本周公告");
        Pages.tap("脚本");
        Device.waitUntil("the server's answers", 20000, () -> !Pages.text("ajax").isEmpty() && !Pages.text("xhr").isEmpty());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Pages.text("md5"));
        assertEquals("aGVsbG8=", Pages.text("b64"));
        assertEquals("7", Pages.text("json"));
        int inDept = 0;
        for (int i = 0; i < Device.server.state.table("users").length(); i++) {
            inDept += "11".equals(Device.server.state.table("users").getJSONObject(i).optString("dept_id")) ? 1 : 0;
        }
        assertEquals(inDept + ":11", Pages.text("ajax"));
        assertEquals("POST q=1 v", Pages.text("xhr"));

        Pages.tap("删除");
        Device.waitFor(AlertActivity.class, 10000);
        assertTrue(Device.texts().toString(), Device.texts().contains("确定删除?"));
        Device.top().findViewById(R.id.button2).performClick();
        Device.waitUntil("the cancel callback", 10000, () -> "cancel".equals(Pages.text("ans")));
        Pages.tap("删除");
        Device.waitFor(AlertActivity.class, 10000).findViewById(R.id.button1).performClick();
        Device.waitUntil("the ok callback", 10000, () -> "ok".equals(Pages.text("ans")));
    }

    /** Replaces the server's 脚本 page with this script and body, then opens it from the notice list. */
    private static void scriptPage(String script, String body) throws Exception {
        Pages.open("本周公告");
        Device.server.state.find("pages", "path", "/page/script.xhtml").put("xhtml", "<html><head><title>脚本</title><script><![CDATA[\n"
                + script + "\n]]></script></head>" + body + "<menubar show=\"false\"/></html>");
        Pages.tap("脚本");
    }

    /** On the page scriptPage opened, taps the button of that text and gives what the script wrote into "out". */
    private static String tapForOut(String button) throws Exception {
        Device.waitUntil("the page", 20000, () -> Device.texts().contains(button));
        Pages.tap(button);
        Device.waitUntil("the result", 20000, () -> !Pages.text("out").isEmpty());
        return Pages.text("out");
    }

    @Test
    public void scriptPostsAJsonObjectThroughATwoArgumentOpen() throws Exception {
        scriptPage("function post(){var j=new Json();j.put(\"memo\",'他说\"好\"');var x=new XMLHttpRequest();x.open(\"POST\",\"http://IORDER_URL/ajax/echo\");"
                + "x.onreadystatechange=function(){if(x.readyState==4){var d=new Json();d.parse(x.responseText);var e=new Json();e.parse(d.get(\"data\"));"
                + "document.getElementById(\"memo\").value=d.get(\"method\")+\" \"+d.get(\"path\")+\" \"+e.get(\"memo\");}};x.send(j.toString());}",
                "<body><input type=\"text\" id=\"memo\" prompt=\"memo\"/><input type=\"button\" value=\"发送\" onclick=\"post()\"/></body>");
        Device.waitUntil("the page", 20000, () -> Device.texts().contains("发送"));
        Pages.tap("发送");
        Device.waitUntil("the server's answer", 20000, () -> !Pages.text("memo").isEmpty());
        assertEquals("POST /ajax/echo 他说\"好\"", Pages.text("memo"));
    }

    @Test
    public void documentGivesEachTableAndAButtonTheirOwnView() throws Exception {
        scriptPage("function count(){var a=document.getElementById(\"t1\"),b=document.getElementById(\"t2\");"
                + "document.getElementById(\"out\").value=a.rowSize+\":\"+b.rowSize+\":\"+document.getElementById(\"ok\").value;}",
                "<body onload=\"count()\"><table id=\"t1\"><tr><td>甲</td></tr></table><table id=\"t2\"><tr><td>乙</td></tr><tr><td>丙</td></tr></table>"
                + "<button id=\"ok\" value=\"确定\"/><input type=\"text\" id=\"out\" prompt=\"out\"/></body>");
        Device.waitUntil("the counts", 20000, () -> !Pages.text("out").isEmpty());
        assertEquals("1:2:确定", Pages.text("out"));
    }

    @Test
    public void cellsOfARowNotYetInATableAreTheCellsInsertedIntoIt() throws Exception {
        scriptPage("function cells(){var r=new TableRow();var c=new TableCell();c.innerHTML=\"丁\";r.insertCell(c);"
                + "var d=new TableCell();d.innerHTML=\"戊\";r.insertCell(d,0);"
                + "document.getElementById(\"out\").value=r.cells.length+\":\"+r.cells[0].innerHTML+r.cells[1].innerHTML;}",
                "<body><input type=\"text\" id=\"out\" prompt=\"out\"/><input type=\"button\" value=\"单元格\" onclick=\"cells()\"/></body>");
        assertEquals("2:戊丁", tapForOut("单元格"));
    }

    @Test
    public void aCellAppendedToARowTakesTheNextCellIndex() throws Exception {
        scriptPage("function add(){var c=new TableCell();c.innerHTML=\"丙\";document.getElementById(\"t1\").rows[0].insertCell(c);"
                + "document.getElementById(\"out\").value=c.cellIndex;}",
                "<body><table id=\"t1\"><tr><td>甲</td><td>乙</td></tr></table><input type=\"text\" id=\"out\" prompt=\"out\"/>"
                + "<input type=\"button\" value=\"追加\" onclick=\"add()\"/></body>");
        assertEquals("2", tapForOut("追加"));
    }

    @Test
    public void albumAddPhotoReportsTheAddedPhoto() throws Exception {
        scriptPage("function add(){var p=new Photo();p.id=\"p2\";p.caption=\"二\";var a=document.getElementById(\"al\");"
                + "document.getElementById(\"out\").value=a.addPhoto(p,-1)+\":\"+a.getPhotos().length;}",
                "<body><album id=\"al\"><photo id=\"p1\" caption=\"一\"/></album><input type=\"text\" id=\"out\" prompt=\"out\"/>"
                + "<input type=\"button\" value=\"添加\" onclick=\"add()\"/></body>");
        assertEquals("true:2", tapForOut("添加"));
    }

    @Test
    public void collapseClickOnTheTreesOwnItemClosesIt() throws Exception {
        scriptPage("function fold(){var r=document.getElementById(\"tr\").getTreeItemById(\"tr\");r.collapseClick();"
                + "document.getElementById(\"out\").value=r.open;}",
                "<body><tree id=\"tr\" caption=\"组织\"><item caption=\"总部\"/></tree><input type=\"text\" id=\"out\" prompt=\"out\"/>"
                + "<input type=\"button\" value=\"收起\" onclick=\"fold()\"/></body>");
        assertEquals("false", tapForOut("收起"));
    }

    /** Opens a page with an album of these photos and taps the photo of that caption; returns the preview. */
    private static PhotoActivity preview(String photos, String caption) throws Exception {
        scriptPage("", "<body><album id=\"al\">" + photos + "</album></body>");
        Device.waitUntil("the album", 20000, () -> Device.texts().contains(caption));
        Pages.tap(caption);
        return Device.waitFor(PhotoActivity.class, 10000);
    }

    /** A photo of that size in the phone's storage, as the camera leaves one; returns its path. */
    private static String picture(String name, int width, int height) throws Exception {
        File f = new File(Global.getGlobal().getSDcardPath(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static ImageView shown(PhotoActivity photo) {
        return (ImageView) ((Gallery) photo.findViewById(R.id.imageGallerySwitcherView)).getSelectedView();
    }

    @Test
    public void leavingThePhotoPreviewEndsItsTimer() throws Exception {
        PhotoActivity photo = preview("<photo caption=\"一\" src=\"" + picture("one.png", 64, 48) + "\"/>", "一");
        Thread timer = ReflectionHelpers.getField(photo, "timerThread");
        photo.findViewById(R.id.desktop_taskbar_goback).performClick();
        Device.waitUntil("the page again", 10000, () -> !(Device.top() instanceof PhotoActivity));
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void photoPreviewFitsAPhotoWiderOrTallerThanTheScreen() throws Exception {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        PhotoActivity photo = preview("<photo caption=\"宽\" src=\"" + picture("wide.png", screen.widthPixels * 2, screen.widthPixels)
                + "\"/><photo caption=\"高\" src=\"" + picture("tall.png", screen.widthPixels / 2, screen.heightPixels * 2) + "\"/>", "宽");
        float[] m = new float[9];
        shown(photo).getImageMatrix().getValues(m);
        assertEquals(0.5f, m[Matrix.MSCALE_X], 0.001f);
        ((Gallery) photo.findViewById(R.id.imageGallerySwitcherView)).setSelection(1);
        Device.step();
        shown(photo).getImageMatrix().getValues(m);
        assertEquals(0.5f, m[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void photoWithoutASourceAfterOneThatLoadedShowsItsIcon() throws Exception {
        PhotoActivity photo = preview("<photo caption=\"一\" src=\"" + picture("one.png", 64, 48) + "\"/><photo caption=\"二\" icon=\""
                + picture("two.png", 20, 10) + "\"/>", "二");
        assertEquals(20, shown(photo).getDrawable().getIntrinsicWidth());
    }
}
