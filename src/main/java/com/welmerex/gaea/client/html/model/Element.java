/*
 * Represents one node of the parsed HTML tree: its tag, attributes, parent, children and the
 * character range of its markup in the owning document's text. clear tears down the subtree
 * recursively. toXml cuts the element's source text back out of the document.
 */
package com.welmerex.gaea.client.html.model;

import java.util.ArrayList;

/**
 * 
 * HTML元素类
 * 
 */
public class Element {

	// 标签开始字符索引
	public int startOffset;
	
	// 标签结束字符索引
	public int endOffset;

	public int tagId;

	public String name;
	// 属性
	public AttributeSet attributes;

	public Element pParentElement;

	public ArrayList<Element> childElements;

	public HtmlDocument pDocument;

	public Element(HtmlDocument doc, Element parent, int startOffset,
			int endOffset) {
		pDocument = doc;
		pParentElement = parent;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		attributes = new AttributeSet();
		childElements = new ArrayList<Element>(4);
	}

	public int getTagId() {
		return tagId;
	}

	/** 个数 **/
	public int getElementCount() {
		return childElements.size();
	}

	/** 文档信息 **/
	public HtmlDocument getDocument() {
		return pDocument;
	}

	/** 父元素 **/
	public Element getParentElement() {
		return pParentElement;
	}

	/** 元素名称 **/
	public String getName() {
		return name;
	}

	/** 指定索引子元素 **/
	public Element getElement(int index){
		// An out-of-range index returns null, so the later bounds check always holds.
		if (index >= childElements.size() || index < 0) {
			return null;
		}
		Element result = null;
		if(index < childElements.size()){
			result = childElements.get(index);
		}
		return result;
	}

	/** 是否为原子 **/
	public boolean isLeaf() {
		return childElements.size() == 0;
	}

	/** 属性 **/
	public AttributeSet getAttributes() {
		return attributes;
	}
	
	public void clear(){
		pDocument = null;
		pParentElement = null;
		if(childElements != null){
			int sz = childElements.size();
			// Each child is cleared before the list is dropped, so the whole subtree lets go of
			// its references; the element cannot be used afterwards.
			for(int i=0;i<sz;i++){		
				childElements.get(i).clear();
			}
			childElements.clear();
			childElements = null;
		}
		if(attributes != null){
			attributes.clear();
			attributes = null;
		}
	}
	
	public String toXml(){		
		String result = "";
		char[] pTxt = pDocument.getText().toCharArray();
		// Only a range with startOffset above 0 and endOffset after it is copied, so an element
		// that starts at offset 0 yields "". Example: offsets 5 and 12 copy the 7 characters at
		// indices 5 to 11.
		if(startOffset>0&&endOffset>startOffset){
			char[] pTmp = new char[endOffset-startOffset];
			System.arraycopy(pTxt, startOffset, pTmp, 0, endOffset-startOffset);			
			result = new String(pTmp);
			return result;
		}else{
			return result;
		}
	}
}
