/*
 * Lets the user upload the app log after confirming in a dialog. Clicking the upload button opens
 * a confirm dialog; its confirm button shows a progress dialog and starts a worker thread. That
 * thread builds the upload request from the log path and the stored token, then hands it to an
 * HTTP thread. The result comes back as a message on customLoginHandler, which closes the progress
 * dialog and shows a one-button dialog saying whether the upload succeeded.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqUploadLogEvt;
import com.welmerex.custom.login.http.event.RspUploadLogEvt;
import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;

/**
 * 上传日志界面
 * 
 *
 */
public class UploadLogActivity extends Activity implements View.OnClickListener
{
    /**
     * Created anew for each upload in toexcuteuploadLog and dismissed by the handler when the
     * result arrives, so the handler relies on an upload having been started first.
     */
    private CustomDialog progressDialog = null;
    /**
     * Holds whichever dialog is current: first the confirm dialog, later the result dialog. The
     * listeners read this field when clicked, so they dismiss the dialog the field holds at that
     * moment.
     */
    private MyAlertDialog alertDialog = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.cuslogin_layout_uploadlog);
        initView();
    }

    private void initView()
    {
        // The header's left area works as the back button; onClick finishes the activity for it.
        RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
        title.setText("上传日志");
        Button but_uploadlog = (Button) findViewById(R.id.but_uploadlog);
        but_uploadlog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cuslogin_header_left:
                this.finish();
                break;
            case R.id.but_uploadlog:
                // The listener handles two buttons: button1 starts the upload and button2 only
                // closes the dialog.
                alertDialog = new MyAlertDialog(this, "提示", "您确定要上传日志吗?", MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        switch (view.getId())
                        {
                            case R.id.button2:
                                alertDialog.dismiss();
                                break;
                            case R.id.button1:
                                alertDialog.dismiss();
                                // The confirm dialog is dismissed before the upload starts, so the
                                // field can then be replaced by the result dialog.
                                toexcuteuploadLog();
                                break;
                            default:
                                break;
                        }
                    }
                });
                alertDialog.show();
                break;

            default:
                break;
        }
    }

    private void toexcuteuploadLog()
    {
        progressDialog = new CustomDialog(this);
        progressDialog.setMessage("正在上传请稍候...");
        progressDialog.show(false);

        // Reading the log path and preference and building the request happen off the UI thread,
        // after the progress dialog has been shown on the UI thread.
        new Thread()
        {
            public void run()
            {
                Looper.prepare();
                String locPath = JSLocTask.getLogPath();
                // The auth code comes from the stored _token preference; when none is stored, an
                // empty string is sent.
                String auth_code = ActivityUtil.getPreference(UploadLogActivity.this, "_token", "");
                ReqUploadLogEvt taskReq = new ReqUploadLogEvt(auth_code, locPath);
                // customLoginHandler is passed here, and it expects a GET_CUSTOM_UPLOADLOG_EVENT
                // message carrying an RspUploadLogEvt in obj.
                new CustomLoginHttpThread(customLoginHandler, taskReq).start();
            }
        }.start();
    }

    /**
     * Created while the activity is constructed and given no Looper argument, so it binds to the
     * main thread's Looper. Its messages therefore run on the UI thread, where the dialogs may be
     * touched.
     */
    private Handler customLoginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ReqCustomLoginEvent.GET_CUSTOM_UPLOADLOG_EVENT:
                    progressDialog.dismiss();
                    alertDialog = new MyAlertDialog(UploadLogActivity.this, "提示", MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            switch (view.getId())
                            {
                                case R.id.button3:
                                    alertDialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    RspUploadLogEvt customLoginEvt = (RspUploadLogEvt) msg.obj;
                    // Success needs a valid result and a code of exactly "0". For example, code
                    // "1" or a null code both show the failure message, because equals is called
                    // on the literal "0".
                    if (!customLoginEvt.isValidResult() || !"0".equals(customLoginEvt.code))
                    {

                        alertDialog.setMessage("日志上传失败");
                    }
                    else
                    {
                        alertDialog.setMessage("日志上传成功");
                    }
                    alertDialog.show();

                    break;
                default:
                    break;
            }
        }
    };

}
