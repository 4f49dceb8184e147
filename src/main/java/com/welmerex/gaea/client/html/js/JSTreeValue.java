/*
 * Exposes a tree control to Rhino scripts while keeping two structures in step: the TreeItem model
 * under treeView.mroot and, once built, the node views under treeView.rootTreeView. setView must
 * run first, since every other member reads the NewTreeView it stores. Adds and removes change the
 * model first and then the view, and child lists in the two structures are matched by position.
 * Lookups use the views when they exist and the model otherwise. Results reach scripts as TreeItem
 * objects made through the shared JScript context, each bound to a node view, which may be null,
 * and to its TreeItem.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.NewTreeView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class JSTreeValue extends JSCtrlValue{
    private static final long serialVersionUID = 2353356116355761345L;

    /**
     * Same object as the view passed to setView, held as a NewTreeView; null until setView runs.
     */
    private NewTreeView treeView;

    @Override
    public void setView(View view){
        super.setView(view);
        // The superclass stores the view before this cast, so any view that is not a NewTreeView
        // is already stored when the ClassCastException is thrown.
        treeView = (NewTreeView)view;
    }

    public void jsSet_checkbox(boolean checkbox) {
        treeView.setCheck(checkbox);
    }

    public boolean jsGet_checkbox() {
        return treeView.isHasCheckbox();
    }

    public String jsGet_id() {
        return treeView.getID();
    }

    public String jsGet_name() {
        return treeView.getName();
    }

    public void jsSet_iconopen(String iconopen) {
        treeView.setIconOpen(treeView,iconopen);
    }

    public String jsGet_iconopen() {
        return treeView.getIconOpen();
    }

    public void jsSet_iconclose(String iconclose) {
        treeView.setIconClose(treeView,iconclose);
    }

    public String jsGet_iconclose() {
        return treeView.getIconClose();
    }

    public void jsSet_iconleaf(String iconleaf) {
        treeView.setIconLeaf(treeView,iconleaf);
    }

    public String jsGet_iconleaf() {
        return treeView.getIconLeaf();
    }

    public void jsSet_text(String text) {
        treeView.setCaption(text);
    }

    public String jsGet_text() {
        // Read from the model root rather than from a view, so it works whether or not the node
        // views exist.
        return treeView.mroot.caption_;
    }

    public void jsSet_value(String value) {
        treeView.treeValue = value;
    }

    public String jsGet_value() {
        return treeView.treeValue;
    }

    public Object jsGet_childNodes(){
        // Stays null when the node views have not been built; each item is then wrapped with a
        // null view.
        ArrayList<NewTreeView.TreeNodeView> children = null;
        if(treeView.rootTreeView != null) {
            children = treeView.rootTreeView.getChildView();
        }
        // View children and model children are paired by position, so the view list must hold at
        // least as many entries as the model list, in the same order.
        ArrayList<TreeItem> itemchild = treeView.mroot.listChildTreeItem_;
        int len = itemchild.size();
        ArrayList<JSTreeItemVlaue> nodes = new ArrayList<JSTreeItemVlaue>(len);
        for(int i=0;i<len;i++) {
            // New TreeItem script objects are made on every read, so two reads of childNodes never
            // return the same wrappers.
            JSTreeItemVlaue jsValue = (JSTreeItemVlaue) JScript.js_context_.newObject(JScript.js_global, "TreeItem", ScriptRuntime.emptyArgs);
            if(children != null) {
                jsValue.setTreeItem(children.get(i), itemchild.get(i));
            }else{
                jsValue.setTreeItem(null, itemchild.get(i));
            }
            nodes.add(jsValue);
        }
        // An empty model gives an empty script array, not null.
        return JScript.js_context_.newArray(JScript.js_global, nodes.toArray());
    }

    public void jsFunction_collapse(){
        // The flag on the model root is set first, whether or not any views exist.
        treeView.mroot.collapse = true;
        if(treeView.rootTreeView != null) {
            treeView.rootTreeView.collapseChildView();
            // The root is flagged for refresh, then a click is fired on its view; without views
            // only the model flag changes.
            treeView.rootTreeView.setRefresh(true);
            treeView.rootTreeView.iView.performClick();
        }
    }

    public void jsFunction_expand(){
        treeView.mroot.collapse = false;
        if(treeView.rootTreeView != null) {
            treeView.rootTreeView.expandChildView();
            treeView.rootTreeView.setRefresh(true);
            treeView.rootTreeView.iView.performClick();
        }
    }

    /**
     * Unlike collapse and expand, this leaves the model root's flag alone and does nothing when
     * the views do not exist.
     */
    public void jsFunction_collapseAll(){
        if(treeView.rootTreeView != null) {
            treeView.rootTreeView.collapseAll();
            treeView.rootTreeView.setRefresh(true);
            treeView.rootTreeView.iView.performClick();
        }
    }

    public void jsFunction_expandAll(){
        if(treeView.rootTreeView != null) {
            treeView.rootTreeView.expandAll();
            treeView.rootTreeView.setRefresh(true);
            treeView.rootTreeView.iView.performClick();
        }
    }

    /**
     * Copies the script item's fields into a new TreeItem appended as the last child of the model
     * root. If views exist, a node view is added and the script item is bound to both; otherwise
     * setTreeItem is never called on it.
     */
    public void jsFunction_addTreeItem(JSTreeItemVlaue item){
        TreeItem object = new TreeItem();
        object.id_ = item.id;
        object.target_ = item.target;
        object.href_ = item.href;
        object.value_ = item.value;
        object.caption_ = item.text;
        object.checkboxTarget =  item.checkboxtarget;
        object.checkboxHref = item.checkboxhref;
        object.checkboxUrlType = item.checkboxurltype;
        object.pTreeItemParent_ = treeView.mroot;
        treeView.mroot.listChildTreeItem_.add(object);
        if(treeView.rootTreeView != null){
            NewTreeView.TreeNodeView childnode = treeView.rootTreeView.addTreeItemAndReturnResult(object);
            item.setTreeItem(childnode, object);
            // When the root is open, expand runs again, which also resets mroot.collapse to false
            // and expands the root's child views, including the new one.
            if(!treeView.rootTreeView.isCollapse()){
                jsFunction_expand();
            }
        }
    }

    /**
     * Out-of-range indexes, including negatives, are ignored. The model entry and its subtree go
     * first, then the view at the same index, so the lists stay aligned; removing index 1 of three
     * children leaves two in each.
     */
    public void jsFunction_removeTreeItemAt(int index){
        int len = treeView.mroot.listChildTreeItem_.size();
        if(index >= 0 && index < len){
            TreeItem item = treeView.mroot.listChildTreeItem_.get(index);
            removeItem(item);
            if(treeView.rootTreeView != null){
                treeView.rootTreeView.removeTreeItem(index);
            }
        }
    }

    /**
     * Depth-first: each child's subtree is emptied before that child leaves its parent's list, and
     * the item itself is removed last through pTreeItemParent_, which must be set.
     */
    private void removeItem(TreeItem item){//将treeitem以及其所有子view移除
        if(item.hasChild() ){
            // each removal takes the first child out of the list, so index 0 is always the next one
            int i = 0;
            do{
                if(i >= item.getChildCount()){
                    return;
                }
                removeItem(item.listChildTreeItem_.get(i));
            }while(item.hasChild());
            item.pTreeItemParent_.listChildTreeItem_.remove(item);
        }else{
            item.pTreeItemParent_.listChildTreeItem_.remove(item);
        }
    }

    public String getClassName() {
        return "JSTreeValue";
    }

    public String jsGet_className(){
        return treeView.getCssClassName();
    }

    public void jsSet_className(String className){
        treeView.setCssClassName(className);
    }

    public String jsGet_objName() {
        return "tree";
    }

    public Object jsGet_style(){
        return super.jsGet_style();
    }

    /**
     * Clears the page's lastLink before reading the selection. Returns null rather than an empty
     * array when nothing is selected; otherwise it returns one TreeItem per selected node, in
     * getSelecedtItems order, bound to the node and its itemVal.
     */
    public Object jsFunction_getSelectedItem(){
        Scriptable scriptable = null;
        HtmlPage page = treeView.getPage();
        page.lastLink = null;
        List<NewTreeView.TreeNodeView> opts = treeView.getSelecedtItems();
        int len = opts.size();
        if (len != 0) {
            List<JSTreeItemVlaue> jsOpts = new ArrayList<JSTreeItemVlaue>(len);
            for (int i=0;i<len;i++) {
                NewTreeView.TreeNodeView o = opts.get(i);
                // Created in the page's own global scope, page.js_.glob_, while the other methods
                // here use JScript.js_global.
                JSTreeItemVlaue obj = (JSTreeItemVlaue) JScript.js_context_.newObject(page.js_.glob_, "TreeItem",	new Object[] {});
                obj.setTreeItem(o, o.itemVal);
                jsOpts.add(obj);
            }
            scriptable = JScript.js_context_.newArray(page.js_.glob_, jsOpts.toArray());
        }
        return scriptable;

    }

    /**
     * Searches the node views when they exist, else the model. A TreeItem script object is
     * returned in every case; when nothing matches, it is bound to null for both view and item.
     */
    public Object jsFunction_getTreeItemById(String id){
        NewTreeView.TreeNodeView treeNodeView = null;
        TreeItem treeItem = null;
        if(treeView.rootTreeView != null){
            treeNodeView = getTreeNodeById(treeView.rootTreeView, id);
        }else{
            treeItem = getTreeItemById(treeView.mroot, id);
        }
        JSTreeItemVlaue jsValue = (JSTreeItemVlaue) JScript.js_context_.newObject(JScript.js_global, "TreeItem",new Object[]{});
        if(treeNodeView != null) {
            jsValue.setTreeItem(treeNodeView, treeNodeView.itemVal);
        }else{
            jsValue.setTreeItem(null, treeItem);
        }
        return jsValue;
    }

    /**
     * The starting node's id is compared ignoring case; a null id never matches. Descendant ids use
     * exact equals. Depth-first, first match wins, null when none.
     */
    public NewTreeView.TreeNodeView getTreeNodeById(NewTreeView.TreeNodeView treeNodeView, String id){
        NewTreeView.TreeNodeView result = null;
        if(treeNodeView.itemVal.id_ == null || !treeNodeView.itemVal.id_.equalsIgnoreCase(id)) {
            ArrayList<NewTreeView.TreeNodeView> children = treeNodeView.getChildView();
            int treeItemViewSize = children.size();
            for(int i =0;i<treeItemViewSize;i++){
                if(children.get(i).itemVal.id_ != null && id.equals(children.get(i).itemVal.id_)) {
                    return children.get(i);
                }
                // Only a starting node is compared ignoring case, so a child whose id differs only
                // in case is found only if it has children and the recursive call reaches it.
                // Searching "A" finds a parent node "a" but skips a leaf "a".
                if (children.get(i).hasChild()) {
                    NewTreeView.TreeNodeView nodeView = getTreeNodeById(children.get(i), id);
                    if (nodeView != null) {
                        return nodeView;
                    }
                }
            }
        }else{
            result = treeNodeView;
        }
        return result;
    }

    /**
     * Only descendants of treeItem are compared, never treeItem itself, all by exact equals;
     * depth-first, first match wins, null when none. With root children x (holding y) and y,
     * searching "y" returns x's child, not the later sibling.
     */
    public TreeItem getTreeItemById(TreeItem treeItem, String id){
        TreeItem item = null;
        ArrayList<TreeItem> children = treeItem.listChildTreeItem_;
        int treeItemViewSize = children.size();
        for(int i =0;i<treeItemViewSize;i++){
            if(children.get(i).id_ != null && id.equals(children.get(i).id_)) {
                return children.get(i);
            }
            if (children.get(i).hasChild()) {
                TreeItem item1 = getTreeItemById(children.get(i), id);
                if (item1 != null) {
                    return item1;
                }
            }
        }
       return item;
    }
}
