/*
 * Renders a <button> element as an Android Button. The constructor reads value, type, click and
 * long-click links, disabled and readonly from the element's AttributeSet. getPreferredSpan takes
 * the size from CSS or measures the shared ViewMeasure.button, and keeps the result in size.
 * getView builds the live widget, applies disabled, readonly and background styling, and wires the
 * touch, click and long-click listeners. Clicks open the onclick link and, for submit or reset,
 * walk up the parent views to the nearest form or push container; setters write back into the
 * AttributeSet and update the widget when one is held.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.Button;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

/**
 * <button>元素
 * <button disabled=”bool” inputtype=”str” name=”str” type=”str”> value=”str” </button>
 * 
 */
public class ButtonView extends View {
	/** readonly属性 */
	private boolean isReadOnly_;// 是否只读
	/**
	 * Normal background image, loaded in getView or setBgDrawable; the touch listener puts it back
	 * when the finger lifts.
	 */
	private Drawable backgroungDrawable;
	/**
	 * Image shown while the button is pressed; getView attaches the touch listener only when this
	 * is non-null.
	 */
	private Drawable clickBackgroundDrawable;
	private Drawable disabledBackgroundDrawable;
	/**
	 * Background captured on ACTION_DOWN, so that release can restore it when there is no normal
	 * background image.
	 */
	private Drawable pressRestoreDrawable;
	private String onclick_;
	/** onlongclick属性 */
	private String onlongclick_;
	/** 跳转模式 */
	public String target_;
	
	/** onlongclick 链接的跳转模式*/
	public String longtarget_;

	/** view */
	private Button view = null;
	
	/**
	 * Resolved text color: getView uses black as its default, while refreshUI passes the current
	 * value as the default so an unset CSS color keeps it.
	 */
	private int fontcolor;
	
