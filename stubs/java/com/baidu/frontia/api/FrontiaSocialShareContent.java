// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): what a share would send.
// No share is ever sent, so nothing of it is kept.
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {

	public void setTitle(String title) {
	}

	public void setContent(String content) {
	}

	public void setLinkUrl(String linkUrl) {
	}

	public void setImageUri(Uri imageUri) {
	}

	public void setWXMediaObjectType(int type) {
	}

	public void setQQRequestType(int type) {
	}
}
