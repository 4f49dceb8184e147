/*
 * Exposes a tree menu entry to scripts as "treemenuitem", backed only by a TreeNodeView passed to
 * setTreeItem. Only value, text, target and href reach the view; target and href read and write
 * the view's itemVal record. Other properties return fixed values: null id, and false for open,
 * parentNode and childNodes. Their setters and the expand, collapse and sibling functions do
 * nothing. Each view-backed accessor dereferences treeNodeView, so setTreeItem must be called
 * first.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.NewTreeView;

public class JSTreeMenuItemValue extends JSCtrlValue {

    private static final long serialVersionUID = -4716431927713740944L;
    private NewTreeView.TreeNodeView treeNodeView;

    public void setTreeItem(NewTreeView.TreeNodeView treeNodeView) {
        this.treeNodeView = treeNodeView;
    }

    public String jsGet_id() {
        return null;
    }

    /**
     * Takes a boolean and ignores it, so script writes to value, like those to text, never change
     * the view.
     */
    public void jsSet_value(boolean open) {
    }

    public String jsGet_value() {
        return treeNodeView.getValue();
    }

    public void jsSet_text(boolean open) {
    }

    public String jsGet_text() {
        return treeNodeView.getText();
    }

    public void jsSet_open(boolean open) {
    }

    public boolean jsGet_open() {
        return false;
    }

    public void jsSet_parentNode(boolean open) {
    }

    public boolean jsGet_parentNode() {
        return false;
    }

    public void jsSet_childNodes(boolean open) {
    }

    public boolean jsGet_childNodes() {
        return false;
    }

    public void jsSet_target(String target) {
        treeNodeView.itemVal.target_ = target;
    }

    public String jsGet_target() {
        return treeNodeView.itemVal.target_;
    }

    public void jsSet_href(String href) {
        treeNodeView.itemVal.href_ = href;
    }

    public String jsGet_href() {
        return treeNodeView.itemVal.href_;
    }

    public void jsFunction_collapse() {
    }

    public void jsFunction_expand() {
    }

    public void jsFunction_collapseAll() {
    }

    public void jsFunction_expandAll() {
    }

    public void jsFunction_getNextSibling() {
    }

    public void jsFunction_getPreviousSibling() {
    }


    // 对于JS对象的类名
    public String getClassName() {
        return "JSTreeMenuItemValue";
    }

    // JS对象的名称
    public String jsGet_objName() {
        return "treemenuitem";
    }

    public Object jsGet_style() {
        return super.jsGet_style();
    }

}