	/**
	 * the constructor
	 */
	public ButtonView(Element elem)
	{
		super(elem);
		// -1 marks the size as not measured; the height branch of getPreferredSpan measures again
		// only while height_ <= 0.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}
	
	/**
	 * 当属性值变动时，更改设置相应的属性值
	 */
	private void setPropertiesFromAttributes()
	{
		AttributeSet set = getAttributes();
		
		if(set != null)
		{
			value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			type_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "");
			onclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
			// The target defaults to "_blank" here, while imitateClick reads the target attribute
			// again with an empty default.
			target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
			onlongclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONLONGCLICK),"");
			id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
			name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			// The initial value is kept so setDefaultValue can restore it after setValue changes
			// value_.
			defaultValue_ = value_;
			isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);	
			
			// readonly is read from the attributes only for type "submit"; for other types
			// isReadOnly_ stays false unless setReadOnly is called.
			if (type_.equals("submit")) {
				isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
			}
			longtarget_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LONGTARGET), "");
		}
		checkBindKey();
	}
	
	/**
	 * Axis 0 returns the width and axis 1 the height, both cached in size; any other axis returns
	 * 0.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context)
	{ 
		int _height = 0;
		int _width = 0;
		switch (axis) {
		case 0:
		{ 
			// A positive CSS width, resolved against the screen width, is used as-is and skips
			// measuring.
			_width = cssTable_.getStyleWidth(Global.screenWidth_);
			if (_width > 0) {
				size.width_ = _width;
				return _width;
			}
			// The shared measuring Button keeps state from earlier calls, so its text, size and
			// font are all set again before each measure.
			Button bt = ViewMeasure.button;
			bt.setText(value_);				
			bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, bt);
			
			// Adding AT_MOST to the screen width builds an at-most spec capped at the screen (e.g.
			// 480 gives AT_MOST 480); a height spec of 0 is UNSPECIFIED.
			bt.measure(Global.screenWidth_ + MeasureSpec.AT_MOST, 0);
			
			// The width pass also stores the height, so a later height call with no CSS height
			// reuses it through the height_ <= 0 check.
			size.width_ = bt.getMeasuredWidth();
			size.height_ = bt.getMeasuredHeight();
			return size.width_;
		}
		case 1:
		{ 
			_height = cssTable_.getStyleHeight(0);
			if (_height > 0) {
				size.height_ = _height;
				return size.height_;
			}
			if (size.height_ <= 0) {
				Button bt = ViewMeasure.button;
				bt.setText(value_);				
				bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				int fw = cssTable_.getFontWeight(0);
				int fs = cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, bt);
				
				bt.measure(Global.screenWidth_ + MeasureSpec.AT_MOST, 0);
				
				size.height_ = bt.getMeasuredHeight();
			}
			return size.height_;
		}
		default:
			break;
		}
		return 0;
	}
	
	@Override
	public boolean setFocus(boolean isFocus)
	{
		// view is dereferenced directly, so getView must have created and kept a widget first.
		if (isFocus) {
			return view.requestFocus();
		}
		return view.requestFocus(android.view.View.FOCUS_RIGHT);
	}
	
	@Override
	public void getParagraphPostParams(LinkeHashMap postParams)
	{
		// Only submit buttons add a pair. Name, value and disabled are read again from the
		// attributes so that setter changes apply, and a blank name such as " " adds nothing.
		if (type_.equals("submit")) {
			AttributeSet attr = getAttributes();
			boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
			if (!disabled) {
				String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
				String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
				if (name.trim().length() > 0) {
					postParams.add(name, value);
				}
			}
		}
	}
	
	/**
	 * 刷新UI
	 */
	@Override
	public void refreshUI() {
		// Only enabled, non-readonly submit buttons are styled again; disabled and readonly
		// buttons keep the grey styling from getView.
		if (!isDisabled_ && type_.equals("submit") && !isReadOnly_) {
			fontcolor = cssTable_.getFontColor(fontcolor);
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			
			if (view != null) {
				view.setTextColor(fontcolor);
				view.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, view);
			}
		}
	}
	
	
	/**
	 * 获取显示的view
	 */
	@Override
	public android.view.View getView(Context context) {
		fontcolor = cssTable_.getFontColor(Color.BLACK);

		// Each call builds a new Button and replaces the held reference, so setters afterwards
		// affect only the newest widget.
		view = new Button(context);
		view.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		view.setText(value_);
		view.setId(viewId);
		view.setEnabled(!isDisabled_);
		
		// A disabled button gets grey text, no click or focus, and the disabled background image
		// if one loads.
		if (isDisabled_) {
			view.setTextColor(Color.GRAY);
			view.setClickable(false);
			view.setFocusable(false);
			String disGroundImage = cssTable_.getDisabledBackgroundImage();
			disabledBackgroundDrawable = null;
			if(disGroundImage != null && disGroundImage.length() > 0){
				String disImagePath = getUrlPath(disGroundImage);
				disabledBackgroundDrawable = FileUtil.getDrawable(disImagePath, context);
			}
			if (disabledBackgroundDrawable != null) {
				view.setBackgroundDrawable(disabledBackgroundDrawable);
			}
		} else {
			
			view.setTextColor(fontcolor);
			
			// A readonly submit button uses the button_normal_disable resource and grey text
			// instead of being clickable.
			if(type_.equals("submit"))
			{
				if (!isReadOnly_) {
					view.setClickable(true);
					view.setFocusable(true);
				}else {
					view.setClickable(false);
					view.setFocusable(false);
					view.setBackgroundResource(R.drawable.button_normal_disable);
					view.setTextColor(Color.GRAY);
				}
			}

			// A color of 0 counts as "none" here and is not applied; the image set below overrides
			// any color.
			int bgcolor = cssTable_.getBackgroundColor(0);
			if (view != null && bgcolor!= 0) {
				view.setBackgroundColor(bgcolor);
			}
			String groundImage = cssTable_.getBackgroundImage();
			backgroungDrawable = null;
			if(groundImage != null && groundImage.length() > 0){
				String imagePath = getUrlPath(groundImage);
				backgroungDrawable = FileUtil.getDrawable(imagePath, context);
			}
			if (backgroungDrawable != null) {
				view.setBackgroundDrawable(backgroungDrawable);
			}
			
			String clickGroundImage = cssTable_.getBackgroundClickImage();
			// Reset on every build so an image from a previous build does not decide whether the
			// touch listener is attached.
			clickBackgroundDrawable = null;
			if(clickGroundImage != null && clickGroundImage.length() > 0){
				String clickImagePath = getUrlPath(clickGroundImage);
				clickBackgroundDrawable = FileUtil.getDrawable(clickImagePath, context);
			}
		}
		
		view.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		
		view.setOnClickListener(onClickListener);
		
		if (clickBackgroundDrawable != null) {
			view.setOnTouchListener(onTouchListener);
		}
		view.setOnLongClickListener(onLongClickListener);
		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, view);
		
		// Inside a list the widget is returned, but the field is cleared, so refreshUI and the
		// setters leave that instance alone.
		if (isInList) {
			Button resultView = view;
			this.view = null;
			return resultView;
		}
		return view;
	}

	/**
	 * button选择按钮监听
	 */
	android.view.View.OnTouchListener onTouchListener = new android.view.View.OnTouchListener()
	{
		@Override
		public boolean onTouch(android.view.View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			// The current background is saved before the press image replaces it, so release can
			// restore it.
			case MotionEvent.ACTION_DOWN:
				if (!isDisabled_) {
					if (clickBackgroundDrawable != null) {
						pressRestoreDrawable = v.getBackground();
						v.setBackgroundDrawable(clickBackgroundDrawable);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!isDisabled_) {
					if (backgroungDrawable != null) {
						v.setBackgroundDrawable(backgroungDrawable);
					} else {
						// With no background image, releasing restores the background from before the press.
						v.setBackgroundDrawable(pressRestoreDrawable);
					}
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so click and long-click handling still
			// run.
			return false;
		}
	};
	/**
	 * Button的点击事件监听
	 */
	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(final android.view.View view) {
			HtmlPage page = getPage();
			if (page != null) {
				
					// The onclick link opens first; submit or reset processing below still runs
					// afterwards, so one click can do both.
					if (onclick_ != null && !"".equals(onclick_.trim())) {
						
						String onclick = getUrlPath(onclick_);
						// The onclick attribute is passed through getUrlPath and paired with
						// target_; no link is opened when linkHref yields null.
						AttributeLink link = Utils.linkHref(target_, onclick);
						if(link!=null){
							page.handleLinkOpen(link, ButtonView.this, false, (Activity)view.getContext());
						}
					}	
					if (type_.equals("submit") || type_.equals("reset"))
					{
						View pView = pParentView_;
						LinkeHashMap data_ = new LinkeHashMap();
						// The walk stops at the first form ancestor, or returns at the first push
						// ancestor, whichever comes first.
						while(pView!=null)
						{
							if(pView.getTagType()==HtmlConst.TAG_FORM)
							{
								FormView fView = (FormView)pView;
								// For a form, submit collects its post parameters and reset clears
								// the form; both leave the loop with pView on the form.
								if (type_.equalsIgnoreCase("submit")) {
									data_ = fView.getPostParams();
								} else if (type_
										.equalsIgnoreCase("reset")) {
									fView.reset();
								}
								break;
							}
							else if(pView.getTagType()==HtmlConst.TAG_PUSH)
							{
								// A push container does all its work here: submit gathers
								// parameters and submits, and both branches return at once.
								PushView fView = (PushView)pView;
								if (type_.equalsIgnoreCase("submit")) {
									fView.getPostParams();
									fView.submit();
									return;//submit后直接返回
								} else if (type_
										.equalsIgnoreCase("reset")) {
									fView.reset();
									return;//reset后直接返回
								}
							}
							pView = pView.getParent();
						}
						
						// If no form or push ancestor exists, the click has no form effect.
						if(pView==null)
							return;
						// A submit whose parameter map is null does nothing; otherwise pView is
						// still the form found in the loop and is submitted.
						if (data_ == null && !type_.equals("reset")) {
							
						} else if (type_.equals("submit")) {// form提交
							FormView fView = (FormView) pView;							
							fView.submit();
						}
					}
					
			}
		}
	};
	
	/**
	 * button长按事件监听
	 */
	android.view.View.OnLongClickListener onLongClickListener = new android.view.View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(android.view.View v) {
			
			boolean isReturn =false;
			HtmlPage page = getPage();
			if(page == null) return false;
			if (onlongclick_ != null && !"".equals(onlongclick_.trim())) {
				// The resolved path is stored back into onlongclick_ before the link is built with
				// longtarget_; returning true consumes the long press.
				onlongclick_ = getUrlPath(onlongclick_);
				AttributeLink link = Utils.linkHref(longtarget_, onlongclick_);
				page.handleLinkOpen(link, ButtonView.this, false, (Activity)v.getContext());
				isReturn = true;
				return isReturn;
			}
			else {
				// With no long-click link of its own, the nearest DivView ancestor with a
				// non-blank onlongclick_ handles the press, opened with that div as the source.
				View pView = pParentView_;
				String tempLongClick_ = null;
				String tempLongTarget = null;
				while(pView!=null) {
					if(pView instanceof DivView){
						tempLongClick_ = ((DivView)pView).onlongclick_;
						tempLongTarget = ((DivView)pView).longtarget_;
						if (tempLongClick_ != null && !"".equals(tempLongClick_.trim())) {
							AttributeLink link = Utils.linkHref(tempLongTarget, tempLongClick_);
							page.handleLinkOpen(link, (DivView)pView, false, (Activity)v.getContext());
							isReturn = true;
							break;//长按事件处理，直接返回
						}
						
					}
					pView = pView.getParent();
				}
			}
			
			// Stays false when no ancestor has a long-click link, so the long press is reported as
			// not consumed.
			return isReturn;
		}
	};
	
	public String getType()
	{
		return type_;
	}
	
	@Override
	public String getValue() {
		return value_;
	}
	
	public void setValue(String value) {
		String tempValue = value_;
		value_ = value;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		if (view != null) {
			view.setText(value_);
		}
		
		// Layout is requested only when the text length changes: "OK" to "Go" skips it, while "OK"
		// to "Send" calls preferenceChanged.
		if (value.length() != tempValue.length()) {
			preferenceChanged(null, 0, 0);

		}
	}
	/**
	 * 模拟按钮的点击动作
	 */
	public void imitateClick() {
		// Simulates a click without a widget: disabled or readonly buttons do nothing, and the
		// Activity comes from the page's context.
		if  (!isDisabled_ && !isReadOnly_) {
			HtmlPage page = getPage();
			AttributeSet set = getAttributes();
			if (page != null && onclick_ != null && !"".equals(onclick_.trim())) {
				String onclick = getUrlPath(onclick_);
				String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
				AttributeLink link = Utils.linkHref(target, onclick);
				page.handleLinkOpen(link, this, false, (Activity)page.context);
			}
			
			if (type_.equals("submit") || type_.equals("reset"))
			{
				View pView = pParentView_;
				while(pView!=null)
				{
					// Form and push ancestors are handled alike here, through FormView, and the
					// first one found ends the walk.
					if(pView.getTagType()==HtmlConst.TAG_FORM||pView.getTagType()==HtmlConst.TAG_PUSH)
					{
						FormView fView = (FormView)pView;
						if (type_.equalsIgnoreCase("submit")) {
							fView.submit();
						} else if (type_
								.equalsIgnoreCase("reset")) {
							fView.reset();
						}
						break;
					}
					pView = pView.getParent();
				}
				
			}
		}
	}
	
	
	@Override
	public boolean getDisabled()
	{
		return isDisabled_;
	}
	
	public boolean getReadOnly()
	{
		return isReadOnly_;
	}
	
	
	@Override
	public void setDisabled(boolean disabled)
	{
		isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		// Disabled is stored as "true" or removed entirely, so it matches how getAttribute_Bool
		// reads it back.
		if (isDisabled_) {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		} else {
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		if (view != null) {
			view.setEnabled(!disabled);
		}
	}

	
	public void setReadOnly(boolean readonly)
	{
		isReadOnly_ = readonly;
		AttributeSet set = getAttributes();
		if (isReadOnly_) {
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		} else {
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
		}
		if (view != null) {
			// The widget is enabled only when it is neither readonly nor disabled.
			view.setEnabled(!isReadOnly_ && !isDisabled_);
		}
	}
	
	public String getOnclick()
	{
		return onclick_;
	}
	
	public void setOnclick(String onclick)
	{
		this.onclick_ = onclick;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), onclick_);
	}
	@Override
	public String getID()
	{
		return id_;
	}
	public void setID(String id)
	{
		this.id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
	}
	
	@Override
	public String getName()
	{
		return name_;
	}
	public void setName(String name)
	{
		this.name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}

	@Override
	public void setDefaultValue()
	{
		// Restores the constructor's value into the field and the attribute and clears focus, but
		// does not change the widget's text.
		value_ = defaultValue_;
		AttributeSet set = getAttributes();
		isFocus_ = false;
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
	}
	@Override
	public void release()
	{
		// Drops the widget reference before the base class releases the rest.
		view = null;
		super.release();
	}
	/**
	 * 获取type属性
	 */
	@Override
	public String getInputtype() {
		return type_;
	}	

	/**
	 * div对外接口：控制获取字体颜色
	 */
	public String getFontColor()
	{
		return hCSS_.get("color");
	}
	
	/**
	 * div对外接口：控制设置字体颜色
	 */
	public void setFontColor(String color)
	{
		// Style setters are ignored while disabled. Each one updates hCSS_ and passes it to
		// beginCSS, so cssTable_ resolves the new value before the widget is updated.
		if(!isDisabled_){
			hCSS_.put("color",color);
			cssTable_.beginCSS(hCSS_);
			fontcolor = cssTable_.getFontColor(Color.BLACK);
			if (view != null) {
				view.setTextColor(fontcolor);
			}
		}
		
	}
	
	/**
	 * div对外接口：控制获取背景颜色
	 */
	public String getBgColor()
	{
		return hCSS_.get("background-color");
	}
	
	/**
	 * div对外接口：控制设置背景颜色
	 */
	public void setBgColor(String color)
	{
		if(!isDisabled_){
			hCSS_.put("background-color",color);
			cssTable_.beginCSS(hCSS_);
			// Unlike getView, a resolved color of 0 is applied here as well.
			int bgcolor = cssTable_.getBackgroundColor(0);
			if (view != null) {
				view.setBackgroundColor(bgcolor);
			}
		}		
	}
	
	/**
	 * div对外接口：控制获取背景图片
	 */
	public String getBgDrawable()
	{
		return hCSS_.get("background-image");
	}

	/**
	 * div对外接口：控制设置背景图片
	 */
	public void setBgDrawable(String path)
	{
		if (!isDisabled_) {
			hCSS_.put("background-image", path);
			cssTable_.beginCSS(hCSS_);
			
			String backImage = cssTable_.getBackgroundImage();
			// An empty or missing image path keeps the previous drawable, which is applied again
			// if one exists.
			if (view != null && backImage != null && backImage.length() > 0) {
				String imagePath = getUrlPath(backImage);
				backgroungDrawable = FileUtil.getDrawable(imagePath, view.getContext());
			}
			if (view != null && backgroungDrawable != null) {
				view.setBackgroundDrawable(backgroungDrawable);
			}
		}
	}
}
