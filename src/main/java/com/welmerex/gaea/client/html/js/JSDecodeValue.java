/*
 * Exposes a DecodeView to page scripts and launches an external scanner activity. jsConstructor
 * creates the JSDecodeHolder that later carries the result. Until the holder exists, result and
 * time read "0", isSuccess is false and assigning onCallback is ignored. startDecord hands the
 * holder to the current page before launching the scanner for a result; the plain properties
 * forward to the view.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

import org.mozilla.javascript.Function;

public class JSDecodeValue extends JSCtrlValue{
	private static final long serialVersionUID = -6785932596829179719L;
	private DecodeView decodeView;
    private JSDecodeHolder jsDecodeHolder;

	@Override
	public void setView(View view){
		super.setView(view);
		decodeView = (DecodeView)view;
	}
	
	/**
	 * Creates the holder only once, so a repeated constructor call keeps the existing callback and
	 * result.
	 */
	public void jsConstructor() {
		if(jsDecodeHolder==null){
			jsDecodeHolder = new JSDecodeHolder();
		}
	}
	
	public String jsGet_id(){
		return decodeView.getID();
	}
	
	public String jsGet_name(){
		return decodeView.getName();
	}
	
	public String jsGet_value(){
		return decodeView.getValue();
	}
	
	public void jsSet_value(String v){
		decodeView.setValue(v);
	}
	
	public String jsGet_result(){
		return (jsDecodeHolder!=null)?jsDecodeHolder.resultText():"0";
	}
	
	public String jsGet_time(){
		return (jsDecodeHolder!=null)?jsDecodeHolder.decodeTime():"0";
	}
	
	public boolean jsGet_disabled(){
		return decodeView.isDisabled();
	}
	
	public void jsSet_disabled(boolean disabled){
		decodeView.setDisabled(disabled);
	}
	
	public boolean jsGet_readonly(){
		return decodeView.isReadonly();
	}
	public void jsSet_readonly(boolean readOnly){
		decodeView.setReadOnly(readOnly);
	}
	
	public void jsSet_isneededit(boolean needEdit){
		decodeView.setNeetEdit(needEdit);
	}
	
	public boolean jsGet_isneededit(){
		return decodeView.isNeetEdit();
	}
	
	public boolean jsGet_hidebutton() {
		return decodeView.isHideButton();
	}

	public void jsSet_hidebutton(boolean isHideButton) {
		decodeView.setHideButton(isHideButton);
	}
	
	@Override
	public String getClassName() {
		return "Decode";
	}
	public String jsGet_className(){
	    return decodeView.getCssClassName();
	}
	public void jsSet_className(String className){
	    decodeView.setCssClassName(className);
	}
	
	public String jsGet_objName(){
	    return "decode";
	}
	 @Override
	 public Object jsGet_style(){
			return super.jsGet_style();
	}
	
	//methods
	public void jsFunction_click(){
		decodeView.setButtonOnClick();
	}
	
	public void jsFunction_startDecord(){
		HtmlPage page = Utils.getPageButAlertPage();
		try {
			 // 格式为 "包名|.Activity名"
			 String param = "com.fenghuo.xmap.client.client.android|.CaptureActivity";
             // Splits the descriptor at its last bar: the text before the bar is the package, and
             // removing the bar gives the full class name. For example, "p.q|.X" yields package
             // p.q and class p.q.X.
             String apkPack = param;
             int lastpoint = apkPack.lastIndexOf("|");
             if(lastpoint != -1)
         		apkPack = apkPack.substring(0,lastpoint);
             param = param.replace("|", "");
             
             Intent it = new Intent();
             // The same number is used both as this extra and as the request code passed to
             // startActivityForResult.
             it.putExtra("ScannerctrlId", 1001909);
             
             ComponentName comp = new ComponentName(apkPack, param);

             it.setComponent(comp);
             it.setAction("android.intent.action.VIEW");
             // The holder is placed on the page before launching and is cleared again if launching
             // throws.
             page.jsDecodeHolder=this.jsDecodeHolder;
             ((Activity)page.context).startActivityForResult(it, 1001909);
         }catch (Exception e ) {
        	 page.jsDecodeHolder=null;
        	 // 未能启动扫描程序，本地有安装包时提示安装
        	 String path = Global.getGlobal().getFileRootPath()
						+ "wrapper/CaptureActivity.apk";
				File decodeWrapper = new File(path);				
				// An install prompt appears only when the bundled installer file exists; otherwise
				// the failure passes silently.
				if (decodeWrapper.exists()) {

					Utils.showAlertNoCallBack(UIbase.AlertType.ALERT_ASK,
							"res_msg_tip", "res_msg_decodenotfind",
							"script:setupdecode", page.context);
				} 
		 }
	}

	public Function jsGet_onCallback() {
		return (jsDecodeHolder!=null)?jsDecodeHolder.onCallback:null;
	}

	public void jsSet_onCallback(Function onchange) {
		if(jsDecodeHolder!=null){
			jsDecodeHolder.onCallback = onchange;
			// Records this control as the callback's this object; JSDecodeHolder later reads its
			// parent scope as the window.
			jsDecodeHolder.thisObj = this;
		}
	}
	
	public boolean jsFunction_isSuccess(){
		return (jsDecodeHolder!=null)?jsDecodeHolder.isSuccess():false;
	}
	
	public void jsFunction_blur(){
		decodeView.setBlur(false);
	}
	
	public void jsFunction_focus(){
		decodeView.setFoucs(true);
	}
	
}
