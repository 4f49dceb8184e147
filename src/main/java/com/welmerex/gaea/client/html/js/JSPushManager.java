/*
 * Gives scripts a "pushmanager" object that drives push registration, channel listing,
 * subscription and unsubscription through a WizardSubscribePage. jsConstructor builds that page
 * from the top activity's application context. Each operation starts with a jsFunction_start
 * method that passes the matching script callback and show-progress flag to the page, so callbacks
 * and flags must be set before that call. Progress is polled with the is...Success methods, which
 * report true once the page's matching busy flag is clear. Channel results and the channel type
 * are read back from the page.
 */
package com.welmerex.gaea.client.html.js;

import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.PushTypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSPushManager extends ScriptableObject{
	
	private static final long serialVersionUID = -8852084016424781991L;
	WizardSubscribePage page;
	public Function onRegisterCallback;
	public Function onUnRegisterCallback;
	public Function onGetChannelCallback;
	public Function onSubscribeCallback;
	public Function onUnSubscribeCallback;
	
	/**
	 * The register and unregister progress flags start false, since jsConstructor sets only the
	 * other three to true.
	 */
	public boolean isUnRegisterShowProgress;
	public boolean isRegisterShowProgress;
	public boolean isGetChannelShowProgress;
	private boolean isSubscribeShowProgress;
	private boolean isUnSubscribeShowProgress;


	
	public void jsConstructor(Scriptable params){
		onGetChannelCallback = null;
		onSubscribeCallback = null;
		onUnSubscribeCallback = null;
		isGetChannelShowProgress = true;
		isSubscribeShowProgress = true;
		isUnSubscribeShowProgress = true;
		page=new WizardSubscribePage(AppActivityManager.getTopActivity().getApplicationContext());
	}
	
	@Override
	public String getClassName() {
		return "PushManager";
	}
	
	public String jsGet_objName(){
		return "pushmanager";
	}
	
	public Function jsGet_onRegisterCallback()
	{
		return onRegisterCallback;
	}
	
	public Function jsGet_onUnRegisterCallback()
	{
		return onUnRegisterCallback;
	}
	
	public Function jsGet_onGetChannelCallback()
	{
		return onGetChannelCallback;
	}
	
	public void jsSet_onRegisterCallback(Function callback){
		onRegisterCallback=callback;
	}
	
	public void jsSet_onUnRegisterCallback(Function callback){
		onUnRegisterCallback=callback;
	}
	

	public void jsSet_onGetChannelCallback(Function callback){
		onGetChannelCallback=callback;
	}
	
	public void jsSet_onSubscribeCallback(Function callback){
		onSubscribeCallback=callback;
	}
	
	public Function jsGet_onSubscribeCallback(){
		return onSubscribeCallback;
	}
	
	public Function jsGet_onUnSubscribeCallback(){
		return onUnSubscribeCallback;
	}
	
	public void jsSet_onUnSubscribeCallback(Function callback){
		onUnSubscribeCallback=callback;
	}
	
	public void jsSet_isUnRegisterShowProgress(String isShowProgress)
	{
		// Any string other than exactly "true" clears the flag. The same rule holds for every
		// show-progress setter here.
		isUnRegisterShowProgress = isShowProgress.equals("true") ? true: false;
	}
	
	public boolean jsGet_isUnRegisterShowProgress()
	{
		return isUnRegisterShowProgress;
	}
	
	public void jsSet_isRegisterShowProgress(String isShowProgress)
	{
		isRegisterShowProgress = isShowProgress.equals("true") ? true: false;
	}
	
	public boolean jsGet_isRegisterShowProgress()
	{
		return isRegisterShowProgress;
	}
	
	public void jsSet_isGetChannelShowProgress(String isShowProgress)
	{
		isGetChannelShowProgress = isShowProgress.equals("true") ? true: false;
	}
	
	public boolean jsGet_isGetChannelShowProgress()
	{
		return isGetChannelShowProgress;
	}
	
	public boolean jsGet_isSubscribeShowProgress()
	{
		return isSubscribeShowProgress;
	}
	
	public void jsSet_isSubscribeShowProgress(String isShowProgress)
	{
		isSubscribeShowProgress = isShowProgress.equals("true") ? true: false;
	}
	
	public void jsSet_isUnSubscribeShowProgress(String isShowProgress)
	{
		isUnSubscribeShowProgress = isShowProgress.equals("true") ? true: false;
	}
	
	public boolean jsGet_isUnSubscribeShowProgress()
	{
		return isUnSubscribeShowProgress;
	}
	
	public void jsFunction_startGetChannel()
	{
		// Passes the current callback and flag by value, so reassigning the fields later does not
		// change what this call handed over.
		page.init(onGetChannelCallback, isGetChannelShowProgress);
	}
	
	public boolean jsFunction_isGetChannelSuccess()
	{
		// Negates the page's busy flag, so true means no fetch is running rather than that one
		// succeeded.
		return !page.isGetChannelling;
	}
	
	public Object jsFunction_getChannels()
	{
		ArrayList<JSChannelInfo> jsPushInfos = new ArrayList<JSChannelInfo>();
		try {
			// Any exception while wrapping, such as a failed cast of the channel list, is
			// swallowed, and the channels wrapped so far are still returned.
			ArrayList<ChannelInfo> pushInfoList = (ArrayList) page.channelinfos;
			for(int i = 0; pushInfoList != null && i < pushInfoList.size(); i++)
			{
				// Each ChannelInfo is wrapped in a new script ChannelInfo object made through the
				// shared context, so scripts see wrapper objects rather than the Java records.
				JSChannelInfo channelinfo = (JSChannelInfo)JScript.js_context_.newObject(JScript.js_global, "ChannelInfo", new Object[]{});
				channelinfo.info = pushInfoList.get(i);
				jsPushInfos.add(channelinfo);
			}
		}catch(Exception e) {
		}
		return JScript.js_context_.newArray(JScript.js_global, jsPushInfos.toArray());
	}
	
	public int jsFunction_getChannelType()
	{
		return page.pushtype;
	}
	
	public void jsFunction_startSubscribe(String channelIds, Object paramArray)
	{
		// For a non-null string, split never returns null or an empty array, so an empty id string
		// still yields one empty channel id.
		String[] tempchannel = channelIds.split(",");
		if(tempchannel!=null && tempchannel.length>0)
		{
			int size = tempchannel.length;
			ArrayList<String> channels = new ArrayList<String>();
			int i = 0;
			for (i = 0; i < size; i++){
				channels.add(tempchannel[i]);
			}
			// The second argument must be a script array of PushParamInfo objects; any other
			// element type fails the cast.
			NativeArray jsParams = (NativeArray)paramArray;
			ArrayList<JSPushParamInfo> paramlist = new ArrayList<JSPushParamInfo>();
			for(i = 0; i < jsParams.getLength(); i++)
			{
				JSPushParamInfo jsParam=(JSPushParamInfo)jsParams.get(i, null);
				paramlist.add(jsParam);
			}
			
			
			List<LinkedHashMap<String,String>> params = new ArrayList<LinkedHashMap<String,String>>();
			ArrayList<ChannelInfo> channellist = new ArrayList<ChannelInfo>();
			for(i = 0; paramlist != null && i < paramlist.size(); i++)
			{
				LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
				// Each parameter becomes a map with "key" taken from its key and "name" taken from
				// its value, skipping null fields. One list of these maps is shared by every
				// channel built below.
				if(paramlist.get(i).key != null)
					param.put("key", paramlist.get(i).key);
				if(paramlist.get(i).value != null)
					param.put("name", paramlist.get(i).value);
				params.add(param);
				
			}
			// For example, channelIds "a,b" with one param {key k, value v} gives two ChannelInfo
			// records, with ids a and b, both holding params [{key k, name v}].
			for(i = 0; channels!=null && i < channels.size(); i++)
			{
				ChannelInfo channel = new ChannelInfo();
				channel.id = channels.get(i);
				channel.params = params;
				channellist.add(channel);
			}
			page.jstoSubscribes(AppActivityManager.getTopActivity().getApplicationContext(),channellist, onSubscribeCallback, isSubscribeShowProgress);
		}	
	}
	
	public boolean jsFunction_isSubscribeSuccess(){
		return !page.isSubscribeing;	
	}
	
	public boolean jsFunction_isSubscribed(){
		return page.jsIsSubscribed();
	}
	
	public void jsFunction_startUnSubscribe(String channelIds)
	{
		// Ids are split on commas as in startSubscribe, without trimming, so "a, b" gives "a" and
		// " b".
		String[] tempchannel = channelIds.split(",");
		if(tempchannel!=null && tempchannel.length>0)
		{
			int size = tempchannel.length;
			ArrayList<String> channellist = new ArrayList<String>();
			for (int i = 0; i < size; i++){
				channellist.add(tempchannel[i]);
			}
			page.jstoUnSubscribes(AppActivityManager.getTopActivity().getApplicationContext(), channellist, onUnSubscribeCallback, isUnSubscribeShowProgress);
		}
	}
	
	public boolean jsFunction_isUnSubscribeSuccess()
	{
		return !page.isUnSubscribeing;
	}
	
	public void jsFunction_startUnRegister(String url)
	{
		page.jstoUnRegister(AppActivityManager.getTopActivity().getApplicationContext(), onUnRegisterCallback, isUnRegisterShowProgress, url);
	}
	
	public boolean jsFunction_isUnRegisterSuccess()
	{
		return !page.isUnRegistereing;
	}
	
	public void jsFunction_startRegister(String selectedPushType, Object pushTypeArray, String url)
	{
		// Each element must be a PushTypeInfo script object. Its type and parameter are copied
		// into a new PushTypeInfo record through its getters, so the defaults and checks of
		// JSPushTypeInfoValue apply.
		NativeArray jsTypes = (NativeArray)pushTypeArray;
		ArrayList<PushTypeInfo> channellist = new ArrayList<PushTypeInfo>();
		for(int i = 0; jsTypes != null && i < jsTypes.getLength(); i++)
		{
			JSPushTypeInfoValue jsType = (JSPushTypeInfoValue)jsTypes.get(i, null);
            PushTypeInfo pushTypeInfo = new PushTypeInfo();
            pushTypeInfo.type = jsType.jsGet_type();
            pushTypeInfo.parameter = jsType.jsGet_parameter();
            channellist.add(pushTypeInfo);
		}
		
		page.jstoRegister(AppActivityManager.getTopActivity().getApplicationContext(), selectedPushType, channellist, onRegisterCallback, isRegisterShowProgress, url);
	}
	
	public boolean jsFunction_isRegisterSuccess()
	{
		return !page.isRegistering;
	}
	

	public String jsFunction_getPNSUrl() {
		// Reads the stored PNS URL from the application's private preferences named after the
		// package, and returns an empty string when none is stored.
		SharedPreferences settings = AppActivityManager.getTopActivity().getApplicationContext().getSharedPreferences(
				AppActivityManager.getTopActivity().getApplicationContext().getPackageName(), AppActivityManager.getTopActivity().getApplicationContext().MODE_PRIVATE);
		String url = settings.getString("pushPNSUrl", "");
		if(url == null) {
			url = "";
		}
		return url;
	}

}
