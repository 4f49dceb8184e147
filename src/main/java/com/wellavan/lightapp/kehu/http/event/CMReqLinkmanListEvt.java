/*
 * Builds the form-encoded request for the linkman list action, sending the auth code header and
 * cmId as the only command.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

/**
 * 联系人列表
 */
public class CMReqLinkmanListEvt extends CMReqEvent{
	/**
	 * 联系人列表
	 * **/
	public CMReqLinkmanListEvt(String auth_code,String cmId) {
		super(CMReqEvent.CM_REQ_LINKMAN_LIST);		
		this.cmdAction = "/app/cm/client/linkman_list.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		// Header failures are ignored.
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.put("cmId", cmId);
	}
}
