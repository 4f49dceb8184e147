/*
 * Base for responders that install and remove apps. Subclasses do the work off the main thread and
 * post an INSTALL or UNINSTALL Message to appHandler. That handler hides the progress dialog and
 * refreshes the widget lists through AppManager and SwitchAppManager. It then either runs a
 * one-shot JavaScript callback stored statically in SrvManager, or falls back to the subclass's
 * prompt method. appid and appversion are written when an uninstall is requested and cleared when
 * its UNINSTALL message is handled, so only one uninstall should be pending at a time.
 */
package com.welmerex.gaea.client.base.engine.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.util.Log;

import org.mozilla.javascript.Function;

/**
 * 处理理应用的安装、删除等应用请求
 */
public abstract class AppResponder {

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so a
     * responder must be built on a thread that has one; otherwise construction throws.
     */
    protected Handler appHandler;
    
    /**
     * Set by uninstallApp in HtmlPageAppResponder and read on UNINSTALL to remove the local widget
     * record.
     */
    protected String appid = "";
    protected String appversion = "";
    
    /**
     * Message.what codes. For INSTALL, arg1 carries the start type that is handed on to the prompt
     * methods.
     */
    public static final int INSTALL=100;
    public static final int UNINSTALL = 200;
    
    public AppResponder()
    {
        initHandler();
    }
    
    public void initHandler()
    {
        appHandler = new Handler() {

            @Override
            public void handleMessage(Message msg)
            {
                // The active page is fetched before branching. Its js_ engine supplies the Rhino
                // context and the global scope for the callbacks.
                HtmlPage page = EngineUtils.getActivePage();
                super.handleMessage(msg);
                if (msg.what == INSTALL) {

                    hiddenDialog();
                    // Install error text from the worker thread; any non-empty text routes to
                    // installErrorPrompt.
                    String errInfo = (String) msg.obj;
                    
                    AppManager.getInstance().updateAllWidget();
                    SwitchAppManager.getInstance().searchInstalledWidget();
                    
                    if (errInfo.length() > 0) {
                        installErrorPrompt(msg.arg1);
                    }
                    else  if (SrvManager.jsOnSetupAppCallBack_ != null){
                        //当安装完应用时，执行回调函数
                        AppManager.getInstance().updateAllWidget();
                        SwitchAppManager.getInstance().searchInstalledWidget();
                        try {
                            // The callback runs with the page's global object as both scope and
                            // this, with no arguments. It is cleared whether or not it throws, so
                            // it runs at most once. The return skips the success prompt and the
                            // trailing refresh.
                            SrvManager.jsOnSetupAppCallBack_.call(page.js_.getContext(), page.js_.glob_,page.js_.glob_, new Object[0]);
                        } catch (Exception e) {
                            SrvManager.jsOnSetupAppCallBack_ = null;
                            Log.e("jsOnSetupAppCallBack_ is running error");
                        }
                        SrvManager.jsOnSetupAppCallBack_=null;
                        return;
                    }
                    else {
                        // With no callback registered, the success prompt picks a follow-up script
                        // from the start type in arg1.
                        installSuccessPrompt(msg.arg1);
                    }
                    AppManager.getInstance().updateAllWidget();
                    SwitchAppManager.getInstance().searchInstalledWidget();
                }
                if (msg.what == UNINSTALL) {
                    hiddenDialog();
                    // Uses the id and version saved by uninstallApp, then resets them to empty so
                    // a later message does not reuse them.
                    AppManager.getInstance().removeLocalWidget(appid, appversion);
                    appid = "";
                    appversion = "";
                    
                    AppManager.getInstance().updateAllWidget();
                    
                    //当卸载完应用时，执行回调函数
                    if (SrvManager.jsOnRemoveAppCallBack_ != null){
                        try {
                            // Same at-most-once pattern as the install callback. The toast is
                            // shown only when no callback was registered.
                            SrvManager.jsOnRemoveAppCallBack_.call(page.js_.getContext(), page.js_.glob_,page.js_.glob_, new Object[0]);
                        } catch (Exception e) {
                            SrvManager.jsOnRemoveAppCallBack_ = null;
                            Log.e("jsOnRemoveAppCallBack_ is running error");
                        }
                        SrvManager.jsOnRemoveAppCallBack_=null;
                    }
                    else{
                        uninstallSuccessPrompt(msg.arg1);
                    }
                }
            }
            
        };
    }
    
    public Handler getAppHandler()
    {
        return appHandler;
    }
    
    public abstract void installApp(final String reqSrvId, final String filename,
            boolean isShowProgress, final int startType, Context context);
    
    public abstract void uninstallApp(String id, String serverVersion, boolean isShowProgress,
            Function onRemoveAppCallBack, Context context);
    
    /**
     * 安装失败提示
     * @param msg 应用的启动方式
     */
    public abstract void installErrorPrompt(int msg);
    
    /**
     * 安装成功提示
     * @param msg 应用的启动方式
     */
    public abstract void installSuccessPrompt(int msg);
    
    /**
     * 卸载成功提示
     * @param msg 应用的启动方式
     */
    public abstract void uninstallSuccessPrompt(int msg);
    
    /**
     * Called first for every INSTALL and UNINSTALL message, before any prompt or callback.
     */
    public abstract void hiddenDialog();
    
    public abstract void showInstallDialog();
    
    public abstract void showUninstallDialog();
    
}
