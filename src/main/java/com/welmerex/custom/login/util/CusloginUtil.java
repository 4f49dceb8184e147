/*
 * Static helpers for the custom login screens: a round-corner bitmap mask, opening push and menu
 * entries, reporting a chosen menu id, checking and filtering typed text, and restarting the app.
 * Both open methods follow the same path. They get the window-manager module from EventManager,
 * then its active Window, then that window's active HtmlPage. A local-file entry opens straight
 * away through handleLinkOpen. Any other entry is built into a ConnentURLEvent and posted back
 * through EventManager. Menu openings also write session flags onto the window and report the menu
 * id on a background thread.
 */
package com.welmerex.custom.login.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqSendMenuIdEvt;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.conn.HttpConnectModule;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CusloginUtil {
    /**
     * Fills a black rounded rectangle with corner radius 90 on a transparent ARGB_8888 canvas. It
     * then draws the source with SRC_IN, so only pixels under that shape stay. On a 180×180 bitmap
     * the corners meet and the result is a circle. On any exception the input bitmap is returned
     * unchanged.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        Bitmap output;
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight()));
            final float strokeWidth = 2;
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.BLACK);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rectF,
                    90.0F, 90.0F, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            Log.e("Utils.getRoundBitmap(): " + e.getMessage());
            output = bitmap;
        }
        return output;
    }

    public static void processOpenPushMenu(DocInfo pushitem, Context cox){


        // The flag is cleared before any check, so it is reset even when the method returns early.
        HttpConnectModule.isFirstConnect_ = false;
        if (pushitem.url == null || pushitem.url.length() <= 0) {
            return;
        }

        WinManagerModule wmm = (WinManagerModule) EventManager
                .getInstance().getModule(Module.MODULE_WINMANAGER);
        if (wmm == null) {
            return;
        }
        Window win = wmm.getActiveWindow();
        if (win == null) {
            return;
        }

        HtmlPage htmlPage = win.getActivePage();
        if (htmlPage == null) {
            return;
        }
        htmlPage.setContext(cox);
        String transformUrl = "";
        // A "push:" URL names a file stored with that push. For example, pushid "7" and url
        // "push:a.html" give root path + "newpushfile/7/a.html".
        if(pushitem.url.indexOf("push:")==0){
            StringBuffer path = new StringBuffer();
            transformUrl = path.append(
                    Global.getGlobal().getFileRootPath()).append("newpushfile/")
                    .append(pushitem.pushid).append("/")
                    .append(pushitem.url.substring("push:".length())).toString();

            AttributeLink link = new AttributeLink(transformUrl, AttributeLink.TARGET_BLANK, htmlPage.appid_);
            // lastLink is cleared before the link is handled.
            htmlPage.lastLink = null;
            htmlPage.handleLinkOpen(link, null, false, (Activity) htmlPage.context);
            return;
        }else{
            transformUrl = "http://IORDER_URL/platform/token/token.action?token="
                    +pushitem.url;
        }

        ConnentURLEvent request = new ConnentURLEvent(
                Global.getGlobal().specifiedAppid_, 6);
        request.isNewWindow_ = false;
        request.htmlPage_ = htmlPage;
        request.isHttpPage_ = true;
        request.isPreview_ = true;
        request.htmlPageUniqueIdentifier_ = htmlPage.uniqueIdentifier_;
        request.srcModule_ = 0;
        request.target_ = 1;
        request.pageLocation_ = Utils.getpageLocation(transformUrl);
        request.pushidentifier_ = htmlPage.pushidentifier_;
        request.formData_.add("url", transformUrl);
        // Falls back to GB2312 when the page charset is the empty string.
        request.formData_.add("charset",
                "".equals(htmlPage.charset_) ? "GB2312" : htmlPage.charset_);
        request.postParam_.add("appid", request.appId_);
        EventManager.getInstance().postEvent(
                1, request, htmlPage.context);
    }


    public static void processOpenMenu(CustomLoginSubMemuItem subitem, Context cox){


        HttpConnectModule.isFirstConnect_ = false;
        if (subitem.url == null || subitem.url.length() <= 0) {
            return;
        }

        WinManagerModule wmm = (WinManagerModule) EventManager
                .getInstance().getModule(Module.MODULE_WINMANAGER);
        if (wmm == null) {
            Log.debugMessage("processOpenMenu 资源被回收");
            // With no window-manager module the app is restarted; reloadApp kills the process and
            // does not return normally.
            CusloginUtil.reloadApp ((Activity)cox);
            return;
        }
        Window win = wmm.getActiveWindow();
        if (win == null) {
            return;
        }
        if(win.stringSession_ == null){
            win.stringSession_ = new HashMap<>(0);
        }
        // The session flags are written before the active page is checked, so they stay on the
        // window even if no page is open.
        win.stringSession_.put("_SESSION_LOC_MODE", subitem.locm);
        win.stringSession_.put("_SESSION_MENU_VIEWALL", subitem.va);


        HtmlPage htmlPage = win.getActivePage();
        if (htmlPage == null) {
            return;
        }
        htmlPage.setContext(cox);
        String transformUrl = "";
        // "res:" URLs map to a file under the page's app folder. For example, appid "a1" and url
        // "res:x.html" give root path + "apps/a1/x.html".
        if(subitem.url.startsWith("res:")){
            StringBuffer path = new StringBuffer();
            transformUrl = path.append(
                    Global.getGlobal().getFileRootPath()).append("apps")
                    .append("/")
            .append(htmlPage.appid_).append("/")
                    .append(subitem.url.substring("res:".length())).toString();

            AttributeLink link = new AttributeLink(transformUrl, AttributeLink.TARGET_BLANK, htmlPage.appid_);
            htmlPage.lastLink = null;
            htmlPage.handleLinkOpen(link, null, false, (Activity) htmlPage.context);
            sendMenuid(cox, subitem.id);
            return;
        }else if(subitem.url.startsWith("script:")){
            String  script="";
            int scriptStart = "script:".length();
            // The script stops one character before the last "menuId=", which drops the separator
            // in front of it. "script:doX()&menuId=5" gives "doX()". If "menuId=" is missing or
            // comes right after the prefix, everything after "script:" is run.
            int scriptEnd =subitem.url.lastIndexOf("menuId=");
            if(scriptEnd>scriptStart){
                script =subitem.url.substring(scriptStart, scriptEnd-1);
            }else{
                script =subitem.url.substring(scriptStart);
            }
            // The script engine is created on first use and kept on the page.
            if(htmlPage.js_ == null){
                htmlPage.js_ = new JScript(htmlPage);
            }
            boolean isSuccess = htmlPage.js_.parseScript(script, false);
            Log.e("parseScript: "+script+"  "+isSuccess);
            // The menu id is reported only on the res: and script: paths; an http menu entry is
            // not reported.
            sendMenuid(cox, subitem.id);
            return;
        }else{
            transformUrl = "http://IORDER_URL/"+subitem.url;
        }
        ConnentURLEvent request = new ConnentURLEvent(
                Global.getGlobal().specifiedAppid_, 6);
        request.isNewWindow_ = false;
        request.htmlPage_ = htmlPage;
        request.isHttpPage_ = true;
        request.isPreview_ = true;
        request.htmlPageUniqueIdentifier_ = htmlPage.uniqueIdentifier_;
        request.srcModule_ = 0;
        request.target_ = 1;
        request.pageLocation_ = Utils.getpageLocation(transformUrl);
        request.pushidentifier_ = htmlPage.pushidentifier_;
        request.formData_.add("url", transformUrl);
        request.formData_.add("charset",
                "".equals(htmlPage.charset_) ? "GB2312" : htmlPage.charset_);
        request.postParam_.add("appid", request.appId_);
        EventManager.getInstance().postEvent(
                1, request, htmlPage.context);
    }

    /**
     * Reads the saved "_token" preference (empty if unset) and starts a new CustomLoginHttpThread
     * for each call. The caller does not wait for the thread.
     */
    private static void sendMenuid(Context con, String menuid) {
        String auth_code = ActivityUtil.getPreference(con, "_token", "");
        ReqSendMenuIdEvt sendEvt = new ReqSendMenuIdEvt(auth_code, menuid);
        CustomLoginHttpThread loginThread = new CustomLoginHttpThread(null, sendEvt);
        loginThread.start();
    }

    public static boolean isMobileNO(String mobiles) {
        // Matches exactly eleven ASCII digits, with no sign, spaces or country prefix.
        Pattern p = Pattern.compile("^\\d{11}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Closes all tracked activities and starts the package's launch activity with CLEAR_TOP. It
     * then kills its own process, so the launch is requested before the process ends.
     */
    public static void reloadApp(Activity context){
        AppActivityManager.removeAllActivity();
        Intent i = context.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        context.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Maps each character to one table entry and appends "xv", so the output is two characters
     * longer than the input. For '5' (code 53), 53 % 13 * 2 = 2, which selects hh[2]. Only even
     * indices 0 to 24 are ever read.
     */
    public static String convertMobile(String mobile)
    {
        // substitution table: each character maps to hh[(code % 13) * 2]
        char[] hh = new char[]{'K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R','_','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0'};
        char[] bb = mobile.toCharArray();
        byte[] bytes = new byte[bb.length];
        char[] crc = new char[bb.length+2];
        for(int i=0;i<bb.length;i++)
        {
            bytes[i] = (byte)bb[i];
            int x = bytes[i];
            x = x%13*2;
            char ccc = hh[x];
            crc[i] = ccc;
        }
        crc[crc.length-2]='x';
        crc[crc.length-1]='v';
        return new String(crc);
    }

    public static String filterRegisterName(String text){
        // Removes every run of characters outside these: ASCII letters, digits, underscore,
        // parentheses, space, dot, full-width parentheses, the 【】 and 《》 brackets, and the CJK
        // range U+4E00–U+9FA5. "Tom@# Lee" becomes "Tom Lee".
        String regEx = "[^0-9a-zA-Z_() .（）【】《》一-龥]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("");
    }

    public static String filterbbsname(String text){
        // A narrower filter that also drops spaces and all punctuation except underscore. "a b-c"
        // becomes "abc".
        String regEx = "[^a-zA-Z0-9一-龥_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("");
    }
}
