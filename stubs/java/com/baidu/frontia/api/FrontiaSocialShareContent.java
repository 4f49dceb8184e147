// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): what a share would send.
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {

	private String title;
	private String content;
	private String linkUrl;
	private Uri imageUri;
	private int wxMediaObjectType;
	private int qqRequestType;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setWXMediaObjectType(int type) {
		this.wxMediaObjectType = type;
	}

	public int getWXMediaObjectType() {
		return wxMediaObjectType;
	}

	public void setQQRequestType(int type) {
		this.qqRequestType = type;
	}

	public int getQQRequestType() {
		return qqRequestType;
	}
}
