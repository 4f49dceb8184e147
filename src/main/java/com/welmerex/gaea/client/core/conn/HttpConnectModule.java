/*
 * Routes the client's outgoing HTTP requests to a foreground, background or download connection
 * manager, and turns the responses into page openings, fault dialogs, upgrade prompts, service
 * installs or hand-offs to the module that asked. Requests enter through handleEvent and pass the
 * per-app network gate in isUseNetWork. While isFirstConnect_ is set they may be wrapped in a
 * client-version check, and dispatchHttpReqEvent then routes them by command number. Responses
 * return through dispatchHttpRespEvent, which picks a process method by status and command. Shared
 * state is the static transaction counter and first-connect flag, the app network registry, the
 * latestversion and isforce fields, and ForeGroundConnectManager.mProgressDialog.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.CloseAllApplicationEvent;
import com.welmerex.gaea.client.core.event.CloseHtmlPageEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.DefaultLatestClientEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.event.SendExitClientMsgEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.logic.AppUpdate;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

/**
 * Event-driven module, used as a lazily created singleton. It sits between callers that raise
 * request events and the three connection managers. It also receives the parsed GaeaRspEvent back
 * through dispatchHttpRespEvent. App loading runs as a loop across its methods: a command 10
 * response can trigger a command 2 download. The install of that download in processCTSrvmngRsp
 * issues another command 10 request for the "update_" id. Only when that chain reports nothing
 * newer is the original pEvent_ forwarded on.
 */
public class HttpConnectModule extends Module {

    /**
     * Returns the current counter value and then advances it, wrapping after 30000. Starting from
     * the static default 0, the calls return 0, 1, …, 30000. The increment after returning 30000
     * makes the field 30001, which the check resets to 1. The next call therefore returns 1, and 0
     * is never handed out again. The counter is static, so every caller shares one sequence.
     */
    public short getTransactionId() {
        short id = transactionId_++;
        if (transactionId_ > 30000)
            transactionId_ = 1;
        return id;
    }

    /**
     * Holder for the single instance that getInstance creates on first use. Static, so it lives as
     * long as the class does.
     */
    private static HttpConnectModule httpModuleInstance_ = null;

    /**
     * Static counter behind getTransactionId. Its range stays within 0..30000 because
     * getTransactionId resets it to 1 past 30000.
     */
    private static short transactionId_;

    /**
     * Set until a command 12 or 23 response has been processed. While true, handleHttpReqEvent
     * wraps ordinary requests in a DefaultLatestClientEvent so that the client version is checked
     * before the real request goes out. Public and static, so other code can also read or reset
     * it.
     */
    public static boolean isFirstConnect_ = true;

    /**
     * Registry of app ids that currently hold network use. isUseNetWork adds to it and removes
     * from it, comparing ids case-insensitively. clearWorkApps empties it. Each id appears at most
     * once, because an add only happens when no case-insensitive match is already present.
     */
    private final ArrayList<String> useNetWorkAppList_ = new ArrayList(0);

    /**
     * Lazy singleton accessor with no locking. The first caller creates the instance, and later
     * callers get the same object.
     */
    public static HttpConnectModule getInstance() {
        if (httpModuleInstance_ == null) {
            httpModuleInstance_ = new HttpConnectModule();
        }
        return httpModuleInstance_;
    }

    /**
     * Decides whether a request for appid may proceed, and keeps useNetWorkAppList_ in step as a
     * side effect. Null or empty ids are refused. The home app id always passes and never touches
     * the registry. Any other id must first be allowed by the window manager's isAppUseNetWork.
     * After that check, command 14 must find and remove an existing registration, or it is
     * refused. Command 10 passes without any change to the registry. Every other command passes
     * and registers the id if it is missing.
     */
    private boolean isUseNetWork(String appid, int command, Context context) {

        boolean ret = true;
        // An empty or null id is refused before any module is consulted, so such a request is
        // silently dropped by handleHttpReqEvent.
        if (appid == null || appid.length() == 0)
            ret = false;
        else if (appid.equalsIgnoreCase(EventObj.HOMEAPPID))
            ret = true;
        else {

            // Fetched through EventManager on each call rather than cached. A refusal here returns
            // false without touching the registry, for any command, including 14.
            WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
                    .getInstance().getModule(Module.MODULE_WINMANAGER);
            boolean flag = pWinManagerModule.isAppUseNetWork(appid, context);
            if (flag == false) {
                ret = false;
            } else {
                // Command 14 releases the app's network registration; all others except 10 register it
                if (command == 14) {
                    // Only the first case-insensitive match is removed, and the method returns
                    // straight away. Example: after a command 2 registers "Mail", a command 14 for
                    // "MAIL" removes it and passes. A second command 14 finds nothing and returns
                    // false, so that second close request is not dispatched.
                    boolean isAppExisted = false;
                    for (int i = 0; i < useNetWorkAppList_.size(); i++) {
                        String AppId = useNetWorkAppList_.get(i);
                        if (AppId.equalsIgnoreCase(appid)) {
                            isAppExisted = true;
                            useNetWorkAppList_.remove(i);
                            break;
                        }
                    }
                    if (isAppExisted == false)
                        ret = false;
                    return ret;
                }
                // Registration is idempotent. A second command 2 for an id already listed, even
                // with different case, adds nothing. Command 10 is left out, so a command 10
                // request alone never makes an app count as using the network.
                if (command != 10) {
                    boolean isAppExisted = false;
                    for (int i = 0; i < useNetWorkAppList_.size(); i++) {
                        String AppId = useNetWorkAppList_.get(i);
                        if (AppId.equalsIgnoreCase(appid)) {
                            isAppExisted = true;
                            break;
                        }
                    }
                    if (isAppExisted == false) {
                        String AppId = new String(appid);
                        useNetWorkAppList_.add(AppId);
                    }
                }

            }
        }
        return ret;
    }

    /**
     * Empties the whole registry at once, unlike the per-app removal done for command 14. After
     * this, the next non-10 request for an app registers it again.
     */
    public void clearWorkApps() {
        if (useNetWorkAppList_ != null)
            useNetWorkAppList_.clear();
    }

    /**
     * Entry point from the event manager; dispatches by event type. Every branch returns false,
     * either directly from a handler that itself always returns false, or by breaking to the final
     * return. Submit-form events share the same path as plain HTTP requests. Unlisted event types
     * fall through to false without any action.
     */
    @Override
    public boolean handleEvent(EventObj msg, Context context) {
        int msgType = msg.getEventType();
        switch (msgType) {
        case EventObj.MEVENT_INIT:
            return handleInitEvent(msg, context);

        case EventObj.MEVENT_HTTPREQ:
            return handleHttpReqEvent(msg, context);

        case EventObj.MEVENT_EXIT:
            return hanldeExitEvent(msg, context);

        case EventObj.MEVENT_INTERRUPTEVENT:

            return handleInterruptEvent(msg, context);
        case EventObj.MEVENT_SENDCLOSEAPPMSGEVENT:

            return handleExitAppEvent(msg, context);
        case EventObj.MEVENT_SENDEXITCLIENTMSGEVENT:
            // Builds a command 3 request on behalf of the home app, copying the caller's setList_.
            // It is then sent through aSend to MODULE_HTTPCONNECT rather than dispatched directly,
            // so it re-enters as an HTTP request event. Because the home id passes isUseNetWork
            // unconditionally, the request is never gated.
            GaeaReqEvent exitEvent = new GaeaReqEvent(EventObj.HOMEAPPID,
                    3);
            exitEvent.setList_ = ((SendExitClientMsgEvent) msg).setList_;
            aSend(Module.MODULE_HTTPCONNECT, exitEvent, context);
            break;
        case EventObj.MEVENT_SUBMITFORMEVENT:

            return handleHttpReqEvent(msg, context);

        // The braces scope the cast local. The background manager receives both the app id and the
        // page identifier and handles the close itself. Nothing here touches the network registry.
        case EventObj.MEVENT_CLOSEHTMLPAGEEVENT: {
            CloseHtmlPageEvent event = (CloseHtmlPageEvent) msg;
            BackGroundConnectManager.getInstance().handleClosePageEvent(
                    event.appid_, event.htmlPageUniqueIdentifier_);
        }
            break;
        }
        return false;
    }

