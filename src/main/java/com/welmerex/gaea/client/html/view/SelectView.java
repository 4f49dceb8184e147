/*
 * Renders an HTML select element as an Android widget and keeps its selection in step with the
 * element's value attribute. The constructor reads the select's attributes, and setParent turns
 * the child option elements into Option entries in optionList, with their texts mirrored in
 * strOptions for the spinner adapter. getView returns a Spinner, whose click opens a single-choice
 * dialog, when the size is at most 1 and the select is not multiple; otherwise it returns a list
 * of checkbox or text rows. selectedIndex, defaultSelectIndex, each Option's optionSelected flag
 * and the value attribute are shared state: dialog, row and script-facing methods update them
 * together, and getParagraphPostParams submits the attribute. getPreferredSpan should run before
 * getView, because the spinner's layout params come from the measured size.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.customview.OptionBaseAdapter;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.Font;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class SelectView extends View{
	
	private Spinner spinner;
	private LinearLayout selectLayout;
	private TouchedSelectListView list;
	private SpinnerAdapter mAdapter;
	/**
	 * Index into optionList of the current single choice; dialog, setSelected and posting all read
	 * it.
	 */
	private int selectedIndex = 0;
	/**
	 * Length of the longest option text seen while building options in setParent.
	 */
	private int maxLen;
	/**
	 * Copy of selectedIndex that is kept where a choice is made or indexes shift.
	 */
	private int cloneselectedIndex=0;
	/**
	 * Index that setDefaultValue restores and that the dialog falls back to when a disabled option
	 * is picked.
	 */
	private int defaultSelectIndex = 0;
	/**
	 * Context of the last getView call; setDisabled and setReadOnly rebuild mAdapter only once it
	 * is set.
	 */
	private Context selContext;
	
	/**
	 * Backing list of mAdapter: ArrayAdapter keeps this same list, so mAdapter.add, insert and
	 * remove change it too, and clearing it changes what the spinner shows.
	 */
	ArrayList<String> strOptions = new ArrayList<String>();
	/**
	 * One Option per child option element, plus blank filler entries when the size attribute
	 * exceeds the option count; its indexes match the list rows and the dialog items.
	 */
	ArrayList<Option> optionList = new ArrayList<Option>(0);
	/**
	 * Row adapter for list mode; it stays null until getListView runs, so every caller checks it
	 * first.
	 */
	public CheckBoxifiedTextListAdapter cbla;
	public int lineSize;
	public boolean isMultiple;
	public String selTarget;
	public String onchange;
    /**
     * Script function called on a change when the onchange attribute is empty; thisObj is passed
     * to it as its this object.
     */
    public Function onchangeFunc;
    public ScriptableObject thisObj;

	public int getIndex(Option o){
		// Returns -1 when the option is not in the list.
		return optionList.indexOf(o);
	}
	/**
	 * Writes the selected option's value into the attribute and rebuilds strOptions from
	 * optionList so the spinner shows current texts; selectedIndex must be in range or get throws.
	 */
	public void setOption(String text){
		AttributeSet set = getAttributes();
		Option seloption = optionList.get(selectedIndex);
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), seloption.optionValue);
		int len = optionList.size();
		strOptions.clear();
		for (int i = 0; i < len; i++) {
		     strOptions.add(optionList.get(i).optionText);
		 }
		mAdapter.notifyDataSetChanged();
	}
	
	public SelectView(Element pElem) {
		super(pElem);
		// A size of -1 marks the width and height as not yet measured.
		size = new Size(-1, -1);
		// Provisional adapter over the still empty strOptions; setParent replaces it once options
		// exist.
		mAdapter = new SpinnerAdapter(AppActivityManager.getTopActivity(),
					android.R.layout.simple_spinner_item, strOptions);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setPropertiesFromAttributes();
	}

	/**
	 * Defaults apply when attributes are absent: name "select", size 1, target "_blank", not
	 * multiple, disabled or read-only.
	 */
	private void setPropertiesFromAttributes() {

		AttributeSet set = getAttributes();
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"select");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");
		lineSize = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SIZE),1);
		onchange = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), "");
		selTarget = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		isMultiple = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_MULTIPLE), false); 
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
	}
	
	@Override
	public void setParent(View parent) {
		
		super.setParent(parent);
		// Option entries are built only when the select has child elements; with none, optionList
		// stays empty and the value attribute is left as it is.
		Element e = pElement_;
    	int n = e.getElementCount();
    	if(n>0){
	    	for(int i=0; i<n; i++) {
		    	Option optext = new Option();
		    	Element opElement = e.getElement(i);
		    	optext.optionValue = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
		    	optext.optionOnClick = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK),"");
		    	optext.optionUrlType = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE),"");
		    	optext.optionTarget = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		    	optext.optionId = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");
		    	optext.optionDisabled = opElement.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
		    	optext.optionSelected = opElement.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTED),false);
		    	optext.defaultSelected = optext.optionSelected;
		    	// The option's text is the value attribute of its first child element; an option
		    	// with no children shows "\t\t" instead.
		    	Element testElement = opElement;
		    	if (testElement != null && testElement.childElements.size() > 0)
				{
					testElement = opElement.getElement(0);
					optext.optionText = testElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
				    int tempLen = optext.optionText.length();
					if(tempLen > maxLen)
						maxLen = tempLen;
				}
		    	else 
					optext.optionText = "\t\t";
		    	optionList.add(optext);
			    strOptions.add(optext.optionText);
			    if(optext.optionSelected) {
			    	if(selectedIndex < 0) {
			    		selectedIndex = i;
			    		cloneselectedIndex = selectedIndex;
			    	}
			    }
	    	} 
	    	// Pads the list to the visible row count: with size 5 and 3 options, 2 blank isPaint
	    	// entries are added. They go into optionList only, so the spinner shows 3 items while
	    	// the list shows 5 rows.
	    	if(lineSize > n) {
	    		Option optext;
	    		for(int i=0; i<lineSize - n; i++) {
	    			optext = new Option();
	    			optext.isPaint = true;
	    			optionList.add(optext);
	    		}
	    	}

	    	int size = strOptions.size();
		    if(size > 0) {
		    	// Starts from the first option before the selected flags are applied below.
		    	selectedIndex = 0;// default set 
		    	cloneselectedIndex = 0;
		    }
		    
		    StringBuffer multipleValue = new StringBuffer();
		    // Single choice: scanning from the end means the last option marked selected wins and
		    // the rest are cleared; with options 1 and 3 marked, index 3 is kept.
		    if(!isMultiple) {
		    	for(int i = optionList.size()-1; i >= 0 ;i --) {
		    		 Option selOption = optionList.get(i);
		    		//select underside option 
		    		    if(selOption.optionSelected) {
		    		    	selectedIndex = i;
		    		    	cloneselectedIndex = i;
		    		    	if(selOption.optionSelected) {
				    	    	for(int m=0; m <= (optionList.size() -1) ;m++) {
				    	    		if(m != i) {
				    	    			Option so1 = optionList.get(m);
				    	    			so1.optionSelected = false;
				    	    		}
				    	    	}
		    		    	}
		    		    	break;
		    		    }
                }
		    }
            else {
            	// Multiple: flags are restored from defaultSelected and the values joined with
            	// ";", so options a and c selected give "a;c".
            	for (int i = 0; i < optionList.size(); i++) {
    				Option option = optionList.get(i);
                    option.optionSelected = option.defaultSelected;
    				// check if has more selected
    				if (option.optionSelected) 
    					multipleValue.append(option.optionValue).append(";");
    				    
    			}// to delete ";"
                // Drops the trailing separator; when nothing is selected value_ keeps its
                // attribute value.
                if (multipleValue.toString().endsWith(";")) {
    				int length = multipleValue.toString().length();
    				String val = multipleValue.substring(0, length - 1);
    				value_ = val;
    			}
            }
		    
		    // Disabled or read-only selects render items with the app's own spinner layout instead
		    // of the platform one.
		    if(!isDisabled_ && !isReadOnly_) {
		    mAdapter = new SpinnerAdapter(AppActivityManager.getTopActivity(),
		    		android.R.layout.simple_spinner_item, strOptions);
		    }
		    else 
		    {
		     	mAdapter = new SpinnerAdapter(AppActivityManager.getTopActivity(),
		     			R.layout.spinner, strOptions);
		    }
    		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	AttributeSet set = getAttributes();
	    	// The value attribute becomes the joined string for a multiple select (empty when none
	    	// is selected), or else the chosen option's value, whose index is also kept as the
	    	// default.
	    	Option seloption = optionList.get(selectedIndex);
	    	if (isMultiple)
	    		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), multipleValue.toString());
	    	else if (seloption != null)
	    	{
	    		defaultSelectIndex = selectedIndex;
				set.setAttribute(
						HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
						seloption.optionValue);
			}
    	}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is the width and axis 1 the height; any other axis gives 0.
		switch (axis) {
			case 0: {
				int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
				// A positive CSS width wins; otherwise a throwaway Spinner holding only the
				// longest text is measured, which also sets the height.
				if (cssWidth > 0)
					size.width_ = cssWidth;
				else {
					Spinner sp = new Spinner(context);
					ArrayList<String> strOptions_ = new ArrayList<String>();
					int tempLength = 0;
					int k = 0;
					for (int i = 0; i < optionList.size(); i++) {
						Option option = optionList.get(i);
						int textLength = option.optionText.length();
						// Using >= makes the later option win on equal lengths.
						if (textLength >= tempLength) {
							tempLength = textLength;
							k = i;
						}
					}
					if(optionList.size() > 0)
					    strOptions_.add(optionList.get(k).optionText);
					ArrayAdapter<String> tAdapter_ = new ArrayAdapter<String>(this
							.getPage().context,
							android.R.layout.simple_spinner_item,
							strOptions_);
					sp.setAdapter(tAdapter_);
			        sp.measure(0, 0);
			        size.width_ = sp.getMeasuredWidth();
			        size.height_ = sp.getMeasuredHeight();
			        tAdapter_.clear();
			        strOptions_.clear();
				}
				return size.width_;
			}
			case 1: {
				int tempHeight = cssTable_.getStyleHeight(0);
				// A CSS height applies only to a single-line select; multi-line heights come from
				// the row count.
				if(tempHeight > 0 && lineSize <= 1) {
					size.height_ = tempHeight;
				}
				else {
					if(lineSize <= 1) {
						// Measures with the real adapter only if the width pass did not already
						// set a height.
						if(size.height_ <= 0) {
							Spinner sp= new Spinner(context);
							sp.setAdapter(mAdapter);
				        	sp.measure(0, 0);
				        	size.height_ = sp.getMeasuredHeight();
						}
					}else {
						// Fixed per-row heights: checkbox rows use 50 and text rows 38 scaled
						// pixels, so size 4 single-choice gives getRealPixel(38) * 4, matching the
						// 38 row height in the list adapter.
						if(isMultiple)
							size.height_ = Utils.getRealPixel(50) * lineSize;
						else
							size.height_ = Utils.getRealPixel(38) * lineSize;
					}
						
				}
				return size.height_;
			}
		}
		return 0;
	}

	/**
	 Set default values for the value_ 
	*/	
	@Override
    public void setDefaultValue() {
		// Restores the default single choice; the spinner is only updated once getView has created
		// it.
		selectedIndex = defaultSelectIndex;
		if(defaultSelectIndex < optionList.size()){
		   value_= optionList.get(selectedIndex).optionValue; 
		}
		if(spinner != null)
		   setSelected(selectedIndex);
		AttributeSet set = getAttributes();
		StringBuffer val_text = new StringBuffer(30);
		// For a multiple select, each option's flag is reset to its defaultSelected state and the
		// value rebuilt as a ";"-joined list.
		if(isMultiple) {
			for (int i = 0; i < optionList.size(); i++) {
				Option option =  optionList.get(i);
				option.optionSelected=option.defaultSelected;
				if (option.optionSelected) {
					val_text.append(option.optionValue).append(";");
				}
				
			}
			// to delete";"
			if (val_text.toString().endsWith(";")) {
				int length = val_text.toString().length();
				String val = val_text.substring(0, length - 1);
				value_ = val;
			}
		}
		  
		// The attribute always ends up equal to value_ after the reset.
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
    }
    
	/*
	 * add Paragraph Post Param
	 */
	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = getAttributes();
		// Disabled selects contribute nothing to the post.
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if (disabled)
			return;
		String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		// The posted value comes from the value attribute, which the selection handlers keep
		// updated, not from value_.
		String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		if (name.length() > 0){
			// A select whose current option is disabled is not posted either.
			if (optionList != null && selectedIndex >= 0 && selectedIndex < optionList.size()) {
				Option seloption = optionList.get(selectedIndex);
				if (seloption != null && seloption.optionDisabled == true) 
					return;
			}
			postParams.add(name, value);
		}
			
	}
  
    @Override
	public android.view.View getView(Context context) {
    	selContext = context;
    	// Single-line single-choice selects use a Spinner; sizes above 1 or multiple selects use
    	// the list below.
    	if(lineSize <= 1 && !isMultiple) {
    		getSpinner(context);
    		spinner.setId(viewId);
    		spinner.setAdapter(mAdapter);
    		spinner.setPrompt(context.getText(R.string.pleaseSelect));
    		// This second setId overrides the first, so the spinner's final id is viewId + 100001.
    		spinner.setId(viewId + 100001);
    		spinner.setEnabled(!isDisabled_ && !isReadOnly_);
    		if(!isDisabled_ && !isReadOnly_)
    			spinner.setBackgroundResource(R.drawable.button_dropdown_click);
    		else
    			spinner.setBackgroundResource(R.drawable.button_dropdown_disable);
    		// Uses the size from getPreferredSpan; if it never ran, both values are still -1,
    		// which equals MATCH_PARENT.
    		spinner.setLayoutParams(new ViewGroup.LayoutParams(size.width_, size.height_));
    		if(selectedIndex >= 0 && selectedIndex < optionList.size())
    			setSelected(selectedIndex);
    		return spinner;
    	}
    	// List mode wraps the list in a vertical white LinearLayout that carries viewId.
    	getListView(context);
    	selectLayout = new LinearLayout(context);
    	selectLayout.setOrientation(LinearLayout.VERTICAL);
    	selectLayout.setBackgroundColor(Color.WHITE);
    	selectLayout.addView(list);
    	selectLayout.setId(viewId);
		return selectLayout;
	}
    
    /**
     * Rebuilds the list and its row adapter from the current optionList; it does nothing in
     * spinner mode or before getView.
     */
    public void refreshView() {
    	if(selectLayout != null) {
    		selectLayout.removeAllViews();
    		getListView(selectLayout.getContext());
    		selectLayout.setOrientation(LinearLayout.VERTICAL);
    		selectLayout.setBackgroundColor(Color.WHITE);
    		selectLayout.addView(list);
    		selectLayout.setId(viewId);
    	}
    }
	private void getListView(Context cx) {
		// Lists taller than 5 rows get the platform list style and act as a scroll container.
		if (lineSize <= 5) {
			list = new TouchedSelectListView(cx);
		} else {
			list = new TouchedSelectListView(cx, null, android.R.attr.listViewStyle);
			list.setScrollContainer(true);
		}
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			    
			}
		});
		
	    int optSize = optionList.size();

	    // Single choice: rows from the last down to index 1 are scanned; the first selected one
	    // keeps its flag and all others are cleared. If none is found there, index 0 is marked
	    // selected.
	    if(!isMultiple) {

	    	short k = 0;
	    	for(int i = optSize -1;i > 0;i--) {
	    		Option so = optionList.get(i);
		    	if(so.optionSelected) {
		    		k = 1;
		    		for(int j=0; j <= (optSize -1);j++) {
		    			if(j != i) {
			    			Option so1 = optionList.get(j);
			    			so1.optionSelected = false;
		    			}
		    		}
		    		break;
		    	}
	    	}
	    	if(k == 0 && optionList.size() > 0){//when all option are false ,select first item
	    		if(optionList.get(0) != null){
	    			Option option = optionList.get(0);
	    		    option.optionSelected=true;
	    		}
	    	}
	    }
		    
		// Each row wraps a snapshot of its Option, so later flag changes must be copied to both.
		cbla = new CheckBoxifiedTextListAdapter(cx);
		for (int k = 0; k <= optSize - 1; k++) {
			Option sOption = optionList.get(k);
			cbla.addItem(new CheckBoxifiedText(sOption));
		}          
		list.setAdapter(cbla);
		list.setBackgroundColor(Color.WHITE);
		list.setCacheColorHint(0);
		list.setDivider(new ColorDrawable(Color.BLACK));
		list.setDividerHeight(1);
	}
	
	
	private  void getSpinner(final Context context) {
		// Replaces the spinner's own popup with the custom dialog; nothing opens when there are no
		// options, and the click is always reported as handled.
		spinner = new Spinner(context) {
			
			@Override
			public boolean performClick() {
				int count = optionList.size();			
				if (count != 0) {
					String[] stroptions = new String[count];
					for (int i = 0; i < count; i++) {
						stroptions[i] = optionList.get(i).optionText;
					}
					selectViewDialog(context);
				}
				return true;
			}
	    };
	}
	private void selectViewDialog(final Context context) {
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.pleaseSelect)
		.setSingleChoiceItems(new OptionBaseAdapter(context, optionList), selectedIndex, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.i("cilck option  i=" + whichButton);
            	// A negative position is treated as the first option.
            	if (whichButton < 0) {
    				whichButton = 0;
    			}
            	cloneselectedIndex = whichButton;
            	int temInt = selectedIndex;
            	selectedIndex=cloneselectedIndex;
            	spinner.setSelection(selectedIndex);
            	
            	// Keeps the default index inside the list after options were removed.
            	if(defaultSelectIndex >= optionList.size()) {
            		defaultSelectIndex = optionList.size() -1;
            	}
            	Option so = optionList.get(defaultSelectIndex);
            	// While the default option is both selected and disabled, the spinner is held on
            	// it and the pick is not applied.
            	if(so.optionSelected && so.optionDisabled) {
            		spinner.setSelection(defaultSelectIndex);
            	}
            	else {
            		Option so1 = optionList.get(selectedIndex);
            		// An enabled pick writes its value, becomes the only selected option, opens
            		// its onclick link if any and then fires onchange.
            		if(!so1.optionDisabled) {
		        		AttributeSet set = getAttributes();
		            	set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), so1.optionValue);
		            	so1.optionSelected = true;
		            	for(int k = 0;k < optionList.size(); k++) {
		            		Option dso = optionList.get(k);
		            		if(dso != so1) {
		            			dso.optionSelected = false;
		            		}
		            	}
		            	HtmlPage page = getPage();
						if (page == null) {
							return;
						}
		        		if(so1.optionOnClick.trim().length() > 0) {
		        			String tHref = so1.optionOnClick;
		        			// The link is trimmed, resolved by getUrlPath and checkUrl, and
		        			// prefixed with the URL type and a colon when isCorrectUrlType accepts
		        			// it.
		        			tHref = getUrlPath(tHref.trim());
		        			tHref = checkUrl(tHref);
		        			if (isCorrectUrlType(so1.optionUrlType))
								tHref = so1.optionUrlType + ":" + tHref;
		        			AttributeLink link = Utils.linkHref(so1.optionTarget, tHref);
		        			if (link != null) {
		        				page.lastLink = null;
		        				page.handleLinkOpen(link, SelectView.this,
		        						false, (Activity) context);
		        			}
		        		}
		            	
		        		// onchange fires only when the picked index differs from the previous one;
		        		// an onchange URL takes precedence over the script function.
		        		if (whichButton != temInt) {
							if(onchange != null && onchange.length() > 0){
								String changeUrl = getUrlPath(onchange);
								AttributeLink link = Utils.linkHref(selTarget, changeUrl);
								if (link != null) {
									page.lastLink = null;
									page.handleLinkOpen(link, SelectView.this, false, (Activity)context);
								}
							}else if(onchangeFunc != null){
								onchangeFunc.call(page.js_.getContext(), page.js_.glob_, 
										thisObj, new Object[0]);
							}
						}
            		}
            		else {
            			// A disabled pick reverts the spinner and selectedIndex to the default
            			// option.
            			spinner.setSelection(defaultSelectIndex);
            			selectedIndex = defaultSelectIndex;
            		}
            	}
            	dialog.cancel();
			}
		})
		.create();
		dialog.show();
    }
	
	public void setSelected(int index) {
		// Out-of-range indexes are ignored; a disabled, selected option redirects to the default
		// index and a disabled, unselected one leaves the spinner unchanged. The spinner must
		// exist.
		if(index < optionList.size()
				&& index >= 0) {
			if (optionList.get(index).optionDisabled
					&& optionList.get(index).optionSelected) {
				spinner.setSelection(defaultSelectIndex);
			} else if(!optionList.get(index).optionDisabled) {
				spinner.setSelection(index);
			}			
		}
	}
	
	public ArrayList<Option> getOptions() {
		return optionList;
	}
	@Override
	public boolean getDisabled() {
		return isDisabled_;
	}

	public boolean getReadOnly() {
		return isReadOnly_;
	}

	@Override
	public String getName()
	{
		return name_;
	}
	
	public String getType()
	{
		return type_;
	}
	
	@Override
	public String getID() {
		return id_;
	}
	
	public int getLength() {
		return optionList.size();
	}
	
	public boolean getMultiple(){
		// True only when the select is multiple and shows more than one row.
		return isMultiple&lineSize>1;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getSize() {
		return lineSize;
	}
	
	@Override
	public void setDisabled(boolean disabled) {
		// Swaps mAdapter for one using the layout of the new state once a view context exists, and
		// mirrors the flag into the disabled attribute.
		isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		if (isDisabled_) {
			if(selContext != null)
			mAdapter = new SpinnerAdapter(selContext,
					R.layout.spinner, strOptions);
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}else {
			if(selContext != null)
				mAdapter = new SpinnerAdapter(selContext,
						android.R.layout.simple_spinner_item, strOptions);
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		if (spinner != null) {
			if(spinner != null)
				spinner.setEnabled(!isDisabled_ && !isReadOnly_);
		}
		preferenceChanged(null,0,0);
	}
	
	public void setReadOnly(boolean readonly){
		// Works the same way as setDisabled, for the readonly attribute and the enabled state of
		// the spinner.
		isReadOnly_ = readonly;
		AttributeSet set = getAttributes();
		
		if (isReadOnly_) {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
			if(selContext != null)
			mAdapter = new SpinnerAdapter(selContext,
					R.layout.spinner, strOptions);
		}else {
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
			if(selContext != null)
			mAdapter = new SpinnerAdapter(selContext,
					android.R.layout.simple_spinner_item, strOptions);
		}
		if (spinner != null)
			spinner.setEnabled(!isDisabled_ && !isReadOnly_);
		preferenceChanged(null, 0, 0);
		
	}

	public void setName(String name)
	{
		this.name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}
	
	public void setID(String id) {
		this.id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
	}
	
	public void setLength(int length) {
		
		// Only shortens: entries are removed from the end until the size equals length, and a
		// larger length changes nothing. mAdapter removes the first equal text, so with duplicate
		// texts an earlier item goes.
		for(int i = optionList.size(); i > length; i--) {
			Option o = optionList.remove(i-1);
			mAdapter.remove(o.optionText);
			if (cbla != null)
				cbla.removeItem(i - 1);
		}
		// When the selection fell off the end it moves to the first option, and the value becomes
		// that option's value or "" once the list is empty.
		if (selectedIndex >= optionList.size()) {
			selectedIndex = 0;
			cloneselectedIndex = 0;
			if (!isMultiple) {
				value_ = optionList.isEmpty() ? "" : optionList.get(0).optionValue;
				getAttributes().setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
			}
			if (spinner != null)
				spinner.setSelection(selectedIndex);
		}
		mAdapter.notifyDataSetChanged();
		if (cbla != null)
			cbla.notifyDataSetChanged();
	}
	
	public void setMultiple(boolean multiple){
		// Only the flag and the attribute change; an existing view keeps its mode until it is
		// rebuilt.
		this.isMultiple = multiple;
		AttributeSet set = getAttributes();
		if (isMultiple) {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_MULTIPLE), "true");
		}else {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_MULTIPLE), "false");
		}
		
	}
	
	public void setSelectedIndex(int index, boolean isSelect) {
    	// The value is joined from the optionSelected flags as they stand; this call changes only
    	// the row's checked state in cbla, not the Option flag, and leaves the value unchanged
    	// when no option is selected.
    	if(index < optionList.size()) {
    		StringBuffer val_text =  new StringBuffer();
    		for(int i = 0; i < optionList.size(); i++) {
    			Option option =  optionList.get(i);
    			if (option.optionSelected) {

    				val_text.append(option.optionValue).append(";");
    			}
    			
    		}// to delete";"
    		if (val_text.toString().endsWith(";")) {
    			
    			int length = val_text.toString().length();
    			String val = val_text.substring(0, length - 1);
    			value_ = val;
    			getAttributes().setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),val);
    		}
    		if(cbla != null)
	    	{
    			cbla.setChecked(isSelect, index);
	    		cbla.notifyDataSetChanged();
	    	}
	        
    	}
	}
	
	public void setSelectedIndex(int index) {
    	// Single-choice setter: out-of-range indexes are ignored. When the spinner exists,
    	// getPage() must return a page.
    	if(index >= 0 && index < optionList.size()) {
    		selectedIndex = index;
    		Option option = optionList.get(selectedIndex);
    		StringBuffer val_text =  new StringBuffer();
    		val_text.append(option.optionValue);
    		value_ = val_text.toString();
	        getAttributes().setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), val_text.toString());
    		if(spinner != null)
	    	{
	    		spinner.setSelection(selectedIndex);
	    		HtmlPage page = getPage();
	    		page.lastLink = null;
	    	}
	        
    	}
	}
	
	public void setSize(int sz) {
		// Stored and mirrored to the attribute; the view is not rebuilt here.
		this.lineSize = sz;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SIZE), ""+lineSize);
	}
		
	public boolean add(Option option, int index) {
		if(option != null) {
			Option joption = option;
			// An index that is negative or not before the last element appends; the entry goes to
			// the row adapter in list mode or to mAdapter, and so strOptions, in spinner mode.
			if(index < 0 || index > optionList.size()-1) {
				optionList.add(joption);
				if(isMultiple) {
					if(cbla != null){
						cbla.addItem(new CheckBoxifiedText(option));
						cbla.notifyDataSetChanged();
					}

				}else {
					if(lineSize > 1) {
						if(cbla != null){
							cbla.addItem(new CheckBoxifiedText(option));
							cbla.notifyDataSetChanged();
						}
					}
					else {
						if(mAdapter != null) {
							mAdapter.add(option.optionText);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}else {
				optionList.add(index, joption);
				// Inserting at or before the default shifts it: a default of 2 with an insert at 1
				// becomes 3.
				if(index <= defaultSelectIndex) {
					defaultSelectIndex = defaultSelectIndex +1;
				}
				selectedIndex = defaultSelectIndex;
				if(isMultiple) {
					if(cbla != null) {
							cbla.addItem(new CheckBoxifiedText(option), index);
							cbla.notifyDataSetChanged();
					}
				}else {
					if(lineSize > 1) {
						if(cbla != null) {
							cbla.addItem(new CheckBoxifiedText(option), index);
							cbla.notifyDataSetChanged();
						}
					}
					else {
						// Spinner mode rebuilds the texts and selects the last option flagged
						// selected, or else the default index.
						strOptions.clear();
						boolean flag = false;
						int len = optionList.size();
						for (int i = 0; i < len; i++) {
							strOptions.add(optionList.get(i).optionText);
							if(optionList.get(i).optionSelected) {
								selectedIndex = i;
								cloneselectedIndex = selectedIndex;
								flag = true;
							} else if (optionList.get(i).defaultSelected) {
								defaultSelectIndex = i;
							}
						}
						if(flag) {
							if(spinner != null)
							    spinner.setSelection(cloneselectedIndex);
						}
						else {
							if(spinner != null)
							   spinner.setSelection(defaultSelectIndex);
						}
						if(mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			HtmlPage page = getPage();
    		page.lastLink = null;
			return true;
		}
		return false;
	}
	
	public boolean add(Option option, Option indexOption) {
		if(option != null) {
			Option joption = option;
			// Inserts before indexOption, or appends when it is not in the list; the row adapter
			// is not updated here.
			int index =  optionList.indexOf(indexOption);
			if (index < 0) {
				optionList.add(joption);
				mAdapter.add(option.optionText);
			} else {
				optionList.add(index, joption);
				// The position is capped at the adapter count because strOptions can be shorter
				// than optionList when filler entries exist.
				mAdapter.insert(option.optionText, Math.min(index, mAdapter.getCount()));
				// Keeps indexes pointing at the same options: a selection at 2 with an insert at 0
				// becomes 3.
				if (index <= selectedIndex) {
					selectedIndex++;
					cloneselectedIndex = selectedIndex;
				}
				if (index <= defaultSelectIndex)
					defaultSelectIndex++;
			}
    		AttributeSet set = getAttributes();
    		if (!isMultiple)
    			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),optionList.get(selectedIndex).optionValue);
			mAdapter.notifyDataSetChanged();
			if (spinner != null)
				spinner.setSelection(selectedIndex);
			return true;
		}
		return false;
	}

	public boolean remove(int index) {
		if(index >= 0 && index < optionList.size()) {
			// The text is removed from mAdapter by value, so with duplicate texts the first equal
			// item goes.
			mAdapter.remove(optionList.get(index).optionText);
			mAdapter.notifyDataSetChanged();
			optionList.remove(index);
			if(cbla != null) {
				cbla.removeItem(index);
				cbla.notifyDataSetChanged();
			}
			// After removing the last option the indexes and value are left as they were.
			if(optionList.size() == 0) return true;
			selectedIndex = 0;
			// The new selection is the last option still flagged selected, or 0, and becomes the
			// default as well.
			for(int i = 0; i < optionList.size(); i++) {
				if(optionList.get(i).optionSelected) {
					selectedIndex = i;
					cloneselectedIndex = selectedIndex;
				}
			}
			defaultSelectIndex = selectedIndex;
			Option option = optionList.get(defaultSelectIndex);
    		AttributeSet set = getAttributes();
    		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), option.optionValue);
			if(spinner != null) 
    		spinner.setSelection(defaultSelectIndex);
			HtmlPage page = getPage();
    		page.lastLink = null;
			return true;
		}
		return false;
	}
    
    @Override
    public boolean setFocus(boolean isfocus) {
    	return false;
    }
    
    public FormView getFormView() {
    	
    	// Walks up the view parents to the nearest form or push tag; null when there is none.
    	View pView = this.getParent();
    	while (pView != null) {
    		if (pView.getTagType() == HtmlConst.TAG_FORM
    				|| pView.getTagType() == HtmlConst.TAG_PUSH) {
    			return (FormView)pView;
    		}
    		pView = pView.getParent();
    	}
    	return null;
    }
    
    @Override
    public void release() {
    	// Drops adapters, script references and views; since optionList becomes null, release must
    	// be the last call on this view.
    	thisObj = null;
		if (mAdapter != null) {
			mAdapter.clear();
		}
		mAdapter = null;
		onchangeFunc = null;
		if(optionList != null) optionList.clear();
		cbla = null;
		optionList = null;
		spinner = null;
		selectLayout = null;
		list = null;
		super.release();
	}
    
    /**
     * Spinner item adapter whose items field is the same list as strOptions; only the closed
     * spinner's item view is styled here.
     */
    private class SpinnerAdapter extends ArrayAdapter<String>{

    	ArrayList<String> items = new ArrayList<String>();
        
	    Context context;
	    
	    int textViewResourceId;
    	
		public SpinnerAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.textViewResourceId = textViewResourceId;
			this.items = objects;
		}
		
		@Override
		public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
			android.view.View view = convertView;
			// Reuses convertView when given; otherwise inflates the layout chosen at construction.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(textViewResourceId, parent, false);
			}
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			tv.setText(items.get(position));
			// Text color and size come from the select's CSS, defaulting to black and the normal
			// font size; setTextSize(float) uses scaled pixel units.
			int fontcolor = cssTable_.getFontColor(Color.BLACK);
			tv.setTextColor(fontcolor); 
			int fontsize = cssTable_.getFontSize(Font.FONT_NORMAL);
			tv.setTextSize(fontsize);
			return view;
		}
    	
    }
    
    
	
	// inner class
	public class TouchedSelectListView extends android.widget.ListView implements
			android.view.View.OnTouchListener {
		private boolean touchable = true;
		
		public TouchedSelectListView(Context context) {
			super(context);
		}
		
		public TouchedSelectListView(Context context, android.util.AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			
		}
		
		
		boolean simulate = false;
		float oldy = 0;
		
		@Override
	    public boolean onTouch(android.view.View v, MotionEvent event) 
	    {
	        // Touches on the ScrollView are re-dispatched in the list's coordinates: with a touch
	        // at y 300, a scroll of 200 and the list's top at 450, the list sees y 50. Every touch
	        // is reported consumed, so the ScrollView does not scroll while forwarding, unless the
	        // list is not touchable.
	        if (v instanceof android.widget.ScrollView) {
	            if (!isTouchable()) return false;
	            MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(),event.getEventTime(), event.getAction(), event.getX()-getLeft(), event.getY()+v.getScrollY()-getTop(), event.getMetaState());
	            dispatchTouchEvent(forwarded);
	            forwarded.recycle();
	        }
	        return true;
	    }
		

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					oldy = ev.getY();
					// The context must be an Activity; forwarding is on only when there are more
					// options than visible rows.
					android.widget.ScrollView sv = (android.widget.ScrollView) ((Activity) getContext()).findViewById(R.id.scrollView);
				    if (sv != null) {
				        if (lineSize >= 1 && lineSize < optionList.size())
				         sv.setOnTouchListener(this);
				        else
				          sv.setOnTouchListener(null);
				    }
				    break;

				case MotionEvent.ACTION_CANCEL :
					// A cancel while touchable with simulate false is consumed without reaching
					// the ListView; other cancels remove the forwarding first.
					if (isTouchable()) {
						if (simulate) {
							clear();
							simulate = false;
						}else {
							return true;
						}
					}
					else {
						clear();
					}
					break;
					
										
				case MotionEvent.ACTION_UP :
			        clear();

			}

			return super.dispatchTouchEvent(ev);
		}
		
		private void clear() {
	        // Unregisters the forwarding listener and resets the recorded touch-down y.
	        android.widget.ScrollView sv2 = (android.widget.ScrollView) ((Activity) getContext()).findViewById(R.id.scrollView);
		    if (sv2 != null) {
		        sv2.setOnTouchListener(null);
		    }
		    oldy = 0;
			
		}
		
		public boolean isTouchable() {
			return touchable;
		}

		public void setTouchable(boolean touchable) {
			this.touchable = touchable;
		}
		
	}

	// inner class
	class CheckBoxifiedText  implements Comparable<CheckBoxifiedText> {
	     private String mText = "";
	     private String mValue = "";
	     private boolean mChecked;
	     private final boolean isnull;
	     public String mHref = "";
	     public String urlType;
	     public String mTarget;
	     public boolean isF = false;
	     public boolean mIsSubmit;
	     private boolean itemDisable = false;

	     public CheckBoxifiedText(Option option) {
			   mText = option.optionText;
			   mValue = option.optionValue;
			   mChecked = option.optionSelected;
			   isnull = option.isNull;
			   mHref = option.optionOnClick;
			   urlType = option.optionUrlType;
			   mTarget = option.optionTarget;
			   mIsSubmit = option.isSubmit;
			   isF = option.isPaint;
			   itemDisable = option.optionDisabled;
	     }
	     
	     public boolean isItemDisable() {
     	    return itemDisable;  
	     }
	     
	     public void setChecked(boolean value)
	     {
	          mChecked = value;
	     }

	     public boolean getChecked()
	     {
	          return mChecked;
	     }

	     public String getText()
	     {
	          return mText;
	     }

	     public void setText(String text)
	     {
	         mText = text;
	     }
	     
	     @Override
	     public int compareTo(CheckBoxifiedText other)
	     {
           // Ordering is by text; a null text throws IllegalArgumentException.
           if(mText != null)
               return mText.compareTo(other.getText());
           else
              throw new IllegalArgumentException();
	     }
	     
	     public String getValue() {
	    	 return mValue;
	     }
	     
	     public boolean isnull() {
	    	 return isnull;
	     }
	}
	
	// inner class
	class CheckBoxifiedTextListAdapter extends BaseAdapter {

	     private final Context mContext;
	     private List<CheckBoxifiedText> mItems = new ArrayList<CheckBoxifiedText>();

	     public CheckBoxifiedTextListAdapter(Context context)
	     {
	          mContext = context;
	     }

	     public void addItem(CheckBoxifiedText it)
	     {
	          mItems.add(it);
	     }
	     
	     public void addItem(CheckBoxifiedText it, int index) {
	    	 mItems.add(index, it);
	     }
	     
	     public void removeItem(int index) {
	    	 mItems.remove(index);
	     }

	     /**
	      * Replaces the row list reference itself.
	      */
	     public void setListItems(List<CheckBoxifiedText> lit)
	     {
	          mItems = lit;
	     }

	     @Override
	     public int getCount()
	     {
	          return mItems.size();
	     }

	     @Override
	     public Object getItem(int position)
	     {
	          return mItems.get(position);
	     }
	     
	     public void setChecked(boolean chek, int position) {
	    	 mItems.get(position).setChecked(chek);
	     }
	     
	     /**
	      * Both bulk setters change only the row checked state, not the Option flags or the value.
	      */
	     public void selectAll(boolean isSelect) {
	    	 for (CheckBoxifiedText cboxtxt : mItems) {
	    		 cboxtxt.setChecked(isSelect);
	    	 	}
	    	 notifyDataSetInvalidated();
	     }
	     
	     public void deselectAll() {
	    	 for (CheckBoxifiedText text: mItems) {
	    		 text.setChecked(false);
	    	 }
	    	 notifyDataSetInvalidated();
	     }

	     @Override
	     public long getItemId(int position)
	     {
	          return position;
	     }
	     
	     /**
	      * Joins the values of checked rows with ";": rows a and c checked give "a;c", and none
	      * checked gives "".
	      */
	     private void setNewValue(List<CheckBoxifiedText> cblist) {
				StringBuffer checkvalue = new StringBuffer();
				for (int i = 0; i < cblist.size(); i++) {
					CheckBoxifiedText cbt = cblist.get(i);
					if (cbt.mChecked) {
						checkvalue.append(cbt.getValue()).append(";");
					}
				}
                if (checkvalue.toString().endsWith(";")) {
    				checkvalue.deleteCharAt((checkvalue.length()-1));
    			} 
				  
				value_ = checkvalue.toString();
				AttributeSet set = getAttributes();
				set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),value_);
			
	     }

	     @Override
	     public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent)
	     {
	    	 final TextView mRadioSelect;
	    	 // Filler rows are plain blank TextViews 34 scaled pixels high.
	    	 if(mItems.get(position).isF) {
	    		 mRadioSelect = new TextView(mContext);
	    		 mRadioSelect.setHeight(Utils.getRealPixel(34));
	    	 }
	    	 else if(isMultiple) {
		    	 final CheckBox mCheckBox = new CheckBox(mContext);
		    	 mCheckBox.setChecked(mItems.get(position).getChecked());
		    	 // A checkbox is enabled only when the select is enabled and not read-only and its
		    	 // own option is not disabled; disabled ones get gray text.
		    	 if(!isDisabled_ && !isReadOnly_)
		          mCheckBox.setEnabled(!mItems.get(position).isItemDisable());
		    	 else mCheckBox.setEnabled(false);
		         mCheckBox.setText(mItems.get(position).getText());
		         if(mCheckBox.isEnabled())
		        	  mCheckBox.setTextColor(Color.BLACK);
		          else mCheckBox.setTextColor(Color.GRAY);
         
		         mCheckBox.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(android.view.View v) {
						}
					});
		     	// The value is recomputed from the rows each time a checkbox row is drawn.
		     	setNewValue(mItems);
	            // The listener is attached after the initial setChecked, so drawing a row does not
	            // fire it.
	            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    				
	    				@Override
	    				public void onCheckedChanged(CompoundButton buttonView,
	    						boolean isChecked) {
	    					// No old text is passed, so every toggle counts as a change and
	    					// onchange runs.
	    					String oldText = null;
	    					if(isChecked)
	    					    mCheckBox.setBackgroundColor(Color.rgb(0xff, 0x6e, 0x02)); //change background color
	    					else
	    						mCheckBox.setBackgroundColor(Color.WHITE);
	    					// A toggle updates both the row and its Option, since each holds its
	    					// own flag, and then recomputes the value.
	    					CheckBoxifiedText cbt = mItems.get(position);
	    					cbt.setChecked(isChecked);
	    					Option option = optionList.get(position);
	    					option.optionSelected = isChecked;
	    					notifyDataSetChanged();
	    					setNewValue(mItems);
							setListItemClickListener(cbt, oldText, mContext);
	    					}
	            	});
				mRadioSelect = mCheckBox;
	    	 }
	    	 else {
			     mRadioSelect = new TextView(mContext);
			     // Single-choice rows use the same enabled rules as checkboxes and are 38 scaled
			     // pixels high, as in getPreferredSpan.
			     if(!isDisabled_ && !isReadOnly_)
					 mRadioSelect.setEnabled(!mItems.get(position).isItemDisable());
				 else mRadioSelect.setEnabled(false);
				 
			     mRadioSelect.setText(mItems.get(position).getText());
			     mRadioSelect.setTextSize(16.0f);
			     mRadioSelect.setGravity(Gravity.CENTER_VERTICAL);
			     mRadioSelect.setPadding(10, 0, 0, 0);
			     if(mRadioSelect.isEnabled())
			        mRadioSelect.setTextColor(Color.BLACK); 
			     else {
			    	 mRadioSelect.setTextColor(Color.GRAY); 
			     }
			     mRadioSelect.setHeight(Utils.getRealPixel(38));
			     if(mItems.get(position).isF) {
		    		 mRadioSelect.setClickable(false);
		    		 mRadioSelect.setSelected(false);
		    	 }
		    	 else {
		    		 mRadioSelect.setClickable(true);
		    		 mRadioSelect.setSelected(mItems.get(position).getChecked());
		    		 // A checked row is highlighted unless the select is disabled.
		    		 if(!isDisabled_){
		    		     if (mItems.get(position).getChecked()) {
		    			    //change background color
		    		 	   mRadioSelect.setBackgroundColor(Color.rgb(0xff, 0x6e, 0x02)); 
		    		     }
		    		     else {
		    		 	    mRadioSelect.setBackgroundColor(Color.WHITE);
		    		     }
		    		 }
		    		 mRadioSelect.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(android.view.View v) {
								// Records the text of the previous choice before the clicked row
								// becomes the only checked row; onchange later fires only if the
								// texts differ, so picking another option with the same text does
								// not trigger it.
								String oldText = mItems.get(selectedIndex).mText;
							    selectedIndex = position;
						        for (CheckBoxifiedText cbt : mItems) {
									cbt.setChecked(false);
								}
								for (int m = 0; m < optionList.size(); m++) {
									Option option = optionList.get(m);
									option.optionSelected = false;
								}
								CheckBoxifiedText cbt = mItems.get(position);
								cbt.setChecked(true);
								Option option = optionList.get(selectedIndex);
				    	        option.optionSelected = true;
								notifyDataSetChanged();
								String curSelectValue = "";
								StringBuffer checkvalue = new StringBuffer();
								curSelectValue = cbt.getValue();
								AttributeSet set = getAttributes();
								set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), checkvalue.append(curSelectValue).toString());
								setListItemClickListener(cbt, oldText, mContext);
							}
						});
		    	 }
	    	 }
			return mRadioSelect;
	     }
	     
	    /**
	     * Opens the row's own link the same way as the dialog does, then fires onchange when the
	     * text changed, preferring the onchange URL over the script function; getPage() must
	     * return a page.
	     */
	    private void setListItemClickListener(CheckBoxifiedText cbt,
				String oldText, Context cx) {
			if (cbt != null) {
				HtmlPage page = getPage();
				if (cbt.mHref.trim().length() > 0) {
					String tHref = cbt.mHref;
					tHref = getUrlPath(tHref.trim());
					tHref = checkUrl(tHref);
					if (isCorrectUrlType(cbt.urlType))
						tHref = cbt.urlType + ":" + tHref;
					AttributeLink link = Utils.linkHref(cbt.mTarget, tHref);
					if (link != null) {
						page.lastLink = null;
						page.handleLinkOpen(link, SelectView.this, false,
								(Activity) cx);
					}
				}

				if (!cbt.getText().toString().equals(oldText)) {
				
					if (onchange != null && onchange.length() > 0) {
						String changeUrl = getUrlPath(onchange);
						AttributeLink link = Utils.linkHref(selTarget,
								changeUrl);
						if (link != null) {
							page.lastLink = null;
							page.handleLinkOpen(link, SelectView.this, false,
									(Activity) cx);
						}
					}else if(onchangeFunc != null){
						onchangeFunc.call(page.js_.getContext(), page.js_.glob_, 
								thisObj, new Object[0]);
					}
				}
			}
				 
		}
	    
	}

}
