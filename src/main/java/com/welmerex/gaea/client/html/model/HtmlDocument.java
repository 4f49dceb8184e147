/*
 * Owns the source text of an HTML page and the element tree parsed from it. loadXHtml stores the
 * text, runs the parser and keeps the root; release clears the tree and drops the text and the
 * page. Element.toXml reads the text kept here.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.parser.HtmlParser;

/**
 * 
 * HTML文档
 * 
 */
public class HtmlDocument {
	
	// 页面
	private HtmlPage pPage_;
	
	private String document;

	private Element rootElement;

	private String title;

	public HtmlDocument(HtmlPage htmlPage) {
		pPage_ = htmlPage;
	}
	
	// 加载XHtml
	public boolean loadXHtml(String xhtml){
		// The text is stored before parsing and stays even if parsing fails, in which case the
		// previous root is kept.
		document = xhtml;
		boolean result = false;
		
		HtmlParser parser = new HtmlParser();
		
		Element docRoot = parser.parse(xhtml,this);
	
		if(docRoot == null){
			return false;
		}
		
		// The root is linked back to this document before the parser's state is cleared.
		docRoot.pDocument = this;
		rootElement = docRoot;
		parser.clear();
		
		result = true;
		
		return result;
	}
	public int getLength() {
		if (document == null) {
			return 0;
		}
		return document.length();
	}

	/** 获取文本信息 */
	public String getText(int offset, int length) {
		// A zero length returns "" without touching document; otherwise substring throws on a
		// range outside the text or on a null document.
		if (length == 0) {
			return "";
		} else {
			return document.substring(offset, offset + length);
		}
	}

	/** 获取文本信息 */
	public String getText() {
		return document;
	}

	public Element getRootElement() {
		return rootElement;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 获取页面
	 */
	public HtmlPage getPage() {
		return pPage_;
	}
	
	/**
	 * 设置页面
	 */
	public void setPage(HtmlPage page) {
		pPage_ = page;
	}
	
	/**
	 * 释放内存
	 */
	public void release() {
		title = null;
		document = null;
		
		if(rootElement!=null){
			// Clearing the root walks the whole tree, so elements still held elsewhere lose their
			// parent, children and attributes.
			rootElement.clear();
			rootElement = null;
		}
		
		pPage_ = null;
	}
}
