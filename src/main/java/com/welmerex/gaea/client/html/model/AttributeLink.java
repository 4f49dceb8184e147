/*
 * Describes a hyperlink: its href, target mode, app id, method, owning page and several behaviour
 * flags. equals decides whether two links point to the same navigation.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 
 * 连接类
 * 
 */
public class AttributeLink {
	public final static short TARGET_SELF = 0;
	public final static short TARGET_BLANK = 1;
	public final static short TARGET_PARENT = 2;
	public final static short TARGET_TOP = 3;

	public final static short TARGET_SIGN1 = 10;
	public final static short TARGET_SIGN2 = 11;
	public final static short TARGET_SIGN3 = 12;

	/**
	 * href_, method_ and appID_ start as empty strings, so equals can call methods on them for
	 * links built by any constructor.
	 */
	public String href_ = "";
	public Short target_ = TARGET_BLANK;
	public String name_;
	public String id_;
	public String class_;
	public String style_ = null;
	public HtmlPage htmlPage_;
	public String appID_="";
	public String method_ = "";
	public boolean isRedirectAlert_ = false;
	public boolean isReLoadApp_ = false;
	public boolean isJsOpenApp_ = false;
	public boolean isStartUserDefinedHome_ = false;
	public String landstyle_;
	public String landclass_;
	/**
	 * These constructors leave name_, id_, class_ and the land fields null.
	 */
	public AttributeLink(String href, short target) {
		href_ = href;
		target_ = target;
	}

	public AttributeLink(String href, short target, String appID) {
		href_ = href;
		target_ = target;
		appID_ = appID;
	}

	public AttributeLink() {

	}

	/** 比较两个链接是否相等 **/
	public boolean equals(AttributeLink href) {
		// The href is compared ignoring case, but the method and app id must match exactly.
		if (href_.equalsIgnoreCase(href.href_) 
				&& target_ == href.target_ && method_.equals(href.method_) && appID_.equals(href.appID_)) {
			// When this link has a page, the pages must also be equal; when it has none, the other
			// link's page is not checked.
			if (htmlPage_ != null) {
				return htmlPage_.equals(href.htmlPage_);
			}
			return true;
		} else {
			return false;
		}
	}

}
