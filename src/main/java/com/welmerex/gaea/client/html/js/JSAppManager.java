/*
 * Exposes application management to page scripts as the "AppManager" host object. Scripts read
 * installed and server widgets as an array of ApplicationInfo objects, start list, install and
 * uninstall requests, and poll success flags that live as statics on SrvManager. The callbacks and
 * progress flags set from script are read when each start method runs and passed along with the
 * current page's context, so scripts must assign them before calling start.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSAppManager extends ScriptableObject {

    private static final long	serialVersionUID	= -8852084016424781990L;	
    
    /**
     * Public and null until a script assigns one; each is handed as-is to the matching request
     * when it starts, so reassigning it later does not affect a request already running.
     */
    public Function onGetAppsCallBack;
    public Function onSetupAppCallBack;
    public Function onRemoveAppCallBack;
    
    /**
     * All three flags default to true in jsConstructor and are passed unchanged to the request
     * they belong to.
     */
    private boolean isGetAppsShowProgress; //是否显示请求进度条
    private boolean isSetupAppShowProgress;
    private boolean isRemoveAppShowProgress;

    /**
     * Rhino runs this when a script does new AppManager(); it puts every callback back to null and
     * every progress flag back to true.
     */
    public void jsConstructor(Scriptable parent) {
        onGetAppsCallBack = null;
        onSetupAppCallBack = null;
        onRemoveAppCallBack = null;
        
        isGetAppsShowProgress = true;
        isSetupAppShowProgress = true;
        isRemoveAppShowProgress = true;
    }

    /**
     * Rhino uses this name as the script constructor name when the class is defined.
     */
    public String getClassName() {
        return "AppManager";
    }

    public String jsGet_objName() {
        return "appmanager";
    }

    public Function jsGet_onGetAppsCallback() {
        return onGetAppsCallBack;
    }

    public void jsSet_onGetAppsCallback( Function callback ) {
        this.onGetAppsCallBack = callback;
    }
    
    public Function jsGet_onSetupAppCallback() {
        return onSetupAppCallBack;
    }

    public void jsSet_onSetupAppCallback( Function callback ) {
        this.onSetupAppCallBack = callback;
    }
    
    public Function jsGet_onRemoveAppCallback() {
        return onRemoveAppCallBack;
    }

    public void jsSet_onRemoveAppCallback( Function callback ) {
        this.onRemoveAppCallBack = callback;
    }
    
    public boolean jsGet_isGetAppsShowProgress() {        
        return isGetAppsShowProgress;
    }
    
    public void jsSet_isGetAppsShowProgress(boolean isShowProgress) {
        if(isShowProgress == false){
            isGetAppsShowProgress = false;
        }
        else{
            isGetAppsShowProgress = true;
        }
    }
    
    public boolean jsGet_isSetupAppShowProgress() {        
        return isSetupAppShowProgress;
    }
    
    public void jsSet_isSetupAppShowProgress(boolean isShowProgress) {
        if(isShowProgress == false){
            isSetupAppShowProgress = false;
        }
        else{
            isSetupAppShowProgress = true;
        }
    }
    
    public boolean jsGet_isRemoveAppShowProgress() {        
        return isRemoveAppShowProgress;
    }
    
    public void jsSet_isRemoveAppShowProgress(boolean isShowProgress) {
        if(isShowProgress == false){
            isRemoveAppShowProgress = false;
        }
        else{
            isRemoveAppShowProgress = true;
        }
    }
    
    /**
     * Builds one ApplicationInfo per widget that AppManager reports, in list order. Any exception
     * is swallowed, so scripts get whatever was built before the failure, which may be an empty
     * array.
     */
    public Object jsGet_applicationInfos() {
        ArrayList<JSApplicationValue> jsApplicationValues = new ArrayList<JSApplicationValue>();
        try {
            ArrayList<WidgetItem> Widgets = AppManager.getInstance().getAllWidgets();
            for (int i = 0; i < Widgets.size(); i++) {
                // Creating the object through the script context runs
                // JSApplicationValue.jsConstructor, which sets an empty WidgetItem. The next line
                // replaces it, so "ApplicationInfo" must be registered as a class in the global
                // scope.
                JSApplicationValue jsApplicationValue = (JSApplicationValue) JScript.js_context_.newObject(JScript.js_global, "ApplicationInfo",new Object[] {});
                jsApplicationValue.info_ = Widgets.get(i);
                jsApplicationValues.add(jsApplicationValue);
            }
        } catch (Exception e) {
            
        }
        
        return JScript.js_context_.newArray(JScript.js_global, jsApplicationValues.toArray());
    }
    
    
    /**
     * The server widget list is initialised before the list request is sent. The outcome is
     * reported through the callback and later through isGetAppsSuccess.
     */
    public void jsFunction_startGetApps(){        
        AppManager.getInstance().initServerWidget();
        HtmlPage page = Utils.getPageButAlertPage();
        SrvManager.processSrvMngList(page.context, isGetAppsShowProgress, onGetAppsCallBack);
    }
    
    public boolean jsFunction_isGetAppsSuccess(){
        return SrvManager.isGetAppsSuccess_;
    }
    
    /**
     * The widget list is searched for a matching id, and its serverVersion is sent with the
     * install request. If nothing matches, the version stays an empty string and the request is
     * still sent.
     */
    public void jsFunction_startSetupApp(String appid){
        ArrayList<WidgetItem> apps = AppManager.getInstance().getAllWidgets();
        String appVersion = "";
        for(int i=0;i<apps.size();i++){
            WidgetItem app = apps.get(i);
            if(app.id.equals(appid)){
                appVersion = app.serverVersion;
                break;
            }
        }
        
        HtmlPage page = Utils.getPageButAlertPage();
        SrvManager.processSetupScript(appid, appVersion, page.context, isSetupAppShowProgress, onSetupAppCallBack);
    }
    
    public boolean jsFunction_isSetupAppSuccess(){
        return SrvManager.isSetupAppSuccess_;
    }
    
    /**
     * Finds the version the same way as startSetupApp. Removal goes through the current app
     * responder rather than SrvManager, yet success is still read from
     * SrvManager.isRemoveAppSuccess_.
     */
    public void jsFunction_startRemoveApp(String appid){
        ArrayList<WidgetItem> apps = AppManager.getInstance().getAllWidgets();
        String appVersion = "";
        for(int i=0;i<apps.size();i++){
            WidgetItem app = apps.get(i);
            if(app.id.equals(appid)){
                appVersion = app.serverVersion;
                break;
            }
        }
        
        HtmlPage page = Utils.getPageButAlertPage();
        EngineUtils.getCurrentAppResponder(page.context)
        .uninstallApp(appid, appVersion,isRemoveAppShowProgress, onRemoveAppCallBack,page.context);
    }
    
    public boolean jsFunction_isRemoveAppSuccess(){
        return SrvManager.isRemoveAppSuccess_;
    }
}
