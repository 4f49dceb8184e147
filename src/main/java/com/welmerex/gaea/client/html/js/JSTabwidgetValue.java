/*
 * Exposes one tab page of a tab host to scripts as a tabwidget, reading its id, name and index
 * from the page given to setTabPage.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TabHostView;

public class JSTabwidgetValue extends JSCtrlValue {
	private static final long serialVersionUID = -6743842093289626059L;

    /**
     * Null until setTabPage runs; the getters read it without a check.
     */
    private TabHostView.TabPage tabwidget;
    
    public void setTabPage(TabHostView.TabPage tabw){
    	this.tabwidget = tabw;
    }
    
    public String jsGet_id() {
        return tabwidget.getId();
    }

    public String jsGet_name() {
    	return tabwidget.getName();
    }
    
    public int jsGet_index() {
    	return tabwidget.getIndex();
    }
    
    /**
     * innerHTML always reads as empty, and writes to it are ignored.
     */
    public String jsGet_innerHTML() {
	    return "";
    }
    
    public void jsSet_innerHTML(String inerHtml) {
    	
    }
    
    public String getClassName() {
		return "JSTabwidgetValue";
	}
    
    public String jsGet_objName() {
    	return "tabwidget";
    }
    
    public Object jsGet_style(){
        return super.jsGet_style();
    }
    
    public String toString() {
        return "Object tabwidget";
    };

}
