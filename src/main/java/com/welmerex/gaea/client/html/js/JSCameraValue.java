/*
 * Exposes a CameraView control to scripts as a "camera" object. setView stores the view, and the
 * view-backed getters and setters forward straight to it, so setView must run before any of them
 * is used. The style property comes from the base class, which builds it during setView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.View;

/**
 * 摄像头视图对象对应的JS对象
 */
public class JSCameraValue extends JSCtrlValue{
	
	private static final long serialVersionUID = 5149797928518803387L;
	
	
	/** 控件对象 */
	private CameraView cameraView;

	/**
	 * The base call comes first so the shared style object is built for the same view; a view that
	 * is not a CameraView fails the cast with ClassCastException.
	 */
	public void setView(View view){
		super.setView(view);
		cameraView=(CameraView)view;
	}
	
	public String jsGet_id() {
		return cameraView.getID();
	}

	
	public String jsGet_name(){
		return cameraView.getName();
	}
	
	public void jsSet_mode(Object mode){
		cameraView.setMode(mode);
	} 
	
	public String jsGet_mode(){
		return cameraView.getMode();
	} 
	
	public void jsSet_path(String path){
		cameraView.setPath(path);
	} 
	
	public String jsGet_path(){
		return cameraView.getPath();
	} 
	
	public String jsGet_value(){
		return cameraView.getValue();
	} 
	
	public void jsSet_filename(String filename){
		cameraView.setFileName(filename);
	} 
	
	public String jsGet_filename(){
		return cameraView.getFileName();
	} 
	
	public String jsGet_quality(){
		return cameraView.getQuality();
	} 
	
	public void jsSet_quality(String quality){
		cameraView.setQuality(quality);
	} 
	
	public void jsSet_pwidth(int width){
		cameraView.setPwidth(width);
	} 
	
	public int jsGet_pwidth(){
		return cameraView.getPwidth();
	} 
	
	
	
	@Override
	public String getClassName() {
		return "JSCameraValue";
	}

	public String jsGet_className() {
		return cameraView.getCssClassName();
	}

	public void jsSet_className(String className) {
		cameraView.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "camera";
	}
	
	public void  jsFunction_focus(){
		
	}
	
	public void jsFunction_blur(){
		
	}
	
	@Override
	public Object jsGet_style(){
		return super.jsGet_style();
	}
}
