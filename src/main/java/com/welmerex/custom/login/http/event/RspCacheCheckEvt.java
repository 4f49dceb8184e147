/*
 * Parses the cache-check reply. It flags an update when the raw text contains a 1, then stores
 * each of the cm, dept and emp keys that are present as a boolean preference in the application
 * context. It returns whether the whole parse succeeded.
 */
package com.welmerex.custom.login.http.event;

import android.content.Context;

import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.ActivityUtil;

import org.json.JSONObject;

public class RspCacheCheckEvt extends RspCustomLoginEvent {

	private boolean isHaveUpdate =false;
	public RspCacheCheckEvt() {
		super(118);
		
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			// This is checked on the raw string before any parsing, so the flag stays set even if
			// the JSON then fails to parse and the method returns false.
			if(jsonstr.contains("1")){
				isHaveUpdate=true;
			}
			JSONObject jsonObj = new JSONObject(jsonstr);
			Context context=ExmobiApp.getInstance().getApplicationContext();
			boolean isHas;
			isHas=jsonObj.has("cm");
			if(isHas){
				ActivityUtil.savePreference(context,"cm", "1".equals(jsonObj.getString("cm"))?true:false);
			}
			isHas=jsonObj.has("dept");
			if(isHas){
				ActivityUtil.savePreference(context,"dept", "1".equals(jsonObj.getString("dept"))?true:false);
			}
			isHas=jsonObj.has("emp");
			if(isHas){
				ActivityUtil.savePreference(context,"emp", "1".equals(jsonObj.getString("emp"))?true:false);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * isHaveUpdate==true 说明有更新，
	 * 反之无更新
	 * @return
	 */
	public boolean isHaveUpdate(){
		return this.isHaveUpdate;
	}

}
