/*
 * Wraps an AlbumView for page scripts as the album object. setView must run first, because every
 * API member reads albumView. Photos are exposed as new JSPhotoValue objects created through the
 * Rhino context. An added photo's fields are copied into a fresh Photo before it is passed to the
 * view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * JSAlbum. 
 */
public class JSAlbumValue extends JSCtrlValue {

	private static final long serialVersionUID = 3635956964955626073L;

	private AlbumView albumView;
	
	/**
	 * [内部API]设置相关view对象。
	 */
	public void setView(View v){
		super.setView(v);
		// The view must be an AlbumView, or the cast throws ClassCastException.
		this.albumView = (AlbumView)v;
	}
	
	/**
	 * [API]获取相册id。
	 * @return
	 */
	public String jsGet_id(){
		return albumView.getID();
	}
	
	/**
	 * [API]获取相册名称。
	 * @return
	 */
	public String jsGet_name(){
		return albumView.getName();
	}

	/**
	 * [API]获取所有照片。
	 * @return
	 */
	public Object jsFunction_getPhotos(){
		HtmlPage page = albumView.getPage();
		
		List<Photo> opts = albumView.getPhotoList();
		int len = opts.size();
		List<JSPhotoValue> jsPhotos = new ArrayList<JSPhotoValue>(len);
		for(int i=0; i<len; i++){
			Photo o = opts.get(i);
			
			// Each call builds new wrappers in the page's global scope, so two getPhotos calls
			// return distinct objects for the same photo.
			JSPhotoValue obj = (JSPhotoValue) JScript.js_context_.newObject(page.js_.glob_, "Photo", new Object[]{});
			obj.setOption(o);
			// Wrappers from getPhotos are tied to the album view, unlike those from getPhoto.
			obj.setView(this.albumView);
			jsPhotos.add(obj);
		}
		
		return JScript.js_context_.newArray(page.js_.glob_, jsPhotos.toArray());
	}

	/**
	 * [API]根据图片id获取Photo对象
	 * @param id
	 * @return
	 */
	public Object jsFunction_getPhoto(String id){
		ArrayList<Photo> photoList = this.albumView.getPhotoList();
		int size = photoList.size();
		JSPhotoValue jsValue = null;
		for (int i = 0; i < size; i++) {
			Photo photo = photoList.get(i);
			// The first photo whose id equals the argument wins; no match returns null.
			if (photo.photoId.equals(id)) {
				jsValue = (JSPhotoValue) JScript.js_context_.
						newObject(JScript.js_global, "Photo", new Object[]{});
				jsValue.setOption(photo);
				break;
			}
		}
		return jsValue;
	}
	
	/**
	 * [API]新增照片。
	 */
	public boolean jsFunction_addPhoto(JSPhotoValue jsPhoto_, int index) {
		boolean isSuccess = false;

		// The album gets its own Photo, so later field assignments on the script's photo do not
		// reach the album's entry.
		Photo photo = new Photo();
		photo.photoId = jsPhoto_.photo.photoId;
		photo.photoCaption = jsPhoto_.photo.photoCaption;
		photo.photoIcon = jsPhoto_.photo.photoIcon;
		photo.photoSrc = jsPhoto_.photo.photoSrc;
		photo.isIconNetImage = jsPhoto_.photo.isIconNetImage;
		photo.isSrcNetImage = jsPhoto_.photo.isSrcNetImage;
		photo.photoIconOriginal = jsPhoto_.photo.photoIconOriginal;
		photo.photoSrcOriginal = jsPhoto_.photo.photoSrcOriginal;

		// Starts from false; the view's returned value is what the script gets.
		isSuccess = this.albumView.add(photo,index,isSuccess);

		return isSuccess;
	}

	/**
	 * [API]移除照片。
	 * @param index 照片位置
	 */
	public boolean jsFunction_removePhotoAt(int index){
		return this.albumView.remove(index);
	}

	/**
	 * [API]移除照片。
	 * @param id
	 * @return
	 */
	public boolean jsFunction_removePhotoById(String id){
		return this.albumView.removePhotoById(id);
	}
	
	public String jsGet_objName()
	{
		return "album";
	}
	
	public String getClassName(){
		return "JSAlbumValue";
	}
	
	public String jsGet_className(){
		return this.albumView.getCssClassName();
	}

	public void jsSet_className(String className){
		this.albumView.setCssClassName(className);
	}
	
	public Object jsGet_style(){
		return super.jsGet_style();
	}
}
