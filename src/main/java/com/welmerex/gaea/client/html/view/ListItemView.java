/*
 * Renders one list-item element of an HTML-like page as an Android row with an optional checkbox,
 * a left icon, one or two caption lines and a right icon, and routes taps on it. setParent reads
 * the element's attributes and child caption elements into fields. getPreferredSpan then measures
 * the row, axis 0 before axis 1, since the height pass reads size.width_. getView builds an
 * ItemView whose setContent lays out the children from those fields and from the computed icon
 * sizes. Depending on attributes, clicks and long clicks open a link through the page, show a
 * bound context menu, or post a PreviewFileEvent to the data manager module. The three inner view
 * classes read and write the outer object's fields, directly or through its methods, so the row,
 * its icons and the accessors share one state.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.HtmlPage;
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
import com.welmerex.gaea.client.util.Utils;

public class ListItemView extends View {
    /**
     * Checkbox placement codes kept in checkBoxValign_. NULL is the starting value when there is
     * no checkbox, and setParent picks LEFT unless the show-type attribute says right.
     */
    private static final int LISTITEM_CHECKBOXAYOUT_NULL = 0;
    private static final int LISTITEM_CHECKBOXAYOUT_LEFT = 50;
    private static final int LISTITEM_CHECKBOXAYOUT_RIGHT = 100;
    /**
     * Sentinel for unset caption colors and for CSS font-size lookups that found nothing. Passed
     * as a color, -1 is 0xFFFFFFFF, opaque white.
     */
    private static final  int FONT_NOTSET = -1;
    
    /**
     * Holds the same text that the click handlers compare fileType_ against as a literal.
     */
    public static  String ITEM_TYPE_PREVIEW="preview";
    /**
     * Copied once when the class is initialised. The icon size clamps use this copy, while
     * getPreferredSpan reads Global.screenWidth_ directly.
     */
    private static final int screenWidth = Global.screenWidth_;
    private String caption_ = "";
    private int capFontSize_ = Font.FONT_NORMAL;
    private int capColor_ = FONT_NOTSET;
    private String sndCaption_ = "";
    private int sndCapFontSize_ = Font.FONT_NORMAL;
    private int sndCapColor_ = FONT_NOTSET;
    private boolean sndCapMultipled_ = false;
    private String iconPath_ = "";
    private String clickIconPath_ = "";
    private String iconhref_ = "";
    private String iconTarget_ = "";
    /**
     * Built in ItemView.setContent or setImg, and added to the row only when its normal bitmap
     * loaded.
     */
    private IconImageView iconImage_ = null;
    /**
     * iconWidth_ and iconHeight_ hold lengths parsed from the icon width and height attributes, 0
     * when unset. iconRcWidth_ and iconRcHeight_ hold the size the icon is actually drawn at, as
     * worked out by parseLeftIconSize.
     */
    private int iconWidth_ = 0;
    private int iconHeight_ = 0;
    private int iconValign_ = Gravity.CENTER;
    private int iconRcWidth_ = 0;
    private int iconRcHeight_ = 0;
    private String rIconPath_ = "";
    private String clickRIconPath_ = "";
    private String riconhref_ = "";
    private String riconTarget_ = "";
    private RiconImageView riconImage_ = null;
    private int riconValign_ = Gravity.CENTER;
    /**
     * Right-icon counterparts of the left-icon sizes: attribute lengths, and the drawn size from
     * parseRightIconSize.
     */
    private int riconWidth_ = 0;
    private int riconHeight_ = 0;
    private int riconRcWidth_ = 0;
    private int riconRcHeight_ = 0;
    private CheckBox checkbox_ = null;
    /**
     * isCheckBoxSelected_ says whether the row shows a checkbox at all. isChecked_ holds the check
     * state when no CheckBox exists yet, and follows the live box through its listener when the
     * row is enabled.
     */
    private boolean isCheckBoxSelected_ = false;
    private boolean isChecked_ = false;
    private int checkBoxValign_ = 0;
    /**
     * Row link and its target, read on every tap by the row and icon click handlers. The icons
     * fall back to these when they have no link of their own.
     */
    public String href_ = "";
    public String target_ = "";
    private String onlongclick_;
    /**
     * Normal and pressed backgrounds are loaded in getView, and ItemView's focus and touch
     * handlers swap between them. backgroungColor_ is restored instead when no normal drawable
     * loaded.
     */
    private Drawable backGroungDrawable_ = null;
    private Drawable clickBackGroundDrawable_ = null;
    private int backgroungColor_ = 0;
    /**
     * Row view built by getView; null before that and after release, which the accessors that
     * touch the live view check for.
     */
    public ItemView view_ = null;
    
    /**
     * fileType_ chooses between opening href_ and posting a PreviewFileEvent, and
     * inputFileViewPath_ becomes that event's path or URL.
     */
    public String fileType_;
    public String longtarget_;
    public boolean isPreview_;
    public String inputFileViewPath_;
    
    /**
     * size starts at -1 by -1 and stays so until getPreferredSpan fills in width and height.
     * Attributes are read later, in setParent, once a parent is set.
     */
    public ListItemView(Element elem) {
        super(elem);
        isDisabled_ = false;
        isFocus_ = false;
        size=new Size(-1,-1);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
    }

    @Override
    public void setParent(View parent_)
    {
        // super.setParent runs first so that getAttributes and the parent element are available to
        // everything below.
        super.setParent(parent_);
        AttributeSet set=getAttributes();
        iconPath_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ICON),"");
        clickIconPath_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CLICKICON),"");
        rIconPath_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICON),"");
        clickRIconPath_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CLICKRICON),"");
        String ImageLayout=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ICONVALIGN),"");
        // Vertical placement of the left icon. Any value but top or bottom (in any case),
        // including an empty one, centres it.
        if(ImageLayout.equalsIgnoreCase("bottom"))
            iconValign_=Gravity.BOTTOM;
        else if(ImageLayout.equalsIgnoreCase("top"))
            iconValign_=Gravity.TOP;
        else
            iconValign_=Gravity.CENTER;
        // The right icon is placed by the same rule, from its own attribute.
        ImageLayout=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICONVALIGN),"");
        if(ImageLayout.equalsIgnoreCase("bottom"))
            riconValign_=Gravity.BOTTOM;
        else if(ImageLayout.equalsIgnoreCase("top"))
            riconValign_=Gravity.TOP;
        else
            riconValign_=Gravity.CENTER;
        // An enabled checkbox defaults to the left, and only a show type of right (trimmed, any
        // case) moves it. Without a checkbox, checkBoxValign_ keeps its field value, NULL
        // initially.
        isCheckBoxSelected_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOX),false);
        if (isCheckBoxSelected_) {
            checkBoxValign_ = LISTITEM_CHECKBOXAYOUT_LEFT;
            String checkboxvalign = set.getAttribute_Str(
                    HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOXSHOWTYPE), "");
            if (checkboxvalign.trim().equalsIgnoreCase("right")) {
                checkBoxValign_ = LISTITEM_CHECKBOXAYOUT_RIGHT;
            }
        }
        // A row without a target attribute opens its link with _blank.
        target_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"_blank");
        iconTarget_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ICONTARGET),"");
        riconTarget_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICONTARGET),"");
        // Captions and href are trimmed here; child caption elements read further down may replace
        // the captions, untrimmed.
        caption_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),"").trim();
        sndCaption_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SNDCAPTION),"").trim();
        href_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),"").trim();
        onlongclick_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONLONGCLICK),"");
        longtarget_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LONGTARGET),"");
        iconhref_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ICONHREF),"");
        riconhref_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RICONHREF),"");

        // Colors default to FONT_NOTSET. Font sizes go through CSSUtil with Font.FONT_NORMAL
        // passed as the fallback, so an empty attribute is handed over as an empty string.
        capColor_=set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPCOLOR), FONT_NOTSET);
        sndCapColor_=set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_SNDCAPCOLOR), FONT_NOTSET);
        String capFontSize = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPSIZE), "");
        String sndCapFontSize = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SNDCAPSIZE), "");
        capFontSize_ = CSSUtil.calculateFontSize(capFontSize, Font.FONT_NORMAL);
        sndCapFontSize_ = CSSUtil.calculateFontSize(sndCapFontSize, Font.FONT_NORMAL);
        // Only a show type of multiple lets the second caption wrap; this flag steers both the
        // height measurement and the second TextView.
        if (set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SNDSHOWTYPE), "").equalsIgnoreCase("multiple")) {
            sndCapMultipled_ = true;
        } else {
            sndCapMultipled_ = false;
        }
        // name_ must be set before the context menu search below, which matches on it.
        isDisabled_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
        name_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"");
        value_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
        id_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");
        isPreview_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_ISPREVIEW),false);
        fileType_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ZIPURLTYPE),"");
        inputFileViewPath_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_FILEPATH),"");
        // find the context menu element bound to this item's name
        int cnt = pElement_.pParentElement.getElementCount();
        int i;

        // Scans sibling elements under the same parent for a context menu whose bind attribute
        // equals this item's name, and the first match wins. This needs pElement_.pParentElement
        // to be non-null. An empty name also matches a menu with no bind attribute, since that
        // attribute then reads as an empty string.
        for (i = 0; i < cnt; i++) {
            Element ele = pElement_.pParentElement.getElement(i);
            if (ele.getTagId() == HtmlConst.TAG_CONTEXTMENU) {
                if (ele.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BIND), "")
                    .equals(name_)) {
                    pContextMenu = new ContextMenuView(ele);
                    break;
                }
            }
        }
        // Child caption and second-caption elements override the attributes with their first
        // child's value attribute. If several of one kind appear, the last one read wins.
        for(i = 0; i < pElement_.getElementCount(); i++) {
            Element opElement = pElement_.getElement(i);
            if(opElement.getTagId() == HtmlConst.TAG_CAPTION) {
                Element testElement = opElement;
                if (testElement != null && testElement.childElements.size() > 0) {
                    caption_ =  opElement.getElement(0).attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
                }
            }
            if(opElement.getTagId() == HtmlConst.TAG_SNDCAPTION) {
                Element testElement = opElement;
                if (testElement != null && testElement.childElements.size() > 0) {
                    sndCaption_ =  opElement.getElement(0).attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
                }
            }  
        }
        checkBindKey();
    }

    @Override
    public int getPreferredSpan(int axis, Context context) {
        int max_size = 0;
        switch (axis) {
        case 0:
            // A positive CSS width wins; otherwise the row takes the screen width less one pixel,
            // so 720 becomes 719.
            int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
            if (cssWidth > 0) {
                size.width_ = cssWidth;
            } else {
                size.width_ = Global.screenWidth_ - 1;
            }
            max_size = size.width_;

            break;
        case 1:

            // A positive CSS height wins outright. Otherwise the height is the largest of the
            // icons, the checkbox and the stacked caption lines, plus a margin.
            int cssHeight = cssTable_.getStyleHeight(0);
            if (cssHeight > 0) {
                size.height_ = cssHeight;
            } else {

                int checkBoxWidth = 0;
                int checkboxHeight = 0;

                if (isCheckBoxSelected_) {
                    // A throwaway CheckBox measured with unspecified specs (0, 0) reports its
                    // natural size.
                    CheckBox tcb = new CheckBox(context);
                    tcb.measure(0, 0);
                    checkBoxWidth = tcb.getMeasuredWidth();
                    checkboxHeight = tcb.getMeasuredHeight();
                }

                // Loading each bitmap also runs parseLeftIconSize or parseRightIconSize, which set
                // the Rc size fields that ItemView.setContent later reads for the text width. When
                // a bitmap fails to load, its Rc fields keep their earlier values, 0 at first.
                Bitmap tempD = FileUtil.getBitmap(getUrlPath(iconPath_),
                        context);
                if (tempD != null) {
                    parseLeftIconSize(tempD.getWidth(), tempD.getHeight());
                }

                int tempBmH = iconRcHeight_;

                tempD = FileUtil.getBitmap(getUrlPath(rIconPath_), context);
                if (tempD != null) {
                    parseRightIconSize(tempD.getWidth(), tempD.getHeight());
                }

                // tempBmH becomes the taller of the two drawn icon heights.
                if (tempBmH <= riconRcHeight_) {
                    tempBmH = riconRcHeight_;
                }

                // height of the text part
                TextView firstTv=ViewMeasure.listtextview;
                // ViewMeasure.listtextview is a static TextView used here only for measuring, so
                // its text, size and single-line flag stay changed after this method.
                firstTv.setSingleLine(false);
                // The first line is measured with a fixed sample text rather than the caption, so
                // any caption counts as one line at the caption font size.
                firstTv.setText("\u6d4b\u91cf\u6807\u9898");
                // A CSS caption size beats the attribute size; FONT_NOTSET back from the lookup
                // means CSS gave none.
                int capsize =cssTable_.getCapFontSize(FONT_NOTSET);
                if(capsize == FONT_NOTSET)
                {
                    capsize =capFontSize_;
                }
                firstTv.setTextSize(capsize);
                firstTv.measure(0, 0);
                int tempTextH = firstTv.getMeasuredHeight();
                
                // An empty caption contributes no height even though a line was measured.
                if (caption_.equals(""))
                    tempTextH = 0;

                if (!sndCaption_.equals("")) {
                    int sndsize =cssTable_.getSndcapFontSize(FONT_NOTSET);
                    if(sndsize == FONT_NOTSET)
                    {
                        sndsize =sndCapFontSize_;
                    }

                    if (sndCapMultipled_) {
                        firstTv.setText(sndCaption_);
                        firstTv.setTextSize(sndsize);
                        firstTv.setSingleLine(false);
                        // AT_MOST plus a pixel count forms an AT_MOST measure spec, so a wrapping
                        // second caption is measured at the width left for text. For example, 719
                        // minus icons of 100 and 50 and a checkbox of 60 leaves 509.
                        firstTv.measure(android.view.View.MeasureSpec.AT_MOST + size.width_
                                - iconRcWidth_ - riconRcWidth_ - checkBoxWidth,
                                0);
                        tempTextH += firstTv.getMeasuredHeight();
                    } else {

                        firstTv.setText(sndCaption_);
                        firstTv.setTextSize(sndsize);
                        firstTv.setSingleLine(true);
                        // A single-line second caption needs only its natural one-line height.
                        firstTv.measure(0, 0);
                        tempTextH += firstTv.getMeasuredHeight();
                    }
                }

                if (checkboxHeight > tempBmH) {
                    tempBmH = checkboxHeight;
                }
                size.height_ = tempBmH > tempTextH ? tempBmH : tempTextH;
                if(size.height_>0)
                size.height_ += Utils.getRealPixel(5);
            }

            max_size = size.height_;
            break;

        default:
            max_size = 0;
            break;
        }
        return max_size;
    }

    @Override
    public android.view.View getView(Context context) {
        // Builds a fresh ItemView on each call and keeps it in view_. setContent reads the fields
        // from setParent and the sizes from getPreferredSpan, so both should have run first.
        view_ = new ItemView(context);
        view_.setContent(this);
        view_.setId(viewId);
        // The background color goes on first and is replaced if a background image loads. The
        // color is kept for ItemView to restore after focus or touch.
        backgroungColor_ = cssTable_.getBackgroundColorSupportTransparent(Color.TRANSPARENT);
        view_.setBackgroundColor(backgroungColor_);
        String backGroundImage = cssTable_.getBackgroundImage();
        backGroungDrawable_ = null;
        if (backGroundImage != null && backGroundImage.length() > 0) {
            String imagePath = getUrlPath(backGroundImage);
            backGroungDrawable_ = FileUtil.getDrawable(imagePath, context);
        }
        if (backGroungDrawable_ != null) {
            view_.setBackgroundDrawable(backGroungDrawable_);
        }
 
        // The click image is only loaded here, and ItemView shows it on press and on focus. With
        // no CSS click image, clickBackGroundDrawable_ keeps whatever it held before.
        String clickBackGroundImage = cssTable_.getBackgroundClickImage();
        if (clickBackGroundImage != null && clickBackGroundImage.length() > 0) {
            String imagePath = getUrlPath(clickBackGroundImage);
            clickBackGroundDrawable_ = FileUtil.getDrawable(imagePath, context);
        }
        // A disabled row gets no clicks, but the listeners are still attached for when
        // setDisabled_ enables it.
        view_.setEnabled(!isDisabled_);
        view_.setOnClickListener(onClickListener);
        view_.setOnLongClickListener(onLongClickListener);

        return view_;
    }

    /**
     * Tap on the row body. A non-empty href_ that yields a link is opened with this item as its
     * source, and that ends the tap. When href_ is empty, a bound context menu is shown. Every
     * other path goes on to the file-type step, which opens href_ again or posts a
     * PreviewFileEvent.
     */
    android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(android.view.View v) {
            HtmlPage page_ = ListItemView.this.getPage();
            // Without a page there is nothing to open links on, so the tap is dropped.
            if (page_ == null)
                return;
            if (  href_!=null &&
                href_.length() > 0) {
                AttributeLink link = Utils.linkHref(target_, href_);
                if (link != null) {
                    // The href is resolved through getUrlPath before the page opens it.
                    link.href_ = getUrlPath(link.href_);
                    page_.handleLinkOpen(link, ListItemView.this, false, (Activity)v.getContext());
                    return;
                }
                
            } else if (pContextMenu != null) {
                pContextMenu.contextMenuDialog(v.getContext());
            }
            // A null, empty or preview file type means a plain link row.
            if( fileType_ == null||"preview".equals(fileType_)||fileType_.length()<=0 ){
                if(href_.length()>0){
                    AttributeLink link = Utils.linkHref(target_, href_);
                    if (link != null) {
                        link.href_ = getUrlPath(link.href_);
                        page_.handleLinkOpen(link, null, false, (Activity)v.getContext());
                    }
                }
            }
            else{
                // Any other file type turns the tap into a PreviewFileEvent for the data manager
                // module.
                PreviewFileEvent event = new PreviewFileEvent();
                AttributeSet set = getAttributes();
                event.zipFileType_ = fileType_;
                // For dir, the URL comes from the url attribute and the path from the file-path
                // attribute. For up, the URL is the same and the path is the file-path attribute,
                // or the fixed text 12 when that is empty. Any other type sets target 1, uses the
                // file path as the URL and the fixed text 11 as the path.
                if(fileType_.equalsIgnoreCase("dir")){
                    event.url_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URL),"");
                    event.path_ = inputFileViewPath_;
                }
                else if(fileType_.equalsIgnoreCase("up")){
                    event.url_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URL),"");
                    if(inputFileViewPath_!=null && inputFileViewPath_.length()>0)
                        event.path_ = inputFileViewPath_;
                    else
                        event.path_ = Short.toString((short) 12);
                }
                else{
                    event.target_ = 1;
                    event.url_ = inputFileViewPath_;
                    event.path_ = String.valueOf(11);
                }
                // The page's app id, its unique identifier and, when set, its charset go with the
                // event. The page number is always 1 and the type is empty.
                event.appid_= page_.appid_;
                event.htmlPageUniqueIdentifier_=page_.uniqueIdentifier_;
                event.type_ = "";
                event.pageNum_ ="1";
                if(page_.charset_ !=null && page_.charset_.length()>0)
                    event.charset_ = page_.charset_;
                EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, v.getContext());
            }
        }
    };

    /**
     * Long press. With no onlongclick attribute on the item, the nearest ancestor DivView with a
     * non-blank handler takes it; failing that, a bound context menu, then a file-type preview
     * event. A plain link row returns false. With its own onlongclick attribute, the item opens
     * that link.
     */
    android.view.View.OnLongClickListener onLongClickListener = new android.view.View.OnLongClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onLongClick(android.view.View v) {
            HtmlPage page_ = ListItemView.this.getPage();
            if (page_ == null)
                return false;
            // A whitespace-only attribute counts as unset.
            if (onlongclick_ == null || "".equals(onlongclick_.trim())) {
                boolean isReturn = false;
                View pView = pParentView_;
                // Walks up through getParent from the parent view; a DivView with a blank handler
                // is passed over and the walk goes on past it.
                while (pView != null) {
                    if (pView instanceof DivView) {
                        String tempHref = ((DivView) pView).onlongclick_;
                        String tempTarg = ((DivView) pView).longtarget_;
                        if (tempHref != null && !"".equals(tempHref.trim())) {
                            AttributeLink link = Utils.linkHref(tempTarg,
                                    tempHref);
                            // The ancestor's link is opened with the DivView as its source and the
                            // DivView's long target, without going through getUrlPath.
                            page_.handleLinkOpen(link, (DivView) pView, false, (Activity)v.getContext());
                            isReturn = true;
                            break;
                        }
                    }
                    pView = pView.getParent();
                }
                if (isReturn) {
                    return true;
                }
                if (pContextMenu != null) {
                    pContextMenu.contextMenuDialog(v.getContext());
                    return true;
                } else if( fileType_ == null||"preview".equals(fileType_)||fileType_.length()<=0 ){
                    // Returning false leaves the long press unconsumed, so Android can still
                    // deliver the ordinary click when the finger lifts.
                    return false;
                }
                else{
                    // Builds the same event as the click handler, with the same dir, up and other
                    // cases.
                    PreviewFileEvent event = new PreviewFileEvent();
                    AttributeSet set = getAttributes();
                    event.zipFileType_ = fileType_;
                    if(fileType_.equalsIgnoreCase("dir")){
                        event.url_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URL),"");
                        event.path_ = inputFileViewPath_;
                    }
                    else  if(fileType_.equalsIgnoreCase("up")){
                        event.url_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URL),"");
                        if(inputFileViewPath_!=null &&inputFileViewPath_.length()>0)
                            event.path_ = inputFileViewPath_;
                        else
                            event.path_ = Short.toString((short) 12);
                    }
                    else{
                        event.target_ = 1;
                        event.url_ = inputFileViewPath_;
                        event.path_ = String.valueOf(11);
                    }
                    event.appid_= page_.appid_;
                    event.htmlPageUniqueIdentifier_=page_.uniqueIdentifier_;
                    event.type_ = "";
                    event.pageNum_ ="1";
                    if(page_.charset_ !=null && page_.charset_.length()>0)
                        event.charset_ = page_.charset_;
                    EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, v.getContext());
                    return true;
                }
            } else {
                // The resolved path is written back into onlongclick_, so each later long press
                // resolves the stored value again.
                onlongclick_=getUrlPath(onlongclick_);
                AttributeLink link = Utils.linkHref(longtarget_, onlongclick_);
                page_.handleLinkOpen(link, ListItemView.this, false, (Activity)v.getContext());
                return true;
            }
        }
    };

    /**
     * Left-icon container: a LinearLayout holding one ImageView, aligned by iconValign_, that
     * shows the click icon while pressed and opens the icon's own link when tapped.
     */
    public class IconImageView extends LinearLayout implements android.view.View.OnTouchListener,
            android.view.View.OnClickListener {
        private ImageView pIconImageView = null;
        private String pImgPath = "";
        private Bitmap bm = null;
        private Bitmap clickedBm_ = null;

        /**
         * Loads the normal and click bitmaps from the outer paths; an empty path leaves that
         * bitmap null. A loaded normal bitmap recomputes the outer iconRcWidth_ and iconRcHeight_,
         * which then size the ImageView. With no bitmap, the ImageView takes whatever Rc sizes
         * were computed before.
         */
        public  IconImageView(Context context) {
            super(context);
            this.setGravity(iconValign_);
            if (iconPath_ == null || "".equals(iconPath_)) {
                
            } else {
                pImgPath = getUrlPath(iconPath_);

                bm = FileUtil.getBitmap(pImgPath, context);
            }
            if (clickIconPath_ == null || "".equals(clickIconPath_)) {

            } else {

                clickedBm_ = FileUtil.getBitmap(
                        getUrlPath(clickIconPath_), context);
            }
            pIconImageView = new ImageView(context);
            if (bm != null) {

                pIconImageView.setImageBitmap(bm);
                parseLeftIconSize(bm.getWidth(), bm.getHeight());
            }
            // FIT_XY stretches the bitmap to exactly the Rc size, so a given width and height that
            // break the aspect ratio distort the image.
            pIconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams imp = new LinearLayout.LayoutParams(
                    iconRcWidth_, iconRcHeight_);
            
            pIconImageView.setOnClickListener(this);
            pIconImageView.setOnTouchListener(this);
            // A disabled row's icon receives neither clicks nor touch-listener calls.
            pIconImageView.setEnabled(!isDisabled_);
            addView(pIconImageView, imp);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(android.view.View v) {
            // The icon's own link wins, and the row's href_ is used otherwise. Either way the link
            // opens with no source view, unlike a row tap.
            HtmlPage page_ = ListItemView.this.getPage();
            if(page_==null)
                return;
            if ( iconhref_.length() > 0 ) {
                AttributeLink link = Utils.linkHref(iconTarget_,
                        iconhref_);
                if (link != null) {
                    link.href_ = getUrlPath(link.href_);
                    page_.handleLinkOpen(link, null, false, (Activity)v.getContext());
                }
            } else if (href_.length() > 0) {
                AttributeLink link = Utils.linkHref(target_, href_);
                if (link != null) {
                    link.href_ = getUrlPath(link.href_);
                    page_.handleLinkOpen(link, null, false, (Activity)v.getContext());
                }
            }
        }

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            // Without a normal bitmap there is nothing to swap back to, so touches are ignored.
            if (pIconImageView == null || bm == null)
                return false;
            switch (event.getAction()) {
            // Down shows the click bitmap; cancel, up and even the first move restore the normal
            // one, so the pressed look lasts only until the finger moves.
            case MotionEvent.ACTION_DOWN:

                if (clickedBm_ != null)
                    pIconImageView.setImageBitmap(clickedBm_);

                break;
            case MotionEvent.ACTION_CANCEL:
                if (clickedBm_ != null)
                    pIconImageView.setImageBitmap(bm);

                break;

            case MotionEvent.ACTION_UP:
                if (clickedBm_ != null)
                    pIconImageView.setImageBitmap(bm);

                break;
            case MotionEvent.ACTION_MOVE:
                if (clickedBm_ != null)
                    pIconImageView.setImageBitmap(bm);

                break;
            }

            // Returning false lets the click listener still see the tap.
            return false;
        }

    }

    /**
     * Right-icon twin of IconImageView, driven by the right-icon fields, riconValign_ and
     * parseRightIconSize, and falling back to the row link in the same way.
     */
    public class RiconImageView extends LinearLayout implements
            android.view.View.OnTouchListener, android.view.View.OnClickListener {
        private ImageView pRiconImageView = null;
        private String pRimgPath = "";
        private Bitmap bm = null;
        private Bitmap clickedBm_ = null;

        /**
         * As on the left, a loaded bitmap updates the shared riconRc sizes before they size the
         * ImageView.
         */
        public RiconImageView(Context context) {
            super(context);
            this.setGravity(riconValign_);
            if (rIconPath_ == null || "".equals(rIconPath_)) {

            } else {
                pRimgPath = getUrlPath(rIconPath_);

                bm = FileUtil.getBitmap(pRimgPath, context);
            }
            if (clickRIconPath_ == null || "".equals(clickRIconPath_)) {

            } else {
                clickedBm_ = FileUtil.getBitmap(
                        getUrlPath(clickRIconPath_), context);
            }
            pRiconImageView = new ImageView(context);
            if (bm != null) {
                pRiconImageView.setImageBitmap(bm);
                parseRightIconSize(bm.getWidth(), bm.getHeight());
            }

            pRiconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams imp = new LinearLayout.LayoutParams(
                    riconRcWidth_, riconRcHeight_);
            pRiconImageView.setOnClickListener(this);
            pRiconImageView.setOnTouchListener(this);
            pRiconImageView.setEnabled(!isDisabled_);
            addView(pRiconImageView, imp);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(android.view.View v) {
            // riconhref_ is tried first, then href_, and both open with no source view.
            HtmlPage page_ = ListItemView.this.getPage();
            if(page_==null)
                return;
            if (  riconhref_.length() > 0) {
                AttributeLink link = Utils.linkHref(riconTarget_,
                        riconhref_);
                if (link != null) {
                    link.href_ = getUrlPath(link.href_);
                    page_.handleLinkOpen(link, null, false, (Activity)v.getContext());
                }
            } else if ( href_.length() > 0) {
                AttributeLink link = Utils.linkHref(target_, href_);
                if (link != null) {
                    link.href_ = getUrlPath(link.href_);
                    page_.handleLinkOpen(link, null, false, (Activity)v.getContext());
                }
            }
        }

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            // Same press swap as the left icon: the click bitmap on down, the normal one on
            // cancel, up or move.
            if (pRiconImageView == null || bm == null)
                return false;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (clickedBm_ != null)
                    pRiconImageView.setImageBitmap(clickedBm_);

                break;
            case MotionEvent.ACTION_CANCEL:
                if (clickedBm_ != null)
                    pRiconImageView.setImageBitmap(bm);

                break;

            case MotionEvent.ACTION_UP:
                if (clickedBm_ != null)
                    pRiconImageView.setImageBitmap(bm);

                break;
            case MotionEvent.ACTION_MOVE:
                if (clickedBm_ != null)
                    pRiconImageView.setImageBitmap(bm);

                break;
            }

            return false;
        }
    }

    /**
     * The row itself: a horizontal LinearLayout whose children setContent adds from the outer
     * fields, and which repaints its background on focus and touch.
     */
    public class ItemView extends LinearLayout implements android.view.View.OnTouchListener  {

        private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
        private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
        private TextView tView = null;
        private TextView sndView = null;

        public ItemView(Context context) {
            super(context);
        }

        /**
         * tView exists only after setContent, so these two methods need it to have run.
         */
        public void setCaption(String caption) {
            tView.setText(caption);
        }

        public String getCaption() {
            return tView.getText().toString();
        }

        /**
         * Replaces iconPath_ and, for a non-empty path, iconImage_. The new icon view is not added
         * to the layout here.
         */
        public void setImg(String path) {
            iconPath_ = path;
            if (iconPath_ == null || "".equals(iconPath_)) {
                
            } else {
                iconImage_=new IconImageView(getContext());
            }
        }

        /**
         * Children go in a fixed left-to-right order: left checkbox, left icon, caption text,
         * right icon, right checkbox. Without a second caption, the text is one marquee line; with
         * one, both lines sit in a vertical LinearLayout. Icons are added only when their bitmap
         * loaded.
         */
        public void setContent(ListItemView itemView) {
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            
            // Building the icon views here runs the icon size parsing again, before letterWidth
            // reads the Rc sizes.
            if(iconPath_!=null&&iconPath_.length()>0)
                iconImage_ = new IconImageView(getContext());

            if(rIconPath_!=null&&rIconPath_.length()>0)
                riconImage_ = new RiconImageView(getContext());

            int chexBoxWidth = 0;

            if (isCheckBoxSelected_) {
                // The checkbox is measured once so that its width can be taken off the text width.
                checkbox_ = new CheckBox(getContext());
                checkbox_.measure(0, 0);
                chexBoxWidth = checkbox_.getMeasuredWidth();
                // A disabled row's checkbox keeps its default unchecked state and gets no
                // listener, so isChecked_ is not applied to it or updated by it.
                if (!isDisabled_) {
                    checkbox_.setChecked(isChecked_);

                    checkbox_
                        .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            // Keeps isChecked_ in step with the live checkbox.
                            isChecked_ = isChecked;
                        }

                    });

                }
            }
            // width left for the text
            int letterWidth = size.width_ - iconRcWidth_ - riconRcWidth_
                    - chexBoxWidth;

            // For example, width 480 with a 64-pixel left icon and no right icon or checkbox
            // leaves 416. A negative remainder, as when size.width_ is still -1 because
            // getPreferredSpan never ran, is clamped to 0.
            if (letterWidth < 0) {
                letterWidth = 0;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    letterWidth, WC);
            lp.gravity = Gravity.CENTER_VERTICAL;

            // Single-line layout, used when there is no second caption.
            if (itemView.sndCaption_.equals("")) {
                tView = new TextView(getContext());
                tView.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);

                String tText = itemView.caption_;
                if (!itemView.sndCaption_.equals("")) {
                    tText += " " + itemView.sndCaption_;
                }

                // Marquee ellipsizing, with single line and horizontal scrolling, lets long
                // captions scroll; the scroll runs only while the TextView is selected, which
                // onFocusChanged sets.
                tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tView.setSingleLine(true);
                tView.setHorizontallyScrolling(true);

                tView.setText(tText);
                tView.setPadding(5, 0, 0, 0);
                // The CSS font size is applied first and then overwritten by the caption size: the
                // CSS caption size if set, otherwise capFontSize_.
                tView.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                // capColor_ still at FONT_NOTSET paints the text white.
                tView.setTextColor(capColor_);
                int capsize =cssTable_.getCapFontSize(FONT_NOTSET);
                if(capsize== FONT_NOTSET)
                {
                    capsize =capFontSize_;
                }
                tView.setTextSize(capsize);

                // Disabled rows grey the caption and disable the checkbox.
                if (isDisabled_) {
                    if(isDisabled_){
                        tView.setTextColor(Color.GRAY);
                    }
                    
                    if (checkbox_ != null) {
                        checkbox_.setEnabled(false);
                    }
                }
                // The checkbox is added here only in left placement, and again after the right
                // icon only in right placement, so it appears at most once.
                if (!isCheckBoxSelected_ || checkbox_ == null || checkBoxValign_
                        != LISTITEM_CHECKBOXAYOUT_LEFT) {
                
                }
                else{
                    addView(checkbox_);
                }

                // Icons fill the row height and place their image by their own gravity.
                if (iconImage_!=null&&iconImage_.bm != null) {
                    addView(iconImage_,new LinearLayout.LayoutParams(WC, FP));
                }
               

                addView(tView, lp);

                if (riconImage_!=null&&riconImage_.bm != null) {
                    addView(riconImage_,new LinearLayout.LayoutParams(WC, FP));
                }

                if (!isCheckBoxSelected_ || checkbox_ == null || checkBoxValign_
                        != LISTITEM_CHECKBOXAYOUT_RIGHT) {
                
                }
                else{
                    addView(checkbox_);
                }
                  
            } else {
                // Two-line layout: caption and second caption stacked in a vertical LinearLayout
                // that takes the text slot in the row.
                LinearLayout vLayout = new LinearLayout(getContext());
                vLayout.setOrientation(LinearLayout.VERTICAL);

                tView = new TextView(getContext());

                tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tView.setSingleLine(true);
                tView.setHorizontallyScrolling(true);

                tView.setText(itemView.caption_);
                tView.setTextColor(capColor_);
                tView.setPadding(5, 0, 0, 0);
                
                
                int capsize = cssTable_.getCapFontSize(FONT_NOTSET);
                if (capsize == FONT_NOTSET) {
                    capsize = capFontSize_;
                }
                tView.setTextSize(capsize);
                   
                if (isDisabled_) {
                    if(isDisabled_){
                        tView.setTextColor(Color.GRAY);
                    }
                   
                    if (checkbox_ != null) {
                        checkbox_.setEnabled(false);

                    }
                }
                // The same LayoutParams object, letterWidth wide, is used for both text lines.
                vLayout.addView(tView, lp);

                sndView = new TextView(getContext());
                // Only a single-line second caption scrolls as a marquee; with multiple set, it
                // wraps instead.
                if (!sndCapMultipled_) {
                    sndView.setHorizontallyScrolling(true);
                    sndView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                }

                sndView.setSingleLine(!sndCapMultipled_);
                sndView.setText(itemView.sndCaption_);
                // sndCapColor_ at FONT_NOTSET also gives white text.
                sndView.setTextColor(sndCapColor_);
                sndView.setPadding(5, 0, 0, 0);

                int sndsize = cssTable_.getSndcapFontSize(FONT_NOTSET);
                if (sndsize == FONT_NOTSET) {
                    sndsize = sndCapFontSize_;

                }
                sndView.setTextSize(sndsize);

                if (isDisabled_) {
                    if(isDisabled_){

                        sndView.setTextColor(Color.GRAY);
                    }
                    
                    if (checkbox_ != null) {
                        checkbox_.setEnabled(false);

                    }
                }
                vLayout.addView(sndView, lp);

                if (!isCheckBoxSelected_ || checkbox_ == null || checkBoxValign_
                        != LISTITEM_CHECKBOXAYOUT_LEFT) {
                
                }
                else{
                    addView(checkbox_);
                }
                if (iconImage_!=null&&iconImage_.bm != null) {
                    addView(iconImage_,new LinearLayout.LayoutParams(WC, FP));
                }
                

                addView(vLayout);

                if (riconImage_!=null&&riconImage_.bm != null) {
                    addView(riconImage_,new LinearLayout.LayoutParams(WC, FP));
                }

                if (!isCheckBoxSelected_ || checkbox_ == null || checkBoxValign_
                        != LISTITEM_CHECKBOXAYOUT_RIGHT) {
                
                 }
                else{
                    addView(checkbox_);
                }
            }
            // The row is focusable so that onFocusChanged can drive the marquee and the focus
            // background; the touch listener handles the pressed background.
            setFocusable(true);
            
            setOnTouchListener(this);
        }

        /**
         * Sets the check state of each CheckBox that is a direct child. The parameter shadows the
         * outer isChecked_, which changes only through the checkbox listener.
         */
        public void setItemSelected(boolean isChecked_) {
            int count = this.getChildCount();
            android.view.View v;

            for (int i = 0; i < count; i++) {
                v = getChildAt(i);
                if (v instanceof CheckBox) {
                    CheckBox mCheckBox_ = (CheckBox) v;
                    mCheckBox_.setChecked(isChecked_);
                }

            }
        }

        /**
         * Selects or deselects each TextView directly under the row or one level down in the text
         * layout, which starts or stops its marquee. It then sets the focus background: the click
         * image if one loaded, else the focus resource. Losing focus restores view_'s normal
         * drawable or color.
         */
        @Override
        protected void onFocusChanged(boolean gainFocus, int direction,
                Rect previouslyFocusedRect) {
            android.view.View v;

            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                v = getChildAt(i);
                if (v instanceof TextView) {
                    v.setSelected(gainFocus);
                    v.requestFocus();
                }
                else if (v instanceof LinearLayout){
                    LinearLayout tempLayout = (LinearLayout) v;
                    for (int j = 0; j < tempLayout.getChildCount(); j++) {
                        android.view.View v2 = tempLayout.getChildAt(j);
                        if (v2 instanceof TextView) {
                            v2.setSelected(gainFocus);
                            v2.requestFocus();
                        }
                    }
                }
            }
            if (gainFocus) {
                if(clickBackGroundDrawable_!=null)
                    setBackgroundDrawable(clickBackGroundDrawable_);
                else
                    setBackgroundResource(R.drawable.list_selector_background_focus);
            } else {

                if (view_ != null) {

                    if (backGroungDrawable_ != null) {

                        view_.setBackgroundDrawable(backGroungDrawable_);
                    } else {

                        view_.setBackgroundColor(backgroungColor_);
                    }

                }
            }
            // The base onFocusChanged runs last, after the children and the background are
            // updated.
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }

        /**
         * Repaints the background for a press. Down shows the click image, or the pressed resource
         * when there is none. Cancel, up and move show the click image or focus resource while the
         * row is selected, and the normal background otherwise.
         */
        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            if (clickBackGroundDrawable_ != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBackgroundDrawable(clickBackGroundDrawable_);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    boolean isFocus = isSelected();
                    if (isFocus) {

                        setBackgroundDrawable(clickBackGroundDrawable_);
                    } else {
                        if (view_ != null) {

                            if (backGroungDrawable_ != null) {

                                view_
                                .setBackgroundDrawable(backGroungDrawable_);
                            } else {

                                view_.setBackgroundColor(backgroungColor_);
                            }

                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_MOVE) {

                    boolean isFocus = isSelected();
                    if (isFocus) {

                        setBackgroundDrawable(clickBackGroundDrawable_);
                    } else {
                        if (view_ != null) {

                            if (backGroungDrawable_ != null) {

                                view_
                                .setBackgroundDrawable(backGroungDrawable_);
                            } else {

                                view_.setBackgroundColor(backgroungColor_);
                            }

                        }
                    }

                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBackgroundResource(R.drawable.list_selector_background_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    boolean isFocus = isSelected();
                    if (isFocus) {

                        setBackgroundResource(R.drawable.list_selector_background_focus);
                    } else {
                        if (view_ != null) {

                            if (backGroungDrawable_ != null) {

                                view_
                                .setBackgroundDrawable(backGroungDrawable_);
                            } else {

                                view_.setBackgroundColor(backgroungColor_);
                            }

                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_MOVE) {

                    boolean isFocus = isSelected();
                    if (isFocus) {

                        setBackgroundResource(R.drawable.list_selector_background_focus);
                    } else {
                        if (view_ != null) {

                            if (backGroungDrawable_ != null) {
                                
                                view_.setBackgroundDrawable(backGroungDrawable_);
                            } else {

                                view_.setBackgroundColor(backgroungColor_);
                            }

                        }
                    }
                }
            }

            // Returning false leaves the event to the row's click and long-click listeners.
            return false;
           
        }
    }

    /**
     * Works out the drawn size of the left icon from the bitmap's width and height and the icon
     * width and height attributes, leaving the result in iconRcWidth_ and iconRcHeight_.
     */
    public void parseLeftIconSize(int width, int height) {
        AttributeSet set = getAttributes();
        String tIconWidth = set.getAttribute_Str(
                HtmlConst.attrIdToName(HtmlConst.ATTR_ICONWIDTH), "");
        iconWidth_ = parseLength(tIconWidth, false);
        String tIconHeight = set.getAttribute_Str(
                HtmlConst.attrIdToName(HtmlConst.ATTR_ICONHEIGHT), "");

        iconHeight_ = parseLength(tIconHeight, true);
        if (iconWidth_ > screenWidth / 2) {
            iconRcWidth_ = screenWidth / 2;
            iconRcHeight_ = Utils.getProportionalHegiht(width, height,
                    iconRcWidth_);
        }

        // Both lengths positive are used as given. With only one, the other follows the bitmap's
        // aspect ratio through Utils, and with neither, the bitmap's own size is used.
        if (iconWidth_ > 0 && iconHeight_ > 0) {
            iconRcWidth_ = iconWidth_;

            iconRcHeight_ = iconHeight_;
        } else if (iconWidth_ > 0 && iconHeight_ <= 0) {

            iconRcWidth_ = iconWidth_;
            iconRcHeight_ = Utils.getProportionalHegiht(width, height,
                    iconWidth_);

        } else if (iconWidth_ <= 0 && iconHeight_ > 0) {

            iconRcHeight_ = iconHeight_;
            iconRcWidth_ = Utils.getProportionalWidth(width, height,
                    iconHeight_);

        } else if (iconWidth_ <= 0 && iconHeight_ <= 0) {

            iconRcWidth_ = width;
            iconRcHeight_ = height;
        } else {
            iconRcWidth_ = 0;
            iconRcWidth_ = 0;
        }

        // Half the screen caps the width whichever branch above ran, and the height is then
        // rescaled from the bitmap's ratio rather than taken from a height attribute. For example,
        // a 400 by 200 bitmap with no attributes on a 720-wide screen becomes 360 wide.
        if (iconRcWidth_ > screenWidth / 2) {
            iconRcWidth_ = screenWidth / 2;

            iconRcHeight_ = Utils.getProportionalHegiht(width, height,
                    iconRcWidth_);
        }
    }

    /**
     * Same rules as parseLeftIconSize, applied to the right icon's attributes and the riconRc
     * fields.
     */
    public void parseRightIconSize(int width, int height) {
        AttributeSet set = getAttributes();
        String tRiconWidth = set.getAttribute_Str(
                HtmlConst.attrIdToName(HtmlConst.ATTR_RICONWIDTH), "");
        riconWidth_ = parseLength(tRiconWidth, false);

        String tRiconHeight = set.getAttribute_Str(
                HtmlConst.attrIdToName(HtmlConst.ATTR_RICONHEIGHT), "");

        riconHeight_ = parseLength(tRiconHeight, true);
        if (riconWidth_ > screenWidth / 2) {
            riconRcWidth_ = screenWidth / 2;
            riconRcHeight_ = Utils.getProportionalHegiht(width, height,
                    riconRcWidth_);
        }

        if (riconWidth_ > 0 && riconHeight_ > 0) {
            riconRcWidth_ = riconWidth_;
            riconRcHeight_ = riconHeight_;
        } else if (riconWidth_ > 0 && riconHeight_ <= 0) {

            riconRcWidth_ = riconWidth_;
            riconRcHeight_ = Utils.getProportionalHegiht(width, height,
                    riconWidth_);

        } else if (riconWidth_ <= 0 && riconHeight_ > 0) {

            riconRcHeight_ = riconHeight_;
            riconRcWidth_ = Utils.getProportionalWidth(width, height,
                    riconHeight_);

        } else if (riconWidth_ <= 0 && riconHeight_ <= 0) {

            riconRcWidth_ = width;
            riconRcHeight_ = height;
        } else {
            riconRcWidth_ = 0;
            riconRcWidth_ = 0;
        }

        if (riconRcWidth_ > screenWidth / 2) {
            riconRcWidth_ = screenWidth / 2;
            riconRcHeight_ = Utils.getProportionalHegiht(width, height,
                    riconRcWidth_);
        }
    }

    /**
     * Turns a length attribute into pixels. A px or em suffix, or a bare number, goes through
     * Utils.getScreenWidthNum on the number before the suffix. A percent is taken of size.width_,
     * so 25% of 720 gives 180. Suffixes are tested in the order px, em, %, and an empty string
     * falls to the bare-number case.
     */
    public int parseLength(String length, boolean isHeight) {
        int ivalue = 0;
        int pxidx = length.indexOf("px");
        if (pxidx != -1) {
            // Utils.parseToInt gets 0 as its fallback value.
            ivalue = Utils.getScreenWidthNum(Utils.parseToInt(
                    length.substring(0, pxidx), 0));
        } else {
            pxidx = length.indexOf("em");
            if (pxidx != -1) {
                ivalue = Utils.getScreenWidthNum(Utils.parseToInt(
                        length.substring(0, pxidx), 0));
            }else{
                pxidx = length.indexOf("%");
                if(pxidx != -1){
                    // Percentages apply only to widths: a percent height leaves ivalue at 0, which
                    // the icon size rules treat as unset. A percent width read while size.width_
                    // is still -1 gives 0 or less.
                    if(!isHeight){
                        ivalue = (int) (Utils.parseToInt(
                                length.substring(0, pxidx), 0) * (size.width_ * 0.01));
                    }
                }else{
                    ivalue = Utils.getScreenWidthNum(Utils.parseToInt(
                            length, 0));
                }
            }
        }
        return ivalue;
    }

    /**
     * Pushes a check state to the live row's checkboxes, and does nothing before getView or after
     * release. isChecked_ follows only through the checkbox listener, which an enabled row has.
     */
    public void setSelected(boolean isChecked_) {
        if(view_==null)
            return;
           view_.setItemSelected(isChecked_);
       
    }

    /**
     * Stores the path in the field and in the attribute set, so a later setParent reads the same
     * value, then calls preferenceChanged.
     */
    public void setM_IconPath(String iconPath) {
        iconPath_ = iconPath;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ICON), iconPath_);
        preferenceChanged(null, 0, 0);
    }

    public String getM_IconPath() {
        return iconPath_;
    }

    /**
     * Returns the live caption when the row exists, else the stored one.
     */
    public String getM_Caption() {
        return getCaption();
    }

    /**
     * Updates the field, the caption attribute and, through setCaption, the live text view.
     */
    public void setM_Caption(String caption) {
        caption_ = caption;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),
                caption_);
        setCaption(caption);
    }

    public String getM_SndCaption() {
        return sndCaption_;
    }

    /**
     * Delegates to setSndCaption; unlike setM_Caption, no attribute is written.
     */
    public void setM_SndCaption(String sndCaption) {
        setSndCaption(sndCaption);
    }

    public String getM_Href() {
        return href_;
    }

    /**
     * Writes both the attribute and the field. The click handlers read href_ on each tap, so the
     * new link applies from the next tap.
     */
    public void setM_Href(String href) {
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), href);
        href_ = href;
    }

    /**
     * Returns the color as #rrggbb from its low 24 bits; 0xFF336699 gives #336699, and an unset -1
     * gives #ffffff.
     */
    public String getCapcolor_() {
        return String.format("#%06x",capColor_ & 0xFFFFFF);
    }

    /**
     * The attribute keeps the raw string. The field takes CSSUtil's parse with the current color
     * as fallback, and a live caption view is recoloured.
     */
    public void setCapcolor_(String capcolor_) {
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPCOLOR),
                capcolor_);
        capColor_ = CSSUtil.parseColor(capcolor_, capColor_, true);
        if (view_!=null&& view_.tView != null) {
            view_.tView.setTextColor(capColor_);
        }
    }

    public String getSndcolor_() {
        return String.format("#%06x",sndCapColor_ & 0xFFFFFF);
    }

    /**
     * Same as setCapcolor_, for the second caption's color and view.
     */
    public void setSndcolor_(String sndcolor_) {
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SNDCAPCOLOR),
                sndcolor_);
        sndCapColor_ = CSSUtil.parseColor(sndcolor_, sndCapColor_, true);
        if (view_!=null&&view_.sndView != null) {
            view_.sndView.setTextColor(sndCapColor_);
        }
    }

    /**
     * Updates the field and, once the row exists, tView; before that, only the field changes.
     */
    public void setCaption(String caption) {
        caption_ = caption;
        if (view_!=null) {
            view_.setCaption(caption);
        }
    }

    /**
     * Prefers the live TextView's text and falls back to caption_ before the row is built or after
     * release.
     */
    public String getCaption() {
        if(view_!=null&&view_.tView!=null)
        return view_.getCaption();
        else return caption_;
    }

    public String getSndCaption() {
        if(view_!=null&&view_.sndView!=null)
        return view_.sndView.getText().toString();
        else return sndCaption_;
    }

    /**
     * With a second-caption view, the text goes there. In the single-line layout, caption and
     * second caption are joined with one space in tView, so Inbox and 3 new show as Inbox 3 new.
     */
    public void setSndCaption(String sndCaption) {
        sndCaption_ = sndCaption;
        if (view_!=null&&view_.sndView != null) {
            view_.sndView.setText(sndCaption);
        } else if (view_!=null && view_.tView != null) {
            view_.tView.setText(caption_ + " " + sndCaption);
        }
    }

    public String getM_target()
    {
        return target_;
    }

    /**
     * Only the field changes; the target attribute is left as it was.
     */
    public void setM_target(String target){
        target_=target;
    }

    /**
     * The live checkbox's state counts once the row is built; before that, and after release,
     * isChecked_ is returned.
     */
    public boolean getChecked()
    {
        if(checkbox_!=null)
        return checkbox_.isChecked();
        else return isChecked_;
    }

    /**
     * A disabled row only records the value, which setContent applies when the row is next built
     * while enabled.
     */
    public void setChecked(boolean checked){
        isChecked_=checked;
        if(!isDisabled_&&checkbox_!=null)
        checkbox_.setChecked(checked);
    }
    
		public boolean isDisabled_(){
			return isDisabled_;
		}

		/**
		 * The disabled attribute is written as true or removed, so getParagraphPostParams, which
		 * reads the attribute, agrees with the field. The live row is enabled or disabled to
		 * match.
		 */
		public void setDisabled_(boolean disabled_){
			this.isDisabled_ = disabled_;
			AttributeSet set=getAttributes();
			if(isDisabled_)
				set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),"true");
			else
				set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));

			if(view_!=null)
			view_.setEnabled(!disabled_);
		}

    /**
     * Adds name and trimmed value to the form parameters only when the attribute does not mark the
     * item disabled, a checkbox is shown and checked, and the name is non-blank. Otherwise nothing
     * is added.
     */
    @Override
    public void getParagraphPostParams(LinkeHashMap postParams) {
        AttributeSet attr=getAttributes();
        boolean disabled=attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
        if(!disabled)
        if(isCheckBoxSelected_&&checkbox_!=null&&checkbox_.isChecked()){
            String name=attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"");
            String value=attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
            if(name.trim().length()>0){
                postParams.add(name,value.trim());
            }
        }
    }

    /**
     * Drops the view, icon, checkbox and drawable references before the base release; the
     * accessors afterwards fall back to the stored fields.
     */
    @Override
    public void release() {
        iconImage_=null;
        riconImage_=null;
        backGroungDrawable_=null;
        clickBackGroundDrawable_=null;
        view_=null;
        checkbox_=null;
        super.release();
    }
    
}
