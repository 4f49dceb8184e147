/*
 * Script CameraWindow object whose properties and functions read and write a single static
 * JSCameraWindowHolder, so every CameraWindow instance shares the same settings, callback and
 * result. The first constructor call creates the holder and later calls reuse it. Mode is stored
 * as given when it is video or videoaudio, ignoring case, and as "still" otherwise. Quality
 * likewise keeps low or high and turns any other value into "normal".
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

public class JSCameraWindowValue extends JSCtrlValue {

	private static final long serialVersionUID = 6838749281512657096L;

	/**
	 * Shared by all instances; null until a script constructs the first CameraWindow.
	 */
	public static JSCameraWindowHolder camerawindowholder = null;

	public void jsConstructor(){
		if(camerawindowholder==null){
			camerawindowholder = new JSCameraWindowHolder();
		}
	}
	public String jsGet_objName() {
		return "camerawindow";
	}

	@Override
	public String getClassName() {
		return "CameraWindow";
	}

	public Function jsGet_onCallback() {
		return camerawindowholder!=null?camerawindowholder.onCallback:null;
	}

	/**
	 * Also records this object as thisObj, so the callback runs with the CameraWindow that
	 * assigned it most recently as this.
	 */
	public void jsSet_onCallback(Function onchange) {
		if(camerawindowholder!=null){
			camerawindowholder.onCallback = onchange;
			camerawindowholder.thisObj = this;
		}
	}
	
	public String jsGet_mode(){
		return camerawindowholder!=null?(camerawindowholder.mode_.equalsIgnoreCase("video")||camerawindowholder.mode_.equalsIgnoreCase("videoaudio")?camerawindowholder.mode_:"still"):"";
	}
	
	public void jsSet_mode(String mode){
		camerawindowholder.mode_ = mode.equalsIgnoreCase("video")||mode.equalsIgnoreCase("videoaudio")?mode:"still";
	}
	
	public String jsGet_quality(){
		return camerawindowholder!=null?(camerawindowholder.quality_.equalsIgnoreCase("low")||camerawindowholder.quality_.equalsIgnoreCase("high")?camerawindowholder.quality_:"normal"):"";
	}
	
	public void jsSet_quality(String quality){
		camerawindowholder.quality_ = quality.equalsIgnoreCase("low")||quality.equalsIgnoreCase("high")?quality:"normal";
	}
	
	public String jsGet_path(){
		return camerawindowholder!=null?camerawindowholder.path_:"";
	}
	
	public void jsSet_path(String path){
		camerawindowholder.setPath(path);
	}
	
	public String jsGet_filename(){
		return camerawindowholder!=null?camerawindowholder.fileName_:"";
	}
	
	public void jsSet_filename(String filename){
		camerawindowholder.setFileName(filename);
	}
	
	public void jsSet_pwidth(int width) {
		camerawindowholder.dstWidth_ = width;
	}

	public int jsGet_pwidth() {
		return camerawindowholder!=null?camerawindowholder.dstWidth_:0;
	}
	
	public String jsGet_value(){
		return camerawindowholder!=null?camerawindowholder.value_:"";
	}
	
	
	/**
	 * Does nothing while no holder exists.
	 */
	public void jsFunction_startCamera(){
		if(camerawindowholder!=null){
			camerawindowholder.startCamera();
		}
	}
	
	public boolean jsFunction_isSuccess(){
		return camerawindowholder.isSuccess();
	}
}
