/*
 * Script wrapper for an AutoCompleteTextView that forwards property reads and writes and option
 * editing to the view. setView must run before any accessor, because each one uses the typed field
 * it sets. Options come back as a script array built in the page's own global scope.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSAutocompleteTextValue extends JSCtrlValue {
    private static final long serialVersionUID = 9002820430218565883L;
    private AutoCompleteTextView autoCompleteTextView;

    /**
     * The cast fails with ClassCastException for any other view type; the superclass also keeps
     * the view.
     */
    public void setView(View view) {
        super.setView(view);
        autoCompleteTextView = (AutoCompleteTextView) view;
    }

    public String jsGet_id() {
        return autoCompleteTextView.getID();
    }

    public String jsGet_name() {
        return autoCompleteTextView.getName();
    }

    public String jsGet_value() {
        return autoCompleteTextView.getValue();
    }

    public void jsSet_value(String value) {
        autoCompleteTextView.setValue(value);
    }

    public boolean jsGet_disabled() {
        return autoCompleteTextView.getDisabled();
    }

    public void jsSet_disabled(boolean disabled) {
        autoCompleteTextView.setDisabled(disabled);
    }

    public boolean jsGet_readonly() {
        return autoCompleteTextView.getReadOnly();
    }

    public void jsSet_readonly(boolean readOnly) {
        autoCompleteTextView.setReadOnly(readOnly);
    }

    public Object jsGet_options() {
        HtmlPage page = autoCompleteTextView.getPage();
        Object[] obj = autoCompleteTextView.getOptions();
        // The array is created in the owning page's global scope rather than JScript.js_global.
        return JScript.js_context_.newArray(page.js_.glob_, obj);
    }

    /**
     * Rhino's static varargs form lets scripts call add with one or two arguments; any other count
     * does nothing. A null first argument becomes "", and other values go through String.valueOf,
     * so 3 becomes "3".
     */
    public static void jsFunction_add(Context cx, Scriptable thisObj,Object[] args, Function funObj) {
        int index = args.length;
        if ( index == 1 )
        {
            ((JSAutocompleteTextValue) thisObj).autoCompleteTextView.add(args[0]==null ? "" : String.valueOf(args[0]));
        }
        else if ( index == 2 )
        {
            // The second argument is converted to an int position, with -1 passed as the fallback.
            int indexOption = Utils.parseObjToInt(args[1], -1);
            ((JSAutocompleteTextValue) thisObj).autoCompleteTextView.add(args[0]==null ? "" : String.valueOf(args[0]), indexOption);
        }
    }

    public void jsFunction_remove(int index) {
        autoCompleteTextView.remove(index);
    }

    public void jsFunction_removeall() {
        autoCompleteTextView.removeAll();
    }
    
    public void jsFunction_blur(){
        autoCompleteTextView.setFocus(false);
    }
    public void jsFunction_focus(){
        autoCompleteTextView.setFocus(true);
    }
    
      
    public String getClassName() {
        // This class name differs from the "autocompletetext" value that objName returns.
        return "JSAutocompleteTextValue";
    }

    public String jsGet_objName() {
        return "autocompletetext";
    }

    public Object jsGet_style() {
        return super.jsGet_style();
    }
}
