/*
 * Exposes one album photo to scripts as the "photo" object. Its id, icon, source and caption live
 * in a Photo record that the album view draws. Each setter updates that record and, once setView
 * has attached an AlbumView, refreshes or reloads the view. Icon and source values are classed as
 * network or local. Local ones are expanded to a full path for the current page. Network ones are
 * looked up in the image cache under a key from Utils.md5 of the checked URL, and an uncached icon
 * is queued for download instead of refreshing at once.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class JSPhotoValue extends JSCtrlValue {
	private static final long serialVersionUID = -5383044065075828505L;
	/**
	 * Starts as an empty Photo so the getters have a record to read before setOption replaces it.
	 */
	public Photo photo = new Photo();

	private AlbumView albumView;

	public void setOption(Photo tempPhoto) {
		this.photo = tempPhoto;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// Kept apart from the base class copy so setters can make album-specific calls. It stays
		// null until setView runs, and until then setters only update the record.
		albumView = (AlbumView) view;
	}

	public String jsGet_id() {
		return photo.photoId;
	}

	public void jsSet_id(String id) {
		photo.photoId = id;
		if (albumView != null) {
			albumView.refresh();
		}
	}

	public String jsGet_icon() {
		return photo.photoIconOriginal;
	}

	public void jsSet_icon(String icon) {
		photo.photoIconOriginal = icon;
		HtmlPage page = Utils.getPageButAlertPage();
		// A value containing "http:/", "https:/" or "cache@" counts as a network image and is kept
		// as given. Any other value is resolved to a full local path for the current page.
		if (icon.contains("http:/") || icon.contains("https:/") || icon.contains("cache@")) {
			photo.isIconNetImage = true;
		} else {
			photo.isIconNetImage = false;
			icon = Utils.getFileFullPath(page.appid_, icon,
					page.pageLocation_, page.pushidentifier_);
		}
		photo.photoIcon = icon;
		if (albumView != null) {
			if (photo.isIconNetImage) {
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl = albumView.checkUrl(photo.photoIcon);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
				if (dstFile.exists()) {
					photo.photoIcon = path;
					albumView.refresh();
				} else {
					// The photo's position in the view's list is passed as the request index,
					// along with the view to refresh. indexOf gives -1 if the photo is not in that
					// list.
					int addPhotoIndex = albumView.getPhotoList().indexOf(photo);
					ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(
							0);
					HttpReqInfo httpReqInfo = new HttpReqInfo();
					httpReqInfo.refreshImg = albumView;// 指向需要刷新图片的view
					httpReqInfo.index = addPhotoIndex;
					httpReqInfo.dlgid_ = albumView.viewId;
					httpReqInfo.command_ = 6;
					httpReqInfo.appid_ = page.appid_;
					httpReqInfo.pushidentifier_ = page.pushidentifier_;
					httpReqInfo.picUrl = photo.photoIcon;
					imageReqs.add(httpReqInfo);
					photo.reqIconIndex++;
					if (imageReqs.size() > 0) {
						HtmlPageViewAdapter adapter = EngineUtils
								.getPageAdapter(page.context);
						adapter.startToLoadInnerImage(imageReqs);
					}
				}
			} else {
				albumView.refresh();
			}
		}
	}

	public String jsGet_src() {
		return photo.photoSrcOriginal;
	}

	public void jsSet_src(String src) {
		photo.photoSrcOriginal = src;
		HtmlPage page = Utils.getPageButAlertPage();
		// Uses the same network test as the icon setter. Unlike it, an uncached source image is
		// not downloaded here, and photoSrc keeps the network value.
		if (src.contains("http:/") || src.contains("https:/") || src.contains("cache@")) {
			photo.isSrcNetImage = true;
		} else {
			photo.isSrcNetImage = false;
			src = Utils.getFileFullPath(page.appid_, src,
					page.pageLocation_, page.pushidentifier_);
		}
		photo.photoSrc = src;
		if (albumView != null) {
			if (photo.isSrcNetImage) {
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl = albumView.checkUrl(photo.photoSrc);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
				if (dstFile.exists()) {
					photo.photoSrc = path;
				}
			}
			albumView.refresh();
		}
	}

	public String jsGet_caption() {
		return photo.photoCaption;
	}

	public void jsSet_caption(String caption) {
		photo.photoCaption = caption;
		if (albumView != null) {
			albumView.refresh();
		}
	}

	public String jsGet_objName() {
		return "photo";
	}

	public Photo getView() {
		return photo;
	}

	@Override
	public String getClassName() {
		return "Photo";
	}
}
