package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.common.SlidingAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

/**
 * Gallery-backed container whose pages are only the children with tag type 156. Each rebuild or
 * resize renumbers those pages 0..n-1 in child order, skipping all other children.
 */
public class SlidingContainerView extends BlockView implements AdapterView.OnItemSelectedListener {
	private CustomGallery slidingContainerView_ = null;
	private HtmlPage page;
	/** the selected callBack function */
	private Function selectedCallback_ = null;
	private Animation slideRightIn_ = null;
	private Animation slideLeftIn_ = null;
	/** the selected index of sliding item */
	private int selectedIndex_ = 0;
	/** sliding item size */
	private int slidingItemSize_ = 0;
	/** the height of title bar and status bar */
	private int taskBarAndTitleHeight_ = 0;
	/** the height of the header div*/
	private int headerHeight_;
	/** the height of the footer div*/
	private int footerHeight_;
	/** the default width of child view*/
	private String childWidth_ = "";
	/** whether the selection was set by code */
	private boolean isSetSelected_ = false;
	
	public SlidingContainerView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}

	/**
	 * parse attributes
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		if (set != null) {
			// id
			this.id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
			// name
			this.name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			// sliding item width
			this.childWidth_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CHILDWIDTH), "");
		}
	}
	
	/**
	 * Builds the gallery around the current page children. Each page keeps its own width but takes
	 * the container's content height, so setSize must run first.
	 */
	public android.view.View getView(Context context, CustomGallery slidingContainerView) {
		page = getPage();
		HtmlPageViewAdapter adpt = EngineUtils.getPageAdapter(context);
		taskBarAndTitleHeight_ = adpt.getTaskAndTitleHeight();
		headerHeight_ = adpt.getAreaHeight(0);
		footerHeight_ = adpt.getAreaHeight(1);
		
		slidingContainerView.setGravity(Gravity.LEFT | Gravity.TOP); // left up
		slidingContainerView.setId(viewId);
		
		ArrayList<android.view.View> adapterViews = new ArrayList<android.view.View>(0);
		int childcnt = this.childViews_.size();
		int slidingItemNumber = 0;
		for(int i=0; i<childcnt; i++) {
			View thisView = this.childViews_.get(i);
			if(thisView!=null && thisView.getTagType()==HtmlConst.TAG_SLIDINGITEM) {
				// reset sliding item index number
				SlidingItemView sItemView = (SlidingItemView)thisView;
				sItemView.setSlidingItemIndex(slidingItemNumber);
				slidingItemNumber++;
				
				android.view.View tempView = sItemView.getView(context);
				ViewGroup.LayoutParams viewLayout = thisView.getLayoutParam();
				android.widget.Gallery.LayoutParams param = new 
						android.widget.Gallery.LayoutParams(viewLayout.width, this.contentSize_.height_);
				
				tempView.setLayoutParams(param);
				
				adapterViews.add(tempView);
			}
		}
		// sliding item size
		slidingItemSize_ = adapterViews.size();
		
		// The page count is taken from this build, and later calls to setSelectedIndex and
		// onItemSelected check indexes against it.
		slidingContainerView.setAdapter(new SlidingAdapter(adapterViews, context));
		slidingContainerView.setSpacing(0);
		slidingContainerView.setFadingEdgeLength(0);
		
		// set onItemSelectedListener
		slidingContainerView.setOnItemSelectedListener(this);
		// set selected item 
		if(selectedIndex_ >= 0 && selectedIndex_ < slidingItemSize_) {
			slidingContainerView.setSelection(selectedIndex_);
		}
		
		// set background image
		String backgrountImage = cssTable_.getBackgroundImage();
		drawable_ = null;
		if ( backgrountImage != null && backgrountImage.length() > 0) {
			String urlPath;
			// deal with sys://
			if (backgrountImage.trim().toLowerCase().startsWith("sys")) {
				urlPath = Utils.getUrlImgPath(backgrountImage);
			} else {
				urlPath = getUrlPath(backgrountImage);
			}
			
			drawable_ = FileUtil.getBgDrawable(urlPath, layoutParams_.width, layoutParams_.height, context);
		}
		
		// set background color
		bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
		
		// A background image wins over the colour. A transparent colour leaves the gallery
		// background untouched.
		if (drawable_ != null) {
			slidingContainerView.setBackgroundDrawable(drawable_);
		} else if (bgColor_ != UIbase.COLOR_TRANSPARENT){
			slidingContainerView.setBackgroundColor(bgColor_);
		}
		
		return slidingContainerView;
	}
	
	@Override
	public android.view.View getView(Context context) {
		// Detach the old gallery from its adapter before a new gallery is built around the same
		// item views.
		if (slidingContainerView_ != null) {
			slidingContainerView_.setAdapter(null);
		}
		
		slidingContainerView_ = new CustomGallery(context);
		
		// add animation
		slideLeftIn_ = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		slideRightIn_ = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);

		return getView(context, slidingContainerView_);
	}
	
	@Override
    public void setSize(int width, int height, Context context) {
		// the actual child width
		int childWidth = width;
		// The page width is clamped to between a third of the container width and the full width.
		// With width 900, "20%" gives 180 and becomes 300, and "150%" gives 1350 and becomes 900.
		if(childWidth_!=null && childWidth_.length()>0) {
			// the default width of child view
			childWidth = parseLength(childWidth_, width);
			if(childWidth < (width/3)) {
				// the minimum width
				childWidth = width/3;
			} 
			if(childWidth >= width){
				// the maximum width
				childWidth = width;
			}
		}
		// The base size uses the page width, then the container width is put back to the full
		// width.
		super.setSize(childWidth, height, context);
		
		// set the width of the sliding container
		contentSize_.width_ = width;
		
		// Height comes from the CSS height, else from the tallest page, else from a scaled 200.
		int scHeight = getSlidingContainerHeight();
		if(scHeight > 0) {	
			contentSize_.height_ = scHeight;
		} else {
			// the default height of sliding item
			contentSize_.height_ = Utils.getScreenWidthNum(200);
		}
		this.reSetSlidingItemSize(childWidth, contentSize_.height_);
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// set contentWidth and contentHeight to layoutParams
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;
		return layoutParams_;
	}
	
	/**
	 * set the index of selected sliding item
	 * @param index the index of sliding item
	 */
	public void setSelectedIndex(int index) {
		// Before the gallery exists, the page count is taken from the children so the range check
		// below still works.
		if(slidingContainerView_==null) { 
			slidingItemSize_ = this.getSlidingItemViews().size();
		}
		
		if(index >= 0 && index < slidingItemSize_) {
			// Marks the change as made by code, so the next in-range selection event runs the
			// callback even if the position is unchanged.
			isSetSelected_ = true;
			if(slidingContainerView_!=null) {
				// A higher index plays the left-in animation and a lower one plays right-in. The
				// same index neither animates nor reselects.
				if(index > selectedIndex_) { // it will play slide left in animation next sliding item.
					slidingContainerView_.startAnimation(slideLeftIn_);
					slidingContainerView_.setSelection(index, true);
				} else if(index < selectedIndex_) { // it will play slide right in animation pre sliding item.
					slidingContainerView_.startAnimation(slideRightIn_);
					slidingContainerView_.setSelection(index, true);
				} 
			} 
			selectedIndex_ = index;
		}
	} 
	
	/**
	 * get the index of selected sliding item
	 * @return  the index of selected sliding item
	 */
	public int getSelectedIndex() {
		return selectedIndex_;
	}
	
	/**
	 * the callback function after you change the sliding item
	 * @return selectedCallback
	 */
	public Function getSelectedCallback() {
		return selectedCallback_;
	}
	
	/**
	 * set selected callback
	 * @param callback the callback function 
	 */
	public void setSelectedCallback(Function callback) {
		selectedCallback_ = callback; 
	}
	
	/**
	 * get the All SlidingItemViews
	 * @return all sliding item views
	 */
	public ArrayList<SlidingItemView> getSlidingItemViews() {
		ArrayList<SlidingItemView> slidingItemViews = new ArrayList<SlidingItemView>();
		int itemSize = this.childViews_.size();
		int slidingItemNumber = 0;
		for(int i=0; i<itemSize; i++) {
			
			View thisView = this.childViews_.get(i);
			if(thisView!=null && thisView.getTagType()==HtmlConst.TAG_SLIDINGITEM) {
				// reset sliding item index number
				SlidingItemView sItemView = (SlidingItemView)thisView;
				sItemView.setSlidingItemIndex(slidingItemNumber);
				slidingItemNumber++;
				
				slidingItemViews.add(sItemView);
			}
		}
		
		return slidingItemViews;
	}
	
	/**
	 * add one sliding item.<br/>
	 * if the index more than the max size.
	 * it will be added the end of sliding container.
	 * @param xml the sliding item html text
	 * @param index to add the location
	 * @return true(succ)/false(failed)
     */
	public boolean addSlidingItem(String xml, int index) {
		HtmlPage page = this.getPage();
		Element el = new Element(page.getDocument(), this.pElement_, 0, 0);
		el.tagId = HtmlConst.TAG_SLIDINGITEM;
		
		el.childElements.clear();
		HtmlDocument childDoc = new HtmlDocument(this.getPage());
		childDoc.loadXHtml(xml);
		
		Element rootElement = childDoc.getRootElement();
		if (rootElement == null) {
			return false;
		}
		
		AttributeSet set = rootElement.getAttributes();
		el.attributes = set;
		
		int cnt = rootElement.getElementCount();
		int i = 0;
		while (i < cnt) 
		{
			Element myELement = rootElement.getElement(i);
			myELement.pParentElement = el;
			myELement.pDocument = page.getDocument();
			el.childElements.add(myELement);
			
			i++;
		}
		
		// Pages are inserted at the same position in childViews_ and in the element tree, so both
		// stay index-aligned. An out-of-range index appends.
		if(index < 0 || index >= childViews_.size()) {
			this.pElement_.childElements.add(el);
			View view = ViewFactory.create(el);
			if (view == null) {
				this.pElement_.childElements.remove(this.pElement_.childElements.size() - 1);
				return false;
			}
			view.setParent(this);
			childViews_.add(view);
		} else {
			this.pElement_.childElements.add(index, el);
			View view = ViewFactory.create(el);
			if (view == null) {
				this.pElement_.childElements.remove(index);
				return false;
			}
			view.setParent(this);
			childViews_.add(index, view);
		}
		
		if(slidingContainerView_ != null) {
			slidingContainerView_.setAdapter(null);
		}
		
		// set percentage,width, height, screenThis etc...
		preferenceChanged(null, 0, 0);

		return true;
	}
	
	/**
	 * remove one sliding item
	 * @param index to remove the sliding item index
	 * @return true(succ)/false(failed)
     */
	public boolean removeSlidingItemAt(int index) {
		boolean result = false;
		// The same index is removed from both lists, which only works while they stay aligned.
		if(index >= 0 && index < childViews_.size()) {
			childViews_.remove(index);
			this.pElement_.childElements.remove(index);
			// set percentage,width, height, screenThis etc...
			preferenceChanged(null, 0, 0);
			result = true;
		}
		return result;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
		if(position >= 0 && position < slidingItemSize_ 
				&& selectedIndex_ >= 0 && selectedIndex_ < slidingItemSize_) {
			// The callback runs on a real position change or after a code-driven selection. It
			// gets no arguments and the global scope as its this-object.
			if(position != selectedIndex_ || isSetSelected_) {
				selectedIndex_ = position;
				
				if(selectedCallback_!=null) {
					try {
						HtmlPage page = this.getPage();
						if(page==null) {
							// error
							return;
						}
						
						selectedCallback_.call(page.js_.getContext(),
								page.js_.glob_,page.js_.glob_, new Object[]{});
					} catch (Exception e) {
						isSetSelected_ = false;
						Log.e("selectedCallback is running error");
					}
				}
			}
			// The code-selection flag lasts for a single in-range event.
			isSetSelected_ = false;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	private int getSlidingContainerHeight() {
		// A CSS height of 0 or less counts as unset. The page count is refreshed here as a side
		// effect. Returns 0 when no page has a height.
		int cssH = cssTable_.getStyleHeight(0);
		if(cssH<=0) {
			// get the max height of childview
			int childcnt = this.childViews_.size();
			int maxChildViewHeight = 0;
			int slidingItemNumber = 0;
			for(int i=0; i<childcnt; i++) {
				View thisView = this.childViews_.get(i);
				if(thisView!=null && thisView.getTagType()==HtmlConst.TAG_SLIDINGITEM) {
					// reset sliding item index number
					SlidingItemView sItemView = (SlidingItemView)thisView;
					sItemView.setSlidingItemIndex(slidingItemNumber);
					slidingItemNumber++;
					
					ViewGroup.LayoutParams viewLayout = sItemView.getLayoutParam();
					if(maxChildViewHeight <= viewLayout.height) {
						maxChildViewHeight = viewLayout.height;
					}
				}
			}
			slidingItemSize_ = slidingItemNumber;
			
			if(maxChildViewHeight >0) {
				cssH = maxChildViewHeight; 
			} else {
				cssH = 0;
			} 
		}
		
		return cssH;
	}
	
	/**
	 * reset the width/height of sliding item
	 * @param width the width of sliding container
	 * @param height the height of sliding container
	 */
	private void reSetSlidingItemSize(int width, int height) {
		int childcnt = this.childViews_.size();
		int slidingItemNumber = 0;
		for(int i=0; i<childcnt; i++) {
			View thisView = this.childViews_.get(i);
			if(thisView!=null && thisView.getTagType()==HtmlConst.TAG_SLIDINGITEM) {
				// reset sliding item index number
				SlidingItemView sItemView = (SlidingItemView)thisView;
				sItemView.setSlidingItemIndex(slidingItemNumber);
				slidingItemNumber++;
				sItemView.reSetSize(width, height);
			}
		}
	}
	
	public void setOnTouchEvent(MotionEvent event,Size size,int superType) {
		if(page!=null) {
			ArrayList<EditText> editViewList = page.editViewList_;
			// On a press, every edit field on the page is made non-focusable before the touch is
			// routed.
			if (editViewList != null&&event.getAction() == MotionEvent.ACTION_DOWN) {
				int editViewSize = editViewList.size();
				if (editViewSize > 0) {
					for (int i = 0; i < editViewSize; i++) {
						EditText eidtTextView = editViewList.get(i);
						if (event != null) {
							eidtTextView.setFocusable(false);
						}
					}
				}
			}

		}
		
		if(slidingContainerView_!=null) {
			int[] location = new int[2];
			slidingContainerView_.getLocationOnScreen(location);
			
			int scrolly = 0;
			if(page.pageSv!=null && superType==HtmlConst.TAG_BODY) {
				scrolly = page.pageSv.getScrollY();
			}
			
			int absoluteY = getSlidingAbsoluteY(superType, taskBarAndTitleHeight_);
			
			// The gallery's screen rectangle is shifted up by the area offset. For superType 3 the
			// touch y is also corrected by the page scroll. The event is forwarded only when it
			// falls inside.
			Rect slidrect = new Rect(location[0], location[1]-absoluteY, 
					location[0]+size.width_, location[1]-absoluteY+size.height_);
	        if(slidrect.contains((int)event.getX(), (int) event.getY()-scrolly)){
	            slidingContainerView_.onTouchEvent(event);
	        }		
		}
	}
	
	private int getSlidingAbsoluteY(int tagType,int taskBarAndTitleHeight) {
		// Starts from the title and status bar height. Type 3 adds the header height. Type 43 uses
		// the screen draw height minus the footer. Types -1 and 42 keep the base value.
		int slength = taskBarAndTitleHeight;
		if(tagType!=-1 && tagType!=HtmlConst.TAG_HEADER 
				&& page!=null) {
			if(tagType == HtmlConst.TAG_BODY) {
				slength += headerHeight_;
			} else if(tagType == HtmlConst.TAG_FOOTER) {
				slength = Global.screenDrawH - footerHeight_;
			}
		}
		
		return slength;
	}
	
	@Override
	public void setStyleBackgroundColor() {
		// set background color
		if (drawable_ == null) {
			bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
			if (bgColor_ != UIbase.COLOR_TRANSPARENT && slidingContainerView_ != null) {
				slidingContainerView_.setBackgroundColor(bgColor_);
			}
		}
	}
	
	@Override
	public void setStyleBackgroundImage(String imageSrc) {
		// The image is reloaded from CSS when imageSrc is non-empty or no gallery exists yet. An
		// empty imageSrc with a live gallery clears the background.
		if ((imageSrc != null && imageSrc.length() != 0) || slidingContainerView_ == null) {
			// set background image
			String backgrountImage = cssTable_.getBackgroundImage();
			if (backgrountImage != null && backgrountImage.length() > 0) {
				String urlPath;
				if (backgrountImage.trim().toLowerCase().startsWith("sys")) {
					urlPath = Utils.getUrlImgPath(backgrountImage);
				} else {
					urlPath = getUrlPath(backgrountImage);
				}
				drawable_ = FileUtil.getNoCacheDrawable(urlPath, this.getPage().context);

				if (drawable_ != null && slidingContainerView_ != null) {
					slidingContainerView_.setBackgroundDrawable(drawable_);
				}
			}
		} else {
			slidingContainerView_.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * parse length
	 * @param length the length of view
	 * @param width the width layout
	 * @return the int length
	 */
	private int parseLength(String length,int width) {
		// px
		int pxidx = length.indexOf("px");
		int ivalue = 0;
		if (pxidx != -1) {
			ivalue = Utils.getScreenWidthNum(Utils.parseToInt(length.substring(0, pxidx), 0));
		} else {
			// em
			pxidx = length.indexOf("em");
			if (pxidx != -1) {
				ivalue = Utils.getScreenWidthNum(Utils.parseToInt(length.substring(0, pxidx), 0));
			} else {
				// %
				pxidx = length.indexOf("%");
				if(pxidx != -1){
					ivalue = (int)( Utils.parseToInt(length.substring(0, pxidx), 0) * (width * 0.01) );
				} else {
					ivalue = Utils.getScreenWidthNum(Utils.parseToInt(length, 0));
				}
			}
		}
		return ivalue;
	}

}
