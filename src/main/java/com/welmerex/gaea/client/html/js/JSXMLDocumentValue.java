/*
 * Gives scripts an XMLDocument whose whole state is one root DomElement, set by the constructor,
 * by parsing text or a file, or by appendRootElement. Queries walk that tree and return XMLElement
 * script objects made through the shared JScript context. These wrap the same DomElement nodes, so
 * edits made through them show in this document. The static jsFunction_ methods use Rhino's
 * variable-argument form and cast thisObj back to the document.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLDocumentValue  extends ScriptableObject {

	private static final long serialVersionUID = -7860126319165399058L;
	/**
	 * Null until the constructor, a parse or appendRootElement sets it; a failed parse leaves the
	 * previous value.
	 */
	public  DomElement domElement_;
	public void jsConstructor(DomElement domElement) {
		domElement_ = domElement;
	}

	public JSXMLElementValue jsGet_rootElement(){
		// Wraps the root even when it is null, while getRootElement returns null in that case; a
		// new wrapper is made on each read.
		return (JSXMLElementValue) JScript.js_context_.newObject(getParentScope(), "XMLElement",	new Object[] { domElement_ });
	}

	public String jsGet_objName() {
		return "xmldocument";
	}
	
	/**
	 * True only when parsing finishes; any exception is printed and gives false, and domElement_
	 * keeps its old value because the assignment never runs.
	 */
	public boolean jsFunction_parseXmlText(String xtext){
		boolean rst = false;
		try {
			domElement_ = DomParser.parseXmlDocumentText(xtext);
			rst = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}
	
	public boolean jsFunction_parseXmlFile(String path){
		boolean rst = false;
		HtmlPage page = EngineUtils.getActivePage();
		// The path is resolved against the active page's app id, location and push identifier, so
		// one relative path can name different files on different pages.
		String fileFullPath = Utils.getFileFullPath(page.appid_,path,page.pageLocation_,page.pushidentifier_);
		try {
			domElement_ = DomParser.parseXmlFile(fileFullPath, null);
			rst = true;
		} catch (Exception e) {

		    e.printStackTrace();
		}
		return rst;
	}
	
	/**
	 * Builds a fresh DomElement, names it and wraps it; it joins no tree until it is passed to
	 * appendChild or appendRootElement.
	 */
	public static JSXMLElementValue jsFunction_createElement(Context cx,Scriptable thisObj,Object[] args, Function funObj){
		String name = Context.toString(args[0]);
		DomElement dom= new DomElement(null);
		dom.name_ = name;
		return  (JSXMLElementValue) JScript.js_context_.newObject(thisObj.getParentScope(), "XMLElement",	new Object[] { dom });
	} 
	
	/**
	 * Empty string, not null, when there is no root.
	 */
	public String jsFunction_toXml(){
		String xml = "";
		DomElement det = this.domElement_;
		if(det !=null){
			xml = det.toXml();
		}
		return xml;
	}
	
	public DomElement getDomElement(){
		return this.domElement_;
	}
	
	/**
	 * Pre-order search comparing the id attribute by exact equals, starting at dom itself; the
	 * first match wins, and null is returned when nothing matches or dom is null.
	 */
	static DomElement getDomWithId(DomElement dom,String id_){
		DomElement findDom = null;
		if(dom == null) return null;
		String idAttr  = dom.getAttribute("id");
		if(idAttr.equals(id_) == false){
			int size = dom.childElements_.size();
			if(size > 0){
				for(int i=0;i<size;i++){
					DomElement childDom = dom.childElements_.get(i);
					findDom = getDomWithId(childDom, id_);
					if(findDom!=null){
						return findDom;
					}
				}
			}
		}else{
			return dom;
		}
		return null;
	}
	
	/**
	 * Adds every element named name to rst in pre-order, dom first, and keeps descending below a
	 * match, so for <a><a/></a> and "a" both elements are collected, outer first. Always returns
	 * null; results come back only through rst.
	 */
	static DomElement  getDomWithName(DomElement dom,String name,ArrayList<DomElement> rst){
		if(dom == null) 
			return null;
		String nameAttr  = dom.getName();
		if(nameAttr.equals(name)){
			rst.add(dom);
		} 
		int cnt = dom.childElements_.size();
		for(int i=0;i<cnt;i++){
			DomElement ele = dom.childElements_.get(i);
			getDomWithName(ele,name,rst);
		}
		return null;
	}
	
	public static JSXMLElementValue jsFunction_getElementById(Context cx,Scriptable thisObj,Object[] args,Function funObj){
		String id = Context.toString(args[0]);
		JSXMLDocumentValue doc =(JSXMLDocumentValue)thisObj;
		DomElement findDom = getDomWithId( doc.domElement_,id);
		JSXMLElementValue je = null;
		if(findDom !=null){
			je = (JSXMLElementValue) JScript.js_context_.newObject(thisObj.getParentScope(), "XMLElement", new Object[] { findDom });
		}
		return je;
	}
	
	/**
	 * Always returns a script array, which is empty when nothing matches or there is no root. With
	 * children, the full walk runs and includes the root; a childless root is compared on its own,
	 * giving the same result.
	 */
	public static Object jsFunction_getElementsByName(Context cx,Scriptable thisObj,Object[] args,Function funObj){
		String name = Context.toString(args[0]);
		JSXMLDocumentValue doc =(JSXMLDocumentValue)thisObj;
		DomElement det =doc.domElement_;
		ArrayList<JSXMLElementValue> je = new ArrayList<JSXMLElementValue>();
		if(det !=null){
			if(det.childElements_.size()>0){
				ArrayList<DomElement> rst = new ArrayList<DomElement>();
				getDomWithName(det,name,rst);//已经取出所有的
				for (int i = 0; i < rst.size(); i++) {
					DomElement domelement = rst.get(i);
					je.add((JSXMLElementValue) JScript.js_context_.newObject(thisObj.getParentScope(), "XMLElement", new Object[] { domelement }));
				}
			}else{
				String nodeName = det.getName();
				if(nodeName.equals(name)){
					je.add((JSXMLElementValue) JScript.js_context_.newObject(thisObj.getParentScope(), "XMLElement", new Object[] { det }));
				}
			}
		}
		return JScript.js_context_.newArray(thisObj.getParentScope(), je.toArray());
	}
	
	/**
	 * Null when there is no root; otherwise a new wrapper around it.
	 */
	public static JSXMLElementValue jsFunction_getRootElement(Context cx,Scriptable thisObj,Object[] args,Function funObj){
		JSXMLDocumentValue doc =(JSXMLDocumentValue)thisObj;
		DomElement det =doc.getDomElement();
		if(det!=null){
			return (JSXMLElementValue) JScript.js_context_.newObject(thisObj.getParentScope(), "XMLElement", new Object[] { det });
		}
		return null;
	}
	
	public static void jsFunction_appendRootElement(Context cx,Scriptable thisObj,Object[] args,Function funObj){
		JSXMLDocumentValue doc =(JSXMLDocumentValue)thisObj;
		if(doc !=null){
			// The element's DomElement becomes the root by reference and replaces any previous
			// tree; args[0] must be an XMLElement or the cast throws.
			JSXMLElementValue jsElement =(JSXMLElementValue)args[0];
			DomElement addDom = jsElement.getDomElement();
			doc.domElement_ =addDom;
		}
	}
	
	public String getClassName() {  
		return "XMLDocument";  
	}
}
