/*
 * Holds the parameters of a URL connect request under the connect-URL event ID: app ID, command
 * code, page location, target window and page, plus maps of post parameters and form data. The
 * constructor turns a null app ID into an empty string and gives every string field without an
 * initializer an empty value, so all string fields start non-null. release clears both maps and
 * then drops them.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.LinkeHashMap;

public class ConnentURLEvent extends EventObj {

	public String charset_ = "";
	public String method_ = "";
	public int command_;
	public boolean isHttpPage_;
	public String pageLocation_;
	public boolean isGetImgReq_;
	public boolean isPreview_;
	public short srcModule_;

	public String pushidentifier_;
	public LinkeHashMap postParam_;
	public LinkeHashMap formData_;

	public String contenttype_ = "";
	public String text_ = "";

	public String winType_;

	public String htmlPageUniqueIdentifier_ = "";
	public HtmlPage htmlPage_ = null;
	public View ctrlView_ = null;
	public String popupStyle_;

	public boolean isNewWindow_ = false;
	public boolean isBackGroundReq_ = false;
	
	public int target_ = 0;

	public String appId_;

	public ConnentURLEvent(String appId, int Command) {
		super(EventObj.MEVENT_CONNECTURLEVENT);
		if (appId != null) {
			appId_ = appId;
		} else {
			appId_ = "";
		}
		isHttpPage_ = false;
		postParam_ = new LinkeHashMap();
		formData_ = new LinkeHashMap();

		command_ = Command;
		pageLocation_ = "";
		pushidentifier_ = "";
		winType_ = "";
		popupStyle_ = "";
	}

	/**
	 * After this both map fields are null, so any later use of postParam_ or formData_ on this
	 * event, including a second release call, throws NullPointerException.
	 */
	public void release() {
		postParam_.clear();
		postParam_ = null;

		formData_.clear();
		formData_ = null;
	}
}
