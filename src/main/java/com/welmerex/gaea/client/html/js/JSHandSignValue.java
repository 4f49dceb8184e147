/*
 * Wraps a HandSignView as a script object named "handsign", mapping the id, name, disabled, pen
 * and CSS class properties onto the view's accessors. setView must be called before any property
 * is used, because every member reads the cast view it stores. blur, focus and click do nothing.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.View;

public class JSHandSignValue extends JSCtrlValue {
	private static final long serialVersionUID = -3231030091709000599L;
	private HandSignView handSignView;

    public void setView(View vi){
        super.setView(vi);
        // Throws ClassCastException if given any view that is not a HandSignView.
        handSignView = (HandSignView)vi;
    }
    public String jsGet_id(){
        return handSignView.getID();
    }
    public String jsGet_name(){
        return handSignView.getName();
    }
    public void jsSet_disabled(boolean disabled){
        handSignView.setDisabled_(disabled);
    }
    public boolean jsGet_disabled(){
        return handSignView.isDisabled_();
    }
    public void jsFunction_blur(){
        //do nothing
    }
    public void jsFunction_focus(){
        //do nothing
    }

    public void jsFunction_click(){
        // do nothing
    }

    /**
     * Pen size maps to the view's pen width, and pen color maps to its font color.
     */
    public void jsSet_penSize(int penSize){
        handSignView.setM_iPenWidth(penSize);
    }

    public int jsGet_penSize(){
        return handSignView.getM_iPenWidth();
    }

    public void jsSet_penColor(String penColor){
        handSignView.setFontColor(penColor);
    }

    public String jsGet_penColor(){
        return handSignView.getFontColor();
    }

    public void jsFunction_clear(){
        // Clears only when the inner view exists, then nulls the page's lastLink, the same reset
        // JSImgValue does after a src change.
        if(handSignView.view!=null){
            handSignView.clearSign();
            handSignView.getPage().lastLink = null;
        }

    }
    public String getClassName(){
        return "JSHandSignValue";
    }
    public String jsGet_className(){
        return handSignView.getCssClassName();
    }
    public void jsSet_className(String className){
        handSignView.setCssClassName(className);
    }
    public String jsGet_objName(){
        return "handsign";
    }
    public Object jsGet_style(){
        return super.jsGet_style();
    }
}
