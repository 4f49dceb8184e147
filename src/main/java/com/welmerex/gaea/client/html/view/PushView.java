/*
 * Handles a form for subscribing to and unsubscribing from push channels. submit sorts the form's
 * post params into channels to subscribe, channels to unsubscribe, an ispush flag, and other
 * params copied onto every subscribe channel, then hands them to WizardSubscribePage. getView
 * ticks push_channel checkboxes that match already subscribed channels and sets the ispush
 * checkbox to match.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PushView extends FormView {
	public PushView(Element pElem){
		super(pElem);
	}	
	
	@Override
	public void setPropertiesFromAttributes(){
		super.setPropertiesFromAttributes();
	}
	

	/**
	 * 提交的信息
	 */
	public void submit(){
		LinkeHashMap dataold = getPostParams();
		List<String> Dchannels = new ArrayList<String>();
		List<String> Udchannels = new ArrayList<String>();
		LinkeHashMap params = new LinkeHashMap();
		int i = 0;
		// Repeated keys are read by index, so each push_channel or unpush_channel entry adds one
		// id, and empty values are dropped.
		for(;i<dataold.size();i++){
			String objkey = dataold.getKey(i);
			String objvalue = dataold.getValue(i);
			if(objkey.equals("push_channel")){
				if(objvalue.length()>0){
					Dchannels.add(objvalue);
				}
			}else if(objkey.equals("unpush_channel")){
				if(objvalue.length()>0){
					Udchannels.add(objvalue);
				}
				
				
			}else if(objkey.equals("ispush")){
				
			}else{
				params.add(objkey, objvalue);
			}
		}
		List<ChannelInfo> channelslist = new ArrayList<ChannelInfo>();
		for (String channel : Dchannels) {
			ChannelInfo pushchannel = new ChannelInfo();
			pushchannel.id = channel;
			// Each remaining pair becomes a one-entry map, and every subscribe channel gets the
			// same list. For example, params {a=1, b=2} with channels X and Y gives each channel
			// [{a=1},{b=2}].
			if (params != null) {
				for (i = 0; i < params.size(); i++) {
					LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
					param.put(params.getKey(i), params.getValue(i));
					pushchannel.params.add(param);
				}
			}
			channelslist.add(pushchannel);
		}
		
		List<ChannelInfo> unchannelslist = new ArrayList<ChannelInfo>();
		for (String channel : Udchannels) {
			ChannelInfo pushchannel = new ChannelInfo();
			pushchannel.id = channel;
			unchannelslist.add(pushchannel);
		}
		// Stored server values are reloaded when the version is empty or its first digit is below
		// 4. For example, "3.1" gives 3 and triggers a reload.
		if(Services.pushServerVersion == null||Services.pushServerVersion.length()==0||
				(Services.pushServerVersion.length()>0&&Integer.parseInt(Services.pushServerVersion.substring(0, 1))<4)){
			Context pcontext = AppActivityManager.getTopActivity();
			SharedPreferences settings = pcontext.getSharedPreferences(pcontext.getPackageName(), 0);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		WizardSubscribePage pcl = new WizardSubscribePage(getPage().context);
		String ispush = dataold.getValueByKey("ispush");
		// When ispush has a value, at most one channelsSubscribe call is made. When it is absent,
		// the subscribe and unsubscribe lists are each sent if they are nonempty.
		if(ispush!=null&&ispush.trim().length()>0){
			if(ispush.equals("true")&&(channelslist!=null&&channelslist.size()>0)){
				pcl.channelsSubscribe(channelslist, true,this.getAppId());
			}else if(unchannelslist!=null&&channelslist.size()>0){
				pcl.channelsSubscribe(channelslist, false,this.getAppId());
			}
		}else{
			if(channelslist != null && channelslist.size()>0){
				pcl.channelsSubscribe(channelslist, true,this.getAppId());				
			}
			if(unchannelslist != null && unchannelslist.size()>0){
				pcl.channelsSubscribe(unchannelslist, false,this.getAppId());				
			}
		}
		
		
	}

	/**
	 * 设置父视图
	 */
	@Override
	public void setParent(View parent){

		super.setParent(parent);

	}
	
	@Override
	public android.view.View getView(Context context)
	{
		// super.getView runs before the name lookup and again at the end; the second call's result
		// is returned.
		super.getView(context);
		ArrayList<View> pushviews = new ArrayList<View>();
		String name = "push_channel";
		getViewbyName(name,pushviews);		
		
		List<SubscribeInfo> channelslist = Services.channelMng.getSubscribedChannels();
		boolean ispush = false;
		for(int i =0; i<pushviews.size();i++){
			View view = pushviews.get(i);
			String chenstr = "checkbox";
			String hiddenstr = "hidden";
			// A checkbox is ticked when its value equals a subscribed channel id, while hidden
			// inputs only count toward ispush; either kind of match sets ispush.
			if(view.getTagType()==HtmlConst.TAG_INPUT){
				if(view.getInputtype().equals(chenstr))
				{
					for(SubscribeInfo subinfo:channelslist){
						if(subinfo.channelId.equals(((CheckBoxView)view).getValue())){
							((CheckBoxView)view).setChecked(true);
							ispush=true;
						}
					}
				}else if(view.getInputtype().equals(hiddenstr)){
					for(SubscribeInfo subinfo:channelslist){
						if(subinfo.channelId.equals(((HiddenView)view).getValue())){
							ispush=true;
						}
					}
				}
				
			}
		}
		ArrayList disabledviews = new ArrayList<View>();
		String disablename = "ispush";
		getViewbyName(disablename,disabledviews);	
		// Every ispush checkbox is set to whether any push_channel input matched a subscription,
		// so it can also be unticked here.
		for(int i =0; i<disabledviews.size();i++){
			View view = (View)disabledviews.get(i);
			String chenstr = "checkbox";
			if(view.getTagType()==HtmlConst.TAG_INPUT){
				if(view.getInputtype().equals(chenstr)&&(view instanceof CheckBoxView))
				{
					((CheckBoxView)view).setChecked(ispush);
				}				
			}
		}
		return super.getView(context);
	}
	
}
