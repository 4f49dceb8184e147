package com.welmerex.gaea.client.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A small DOM wrapper for reply documents: load a document, then find nodes by tag name anywhere
 * below this node and read their text, CDATA and attributes. A node made by loadXml stands for the
 * document's root element (root_).
 */
public class XmlNode {

	/** The root element of a loaded document, or the element this node stands for. */
	public Element root_;

	private Node node_;

	public XmlNode() {
	}

	XmlNode(Node node) {
		node_ = node;
		if (node instanceof Element) {
			root_ = (Element) node;
		}
	}

	public boolean loadXml(String xml) {
		if (xml == null) {
			return false;
		}
		try {
			return loadXml(xml.getBytes("UTF-8"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses the document; false when it is empty or not well-formed.
	 */
	public boolean loadXml(byte[] xml) {
		if (xml == null || xml.length == 0) {
			return false;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setCoalescing(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xml));
			root_ = doc.getDocumentElement();
			node_ = root_;
			return root_ != null;
		} catch (Exception e) {
			root_ = null;
			node_ = null;
			return false;
		}
	}

	/**
	 * The first element with this tag name: this node itself or one below it. Null when none.
	 */
	public XmlNode selectSingleNode(String name) {
		if (root_ == null) {
			return null;
		}
		if (name.equals(root_.getTagName())) {
			return new XmlNode(root_);
		}
		NodeList list = root_.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return null;
		}
		return new XmlNode(list.item(0));
	}

	/**
	 * The text of selectSingleNode(name), "" when there is no such element.
	 */
	public String selectSingleNodeText(String name) {
		XmlNode node = selectSingleNode(name);
		return node == null ? "" : node.getText();
	}

	/**
	 * All elements with this tag name below this node, in document order.
	 */
	public XmlNodeList selectChildNodes(String name) {
		XmlNodeList result = new XmlNodeList();
		if (root_ != null) {
			NodeList list = root_.getElementsByTagName(name);
			for (int i = 0; i < list.getLength(); i++) {
				result.add(new XmlNode(list.item(i)));
			}
		}
		return result;
	}

	/**
	 * The direct children of this node: elements, text and CDATA sections.
	 */
	public XmlNodeList getChildNodeList() {
		XmlNodeList result = new XmlNodeList();
		if (node_ != null) {
			NodeList list = node_.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				result.add(new XmlNode(list.item(i)));
			}
		}
		return result;
	}

	/**
	 * The plain text directly inside this node (CDATA sections are left out; see getCDATA).
	 */
	public String getText() {
		return joinChildren(Node.TEXT_NODE);
	}

	/**
	 * The CDATA sections directly inside this node, joined.
	 */
	public String getCDATA() {
		return joinChildren(Node.CDATA_SECTION_NODE);
	}

	private String joinChildren(short type) {
		if (node_ == null) {
			return "";
		}
		if (node_.getNodeType() == type) {
			return node_.getNodeValue();
		}
		StringBuilder sb = new StringBuilder();
		NodeList list = node_.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == type) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString();
	}

	/**
	 * The attribute's value, "" when this node has no such attribute.
	 */
	public String getAttribute(String name) {
		return root_ == null ? "" : root_.getAttribute(name);
	}
}
