/*
 * Script wrapper named "fileupload" around an InputFileView. It forwards disabled, value, default
 * path, focus and CSS class to the view and always reports type "file". setView must be called
 * first, since every member uses the stored view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.View;

public class JSInputFileValue extends JSCtrlValue{
	private static final long serialVersionUID = -6521639368746655724L;
    private InputFileView fileView;
    
    public void setView(View vi){
    	super.setView(vi);
    	fileView = (InputFileView)vi;
    }
    
    public void jsSet_disabled(boolean disabled){
    	fileView.setDisabled(disabled);
    }
    
    public String jsGet_id(){
    	// Reads the view's id_ field directly rather than calling a getter.
    	return fileView.id_;
    }
    
    
    public String jsGet_name(){
    	return fileView.getName();
    }
    
    public boolean jsGet_disabled() {
    	return fileView.getDisabled();
    }
    public String jsGet_value() {
    	return fileView.getValue();
    }
    
    public void jsSet_value(String value) {
    	fileView.setValue(value);
    }
    
    
    public String jsGet_defaultpath(){
    	return fileView.getDefaultPath();
    }
    
    public void jsSet_defaultpath(String path){
    	fileView.setDefaultPath(path);
    }
    
      
    public String jsGet_type() {    	
            	return "file";
    }
    
   
	/**
	 * blur and focus both route to setFocus, passing false and true respectively.
	 */
	public void jsFunction_blur(){
		fileView.setFocus(false);
	}
	public void jsFunction_focus(){
		fileView.setFocus(true);
	}
    

	public String getClassName(){
    	return "JSInputFileValue";
	}
	public String jsGet_className(){
		return fileView.getCssClassName();
	}
	public void jsSet_className(String className){
		fileView.setCssClassName(className);
	}
	public String jsGet_objName(){
		return "fileupload";
	}
	public Object jsGet_style(){
		return super.jsGet_style();
	}
    
    
}
