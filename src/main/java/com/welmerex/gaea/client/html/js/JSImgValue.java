/*
 * Script wrapper named "image" that serves either an animated GifImgView or a plain ImgView.
 * setView picks one by runtime type and sets isGif. Each property then branches on that flag to
 * the matching view, because only the field for the chosen type is assigned.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.View;

public class JSImgValue extends JSCtrlValue {
	private static final long serialVersionUID = 982956178894777659L;
    private ImgView mImg;
	private GifImgView mGifImg;
	/**
	 * Set in setView; selects which of the two view fields is live.
	 */
	boolean isGif = false;
	
	public void setView(View vi){
		super.setView(vi);
		// Any view that is not a GifImgView is cast to ImgView, so a view of any other type throws
		// ClassCastException.
		if(vi instanceof GifImgView){
			isGif = true;
			mGifImg = (GifImgView)vi;
		}else{
			isGif = false;
			mImg = (ImgView)vi;
		}
	}
	
	public String jsGet_href(){
		if (isGif) {
			return mGifImg.getHref();
		}else{
			return mImg.getHref();
		}
	}
	public void jsSet_href(String href){
		if (isGif) {
			mGifImg.setHref(href);
		}else{
			mImg.setHref(href);
		}
	}
	public String jsGet_target(){
		if (isGif) {
			return mGifImg.getTarget();
		}else{
			return mImg.getTarget();
		}
	}
	public void jsSet_target(String target){
		if (isGif) {
			mGifImg.setTarget(target);
		}else{
			mImg.setTarget(target);
		}
	}
	
	public String jsGet_id(){
		if (isGif) {
			return mGifImg.getID();
		}else{
			return mImg.getID();
		}
	}
	public String jsGet_name(){
		if (isGif) {
			return mGifImg.getName();
		}else{
			return mImg.getName();
		}
	}
	public String jsGet_src(){
		if (isGif) {
			return mGifImg.getSrc();
		}else{
			// The plain image reads its imgSourceUrl field rather than calling a getter.
			return mImg.imgSourceUrl;
		}
	}
	/**
	 * After changing the source, both branches clear the page's lastLink.
	 */
	public void jsSet_src(String src){
		if (isGif) {
			mGifImg.setSrc(src);
			HtmlPage pg = mGifImg.getPage();
			pg.lastLink = null;
		}else{
			mImg.setSrc(src);
			HtmlPage pg = mImg.getPage();
			pg.lastLink = null;
		}
	}
	
	public String getClassName(){
    	return "JSImgValue";
	}
	
	public String jsGet_className(){
		if (isGif) {
			return mGifImg.getCssClassName();
		}else{
			return mImg.getCssClassName();
		}
	}
	public void jsSet_className(String className){
		if (isGif) {
			mGifImg.setCssClassName(className);
		}else{
			mImg.setCssClassName(className);
		}
	}
	
	public String jsGet_objName(){
		return "image";
	}
	public Object jsGet_style(){
		return super.jsGet_style();
	}
}
