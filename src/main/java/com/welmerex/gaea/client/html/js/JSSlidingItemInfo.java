/*
 * Holds a new sliding item's id, CSS class and inner HTML as set from scripts.
 * JSSlidingContainerValue.jsFunction_addSlidingItem reads them through getID, getStrCssClass and
 * getinnerHTML to build the item's markup.
 */
package com.welmerex.gaea.client.html.js;

public class JSSlidingItemInfo extends JSCtrlValue{

	
    private static final long serialVersionUID = 1469347422474859299L;
    
    /**
     * These start as empty strings, so addSlidingItem's length checks leave out an id or class
     * that was never set.
     */
    private String id_ = "";
    private String innerHTML_ = "";
    private String strCssClass_ = "";

    public void jsSet_id(String id) {
        id_ = id;
    }

    public String jsGet_id() {
        return id_;
    }
    

    // className
    public String jsGet_className() {
        return strCssClass_;
    }

    public void jsSet_className(String className) {
        strCssClass_ = className;
    }

    // innerHTML
    public String jsGet_innerHTML() {
        return innerHTML_;
    }

    public void jsSet_innerHTML(String innerHTML) {
        innerHTML_ = innerHTML;
    }

    public String getID(){
    	return id_;
    }
    
    public String getinnerHTML(){
    	return innerHTML_;
    }
    
    public String getStrCssClass(){
    	return strCssClass_;
    }
    
    public String getClassName() {
        return "SlidingItem";
    }
    
	public String jsGet_objName() {
		return "slidingitem";
	}
	
	

}