    /**
     * Calling both getInstance methods forces the two managers to be created at init time rather
     * than on the first request. The returned instances are not kept here.
     */
    public boolean handleInitEvent(EventObj msg, Context context) {

        BackGroundConnectManager.getInstance();
        ForeGroundConnectManager.getInstance();
        return false;
    }

    /**
     * Extracts app id, command and push identifier from either a SubmitFormEvent or a
     * GaeaReqEvent. It then runs the isUseNetWork gate, which may add or remove the app from the
     * registry even when the request is later routed nowhere. Refused requests are dropped without
     * notice. The return value is always false.
     */
    public boolean handleHttpReqEvent(EventObj msg, Context context) {
        String appid;
        int cmd;
        String pushidentifier;
        // Event type 30 is read as a SubmitFormEvent, with the command fixed at 7. Because 7 is
        // neither 10 nor 14, a submit always registers the app with the network registry. Any
        // other type is cast to GaeaReqEvent, so a different event class reaching here would fail
        // the cast.
        if (msg.getEventType() == 30) {

            appid = ((SubmitFormEvent) msg).appId_;
            cmd = 7;
            pushidentifier = ((SubmitFormEvent) msg).pushidentifier_;
        } else {

            appid = ((GaeaReqEvent) msg).appId_;
            cmd = ((GaeaReqEvent) msg).command_;
            pushidentifier = ((GaeaReqEvent) msg).pushidentifier_;
        }
        // Only requests that pass the gate go on. For command 14 this is also the point where the
        // app's registration has just been removed.
        if (isUseNetWork(appid, cmd, context) == true) {
            // Commands 12 and 23 pass straight through. Their responses are what clear
            // isFirstConnect_ (in processGetClientVersion and processGetAlllVersion), so they must
            // not be wrapped themselves. Any other first request is wrapped with the original
            // event in pEvent_ and dispatched to the background manager's default-client path.
            // processGetClientVersion later re-feeds the event in the response's pEvent_ to
            // handleEvent.
            if (isFirstConnect_ == true && cmd != 12
                    && cmd != 23) {
                DefaultLatestClientEvent defLastClientevent = new DefaultLatestClientEvent();
                defLastClientevent.pEvent_ = msg;
                defLastClientevent.appid_ = appid;
                defLastClientevent.pushidentifier_ = pushidentifier;

                dispatchHttpReqEvent(defLastClientevent, context);
            } else {
                dispatchHttpReqEvent(msg, context);
            }

        }
        return false;
    }

    /**
     * Asks the window manager to close all applications. Both constructor flags are passed as
     * true. No network work or registry change happens here.
     */
    public boolean hanldeExitEvent(EventObj msg, Context context) {

        CloseAllApplicationEvent event = new CloseAllApplicationEvent(true,
                true);
        aSend(Module.MODULE_WINMANAGER, event, context);
        return false;
    }

    /**
     * Closes one app's connections. The foreground, download and background managers each handle
     * the exit first, in that order. A command 14 request is then sent through aSend. When it
     * comes back into handleHttpReqEvent, isUseNetWork removes the app's registration. If the app
     * was never registered, the gate refuses it and the command 14 request is not dispatched.
     */
    public boolean handleExitAppEvent(EventObj msg, Context context) {

        SendCloseAppMsgEvent event = (SendCloseAppMsgEvent) msg;

        ForeGroundConnectManager.getInstance().handleExitAppEvent();
        DownLoadConnectManager.getInstance().handleExitAppEvent();
        BackGroundConnectManager.getInstance().handleExitAppEvent();

        // A dialog id of -1, source module 0 and an empty page identifier mark this request as
        // having no originating page. setList_ is passed on unchanged from the close event.
        GaeaReqEvent httpReq = new GaeaReqEvent(event.appid_,
                14);
        httpReq.dlgid_ = -1;
        httpReq.srcModule_ = 0;
        httpReq.htmlPageUniqueIdentifier_ = "";
        httpReq.setList_ = event.setList_;
        aSend(Module.MODULE_HTTPCONNECT, httpReq, context);

        return false;
    }

    /**
     * Offers an interrupt to the foreground manager and then to the download manager. The
     * background manager is never asked. The boolean results only choose whether the second
     * manager is tried; both branch bodies are empty, and the method always returns false.
     */
    public boolean handleInterruptEvent(EventObj msg, Context context) {

        // The download manager is only asked when the foreground manager did not take the interrupt
        if (ForeGroundConnectManager.getInstance()
                .handleInterruptEvent(msg) == true) {

        } else if (DownLoadConnectManager.getInstance().handleInterruptEvent(
                msg) == true) {

        }

        return false;
    }

