/*
 * Presents an HTML radio input as an Android RadioButton and keeps three copies of its state in
 * step: the element's attribute set, the isChecked_, isDisabled_ and isReadOnly_ fields, and the
 * widget. The constructor reads attributes into fields, getPreferredSpan sizes a throwaway widget,
 * and getView builds the real widget and attaches click and check-change listeners.
 * setOtherRadioButton makes a same-named group exclusive: it unchecks the other checked radios on
 * the page and opens their onchange links. Form posting reads the attributes rather than the
 * fields, so every change of checked state also rewrites the checked attribute.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * RadioButton单选框标签 <br><br>
 */
public class RadioButtonView extends View {
	/**
	 * Null until getView runs and again after release, so every method that touches it checks for
	 * null first.
	 */
	private RadioButton view;
	private String caption_;
	/**
	 * defaultIsChecked_ keeps the checked state read at construction so setDefaultValue can
	 * restore it.
	 */
	private boolean isChecked_ = false, defaultIsChecked_;
	/**
	 * onchange_ and onclick_ are link URLs resolved through getUrlPath and opened with target_; an
	 * empty string means no link is opened.
	 */
	public String onchange_ = "",onclick_ = "",  target_ = "_blank";
	
	/**
	 * RadioButton标签初始化方法 <br><br> 
	 * @param elem 标签元素
	 */
	public RadioButtonView(Element elem) {
		super(elem);
		setPropertiesFromAttributes();
	}
	
	/**
	 * 获取RadioButton是否被选定状态 <br><br> 
	 * @return RadioButton是否被选定状态
	 */
	public boolean getChecked() {
		return isChecked_;
	}

	/**
	 * 设置RadioButton选定状态 <br><br> 
	 * @param checked RadioButton单选框是否被选定
	 */
	public void setChecked(boolean checked) {
		// A disabled or read-only button ignores the call completely, leaving the field, the
		// attribute and the widget unchanged.
		if(!this.isDisabled_ && !this.isReadOnly_){
			if(checked == true){
				// The group is cleared only when the widget exists and is not yet checked; with no
				// widget, only the field and attribute change below, and getView applies them
				// later.
				if(view != null && !view.isChecked()){
					this.setOtherRadioButton();
					this.view.setChecked(checked);
				}
			}
			else{
				if(this.view != null && this.view .isChecked()){
					this.view.setChecked(checked);
				}
			}
			this.isChecked_ = checked;
			this.setCheckedAttr();
		}
	}
	
