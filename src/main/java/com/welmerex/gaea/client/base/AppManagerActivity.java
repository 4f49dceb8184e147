/*
 * Shows the app-management screen: a list of server-side apps, with taskbar back and home buttons
 * that both just close it. onCreate has the shared AppManager set up its server app list before
 * the AppAdapter is attached, then asks SrvManager to process the service list. onDestroy clears
 * that shared manager and deregisters the activity. A private responder confirms installs with a
 * toast and opens install and uninstall dialogs bound to this activity.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.common.AppAdapter;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.StringUtil;

public class AppManagerActivity extends Activity {
  private com.welmerex.gaea.client.common.AppManager mWidgetManager;

  public static LinearLayout listButton;

  public static final String COMMAND_GETLICENSE = "license";
  public static final String COMMAND_APPUPDATE ="AppUpdate";
  public static final String COMMAND_SRVMNG_GETSERVICE = "getservice@srvmng";
  public static final String COMMAND_SRVMNG_LIST = "listservice@srvmng";
  private AppResponder appResponder;
  
  public AppResponder getAppResponder() {
      return appResponder;
  }

  public void setAppResponder(AppResponder appResponder) {
      this.appResponder = appResponder;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setAppResponder(new MyAppResponder(this));
      // requestWindowFeature has to come before setContentView, or Android rejects it.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Portrait is forced unless the global supportLandscape flag is set.
      if (!Global.getGlobal().supportLandscape)
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      setContentView(R.layout.manage_main);
      
      ImageView deskTopTaskBarGoBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
      deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
          }
      });
      ImageView deskTopTaskBarGoHome = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
      deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
          }

          
      });
      TextView titleText =(TextView) findViewById(R.id.desktop_taskbar_text);
      titleText.setText(getTitle());
      
      ListView list =(ListView) findViewById(R.id.widget_list);
      mWidgetManager = com.welmerex.gaea.client.common.AppManager.getInstance();
      // Runs before the adapter is created, so the list is built over the server app data.
      mWidgetManager.initServerWidget();
      list.setAdapter(new AppAdapter(this, 2));
      SrvManager.processSrvMngList(this, true, null);
      
      AppActivityManager.addActivity(this);
  }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back acts here, by finishing. The other listed keys do nothing in this method, and
        // it returns false for all keys.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        case KeyEvent.KEYCODE_MENU:
            break;
        case KeyEvent.KEYCODE_HOME:
            break;
        case KeyEvent.KEYCODE_NOTIFICATION:
            break;
        case KeyEvent.KEYCODE_ENDCALL:
            break;
        }
        return false;
    }
  
  @Override
  protected void onDestroy() {
       mWidgetManager.clear();
       AppActivityManager.removeActivity(this);
       super.onDestroy();
  }


    /**
     * The constructor ignores its context argument; every prompt and dialog uses the enclosing
     * AppManagerActivity.
     */
    private class MyAppResponder extends HtmlPageAppResponder {
        public MyAppResponder(Context context) {
        }

        @Override
        public void installSuccessPrompt(int appid) {
            String RES_MSG_SETUPSUCCESS = StringUtil.getResourceString(
                    "res_msg_setupsuccess", AppManagerActivity.this);
            Toast toast=Toast.makeText(AppManagerActivity.this, RES_MSG_SETUPSUCCESS, Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void showInstallDialog() {
            super.showInstallDialog(AppManagerActivity.this);
        }

        @Override
        public void showUninstallDialog() {
            super.showUninstallDialog(AppManagerActivity.this);
        }

    }
}