    /**
     * Picks a connection manager from the event type and, for GaeaReqEvent, from command_. The
     * foreground manager is used when a visible progress request is wanted, the background manager
     * for silent work, and the download manager for command 9 downloads that do not open the file.
     * Commands and event types without a case are dropped with no handling.
     */
    public void dispatchHttpReqEvent(final EventObj msg, Context context) {
        int type = msg.getEventType();
        switch (type) {
        // Only produced by handleHttpReqEvent while isFirstConnect_ is set. It always goes to the
        // background manager's dedicated default-client handler.
        case EventObj.MEVENT_DEFAULTLATESTCLIENTEVENT:
            BackGroundConnectManager.getInstance().handleHttpDefaultClientEvent(
                    msg, context);
            break;
        case EventObj.MEVENT_SUBMITFORMEVENT:
            SubmitFormEvent sf = (SubmitFormEvent) msg;

            // A submit with a hidden progress bar runs through the background manager's generic
            // request path. Otherwise it uses the foreground manager's submit-specific handler.
            if (sf.isHideProcessBar == true)
                BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,
                        context);
            else
                ForeGroundConnectManager.getInstance()
                        .handleSubmitReqEvent(msg, context);
            break;
        case EventObj.MEVENT_HTTPREQ:
            GaeaReqEvent event = (GaeaReqEvent) msg;
            int command = event.command_;
            switch (command) {
            // Commands 2, 4, 5 and 12 follow isShowProgress_: foreground when true, background
            // when false. The command 2 downloads built by processQueryLatestAppRsp and
            // processGetAlllVersion never set isShowProgress_ themselves. They also bypass this
            // method by calling the background manager directly.
            case 2:
            case 4:
            case 5:
            case 12:

                if (event.isShowProgress_) {
                    ForeGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                } else {
                    BackGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                }

                break;
            // Commands 3, 14 and 17 always go to the background manager. Commands 3 and 14 are the
            // requests built by handleEvent and handleExitAppEvent.
            case 3:
            case 14:
            case 17:

                BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,
                        context);
                break;

            // Commands 6 and 10 choose the manager by bgconn_ rather than by isShowProgress_. The
            // command 10 requests built inside this class are handed to the background manager
            // directly and never pass through this switch.
            case 6:
            case 10:
                if (event.bgconn_ == true)
                    BackGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                else {
                    ForeGroundConnectManager.getInstance()
                            .handleHttpReqEvent(msg, context);
                }
                break;
            case 8:
                if (event.isShowProgress_) {
                    ForeGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                } else {
                    BackGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                }
                break;
            // Command 9 opens the file through the foreground manager when isOpenFile is set.
            // Otherwise the file is fetched by the download manager. dispatchHttpRespEvent makes
            // the same split on the response's isOpenFile.
            case 9:
                if (event.isOpenFile) {

                    ForeGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                } else {

                    DownLoadConnectManager.getInstance().handleHttpReqEvent(msg,
                            context);
                }

                break;

            // The test is the reverse of commands 2, 4, 5, 8 and 12. A background preview, or a
            // request that wants progress shown, goes to the background manager. Only when both
            // flags are false is the foreground manager used.
            case 16:

                if (event.isBackGroundPreview_ == true
                        || event.isShowProgress_ == true) {

                    BackGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                } else {
                    ForeGroundConnectManager.getInstance().handleHttpReqEvent(
                            msg, context);
                }
                break;
            case 23:
                BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,
                        context);
                break;
            // Any other command, for example 7, which handleHttpReqEvent assigns to submit forms
            // but which arrives here as a submit-form event type, is ignored when it comes as a
            // plain HTTP request.
            default:

            }
            break;
        default:

        }
    }

    /**
     * Handles a finished request. Any status other than 200 is handled entirely inside a runnable
     * posted to Utils.openPageHander, so the caller returns before it runs. A 200 response is
     * routed by command on the calling thread, although several process methods post their own UI
     * work or start threads. Commands without a case, such as 3, 14 and 17, get no response
     * handling.
     */
    public void dispatchHttpRespEvent(final GaeaRspEvent httpRsp,
            final Context context) {
        int cmd = httpRsp.command_;

        // Every non-200 path first dismisses and clears the shared progress dialog. This is needed
        // because no later step in these branches closes it.
        if (httpRsp.resultcode_ != 200) {

            Utils.openPageHander.post(new Runnable() {
                @Override
                public void run() {
                    if (ForeGroundConnectManager.mProgressDialog != null) {
                        ForeGroundConnectManager.mProgressDialog
                                .dismiss();
                        ForeGroundConnectManager.mProgressDialog= null;
                    }
                    // Command 8 responses go back to the source module even on error, so that
                    // module sees the failure itself.
                    if (httpRsp.command_ == 8) {

                        processData(httpRsp, context);
                    } else if (httpRsp.command_ == 10
                            && httpRsp.isIncUpdata == true) {
                        // For a failed incremental command 10 request, the load continues instead
                        // of stopping with an error. The original ConnentURLEvent or OpenLinkEvent
                        // carried in pEvent_ is sent to the data manager. The cast depends on
                        // isHomepageUseNet_, so pEvent_ must hold the matching class.
                        if (httpRsp.isHomepageUseNet_ == true) {
                            ConnentURLEvent event = (ConnentURLEvent) httpRsp.pEvent_;
                            aSend(Module.MODULE_DATAMANAGER, event, context);
                        } else {
                            Log.i("增量应用不存在,数据处理");
                            OpenLinkEvent event = (OpenLinkEvent) httpRsp.pEvent_;
                            aSend(Module.MODULE_DATAMANAGER, event, context);
                        }
                    } else {
                        // For other commands, a body that isHtmlFault recognises is shown as a
                        // server fault. Any other non-blank body is opened as a page with target 1
                        // in the current window (isNewWindow_ false). The code buffer starts as
                        // "-1", which is what is passed on if isHtmlFault leaves it unchanged.
                        String xml = new String(httpRsp.httpBody);
                        if (xml != null && xml.trim().length() > 0) {

                            StringBuffer code = new StringBuffer("-1");
                            StringBuffer sbmsg = new StringBuffer();
                            StringBuffer faultactor = new StringBuffer();
                            StringBuffer detail = new StringBuffer();
                            boolean flag = Utils.isHtmlFault(xml, code, sbmsg,
                                    faultactor, detail);
                            if (flag == true) {
                                Utils.showHtmlFault(sbmsg.toString(), code
                                        .toString(), context);
                            } else {
                                OpenPageEvent event = new OpenPageEvent();
                                event.xhtml_ = xml;
                                event.target_ = 1;
                                event.isNewWindow_ = false;
                                aSend(Module.MODULE_WINMANAGER, event,
                                        context);
                            }
                        } else {

                            // A blank body has nothing to show, so a generic request-failure text
                            // from resources is shown instead, with the HTTP status as its code.
                            // Example: a 404 with an empty body shows that text with code "404".
                            String RES_MSG_REQUEST = StringUtil
                                    .getResourceString("res_msg_request",
                                            context);

                            Utils.showHtmlFault(RES_MSG_REQUEST,
                                    String.valueOf(httpRsp.resultcode_),
                                    context);
                        }
                    }
                }
            });
        } else {

            // Status 200. Commands 2 and 5 use the CT install path when isCTProcess is set, which
            // is the flag on the command 2 downloads built in this class. Command 9 splits on
            // isOpenFile in the same way as the request side.
            switch (cmd) {
            case 2:
            case 5:
                if (httpRsp.isCTProcess)
                    processCTSrvmngRsp(httpRsp, context);
                else
                    processSrvmngRsp(httpRsp, context);
                break;
            case 4:

                processDownLoadClientRsp(httpRsp, context);
                break;
            case 6:

                processOpenUrlRsp(httpRsp, context);
                break;
            case 7:

                processSubmitRsp(httpRsp, context);
                break;
            case 8:
                processAjaxRsp(httpRsp, context);
                break;
            case 9:
                if (httpRsp.isOpenFile)
                    processOpenFileRsp(httpRsp, context);
                else
                    processDownLoadFileRsp(httpRsp, context);
                break;
            case 10:

                processQueryLatestAppRsp(httpRsp, context);
                break;
            case 12:
                processGetClientVersion(httpRsp, context);
                break;
            case 16:

                processData(httpRsp, context);
                break;
            case 23:
                processGetAlllVersion(httpRsp, context);
                break;
            // Unhandled commands at status 200 are dropped. Any progress dialog they opened is not
            // dismissed here.
            default:

            }

        }
    }

    /**
     * Hands the response back to whichever module id is in srcModule_, unchanged. Every successful
     * non-page response ends up here.
     */
    private void processData(GaeaRspEvent httpRsp, Context context) {

        aSend(httpRsp.srcModule_, httpRsp, context);
    }

    /**
     * Handles a command 2 or 5 response without the CT flag. When ct_ is -1, the body is either a
     * fault or a page to open in the current window. For any other ct_, a fault is shown and
     * everything else goes back to the source module. It runs on the caller's thread, without
     * posting and without touching the progress dialog.
     */
    private void processSrvmngRsp(GaeaRspEvent httpRsp, Context context) {
        if (httpRsp.ct_ == -1) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            } else {
                OpenPageEvent event = new OpenPageEvent();
                event.xhtml_ = xml;
                event.target_ = 1;
                event.isNewWindow_ = false;
                aSend(Module.MODULE_WINMANAGER, event, context);
            }
        } else {
            // The body is still checked for a fault before delivery, because a fault can arrive
            // with status 200.
            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            } else {
                processData(httpRsp, context);
            }
        }
    }

    /**
     * Installs a downloaded service for the CT flow and then keeps the app-loading loop moving.
     * When ct_ is -1, or the body is a fault, the work is posted to the handler and also dismisses
     * the progress dialog. Otherwise a new thread installs the package from tmpFilename_, and
     * every UI step is posted back to Utils.openPageHander. After the install, a full install
     * issues a command 10 request for the "update_" id, while an incremental one forwards the
     * original event.
     */
    private void processCTSrvmngRsp(final GaeaRspEvent httpRsp,
            final Context context) {
        // With ct_ -1, no install happens. The body is shown as a fault or as a page, after the
        // dialog is closed.
        if (httpRsp.ct_ == -1) {

            Utils.openPageHander.post(new Runnable() {
                @Override
                public void run() {
                    if (ForeGroundConnectManager.mProgressDialog != null) {
                        ForeGroundConnectManager.mProgressDialog
                                .dismiss();
                        ForeGroundConnectManager.mProgressDialog= null;
                    }
                    String xml = new String(httpRsp.httpBody);
                    StringBuffer code = new StringBuffer("-1");
                    StringBuffer sbmsg = new StringBuffer();
                    StringBuffer faultactor = new StringBuffer();
                    StringBuffer detail = new StringBuffer();
                    boolean flag = Utils.isHtmlFault(xml, code, sbmsg,
                            faultactor, detail);
                    if (flag) {
                        Utils.showHtmlFault(sbmsg.toString(), code.toString(),
                                context);
                    } else {
                        OpenPageEvent event = new OpenPageEvent();
                        event.xhtml_ = xml;
                        event.target_ = 1;
                        event.isNewWindow_ = false;
                        aSend(Module.MODULE_WINMANAGER, event, context);
                    }
                }
            });
        } else {
            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {

                // The sbmsg and code buffers are captured by the runnable and read when it runs.
                // pEvent_ is cleared so the original event is not forwarded later.
                Utils.openPageHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ForeGroundConnectManager.mProgressDialog != null) {
                            ForeGroundConnectManager.mProgressDialog
                                    .dismiss();
                            ForeGroundConnectManager.mProgressDialog= null;
                        }
                        Utils.showHtmlFault(sbmsg.toString(), code.toString(),
                                context);
                        httpRsp.pEvent_ = null;
                    }
                });
            } else {

                // Installing and reading config files runs off the handler thread. Because the
                // thread is started and not joined, this method returns before the install
                // finishes.
                new Thread() {
                    @Override
                    public void run() {
                        String filename = httpRsp.tmpFilename_;

                        String errInfo = "";
                        // Ids with the "update_" prefix carry an incremental package, and
                        // substring(7) strips exactly those seven characters. Example:
                        // "update_news" installs over "news" with setupService. Plain ids first
                        // remove the existing service and then install with setupCTService.
                        if (httpRsp.appId_.startsWith("update_")) {
                            errInfo = SrvManager.setupService(httpRsp.appId_
                                    .substring(7), filename, context);
                        } else {
                            SrvManager.removeService(httpRsp.appId_, false,
                                    null, context);
                            errInfo = SrvManager.setupCTService(httpRsp.appId_,
                                    filename, context);
                        }
                        // A non-empty errInfo means the install failed. The user gets an error
                        // alert whose action is "script:forceexit", and the loop stops with
                        // pEvent_ cleared.
                        if (errInfo.length() > 0) {
                            Utils.openPageHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ForeGroundConnectManager.mProgressDialog != null) {
                                        ForeGroundConnectManager.mProgressDialog
                                                .dismiss();
                                        ForeGroundConnectManager.mProgressDialog= null;
                                    }
                                    String RES_MSG_TIP = StringUtil
                                            .getResourceString("res_msg_tip",
                                                    context);
                                    String EXITSYSTIPS = StringUtil
                                            .getResourceString(
                                                    "res_jsct_appnotfind",
                                                    context);
                                    Utils
                                            .showAlert(UIbase.AlertType.ALERT_ERROR,
                                                    RES_MSG_TIP, EXITSYSTIPS,
                                                    "script:forceexit", context,
                                                    null);
                                    httpRsp.pEvent_ = null;
                                }
                            });
                        } else {
                            // The config.xml path is resolved against the base app id in both
                            // cases, so an incremental install reads the same config as the full
                            // one.
                            String configXmlFilePath = "";
                            if (httpRsp.appId_.startsWith("update_")) {
                                configXmlFilePath = Utils.getFileFullPath(
                                        httpRsp.appId_.substring(7),
                                        "config.xml", "", null);
                                // Only incremental installs update the stored config. On failure
                                // an error alert with "script:forceexit" is posted, and the thread
                                // returns before the config is parsed.
                                boolean isSuccess = SrvManager
                                        .updateConfig(configXmlFilePath);
                                if (!isSuccess) {
                                    Log.e("config 文件更改失败!!!");
                                    Utils.openPageHander.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ForeGroundConnectManager.mProgressDialog != null) {
                                                ForeGroundConnectManager.mProgressDialog
                                                        .dismiss();
                                                ForeGroundConnectManager.mProgressDialog = null;
                                            }
                                            String RES_MSG_TIP = StringUtil
                                                    .getResourceString(
                                                            "res_msg_tip",
                                                            context);
                                            String EXITSYSTIPS = StringUtil
                                                    .getResourceString(
                                                            "res_jsct_configerror",
                                                            context);
                                            Utils.showAlert(
                                                    UIbase.AlertType.ALERT_ERROR,
                                                    RES_MSG_TIP, EXITSYSTIPS,
                                                    "script:forceexit", context,
                                                    null);
                                            httpRsp.pEvent_ = null;
                                        }
                                    });
                                    return;
                                }
                            } else
                                configXmlFilePath = Utils.getFileFullPath(
                                        httpRsp.appId_, "config.xml", "", null);
                            // If the config does not parse, nothing further runs on this thread.
                            // In that case no dialog is dismissed and pEvent_ is kept.
                            DomElement appDomElement = DomParser
                                    .parseXmlFile(configXmlFilePath, context);
                            if (appDomElement != null) {
                                WidgetItem srvInfo = SrvManager
                                        .getServiceInfoFromXml(appDomElement,
                                                false);
                                // The installed-widgets list is updated in place. The first entry
                                // whose id matches case-insensitively is replaced by the freshly
                                // parsed item with setupStatus 4. If no entry matches, the list is
                                // left unchanged.
                                srvInfo.setupStatus = 4;

                                ArrayList<WidgetItem> widgets = AppManager
                                        .getInstance().getInstalledWidgets();
                                for (int i = 0; i < widgets.size(); i++) {
                                    if (widgets.get(i).id
                                            .equalsIgnoreCase(srvInfo.id)) {
                                        widgets.set(i, srvInfo);
                                        break;
                                    }
                                }
                                DomElement domVersion = null;
                                domVersion = appDomElement
                                        .selectChildNode("version");
                                // This is the installed version read from config.xml. It is
                                // captured for the command 10 request below as the appversion
                                // parameter.
                                final String Appversion = domVersion.getText();

                                // After a full install the dialog is not closed. Its text is
                                // changed to the start message, and the flags passed to
                                // showTxtInfo depend on whether Global's specifiedAppid_ is
                                // non-empty.
                                if (httpRsp.isIncUpdata == false) {
                                    Utils.openPageHander.post(new Runnable() {
                                        public void run() {
                                            if (ForeGroundConnectManager.mProgressDialog != null) {

                                                String RES_MSG_ENTERAPP = StringUtil
                                                        .getResourceString(
                                                                "res_msg_start",
                                                                context);

                                                if (Global.getGlobal().specifiedAppid_
                                                        .length() > 0) {
                                                    ForeGroundConnectManager.mProgressDialog
                                                            .showTxtInfo(RES_MSG_ENTERAPP,
                                                                    false, true);
                                                } else
                                                    ForeGroundConnectManager.mProgressDialog
                                                            .showTxtInfo(RES_MSG_ENTERAPP,
                                                                    true, false);

                                            }
                                            // A follow-up command 10 request for "update_"+appId
                                            // is sent with isIncUpdata set, carrying the original
                                            // pEvent_. Its response returns to
                                            // processQueryLatestAppRsp, which either downloads an
                                            // incremental package or forwards the event.
                                            GaeaReqEvent gaeaReqEvent = new GaeaReqEvent(
                                                    "update_" + httpRsp.appId_,
                                                    10);
                                            gaeaReqEvent.hashMap_.add("appid",
                                                    gaeaReqEvent.appId_);
                                            gaeaReqEvent.hashMap_.add(
                                                    "appversion", Appversion);
                                            gaeaReqEvent.isIncUpdata = true;
                                            gaeaReqEvent.pEvent_ = httpRsp.pEvent_;
                                            gaeaReqEvent.isHomepageUseNet_ = httpRsp.isHomepageUseNet_;

                                            BackGroundConnectManager
                                                    .getInstance()
                                                    .handleHttpReqEvent(
                                                            gaeaReqEvent,
                                                            context);
                                            httpRsp.pEvent_ = null;
                                        }
                                    });
                                } else {
                                    // After an incremental install the loop ends. The dialog is
                                    // closed and the original event is sent to module 1, cast by
                                    // isHomepageUseNet_ as in the other forwarding paths.
                                    Utils.openPageHander.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ForeGroundConnectManager.mProgressDialog != null) {
                                                ForeGroundConnectManager.mProgressDialog
                                                        .dismiss();
                                                ForeGroundConnectManager.mProgressDialog= null;
                                            }
                                            if (httpRsp.isHomepageUseNet_ == true) {
                                                ConnentURLEvent event = (ConnentURLEvent) httpRsp.pEvent_;
                                                aSend(
                                                        1,
                                                        event, context);
                                            } else {
                                                OpenLinkEvent event = (OpenLinkEvent) httpRsp.pEvent_;
                                                aSend(
                                                        1,
                                                        event, context);
                                            }
                                            httpRsp.pEvent_ = null;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Handles command 8 responses. When ct_ is -1, the body is a fault or a page. Otherwise a
     * fault is shown, a session-timeout page is turned into an alert, and anything else goes back
     * to the source module.
     */
    private void processAjaxRsp(GaeaRspEvent httpRsp, Context context) {
        if (httpRsp.ct_ == -1) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            } else {
                OpenPageEvent event = new OpenPageEvent();
                event.xhtml_ = xml;
                event.target_ = 1;
                event.isNewWindow_ = false;
                aSend(Module.MODULE_WINMANAGER, event, context);
            }
        } else {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);

            // A body counts as a session timeout only when it contains both the escaped timeout
            // text and "script:reloadapp". The alert then carries the same "script:reloadapp"
            // action to the window manager, instead of the page being delivered.
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            } else if (xml
                    .contains("\u4f1a\u8bdd\u8d85\u65f6" /* 会话超时 */)
                    && (xml.contains("script:reloadapp"))) {
                String RES_MSG_TIP = StringUtil.getResourceString(
                        "res_msg_tip", context);
                String RES_MSG_SESSIONTIMEOUT = StringUtil
                        .getResourceString("res_msg_sessiontimeout", context);
                AlertShowEvent alertMsgevent = new AlertShowEvent(
                        UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
                        RES_MSG_SESSIONTIMEOUT, "script:reloadapp");
                aSend(Module.MODULE_WINMANAGER, alertMsgevent, context);
            } else
                processData(httpRsp, context);
        }
    }

    /**
     * Reads the server's latest version for an app and compares it with the installed config.xml.
     * That comparison decides whether to download (command 2), query for an incremental package
     * (command 10 for the "update_" id), or finish by forwarding the original event. It only acts
     * when ct_ is 6 or -1. For any other ct_, only isSpecialAppLoading is cleared.
     */
    private void processQueryLatestAppRsp(final GaeaRspEvent httpRsp,
            final Context context) {
        // Cleared before any check, so the flag is reset even for fault or ignored responses.
        Global.getGlobal().isSpecialAppLoading = false;

        // ct_ 6 is the only case that parses the body. A fault is shown on the handler thread, the
        // dialog is closed and pEvent_ is dropped.
        if (httpRsp.ct_ == 6) {
            final String faultXml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            if (Utils.isHtmlFault(faultXml, code, sbmsg, faultactor, detail)) {

                Utils.openPageHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ForeGroundConnectManager.mProgressDialog != null) {
                            ForeGroundConnectManager.mProgressDialog
                                    .dismiss();
                            ForeGroundConnectManager.mProgressDialog = null;
                        }
                        Utils.showHtmlFault(sbmsg.toString(), code.toString(),
                                context);
                        httpRsp.pEvent_ = null;
                    }
                });
            } else {
                // Both latestversion and msg must be present. Otherwise no branch runs, the dialog
                // stays open and pEvent_ is kept. The msg text is read but not used.
                final DomElement Root = DomParser
                        .parseXmlText(new String(httpRsp.httpBody));
                if (Root != null) {
                    DomElement domLatestversion = Root
                            .selectChildNode("latestversion");
                    DomElement domMsg = Root.selectChildNode("msg");
                    if (domLatestversion != null && domMsg != null) {
                        String version = domLatestversion.getText();
                        domMsg.getText();

                        String configXmlFilePath = "";
                        // The "update_" prefix is stripped so that an incremental query compares
                        // against the base app's installed config.xml.
                        if (httpRsp.appId_.startsWith("update_")) {
                            configXmlFilePath = Utils.getFileFullPath(
                                    httpRsp.appId_.substring(7), "config.xml",
                                    "", null);
                        } else {
                            configXmlFilePath = Utils.getFileFullPath(
                                    httpRsp.appId_, "config.xml", "", null);
                        }
                        DomElement appDomElement = DomParser.parseXmlFile(
                                configXmlFilePath, context);
                        if (appDomElement != null) {
                            DomElement domVersion = null;
                            domVersion = appDomElement
                                    .selectChildNode("version");

                            final String Appversion = domVersion.getText();

                            // The server version comes first and the installed version second. A
                            // positive result leads to a download. Zero or less, or an empty
                            // server version, counts as up to date.
                            int ret = Utils.compareVersion(version, Appversion);

                            if (ret <= 0 || version.length() <= 0) {

                                // A full app that is up to date still gets a command 10 request
                                // for its "update_" id, sent at once on this thread. Only the
                                // incremental query's own up-to-date answer ends the loop.
                                if (httpRsp.isIncUpdata == false) {

                                    GaeaReqEvent gaeaReqEvent = new GaeaReqEvent(
                                            "update_" + httpRsp.appId_,
                                            10);
                                    gaeaReqEvent.hashMap_.add("appid",
                                            gaeaReqEvent.appId_);
                                    gaeaReqEvent.hashMap_.add("appversion",
                                            Appversion);
                                    gaeaReqEvent.isIncUpdata = true;
                                    gaeaReqEvent.pEvent_ = httpRsp.pEvent_;
                                    gaeaReqEvent.isHomepageUseNet_ = httpRsp.isHomepageUseNet_;
                                    BackGroundConnectManager.getInstance()
                                            .handleHttpReqEvent(gaeaReqEvent,
                                                    context);
                                    httpRsp.pEvent_ = null;
                                } else {

                                    // This is where the loop ends when nothing newer exists. The
                                    // dialog is closed, and the original event goes to the data
                                    // manager as a ConnentURLEvent or OpenLinkEvent, chosen by
                                    // isHomepageUseNet_.
                                    Utils.openPageHander.post(new Runnable() {
                                        public void run() {
                                            if (ForeGroundConnectManager.mProgressDialog != null) {
                                                Log.i("应用版本查询结束隐藏ProgressDialog");
                                                ForeGroundConnectManager.mProgressDialog
                                                        .dismiss();
                                                ForeGroundConnectManager.mProgressDialog = null;
                                            }
                                            if (httpRsp.isHomepageUseNet_ == true) {
                                                ConnentURLEvent event = (ConnentURLEvent) httpRsp.pEvent_;
                                                aSend(Module.MODULE_DATAMANAGER, event, context);
                                            } else {
                                                Log.i("应用版本查询结束,数据处理");
                                                OpenLinkEvent event = (OpenLinkEvent) httpRsp.pEvent_;
                                                aSend(Module.MODULE_DATAMANAGER, event, context);
                                            }
                                            httpRsp.pEvent_ = null;
                                        }
                                    });
                                }
                            } else if (ret > 0) {

                                // The dialog text is "res_msg_start" for an "update_" id and
                                // "res_msg_download" otherwise, with the same showTxtInfo flag
                                // choice as elsewhere.
                                Utils.openPageHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ForeGroundConnectManager.mProgressDialog != null) {

                                            String RES_MSG_ENTERAPP = "";
                                            if (httpRsp.appId_
                                                    .startsWith("update_")) {
                                                RES_MSG_ENTERAPP = StringUtil
                                                        .getResourceString(
                                                                "res_msg_start",
                                                                context);
                                            } else {
                                                RES_MSG_ENTERAPP = StringUtil
                                                        .getResourceString(
                                                                "res_msg_download",
                                                                context);
                                            }

                                            if (Global.getGlobal().specifiedAppid_
                                                    .length() > 0) {
                                                ForeGroundConnectManager.mProgressDialog
                                                        .showTxtInfo(RES_MSG_ENTERAPP,
                                                                false, true);
                                            } else
                                                ForeGroundConnectManager.mProgressDialog
                                                        .showTxtInfo(RES_MSG_ENTERAPP,
                                                                true, false);

                                        }

                                        // The command 2 request takes the server version and keeps
                                        // the "update_" id as is. isIncUpdata follows the prefix
                                        // and isCTProcess is set, so its response is installed by
                                        // processCTSrvmngRsp. It goes straight to the background
                                        // manager.
                                        GaeaReqEvent httpEvent = new GaeaReqEvent(
                                                httpRsp.appId_,
                                                2);
                                        if (httpEvent.hashMap_ == null)
                                            httpEvent.hashMap_ = new LinkeHashMap();
                                        httpEvent.hashMap_.add("appid",
                                                httpRsp.appId_);
                                        httpEvent.appVersion_ = version;
                                        httpEvent.pEvent_ = httpRsp.pEvent_;
                                        httpEvent.isHomepageUseNet_ = httpRsp.isHomepageUseNet_;
                                        if (httpRsp.appId_
                                                .startsWith("update_")) {
                                            httpEvent.isIncUpdata = true;
                                        } else {
                                            httpEvent.isIncUpdata = false;
                                        }
                                        httpEvent.isCTProcess = true;
                                        BackGroundConnectManager.getInstance()
                                                .handleHttpReqEvent(httpEvent,
                                                        context);
                                        httpRsp.pEvent_ = null;
                                    }
                                });
                            }
                        }
                    }
                }
                // The parsed tree is released whichever branch ran. The posted runnables capture
                // strings, not Root.
                if (Root != null)
                    Root.release();
            }
        } else if (httpRsp.ct_ == -1) {
            // With ct_ -1 the load is abandoned silently. pEvent_ is dropped and the dialog is
            // left as it is.
            httpRsp.pEvent_ = null;
        }
    }

    /**
     * Shared by processGetClientVersion and processGetAlllVersion. The posted runnables read these
     * fields when they run, not when they were posted.
     */
    private String latestversion;
    private boolean isforce;

    /**
     * Handles command 12. For the wrapped first-connect check (isDefaultLatestClient_), it parses
     * force, latestversion, msg and url. It either prompts for a client upgrade or resumes the
     * original request through handleEvent. Other command 12 responses go back to the source
     * module.
     */
    private void processGetClientVersion(final GaeaRspEvent httpRsp,
            final Context context) {
        // Cleared before any parsing, so even a failed or empty check stops further requests from
        // being wrapped.
        isFirstConnect_ = false;
        if (httpRsp.isDefaultLatestClient_ == true) {
            final String RES_MSG_UPGARDETIP = StringUtil.getResourceString(
                    "res_msg_upgradetip", context);
            // An empty body means there is no version information, so the original request is
            // resumed at once.
            if (httpRsp.httpBody.length > 0) {
                String xml = new String(httpRsp.httpBody);
                StringBuffer code = new StringBuffer("-1");
                StringBuffer sbmsg = new StringBuffer();
                StringBuffer faultactor = new StringBuffer();
                StringBuffer detail = new StringBuffer();
                if (Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail)) {

                    Utils.openPageHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ForeGroundConnectManager.mProgressDialog != null) {
                                ForeGroundConnectManager.mProgressDialog
                                        .dismiss();
                                ForeGroundConnectManager.mProgressDialog = null;
                            }
                            Utils.showHtmlFault(sbmsg.toString(), code
                                    .toString(), context);
                            httpRsp.pEvent_ = null;
                        }
                    });
                } else {

                    // latestversion and isforce are reset before parsing, so missing nodes leave
                    // "" and false. If the text does not parse, the original request is resumed.
                    DomElement root = DomParser.parseXmlText(xml);
                    latestversion = "";
                    String msg = "";
                    isforce = false;
                    if (root != null) {

                        // Only the text "1", in any case, makes the upgrade forced. Any other
                        // value or a missing node means an optional prompt.
                        DomElement forceDom = root.selectChildNode("force");
                        if (forceDom != null) {
                            String text = forceDom.getText();
                            if (text.equalsIgnoreCase("1"))
                                isforce = true;

                        }
                        DomElement latestversionDom = root
                                .selectChildNode("latestversion");
                        if (latestversionDom != null)
                            latestversion = latestversionDom.getText();

                        DomElement msgDom = root.selectChildNode("msg");
                        if (msgDom != null)
                            msg = msgDom.getText().replace("\r\n", "\n");

                        // The update URL is stored on the logic manager module for later use by
                        // the update action. A missing url node leaves any earlier value in place.
                        DomElement urlDom = root.selectChildNode("url");
                        if (urlDom != null) {
                            String url = urlDom.getText();
                            LogicManagerModule module = (LogicManagerModule) EventManager
                                    .getInstance().getModule(
                                            Module.MODULE_LOGICMANAGER);
                            module.clientUpdateUrl_ = url;
                        }
                        // The message is built as version label, colon, latestversion, newline,
                        // then description label, colon, msg, newline. Example: latestversion 2.1
                        // and msg "Fixes" produce two lines ending in 2.1 and Fixes. The forced
                        // branch appends the upgrade text afterwards.
                        final StringBuffer sb = new StringBuffer();
                        String RES_MSG_EDITION = StringUtil.getResourceString(
                                "res_msg_version", context);
                        String RES_MSG_SUMMARY = StringUtil.getResourceString(
                                "res_msg_description", context);
                        sb.append(RES_MSG_EDITION).append(":").append(
                                latestversion).append("\n");
                        sb.append(RES_MSG_SUMMARY).append(":").append(msg)
                                .append("\n");
                        String localVersion = Global.getGlobal()
                                .getSoftwareVersion();

                        // A negative result, with the local version first, triggers the upgrade
                        // prompt. The accept action is "script:application.update.show#" plus
                        // latestversion, for example "...#2.1".
                        if (Utils.compareVersion(localVersion, latestversion) < 0) {

                            Utils.openPageHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ForeGroundConnectManager.mProgressDialog != null) {
                                        ForeGroundConnectManager.mProgressDialog
                                                .dismiss();
                                        ForeGroundConnectManager.mProgressDialog = null;
                                    }
                                    if (isforce) {
                                        String RES_MSG_UPGRADE = StringUtil
                                                .getResourceString(
                                                        "res_msg_upgrade",
                                                        context);
                                        sb.append(RES_MSG_UPGRADE);

                                        AlertShowEvent alertMsgevent = new AlertShowEvent(
                                                UIbase.AlertType.ALERT_INFO,
                                                RES_MSG_UPGARDETIP, sb
                                                        .toString(),
                                                "script:application.update.show#"
                                                        + latestversion);
                                        aSend(Module.MODULE_WINMANAGER,
                                                alertMsgevent, context);
                                    } else {

                                        // For an optional upgrade, declining goes on to
                                        // "script:srvmng.start.welcomestart" only when the context
                                        // is the WelcomeActivity or a specific app id is set.
                                        // Otherwise the cancel action is empty.
                                        String cancelNextAction = "";
                                        if ((context instanceof WelcomeActivity)
                                                || (Global.getGlobal().specifiedAppid_
                                                        .length() > 0))
                                            cancelNextAction = "script:srvmng.start.welcomestart";
                                        Utils.showAskAlert(RES_MSG_UPGARDETIP,
                                                sb.toString(),
                                                "script:application.update.show#"
                                                        + latestversion,
                                                context, null,
                                                cancelNextAction);
                                    }
                                    httpRsp.pEvent_ = null;
                                }
                            });
                        } else {
                            // When no upgrade is needed, the event in pEvent_ re-enters
                            // handleEvent on this thread. With isFirstConnect_ now false, it is
                            // dispatched directly.
                            handleEvent((EventObj) httpRsp.pEvent_, context);
                        }
                        root.release();
                    } else {
                        handleEvent((EventObj) httpRsp.pEvent_, context);
                    }
                }
            } else {
                handleEvent((EventObj) httpRsp.pEvent_, context);
            }
        } else
            processData(httpRsp, context);
    }

    /**
     * Handles command 23, a combined answer that can cover the client, the app and an incremental
     * app package. It checks them in that order, and the first newer version found posts its
     * action and returns. If none is newer, or the expected nodes are missing, the final runnable
     * clears isSpecialAppLoading and forwards the original event.
     */
    private void processGetAlllVersion(final GaeaRspEvent httpRsp,
            final Context context) {
        isFirstConnect_ = false;
        String xml = new String(httpRsp.httpBody);
        Log.i("getAllVersion xml =" + xml);
        DomElement root = DomParser.parseXmlText(xml);

        // The app and updateapp checks sit inside the client node's checks. They only run when a
        // client node with latestversion exists and the client itself is not newer.
        if (root != null) {
            DomElement clientDom = root.selectChildNode("client");
            if (clientDom != null) {
                DomElement versionDom = clientDom
                        .selectChildNode("latestversion");
                if (versionDom != null) {
                    String localVersion = Global.getGlobal().getSoftwareVersion();
                    latestversion = versionDom.getText();

                    int ret = Utils.compareVersion(localVersion, latestversion); 
                    // A newer client takes priority over any app update. The posted prompt is
                    // built the same way as in processGetClientVersion, and the app is not loaded.
                    if (ret < 0) {
                        Utils.openPageHander.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ForeGroundConnectManager.mProgressDialog != null) {
                                    ForeGroundConnectManager.mProgressDialog
                                            .dismiss();
                                    ForeGroundConnectManager.mProgressDialog = null;
                                }
                                final String RES_MSG_UPGARDETIP = StringUtil
                                        .getResourceString("res_msg_upgradetip",
                                                context);

                                final StringBuffer sb = new StringBuffer();
                                String msg = "";

                                isforce = false;
                                DomElement msgDom = clientDom
                                        .selectChildNode("msg");
                                if (msgDom != null) {
                                    msg = msgDom.getText().replace("\r\n", "\n");
                                }
                                DomElement urlDom = clientDom
                                        .selectChildNode("url");
                                if (urlDom != null) {
                                    LogicManagerModule module = (LogicManagerModule) EventManager
                                            .getInstance().getModule(
                                                    Module.MODULE_LOGICMANAGER);
                                    module.clientUpdateUrl_ = urlDom.getText();
                                }
                                DomElement forceDom = clientDom
                                        .selectChildNode("force");
                                if (forceDom != null) {
                                    isforce = forceDom.getText()
                                            .equalsIgnoreCase("1");
                                }
                                String RES_MSG_EDITION = StringUtil
                                        .getResourceString("res_msg_version",
                                                context);
                                String RES_MSG_SUMMARY = StringUtil
                                        .getResourceString(
                                                "res_msg_description", context);
                                sb.append(RES_MSG_EDITION).append(":").append(
                                        latestversion).append("\n");
                                sb.append(RES_MSG_SUMMARY).append(":").append(
                                        msg).append("\n");

                                if (isforce) {
                                    String RES_MSG_UPGRADE = StringUtil
                                            .getResourceString(
                                                    "res_msg_upgrade", context);
                                    sb.append(RES_MSG_UPGRADE);

                                    AlertShowEvent alertMsgevent = new AlertShowEvent(
                                            UIbase.AlertType.ALERT_INFO,
                                            RES_MSG_UPGARDETIP,
                                            sb.toString(),
                                            "script:application.update.show#"
                                                    + latestversion);
                                    aSend(Module.MODULE_WINMANAGER,
                                            alertMsgevent, context);
                                } else {

                                    String cancelNextAction = "";
                                    if ((context instanceof WelcomeActivity)
                                            || (Global.getGlobal().specifiedAppid_
                                                    .length() > 0))
                                        cancelNextAction = "script:srvmng.start.welcomestart";
                                    Utils.showAskAlert(RES_MSG_UPGARDETIP, sb
                                            .toString(), "script:application.update.show#"
                                            + latestversion, context, null,
                                            cancelNextAction);
                                }
                                httpRsp.pEvent_ = null;
                            }
                        });
                        return;
                    }
                    // The app version is compared against appVersion_ from the response, not
                    // against config.xml. A newer app posts a full command 2 download with
                    // isCTProcess set.
                    DomElement appDom = root.selectChildNode("app");
                    if (appDom != null) {
                        DomElement versionDom1 = appDom
                                .selectChildNode("latestversion");
                        if (versionDom1 != null) {
                            String localVersion1 = httpRsp.appVersion_;
                            latestversion = versionDom1.getText();

                            int appRet = Utils.compareVersion(localVersion1, latestversion); 
                            if (appRet < 0) {
                                Utils.openPageHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ForeGroundConnectManager.mProgressDialog != null) {

                                            String RES_MSG_ENTERAPP = StringUtil
                                                    .getResourceString(
                                                            "res_msg_download", context);

                                            if (Global.getGlobal().specifiedAppid_
                                                    .length() > 0) {
                                                ForeGroundConnectManager.mProgressDialog
                                                        .showTxtInfo(RES_MSG_ENTERAPP,
                                                                false, true);
                                            } else
                                                ForeGroundConnectManager.mProgressDialog
                                                        .showTxtInfo(RES_MSG_ENTERAPP,
                                                                true, false);
                                        }

                                        GaeaReqEvent httpEvent = new GaeaReqEvent(
                                                httpRsp.appId_,
                                                2);
                                        if (httpEvent.hashMap_ == null)
                                            httpEvent.hashMap_ = new LinkeHashMap();
                                        httpEvent.hashMap_.add("appid", httpRsp.appId_);

                                        httpEvent.appVersion_ = latestversion;
                                        httpEvent.pEvent_ = httpRsp.pEvent_;
                                        httpEvent.isHomepageUseNet_ = httpRsp.isHomepageUseNet_;
                                        httpEvent.isIncUpdata = false;
                                        httpEvent.isCTProcess = true;
                                        // When the app node has a url, it is passed in formData_
                                        // with isAppointUrl set. The download then uses that
                                        // address.
                                        DomElement urlDom = appDom
                                                                .selectChildNode("url");
                                        if (urlDom != null && urlDom.getText() != null){
                                            httpEvent.isAppointUrl = true;
                                            httpEvent.formData_.add("url",urlDom.getText());
                                        }
                                        BackGroundConnectManager.getInstance()
                                                .handleHttpReqEvent(httpEvent, context);
                                        httpRsp.pEvent_ = null;
                                    }
                                });
                                return;
                            }
                            // updateapp is only consulted when the app is not newer. A newer
                            // package there posts an incremental command 2 for the "update_" id,
                            // with its own optional url.
                            DomElement updataDom = root.selectChildNode("updateapp");
                            if (updataDom != null) {
                                versionDom1 = updataDom
                                        .selectChildNode("latestversion");
                                if (versionDom1 != null) {
                                    localVersion1 = httpRsp.appVersion_;
                                    latestversion = versionDom1.getText();
                                    if (Utils
                                            .compareVersion(localVersion1,
                                                    latestversion) < 0) {
                                        Utils.openPageHander.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ForeGroundConnectManager.mProgressDialog != null) {
                                                    String RES_MSG_ENTERAPP = StringUtil
                                                            .getResourceString(
                                                                    "res_msg_start",
                                                                    context);

                                                    if (Global.getGlobal().specifiedAppid_
                                                            .length() > 0) {
                                                        ForeGroundConnectManager.mProgressDialog
                                                                .showTxtInfo(RES_MSG_ENTERAPP,
                                                                        false, true);
                                                    } else
                                                        ForeGroundConnectManager.mProgressDialog
                                                                .showTxtInfo(RES_MSG_ENTERAPP,
                                                                        true, false);

                                                }
                                                // The "update_" id is also used as the appid
                                                // parameter. isIncUpdata is true, so
                                                // processCTSrvmngRsp later installs it as
                                                // incremental and forwards the event.
                                                GaeaReqEvent httpEvent = new GaeaReqEvent(
                                                        "update_" + httpRsp.appId_,
                                                        2);
                                                if (httpEvent.hashMap_ == null)
                                                    httpEvent.hashMap_ = new LinkeHashMap();
                                                httpEvent.hashMap_.add("appid",
                                                        httpEvent.appId_);

                                                httpEvent.appVersion_ = latestversion;
                                                httpEvent.pEvent_ = httpRsp.pEvent_;
                                                httpEvent.isHomepageUseNet_ = httpRsp.isHomepageUseNet_;
                                                httpEvent.isIncUpdata = true;
                                                httpEvent.isCTProcess = true;
                                                DomElement urlDom = updataDom.selectChildNode("url");
                                                if (urlDom != null && urlDom.getText() != null){
                                                    httpEvent.isAppointUrl = true;
                                                    httpEvent.formData_.add("url",urlDom.getText());
                                                }
                                                BackGroundConnectManager.getInstance()
                                                        .handleHttpReqEvent(httpEvent,
                                                                context);
                                                httpRsp.pEvent_ = null;
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when nothing newer was found or nodes were missing. The original event is
        // forwarded before the dialog is closed, and isSpecialAppLoading is reset on the handler
        // thread.
        Utils.openPageHander.post(new Runnable() {
            @Override
            public void run() {
                Global.getGlobal().isSpecialAppLoading = false;
                if (httpRsp.isHomepageUseNet_ == true) {
                    ConnentURLEvent event = (ConnentURLEvent) httpRsp.pEvent_;
                    aSend(Module.MODULE_DATAMANAGER, event, context);
                } else {
                    OpenLinkEvent event = (OpenLinkEvent) httpRsp.pEvent_;
                    aSend(Module.MODULE_DATAMANAGER, event, context);
                }
                httpRsp.pEvent_ = null;
                if (ForeGroundConnectManager.mProgressDialog != null) {
                    ForeGroundConnectManager.mProgressDialog.dismiss();
                    ForeGroundConnectManager.mProgressDialog = null;
                }
            }
        });

    }

    /**
     * Handles command 4. When ct_ is -1, the body is shown as a fault or a page. When ct_ is 6,
     * the body is only checked for a fault, and a non-fault body is ignored. When ct_ is 5, the
     * downloaded file at tmpFilename_ is passed to AppUpdate. Other ct_ values do nothing.
     */
    private void processDownLoadClientRsp(GaeaRspEvent httpRsp, Context context) {
        if (httpRsp.ct_ == -1) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            } else {
                OpenPageEvent event = new OpenPageEvent();
                event.xhtml_ = xml;
                event.target_ = 1;
                event.isNewWindow_ = false;
                aSend(Module.MODULE_WINMANAGER, event, context);
            }
        } else if (httpRsp.ct_ == 6) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            }
        } else if (httpRsp.ct_ == 5) {

            // The downloaded client file is processed on the calling thread.
            AppUpdate.processAppUpdateFile(httpRsp.tmpFilename_);
        }
    }

    /**
     * Handles command 9 when isOpenFile is false. Whatever ct_ is, the body is shown either as a
     * fault or as a page in the current window, and nothing returns to the source module.
     */
    private void processDownLoadFileRsp(GaeaRspEvent httpRsp, Context context) {

        String xml = new String(httpRsp.httpBody);
        StringBuffer code = new StringBuffer("-1");
        StringBuffer sbmsg = new StringBuffer();
        StringBuffer faultactor = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
        if (flag) {
            Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
        } else {
            OpenPageEvent event = new OpenPageEvent();
            event.xhtml_ = xml;
            event.target_ = 1;
            event.isNewWindow_ = false;
            aSend(Module.MODULE_WINMANAGER, event, context);
        }
    }

    /**
     * Handles command 9 when isOpenFile is true. A fault with ct_ -1 or 6 is shown and stops
     * delivery. Every other case reaches processData.
     */
    private void processOpenFileRsp(GaeaRspEvent httpRsp, Context context) {
        if (httpRsp.ct_ == -1) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
                return;
            } else {
                // Relabels a -1 content type to 1 before delivery, so the source module never sees
                // -1 on this path.
                if (httpRsp.ct_ == -1)
                    httpRsp.ct_ = 1;
            }
        } else if (httpRsp.ct_ == 6) {

            // With ct_ 6, a non-fault body is delivered unchanged, keeping ct_ at 6.
            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
                return;
            }
        }
        // Other ct_ values skip the fault check and are delivered as they are.
        processData(httpRsp, context);
    }

    /**
     * Handles command 7 submit responses. A blank body is ignored, so the source module gets
     * nothing. A fault is shown. Otherwise ct_ -1 becomes 1 and the response goes to the source
     * module.
     */
    private void processSubmitRsp(GaeaRspEvent httpRsp, Context context) {

        String xml = new String(httpRsp.httpBody);
        if (xml == null || xml.trim().length() == 0) {
        } else {

            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
            } else {
                // Only -1 is rewritten. Other content types reach the source module unchanged.
                if (httpRsp.ct_ == -1) {
                    httpRsp.ct_ = 1;
                }

                processData(httpRsp, context);
            }
        }
    }

    /**
     * Handles command 6. It follows the same rules as processOpenFileRsp: a fault with ct_ -1 or 6
     * is shown and stops delivery, ct_ -1 is relabelled 1, and everything else goes to the source
     * module.
     */
    private void processOpenUrlRsp(GaeaRspEvent httpRsp, Context context) {
        if (httpRsp.ct_ == -1) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
                return;
            } else {
                if (httpRsp.ct_ == -1)
                    httpRsp.ct_ = 1;
            }
        } else if (httpRsp.ct_ == 6) {

            String xml = new String(httpRsp.httpBody);
            StringBuffer code = new StringBuffer("-1");
            StringBuffer sbmsg = new StringBuffer();
            StringBuffer faultactor = new StringBuffer();
            StringBuffer detail = new StringBuffer();
            boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor,
                    detail);
            if (flag) {
                Utils.showHtmlFault(sbmsg.toString(), code.toString(), context);
                return;
            }
        }
        // Reached by non-fault -1 and 6 bodies and by any other ct_, which is delivered without a
        // fault check.
        processData(httpRsp, context);
    }
}
