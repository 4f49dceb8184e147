/*
 * Wraps a NewTreeView in a dropdown: getView builds a button showing the caption and puts the
 * tree, inside a scroll view, into a popup window that the button's click and focus listeners show
 * and dismiss. Those listeners share the popup state through popFlag and popPushed, and a popup
 * opened by a click is registered on ParamStack so it can be popped later. getPreferredSpan sizes
 * the button from CSS or from a measured throwaway Button, while getParamValue and
 * getParagraphPostParams gather checked tree values for form posting. getView must run before
 * show, since show clicks the button it creates.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

public class TreeMenuView extends View {
	private Button spinnearButton;
	private PopupWindow pop;
	public NewTreeView treeView;
	private String caption_;
	/**
	 * True while the popup counts as closed; the click listener dismisses only when this is false
	 * and the popup is showing, and shows it otherwise.
	 */
	private boolean popFlag = true;
	/**
	 * True only while a popup shown by a click has been pushed onto ParamStack, so focus loss pops
	 * the stack just in that case.
	 */
	private boolean popPushed = false;
	
	public TreeMenuView(Element element) {
		super(element);
		treeView = new NewTreeView(element, cssTable_, this,true);
		size = new Size(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),"");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY),false);
	}
	
    public String getId() {
        return treeView.id_;
    }
    
    @Override
    public String getName() {
        return treeView.name_;
    }
    
    public void setTreeMenuParamName(String name){
    	this.name_=name;
    }
    /**
     * Starts with the root's own value if its DoubleIconTextView checkbox is checked, then
     * getAllValue appends the children's values into the same buffer; the result is cached in
     * value_. With no root it returns "" and leaves value_ untouched.
     */
    public String getParamValue() {
    	final StringBuffer _value = new StringBuffer();    	
    	if(treeView.rootTreeView == null){
    		return "";
    	}else{
	    	android.view.View view = treeView.rootTreeView.getCheckBox();
	    	if (view instanceof NewTreeView.DoubleIconTextView) {
				NewTreeView.DoubleIconTextView doubleboxview = (NewTreeView.DoubleIconTextView) view;
				if (doubleboxview.cb.isChecked()) {
					_value.append(treeView.treeValue);
				}
			}

	    	treeView.getAllValue(treeView.rootTreeView.getChildView(), _value);
	    	value_ = _value.toString();
    	}
    	return value_;
    }
    
    public void setTreeMenuParamValue(String value){
    	this.value_=value;
    }
    public void setCaption(String caption){
    	caption_=caption;
    }
    public String getCaption(){
    	return caption_;
    }
    
	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {

		// Nothing is posted for a tree without checkboxes or a disabled control, and an empty tree
		// name also skips posting.
		if (!treeView.isHasCheckBox || isDisabled_) {
			return;
		}
		if (treeView.name_.length() > 0) {
			postParams.add(treeView.name_, getParamValue() == null ? "" : getParamValue());
		}
	}
	
    /**
     * Axis 0 gives the CSS width resolved against the screen width, or the screen width minus one.
     * Axis 1 gives the CSS height, or the measured height of a temporary Button plus the parent
     * span, and 15 more on phone models containing "3gw" or "3gc": a 48 measure with a parent span
     * of 4 gives 52, or 67 on those models.
     */
    @Override
    public int getPreferredSpan(int axis, Context context){	
			int span = 0;
			switch (axis) {
			case 0:
				int _width = cssTable_.getStyleWidth(Global.screenWidth_);
				if (_width > 0) {
					size.width_ = _width;
				} else {
					size.width_ = Global.screenWidth_ - 1;
				}
				span = size.width_;
				break;
			case 1:
				// Once the tree has changed, axis 1 returns 0 and size.height_ keeps its earlier
				// value.
				if(!treeView.isChange){
					int _height = cssTable_.getStyleHeight(0);
					if(_height>0){
						size.height_= _height;
						span= size.height_;
						break;
					}
					Button bt = new Button(context);
					bt.setText(caption_);
					bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
					int fontWight = cssTable_
						.getFontWeight(0);
					int fontStyle = cssTable_.getFontStyle();
					CSSTable.getTextViewByFontWightAndFontStyle(fontWight, fontStyle, bt);
					// Zero specs mean UNSPECIFIED, so the button reports its natural wrap-content
					// height for the caption and font.
					bt.measure(0,0);
					size.height_ = bt.getMeasuredHeight() + super.getPreferredSpan(axis,context);
					if(Global.getGlobal().getPhoneModel().contains("3gw")||Global.getGlobal().getPhoneModel().contains("3gc")){
						size.height_+=15;
					}

					span = size.height_;
				}
				break;
			}
			return span;		
	}
    
    @Override
    public android.view.View getView(Context context) {
    	// After a tree change the existing button and popup are reused rather than rebuilt.
    	if(treeView.isChange){
    		return spinnearButton;
    	}else{
    	this.spinnearButton = new Button(context);
    	spinnearButton.setSingleLine(true);

		spinnearButton.setId(viewId);
		Drawable d=context.getResources().getDrawable(R.drawable.button_dropdown_normal);
		spinnearButton.setBackgroundDrawable(d);
		spinnearButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		spinnearButton.setTextColor(cssTable_.getFontColor(-16777216));
		spinnearButton.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		int fontWight = cssTable_
				.getFontWeight(0);
		int fontStyle = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fontWight, fontStyle, spinnearButton);
		spinnearButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		spinnearButton.setText(caption_);
		
		android.view.View view = treeView.getView(context);
		// The tree view may still sit in a container from an earlier getView; addView throws for a
		// child that already has a parent, so that container is emptied first.
		ViewParent parent = view.getParent();
		if(parent!=null && parent instanceof ViewGroup){
			((ViewGroup)parent).removeAllViews();
		}
		
		LinearLayout templl=new LinearLayout(context);
		templl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		android.widget.ScrollView sView=new android.widget.ScrollView(context);
		sView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		sView.addView(view);
		templl.addView(sView);
		// The popup is as wide as the width computed in getPreferredSpan, and its height comes
		// from Utils.getAnScreenHeightNum(300).
		pop = Utils.getPopupWindowBySeaization(templl,size.width_, Utils.getAnScreenHeightNum(300));
		spinnearButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {


				if (pop.isShowing() && popFlag==false) {
					pop.dismiss();
					ParamStack.popPopUpWindow();
					popPushed=false;
					popFlag=true;
				} else {
					int[] location = new int[2];
					v.getLocationOnScreen(location);

					// shift the popup down when the button sits too close to the top of the screen
					if (location[1] - Utils.getAnScreenHeightNum(50) < 0) {
						// If the offset is 50 and the button top is at 20, the popup is pushed
						// down by 30 so it clears that top band.
						pop.showAsDropDown(v, 0, Utils
								.getAnScreenHeightNum(50)
								- location[1]);
						ParamStack.pushPopUpWindow(pop);
					} else {
						pop.showAsDropDown(v, 0, 0);
						ParamStack.pushPopUpWindow(pop);
					}
					popPushed=true;
					popFlag=false;
				}
			}
		});
		// Focus gain shows the popup without touching ParamStack; focus loss pops it only if a click pushed it
		// and nothing else (back key, tree link) has popped and dismissed it since.
		spinnearButton.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				if(hasFocus){
					// Showing on focus does not push onto ParamStack and leaves popPushed
					// unchanged.
					pop.showAsDropDown(v, 0, 0);
					popFlag=false;

				}else{
					if(popPushed&&pop.isShowing()){
						ParamStack.popPopUpWindow();
					}
					popPushed=false;
					pop.dismiss();
					popFlag=true;
				}
			}
		});
		return spinnearButton;
    	}
    }
    
    /**
     * Clears the cached value, then unchecks the root and all children, but only when a checkbox
     * tree with a root exists.
     */
    @Override
    public void setDefaultValue(){
    	this.value_ = "";
    	
    	if(this.treeView == null
                || !this.treeView.isHasCheckBox
                || this.treeView.rootTreeView == null){
    		return;
    	}
    	
    	this.treeView.rootTreeView.setCheckBox(false);
    	this.treeView.rootTreeView.setChildCheckBox(false);
    }
    
	/**
	 * Clearing page.lastLink before the simulated click; spinnearButton is null until getView has
	 * run.
	 */
	public void show(){
		HtmlPage page = getPage();
		page.lastLink=null;
		spinnearButton.performClick();
	}
	public void hide(){
		
	}
	
	@Override
	public void release(){
		super.release();
		if(pop != null){
			pop.dismiss();
			pop = null;
		}
		if(treeView != null){
			treeView.releaseTree();
			treeView = null;
		}
		spinnearButton = null;
	}
}
