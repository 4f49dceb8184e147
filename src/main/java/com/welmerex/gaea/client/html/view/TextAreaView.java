/*
 * Backs an HTML textarea element with an Android EditText. The constructor copies the element's
 * attributes into fields, getPreferredSpan sizes the view from CSS or a measured probe widget, and
 * getView builds the widget and wires its touch, focus and text listeners. Typed text reaches
 * handleEvent, which writes value_ and the element's value attribute; getParagraphPostParams later
 * reads that attribute when a form is posted. Setters keep field, attribute and widget in step,
 * but they touch the widget only after getView has created view_.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ScrollView;

import com.welmerex.TAH.client.R;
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
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

public class TextAreaView extends View {

	/**
	 * Stored and mirrored into the cols attribute only; the sizing here comes from CSS and rows_,
	 * not from this value.
	 */
	private int cols_;
	private int rows_;
	private String prompt_;
	/**
	 * ARGB hint color, opaque black by default; getView applies it only when it is nonzero.
	 */
	private int promptcolor_;

	/**
	 * Null until getView runs and again after release; select, setFocus, getText, setEnabled and
	 * setText use it without a null check, so they need getView first.
	 */
	private EditText view_;

	public String onchange_;
	public String target_ = "_blank";
	private String defaultvalue_;
	/**
	 * Text captured when the widget gains focus, compared on focus loss to decide whether the
	 * onchange link fires.
	 */
	private String preValue;

	public TextAreaView(Element pElem) {
		super(pElem);

		// Both sides stay -1 until getPreferredSpan fills them in.
		size = new Size(-1, -1);
		this.setPropertiesFromAttributes();
	}

	public void setPropertiesFromAttributes() {
		AttributeSet attrs = this.getAttributes();

		name_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),
				"");
		value_ = attrs.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		// CRLF and the "&#10;" entity both become "\n", then the ends are trimmed: "a\r\nb&#10;"
		// gives "a\nb". The default is taken after this, so a reset restores the normalized text.
		value_ = value_.replaceAll("\r\n", "\n").replaceAll("&#10;", "\n")
				.trim();
		defaultvalue_ = value_;
		cols_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_COLS),
				20);
		rows_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_ROWS),
				5);
		// A missing rows attribute already gives 5; this also maps rows="0" or a negative value to
		// 5, so setLines always gets a positive count here.
		if (rows_ <= 0) {
			rows_ = 5;
		}
		id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		isReadOnly_ = attrs.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		isDisabled_ = attrs.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);

		onchange_ = attrs.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), "");
		type_ = "textarea";
		target_ = attrs.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		prompt_ = attrs.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPT), "");
		promptcolor_ = attrs.getAttribute_Color(
				HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPTCOLOR), 0xFF000000);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			int styleWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if(styleWidth>0){
				size.width_ = styleWidth;
				viewWidth_ = size.width_;
				return size.width_;
			} 
			// 不定义默认为屏幕宽度
			size.width_ = Global.screenWidth_ - 1;
			viewWidth_ = size.width_;
			return size.width_;
		case 1:
			int styleHeight = cssTable_.getStyleHeight(0);
			if(styleHeight>0){
				size.height_ = styleHeight;
				viewHeight_ = size.height_;
				return size.height_;
			}
			// A throwaway EditText with the same font size, weight, style and line count is
			// measured so the height matches the widget that getView builds.
			if (rows_ > 1) {
				// 先算准多行高度
				EditText ed = new EditText(context);
				ed.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				ed.setLines(rows_);
				int fontWeight = cssTable_.getFontWeight(0);
				int fontStyle = cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fontWeight,
						fontStyle, ed);
				// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the probe reports its
				// natural height.
				ed.measure(0, 0);
				this.size.height_ = ed.getMeasuredHeight();
			} else {// 一行高度
				EditText ed = new EditText(context);
				ed.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				int fontWeight = cssTable_.getFontWeight(0);
				int fontStyle = cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fontWeight,
						fontStyle, ed);
				ed.measure(0, 0);
				this.size.height_ = ed.getMeasuredHeight();
			}

			viewHeight_ = size.height_;
			return size.height_;
		default:
		}
		return 0;
	}

	public void select() {
		view_.selectAll();
	}

	@Override
	public void setDefaultValue() {
		// Restores the value, the attribute and the widget together; the widget is updated only if
		// it already exists.
		value_ = defaultvalue_;
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		if (view_ != null)
			view_.setText(value_);
	}

	public int getCols() {
		return cols_;
	}

	public void setCols(int cols) {
		cols_ = cols;
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_COLS), "" + cols);
	}

	public String getDefaultValue() {
		return defaultvalue_;
	}

	/**
	 * Replaces the default as given, without the newline normalization the constructor applies,
	 * and then resets the current value to it.
	 */
	public void setDefaultValue(String defaultValue) {
		defaultvalue_ = defaultValue;
		this.setDefaultValue();
	}

	@Override
	public boolean getDisabled() {
		return isDisabled_;
	}

	@Override
	public void setDisabled(boolean disabled) {
		isDisabled_ = disabled;
		AttributeSet atts = this.getAttributes();
		if (isDisabled_)
			atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),
					"true");
		else
			atts.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));

		if (view_ != null) {
			if (isDisabled_ || isReadOnly_) {
				// TYPE_NULL stops the keyboard from editing the text. setInputType with plain
				// TYPE_CLASS_TEXT makes a TextView single-line, so setSingleLine(false) after it
				// restores multi-line.
				view_.setInputType(InputType.TYPE_NULL);
			} else {
				view_.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			view_.setSingleLine(false);
			view_.setEnabled(!isDisabled_ && !isReadOnly_);
		}
	}

	@Override
	public String getID() {
		return id_;
	}

	public void setID(String id) {
		id_ = id;
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
	}

	@Override
	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}

	public boolean getReadOnly() {
		return isReadOnly_;
	}

	public void setReadOnly(boolean readonly) {
		isReadOnly_ = readonly;
		AttributeSet atts = this.getAttributes();
		if (isReadOnly_)
			atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY),
					"true");
		else
			atts.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));

		if (view_ != null) {
			if (isReadOnly_) {
				view_.setInputType(InputType.TYPE_NULL);
			} else {
				view_.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			view_.setSingleLine(false);
			view_.setEnabled(!isReadOnly_ && !isDisabled_);
		}
	}

	public int getRows() {
		return rows_;
	}

	public void setRows(int rows) {
		rows_ = rows;
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ROWS), "" + rows);
		// The attribute is written even for a non-positive count; the widget and layout change
		// only when the count is positive and the widget exists.
		if (rows_ > 0 && view_ != null) {
			view_.setLines(rows_);
			// Asks the layout to measure this view again, since the row count drives the height
			// from getPreferredSpan.
			this.preferenceChanged(null, 0, 0);
		}
	}

	public String getType() {
		return type_;
	}

	@Override
	public String getValue() {
		return value_;
	}

	public void setValue(String values) {
		// Same normalization as the constructor; a null argument throws NullPointerException at
		// replaceAll.
		value_ = values.replaceAll("\r\n", "\n").replaceAll("&#10;", "\n")
				.trim();
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		if (view_ != null) {
			view_.setText(value_);
		}
	}

	public String getPrompt() {
		return prompt_;
	}

	public void setPrompt(String prompt) {
		prompt_ = prompt;
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPT), prompt_);
		if (view_ != null) {
			view_.setHint(prompt_);
		}
		this.getPage().lastLink = null;
	}

	public String getPromptColor() {
		// Drops the alpha byte and prints six hex digits, so 0xFF336699 gives "#336699".
		return String.format("#%06x", promptcolor_ & 0xFFFFFF);
	}

	public void setPromptColor(String promptcolor) {
		AttributeSet atts = this.getAttributes();
		atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPTCOLOR),
				promptcolor);

		// The attribute keeps the raw string, while the field holds the color parsed by CSSUtil.
		promptcolor_ = CSSUtil.parseColor(promptcolor, promptcolor_, true);
		if (view_ != null) {
			view_.setHintTextColor(promptcolor_);
		}
	}

	@Override
	public boolean setFocus(boolean isfocus) {
		if (isfocus && !isDisabled_) {
			return view_.requestFocus();
		} else if (!isDisabled_) {
			return view_.requestFocus(android.view.View.FOCUS_DOWN);
		}
		return false;
	}

	@Override
	public android.view.View getView(final Context context) {
		// Editable fields use the TextArea subclass so drags can pass through the outer
		// ScrollView. Read-only or disabled fields get a plain EditText with the disabled
		// background, no touch focus and no keyboard input.
		if (!isReadOnly_ && !isDisabled_) {
			view_ = new TextArea(context);
		} else {
			view_ = new EditText(context);
		}
		view_.setId(viewId);
		if (isReadOnly_ || isDisabled_) {
			view_.setBackgroundResource(R.drawable.edit_dis);
			view_.setClickable(false);
			view_.setFocusableInTouchMode(false);
			view_.setInputType(InputType.TYPE_NULL);
			view_.setTextColor(Color.DKGRAY);
		}
		view_.setFadingEdgeLength(0);
		view_.setSingleLine(false);
		view_.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		view_.setGravity(Gravity.LEFT | Gravity.TOP);
		view_.setText(value_);
		// Puts the cursor after the last character of the initial text.
		view_.setSelection(value_.length());
		int color = cssTable_.getBackgroundColor(0);
		//背景色为透明或白色时保留控件默认背景
		if(color != Color.TRANSPARENT && color != Color.WHITE){
			view_.setBackgroundColor(color);
		}
		int fontWeight = cssTable_.getFontWeight(0);
		int fontStyle = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fontWeight, fontStyle,
				view_);
		view_.setLines(rows_);
		view_.setTextColor(cssTable_.getFontColor(0xFF000000));
		view_.setEnabled(!isReadOnly_ && !isDisabled_);
		// The hint is set only for a non-empty prompt. A prompt color of 0, which is fully
		// transparent, keeps the default hint color.
		if (prompt_.length() > 0) {
			view_.setHint(prompt_);
			if (promptcolor_ != 0) {
				view_.setHintTextColor(promptcolor_);
			}
		}
		// Returning false lets the EditText still handle the touch itself. On a press it restores
		// focusability, unless the field is disabled.
		view_.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(android.view.View v, MotionEvent event) {
				if (!isDisabled_ && event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setFocusable(true);
					v.setFocusableInTouchMode(true);
				}
				v.requestFocusFromTouch();
				getPage().lastLink = null;
				return false;
			}
		});
		// Installed only for a non-blank onchange. A change between focus gain and focus loss
		// resolves onchange against target_ into a link and opens it through the page; the context
		// must be an Activity for the cast.
		if (onchange_ != null && !"".equals(onchange_.trim())) {
			view_.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
				public void onFocusChange(android.view.View v, boolean hasFocus) {
					if (hasFocus) {
						preValue = ((EditText) v).getText().toString();
					} else {
						if (!preValue.equals(((EditText) v).getText()
								.toString())) {
							HtmlPage page = getPage();
							if (page == null)
								return;
							String changeUrl = getUrlPath(onchange_);
							AttributeLink linkAttr = Utils.linkHref(target_,
									changeUrl);
							if (linkAttr != null) {
								page.handleLinkOpen(linkAttr, TextAreaView.this,
										false, (Activity) context);
								page.lastLink = null;
							}
						}
					}
				}
			});
		}

		// Every edit goes through handleEvent, so value_ and the value attribute follow the typed
		// text and form posting never reads the widget.
		view_.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				EditorFinishEvent msg = new EditorFinishEvent();
				msg.pValue_ = s.toString();
				handleEvent(msg);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			// When an edit leaves the text exactly equal to the default value, popContextmenu is
			// called with the onchange string.
			public void afterTextChanged(Editable s) {
				if (view_.getText().toString().equals(defaultvalue_)) {
					popContextmenu(onchange_, context);
				}
			}
			
		});

        HtmlPage page = getPage();
        if(page!=null){
        	// Only editable widgets are added to the page's edit view list.
        	if(!isDisabled_ && !isReadOnly_)
        		page.editViewList_.add(view_);	
        }
		return view_;
	}

	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attrs = this.getAttributes();
		boolean disabled = attrs.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if (disabled) {
			return;
		}
		String name = attrs.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		String value = attrs.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");

		if (name.trim().length() > 0) {
			postParams.add(name, value);
		}
	}

	public String getText() {
		return view_.getText().toString();
	}

	public void setEnabled(boolean enabled) {
		view_.setEnabled(enabled);
		// When disabling, focus is requested before focusability is turned off. When enabling,
		// focusability is restored before the request.
		if (!enabled) {
			view_.requestFocus(android.view.View.FOCUS_DOWN);
			view_.setFocusable(false);
		} else {
			view_.setFocusable(true);
			view_.requestFocus();
			view_.setFocusableInTouchMode(true);
		}
	}

	public void setText(String text) {
		view_.setText(text);
	}

	/**
	 * Always returns 1. Only type 11 acts: it clears isFocus_ and copies the event's text into
	 * value_ and the value attribute.
	 */
	public int handleEvent(EventObj msg) {
		int retVal = 1;
		int type = msg.getEventType();
		switch (type) {
		// 编辑完成事件
		case 11: {
			isFocus_ = false;
			EditorFinishEvent ev = (EditorFinishEvent) msg;
			value_ = new String(ev.pValue_);
			AttributeSet atts = this.getAttributes();
			atts.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		}
			break;
		default:
			;
		}
		return retVal;
	}

	@Override
	public void release() {
		// Drops the widget reference before the base class releases its own state.
		view_ = null;
		super.release();
	}

	/**
	 * While a finger is down on this field, it registers itself as the touch listener of the
	 * activity's scrollView. Moves over the ScrollView are then redirected into this field, and up
	 * or cancel removes the listener.
	 */
	class TextArea extends EditText implements OnTouchListener {
		boolean isOffset = false;
		float scrollOffset = 0f;
		public TextArea(Context context) {
			super(context);
		}

		//为配合外层ScrollView的滚动事件
		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			if (v instanceof ScrollView) {
				// The offset is fixed once per gesture. With event y 350 and top 100, y is 250 and
				// the offset is 150, so the forwarded y becomes 100; an in-field y of 100 or less
				// gives no offset.
				if (!isOffset) {
					float y = event.getY() - this.getTop();
					if (y > 100f) {
						scrollOffset = y - 100f;
					}
					isOffset = true;
				}
				MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(),
						event.getEventTime(), event.getAction(), event.getX()
								- this.getLeft(), event.getY() - this.getTop()
								- scrollOffset, event.getMetaState());
				this.dispatchTouchEvent(forwarded);
				// The forwarded event comes from MotionEvent.obtain, so it is recycled once
				// dispatch returns.
				forwarded.recycle();
			}
			// Returning true consumes the event, so the ScrollView does not scroll itself while
			// the gesture lasts.
			return true;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Looks the ScrollView up through the context, which must be an Activity for the
				// cast to work.
				ScrollView sv = (ScrollView) (((Activity) this.getContext())
						.findViewById(R.id.scrollView));
				if (sv != null) {
					sv.setOnTouchListener(this);
				}
				break;
			case MotionEvent.ACTION_UP:
				ScrollView sv2 = (ScrollView) (((Activity) this.getContext())
						.findViewById(R.id.scrollView));
				if (sv2 != null) {
					sv2.setOnTouchListener(null);
				}
				isOffset = false;
				scrollOffset = 0f;
				break;
			case MotionEvent.ACTION_CANCEL:
				ScrollView sv3 = (ScrollView) (((Activity) this.getContext())
						.findViewById(R.id.scrollView));
				if (sv3 != null) {
					sv3.setOnTouchListener(null);
				}
				isOffset = false;
				scrollOffset = 0f;
				// Cancel is consumed here and not passed to EditText, while up falls through to
				// the normal dispatch.
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

}
