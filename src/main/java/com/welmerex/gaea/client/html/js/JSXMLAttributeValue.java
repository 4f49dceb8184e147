/*
 * Name and value pair handed to scripts as an XMLAttribute; both are plain strings that the
 * setters may reassign at any time.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

public class JSXMLAttributeValue extends ScriptableObject{
	private static final long serialVersionUID = 5947358552240584372L;
	private String name;
	private String value;
	/**
	 * Runs whenever an XMLAttribute is created, such as in JSXMLElementValue.jsGet_attributes,
	 * which passes a map entry's key and value.
	 */
	public void jsConstructor(String name,String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getClassName() {
		return "XMLAttribute";
	}

	public String jsGet_name() {
		return name;
	}
	
	public String jsGet_value() {
		return value;
	}
	
	public String jsGet_objName() {
		return "xmlattribute";
	}
	
	public void jsSet_name(String name){
		this.name = name;
	}
	
	public void jsSet_value(String value){
		this.value = value;
	}
}
