/*
 * Script ChannelInfo object that wraps a ChannelInfo made by its constructor. It exposes the id,
 * name, description and the fixed and subscribed flags through getters only; Java code can replace
 * the public info field directly.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.valueobj.ChannelInfo;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSChannelInfo extends ScriptableObject {

	private static final long serialVersionUID = -4102694498485789186L;

	public ChannelInfo info;

	public void jsConstructor(Scriptable scope) {
		this.info = new ChannelInfo();
	}

	@Override
	public String getClassName() {
		return "ChannelInfo";
	}

	public String jsGet_objName() {
		return "channelinfo";
	}

	public String jsGet_id() {
		return this.info.id;
	}

	public String jsGet_name() {
		return this.info.name;
	}

	public String jsGet_description() {
		return this.info.description;
	}

	public boolean jsGet_isFixed() {
		return this.info.isFixed;
	}

	public boolean jsGet_isSubscribed() {
		return this.info.isSubscribed;
	}

}