	/**
	 * 设置RadioButton属性 <br><br>
	 */
	public void setCheckedAttr(){
		// The attribute is either "true" or absent, which is the form getParagraphPostParams reads
		// back through getAttribute_Bool.
		if(this.isChecked_){
			getAttributes().setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED), "true");
		}else{
			getAttributes().removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED));
		}
	}

	/**
	 * 读取RadioButton属性 <br><br> 
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = this.getAttributes();
		// Missing attributes fall back to value "on", name "radio" and type "radio".
		this.value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"on");
		this.name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"radio");
		this.type_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE),"radio");
		this.caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),"");
		this.id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");
		
		this.isChecked_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED),false);
		this.isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
		this.isReadOnly_ =set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY),false);
		
		this.defaultIsChecked_ = this.isChecked_;
		
		this.align_ = this.cssTable_.getTextAlign(0);
		this.target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"_blank");
		this.onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE),"");
		this.onclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK),"");
		this.checkBindKey();
	}
	
	/**
	 * 计算视图在指定方向上的首选尺寸 <br><br> 
	 */
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is width and axis 1 is height; any other axis returns 0 without touching size.
		switch (axis) {
		case 0:// 宽度
			// A positive CSS width wins; otherwise the natural width of an unattached RadioButton
			// with the same font size and caption is used, since measure(0, 0) means unspecified
			// on both axes.
			int cssWidth = this.cssTable_.getStyleWidth(Global.screenWidth_);
			if(cssWidth>0)
				this.size .width_ = cssWidth;
			else{
				RadioButton rb = new RadioButton(context);
				int fontsize = this.cssTable_.getFontSize(Font.FONT_NORMAL);
				rb.setTextSize(fontsize);
				rb.setText(this.caption_ );
				rb.measure(0, 0);
				this.size.width_ = rb.getMeasuredWidth();
				// On a 1080x1920 screen both limits are exceeded, so a measured width of 200
				// becomes 210.
				if(Global.screenWidth_ > 750 && Global.screenHeight_ > 1200){
					this.size.width_ = this.size.width_+10;
				}
			}
			// Both axes cache their result in size, which getLayoutParam copies, so both spans
			// must be computed before layout parameters are read.
			return this.size .width_;
		case 1:// 高度
			int cssHeight = this.cssTable_.getStyleHeight(0);
			if(cssHeight>0)
				this.size .height_ = cssHeight;
			else{
				RadioButton rb = new RadioButton(context);
				int fontsize = this.cssTable_.getFontSize(Font.FONT_NORMAL);
				rb.setTextSize(fontsize);
				rb.setText(this.caption_ );
				rb.measure(0, 0);
				this.size .height_ =  rb.getMeasuredHeight()+Utils.getScreenWidthNum(2);
			}
			return this.size .height_;
		}
		return 0;
	}
	
	/**
	 * RadioButton标签绘制方法 <br><br> 
	 */
	public android.view.View getView(final Context context) {
		view = new RadioButton(context);
		// A disabled or read-only button shows a fixed checked or unchecked drawable, grey text
		// and no click or focus, and it is also disabled further down.
		if(this.isDisabled_ || this.isReadOnly_){
			Drawable d;
			if(this.isChecked_)
				d = context.getResources().getDrawable(R.drawable.radiobuttonchecked);
			else
				d = context.getResources().getDrawable(R.drawable.radiobutton);
			view.setCompoundDrawablesWithIntrinsicBounds(d,null, null, null);
			view.setTextColor(Color.GRAY);
			view.setClickable(false);
			view.setFocusable(false);
		}else{
			// An active button takes its text colour from CSS, with white as the default.
			view.setTextColor(this.cssTable_.getFontColor(Color.WHITE));
			view.setClickable(true);
			view.setFocusable(true);
			view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		
		// The state is set before the change listener is attached, so the initial check neither
		// sends onchange nor clears the group through the listener.
		view.setChecked(this.isChecked_);
		view.setId(this.viewId);
		view.setEnabled(this.isDisabled_ || this.isReadOnly_?false:true);
		view.setText(this.caption_);
		int fontsize = this.cssTable_.getFontSize(Font.FONT_NORMAL);
		view.setTextSize(fontsize);
		// An initially checked button clears the others in its group whose widgets already exist,
		// so when several are marked checked, the one built last stays checked.
		if(this.isChecked_){
			setOtherRadioButton();
		}
		if(this.onchange_ != null && !"".equals(this.onchange_)){
			this.popContextmenu(this.onchange_,context);
		}
		
		view.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				// A click only opens the onclick link; the checked state itself changes through
				// the widget and the change listener below.
				if(!RadioButtonView.this.isDisabled_ && !RadioButtonView.this.isReadOnly_){
					performClick();
				}
			}
		});
		
		view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The attribute mirrors every widget change in both directions, including changes
				// made by setOtherRadioButton.
				if(isChecked){
					getAttributes().setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED),  "true");
				}else{
					getAttributes().removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED));
				}
				/*
				 * onchange事件
				 * */
				
				
				if(!RadioButtonView.this.isChecked_ || RadioButtonView.this.isChecked_!=isChecked){
					
					// This branch is skipped only when both the field and the widget are already
					// checked. Unchecking just clears the field; the deselected button's onchange
					// is sent by setOtherRadioButton instead.
					if(!isChecked){
						RadioButtonView.this.isChecked_ = isChecked;
					}else{
						
						//send link
						if(RadioButtonView.this.onchange_ != null && !"".equals(RadioButtonView.this.onchange_)){
							//获取页面
							HtmlPage page = RadioButtonView.this.getPage();
							//获取本URL
							String changeUrl = getUrlPath(onchange_);
							// linkHref can return null, in which case no navigation happens.
							AttributeLink link = Utils.linkHref(target_, changeUrl);
							if(link != null){
								page.handleLinkOpen(link, RadioButtonView.this, false, (Activity)context);
							}
						}
						
						// The group is cleared after this button's onchange link is opened, and
						// the field is set afterwards.
						setOtherRadioButton();
						RadioButtonView.this.isChecked_ = isChecked;
						RadioButtonView.this.view.setChecked(true);
					}
				}
			}
		});
		
		return view;
	}
	
	/**
	 * 获取视图布局信息 <br><br> 
	 */
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	/**
	 * 获取单选框Post参数 <br><br> 
	 * @param postParams 表单参数
	 */
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = this.getAttributes();
		
		// The decision uses attributes, not fields, so only state written through setCheckedAttr,
		// setDisabled or the listener counts. For example, a checked, enabled button with name
		// "sex" and value "m" adds sex=m; a blank name adds nothing, and a missing value is sent
		// as an empty string.
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
		if(!disabled){
			//属性
			boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED),false);//checked
			if(checked){
				//name
				String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"");
				String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");;
				if(name.trim().length() > 0)
					postParams.add(name, value);
			}
		}
	}
	
	/**
	 * RadioButton唯一性判断方式 <br><br> 
	 */
	public void setOtherRadioButton(){
		// With no page, or no elements of the same name, nothing is changed.
		HtmlPage page = getPage();
	    if(page!=null){
	    	ArrayList<View> list = page.getElementsByName(name_);
	    	
	    	if(list!=null){
	    		for(int i=0;i<list.size();i++){
	    			 View view = list.get(i);
	    			 // Only input tags whose type is "radio" (in any case) are cast. The current
	    			 // button is skipped by viewId, and only others whose widget exists and is
	    			 // checked are touched.
	    			 if(view.getTagType() == HtmlConst.TAG_INPUT){
	    				 String type = view.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
	    				 if(type != null && type.equalsIgnoreCase("radio")){
	    					 RadioButtonView radioView = (RadioButtonView)view;
	    					 if(radioView.view !=null && radioView.getViewId() != this.viewId 
	    							 && radioView.getName().equals(this.name_)&& radioView.view.isChecked()){
	    						 if(radioView.view .isChecked()){
	    							 // Unchecking the widget also runs that button's change
	    							 // listener, which removes its checked attribute.
	    							 radioView.view.setChecked(false);
	    						 }
	    						 radioView.isChecked_ = false;
	    						//send link
	    						 if(radioView.onchange_ != null && !"".equals(radioView.onchange_)){
	    								
	    								// The deselected button's own onchange link is opened with
	    								// its own target and the page's context.
	    								String changeUrl = radioView.getUrlPath(radioView.onchange_);
	    								AttributeLink link = Utils.linkHref(radioView.target_, changeUrl);
	    								if(link != null){
	    									page.handleLinkOpen(link, radioView, false, (Activity)page.context);
	    								}
	    							}
	    					 }
	    				 }
	    			 }
	    		}
	    	}
	       	
	    }
	}
	
	/**
	 * 设置RadioButton单选框的Value属性 <br><br> 
	 * @param value 单选框的Value属性
	 */
	public void setValue(String value){
		// The value, id and name setters also write the attribute, because posting reads
		// attributes.
		value_=value;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
	}
	
	/**
	 * 获取RadioButton单选框的type属性 <br><br> 
	 * @return RadioButton单选框的type属性
	 */
	public String getType(){
		return type_;
	}
	
	/**
	 * 获取RadioButton单选框的value属性 <br><br> 
	 * @return RadioButton单选框的value属性
	 */
	public String getValue(){
		return value_;
	}
	
	/**
	 * 获取RadioButton单选框是否可操作性 <br><br> 
	 * @return RadioButton单选框是否可操作性
	 */
	public boolean getDisabled(){
		return isDisabled_;
	}
	
	/**
	 * 获取RadioButton单选框是否只读性 <br><br> 
	 * @return RadioButton单选框是否只读性
	 */
	public boolean getReadOnlu(){
		return isReadOnly_;
	}
	
	/**
	 * 获取RadioButton单选框下的说明文字 <br><br> 
	 * @return RadioButton单选框下的说明文字
	 */
	public String getCaption(){
		return caption_;
	}
	
	/**
	 * 设置RadioButton单选框下的说明文字 <br><br> 
	 * @param caption RadioButton单选框下的说明文字
	 */
	public void setCaption(String caption){
		// Only the field changes; an already built widget keeps its old text.
		caption_=caption;
	}
	
	/**
	 * 设置RadioButton单选框是否可操作性 <br><br> 
	 * @param disabled  RadioButton单选框是否可操作性
	 */
	public void setDisabled(boolean disabled){
		// The widget is enabled only when the button is neither disabled nor read-only.
		isDisabled_=disabled;
		AttributeSet set = this.getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		if(view!=null){
			view.setEnabled(isDisabled_ || isReadOnly_?false:true);
		}
	}
	
	/**
	 * 设置RadioButton单选框是否可只读性 <br><br> 
	 * @param readonly  RadioButton单选框是否只读性
	 */
	public void setReadOnly(boolean readonly){
		isReadOnly_=readonly;
		AttributeSet set = this.getAttributes();
		if(isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
		}
		if(view!=null){
			view.setEnabled(isDisabled_ || isReadOnly_?false:true);
		}
	}
	
	/**
	 * 获取RadioButton单选框的ID <br><br> 
	 * @return RadioButton单选框的ID
	 */
	public String getID(){
		
		return id_;
	}
	
	/**
	 * 设置RadioButton单选框的ID <br><br> 
	 * @param id RadioButton单选框的ID
	 */
	public void setID(String id){
		id_=id;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_+"");
	}
	
	/**
	 * 获取RadioButton单选框的Name属性 <br><br> 
	 * @return RadioButton单选框的Name属性
	 */
	public String getName(){
		
		return name_;
	}
	
	/**
	 * 设置RadioButton单选框的Name属性 <br><br> 
	 * @param name RadioButton单选框的Name属性
	 */
	public void setName(String name){
		name_ = name;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}
	
	/**
	 * 设置RadioButton单选框焦点 <br><br> 
	 * @param isfocus RadioButton单选框是否获取焦点
	 * @return  始终返回false
	 */
	public boolean setFocus(boolean isfocus){
		// Focus is never taken, whatever the argument.
		return false;
	}
	
	/**
	 * 设置RadioButton单选框默认值 <br><br> 
	 */
	public void setDefaultValue(){
		// Restores the checked state from construction in the field, the attribute and the widget;
		// a restored check also clears the rest of the group.
		this.isChecked_ = this.defaultIsChecked_ ;
		this.setCheckedAttr();
		if(this.view!=null){
			this.view.setChecked(this.isChecked_);
		}
		if(this.isChecked_){
			setOtherRadioButton();
		}
	}
	
	/**
	 * 若RadioButton单选框未被选中，则将其选中 <br><br> 
	 */
	public void isChecked(){
		// Only ever checks the button and never unchecks it. Unlike setChecked, it ignores the
		// disabled and read-only flags.
		if(!this.isChecked_){
			this.isChecked_ = !this.isChecked_;
			this.setCheckedAttr();
			if(this.isChecked_){
				setOtherRadioButton();
			}
			if(view!=null){
				view.setChecked(isChecked_);
			}
		}
	}
	
	/**
	 * RadioButton单选框点击事件响应方法 <br><br> 
	 */
	public void performClick(){
		// Nothing happens when onclick is empty or when linkHref yields no link.
		if(this.onclick_ != null && !"".equals(this.onclick_)){
			//获取页面
			HtmlPage page = this.getPage();
			//获取本URL
			String changeUrl = this.getUrlPath(onclick_) ;
			AttributeLink link = Utils.linkHref(target_, changeUrl);
			if(link != null){
				page.handleLinkOpen(link, this, false, (Activity)page.context);
			}
		}
	}
	
	/**
	 * 释放RadioButton标签绘制View对象资源方法  <br><br> 
	 */
	public void release() {
		// Once the widget reference is dropped, later state changes update only the fields and
		// attributes.
		this.view = null;
		super.release();
	}
}
