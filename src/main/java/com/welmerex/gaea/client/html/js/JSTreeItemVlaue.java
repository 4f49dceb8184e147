/*
 * Wraps one tree node for scripts as the JS "TreeItem" object. It pairs a TreeItem data record
 * with an optional on-screen TreeNodeView. Property accessors read and write the record, and some
 * setters also update the bound view. Setters also keep copies in package fields, which
 * addTreeItem copies into a new record when the object is attached under another item. Parent,
 * child and lookup wrappers are created fresh through JScript's context and bound with
 * setTreeItem. The expand, collapse and click functions act on the bound view and then call
 * performClick on its iView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.NewTreeView;
import com.welmerex.gaea.client.html.view.tree.TreeItem;

import java.util.ArrayList;

import org.mozilla.javascript.ScriptRuntime;

public class JSTreeItemVlaue extends JSCtrlValue {
	private static final long serialVersionUID = -4716431927713740940L;

  /************** 属性 *********************/
	private NewTreeView.TreeNodeView treeNode;
  /**
   * A script-created object starts with an empty record. setTreeItem can replace it with null,
   * which is why every getter checks for null and falls back to a default.
   */
  private TreeItem treeItem=new TreeItem();
	
	/**
	 * These copies are read only by addTreeItem on the argument object. Collapse settings and
	 * isSelected are not kept here, so they do not carry over when the object is attached.
	 */
	String target="";
	String href="";
	String value="";
	String text="";
	String id="";
  String checkboxtarget="";
  String checkboxhref="";
  String checkboxurltype="";
	
  public String jsGet_id() {
    if(treeItem!=null)
    return treeItem.id_;
    return "";
  }
  
  public void jsSet_id(String id1) {
    if(treeItem!=null)
    treeItem.id_=id1;
    
    this.id=id1;
  }
  
  public void jsSet_value(String value1) {
    if(treeItem!=null)
    treeItem.value_=value1;
    
    this.value=value1;
  }
  public String jsGet_value(){
    if(treeItem!=null)
    return treeItem.value_;
    return "";
  }
  
  public void jsSet_text(String text1) {
    if(treeItem!=null){
    treeItem.caption_=text1;
    if(treeNode!=null){
      treeNode.setText(text1);
    }
    }
    this.text=text1;
  }
  
  public String jsGet_text(){
    if(treeItem!=null)
    return treeItem.caption_;
    return "";
  }
  
