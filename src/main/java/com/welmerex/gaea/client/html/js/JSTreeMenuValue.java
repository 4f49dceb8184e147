/*
 * Exposes a TreeMenuView to scripts as "treemenu". setView stores the view in the superclass and
 * also as a TreeMenuView, and every accessor depends on that. Most properties forward to the
 * menu's inner treeView. getSelectedItem and getTreeItemById turn tree node views into new
 * JSTreeItemVlaue wrappers, each bound to a node and its itemVal record. These wrappers are how
 * scripts reach individual items.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.NewTreeView;
import com.welmerex.gaea.client.html.view.TreeMenuView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;

public class JSTreeMenuValue extends JSCtrlValue {
    private static final long serialVersionUID = 2353356116355761343L;

    private TreeMenuView treeMenuView;

    public void setView(View view) {
        super.setView(view);
        // Passing any view that is not a TreeMenuView throws ClassCastException here.
        treeMenuView = (TreeMenuView) view;
    }

    public String jsGet_id() {
        return treeMenuView.getId();
    }

    public String jsGet_name() {
        return treeMenuView.getName();
    }

    public void jsSet_value(String value) {
        this.treeMenuView.treeView.treeValue = value;
    }

    public String jsGet_value() {
        return this.treeMenuView.treeView.treeValue;
    }

    public void jsSet_checkbox(boolean checkbox) {
        this.treeMenuView.treeView.setCheck(checkbox);
    }

    public boolean jsGet_checkbox() {
        return this.treeMenuView.treeView.isHasCheckbox();
    }

    public void jsSet_iconopen(String iconopen) {
        // The icon setters also pass the menu view to the tree view.
        this.treeMenuView.treeView.setIconOpen(treeMenuView, iconopen);
    }

    public String jsGet_iconopen() {
        return this.treeMenuView.treeView.getIconOpen();
    }

    public void jsSet_iconclose(String iconclose) {
        this.treeMenuView.treeView.setIconClose(treeMenuView, iconclose);
    }

    public String jsGet_iconclose() {
        return this.treeMenuView.treeView.getIconClose();
    }

    public void jsSet_iconleaf(String iconleaf) {
        this.treeMenuView.treeView.setIconLeaf(treeMenuView,iconleaf);
    }

    public String jsGet_iconleaf() {
        return this.treeMenuView.treeView.getIconLeaf();
    }

    public void jsFunction_show() {
        treeMenuView.show();
    }

    public void jsFunction_hide() {
        treeMenuView.hide();
    }


    // 对于JS对象的类名
    public String getClassName() {
        return "JSTreeMenuValue";
    }

    // CSS名称
    public String jsGet_className() {
        return treeMenuView.getCssClassName();
    }

    public void jsSet_className(String className) {
        treeMenuView.setCssClassName(className);
    }

    // JS对象的名称
    public String jsGet_objName() {
        return "treemenu";
    }

    public Object jsGet_style() {
        return super.jsGet_style();
    }


    public Object jsFunction_getSelectedItem() {
        Scriptable selected = null;
        HtmlPage page = this.treeMenuView.treeView.getPage();
        // lastLink is cleared before the selection is read, so it is cleared even when nothing is
        // selected.
        page.lastLink = null;
        List<NewTreeView.TreeNodeView> opts = this.treeMenuView.treeView.getSelecedtItems();
        NewTreeView.TreeNodeView o;
        int len = opts.size();
        if (len == 0) {
            // When nothing is selected the result is null, not an empty array.
            return null;
        }

        List<JSTreeItemVlaue> jsOpts = new ArrayList<JSTreeItemVlaue>(len);
        for (int i = 0; i < len; i++) {
            o = opts.get(i);
            // Selection wrappers are created in the page's own global scope, while getTreeItemById
            // uses JScript.js_global.
            JSTreeItemVlaue obj = (JSTreeItemVlaue) JScript.js_context_.newObject(page.js_.glob_,"TreeItem",new Object[]{});
            obj.setTreeItem(o,o.itemVal);
            jsOpts.add(obj);
      }

        selected = JScript.js_context_.newArray(page.js_.glob_, jsOpts.toArray());

        return selected;
    }

    public Object jsFunction_getTreeItemById(String id){
        NewTreeView.TreeNodeView treeNodeView =  getTreeItemById(this.treeMenuView.treeView.rootTreeView, id);
        JSTreeItemVlaue value = null;
        // When no node has the id, the result is null.
        if(treeNodeView != null) {
            value= (JSTreeItemVlaue) JScript.js_context_.newObject(JScript.js_global, "TreeItem", new Object[]{});
            value.setTreeItem(treeNodeView, treeNodeView.itemVal);
        }

        return value;
    }

    /**
     * Searches depth first. Each child's id is checked before the search goes into that child. For
     * example, if a child and one of its descendants share an id, the child is returned. The
     * starting node's own id is never compared. Nodes with a null id are skipped.
     */
    public NewTreeView.TreeNodeView getTreeItemById(NewTreeView.TreeNodeView treeNodeView, String id) {

        ArrayList<NewTreeView.TreeNodeView> children = treeNodeView.getChildView();

        int treeItemViewSize = children.size();
        NewTreeView.TreeNodeView temp;
        for (int i = 0; i < treeItemViewSize; i++) {
            if (children.get(i).itemVal.id_ != null && id.equals(children.get(i).itemVal.id_)) {
                return children.get(i);
            }
            if (children.get(i).hasChild()) {
                temp = getTreeItemById(children.get(i), id);
                if (temp != null) {
                    return temp;
                }
            }
        }
        return null;
    }

}
