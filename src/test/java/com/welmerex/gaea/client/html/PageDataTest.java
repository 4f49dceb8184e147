package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Script objects XMLDocument, DataBase, File, Toast and ProgressBar, driven by a page's script. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDataTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void scriptParsesXmlStoresRowsMakesFilesAndShowsToastAndProgress() throws Exception {
        PageViewsTest.more("数据", "运行");
        Pages.tap("运行");
        Device.waitUntil("the results", 20000, () -> !Pages.text("文件夹").isEmpty());
        assertEquals("2:乙:3", Pages.text("XML"));
        assertEquals("2:x:5", Pages.text("数据库"));
        assertEquals("true:true:1:a.txt", Pages.text("文件夹"));
        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(Device.find(toast, "已保存") != null);
        assertTrue(Device.texts().toString(), Device.texts().contains("处理中"));
    }

    /** Replaces the server's 数据 page with this script and body, then opens it from the index. */
    private static void dataPage(String script, String body) throws Exception {
        Pages.openWith("/page/data.xhtml", "<html><head><title>数据</title><script><![CDATA[\n"
                + script + "\n]]></script></head>" + body + "<menubar show=\"false\"/></html>");
        Pages.tapMore("数据");
    }

    /** Runs this script body on the replaced 数据 page by its 运行 button; returns what it writes into the field "out". */
    private static String run(String body) throws Exception {
        dataPage("function run(){" + body + "}",
                "<body><input type=\"text\" id=\"out\" prompt=\"结果\"/><input type=\"button\" value=\"运行\" onclick=\"run()\"/></body>");
        Device.waitUntil("the page", 20000, () -> Device.texts().contains("运行"));
        Pages.tap("运行");
        Device.waitUntil("the result", 20000, () -> !Pages.text("结果").isEmpty());
        return Pages.text("结果");
    }

    @Test
    public void anEncryptedDatabaseStillOpensWithItsKeyAfterAnotherOneIsCreated() throws Exception {
        assertEquals("true", run("var a=new DataBase();a.db_open(\"a.db\",true,\"db\",\"1234567890123456\");"
                + "a.db_executeUpdate(\"create table k(a text)\");a.db_close();"
                + "var b=new DataBase();b.db_open(\"b.db\",true,\"db\",\"abcdefghijklmnop\");b.db_close();"
                + "var c=new DataBase();var ok=c.db_open(\"a.db\",false,\"db\",\"1234567890123456\");c.db_close();"
                + "document.getElementById(\"out\").value=\"\"+ok;"));
    }

    @Test
    public void anXmlDocumentsAttributeWithAnAmpersandSurvivesToXmlAndParsingAgain() throws Exception {
        assertEquals("甲&乙", run("var x=new XMLDocument();x.parseXmlText(\"<r><c id=\\\"a\\\" t=\\\"甲&amp;乙\\\"/></r>\");"
                + "var y=new XMLDocument();y.parseXmlText(x.toXml());var e=y.getElementById(\"a\");"
                + "document.getElementById(\"out\").value=e==null?\"none\":e.getAttribute(\"t\");"));
    }

    @Test
    public void aToastOfThreeSecondsShowsLongAndAShowAgainKeepsItsWholeTime() throws Exception {
        dataPage("var t;function tip(){if(!t){t=new Toast();t.setDuration(3000);}t.setText(\"已保存\");t.show();}",
                "<body><input type=\"button\" value=\"提示\" onclick=\"tip()\"/></body>");
        Device.waitUntil("the page", 20000, () -> Device.texts().contains("提示"));

        Pages.tap("提示");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        Pages.tap("提示");
        Toast second = ShadowToast.getLatestToast();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(shadowOf(second).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(shadowOf(second).isCancelled());
    }
}
