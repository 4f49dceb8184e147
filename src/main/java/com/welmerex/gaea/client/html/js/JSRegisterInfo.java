/*
 * Exposes the phone, user name and ec fields of the SettingInfo returned by Global.getOaSetInfo as
 * script properties. The constructor fetches that object, and each getter and setter then reads or
 * writes its field directly, without validation.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSRegisterInfo extends ScriptableObject{
	private static final long serialVersionUID = 1595048786640048931L;
	private SettingInfo oaSet;
	
	public void jsConstructor(Scriptable scriptable){
		// The object is fetched once, here. Every property accessor dereferences oaSet, so each
		// one needs this constructor to have run first.
		oaSet = Global.getOaSetInfo();
		
	}

	@Override
	public String getClassName() {
		return "RegisterInfo";
	}

	public String jsGet_objName() {
		return "registerinfo";
	}
	
	public String jsGet_phone(){
		return oaSet.userPhoneNum_;
	}
	
	public void jsSet_phone(String phone){
		 oaSet.userPhoneNum_ = phone;
	}
	
	public String jsGet_username(){
		return oaSet.userName_;
	}
	
	public void jsSet_username(String username){
		oaSet.userName_ = username;
	}
	
	public String jsGet_ec(){
		return oaSet.ec_;
	}
	
	public void jsSet_ec(String ec){
		oaSet.ec_ = ec;
	}
}
