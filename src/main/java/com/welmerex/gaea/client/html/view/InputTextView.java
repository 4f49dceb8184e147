/*
 * Backs an HTML text input with an Android EditText. The constructor reads the element's
 * attributes into fields, getPreferredSpan sizes the control from CSS or from a measured probe,
 * and getView builds the widget and wires its icons, focus, touch and text listeners. Most setters
 * keep the field and the element's matching attribute in step, and handleEvent does the same for
 * each text change. getParagraphPostParams submits from the attributes, not the fields. Setters
 * change the widget only once getView has created it, while select, setFocus, getText, setText and
 * setEnabled need getView to have run first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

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
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

public class InputTextView extends View {
    /**
     * Created in getView and cleared in release; while null, setters update only fields and
     * attributes.
     */
    private EditText view = null;
    /**
     * The trimmed value attribute as first read; setDefaultValue() restores the input to this
     * text, and afterTextChanged compares against it.
     */
    private String defaultvalue_;
    private boolean hideborder_;
    private String alt_;
    private String prompt_;
    private String licon_;
    private String ricon_;
    private String liconhref_;
    private String riconhref_;
    private String sipType_;
    private String inputLimit_;
    public String onchange_;
    private String licontarget_;
    private String ricontarget_;
    public String target_ = "_blank";

    private String ontextchange_;

    /**
     * Defaults to 100 when the element has no maxlength attribute; every path that stores value_
     * cuts it to this many characters.
     */
    private int maxLength_ = 100;
    /**
     * Defaults to opaque black; a value of 0 makes getView skip the hint colour.
     */
    private int promptcolor_;

    /**
     * Text captured when the widget gains focus, so that losing focus can tell whether the text
     * changed.
     */
    private String preValue = "";

    public InputTextView(Element elem) {
        super(elem);
        // Width and height stay -1 until getPreferredSpan fills them; getView's icon sizing reads
        // size.height_, so layout must ask for axis 1 before getView.
        size = new Size(-1, -1);

        setPropertiesFromAttributes();
    }

    /**
     * Reads every attribute into its field, with an empty string as the default for most text
     * fields and "_blank" as the default for each target.
     */
    public void setPropertiesFromAttributes() {
        AttributeSet attr = getAttributes();

        name_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
        value_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
        // The value is trimmed before it is copied into defaultvalue_, so leading and trailing
        // spaces are lost from both.
        value_ = value_.trim();
        alt_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), "");
        id_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
        onchange_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), "");
        ontextchange_  = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONTEXTCHANGED), "");
        maxLength_ = attr.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_MAXLENGTH), maxLength_);
        defaultvalue_ = value_;

        type_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "");

        isReadOnly_ = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
        isDisabled_ = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
        target_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
        sipType_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SIPTYPE), "");
        inputLimit_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_INPUTLIMIT), "");
        licon_  = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LICON), "");
        liconhref_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LICONHREF), "");
        licontarget_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LICONTARGET), "_blank");
        ricon_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICON), "");
        riconhref_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICONHREF), "");
        ricontarget_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICONTARGET), "_blank");
        hideborder_ = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_HIDEBORDER), false);
        prompt_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPT), "");
        promptcolor_ = attr.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPTCOLOR), 0xff000000);

    }

    @Override
    public int getPreferredSpan(int axis, Context context) {
        int ret = 0;
        switch (axis) {
            case 0:
                int tempWidth = cssTable_.getStyleWidth(Global.screenWidth_);
                // A CSS width of 0 or less falls back to the screen width less
                // Utils.getScreenWidthNum(1), so an unstyled input spans almost the whole screen.
                if (tempWidth > 0) {
                    size.width_ = tempWidth;
                    viewWidth_ = size.width_;
                    ret = size.width_;
                } else {
                    size.width_ = Global.screenWidth_
                            - Utils.getScreenWidthNum(1);
                    viewWidth_ = size.width_;
                    ret = size.width_;
                }
                break;
            case 1:
                int tempHeight = cssTable_.getStyleHeight(0);
                if (tempHeight > 0) {
                    size.height_ = tempHeight;
                } else {
                    // Sizes from a shared probe EditText, not this view's widget, so the height
                    // can be known before getView runs. The probe gets the current text and font
                    // weight and style so that its measured height matches the real control.
                    EditText edt = ViewMeasure.edittext;
                    edt.setText(value_);

                    int fontWeight = cssTable_.getFontWeight(0);
                    int fontStyle = cssTable_.getFontStyle();
                    CSSTable.getTextViewByFontWightAndFontStyle(fontWeight,
                            fontStyle, edt);

                    // A measure spec of 0 is the unspecified mode, so the probe reports its
                    // natural height.
                    edt.measure(0, 0);
                    size.height_ = edt.getMeasuredHeight();
                }
                viewHeight_ = size.height_;
                ret = size.height_;
                break;
        }
        return ret;
    }

    @Override
    public void setDefaultValue(){
        value_ = defaultvalue_;
        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),value_);
        if (view != null) {
            view.setText(defaultvalue_);
        }
    }

    /**
     * Only events of type 11 are handled, and they must be EditorFinishEvents. The text is copied,
     * cut to maxLength_ and written to the value attribute, and focus is marked lost. Every event
     * returns 1.
     */
    public int handleEvent(EventObj msg) {
        int type = msg.getEventType();
        switch (type) {
            case 11:
                isFocus_ = false;
                EditorFinishEvent efMsg = (EditorFinishEvent) msg;
                value_ = new String(efMsg.pValue_);

                // Example: with maxLength_ 5, "abcdefg" is stored as "abcde".
                if (maxLength_ < value_.length()) {
                    value_ = value_.substring(0, maxLength_);
                }

                AttributeSet attr = getAttributes();
                attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),value_);
                break;
            default:
                break;
        }
        return 1;
    }

    public String getType(){
        return type_;
    }

    @Override
    public String getValue() {
        return (value_ == null) ? "" : value_;
    }

    /**
     * Null becomes "", and the text is cut to maxLength_ before it reaches the attribute and the
     * widget. The cursor then moves to the end, and the page's lastLink is cleared.
     */
    public void setValue(final String value) {
        String _value = (value == null) ? "" : value;
        value_ = (maxLength_ < _value.length()) ? _value.substring(0, maxLength_)
                : _value;

        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);

        if (view != null) {
            view.setText(value_);
            view.setSelection(value_.length());
        }
        // getPage() is dereferenced without a check, so this needs the view to be attached to a
        // page.
        getPage().lastLink = null;
    }

    public String getPrompt() {
        return prompt_;
    }

    public void setPrompt(final String prompt) {
        prompt_ = prompt;
        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPT), prompt_);

        if (view != null) {
            view.setHint(prompt_);
        }
        getPage().lastLink = null;
    }

    public String getPromptColor() {
        // Drops the alpha byte and prints six lowercase hex digits; for example, 0xff336699 gives
        // "#336699".
        return String.format("#%06x", promptcolor_ & 0xffffff);
    }

    public void setPromptColor(final String promptcolor) {
        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PROMPTCOLOR), promptcolor);

        // The raw string is stored in the attribute first, then parsed. Parsing keeps the old
        // colour as its fallback, so the attribute can hold text that the field did not accept.
        promptcolor_ = CSSUtil.parseColor(promptcolor, promptcolor_, true);

        if (view != null) {
            view.setHintTextColor(promptcolor_);
        }
    }

    public String getLicon() {
        return licon_;
    }

    public void setLiconHref(String href) {
        liconhref_ = href;
    }

    public String getLiconHref() {
        return liconhref_;
    }

    public void setLiconTarget(String target) {
        licontarget_ = target;
    }

    public String getLiconTarget() {
        return licontarget_;
    }

    public String getRicon() {
        return ricon_;
    }

    public void setRiconHref(String href) {
        riconhref_ = href;
    }

    public String getRiconHref() {
        return riconhref_;
    }

    public void setRiconTarget(String target) {
        ricontarget_ = target;
    }

    public String getRiconTarget() {
        return ricontarget_;
    }

    public boolean getHideborder() {
        return hideborder_;
    }

    /**
     * Only the true case changes the widget, by removing its background; the attribute holds
     * "true" or "false" either way.
     */
    public void setHideborder(boolean hideborder) {
        hideborder_ = hideborder;
        AttributeSet attr = getAttributes();
        if(hideborder_){
            attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HIDEBORDER),"true");
            if (view != null) {
                view.setBackgroundDrawable(null);
            }
        }
        else{
            attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HIDEBORDER),"false");
        }
    }

    @Override
    public boolean getDisabled() {
        return isDisabled_;
    }

    @Override
    public void setDisabled(final boolean disabled) {
        // disabled is set as an attribute but removed, not set to "false", when cleared.
        // getParagraphPostParams reads this attribute to decide whether to submit the field.
        isDisabled_ = disabled;
        AttributeSet attr = getAttributes();

        if (isDisabled_) {
            attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
        } else {
            attr.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
        }

        if (view != null) {
            // The widget accepts input only when it is neither disabled nor read-only. The
            // disabled drawable and the stock edit_text background are swapped to match.
            if (isDisabled_ || isReadOnly_) {
                view.setInputType(InputType.TYPE_NULL);
            } else {
                view.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            view.setEnabled(disabled || isReadOnly_ ? false : true);
            if (disabled || isReadOnly_) {
                view.setBackgroundResource(R.drawable.edit_dis);
            } else {
                view.setBackgroundResource(android.R.drawable.edit_text);
            }
        }
    }
    public String getAlt() {
        return alt_;
    }

    public void setAlt(final String alt) {
        alt_ = alt;

        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), alt_);
    }
    public String getDefaultValue() {
        return defaultvalue_;
    }

    /**
     * Writes the default into the value attribute but leaves value_ and the widget as they are, so
     * getValue still returns the old text.
     */
    public void setDefaultValue(final String defaultValue) {
        defaultvalue_ = defaultValue;

        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), defaultvalue_);
    }

    @Override
    public String getID() {
        return id_;
    }

    public void setID(final String id) {
        id_ = id;

        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
    }

    public int getMaxLength() {
        return maxLength_;
    }

    /**
     * The value is cut and written back to its attribute, but the widget and its length filter are
     * left as they are.
     */
    public void setMaxLength(final int len) {
        maxLength_ = len;

        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_MAXLENGTH), "" + maxLength_);

        if (maxLength_ < value_.length()) {
            value_ = value_.substring(0, maxLength_);
        }

        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);

    }

    @Override
    public String getName() {
        return name_;
    }

    public void setName(final String name) {
        name_ = name;
        AttributeSet attr = getAttributes();
        attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
    }

    public boolean getReadOnly() {
        return isReadOnly_;
    }

    /**
     * Mirrors setDisabled: read-only is set as an attribute or removed, and the widget is editable
     * only when both flags are false.
     */
    public void setReadOnly(final boolean readonly) {
        isReadOnly_ = readonly;
        AttributeSet attr = getAttributes();
        if (isReadOnly_) {
            attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
        } else {
            attr.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
        }

        if (view != null) {
            if (isReadOnly_ || isDisabled_) {
                view.setInputType(InputType.TYPE_NULL);
            } else {
                view.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            view.setEnabled(isReadOnly_ || isDisabled_ ? false : true);
            if (isReadOnly_ || isDisabled_) {
                view.setBackgroundResource(R.drawable.edit_dis);
            } else {
                view.setBackgroundResource(android.R.drawable.edit_text);
            }
        }
    }

    /**
     * Needs getView to have run, since view is used without a null check.
     */
    public void select() {
        view.selectAll();
    }

    @Override
    public boolean setFocus(boolean isfocus) {
        boolean ret = false;
        if (isfocus) {
            ret = view.requestFocus();
        } else {
            view.clearFocus();
        }
        return ret;
    }

    @Override
    public void getParagraphPostParams(LinkeHashMap params) {
        AttributeSet attr = getAttributes();
        boolean isDisabled = attr.getAttribute_Bool(HtmlConst
                .attrIdToName(HtmlConst.ATTR_DISABLED), false);
        if (!isDisabled) {
            String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
            String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
            if (name.trim().length() > 0) {
                params.add(name, value.trim());
            }
        }
    }

    @Override
    public android.view.View getView(final Context context) {
    	
        view=new EditText(context);
        view.setId(viewId);
        view.setSingleLine(true);
        // The length filter enforces maxLength_ on what the user types, matching the cut applied
        // by the setters.
        view.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength_)});
        if(type_.equals("password")){
            view.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        
        view.setText(value_);

        view.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));

        int bgColor = cssTable_.getBackgroundColor(0);
        // -1 and 0 both count as no CSS background colour.
        if ((bgColor != -1) && (bgColor != 0)) {
            view.setBackgroundColor(bgColor);
        }
        
        Drawable backGroungDrawable_ =null;
        String backGroundImage=cssTable_.getBackgroundImage();
        if(backGroundImage!=null && backGroundImage.length()>0){
        	String imagePath=getUrlPath(backGroundImage);
        	backGroungDrawable_=FileUtil.getDrawable(imagePath, context);
        }
        if(backGroungDrawable_!=null){
        	 view.setBackgroundDrawable(backGroungDrawable_);
        }
        

        int fontWeight = cssTable_.getFontWeight(0);
        int fontStyle = cssTable_.getFontStyle();
        CSSTable.getTextViewByFontWightAndFontStyle(fontWeight, fontStyle, view);
        
        view.setEnabled((!isReadOnly_ && !isDisabled_) ? true : false);
        // The disabled drawable is set after any CSS colour or image, so it replaces them for
        // inputs that are read-only or disabled.
        if(isReadOnly_ || isDisabled_){
            view.setBackgroundResource(R.drawable.edit_dis);
        }

        int fontColor = cssTable_.getFontColor(0xff000000);
        if (fontColor != 0) {
            view.setTextColor(fontColor);
        }

        // Both branches run after the CSS font colour, so disabled or read-only text is forced to
        // grey whatever the style says.
        if (isDisabled_ == true) {
            view.setClickable(false);
            view.setFocusable(false);
            view.setTextColor(0xff444444);
        }
        
        if(isReadOnly_ == true){
            view.setClickable(false);
            view.setFocusable(true);
            // A read-only input stays focusable but gets no input type, so it can take focus
            // without opening a keyboard.
            view.setInputType(InputType.TYPE_NULL);
            view.setTextColor(0xff444444);
        } 
        
        if (prompt_.length() > 0) {
            view.setHint(prompt_);
            if (promptcolor_ != 0) {
                view.setHintTextColor(promptcolor_);
            }
        }

        Drawable leftD = null;
        Drawable rightD = null;

        // Icons load through the uncached drawable loader; either one may come back null, which
        // picks which branch below runs.
        if (licon_.length() > 0) {
            String licon = getUrlPath(licon_);
            leftD = FileUtil.getNoCacheDrawable(licon, context);
        }

        if (ricon_.length() > 0) {
            String ricon = getUrlPath(ricon_);
            rightD = FileUtil.getNoCacheDrawable(ricon, context);

        }

        if (leftD != null && rightD == null) {
            // left condition
            final int leftDW =Utils.getProportionalWidth(leftD.getIntrinsicWidth(),leftD.getIntrinsicHeight(),size.height_-Utils.getAnScreenHeightNum(10));
            leftD.setBounds(0, 0,leftDW, size.height_-Utils.getAnScreenHeightNum(10));
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    HtmlPage page = getPage();
                    if (page != null) {
                        int[] locat = new int[2];
                        // The widget's on-screen origin is compared with a coordinate pair taken
                        // from ParamStack.popXy. Only points strictly inside the left strip,
                        // leftDW wide and as tall as the control, trigger the left link.
                        view.getLocationOnScreen(locat);
                        int[] xy = ParamStack.popXy();

                        if (xy[0] < locat[0] + leftDW && xy[0] > locat[0]) {
                            if (xy[1] < locat[1] + size.height_ && xy[1] > locat[1]) {
                                if (liconhref_!=null && !"".equals(liconhref_.trim())) {
                                    
                                    /**
                                     * 点击控件上的控制时也要弹出上下文菜单，如果没有，代码正常往下走，不影响原有功能
                                     * */
                                    if(popContextmenu(liconhref_, context)){
                                    	return;
                                    }
                                    // The href becomes a link with licontarget_, and the page
                                    // opens it using the page's own context as the Activity.
                                    String onclick =getUrlPath(liconhref_);
                                    AttributeLink link =  Utils.linkHref(licontarget_, onclick);
                                    if (link != null) {
                                        page.handleLinkOpen(link, null, false, (Activity)page.context);
                                    }
                                }
                            }
                        }
                    }

                }
            });
            view.setCompoundDrawables(leftD, null, null, null);
        } else if (leftD == null && rightD != null) {
            // right condition
            final int rightDW = Utils.getProportionalWidth(rightD.getIntrinsicWidth(),rightD.getIntrinsicHeight(),size.height_-Utils.getAnScreenHeightNum(10));
            rightD.setBounds(0, 0, rightDW, size.height_-Utils.getAnScreenHeightNum(10));
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    HtmlPage page = getPage();
                    if (page != null) {
                        int[] locat = new int[2];
                        view.getLocationOnScreen(locat);
                        int[] xy = ParamStack.popXy();

                        // The right strip is measured back from the right edge. Example: origin x
                        // 20, width 300 and rightDW 40 accept x strictly between 280 and 320.
                        if (xy[0] < locat[0] + size.width_
                                && xy[0] > locat[0] + size.width_ - rightDW) {
                            if (xy[1] < locat[1] + size.height_
                                    && xy[1] > locat[1]) {
                                if (riconhref_!=null && !"".equals(riconhref_.trim())) {
                                    
                                    /**
                                     * 点击控件上的控制时也要弹出上下文菜单，如果没有，代码正常往下走，不影响原有功能
                                     * */
                                    if(popContextmenu(riconhref_, context)){
                                    	return;
                                    }
                                    String onclick =getUrlPath(riconhref_);;
                                    AttributeLink link =  Utils.linkHref(ricontarget_, onclick);
                                    if (link != null) {
                                        page.handleLinkOpen(link, null, false, (Activity)page.context);
                                    }
                                }
                            }
                        }
                    }

                }
            });
            view.setCompoundDrawables(null, null, rightD, null);
        } else if (leftD != null && rightD != null) {
            // both icons

            final int leftDW = Utils.getProportionalWidth(leftD.getIntrinsicWidth(),leftD.getIntrinsicHeight(),size.height_-Utils.getAnScreenHeightNum(10));
            final int rightDW = Utils.getProportionalWidth(rightD.getIntrinsicWidth(),rightD.getIntrinsicHeight(),size.height_-Utils.getAnScreenHeightNum(10));
        
            leftD.setBounds(0, 0,leftDW, size.height_-Utils.getAnScreenHeightNum(10));
            rightD.setBounds(0, 0, rightDW, size.height_-Utils.getAnScreenHeightNum(10));
            // A single listener tests both strips in turn. If the left icon's context menu returns
            // true, the listener returns at once and the right strip is never tested.
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    HtmlPage page = getPage();
                    if (page != null) {
                        int[] locat = new int[2];
                        view.getLocationOnScreen(locat);
                        int[] xy = ParamStack.popXy();

                        if (xy[0] < locat[0] + leftDW && xy[0] > locat[0]) {
                            if (xy[1] < locat[1] + size.height_ && xy[1] > locat[1]) {
                                if (liconhref_!=null && !"".equals(liconhref_.trim())) {
                                    
                                    /**
                                     * 点击控件上的控制时也要弹出上下文菜单，如果没有，代码正常往下走，不影响原有功能
                                     * */
                                    if(popContextmenu(liconhref_, context)){
                                    	return;
                                    }
                                    String onclick =getUrlPath(liconhref_);;
                                    AttributeLink link =  Utils.linkHref(licontarget_, onclick);
                                    if (link != null) {
                                        page.handleLinkOpen(link, null, false, (Activity)page.context);
                                    }
                                }
                            }
                        }
                        if (xy[0] < locat[0] + size.width_
                                && xy[0] > locat[0] + size.width_ - rightDW) {
                            if (xy[1] < locat[1] + size.height_
                                    && xy[1] > locat[1]) {
                                if (riconhref_!=null && !"".equals(riconhref_.trim())) {
                                    
                                    /**
                                     * 点击控件上的控制时也要弹出上下文菜单，如果没有，代码正常往下走，不影响原有功能
                                     * */
                                    if(popContextmenu(riconhref_, context)){
                                    	return;
                                    }
                                    String onclick =getUrlPath(riconhref_);
                                    AttributeLink link =  Utils.linkHref(ricontarget_, onclick);
                                    if (link != null) {
                                        page.handleLinkOpen(link, null, false, (Activity)page.context);
                                    }
                                }
                            }
                        }
                    }

                }
            });
            view.setCompoundDrawables(leftD, null, rightD, null);
        }

        if (hideborder_) {
            // Runs after every background step, so hideborder removes even the disabled drawable.
            view.setBackgroundDrawable(null);
        }
       
        view.setOnTouchListener(new android.view.View.OnTouchListener() {
            // On press, an input that is not disabled is made focusable again, which undoes
            // setEnabled(false). Every touch then requests focus and clears the page's lastLink.
            // Returning false lets the EditText still handle the touch itself.
            public boolean onTouch(android.view.View v, MotionEvent event) {
            	if(!isDisabled_){
            		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            			v.setFocusable(true);  
            			v.setFocusableInTouchMode(true);
            		}
            	}
            	
                v.requestFocusFromTouch(); 
                getPage().lastLink=null;
                return false;
            }
        });

        // The numeric keyboard is used only for editable inputs; a later inputLimit setting can
        // replace it.
        if (!isDisabled_ && !isReadOnly_ && sipType_.equals("num")) {
            view.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if ((!isDisabled_) && !(isReadOnly_) && !"".equals(inputLimit_)) {
            if (inputLimit_.equals("num")) {
                // The "num" limit accepts only digits, '.' and '-', and reports the number input
                // class. "digit" only switches to the numeric input type.
                view.setKeyListener(new NumberKeyListener() {
                    protected char[] getAcceptedChars() {
                        return new char[] {'1', '2', '3', '4', '5', '6',
                                '7', '8', '9', '0', '.', '-',
                        };
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_NUMBER;
                    }
                });
            } else if (inputLimit_.equals("digit")) {
                view.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        
        // Registered only when onchange is non-blank. The text at focus gain is compared with the
        // text at focus loss, and if they differ the onchange link opens with this view passed to
        // the page.
        if (onchange_ != null && !"".equals(onchange_.trim())) {
        
	        view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
	            public void onFocusChange(android.view.View view, boolean hasFocus) {
	                if (hasFocus) {
	                	preValue = ((EditText) view).getText().toString(); 
	                }
	                else { 
	                    // focus changed  
	                	if (preValue != null && !preValue.equals(((EditText) view).getText() 
	                        .toString())) {  
	                		HtmlPage page = getPage();
	                        if (page != null) {
	                            String onclick =getUrlPath(onchange_);
	                            AttributeLink link =  Utils.linkHref(target_, onclick);
	                            if (link != null) {
	                                page.handleLinkOpen(link, InputTextView.this, false, (Activity)view.getContext());
	                                page.lastLink = null;
	                            }
	                        }
	                	}
	                }
	            }
	        });
	     }
        view.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	// Each time the text becomes equal to the default value again, popContextmenu is
            	// called with the onchange href, even when that href is empty.
            	if(view.getText().toString().equals(defaultvalue_)){ 
            		popContextmenu(onchange_, context);
                }
           }

            public void beforeTextChanged(CharSequence s, int start, int count,  
                        int after) {  
            }
            
            public void onTextChanged(CharSequence s, int start, int before,  
                        int count) {  
                	// Each keystroke goes through handleEvent as an EditorFinishEvent, which keeps
                	// value_ and the value attribute current and clears isFocus_. After that, a
                	// non-empty ontextchange opens its link with target_.
                	EditorFinishEvent msg = new EditorFinishEvent();
        	        msg.pValue_ = s.toString();
        	        handleEvent(msg);
                	if (ontextchange_!=null && ontextchange_.length()>0) {
        		        HtmlPage page = getPage();
        		        if (page != null) {
        		            String onclick =getUrlPath(ontextchange_);;
        		            AttributeLink link =  Utils.linkHref(target_, onclick);
        		            if (link != null) {
        		                page.handleLinkOpen(link, null, false, (Activity)view.getContext());
        		                page.lastLink = null;
        		            }
        		        }
        			}
           } 
           
                    
        });

        // Cursor at the end, capped at maxLength_ to stay inside the text that the length filter
        // allows.
        if (value_.length() > maxLength_) {
            view.setSelection(maxLength_);
        } else {
            view.setSelection(value_.length());
        }

        HtmlPage page = getPage();
        // Only editable widgets are added to the page's editViewList_.
        if (page != null && !isDisabled_ && !isReadOnly_) {
            page.editViewList_.add(view);
        }

        return view;
    }

    public String getText() {
        return view.getText().toString();
    }
    
    public void setText(String text) {
        view.setText(text);
    }
    
    /**
     * Turning off hides the cursor and removes focusability after a downward focus request.
     * Turning on restores both and requests focus again.
     */
    public void setEnabled(boolean enable) {
    	view.setEnabled(enable);
    	if(!enable){
	    	view.requestFocus(android.view.View.FOCUS_DOWN);
	    	view.setCursorVisible(false);
	    	view.setFocusable(false);
    	}else{
    		view.setCursorVisible(true);
	        view.setFocusable(true);
	        view.requestFocus();
	        view.setFocusableInTouchMode(true);
    	}
    }
    
    public void setReadonly(boolean enable) {
    	// Maps read-only onto the enabled state, so true disables the widget; isReadOnly_ and the
    	// attributes are not changed.
    	setEnabled(!enable);
    }
    
    public FormView getFormView() {
    	// Walks up through the parents and returns the first form or push ancestor, or null if
    	// there is none.
    	View pView = getParent();
		FormView formView = null;
        while (pView != null) {
            if (pView.getTagType() == HtmlConst.TAG_FORM || pView.getTagType() == HtmlConst.TAG_PUSH) {
            	formView = (FormView) pView;
            	break;
            }
            pView = pView.getParent();
        }
    	return formView;
    }
    
    @Override
    public String getInputtype() {
        return type_;
    }

    @Override
    public void release(){
        // The widget reference is dropped before the parent class releases the rest; methods that
        // use view without a check need getView to run again afterwards.
        view = null;
        super.release();
    }
}
