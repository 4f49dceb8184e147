/*
 * Builds the form-encoded request for the linkman save action, flattening a CMLinkmanInfo into
 * command entries keyed linkman.<field> alongside the auth code header.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

/**
 * 添加/编辑联系人
 */
public class CMReqLinkmanSaveEvt extends CMReqEvent{
	/**
	 * 添加/编辑联系人
	 * **/
	public CMReqLinkmanSaveEvt(String auth_code, CMLinkmanInfo linkman) {
		super(CMReqEvent.CM_REQ_LINKMAN_SAVE);		
		this.cmdAction = "/app/cm/client/linkman_save.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.put("linkman.id", linkman.id);
		this.cmdHashMap.put("linkman.name", linkman.name);
		this.cmdHashMap.put("linkman.job", linkman.job);
		this.cmdHashMap.put("linkman.mobile", linkman.mobile);
		this.cmdHashMap.put("linkman.tel", linkman.tel);
		this.cmdHashMap.put("linkman.sex", linkman.sex);
		this.cmdHashMap.put("linkman.birthday", linkman.birthday);
		this.cmdHashMap.put("linkman.fax", linkman.fax);
		this.cmdHashMap.put("linkman.email", linkman.email);
		this.cmdHashMap.put("linkman.remarks", linkman.remarks);
		this.cmdHashMap.put("linkman.is_main", linkman.is_main);
		this.cmdHashMap.put("linkman.customerId", linkman.customerId);
	}
}
