/*
 * Exposes one sliding item view to scripts. setView stores the SlidingItemView that the other
 * members read and change. The id setter writes both the attribute set and id_. innerHTML and
 * className go through the view's own methods.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.SlidingItemView;
import com.welmerex.gaea.client.html.view.View;

/**
 * 滑动页签的JS接口类
 */
public class JSSlidingItemValue extends JSCtrlValue{
   
    private static final long serialVersionUID = 4428433064865604493L;
    
    /**
     * Null until setView runs; only setView assigns it.
     */
    private SlidingItemView slidingItemView_;
    
    @Override
    public void setView(View view) {
        super.setView(view);
        slidingItemView_ = (SlidingItemView) view;
    }

    public SlidingItemView getView() {
        return slidingItemView_;
    }
    
    public void jsSet_id(String id) {
    	AttributeSet set = slidingItemView_.getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id);
        slidingItemView_.id_ = id;
    }

    public String jsGet_id() {
        return slidingItemView_.id_;
    }
    
    /**
     * The position comes from the view's getSlidingItemIndex.
     */
    public int jsGet_index(){
    	return slidingItemView_.getSlidingItemIndex();
    }

    // innerHTML
    public String jsGet_innerHTML() {
        return slidingItemView_.getInnerHtml();
    }

    public void jsSet_innerHTML(String innerHTML) {
    	// Passes the inherited window_'s context to the view, so window_ must be set before this
    	// setter runs.
    	slidingItemView_.setInnerHtml(innerHTML, window_.context);
    }
    //className
    public String jsGet_className() {
        return slidingItemView_.getCssClassName();
    }

    public void jsSet_className(String className) {
        slidingItemView_.setCssClassName(className);
    }
    
    public String getClassName() {
        return "JSSlidingItemValue";        
    }

    public String jsGet_objName() {
        return "slidingitem";
    }
    
    //style
    public Object jsGet_style() {
        // Returns the inherited style field directly instead of calling super.jsGet_style.
        return style;
    }

}
