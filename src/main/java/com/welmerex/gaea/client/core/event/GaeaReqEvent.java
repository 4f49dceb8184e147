/*
 * Bundles a request to send over HTTP under the HTTP-request event ID: command code, app ID and
 * version, download options, push identifier, parameter and form maps, and the page or view that
 * triggered it. The constructor fills most fields with defaults: empty strings, empty maps and
 * list, progress shown, wParam_ at -1 and every other boolean false. release empties both maps
 * but, unlike ConnentURLEvent.release, keeps them, so the event can still be used afterwards.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.LinkeHashMap;

import java.util.ArrayList;

public class GaeaReqEvent extends EventObj {
	public int command_;
	public int wParam_;
	public String serverVersion_;
	public int downLoadType_;
	public Object pData_;
	public Object pEvent_;
	public boolean isShowProgress_;
	public boolean isHomepageUseNet_;
	public String appId_;
	public String appVersion_;
	public String downloadFilename_;
	public String pushidentifier_;

	public LinkeHashMap hashMap_;
	public LinkeHashMap formData_;
	public SubmitFormEvent submitFormEvent_;
	public ArrayList<String> setList_;
	public boolean bgconn_;
	public boolean isIncUpdata;
	public boolean isCTProcess;
	public boolean isGetImgReq_;
	public String htmlPageUniqueIdentifier_;
	public HtmlPage page_;
	public View ctrlView_;
	public boolean isAppointUrl;
	public int dlgid_;
	public boolean isBackGroundPreview_;
	public boolean isPreview=false;
	public boolean isOpenFile=false;//是否打开文件

	public GaeaReqEvent(String appId, int commandType) {
		super(EventObj.MEVENT_HTTPREQ);
		command_ = commandType;
		// Stored as given, so a null app ID stays null, unlike in ConnentURLEvent.
		appId_ = appId;
		appVersion_ = "";
		isHomepageUseNet_ = false;
		isGetImgReq_ = false;
		isOpenFile=false;
		isShowProgress_ = true;
		bgconn_ = false;
		isBackGroundPreview_ = false;
		downloadFilename_ = "";
		pushidentifier_ = "";
		hashMap_ = new LinkeHashMap();
		formData_ = new LinkeHashMap();
		submitFormEvent_ = null;
		setList_ = new ArrayList<String>(0);
		wParam_ = -1;
		isIncUpdata = false;
		isCTProcess = false;
		isAppointUrl=false;
	}

	public void release() {
		hashMap_.clear();
		formData_.clear();
	}
}
