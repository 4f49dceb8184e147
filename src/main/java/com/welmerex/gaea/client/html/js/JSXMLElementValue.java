/*
 * Wraps one DomElement for scripts as an XMLElement, created through newObject with that element
 * as the only constructor argument. Reads and edits of attributes, text and children go straight
 * to the wrapped node, so every wrapper of the same node sees the same changes. Lookups by id and
 * name repeat the document's helpers but start from this element. childNodes and attributes build
 * fresh script objects on every read.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSXMLElementValue extends JSCtrlValue {
	private static final long serialVersionUID = -5116453444939727041L;

	/**
	 * Set by jsConstructor. Getters such as name, text and id use it without a null check, while
	 * the edit functions do nothing when it is null.
	 */
	private DomElement domElement_;

	/**
	 * Package-private so JSXMLDocumentValue.appendRootElement can adopt this node as a document
	 * root.
	 */
	DomElement getDomElement() {
		return this.domElement_;
	}

	public void jsConstructor(DomElement domElement) {
		domElement_ = domElement;
	}

	public void selectChildNodes(String name) {
		if (domElement_ != null) {
			ArrayList<DomElement> rst = domElement_
					.selectChildNodes(name);
			for (int i=0;i<rst.size();i++) {

			}
		} 
	}

	public void selectChildNode(String name) {
		if (domElement_ != null) {
			ArrayList<DomElement> rst = domElement_
					.selectChildNodes(name);
			for (int i=0;i<rst.size();i++) {

			}
		} 
	}
	
	/**
	 * Gives the same result as the document's version: pre-order, exact equals on the id
	 * attribute, first match or null.
	 */
	static DomElement getDomWithId(DomElement dom,String id_){
		if(dom == null) return null;
		String idAttr  = dom.getAttribute("id");
		if(!idAttr.equals(id_)){
			int size = dom.childElements_.size();
			if(size > 0){
				for(int i=0;i<size;i++){
					DomElement childDom = dom.childElements_.get(i);
					DomElement findDom = getDomWithId(childDom, id_);
					if(findDom!=null){
						dom = findDom;
						return dom;
					}
				}
			}
			dom = null;
		}
		return dom;
		
	}
	
	/**
	 * Unlike the document's version, it stops at a match and does not search inside it, so for
	 * <a><a/></a> and "a" only the outer element is collected. It always returns null, so matches
	 * reach the caller only through rst.
	 */
	static DomElement  getDomWithName(DomElement dom,String name,ArrayList<DomElement> rst){
		if(dom == null) return null;
		String nameAttr  = dom.getName();
		if(nameAttr.equals(name)){
			rst.add(dom);
		} else{
			if(dom.childElements_.size() > 0){
				for(int i=0;i<dom.childElements_.size();i++){
					DomElement childDom = dom.childElements_.get(i);
					DomElement findDom = getDomWithName(childDom, name,rst);
					if(findDom!=null){
						rst.add(findDom);
					}
				}
			}
		}
		return null;
	}
	
	public static JSXMLElementValue jsFunction_getElementById(Context cx,Scriptable thisObj,Object[] args,Function funObj){
		String id = Context.toString(args[0]);
		JSXMLElementValue doc =(JSXMLElementValue)thisObj;
		DomElement findDom = getDomWithId( doc.domElement_,id);
		JSXMLElementValue je = null;
		if(findDom !=null){
			je = (JSXMLElementValue) JScript.js_context_.newObject(thisObj.getParentScope(), "XMLElement", new Object[] { findDom });
		}
		return je;
	}

	/**
	 * Follows this class's getDomWithName, so same-named elements nested under a match are left
	 * out; the array is empty, not null, when nothing matches.
	 */
	public static Object jsFunction_getElementsByName(Context cx,Scriptable thisObj,Object[] args,Function funObj){
		String name = Context.toString(args[0]);
		JSXMLElementValue doc =(JSXMLElementValue)thisObj;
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
	 * Empty string when no element is wrapped; otherwise whatever DomElement.getAttribute returns.
	 */
	public String jsFunction_getAttribute(String attrName) {
		String f = "";
		if (domElement_ != null) {
			f = domElement_.getAttribute(attrName);
		}
		return f;
	}

	/**
	 * Makes one XMLAttribute per map entry, in the map's iteration order. Its setters only
	 * reassign its own fields, so changing name or value on it leaves this element unchanged;
	 * setAttribute is the way to edit the element.
	 */
	public Object jsGet_attributes() {
		Scriptable scriptable = null;
		int len = domElement_.attributes_.size();
		if(len>0){
			Iterator<Map.Entry<String, String>> it = domElement_.attributes_.entrySet().iterator();
			Object [] ja =new Object[len];
			Map.Entry<String, String> e;
			for (int i=0;i<len;i++) {
				e = it.next();
				ja[i] = JScript.js_context_.newObject(getParentScope(), "XMLAttribute", new Object[] { e.getKey(), e.getValue() });
			}
			scriptable = JScript.js_context_.newArray(getParentScope(), ja);
		} else {
			scriptable = JScript.js_context_.newArray(getParentScope(),	new Object[] {});
		}
		return scriptable;
	}

	/**
	 * A new wrapper is made per child on every read, but each shares the child DomElement, so
	 * changes made through it alter this tree; an empty array is returned when there are no
	 * children.
	 */
	public Object jsGet_childNodes() {
		Scriptable scriptable = null;
		int len = domElement_.childElements_.size();
		if(len>0){
			Iterator<DomElement> it = domElement_.childElements_.iterator();
			Object [] ja =new Object[len];
			for (int i=0;i<len;i++) {
				ja[i] =(JSXMLElementValue) JScript.js_context_.newObject(getParentScope(), "XMLElement", new Object[] { it.next() });
			}
			scriptable = JScript.js_context_.newArray(getParentScope(), ja);
		} else {
			scriptable = JScript.js_context_.newArray(getParentScope(),	new Object[] {});
		}
		return scriptable;
	}

	public String jsGet_name() {
		return domElement_.getName();
	}

	public String jsGet_text() {
		return domElement_.getText();
	}

	public String jsGet_id() {
		return domElement_.getAttribute("id");
	}

	public String jsGet_objName() {
		return "xmlelement";
	}

	public void jsFunction_setAttribute(String attrName, String attrValue) {
		if (domElement_ != null) {
			domElement_.setAttribute(attrName, attrValue);
		}
	}

	public void jsFunction_removeAttribute(String attrName) {
		if (domElement_ != null) {
			domElement_.removeAttribute(attrName);
		}
	}

	public String jsFunction_toXml() {
		String rst = "";
		if (domElement_ != null) {
			rst = domElement_.toXml();
		}
		return rst;
	}

	public void jsFunction_toXmlFile(String fileName) {
		// Resolves the path from the window's app id alone, with an empty location and no push
		// identifier, and does so even when no element is wrapped.
		String path = Utils.getFileFullPath(getWindow().appid_,fileName,"",null);
		if (domElement_ != null) {
			domElement_.toXmlFile(path);
		}
	}
	/**
	 * Sets the child's parent link and appends it last; the DomElement is shared, not copied, so
	 * later edits through either wrapper show in both places.
	 */
	public void jsFunction_appendChild(JSXMLElementValue dom){
		dom.domElement_.pParent_ = domElement_;
		domElement_.childElements_.add(dom.domElement_);
	}
	public void jsFunction_removeChild(JSXMLElementValue removeChild) {
		if(domElement_!=null){
			domElement_.removeChild(removeChild.domElement_);
		}
	}
	public String jsFunction_getText(){
		return domElement_.getText();
	}
	
	public String jsFunction_getName(){
		return domElement_.getName();
	}
	
	public void jsFunction_setText(String text){
		domElement_.setText(text);
	}


	public String getClassName() {
		return "XMLElement";
	}
	
	/**
	 * Always the fixed text <root/>, whatever the element holds; toXml gives the actual markup.
	 */
	public String toString(){
		return "<root/>";
	}
}
