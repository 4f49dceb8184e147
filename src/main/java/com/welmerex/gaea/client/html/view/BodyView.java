/*
 * Renders the page's body element as a block view and decides the page-wide scroll bar and body
 * insets. The constructor reads the id and the showscroll attribute and writes the scroll-bar flag
 * onto the owning page. getView hides the body when the CSS display value is not 0. setVisableSize
 * sets default insets, either from CSS margins or from screen-relative padding, unless the first
 * child element or one of its children is a full-screen view. Background colour and image are
 * painted on the ScrollView that holds the page's body layout, not on this view.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewParent;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class BodyView extends BlockView {

    public BodyView(Element pElem) {
        super(pElem);
        setPropertiesFromAttributes();
    }
    
    public void setPropertiesFromAttributes()
	{
		AttributeSet atts = getAttributes();

		id_ = atts.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		
		showscroll_ = atts.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWSCROLL), "true");
		// Only the text "false", in any case, turns the page's scroll bar off; a missing attribute
		// falls back to "true" and so turns it on.
		if(showscroll_.equalsIgnoreCase("false")){
		    getPage().isShowScrollBar_ = false;
		}else{
		    getPage().isShowScrollBar_ = true;
		}
	}

    @Override
    public android.view.View getView(Context context) {
    	// A display value of 0 means the body is shown; any other value gives a zero size and a
    	// null view, and the parent's getView never runs.
    	int display_v = cssTable_.getDisplay(0);
		if (display_v != 0) {
			size.height_ = 0;
			size.width_ = 0;
			return null;
		}
		return super.getView(context);
    }
    
    @Override
    public void setVisableSize(Size size){
    	// The visible size is stored before any early return, so it is kept even when the insets
    	// are left as they were.
    	this.visiableSize_ = size;

		HtmlPage p = getPage();
		
		// A width of zero or less, or a pop-up page, leaves the insets unchanged.
		if ( (size.width_ <= 0) || (p.isPopPage_ == true)) {
		}else{
			// Only the first child and that child's direct children are checked; deeper
			// descendants are not searched.
			if (pElement_.childElements.size() > 0) {
				Element e = pElement_.childElements.get(0);

				// 全屏控件不强制给body设置padding
				if (isFullScreenView(e.getTagId())) {// 不强制padding
					return;
				} else {// 查看下层控件是否有全屏的控件
					int childLen = e.childElements.size();
					if (childLen > 0) {
						for (int i = 0; i < childLen; i++) {
							Element elem = e.childElements.get(i);
							if (isFullScreenView(elem.getTagId())) {// 不强制padding
								return;
							}
						}
					}
				}

			}

			int paddingW = Utils.getScreenWidthNum(5);
			int paddingH = Utils.getScreenHeightNum(5);

			// A negative margin counts as undefined and falls back to padding. For example, a
			// marginTop of -1 gives topInsets_ = paddingH, but an explicit 0 gives an inset of 0.
			int marginTop = cssTable_.getMarginTop(size.width_);
			int marginRight = cssTable_.getMarginRight(size.width_);
			int marginBottom = cssTable_.getMarginBottom(size.width_);
			int marginLeft = cssTable_.getMarginLeft(size.width_);
			
			// 未定义margin时使用默认边距
			topInsets_ = marginTop >= 0 ? (short) marginTop : (short) paddingH;
			bottomInsets_ = marginBottom >= 0 ? (short) marginBottom : (short) paddingH;
			leftInsets_ = marginLeft >= 0 ? (short) marginLeft : (short) paddingW;
			rightInsets_ = marginRight >= 0 ? (short) marginRight : (short) paddingW;
		}
    }
    
    @Override
    public void setStyleBackgroundColor() {
        // Colour is applied only when no background image drawable has been set, so an image set
        // earlier wins.
        if(drawable_==null){
            bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
            if (bgColor_ != UIbase.COLOR_TRANSPARENT) {
                HtmlPageViewAdapter pageAgent = EngineUtils.getPageAdapter(getPage().context);
                // When the parent of the body layout is not a ScrollView, nothing is painted.
                ViewParent scrollView = pageAgent.getBodyLayout().getParent();
                if (scrollView instanceof android.widget.ScrollView) {
                    ((android.widget.ScrollView)scrollView).setBackgroundColor(bgColor_);
                }
            }
        }
    }
    
    /**
     * 设置背景图
     */
    @Override
    public void setStyleBackgroundImage(String url) {
        // The url argument is only checked for emptiness, and an empty one clears the body
        // layout's background; the image actually loaded comes from the CSS background-image
        // value.
        if(url==null || url.length()==0){
            mBodylayout.setBackgroundDrawable(null);
            return;
        }
        
        String bgUrl = cssTable_.getBackgroundImage();
        if (bgUrl != null && bgUrl.length() > 0) {
            // A value starting with "sys" (after trimming and lower-casing) is resolved by
            // Utils.getUrlImgPath; any other value is resolved relative to the page by getUrlPath.
            if (bgUrl.trim().toLowerCase().startsWith("sys")) {
            	bgUrl = Utils.getUrlImgPath(bgUrl);
            } else {
            	bgUrl = getUrlPath(bgUrl);
            }
            
            // Storing drawable_ here makes later calls to setStyleBackgroundColor skip the colour.
            drawable_ = FileUtil.getNoCacheDrawable(bgUrl, getPage().context);
            HtmlPageViewAdapter pageAgent = EngineUtils.getPageAdapter(getPage().context);
            ViewParent scrollView = pageAgent.getBodyLayout().getParent();
            if (scrollView instanceof android.widget.ScrollView) {
                ((android.widget.ScrollView)scrollView).setBackgroundDrawable(drawable_);
            }
        }
	}
}
