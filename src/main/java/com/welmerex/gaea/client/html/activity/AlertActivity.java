/*
 * Shows a modal alert or confirm dialog for an AlertPage passed in through ParamStack, then runs
 * whatever follows the user's answer. onCreate pops the launching activity and the AlertPage, and
 * picks the nearest non-alert page below the alert in the active window as parentPageContext_. It
 * then fills the layout and wires the buttons. Each button finishes the dialog, then either calls
 * a script callback or falls back to executeNextActions or executeCancelNextActions, which submit
 * form data or open links against parentPageContext_. onDestroy removes the AlertPage from each
 * window that still holds it.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.Iterator;

public class AlertActivity extends Activity implements View.OnTouchListener {
    /**
     * The page being shown; it stays null when no active window exists, which makes onCreate
     * finish early.
     */
    private AlertPage alertPage_ = null;
    /**
     * Target for follow-up events and links: normally the page under the alert, otherwise the home
     * or top activity.
     */
    private Context parentPageContext_ = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.alert_layout_new);

        TextView okButton = (TextView)findViewById(R.id.button1);
        TextView cancelButton = (TextView)findViewById(R.id.button2);
        TextView oddOkButton = (TextView)findViewById(R.id.button3);
        View divider = findViewById(R.id.id_dialog_divider);
        TextView msgView = (TextView)findViewById(R.id.message);
        ImageView iconView = (ImageView)findViewById(R.id.icon);
        TextView tipView = (TextView)findViewById(R.id.zl_strmainmenu);

        TextPaint tpaint = tipView.getPaint();
        tpaint.setFakeBoldText(true);

        Module m = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
        // This popped activity may replace the parent context below, and it is the one the
        // target=self branch at the end can close.
        Activity act = ParamStack.pop();

        if (m != null) {
            Window win = ((WinManagerModule) m).getActiveWindow();
            if (win != null) {
                // The AlertPage is popped only when an active window exists; otherwise alertPage_
                // stays null.
                alertPage_ = ParamStack.popAlertPage();
                //从window的父页面来取得调用模块
                if(win.getActivePageIndex() > 0) {
                    // Only an index above 0 has a page beneath it; index 0 uses the home activity
                    // instead.
                    HtmlPage parentPage_ = win.getHtmlPages().get(win.getActivePageIndex()-1);
                    // Forces portrait unless the window allows landscape or has the one app id
                    // excluded here.
                    if(!win.supportLand && !win.appId_.equals("home_gaea_setting_pad@welmerex")){//横竖屏
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // Walks further down past stacked alerts. Example: with active index 3 and
                    // pages 2 and 1 both AlertPage, page 0 is taken; if page 0 is also an alert,
                    // the loop stops there and keeps it.
                    int i = 2;
                    while(parentPage_ instanceof AlertPage) {
                        if(win.getActivePageIndex() - i >= 0) {
                            parentPage_ = win.getHtmlPages().get(win.getActivePageIndex()-i);
                            i++;
                        } else {
                            break;
                        }
                    }

                    parentPageContext_ = parentPage_.context;
                    // Copies the parent's non-empty push identifier onto the alert, so a form
                    // submitted from it carries the identifier.
                    if(parentPage_ != null && parentPage_.pushidentifier_ != null && parentPage_.pushidentifier_.length() > 0) {
                        alertPage_.pushidentifier_ = parentPage_.pushidentifier_;
                    }
                    // When the launcher was an AppManagerActivity and the parent is the desktop,
                    // the launcher becomes the parent context.
                    if(act != null && act.getClass().getName().indexOf("AppManagerActivity") >= 0 &&
                            parentPageContext_.getClass().getName().indexOf("AppDesktop") >= 0) {
                        parentPageContext_ = act;
                    }
                } else {
                    parentPageContext_ = AppActivityManager.getHomeActivity();
                }
            }
        }

        //获取不到父页面的时候，就用栈上最上层页面
        if(parentPageContext_ == null || ((Activity)parentPageContext_).isFinishing()) {
            // Also replaces a context whose activity is already finishing, since follow-up links
            // are opened on it.
            parentPageContext_ = AppActivityManager.getTopActivity();
        }

        try{
            // Binds the page to this dialog; if no AlertPage was popped, alertPage_ is null, the
            // call throws, and the dialog closes at once.
            alertPage_.setContext(this);
        }catch (Exception e) {
            finish();
            return;
        }

        String tip = alertPage_.title_;
        String msg = alertPage_.msg_;
        msg = Utils.trim(msg);

        // The info icon is used for every type other than alarm, error and ask.
        int iconId = R.drawable.msgbox_info;
        if (alertPage_.iType_ == UIbase.AlertType.ALERT_ALARM) {
            iconId = R.drawable.msgbox_alarm;
        } else if (alertPage_.iType_ == UIbase.AlertType.ALERT_ERROR) {
            iconId = R.drawable.msgbox_error;
        } else if (alertPage_.iType_ == UIbase.AlertType.ALERT_ASK) {
            iconId = R.drawable.msgbox_ask;
        }

        // The ask type shows the OK and cancel pair and hides the single button; every other type
        // does the reverse.
        if (UIbase.AlertType.ALERT_ASK == alertPage_.iType_) {
            iconView.setImageResource(iconId);
            tipView.setText(tip);
            msgView.setText(msg);
            oddOkButton.setVisibility(View.GONE);

            // The touch listeners only change the pressed colour; clicks still arrive because
            // onTouch returns false.
            okButton.setOnTouchListener(this);
            cancelButton.setOnTouchListener(this);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is finished before the follow-up runs; nothing runs at all when
                    // no parent context was found.
                    AlertActivity.this.finish();
                    if(parentPageContext_ != null) {
                        if(alertPage_.callBackInfo_ != null && alertPage_.callBackInfo_.okCallBackFun_ != null) {
                            try{
                                // A script callback, when set, replaces the next-actions path. It
                                // is called with the script's context, its global object as both
                                // scope and this, and no arguments; any exception it throws is
                                // swallowed.
                                alertPage_.callBackInfo_.okCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), alertPage_.callBackInfo_.jsScript_.glob_, alertPage_.callBackInfo_.jsScript_.glob_, new Object[0]);
                            }catch (Exception e) {
                            }
                        } else {
                            executeNextActions();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertActivity.this.finish();
                    // Cancel runs its callback or cancel actions whether or not a parent context
                    // was found.
                    if(alertPage_.callBackInfo_ != null && alertPage_.callBackInfo_.cancelCallBackFun_ != null) {
                        try{
                            alertPage_.callBackInfo_.cancelCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), alertPage_.callBackInfo_.jsScript_.glob_, alertPage_.callBackInfo_.jsScript_.glob_, new Object[0]);
                        }catch (Exception e) {
                        }
                    } else {
                        executeCancelNextActions();
                    }
                }
            });
        } else {
            // Single-button layout: the pair and their divider are hidden.
            oddOkButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            oddOkButton.setOnTouchListener(this);
            // With a null message, the message view keeps its layout text. Otherwise both branches
            // set the same icon, title, message and OK handler as the ask OK button, minus its
            // parent-context check.
            if (msg == null || msg.equals("\n\t") || msg.equals("")) {
                iconView.setImageResource(iconId);
                tipView.setText(tip);
                if (msg != null) {
                    msgView.setText(msg);
                }

                oddOkButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertActivity.this.finish();
                        if(alertPage_.callBackInfo_ != null && alertPage_.callBackInfo_.okCallBackFun_ != null) {
                            try{
                                alertPage_.callBackInfo_.okCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), alertPage_.callBackInfo_.jsScript_.glob_, alertPage_.callBackInfo_.jsScript_.glob_, new Object[0]);
                            }catch (Exception e) {
                            }
                        } else {
                            executeNextActions();
                        }
                    }
                });
            } else {
                iconView.setImageResource(iconId);
                tipView.setText(tip);
                msgView.setText(msg);
                oddOkButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertActivity.this.finish();
                        if(alertPage_.callBackInfo_ != null && alertPage_.callBackInfo_.okCallBackFun_ != null) {
                            try{
                                alertPage_.callBackInfo_.okCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), alertPage_.callBackInfo_.jsScript_.glob_, alertPage_.callBackInfo_.jsScript_.glob_, new Object[0]);
                            }catch (Exception e) {
                            }
                        } else {
                            executeNextActions();
                        }
                    }
                });
            }
        }

        // With target=self, the launching activity is closed behind the dialog unless it is the
        // desktop. Its page adapter is set to state 1 first; an activity without a page adapter
        // only logs and is still finished.
        if("self".equals(this.getIntent().getStringExtra("target"))
                && act != null && act.getClass().getName().indexOf("AppDesktop") < 0) {
            try{
                HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(act);
                adapter.setState((short) 1);
            }catch (Exception e) {
                Log.d("是直接进入应用的act不属于基本page");
            }
            act.finish();
        }
        // The page lock is cleared only after the dialog is fully set up; the activity is then
        // registered, and onDestroy removes it.
        alertPage_.pageLock = false;
        AppActivityManager.addActivity(this);

    }

    /**
     * With form data, builds one SubmitFormEvent and posts it to the parent context; without form
     * data, opens each non-empty next-action link in order.
     */
    private void executeNextActions() {
        if (alertPage_.data_ != null) {
            SubmitFormEvent event = new SubmitFormEvent();
            event.url_ = "";
            event.enctype_ = "";// 非multipart/form-data
            event.charset_ = alertPage_.charset_;
            event.method_ = alertPage_.method_;
            event.pushidentifier_ = alertPage_.pushidentifier_;
            if(alertPage_.appid_ != null && alertPage_.appid_.length() > 0) {
                event.appId_ = alertPage_.appid_;
            }else {
                event.appId_ ="";
            }
            // Each pass overwrites url and target, so only the last next action's link is
            // submitted; with no next actions, url stays empty.
            for (int i = 0; i < alertPage_.nextActions_.size(); i++) {
                AttributeLink link = alertPage_.nextActions_.get(i);
                event.url_ = link.href_.trim();
                event.target_ = link.target_.shortValue();
            }
            if (event.url_ == null) {
                event.url_ = "";
            }

            // The event is posted only when an app id is set; otherwise nothing is sent and data_
            // is kept.
            if (event.appId_.length() > 0) {
                if (event.url_.length() > 0) {
                    event.formData_.add("url", event.url_);
                }
                // Form fields are sent as codes: enctype 1 for plain or 2 for multipart, charset
                // GB2312 when empty, and method 2 for post or 1 otherwise. enctype_ is set to
                // empty above, so enctype 1 is always sent.
                if (event.enctype_.length() <= 0) {
                    event.formData_.add("enctype", "1");// 非multipart/form-data
                } else {
                    if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
                        event.formData_.add("enctype", "2");// multipart/form-data
                    } else {
                        event.formData_.add("enctype", "1");// 非multipart/form-data
                    }
                }
                //charset
                event.formData_.add("charset", "".equals(event.charset_)?"GB2312":event.charset_);
                //method
                if (event.method_.length() <= 0) {
                    event.formData_.add("method", "1");// get
                } else {
                    if (event.method_.equalsIgnoreCase("post")) {
                        event.formData_.add("method", "2");// post
                    } else {
                        event.formData_.add("method", "1");// get
                    }
                }

                // Text values go into formData_ under '#key'. A value starting with tempfilepath:
                // names a file: tempfilepath:/a/b.jpg gives /a/b.jpg. If that file exists,
                // '@key.filename' with its short name and '@key.data=<byte length>' with the path
                // go into specialFormData_; a missing file adds nothing.
                for (Iterator<String> data_keyIt = alertPage_.data_.keySet().iterator();data_keyIt.hasNext();) {

                    String key = data_keyIt.next();
                    String value = alertPage_.data_.get(key);
                    StringBuffer keydata = new StringBuffer();
                    keydata.append('#').append(key);// #表明是文本框中的数据
                    if (value != null && value.startsWith("tempfilepath:")) {
                        // 13 is the length of the prefix tempfilepath:.
                        String strvaluedata = value.substring(13);
                        File fi = new File(strvaluedata);
                        if (fi.exists()) {
                            String FileName;
                            keydata.delete(0, keydata.length());
                            keydata.append('@').append(key).append(".filename");
                            // 获取文件名
                            FileName = FileUtil.getFileShortName(strvaluedata);
                            event.specialFormData_.add(keydata.toString(),FileName);

                            keydata.delete(0, keydata.length());
                            keydata.append('@').append(key).append(".data=").append(
                                            fi.length());
                            event.specialFormData_.add(keydata.toString(),
                                    strvaluedata);
                        }
                    } else {
                        event.formData_.add(keydata.toString(), value);
                    }
                }
                // Clearing and dropping the data sends any later call down the link branch instead
                // of resubmitting.
                alertPage_.data_.clear();
                alertPage_.data_ = null;

                EventManager.getInstance().postEvent(
                        1, event,
                        parentPageContext_);

            }
        } else {
            if (alertPage_ != null && alertPage_.nextActions_ != null) {
                for (int i = 0; i < alertPage_.nextActions_.size(); i++) {
                    AttributeLink link = alertPage_.nextActions_.get(i);
                    // Empty hrefs are skipped; the others are rewritten in place to absolute form
                    // before opening, so the stored link changes too.
                    if (link.href_.length() > 0) {
                        //获取绝对路径
                        link.href_ = alertPage_.getUrlPath(link.href_);

                        // 处理默认确定事件
                        alertPage_.handleLinkOpen(link, null, false, (Activity)parentPageContext_);
                    }
                }
            }
        }
    }

    /**
     * A non-empty cancelNextAction_ URL wins and opens as a new blank-target link. Only without it
     * are the cancelActions_ links opened, each made absolute in place first.
     */
    private void executeCancelNextActions() {
        if (alertPage_ != null && alertPage_.cancelNextAction_ != null && alertPage_.cancelNextAction_.length() > 0) {
            //获取绝对路径
            String url = alertPage_.getUrlPath(alertPage_.cancelNextAction_);
            AttributeLink link = new AttributeLink(url, AttributeLink.TARGET_BLANK);
            alertPage_.handleLinkOpen(link, null, false, (Activity)parentPageContext_);
        } else {
            if (alertPage_ != null && alertPage_.cancelActions_ != null) {
                for (int i = 0; i < alertPage_.cancelActions_.size(); i++) {
                    AttributeLink link = alertPage_.cancelActions_.get(i);
                    if (link.href_.length() > 0) {
                        //获取绝对路径
                        link.href_ = alertPage_.getUrlPath(link.href_);
                        // 处理默认取消事件
                        alertPage_.handleLinkOpen(link, null, false, (Activity)parentPageContext_);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so no key, Back included, gets the default
        // Activity handling here.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (alertPage_ != null) {
            // Clears the page's last opened link each time the dialog returns to the foreground.
            alertPage_.lastLink = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.removeActivity(this);
        WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
        if(wmg != null) {
            int winSize = wmg.getWindowsCount();
            // Walks windows from last to first, so removing index i does not shift windows not yet
            // visited.
            for (int i=winSize-1;i >= 0;i--) {
                Window win = wmg.getWindows().get(i);
                if (win != null) {
                    int pageIndex = win.getHtmlPages().indexOf(alertPage_);
                    if (pageIndex >= 0) {
                        wmg.closeActivePage(win, alertPage_);
                        // A window left with no active page is dropped. If it sat at or below the
                        // active index, that index moves down, e.g. active 2 with window 1 removed
                        // gives 1.
                        if (win.getActivePageIndex() < 0) {
                            wmg.getWindows().remove(i);
                            if (i <= wmg.activeWindowIndex_) {
                                wmg.activeWindowIndex_--;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Darker grey while pressed, back to the light grey on release or cancel.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.rgb(230,230,230));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(Color.rgb(247,247,247));
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listeners still fire.
        return false;
    }
}
