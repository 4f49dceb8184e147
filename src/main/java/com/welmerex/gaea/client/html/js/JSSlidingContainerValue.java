/*
 * Exposes a sliding container view to scripts. setView stores the SlidingContainerView that the
 * other members read and change. Id and name setters write both the attribute set and the view
 * field. The item getters wrap each SlidingItemView in a new script "JSSlidingItemValue" object.
 * addSlidingItem turns a JSSlidingItemInfo into slidingitem markup and hands it, with an index, to
 * the view. The selected-index and callback properties are stored on the view itself.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.SlidingContainerView;
import com.welmerex.gaea.client.html.view.SlidingItemView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

/**
 * 滑动页签容器的JS接口类
 */
public class JSSlidingContainerValue extends JSCtrlValue{
   
    private static final long serialVersionUID = 4847666915890407769L;
    
    /**
     * Null until setView runs; only setView assigns it.
     */
    private SlidingContainerView slidingContainerView;
    
    
    public Function onCallback;
    
    @Override
    public void setView(View view) {
        super.setView(view);
        slidingContainerView = (SlidingContainerView) view;
    }

    public SlidingContainerView getView() {
        return slidingContainerView;
    }
    
    /**
     * Writes both the attribute and id_, so the attribute set and jsGet_id agree. jsSet_name
     * follows the same pattern.
     */
    public void jsSet_id(String id) {
    	AttributeSet set = slidingContainerView.getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id);
        slidingContainerView.id_ = id;
    }

    public String jsGet_id() {
        return slidingContainerView.id_;
    }
    
    public void jsSet_name(String name) {
    	AttributeSet set = slidingContainerView.getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name);
        slidingContainerView.name_ = name;
    }

    public String jsGet_name() {
        return slidingContainerView.name_;
    }
    
    //className
    public String jsGet_className() {
        return slidingContainerView.getCssClassName();
    }

    public void jsSet_className(String className) {
        slidingContainerView.setCssClassName(className);
    }
    
    //style
    public Object jsGet_style() {
        // Returns the inherited style field directly instead of calling super.jsGet_style.
        return style;
    }
    
    //selectedIndex
    public int jsGet_selectedIndex() {
        return slidingContainerView.getSelectedIndex();
    }

    public void jsSet_selectedIndex(int selectedIndex) {
        slidingContainerView.setSelectedIndex(selectedIndex);
    }
    
    public Function jsGet_onCallback() {
		// The callback is read from and stored on the view, not in this object's onCallback field.
		return slidingContainerView.getSelectedCallback();
	}

	public void jsSet_onCallback(Function callback) {
		slidingContainerView.setSelectedCallback(callback);
		
	}

    /**
     * Builds new wrappers on every call. Each wrapper gets its item view and the page through
     * setValue.
     */
    public Object jsFunction_getSlidingItems() {
    	HtmlPage page = slidingContainerView.getPage();
    	ArrayList<SlidingItemView> sItemViews = slidingContainerView.getSlidingItemViews();
    	int len = sItemViews.size();
    	ArrayList<JSSlidingItemValue> JSSlidingItemValues = new ArrayList<JSSlidingItemValue>(0);
    	for (int i = 0; i < len; i ++){
    		SlidingItemView sItemView = sItemViews.get(i);
    		JSSlidingItemValue jsSitemView = (JSSlidingItemValue) JScript.js_context_.newObject(page.js_.glob_, "JSSlidingItemValue");
    		jsSitemView.setView(sItemView);
    		jsSitemView.setValue(page);
    		JSSlidingItemValues.add(jsSitemView);
    	}
    	
    	return JScript.js_context_.newArray(page.js_.glob_, JSSlidingItemValues.toArray());
    }
    
    /**
     * Ids are compared ignoring case, and the first match wins. With no match, including a null
     * id, the newly created wrapper is returned without any view set.
     */
    public Object jsFunction_getSlidingItem(String id) {
        HtmlPage page = slidingContainerView.getPage();
    	ArrayList<SlidingItemView> sItemViews = slidingContainerView.getSlidingItemViews();
    	int len = sItemViews.size();
    	JSSlidingItemValue jsSitemView = (JSSlidingItemValue) JScript.js_context_.newObject(page.js_.glob_, "JSSlidingItemValue");
    	for (int i = 0; i < len; i ++){
    		SlidingItemView sItemView = sItemViews.get(i);
    		if (sItemView.id_.equalsIgnoreCase(id)){
    			jsSitemView.setView(sItemView);
        		jsSitemView.setValue(page);
        		break;
    		}
    	}
		return jsSitemView;
    }
    
    /**
     * For example, id "a", class "b" and innerHTML "<p>x</p>" give <slidingitem id="a"
     * class="b"><p>x</p></slidingitem>. An empty id or class leaves that attribute out. The result
     * is whatever the view's addSlidingItem returns.
     */
    public boolean jsFunction_addSlidingItem(JSSlidingItemInfo newItem,int index) {
        StringBuffer xml = new StringBuffer();
        xml.append("<slidingitem");
        if(newItem.getID().length() > 0) xml.append(" ").append("id=\"").append(newItem.getID()).append("\"");
        if(newItem.getStrCssClass().length() > 0) xml.append(" ").append("class=\"").append(newItem.getStrCssClass()).append("\"");
        xml.append(">");
        xml.append(newItem.getinnerHTML());
        xml.append("</slidingitem>");
        return slidingContainerView.addSlidingItem(xml.toString(),index);
    }
    
    /**
     * Returns the view's own success flag for the given index.
     */
    public boolean jsFunction_removeSlidingItemAt(int index) {
    	return slidingContainerView.removeSlidingItemAt(index);
    }
    
    public String getClassName() {
        return "JSSlidingContainerValue";        
    }

    public String jsGet_objName() {
        return "slidingcontainer";
    }

}
