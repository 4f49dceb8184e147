/*
 * Script-side "ApplicationInfo" object that presents one WidgetItem through read-only properties.
 * The numeric setup state is mapped to a status word. The homepage and icon getters turn paths
 * that start with "apps" into paths under the global file root and store the result back into the
 * WidgetItem.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSApplicationValue extends ScriptableObject {

    private static final long	serialVersionUID	= -4102694498485789185L;

    /**
     * Starts as an empty WidgetItem from jsConstructor; JSAppManager.jsGet_applicationInfos
     * replaces it with a real widget right after construction.
     */
    public WidgetItem       info_;

    public void jsConstructor(Scriptable parent) {
        info_ = new WidgetItem();
    }

    public String getClassName() {
        return "ApplicationInfo";
    }

    public String jsGet_objName() {
        return "applicationinfo";
    }
    
    /**
     * Maps 1 to "unsetup", 2 and 5 to "update", 3 to "setup", and 4 or any other value to "local".
     */
    public String jsGet_status(){
        String status = "local";
        if(info_.setupStatus == 3){
            status = "setup";
        }else if(info_.setupStatus == 4){
            status = "local";
        }else if(info_.setupStatus == 2){
            status = "update";
        }else if(info_.setupStatus == 1){
            status = "unsetup";
        }else if(info_.setupStatus == 5){
            status = "update";
        }
        return status;
    }
    
    public String jsGet_type(){
        return info_.type;
    }

    public String jsGet_appid(){
        return info_.id;
    }
    
    public String jsGet_appname(){
        return info_.name;
    }
    
    public String jsGet_description() {
        return info_.description;
    }
    
    /**
     * Reads the srvVersion field, while serverVersion below reads the separate serverVersion
     * field.
     */
    public String jsGet_localVersion(){
        return info_.srvVersion;
    }
    
    public String jsGet_serverVersion(){
        return info_.serverVersion;
    }
    
    public String jsGet_date(){
        return info_.date;
    }
    
    /**
     * The rewritten path is stored back into info_, so any other code holding this WidgetItem sees
     * the resolved path after the first read.
     */
    public String jsGet_homepageSrc() {
        info_.homeUrl = changResUrlToSysUrl(info_.homeUrl);
        return info_.homeUrl;
    }
    
    public String jsGet_vendorUrl(){
        return info_.href;
    }
    
    public String jsGet_vendorEmail(){
        return info_.email;
    }
    
    public boolean jsGet_accessNetwork() {
        return info_.isNetWork;
    }

    public boolean jsGet_accessGps() {
        return info_.isGPS;
    }

    public boolean jsGet_accessCamera() {
        return info_.isCamera;
    }
    
    /**
     * Always null; no certificate data is read from the widget.
     */
    public String jsGet_accessCertificate() {
        return null;
    }
    
    public String jsGet_iconMain() {
        info_.centerImg = changResUrlToSysUrl(info_.centerImg);
        return info_.centerImg;
    }
    
    /**
     * After the path is resolved, the file is checked on disk. A missing icon is replaced, and
     * stored, as the bundled default image.
     */
    public String jsGet_iconLogo() {
        info_.icon = changResUrlToSysUrl(info_.icon);
        File f_icon = new File(info_.icon);
        if(f_icon.exists() == false){
            info_.icon = "./image/default_desktopview.png";
        }
        return info_.icon;
    }
    
    public String jsGet_iconSelectedLogo() {
        info_.selecticon = changResUrlToSysUrl(info_.selecticon);
        return info_.selecticon;
    }
    
    public String jsGet_size(){
        return info_.appSize;
    }
    
    /**
     * 若资源路径为apps开头，需要特殊处理，以获得正确的资源路径。
     * @param url 配置文件中的资源路径
     * @return 修改后的资源路径
     */
    private String changResUrlToSysUrl(String url){
        // Plain concatenation with no separator added: "apps/demo/icon.png" becomes the root path
        // followed directly by "apps/demo/icon.png". Any other path is returned unchanged.
        String changedUrl = url;
        if(url.startsWith("apps")){
            changedUrl = (Global.getGlobal().getFileRootPath() + url);            
        }
        return changedUrl;
    }
}
