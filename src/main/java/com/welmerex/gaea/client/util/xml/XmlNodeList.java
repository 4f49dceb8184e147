package com.welmerex.gaea.client.util.xml;

import java.util.ArrayList;

/**
 * An ordered list of XmlNode.
 */
public class XmlNodeList {

	private final ArrayList<XmlNode> nodes_ = new ArrayList<XmlNode>();

	void add(XmlNode node) {
		nodes_.add(node);
	}

	public int count() {
		return nodes_.size();
	}

	public int getLength() {
		return nodes_.size();
	}

	public XmlNode get(int index) {
		return nodes_.get(index);
	}

	public XmlNode item(int index) {
		return nodes_.get(index);
	}
}
