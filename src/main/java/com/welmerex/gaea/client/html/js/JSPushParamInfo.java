/*
 * Script "pushParamInfo" object carrying one key and value pair, which startSubscribe turns into a
 * map with "key" and "name" entries. jsConstructor starts both as empty strings.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSPushParamInfo extends ScriptableObject {

	private static final long serialVersionUID = -4102694498485789187L;

	public String key;
	public String value;
	public void jsConstructor(Scriptable params)
	{
		key = "";
		value = "";
	}
	
	@Override
	public String getClassName() {
		return "PushParamInfo";
	}
	
	public String jsGet_objName(){
		return "pushParamInfo";
	}
	
	public String jsGet_key()
	{
		return key;
	}
	
	public String jsGet_value()
	{
		return value;
	}
	
	public void jsSet_key(String key){
		this.key=key;
	}
	
	public void jsSet_value(String value){
		this.value=value;
	}
}
