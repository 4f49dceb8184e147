/*
 * Renders a div element as a block view whose clicks and long clicks open links, using its own
 * href or onlongclick or else that of the nearest suitable ancestor. Its content can be replaced
 * or extended at runtime. setInnerHtml wraps new markup in the element's opening tag, parses it
 * into a child HtmlDocument, moves the parsed elements under this element and rebuilds the child
 * views, then relayouts and queues image loads. appendHtml parses markup inside a bare div and
 * inserts the resulting elements and views at the front or the back. The cached innerHtml string
 * and childDoc are shared by these paths, and release drops both.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class DivView extends BlockView {

	/**
	 * Null means not yet computed; getInnerHtml fills it lazily, and setInnerHtml and appendHtml
	 * keep it in step with the children.
	 */
	private String innerHtml = null;
	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(android.view.View v) {
			HtmlPage page_ = getPage();
			if (page_ == null) {
				return;
			}
			// This div's own href takes precedence; it is resolved with getUrlPath before linkHref
			// pairs it with the target.
			if ((href_ != null) && (href_.length() > 0)) {
				String href = getUrlPath(href_);
				AttributeLink link = Utils.linkHref(target_, href);
				if (link != null) {
					page_.handleLinkOpen(link, DivView.this, false,
							(Activity) v.getContext());
				}
			} else {
				// Without an own href, walks up the parents until one with a non-empty href opens
				// its link, stopping at the top of the tree.
				if (getParent() != null) {
					BlockView view = (BlockView) getParent();
					while (view != null) {
						if (view.href_ != null && view.href_.length() > 0) {
							view.handleLinkOpen(v.getContext());
							break;
						} else {
							if (view.getParent() != null)
								view = (BlockView) view.getParent();
							else
								break;
						}
					}
				}
			}
		}
	};

	android.view.View.OnLongClickListener onLongClickListener = new android.view.View.OnLongClickListener(){

		@Override
		public boolean onLongClick(android.view.View v) {
			HtmlPage page = getPage();
			if (page == null) {
				return false;
			}
			// A null, empty or whitespace-only onlongclick hands the long click to the ancestors
			// instead.
			if (onlongclick_ == null || "".equals(onlongclick_.trim())){
				if (getParent() != null) {
				    View view = getParent();
				    boolean bCanHandle = false;
				    // walk up to the nearest enclosing div that handles long clicks
				    while(view != null) {
				    	// Only ancestors whose tag is a div are checked for onlongclick; other
				    	// ancestors are stepped over.
				    	if (view.getTagType() == HtmlConst.TAG_DIV) {
				    		DivView dView = (DivView)view;
				    		if (dView.onlongclick_ != null && dView.onlongclick_.length() > 0) {
				    			// The resolved path is stored back into the ancestor's field
				    			// before the link is built.
				    			dView.onlongclick_ = getUrlPath(dView.onlongclick_);
								AttributeLink link = Utils.linkHref(
										dView.longtarget_,
										dView.onlongclick_);
								
								// The activity here is taken from the page's context rather than
								// from the clicked view.
								page.handleLinkOpen(link, DivView.this, false,
										(Activity) page.context);
								bCanHandle = true;
								break;
				    		}else if (view.getParent() != null) {
				    			view = view.getParent();
				    		} else {
				    			break;
				    		}
				    	} else if (view.getParent() != null) {
				    		view = view.getParent();
				    	} else {
				    		break;
				    	}
				    }
				    // True only when an ancestor opened a link, so an unhandled long click is left
				    // unconsumed.
				    return bCanHandle;
				}
				return false;
			}

			// As with ancestors, the resolved path replaces this div's own field.
			onlongclick_ = getUrlPath(onlongclick_);
			AttributeLink link = Utils.linkHref(longtarget_,
					onlongclick_);
			page.handleLinkOpen(link, DivView.this, false, (Activity) v
					.getContext());
			return true;
		}
		
	};
	public String onlongclick_;
	public String longtarget_;
	private HtmlDocument childDoc;

	public DivView(Element pElem) {
		super(pElem);

		// Each attribute is read with an empty string as its default.
		AttributeSet set = getAttributes();
		target_ = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		href_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		
		onlongclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONLONGCLICK), "");
		longtarget_ = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_LONGTARGET), "");
		checkBindKey();
	}

	

	@Override
	public void setSize(int width, int height, Context context) {
		super.setSize(width, height, context);
		// Content width follows the given width, while the content height is left as the
		// superclass set it.
		contentSize_.width_ = width;
	}

	@Override
	public android.view.View getView(Context context) {

		android.view.View view = null;
		// A view is built only when getDisplay returns 0, the same value passed as its default;
		// otherwise the method returns null and zeroes the size so the div takes no space.
		int display = cssTable_.getDisplay(0);
		if (display == 0){
			String focusSrc = cssTable_.getBackgroundClickImage();
			// The click drawable is loaded before super.getView builds the view.
			clickDrawable_ = FileUtil.getDrawable(getUrlPath(focusSrc), context);
			
			view = super.getView(context);
			if (view != null) {
				// Listeners are attached only when this div has its own href or a non-blank
				// onlongclick.
				if ((href_ != null) && (href_.length() > 0))
					view.setOnClickListener(onClickListener);
				if(onlongclick_!= null && !"".equals(onlongclick_.trim()))
					view.setOnLongClickListener(onLongClickListener);
			}
		}else{
			size.height_ = 0;
			size.width_ = 0;
		}
		return view;
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// Layout params mirror the current content size on each call.
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;
		return layoutParams_;
	}

	public String getInnerHtml() {
		if (innerHtml == null) {
			innerHtml = ViewUtils.getInnerHtml(pElement_);
		}
		
		return innerHtml;
	}

	public void setInnerHtml(String innerStr, Context context) {
		// Null changes nothing; an empty string still clears all existing content.
		if (innerStr == null)
			return;

		Log.i("==== set inner html ==== " + innerStr + " ====");

		innerHtml = innerStr;
		
		// Old Android views, child views and child elements are all torn down before parsing, and
		// each element is cleared before the list itself is emptied.
		if(mBodylayout != null){
			mBodylayout.removeAllViews();
		}
		
		clearChildViews();

		int szz = pElement_.childElements.size();
		for(int i = 0 ; i < szz ; i++){
			pElement_.childElements.get(i).clear();
		}
		
		pElement_.childElements.clear();

		String xml = parseXml(innerStr);
		
		// The previous child document is released only now, after parseXml has read its text.
		if (this.childDoc != null){
			this.childDoc.release();
		}
		this.childDoc = new HtmlDocument( getPage());
		this.childDoc.loadXHtml(xml);

		Element rootElement = this.childDoc.getRootElement();

		if (rootElement == null)
			return;

		int cnt = rootElement.getElementCount();

		for (int i = 0; i < cnt; i++) {
			Element myELement = rootElement.getElement(i);
			// Parsed elements are reparented onto this div's element, so layout treats them as
			// this element's own children.
			myELement.pParentElement = pElement_;
			
			pElement_.childElements.add(myELement);
		}
		
		Element e = pElement_;
		int n = e.getElementCount();
		if (n >= 0) {
			for (int i = 0; i < n; i++) {
				View view = ViewFactory.create(e.getElement(i));
				if (view != null) {
					view.setParent(this);
					childViews_.add(view);
				}
			}
		}
		
		// refresh ends true only if every child view is hidden, because the loop stops at the
		// first visible one. Children [hidden, visible] give false, so relayout runs. [hidden,
		// hidden] give true, so relayout and image loading are skipped. No children leaves it
		// false.
		boolean refresh = false;
		if(innerHtml != null && innerHtml.length() > 0){
			int sz = childViews_.size();
			for(int i = 0 ; i < sz; i++){
				View v = childViews_.get(i);
				refresh = ViewUtils.isHiddenView(v);
				if(!refresh)
					break;
			}
		}
		
		if (!refresh) {
			
			// Pop-up pages relayout everything; other pages relayout this view within maxWidth.
			if(context instanceof PopPageActivity) {
				preferenceAllChanged(null, context);
			} else {
				preferenceChanged(null, maxWidth, 0 );
			}
			
			// Images inside the new subtree are requested through the page adapter only when there
			// are any.
			ArrayList<HttpReqInfo> imageReqs = getInnerImageReqs(this);
			if (imageReqs.size() > 0) {
				HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(getPage().context);
				adapter.startToLoadInnerImage(imageReqs);
			}
		}
	}
	
	/**
	 * Keeps text up to the first '>', which is the opening tag of the previous child document or
	 * of this element, then appends the new markup and a closing div. For example, <div id="a"/>
	 * with <p>x</p> gives <div id="a"><p>x</p></div>. If no '>' exists, endindex is -1 and the
	 * prefix is empty.
	 */
	private String parseXml(String innerhtml){
		String oldstr = null;
		if (this.childDoc != null){
			oldstr = this.childDoc.getText();
		}else{
			oldstr = super.toXml();
		}
		
		int endindex = oldstr.indexOf(">");
		oldstr = oldstr.substring(0, endindex +1);
		
		if(oldstr.endsWith("/>")){
			oldstr = oldstr.substring(0, oldstr.length() - 2);
			oldstr += ">";
		}
		
		oldstr += innerhtml;
		
		oldstr += "</div>";
		
		return oldstr;
	}

	public boolean appendHtml(String innerStr,int pos){
		// Any position other than 0 or 1 is treated as 0, which appends at the end; 1 prepends.
		if( pos != 0 && pos != 1){
			pos = 0;
		}
		
		boolean ishandle = false;
		String docxml = parseAppendXml(innerStr);
		HtmlDocument childDoc = new HtmlDocument( getPage());
		childDoc.loadXHtml(docxml);
		Element rootElement = childDoc.getRootElement();
        if (rootElement != null) {
	        int cnt = rootElement.getElementCount();
	        if(cnt > 0){
	        	// Caches the current inner HTML first, so the concatenation below keeps the old
	        	// content.
	        	if(this.innerHtml == null)
	        		this.getInnerHtml();
	        	if( pos == 1 ){
			        // Walking backwards and inserting at index 0 keeps the parsed order. Parsed A,
			        // B give B first, then A, ending as A, B, old children.
			        for (int i = cnt-1; i >=0 ; i--) {
						Element myELement = rootElement.getElement(i);
						myELement.pParentElement = pElement_;
						
						pElement_.childElements.add(0,myELement);
						
						View view = ViewFactory.create(myELement);
						if (view != null) {
							view.setParent(this);
							childViews_.add(0,view);
						}
			        }
			        this.innerHtml = innerStr + this.innerHtml ;
	        	}else{
					for (int i = 0; i < cnt; i++) {
						Element myELement = rootElement.getElement(i);
						myELement.pParentElement = pElement_;
						pElement_.childElements.add(myELement);
						
						View view = ViewFactory.create(myELement);
						if (view != null) {
							view.setParent(this);
							childViews_.add(view);
						}
						
					}
					this.innerHtml = this.innerHtml + innerStr ;
	        	}

				Element e = pElement_;
				int n = e.getElementCount();
				// The location and size lists are recreated for the new child count, and the
				// content size is cleared so preferenceChanged lays everything out afresh.
				this.childLocations_ = new ArrayList<>(n);
				childSizes_ = new ArrayList<>(n);
				
				this.clearContentSize();
				this.preferenceChanged(null, 0, 0 );
				ishandle = true;
	        }
		}
		// False when the markup yields no root or no elements, in which case nothing is changed.
		return ishandle;
	}
	
	/**
	 * Wrapping in a bare div lets several top-level fragments parse under one root element.
	 */
	private String parseAppendXml(String xml) {
		StringBuffer s = new StringBuffer();
		s.append("<div>");
		s.append(xml);
		s.append("</div>");
		return s.toString();
	}

	private ArrayList<HttpReqInfo> getInnerImageReqs(View view) {
		ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
		ViewUtils.getInnerImageReq(view, imageReqs);
		return imageReqs;
	}
	
	@Override
	public void setStyleBackgroundColor(){
		// A background image takes precedence, and a transparent CSS color is never applied.
		if(this.drawable_ == null){
			bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
			if(bgColor_ != UIbase.COLOR_TRANSPARENT)
				mBodylayout.setBackgroundColor(bgColor_);
		}
	}
	
	@Override
	public void setStyleBackgroundImage(String imageSrc){
		// The argument only decides whether to clear the background; the image itself comes from
		// the CSS background-image.
		if(imageSrc == null || imageSrc.length() == 0){
			mBodylayout.setBackgroundDrawable(null);
			return;
		}
		String	backgrountImage = cssTable_.getBackgroundImage();
		
		if (backgrountImage != null && backgrountImage.length() > 0) {
			String urlPath;
			// Names starting with "sys", ignoring case and spaces, go through getUrlImgPath; all
			// others resolve against the page.
			if (backgrountImage.trim().toLowerCase().startsWith("sys")) {
				urlPath = Utils.getUrlImgPath(backgrountImage);
			} else {
				urlPath = getUrlPath(backgrountImage);
			}

			drawable_ = FileUtil.getNoCacheDrawable(urlPath,getPage().context);
			if (drawable_ != null) {
				mBodylayout.setBackgroundDrawable(drawable_);
			}
		}
	}
	
	@Override
	public void release(){
		// The child document is released first, then the cache is dropped, and the base view is
		// released last.
		if(this.childDoc != null){
			this.childDoc.release();
			this.childDoc = null;
		}
		this.innerHtml = null;
		super.release();
	}
}
