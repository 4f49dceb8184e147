package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.view.KeyEvent;
import android.provider.ContactsContract;
import android.view.View;

import com.welmerex.testing.Device;
import com.welmerex.testing.PhoneContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The page's Util contacts functions over the phone's contacts store: add (through the contacts editor), list, pick, rename, remove. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageContactsTest {

    @Before
    public void setUp() throws Exception {
        PhoneContacts.register();
        PageViewsTest.more("通讯录", "空名片");
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** Taps the button of that text and returns the activity it started, read before the device drops it (null: none). */
    private static Intent press(String text) {
        View v = Device.find(Device.top().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Device.step();
        return started;
    }

    @Test
    public void aContactAddedByThePageIsListedPickedAndRemoved() throws Exception {
        Intent editor = press("添加");
        assertEquals("true", Pages.text("结果"));
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        long id = PhoneContacts.save(editor);

        Pages.tap("读取");
        assertEquals("王小明 13700000001 wxm@example.com 北京市海淀区;", Pages.text("联系人"));

        Intent pick = press("选取");
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(Device.top()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        Device.waitUntil("the picked contact", 10000, () -> "王小明 13700000001".equals(Pages.text("选中")));

        Pages.tap("删除");
        assertEquals("true", Pages.text("结果"));
        assertEquals("", Pages.text("联系人"));
    }

    @Test
    public void aVcardWithoutANameIsNotAdded() throws Exception {
        assertNull(press("空名片"));
        assertEquals("false", Pages.text("结果"));
    }

    @Test
    public void aContactRenamedByThePageIsSavedUnderItsNewName() throws Exception {
        PhoneContacts.save(press("添加"));
        Device.server.state.find("pages", "path", "/page/contacts.xhtml").put("xhtml", "<html><head><title>通讯录</title><script><![CDATA[\n"
                + "function rename(){var v=new Vcard();v.name=\"王晓明\";document.getElementById(\"result\").value=\"\"+Util.setVcard(\"王小明\",v);}\n"
                + "]]></script></head><body><input type=\"text\" id=\"result\" prompt=\"结果\"/><input type=\"button\" value=\"改名\" onclick=\"rename()\"/>"
                + "</body><menubar show=\"false\"/></html>");
        Device.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.waitUntil("the index", 20000, () -> Device.texts().contains("通讯录"));
        Pages.tap("通讯录");
        Device.waitUntil("the page", 20000, () -> Device.texts().contains("改名"));
        Intent editor = press("改名");
        assertEquals("true", Pages.text("结果"));
        PhoneContacts.save(editor);
        assertEquals("[王晓明 13700000001 wxm@example.com 北京市海淀区]", PhoneContacts.people().toString());
    }
}
