/*
 * Models one node of a tree view: its display text, the link followed on click, its collapse and
 * checkbox actions, and an ordered list of children with a link back to the parent. Children are
 * appended and read by index, and an index out of range gives null. Checkbox mode is pushed down
 * the whole subtree and, on a pop page, copied into each node's element attribute.
 */
package com.welmerex.gaea.client.html.view.tree;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

import java.util.ArrayList;

public class TreeItem {
	public String id_;
	public String value_;
	public String caption_;

	public String href_;
	public String target_;
	public String urlType_;

	public String collapseHref_;
	public String collapseTarget_;
	public String collapseUrlType_;

	public String checkboxHref;
	public String checkboxTarget;
	public String checkboxUrlType;

	public boolean isCheckBox_ = false;
	public boolean collapse = true;

	/**
	 * Final, so the list object itself never changes; only its contents do.
	 */
	public final ArrayList<TreeItem> listChildTreeItem_ = new ArrayList<TreeItem>(
			0);
	public TreeItem pTreeItemParent_ = null;
	public Element itemElement_;

	public TreeItem() {
	}

	/**
	 * Only records the parent; the caller must still add this item to the parent's children with
	 * addTreeItem.
	 */
	public TreeItem(TreeItem parentTreeItem) {
		this.pTreeItemParent_ = parentTreeItem;
	}

	public void addTreeItem(TreeItem item) {
		listChildTreeItem_.add(item);
	}

	public boolean hasChild() {
		return listChildTreeItem_.size() != 0;
	}

	public int getChildCount() {
		return this.listChildTreeItem_.size();
	}

	/**
	 * Returns null rather than throwing when position is negative or past the last child, just as
	 * getChildTreeItem does.
	 */
	public TreeItem getTreeItem(int position) {
		TreeItem item = null;
		if (position < listChildTreeItem_.size() && position >= 0) {
			item = listChildTreeItem_.get(position);
		}
		return item;
	}

	public TreeItem getChildTreeItem(int idx) {
		if(idx >= 0 && idx < getChildCount()) {
			return listChildTreeItem_.get(idx);
		}
		return null;
	}
	
	/**
	 * Recurses into every descendant, so one call sets the whole subtree. On a pop page each
	 * node's itemElement_ must be set, because its selectitem attribute is written as true or
	 * false.
	 */
	public void setIsCheckBox(boolean isCheckBox,HtmlPage htmlpage) {
		isCheckBox_ = isCheckBox;
		if(htmlpage.isPopPage_){
			AttributeSet att = itemElement_.getAttributes();
			if (isCheckBox) {
				att.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTITEM), "true");
			} else {
				att.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTITEM), "false");
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildTreeItem(i).setIsCheckBox(isCheckBox,htmlpage);
		}
	}
}
