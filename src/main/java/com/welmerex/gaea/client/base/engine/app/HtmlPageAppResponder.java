/*
 * Concrete responder with an Android UI. installApp and uninstallApp can show an indeterminate,
 * non-cancelable ProgressDialog, run the service call on a new thread, and post the result to the
 * inherited handler. That handler then calls back into hiddenDialog and the prompt methods here.
 * Uninstall also starts a second thread that unsubscribes the app, and nothing orders it against
 * the removal thread. The prompts and worker threads take their Context from
 * Utils.getPageButAlertPage() rather than from the context argument.
 */
package com.welmerex.gaea.client.base.engine.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.R;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.ui.WizardSubscribePage;

import org.mozilla.javascript.Function;

/**
 * 处理理应用的安装、删除等应用请求
 */
public class HtmlPageAppResponder extends AppResponder {

    /**
     * Holds the dialog from the Context-taking show methods; showing again replaces the reference.
     * hiddenDialog dismisses it and sets it to null, so repeated calls do nothing.
     */
    private ProgressDialog appProgressDialog;

    public HtmlPageAppResponder() {
        super();
    }
    
    @Override
    public void installErrorPrompt(int msg) {
        Context context=Utils.getPageButAlertPage().context;
        //清除setup.js中的回调函数
        SrvManager.jsOnSetupAppCallBack_=null;
        final String RES_MSG_ERROR = StringUtil.getResourceString(
                "res_msg_error", context);
        final String RES_MSG_SETUPFAIL = StringUtil.getResourceString(
                "res_msg_setupfail", context);
        Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, RES_MSG_SETUPFAIL,"", context,null);
    }

    @Override
    public void installSuccessPrompt(int msg) {
        Context context=Utils.getPageButAlertPage().context;
        final String RES_MSG_SETUPSUCCESS = StringUtil.getResourceString(
                "res_msg_setupsuccess", context);
        final String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
                context);
        
        // 根据启动方式选择安装后执行的脚本
        String url = "";
        // Start type to follow-up script: 1 welcome, 2 desktop, 3 base, 4 user desktop. Any other
        // value passes an empty url to showAlert.
        if (msg == 1) {
            url="script:srvmng.start.welcomestart";
        } else if (msg == 2) {
            url="script:srvmng.start.desktopstart";
        } else if (msg == 3) {
            url="script:srvmng.start.basestart";
        } else if (msg == 4) {
            url="script:srvmng.start.userdesktopstart";
        }
        Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_SETUPSUCCESS,url, context,null);
    }

    @Override
    public void uninstallSuccessPrompt(int msg) {
        Context context=Utils.getPageButAlertPage().context;
        final String RES_MSG_REMOVESUCCESS = StringUtil.getResourceString(
                "res_msg_removesuccess", context);
        // The removal confirmation appears only as a short toast, not an alert.
        Toast.makeText(context, RES_MSG_REMOVESUCCESS,
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void hiddenDialog() {
        if (appProgressDialog != null) {
            appProgressDialog.dismiss();
            appProgressDialog = null;
        }
    }

    /**
     * The no-argument overrides do nothing; installApp and uninstallApp call the Context-taking
     * overloads below.
     */
    @Override
    public void showInstallDialog() {
    }

    @Override
    public void showUninstallDialog() {
    }

    public void showInstallDialog(final Context context) {

        final String RES_MSG_SETUPWAIT = StringUtil.getResourceString(
                "res_msg_setupwait", context);
        appProgressDialog = new ProgressDialog(context);
        appProgressDialog.setIcon(R.drawable.msgbox_info);
        appProgressDialog.setTitle(R.string.res_msg_tip);
        appProgressDialog.setMessage(RES_MSG_SETUPWAIT);
        appProgressDialog.setIndeterminate(true);
        appProgressDialog.setCancelable(false);
        appProgressDialog.show();
    }

    public void showUninstallDialog(final Context context) {

        final String RES_MSG_UNINSTALLWAIT = StringUtil.getResourceString(
                "res_msg_uninstallwait", context);

        appProgressDialog = new ProgressDialog(context);
        appProgressDialog.setIcon(R.drawable.msgbox_info);
        appProgressDialog.setTitle(R.string.res_msg_tip);
        appProgressDialog.setMessage(RES_MSG_UNINSTALLWAIT);
        appProgressDialog.setIndeterminate(true); // 设置进度条是否为不明确 true为不明确模式 false为明确模式
        appProgressDialog.setCancelable(false); // 设置进度条是否可以按退回键取消
        appProgressDialog.show();
    }

    @Override
    public void installApp(final String reqSrvId, final String filename,
            boolean isShowProgress, int startType, Context context) {
        // Final copy of the start type so the worker thread can put it into arg1.
        final int startType_= startType;
        if (isShowProgress) {
            showInstallDialog(context);
        }
        Thread th = new Thread() {
            public void run() {
                String errInfo = "";
                Context context=Utils.getPageButAlertPage().context;
                // The handler treats any non-empty result as a failed install.
                errInfo = SrvManager.setupService(reqSrvId, filename,context);
                Message msg = new Message();
                msg.what = AppResponder.INSTALL;
                msg.obj = errInfo;
                msg.arg1 = startType_;
                // sendMessage queues the result on the handler's Looper, so the dialog dismissal
                // and prompts run on that thread rather than on this worker.
                HtmlPageAppResponder.this.getAppHandler().sendMessage(msg);
            }
        };
        th.start();
    }

    @Override
    public void uninstallApp(String id, String serverVersion,
            boolean isShowProgress, final Function onRemoveAppCallBack, Context context) {
        if (isShowProgress) {
            showUninstallDialog(context);
        }
        // Stored before the threads start, so the UNINSTALL handler can read them for
        // removeLocalWidget.
        appid = id;
        appversion = serverVersion;
        
        Thread th1 = new Thread() {
            public void run() {
                Context context=Utils.getPageButAlertPage().context;
                // Unsubscription runs on its own thread, at the same time as the removal thread
                // below, and nothing waits for it.
                WizardSubscribePage page = new WizardSubscribePage(context);
                page.aotoUnSubscribes(context, id);
            }
        };
        th1.start();
        
        Thread th = new Thread() {
            public void run() {
                Context context=Utils.getPageButAlertPage().context;
                SrvManager.removeService(id, true, onRemoveAppCallBack, context);
                Message msg = new Message();
                // No arg1 is set, so uninstallSuccessPrompt receives 0.
                msg.what = AppResponder.UNINSTALL;
                HtmlPageAppResponder.this.getAppHandler().sendMessage(msg);
            }
        };
        th.start();
    }
}
