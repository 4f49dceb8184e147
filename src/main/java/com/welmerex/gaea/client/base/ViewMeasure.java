/*
 * Creates one instance each of several standard widgets from a given context, stores them in
 * static fields, and stacks them in a vertical LinearLayout. Other code reads them through the
 * static fields or the two getters.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public class ViewMeasure {
	public static Button button;
	public static TextView textview;
	public static TextView listtextview;
	public static EditText edittext;
	public static CheckBox checkbox;
	public static RadioButton radiobutton;
	public static Spinner spinner;
	public static LinearLayout linearlayout;
	
	/**
	 * Each construction replaces every static widget with new ones tied to the new context; init
	 * is only a shorthand for this.
	 */
	public ViewMeasure(Context context){
		super();
		button = new Button(context);
		textview = new TextView(context);
		listtextview = new TextView(context);
		edittext = new EditText(context);
		checkbox = new CheckBox(context);
		radiobutton = new RadioButton(context);
		spinner = new Spinner(context);
		linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		// After these calls each widget has linearlayout as its parent, so adding one to another
		// ViewGroup first requires removing it, or Android throws IllegalStateException.
		linearlayout.addView(button);
		linearlayout.addView(textview);
		linearlayout.addView(listtextview);
		linearlayout.addView(edittext);
		linearlayout.addView(radiobutton);
		linearlayout.addView(checkbox);
		linearlayout.addView(spinner);
	}
	
	public static void init(Context context) {
		new ViewMeasure(context);
	}
	
	public Button getButton(){
		return button;
	}
	public TextView getTextView(){
		return textview;
	}
}
