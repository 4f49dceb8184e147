/*
 * Builds the form-encoded request for the linkman delete action, carrying the auth code header and
 * the single command linkmanId.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

/**
 * 删除联系人
 */
public class CMReqLinkmanDeleteEvt extends CMReqEvent{
	/**
	 * 删除联系人
	 * **/
	public CMReqLinkmanDeleteEvt(String auth_code, String linkmanId) {
		super(CMReqEvent.CM_REQ_LINKMAN_DELETE);		
		this.cmdAction = "/app/cm/client/linkman_delete.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			// Any exception here is dropped so the command entry is still added.
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.put("linkmanId", linkmanId);
	}
}
