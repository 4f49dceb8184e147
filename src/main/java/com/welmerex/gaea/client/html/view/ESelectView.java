/*
 * Turns an HTML select element and its option children into an Android control: a right-aligned
 * Spinner whose click opens a single-choice dialog, with an EditText laid over its left part that
 * shows the chosen text. setParent must run first, because it fills optionsList_, picks the
 * selected index, builds the adapter and writes the value attribute. getPreferredSpan sizes the
 * control, and only then does getView build the SelectView_ from that size. Confirming the dialog
 * updates selectedIndex_ and the value attribute, may open the option's onclick link, and then
 * fires onchange. getParagraphPostParams reads back the value attribute for form posting.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.customview.OptionBaseAdapter;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class ESelectView extends View {

	private ArrayAdapter<String> mAdapter_; // (下拉，增加，编辑)

	public ArrayList<Option> optionsList_; // 该下拉框下的选项们的数组

	private int selectedIndex_; // 选中序号

	private int defaultSelectIndex; // 默认选中序号

	/**
	 * Choice made in the open dialog but not yet confirmed; it is copied from selectedIndex_ each
	 * time the dialog opens, and OK copies it back.
	 */
	private int cloneselectedIndex = 0;

	/**
	 * Replaced on every getView call and null before the first one; setDisabled and setReadOnly
	 * dereference it without a check.
	 */
	private SelectView_ view = null;//当前画面

	private String prompt_; // 提示

	/**
	 * Hint colour for the editor; setContent skips it when it is 0 (fully transparent).
	 */
	private int promptcolor_;

	public ScriptableObject thisObj; // 该View对应的javascript对象

	public Function onchangeFunc_; // 下拉框的onchange属性对应的javascript

	public String onchange_;

	/**
	 * Font colour from the CSS table, black by default, applied to the editor text in setContent.
	 */
	private int eselectColor;

	/**-------------------------------------
	 * -------------下面是具体的方法-------------
	 *---------------------------------------*/

	public ESelectView(Element elem) {
		super(elem);
		isFocus_ = false;
		defaultSelectIndex = 0;
		optionsList_=new ArrayList<Option>(0);
		// -1 marks a dimension that has not been measured yet; getPreferredSpan re-measures height
		// only while it is <= 0.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	/**
	 * set attributes like name,disabled,readonly,onchange,prompt...
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();

		// Without a name attribute the control posts under "select".
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"select");

		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);

		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);

		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE),"");

		eselectColor=cssTable_.getFontColor(Color.BLACK);
		
		prompt_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPT), "");

		promptcolor_ = set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPTCOLOR),Color.BLACK);
		
	}

	/************ 构造ESelectView控件时设置控件属性 ************/
	@Override
	public void setParent(View _parent) {
		super.setParent(_parent);
		Element e = pElement_;
		ArrayList<String> strOptions_;
		// Each child element is read as one option, in document order, so option indexes match
		// child indexes.
		int n = e.getElementCount();
		if (n > 0) { // 设置下拉框的option子控件们

			strOptions_ = new ArrayList<String>();

			for (int i = 0; i < n; i++) {

				Option optext=new Option();

				Element opElement = e.getElement(i);
				optext.optionValue= opElement.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
				
				optext.optionSelected= opElement.attributes.getAttribute_Bool(
						HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTED), false);
				
				optext.optionUrlType=opElement.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE),"");
			
				// The option's visible text is the value attribute of its first child element;
				// with no child the Option keeps its own default text.
				Element testElement = opElement.getElement(0);
				
				if (testElement != null) {
					optext.optionText = testElement.attributes
							.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
				}
				
				optext.optionDisabled = opElement.attributes.getAttribute_Bool(
						HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
			
				optext.optionOnClick = opElement.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
				optext.optionTarget = opElement.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");

				optionsList_.add(optext);

				strOptions_.add(optext.optionText);

				// When several options are flagged selected, the last one wins: flags on 1 and 3
				// give index 3. The reverse loop below lands on the same one.
				if(optext.optionSelected){ // 若该option选中了，则把下拉框的selectedIndex_设置成该option
					selectedIndex_ = i ;
					cloneselectedIndex = selectedIndex_;
				}
			}

			int size = strOptions_.size();

			if (size > 0) {
				if (selectedIndex_ == -1) { 
					selectedIndex_ = 0;
					cloneselectedIndex = 0;
				}

			}    			 

			for(int i=optionsList_.size()-1;i>=0;i--){
				Option selOption =optionsList_.get(i); 
				if(selOption.optionSelected){
					selectedIndex_ = i;
					break;
				}   
			}

			//如果设置了disabled属性，则需要设置下拉框里面下拉的背景
			if( isDisabled_ || isReadOnly_){
				// Disabled and read-only selects use the app's own spinner layout for their closed
				// appearance; both cases share the standard drop-down layout.
				mAdapter_ = new ArrayAdapter<String>(this.getPage().context,
						R.layout.spinner, strOptions_);
			}else{
				mAdapter_ = new ArrayAdapter<String>(this
						.getPage().context,
						android.R.layout.simple_spinner_item, strOptions_);
			}
			mAdapter_
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			//设置text value
			AttributeSet set = getAttributes();

			// Always in range here: n > 0 and every child added an option, so selectedIndex_ is
			// between 0 and n-1.
			Option seloption=optionsList_.get(selectedIndex_);

			if(seloption!=null){
				defaultSelectIndex=selectedIndex_;

				AttributeSet sets = getAttributes();
				// Remembered together with defaultSelectIndex so that setDefaultValue can restore
				// both the index and the value attribute.
				defaultValue_=seloption.optionValue;
				sets.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
						defaultValue_);
			}
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
					seloption.optionValue);
		}
	}

	// 设置控件的宽高
	public int getPreferredSpan(int axis,Context context) {
		int width_=0;
		switch (axis) {
		case 0:
			// A positive CSS width, resolved against the screen width, takes priority over
			// measuring.
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if (cssWidth > 0) {
				size.width_ = cssWidth;
			} else {
				/* 这里按下拉选项中最长的字符串进行预测宽度len,通过spinner和spinneradapter控件的测量 */
				Spinner sp = new Spinner(context);
				ArrayList<String> strOptions_ = new ArrayList<String>();
				// Only the option with the most characters is measured, and ties keep the first.
				// For texts "A", "Long", "Mid1" the lengths are 1, 4, 4, so k = 1 and the
				// throwaway spinner holds "Long".
				int tempLength = 0, k = 0;
				for (int i = 0; i < optionsList_.size(); i++) {
					Option option = optionsList_.get(i);
					int textLength = option.optionText.length();
					if (textLength > tempLength) {
						tempLength = textLength;
						k = i;
					}
				}
				if (optionsList_.size() > 0)
					strOptions_.add(optionsList_.get(k).optionText);
				ArrayAdapter<String> tAdapter_ = new ArrayAdapter<String>(
						this.getPage().context,
						android.R.layout.simple_spinner_item, strOptions_);
				sp.setAdapter(tAdapter_);
				sp.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				size.width_ = sp.getMeasuredWidth();
				// Height is filled in as well, so a later axis-1 call finds it positive and skips
				// its own measurement.
				size.height_ = sp.getMeasuredHeight();
				tAdapter_.clear();
				strOptions_.clear();
			}
			width_ = size.width_;
			break;
		case 1:
			int cssHeight = cssTable_.getStyleHeight(0);
			if (cssHeight > 0) {
				size.height_ = cssHeight;
			} else if (size.height_ <= 0) {
				Spinner sp = new Spinner(context);
				sp.setAdapter(mAdapter_);
				sp.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				size.height_ = sp.getMeasuredHeight();
			}
			width_ = size.height_;
			break;
		}
		return width_;
	}

	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = this.getAttributes();

		// Uses the disabled attribute rather than isDisabled_, so it follows what setDisabled
		// wrote; a disabled select posts nothing.
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if (disabled) {
			return;
		}
		String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		// An empty name means nothing is posted, even if a value is set.
		if (name.length() > 0) {
			postParams.add(name, value);
		}
	}

	public android.view.View getView(Context context) {
		// Builds a new layout on each call and keeps only the latest in view, so later updates
		// reach only that one.
		view = new SelectView_(context);
		view.setContent(this,context);
		view.setId(viewId);
		if (selectedIndex_ >= 0&&selectedIndex_<optionsList_.size()) {
			view.setSelected(selectedIndex_);
		}
		return view;
	}

	public void setDefaultValue() {
		// Puts back the index found in setParent. The editor text comes from setText, which uses
		// this index only if some option is flagged selected.
		selectedIndex_ = defaultSelectIndex;
		if (view != null && view.mEditor_ != null) {
			view.mEditor_.setText(view.setText());
		}
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), defaultValue_);
	}


	public void release() { // 释放该下拉框对应的View所占用的资源
		// Sets optionsList_ to null, so no method that reads the options may run after release.
		thisObj = null;
		if (mAdapter_ != null) {
			mAdapter_.clear();
		}
		mAdapter_ = null;
		optionsList_.clear();
		optionsList_ = null;
		onchangeFunc_ = null;
		view=null;
		super.release();        
	}
	
	public ArrayList<Option> getOptions(){
		return optionsList_;
	}

	public String getName() {
		return name_;
	}

	public String getID() {
		return id_;
	}

	public int getLength() {
		return optionsList_.size();
	}

	public int getSelectedIndex() {
		return selectedIndex_;
	}

	public void setDisabled(boolean b_disable) {
		isDisabled_ = b_disable;

		// Stored as the strings "true" and "false", which getParagraphPostParams reads back as a
		// boolean.
		AttributeSet set = this.getAttributes();
		if (isDisabled_) {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		} else {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "false");
		}
		// Needs getView to have run; the spinner stays enabled only while the control is neither
		// disabled nor read-only.
		view.mSpinner_.setEnabled(!isDisabled_ && !isReadOnly_);
		preferenceChanged(null, 0, 0);        
	}

	public void setReadOnly(boolean b_readonly) {
		isReadOnly_ = b_readonly;
		AttributeSet set = this.getAttributes();
		if (isReadOnly_) {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		} else {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "false");
		}
		view.mSpinner_.setEnabled(!isDisabled_ && !isReadOnly_);
		preferenceChanged(null, 0, 0);  
	}

	public void setName(String str_name) {
		name_ = str_name;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}

	public void setID(String str_id) {
		id_ = str_id;

		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
	}

	public void setSelectedIndex(int i_length) { // 设置选中第i_length个
		// Negative indexes and indexes at or past the end are ignored. The value attribute follows
		// the chosen option, but the spinner and editor are not refreshed here.
		if (i_length >= 0 && i_length < optionsList_.size()) {
			selectedIndex_ = i_length;
			Option option=optionsList_.get(selectedIndex_);
			AttributeSet set = this.getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
					option.optionValue);
		}        
	}

	public boolean add(Option joption,int length){
		boolean isSuceed=false;
		if(joption !=null ){

			if(length==-1){
				optionsList_.add(joption); 	
			}else{
				// Any index other than -1 inserts at that position, and an index past the end
				// throws. The adapter, though, always appends the text at its end.
				optionsList_.add(length, joption);
			}
			if (mAdapter_ != null) {
				mAdapter_.add(joption.optionText);
			}
			AttributeSet set = this.getAttributes();
			// selectedIndex_ is not shifted, so after inserting at or before it the value comes
			// from the option now in that slot: with index 2 selected, inserting at 0 makes the
			// value that of the former option 1.
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
					optionsList_.get(selectedIndex_).optionValue);
			if (mAdapter_ != null) {
				mAdapter_.notifyDataSetChanged();
			}
			isSuceed=true;
		}
		return isSuceed;
	}

	public String getPrompt(){  
		return  prompt_;
	}

	public void setPrompt(String str){
		prompt_=str;
		AttributeSet set= getAttributes();   
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPT), prompt_);
		if(view!=null &&view.mEditor_!=null){
			view.mEditor_.setHint(prompt_);
		}
		// Also clears the page's lastLink.
		getPage().lastLink = null;
		
	}

	public String getPromptColor(){
		// The alpha byte is dropped and six hex digits are kept, so 0xFFFF0000 becomes "#ff0000".
		return  String.format("#%06x",promptcolor_ & 0xffffff);
	}
	public void setPromptColor(String str){   
		
		AttributeSet set= getAttributes();   
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPTCOLOR), str);
		// The raw string goes into the attribute, but if it does not parse, the previous colour
		// stays in effect.
		promptcolor_= CSSUtil.parseColor(str,promptcolor_,true);

		if(view!=null &&view.mEditor_!=null){
			view.mEditor_.setHintTextColor(promptcolor_);
		}
	}

	private class SelectView_ extends RelativeLayout {
		private Spinner mSpinner_;

		public EditText mEditor_;

		public SelectView_(Context context) {
			super(context);
			mEditor_ = new EditText(context);
			mSpinner_ = new Spinner(context){
				// Replaces the spinner's own popup with the custom dialog; an empty option list
				// opens nothing but still counts as handled.
				public boolean performClick(){
					mEditor_.requestFocusFromTouch();
					int count = optionsList_.size();
					if (count == 0) {
						return true;
					}

					final String[] stroptions = new String[count];
					for (int i = 0; i < count; i++) {
						stroptions[i] = optionsList_.get(i).optionText;
					}  

					eselectViewDialog(context);
					return true;
				}
			};
		}
		
		private void eselectViewDialog(final Context context ) {
			// Starts the pending choice from the current selection, so a cancelled dialog leaves
			// no trace on the next opening.
			cloneselectedIndex = selectedIndex_;
			new AlertDialog.Builder(context)
			.setTitle(context.getText(R.string.pleaseSelect))   
			.setSingleChoiceItems(new OptionBaseAdapter(context, optionsList_), selectedIndex_, 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					// A negative position is clamped to the first option.
					if (whichButton < 0){
						whichButton = 0;
					}
					cloneselectedIndex = whichButton;
				}
			})

			.setPositiveButton(
					context.getText(R.string.ok),  
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog,  
								int whichButton) {  

							// The chosen index is committed first; the branches below may replace
							// it with defaultSelectIndex.
							selectedIndex_ = cloneselectedIndex;

							// Keeps the default index within the current list before it is read.
							if(defaultSelectIndex>=optionsList_.size()){
								defaultSelectIndex = optionsList_.size()-1;
							}
							Option so = optionsList_.get(defaultSelectIndex);
							// An option that is both pre-selected and disabled locks the control:
							// any choice snaps back to it.
							if(so.optionSelected && so.optionDisabled){
								mSpinner_.setSelection(defaultSelectIndex);
								selectedIndex_ = defaultSelectIndex;
							}else{
								Option so1 = optionsList_.get(selectedIndex_);
								if(!so1.optionDisabled){
									AttributeSet set = getAttributes();
									// Only an enabled option changes the posted value. The cursor
									// is then placed after the text it shows.
									set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),so1.optionValue);

									//设置输入框的文字，设置光标放在最后
									mEditor_.setText(so1.optionText);
									Editable etext = mEditor_.getText();
									int posit = etext.length();
									Selection.setSelection(etext, posit);
									mEditor_.requestFocus();
									mSpinner_.setFocusable(true); 
									HtmlPage page = getPage();
									if(page==null){
										return;
									}
									// A non-blank onclick is turned into a URL (path resolution, a
									// check, an optional urlType prefix) and opened with the
									// option's target, which defaults to _blank.
									if(so1.optionOnClick.trim().length()>0){
										String tHref= so1.optionOnClick;
										tHref=getUrlPath( tHref.trim());
										tHref=checkUrl( tHref);
										if(isCorrectUrlType(so1.optionUrlType)){
											tHref=so1.optionUrlType+":"+tHref;
										}
										AttributeLink link = Utils.linkHref(so1.optionTarget,
												tHref);
										if (link != null) {
											page.handleLinkOpen(link, ESelectView.this,false,(Activity)context);

										}
									}
								}
								else{
									// Choosing a disabled option reverts the spinner and editor to
									// the default option; the value attribute is left as it was.
									Option so2 = optionsList_.get(defaultSelectIndex);
									mSpinner_.setSelection(defaultSelectIndex); 
									selectedIndex_=defaultSelectIndex;  

									mEditor_.setText(so2.optionText);
									Editable etext = mEditor_.getText();
									int posit = etext.length();
									Selection.setSelection(etext, posit);
								} 
							}
							//针对弹出框之后，点击下拉框的onchange和onclick效果是一样的
							HtmlPage page = getPage();
							// Runs after every OK, even when the choice was reverted. An onchange
							// attribute string is opened as a link and takes precedence over
							// onchangeFunc_, which is called with thisObj and no arguments.
							if (onchange_ != null && onchange_.length() > 0) {
								String changeUrl = getUrlPath(onchange_);
								AttributeLink link = new AttributeLink(changeUrl,
										(short) 1);
								if (link != null) {
									page.handleLinkOpen(link, null,false,(Activity)context);
								}     
							}else if (onchangeFunc_ != null) {
								onchangeFunc_.call(page.js_.getContext(),
										page.js_.glob_, thisObj,
										new Object[]{});
							} 
						}  
					}).setNegativeButton(context.getText(R.string.cancel),  
							new DialogInterface.OnClickListener() {  
						// Cancel changes nothing; selectedIndex_ and the value stay as they were.
						public void onClick(DialogInterface dialog,  
								int whichButton) {  

						}  
					}).create().show();  
		}

		public void setContent(ESelectView ctrl,Context context) {    
			mEditor_.setSingleLine(); 		
			mEditor_.setTextSize(16);  //设置输入框文字大小			
			
			// Disabled or read-only controls get no editor text, and the editor is not added to
			// the layout below.
			if(!ctrl.isDisabled_ &&! ctrl.isReadOnly_){
				mEditor_.setText(setText());
			}	
			mSpinner_
			.setAdapter(mAdapter_);
			mEditor_.setTextColor(eselectColor);
			mSpinner_.setPrompt(context.getText(R.string.pleaseSelect));
			mSpinner_.setEnabled(!ctrl.isDisabled_ &&! ctrl.isReadOnly_);
			mEditor_.setEnabled(!ctrl.isDisabled_&&!ctrl.isReadOnly_);
			if(!ctrl.isDisabled_ &&! ctrl.isReadOnly_){
				mSpinner_.setBackgroundResource(R.drawable.button_dropdown_click);
			}else{
				mSpinner_.setBackgroundResource(R.drawable.button_dropdown_disable);
			}
			
			if(prompt_.length()>0){
				mEditor_.setHint(prompt_);
				if(promptcolor_!=0){
					mEditor_.setHintTextColor(promptcolor_);
				}
			}

			mSpinner_.setFocusable(false);

			// Width of the spinner's button area, which the editor must leave uncovered; 240- and
			// 320-pixel screens override it, and one phone model on 240-pixel screens also
			// shortens the editor by 4 pixels.
			int spinnerwidth = Utils.getAnScreenWidthNum(42);
			int reEditHeight = 0;
			if (Global.screenWidth_ == 240
					&& Global.getGlobal().getPhoneModel().toLowerCase()
					.equals("c8500")) {
				spinnerwidth = 23;
				reEditHeight = 4;
			} else if (Global.screenWidth_ == 320) {
				spinnerwidth = 40;
			}

			// The spinner takes the full measured size, aligned right, so its arrow sits at the
			// control's right edge.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					size.width_, size.height_);

			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			addView(mSpinner_, lp);            

			if( !ctrl.isDisabled_&&!ctrl.isReadOnly_){
				// The editor covers the spinner except for the button area. abs keeps the width
				// non-negative when the control is narrower than spinnerwidth, e.g. a width of 30
				// with spinnerwidth 40 gives 10.
				RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
						Math.abs(size.width_ - spinnerwidth), size.height_
						- reEditHeight);

				mEditor_.setWidth(Math.abs(size.width_ - spinnerwidth));
				mEditor_.setHeight(size.height_ - reEditHeight);
				if (Global.screenWidth_ == 240) {
					lpp.setMargins(-1, reEditHeight, 0, 0);	
				}
				addView(mEditor_, lpp);    
			}
		}

		public String setText() {
			// Returns the text at selectedIndex_ if any option carries the selected flag,
			// otherwise the first option's text, and "" for an empty list. With no flags and index
			// 2 chosen, it still returns option 0's text.
			boolean hasSelected = false;
			String textVale ="";
			for(int i=0;i<optionsList_.size();i++){
				Option option =optionsList_.get(i);
				if(option.optionSelected){
					textVale=optionsList_.get(selectedIndex_).optionText;
					hasSelected=true;
				}
			}
			if(!hasSelected && optionsList_.size()>0)
				textVale= optionsList_.get(0).optionText;
			return textVale;
		}

		public void setSelected(int index) {
			if (index >= optionsList_.size() || index <0){ // 若序号越界了，则返回
				return;
			}
			// A disabled option that was pre-selected shows the default index instead; a disabled
			// option without the selected flag leaves the spinner as it is.
			if (optionsList_.get(index).optionDisabled
					&& optionsList_.get(index).optionSelected ) {
				mSpinner_.setSelection(defaultSelectIndex);//设置选项序号
			}else if (!optionsList_.get(index).optionDisabled ) {
				mSpinner_.setSelection(index);
			}
			return;
		}
	}
}
