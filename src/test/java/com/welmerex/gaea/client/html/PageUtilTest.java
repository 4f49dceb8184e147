package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The page's Util object on the device: files, AES, SMS, device info, and the key length AES checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageUtilTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void utilWritesAndReadsFilesEncryptsSendsSmsAndRefusesABadKey() throws Exception {
        PageViewsTest.more("工具", "运行");
        Pages.tap("运行");
        Device.waitUntil("the results", 20000, () -> !Pages.text("设备").isEmpty());
        assertEquals("记事本", Pages.text("文件"));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
        String aes = Base64.getEncoder().encodeToString(c.doFinal("秘密".getBytes(StandardCharsets.UTF_8)));
        assertEquals(aes + "|秘密", Pages.text("加密"));
        assertEquals("true", Pages.text("短信"));
        assertEquals("10010", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("查询余额", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        String[] dev = Pages.text("设备").split("\\|");
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, dev[0]);
        assertEquals(String.valueOf(Device.top().getResources().getDisplayMetrics().widthPixels), dev[1]);
        assertTrue(Pages.text("设备"), !dev[2].isEmpty());

        Pages.tap("错误密钥");
        Device.waitFor(AlertActivity.class, 10000);
        assertTrue(Device.texts().toString(), Device.texts().contains("加解密失败"));
    }

    /** A screen capture already smaller than the size asked for still compresses. */
    @Test
    public void scaleBySizeTakesAnImageAlreadySmallEnough() throws Exception {
        Pages.openWith("/page/util.xhtml", "<html><head><title>工具</title><script><![CDATA[\n"
                + "function run(){var p=Util.captureScreen(\"custom\");document.getElementById(\"file\").value=\"\"+Util.scaleBySize(p,p.replace(\".png\",\"s.png\"),4096);}\n"
                + "]]></script></head><body><input type=\"text\" id=\"file\" prompt=\"文件\"/><input type=\"button\" value=\"运行\" onclick=\"run()\"/>"
                + "</body><menubar show=\"false\"/></html>");
        Pages.tapMore("工具");
        Device.waitUntil("the page", 20000, () -> Device.texts().contains("运行"));
        Pages.tap("运行");
        Device.waitUntil("the result", 20000, () -> !Pages.text("文件").isEmpty());
        assertEquals("true", Pages.text("文件"));
    }
}
