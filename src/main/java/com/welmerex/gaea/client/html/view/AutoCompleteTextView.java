/*
 * Shows an HTML element as an Android AutoCompleteTextView whose suggestions come from the value
 * attributes of child elements named option. The constructor reads attributes, setParent builds
 * the option list and adapter, getPreferredSpan measures, and getView creates the widget; if
 * setParent found no children, the adapter getView attaches is null. Every text change goes
 * through handleEvent, which writes the text to the element's value attribute, and
 * getParagraphPostParams later posts that attribute. The flags isReturn and isSetDefault are
 * shared by the listeners and the inner filter, and keep a row pick or a reset from reopening
 * filtering or the drop-down.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.core.event.EditorFinishEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class AutoCompleteTextView extends View {
	
	public AutoCompleteTextView(Element elem){
		super(elem);
		setPropertiesFromAttributes();
	}

	/**
	 * Taken from the onchange attribute; when non-blank, a changed value on focus loss opens it as
	 * a link, and edits that differ from the default call popContextmenu with it.
	 */
	public String onchange_;
	/** 目标窗口*/
	public String target_;
	/**
	 * Maximum number of drop-down rows shown at once, 3 by default; getView clamps a negative
	 * value, or one above the option count, to the option count.
	 */
	public int shownum_;
	public android.widget.AutoCompleteTextView autoCompleteText;
	private MyAdaper arrayAdapter;
	/**
	 * Query read by the filter in place of its constraint argument, so the touch and text
	 * listeners refresh it before filtering; volatile because Filter runs performFiltering on a
	 * worker thread.
	 */
	private volatile String tmpText;
	private ArrayList<String> optionTextList = new ArrayList<String>(3);
	/**
	 * Text recorded on focus gain and compared on focus loss to decide whether onchange fires.
	 */
	private String preValue;
	private String defaultvalue_;
	/**
	 * Set by setDefaultValue just before setText so afterTextChanged does not open the drop-down
	 * for the reset; cleared by touch, focus change and each afterTextChanged run.
	 */
	private boolean isSetDefault = false;
	/**
	 * Set after a row click so the filter publishes nothing for the text that click writes;
	 * cleared by touch, focus change and beforeTextChanged.
	 */
	private volatile boolean isReturn = false;
	
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		
		//get default value
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		// Kept untrimmed: setDefaultValue restores it, and afterTextChanged compares the text
		// against it.
		defaultvalue_ = value_;
		//去掉左右空格
		value_ = value_.trim();
		this.tmpText = value_;
		
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		
		isDisabled_= set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		
		onchange_ =  set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), "");
		
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		
		// Window passed with the onchange URL to Utils.linkHref; _blank by default.
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		
		shownum_ = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWNUM), 3);
		
	}
	
	/**
	 * Each value is read from the first sub-element of an option child, not from the option
	 * itself; empty values are skipped and duplicates kept. With no children the adapter is never
	 * created and arrayAdapter stays null.
	 */
	@Override
	public void setParent(View parent){
		super.setParent(parent);
			int n = pElement_.getElementCount();
			if(n>0){
				for(int i=0;i<n;i++){
					if("option".equals(pElement_.getElement(i).name)){
						Element opElement = pElement_.getElement(i).getElement(0);
						AttributeSet attributes = opElement.attributes;
						String tempStr = attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
						if(!"".equals(tempStr)){
							optionTextList.add(tempStr);
						}
					}
				}
				// The adapter holds optionTextList itself, so the view and the adapter share one
				// list.
				arrayAdapter = new MyAdaper(this.getPage().context, R.layout.autocompletetextitem, optionTextList);
			}
	}
	
	/**
	 * Axis 0 uses the CSS width against the screen width, or the screen width minus
	 * Utils.getScreenWidthNum(1) when there is none. Axis 1 uses the CSS height, or the measured
	 * height of the shared EditText holding value_ with the CSS weight and style. Results go into
	 * size and viewWidth_ or viewHeight_; any other axis returns 0 and changes nothing.
	 */
	@Override
	public int getPreferredSpan(int axis,Context context){
		
		switch(axis){
		case 0:
			int tw = cssTable_.getStyleWidth(Global.screenWidth_);
			if (tw > 0) {
				size.width_ = tw;
				viewWidth_=size.width_;
			} else {
				size.width_ = Global.screenWidth_-Utils.getScreenWidthNum(1);
				viewWidth_=size.width_;
			}
			return size.width_;
		
		case 1:
			int th = cssTable_.getStyleHeight(0);
			if(th>0){
				size.height_=th; 
			}else{
				EditText edt = ViewMeasure.edittext;
				edt.setText(value_);
				//按css  FONT-WEIGHT:BOLD;FONT-STYLE:italic;设置 
				int fw = cssTable_.getFontWeight(0);
				int fs =cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, edt);
				// Zero specs mean UNSPECIFIED, so the measured height is the text's natural
				// height.
				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			viewHeight_ =size.height_;

			return size.height_;
		}
		return 0;
	}
	
	/**
	 * Creates a new widget on each call and replaces autoCompleteText, the field every other
	 * method works on.
	 */
	@Override
	public android.view.View getView(final Context context) {
		autoCompleteText = new android.widget.AutoCompleteTextView(context); 

		autoCompleteText.setAdapter(arrayAdapter);
		// Example: with 5 options, shownum_ 3 stays 3 and the drop-down is 3 * getRealPixel(50)
		// tall, while shownum_ 8 or -1 becomes 5.
		if(shownum_ >optionTextList.size() || shownum_ <0){
			shownum_=optionTextList.size();
		}
		autoCompleteText.setDropDownHeight(shownum_*Utils.getRealPixel(50));
		autoCompleteText.setThreshold(0);

		autoCompleteText.setId(viewId);
		autoCompleteText.setSingleLine(true);
		autoCompleteText.setText(value_);
		autoCompleteText.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		
		//获取背景图
		String tdBackgrountImage = cssTable_.getBackgroundImage();
		Drawable d=null;
		if(tdBackgrountImage!=null&&tdBackgrountImage.length()>0){
			String urlPath = "";
			// Names starting with sys, ignoring case and outer blanks, go through
			// Utils.getUrlImgPath; the rest are resolved by getUrlPath.
			if(tdBackgrountImage.trim().toLowerCase().startsWith("sys")){
				urlPath = Utils.getUrlImgPath(tdBackgrountImage);
			}else{
				urlPath = getUrlPath(tdBackgrountImage);
			}
			d =FileUtil.getDrawable(urlPath, getPage().context);
		}
		//回填背景图
		if(d!=null){
			autoCompleteText.setBackgroundDrawable(d);
			autoCompleteText.setDropDownBackgroundDrawable(d);
		}else{
			// Without a loaded image, colour -1 or 0 keeps the default background; any other
			// colour goes on the field and, as a GradientDrawable with corner radius 3, on the
			// drop-down.
			int color = cssTable_.getBackgroundColor(0);
			if (color != -1&&color != 0) {  //填写背景颜色
				autoCompleteText.setBackgroundColor(color);
				//下拉列表背景色采用同一个
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(color);
				drawable.setCornerRadius(3);
				autoCompleteText.setDropDownBackgroundDrawable(drawable);
			}
		}
				
		//按css  FONT-WEIGHT:BOLD;FONT-STYLE:italic;设置 
		int fw = cssTable_.getFontWeight(0);
		int fs =cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, autoCompleteText);
		
		// A read-only or disabled field is disabled, and edit_dis replaces any CSS image or colour
		// set above.
		autoCompleteText.setEnabled(!isReadOnly_&&!isDisabled_);
		if(isReadOnly_||isDisabled_){
			autoCompleteText.setBackgroundResource(R.drawable.edit_dis);
			
		}
		
		int textColor =cssTable_.getFontColor(Color.BLACK);  //文字颜色
		if (textColor != Color.TRANSPARENT) {
			autoCompleteText.setTextColor(textColor);
		}

		if(isDisabled_){
			autoCompleteText.setClickable(false);
			autoCompleteText.setFocusable(false);
		}
		// Unlike disabled, read-only stays focusable, but input type 0 removes its text input
		// type.
		if(isReadOnly_){
			autoCompleteText.setClickable(false);
			autoCompleteText.setFocusable(true);
			autoCompleteText.setInputType(0);
		}
		// Resets both flags and refreshes tmpText on each touch. An empty field shows the full
		// list at once; other text is set to itself, which runs the text listeners and filtering
		// again. Returning false leaves normal touch handling in place.
		autoCompleteText.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				isSetDefault=false;
				isReturn=false;
				tmpText = autoCompleteText.getText().toString();
				if(tmpText.equals("")){
					autoCompleteText.showDropDown();
					
				}else{
					autoCompleteText.setText(tmpText);
				}
				return false;
			}
		});
		
		// If the text changed between focus gain and loss and onchange_ is non-blank, a link is
		// built from onchange_ and target_ and the page opens it with this view as source. The
		// cast requires getView to have received an Activity context.
		autoCompleteText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				isSetDefault=false;
				isReturn=false;
				if(hasFocus){
					preValue = ((android.widget.AutoCompleteTextView) v).getText().toString();
				}else{
					String curValue = ((android.widget.AutoCompleteTextView) v).getText().toString();
					if(!preValue.equals(curValue)){//如果修改过值
						if(onchange_!=null&&!"".equals(onchange_.trim())){
							HtmlPage page = getPage();
							if(page != null){
								//get onchange url
								String changeUrl = getUrlPath(onchange_);
								AttributeLink changeLink = Utils.linkHref(target_, changeUrl);
								if (changeLink != null) {
									page.handleLinkOpen(changeLink, AutoCompleteTextView.this, false, (Activity)context);
								}
							}	
						}
							
					}
				}
				
			}
		});
		
		autoCompleteText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// handleEvent stores the text only when the event type is 11.
				EditorFinishEvent msg = new EditorFinishEvent();
				msg.pValue_ = s.toString();
				handleEvent(msg);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				isReturn=false;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// With a non-blank onchange_ and text unlike the untrimmed default, the edit calls
				// popContextmenu and the drop-down step is skipped. Otherwise a blank field opens
				// the full list, unless setDefaultValue caused the change.
				if(onchange_!=null&&!"".equals(onchange_.trim())
						&&!autoCompleteText.getText().toString().equals(defaultvalue_)){
					popContextmenu(onchange_,autoCompleteText.getContext());
				}else{
					tmpText = autoCompleteText.getText().toString();
					if(!isSetDefault){
						if(tmpText.trim().equals("")){
							autoCompleteText.showDropDown();
						}
					}
					isSetDefault = false;
				}
			}
		});
		
		return (autoCompleteText);
	}
	
	/**
	 * Type 11 clears focus and copies the event text into value_ and the value attribute, which
	 * getParagraphPostParams posts. Other types change nothing, and the return is always 1.
	 */
	public int handleEvent(EventObj msg){
		int msgId = msg.getEventType();
		switch(msgId){
			case 11:
				isFocus_ = false;
				EditorFinishEvent ev = (EditorFinishEvent)msg;
				
				value_ = ev.pValue_;
				AttributeSet set = getAttributes();
				set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
				break;
		
		}
		
		return 1;
	}

	@Override
	public String getValue(){
		return value_;
	}	
	
	/**
	 * value_ changes only through the text watcher, so before getView creates the widget, getValue
	 * still returns the old value.
	 */
	public void setValue(String value){
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value);
		if(autoCompleteText != null){
			autoCompleteText.setText(value);
		}
	}
	
	/**
	 * isSetDefault is set before setText so that restoring an empty default does not open the
	 * drop-down.
	 */
	@Override
	public void setDefaultValue(){
		value_ = defaultvalue_;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		if(autoCompleteText != null){
			isSetDefault= true;
			autoCompleteText.setText(defaultvalue_);
		}
	}
	
	/**
	 * Posts from the attributes, not value_. Nothing is posted when the disabled attribute is true
	 * or the name is blank. Example: name q with value ' ab ' posts q=ab.
	 */
	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = getAttributes();
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		String name;
		String value;
			if (!disabled) {
				name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
				//trim surrounding blanks of the posted value
				value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
				value=value.trim();
				if (name.trim().length()>0){
					postParams.add(name, value);
				}
			}
	}
	
	@Override
	public boolean getDisabled(){
		return isDisabled_;
	}
	
	public boolean getReadOnly(){
		return isReadOnly_;
	}
	
	
	/**
	 * The attribute follows the flag and is removed when false, so posting sees the change;
	 * getView must already have run, because the widget is used directly.
	 */
	@Override
	public void setDisabled(boolean disabled){
		isDisabled_ = disabled;			
		AttributeSet set = getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}
		else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		autoCompleteText.setEnabled(!isReadOnly_&&!isDisabled_);
	}
	
	/**
	 * Same as setDisabled, for the readonly attribute.
	 */
	public void setReadOnly(boolean readonly){
		isReadOnly_ = readonly;			
		AttributeSet set = getAttributes();
		if(isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		}
		else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
		}
		autoCompleteText.setEnabled(!isReadOnly_&&!isDisabled_);
		
	}
	
	public Object[] getOptions(){
		int len = optionTextList.size();
		Object[] obj = new Object[len];
		for (int i = 0; i < len; i++) {
			obj[i]=(Object) optionTextList.get(i);
		}
		return obj;
	}
	
	/**
	 * Appends even when the value is already listed, unlike add(value, index); an empty value is
	 * ignored and a null one throws NullPointerException at equals. The adapter is rebuilt and
	 * reattached, so this needs a page and a created widget.
	 */
	public void add(String value){
		
		if(value.equals("")){
			return;
		}
		synchronized (this) {
			int itemSize = optionTextList.size();
			optionTextList.add(itemSize, value);
		}
		arrayAdapter = new MyAdaper(this.getPage().context, R.layout.autocompletetextitem, optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	
	/**
	 * Null, empty and exact, case-sensitive duplicate values are ignored. Index -1 or one outside
	 * 0..size-1 appends: with 3 options, index 3 appends and index 1 inserts before the second.
	 */
	public void add(String value,int index){
		if(value==null||value.length()<=0){
			return;
		}
		if(index!=-1){
			if(index<0||index>=optionTextList.size()){
				index=-1;
			}
		}
		int itemSize = optionTextList.size();
		for ( int i = 0 ; i < itemSize ; i++){
			String textItem = optionTextList.get(i);
			if(textItem.equals(value)){
				return;
			}
		}
		synchronized (this) {
			if(index==-1){
				optionTextList.add(optionTextList.size(), value);
			}else{
				optionTextList.add(index, value);
			}
		}
		arrayAdapter = new MyAdaper(this.getPage().context, R.layout.autocompletetextitem, optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	
	
	
	/**
	 * An out-of-range index returns without rebuilding the adapter.
	 */
	public void remove(int index){
		if(index>=0&&index<optionTextList.size()){
			synchronized (this) {
				optionTextList.remove(index);
			}
		}else{
			return ;
		}
		arrayAdapter = new MyAdaper(this.getPage().context, R.layout.autocompletetextitem, optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	
	public void removeAll(){
		synchronized (this) {
			optionTextList.clear();
		}
		arrayAdapter = new MyAdaper(this.getPage().context, R.layout.autocompletetextitem, optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	
	/**
	 * Afterwards optionTextList and autoCompleteText are null, so no option or widget method may
	 * be called.
	 */
	@Override
	public void release(){
		adapterClear();
		autoCompleteText = null;
		super.release();
	}
	
	public void adapterClear(){
		if(arrayAdapter != null){
			arrayAdapter.clear();
			arrayAdapter = null;
		}
		if(optionTextList != null){
			optionTextList.clear();
			optionTextList = null;
		}
		
	}
	 /**
	  * Holds a row's TextView in the row's tag, so recycled rows skip findViewById.
	  */
	 private static class ViewHolder
	    {
	        TextView tv;
	    }
	
	 /**
	  * Count and items come from al, which starts as the shared option list and is replaced by
	  * each published filter result.
	  */
	 class MyAdaper extends ArrayAdapter<String> {
		 	MyTextFilter filter;
			LayoutInflater mInflater;
			ArrayList<String> al;
			public MyAdaper(Context context, int textViewResourceId,ArrayList<String> objects) {
				super(context, textViewResourceId, objects);
				mInflater = LayoutInflater.from(context);
				al=objects;
			}

			@Override
			public int getCount() {
				return (al != null ? al.size()
						: 0);
			}

			@Override
			public String getItem(int position) {
				return al.get(position);
			}

			/**
			 * Rows use the field's CSS font colour and a height of getRealPixel(45). A click hides
			 * the keyboard, copies the row's current text into the field, moves the cursor to the
			 * end and closes the drop-down. Then it sets isReturn, so the filter pass started by
			 * setText publishes nothing. Reading holder.tv at click time keeps recycled rows
			 * correct.
			 */
			@Override
			public android.view.View getView(final int position,
					android.view.View convertView, ViewGroup parent) {
				ViewHolder vh ;
		        if (convertView == null)
		        {
		            convertView =
		                    mInflater.inflate(R.layout.autocompletetextitem, null);
		            vh = new ViewHolder();
		            vh.tv = (TextView) convertView
		                    .findViewById(android.R.id.text1);
		            convertView.setTag(vh);
		        }
		        else
		        {
		            vh = (ViewHolder) convertView.getTag();
		        }
		        
		        int textColor =cssTable_.getFontColor(Color.BLACK);  //文字颜色
		        if (textColor != Color.TRANSPARENT) {
		        	vh.tv.setTextColor(textColor);
				}
		        vh.tv.setText(al.get(position));
		        vh.tv.setHeight(Utils.getRealPixel(45));
		        final ViewHolder holder = vh;
		        
		        vh.tv.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(android.view.View v) {
							InputMethodManager iManager = (InputMethodManager)autoCompleteText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							iManager.hideSoftInputFromWindow(autoCompleteText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							autoCompleteText.setText(holder.tv.getText());
							autoCompleteText.setSelection(holder.tv.getText().length());
							autoCompleteText.dismissDropDown();
							isReturn=true;
							
					}
				});
				return convertView;
			}

			@Override
			public Filter getFilter() {
				 if (filter == null){
		             filter = new MyTextFilter();
		         }
		         return filter;
			}
			
			private class MyTextFilter extends Filter{

				/**
				 * While isReturn is set, values stay null. An empty query returns the shared list
				 * itself. Otherwise the filter matches substrings without case over a copy taken
				 * under the view's lock: options Apple, grape and Kiwi with query AP give Apple
				 * and grape.
				 */
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filr = new FilterResults();
					if(!isReturn){
						
						String query=tmpText.toLowerCase();
						if(query.length()>0){
							
							ArrayList<String> al= new ArrayList<String>();
							ArrayList<String> Items = new ArrayList<String>();
							synchronized (AutoCompleteTextView.this){
								Items.addAll(optionTextList);
							}
							for(int i=0;i<Items.size();i++){
								if(Items.get(i).toLowerCase().contains(query)){
									al.add(Items.get(i));
								}
							}
							filr.count=al.size();
							filr.values=al;
						}else{
							synchronized (AutoCompleteTextView.this) {
								filr.count=optionTextList.size();
								filr.values=optionTextList;
							}
						}
					}
							return filr;
				}
				
				/**
				 * Runs on the UI thread. It swaps al for the results and sizes the drop-down to
				 * the smaller of the match count and shownum_, in getRealPixel(50) rows; 2 matches
				 * with shownum_ 3 give 2 rows. Empty results invalidate the list, and none are
				 * applied while isReturn is set.
				 */
				@Override
				protected void publishResults(CharSequence contraint, FilterResults results){
					if(!isReturn && results.values != null){
						
						al=(ArrayList<String>)results.values;
						if(al.size()<=shownum_){
							autoCompleteText.setDropDownHeight(al.size()*Utils.getRealPixel(50));
						}else{
							autoCompleteText.setDropDownHeight(shownum_*Utils.getRealPixel(50));
						}
						if (results.count>0){
							notifyDataSetChanged();
						}else{
							notifyDataSetInvalidated();
						}
					}else{
						results.count=0;
					}
				}
				
			}
	    }
}