public boolean jsGet_open() {
    // Without a view, an item counts as open only when its record has no parent. With a view, open
    // means the record's collapse flag is false. A null record gives false in both cases.
    if(treeNode==null&&treeItem!=null){
      if(treeItem.pTreeItemParent_!=null)
        return false;
      else
        return true;
    }
    else {
      if(treeItem!=null&&!treeItem.collapse)
        return true;
      else
        return false;
    }
    
  }
  
  public Object jsGet_parentNode(){
    // Each read creates a new wrapper, so two reads give different objects. For a top-level item
    // the parent is null, and the wrapper's getters then return their defaults.
    JSTreeItemVlaue jsobj=(JSTreeItemVlaue) JScript.js_context_.newObject(JScript.js_global, "TreeItem", ScriptRuntime.emptyArgs);

    if(treeNode!=null){
    // When a view is bound, this line reads treeItem without a null check.
    jsobj.setTreeItem(treeNode.parentNode,treeItem.pTreeItemParent_);
    }else {
      jsobj.setTreeItem(null,treeItem!=null?treeItem.pTreeItemParent_:null);
    }
      return jsobj;
     
  } 
    
  
  
  public Object jsGet_childNodes() {
    ArrayList<NewTreeView.TreeNodeView> children = null;
    if (treeNode != null) {
      children = treeNode.getChildView();
    }

    // A view child is paired with the record child at the same index. This relies on the two lists
    // being in the same order. If the view has fewer children, get(i) throws
    // IndexOutOfBoundsException.
    ArrayList<TreeItem> itemchild=treeItem!=null?treeItem.listChildTreeItem_:new ArrayList<TreeItem>();
    int len = itemchild.size();
    ArrayList<JSTreeItemVlaue> nodes = new ArrayList<JSTreeItemVlaue>(len);
    JSTreeItemVlaue jsValue;
    for (int i = 0; i < len; i++) {
      jsValue = (JSTreeItemVlaue) JScript.js_context_.newObject(JScript.js_global, "TreeItem", ScriptRuntime.emptyArgs);
      if (children != null) {
        jsValue.setTreeItem(children.get(i),itemchild.get(i));
      } else {
        jsValue.setTreeItem(null,itemchild.get(i));
      }
      nodes.add(jsValue);
    }

    // With a null record the loop does not run, and an empty JS array is returned.
    return JScript.js_context_.newArray(JScript.js_global, nodes.toArray());
  }
  
  public void jsSet_target(String target1) {
    if(treeItem!=null)
    treeItem.target_=target1;
    this.target=target1;
  }
  
  public String jsGet_target(){
    if(treeItem!=null)
    return treeItem.target_;
    // Target getters default to "_blank" when there is no record; href and URL-type getters
    // default to "".
    return "_blank";
  }
  
  public void jsSet_href(String href1){
    if(treeItem!=null)
    treeItem.href_=href1;
    this.href=href1;
  }
  
  public String jsGet_href(){
    if(treeItem!=null)
    return treeItem.href_;
    return "";
  }
  
  public void jsSet_collapsehref(String collapsehref){
    if(treeItem!=null)
    treeItem.collapseHref_=collapsehref;
  }
  
  public String jsGet_collapsehref(){
    if(treeItem!=null)
    return treeItem.collapseHref_;
    return "";
  }
  
  public void jsSet_collapsetarget(String collapsetarget) {
    if(treeItem!=null)
    treeItem.collapseTarget_=collapsetarget;
    
  }

  public String jsGet_collapsetarget() {
    if (treeItem != null)
      return treeItem.collapseTarget_;
    return "_blank";
  }

  public void jsSet_isSelected(String isselected) {
    // Nothing happens unless a record and a view are both bound and the view has a checkbox. Only
    // the exact string "true" selects; any other value, including null, clears the box.
    if (treeItem != null && treeNode != null) {
      if (treeNode.isHaveCheckbox) {
        treeItem.isCheckBox_ = "true".equals(isselected);
        treeNode.isSetSelected = true;
        treeNode.setCheckBox(treeItem.isCheckBox_);
      }

    }
  }
  
  public String jsGet_collapseurltype() {
    if(treeItem!=null)
      return treeItem.collapseUrlType_;
    return "";
  }
  
  public void jsSet_collapseurltype(String collapseurltype) {
    if(treeItem!=null)
    treeItem.collapseUrlType_=collapseurltype;
  }

  public boolean jsGet_isSelected() {
    if(treeItem!=null)
    return treeItem.isCheckBox_;
    return false;
  }
  
  public void jsSet_checkboxhref(String checkboxhref) {
    if(treeItem!=null)
    treeItem.checkboxHref = checkboxhref;
    this.checkboxhref=checkboxhref;
  }
  
  public String jsGet_checkboxhref() {
    if(treeItem!=null)
    return treeItem.checkboxHref;
    return "";
  }
  
  public void jsSet_checkboxtarget(String checkboxtarget) {
    if(treeItem!=null)
    treeItem.checkboxTarget = checkboxtarget;
    this.checkboxtarget=checkboxtarget;
  }
  
  public String jsGet_checkboxtarget() {
    if(treeItem!=null)
    return treeItem.checkboxTarget;
    return "_blank";
  }
  
  public String jsGet_checkboxurltype() {
    if(treeItem!=null)
    return treeItem.checkboxUrlType;
    return "";
  }
  
  public void jsSet_checkboxurltype(String checkboxurltype) {
    if(treeItem!=null)
    treeItem.checkboxUrlType = checkboxurltype;
    this.checkboxurltype=checkboxurltype;
  }

  /**
   * Either argument may be null. Callers bind a view together with that view's own record.
   */
  public void setTreeItem(NewTreeView.TreeNodeView node,TreeItem treeitem) {
    treeNode = node;
    treeItem=treeitem;
  }
	
	//********函数********
  public void jsFunction_collapse(){
    // This order also applies to expand: set the collapse flag, update the child views, mark for
    // refresh, then performClick. collapseAll and expandAll replace the first two steps with one
    // call.
    if(treeNode!=null){
      treeNode.setCollapse(true);
      treeNode.collapseChildView();
      treeNode.setRefresh(true);
      treeNode.iView.performClick();
    }
  }
  
  public void jsFunction_expand(){
    if(treeNode!=null){
      treeNode.setCollapse(false);
      treeNode.expandChildView();
      treeNode.setRefresh(true);
      treeNode.iView.performClick();
    }
  }
  
  public void jsFunction_collapseAll(){
    if(treeNode!=null){
      treeNode.collapseAll();
      treeNode.setRefresh(true);
      treeNode.iView.performClick();
    }
  }
  
  public void jsFunction_expandAll(){
    if(treeNode!=null){
      treeNode.expandAll();
      treeNode.setRefresh(true);
      treeNode.iView.performClick();
    }
  }
  
  public void jsFunction_removeTreeItemAt(int index){
    // An index outside 0..size-1 is ignored. Otherwise the record subtree is detached first, then
    // the view at the same index is removed.
    if(treeItem!=null){
      
      int len=treeItem.listChildTreeItem_.size();
      if(index>=0&&index<len){
        TreeItem item=treeItem.listChildTreeItem_.get(index);
        removeItem(item);
        if(treeNode!=null){
          treeNode.removeTreeItem(index);
        }
      }
    }
  }
  
  // removes the first child repeatedly until no children remain, then detaches the item
  private void removeItem(TreeItem item){
    
    if(item.hasChild()){
      do{
        // If hasChild is true while getChildCount is 0, the method returns here and the item
        // itself is not detached.
        if(item.getChildCount()<=0)
          return;
        removeItem(item.listChildTreeItem_.get(0));
      }while(item.hasChild());
    }
    // The item must have a parent record. Called on a parentless item, this throws
    // NullPointerException.
    item.pTreeItemParent_.listChildTreeItem_.remove(item);
    
  }
  
  /**
   * The new record is built from the argument's saved field copies, not from the argument's own
   * record. Its parent is set to this item. When this item has a view, a child view is created and
   * the argument is rebound to that view and the new record.
   */
  public void jsFunction_addTreeItem(JSTreeItemVlaue item){
    if(treeItem!=null){
      TreeItem object=new TreeItem();
      object.id_=item.id;
      object.target_=item.target;
      object.href_=item.href;
      object.value_=item.value;
      object.caption_=item.text;
      object.checkboxTarget=item.checkboxtarget;
      object.checkboxHref=item.checkboxhref;
      object.checkboxUrlType=item.checkboxurltype;
      object.pTreeItemParent_=treeItem;
      treeItem.listChildTreeItem_.add(object);
      if(treeNode!=null){
        NewTreeView.TreeNodeView childnode=treeNode.addTreeItemAndReturnResult(object);
        item.setTreeItem(childnode,object);
        // The node is then expanded if it is top level, or if both it and its parent are expanded.
        // For example, adding under a collapsed node that has an expanded parent leaves it
        // collapsed.
        if(treeNode.parentNode==null){
          jsFunction_expand();
        }
        else if(treeNode.parentNode.isCollapse()==false&&treeNode.isCollapse()==false){
          jsFunction_expand();
        }
      }
    }
  }
  
  public void jsFunction_checkboxClick(){
    if(treeNode!=null){
      // Passes the opposite of the record's current checkbox state. This needs a non-null record
      // whenever the view has a checkbox.
      if(treeNode.isHaveCheckbox)
      treeNode.setCheckBox(!treeItem.isCheckBox_);
    }
  }
  
  /**
   * A collapsed parent is expanded first so the touched node is visible; the tree's own item has
   * no parent node and is toggled alone.
   */
  public void jsFunction_collapseClick(){
    if(treeNode!=null){
      if(treeNode.parentNode!=null&&treeNode.parentNode.isCollapse()){
        treeNode.parentNode.setCollapse(false);
        treeNode.parentNode.expandChildView();
        treeNode.parentNode.setRefresh(true); 
      }   
        // After any needed parent expansion, the node's own toggle runs, followed by performClick.
        treeNode.treeImgOntouch();
      treeNode.iView.performClick();
    }
  }
  
  public void jsFunction_click(){
    if(treeNode!=null){
      // Without a bound view, click does nothing.
      treeNode.textViewTouch();
    }
  }

	// 对于JS对象的类名
	public String getClassName() {
		return "TreeItem";
	}

	// JS对象的名称
	public String jsGet_objName() {
		return "treeitem";
	}
	
	public Object jsGet_style() {
		return super.jsGet_style();
	}

    public String toString()
    {
    	return "Object"+" "+"TreeItem";
    	
    }
}
