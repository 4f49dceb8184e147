package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * One page of the sliding container. Its index is assigned by the container each time it
 * renumbers.
 */
public class SlidingItemView extends BlockView{
	/** the child document */
	private HtmlDocument childDoc = null;
	/** the inner html */
	private String innerHtml = null;
	/** sliding item index */
	private int slidingItemIndex_ = 0;
	
	public SlidingItemView(Element pElem) {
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
		}
	}
	
	@Override
	public android.view.View getView(Context context) {
		android.view.View view = super.getView(context);
		return view;
	}
	
	/**
	 * get inner html
	 * @return inner html
	 */
	public String getInnerHtml() {
		// Built once from the element tree and cached. setInnerHtml overwrites the cache.
		if (innerHtml == null) {
			innerHtml = ViewUtils.getInnerHtml(pElement_);
		}
		return innerHtml;
	}
	
	/**
	 * set the inner html
	 * @param innerStr the inner html text
	 * @param context the context
	 */
	public void setInnerHtml(String innerStr, Context context) {
		if (innerStr == null) {
			return;
		}

		Log.i("==== set inner html ==== " + innerStr+" ====");
		innerHtml = innerStr;

		// The old content is torn down in order: Android views, then child views, then element
		// subtrees, then the element list, so nothing refers to stale elements during the reparse.
		if (mBodylayout != null) {
			mBodylayout.removeAllViews();
		}
		clearChildViews();
		
		int szz = pElement_.childElements.size();
		for (int i = 0; i < szz; i++) {
			pElement_.childElements.get(i).clear();
		}
		pElement_.childElements.clear();
		
		// parse xml
		String xml = parseXml(innerStr);

		// The previous child document is released before being replaced.
		if (childDoc != null) {
			childDoc.release();
		}
		childDoc = new HtmlDocument(this.getPage());
		childDoc.loadXHtml(xml);

		Element rootElement = childDoc.getRootElement();
		// When the root element is null, the item is left empty and no relayout runs.
		if (rootElement == null) {
			return;
		}
		
		int cnt = rootElement.getElementCount();
		for (int i = 0; i < cnt; i++) 
		{
			Element myELement = rootElement.getElement(i);
			myELement.pParentElement = pElement_;
			pElement_.childElements.add(myELement);
		}
		
		Element e = pElement_;
		int n = e.getElementCount();

		if(n >= 0) {
			for (int i = 0; i < n; ++i) 
			{
				View view= ViewFactory.create(e.getElement(i));
				if (view != null) {
					view.setParent(this);
					childViews_.add(view);
				}
			}
		}
		
		//judge all innerViews is not display
		boolean refresh = false;
		// refresh ends up true only when every child is hidden. In that case layout and image
		// loading are skipped. Empty content still triggers a relayout.
		if(innerHtml!=null && innerHtml.length()>0){
			int sz = childViews_.size();
			for (int i = 0; i < sz; i++) 
			{
				View v = childViews_.get(i);
				refresh = ViewUtils.isHiddenView(v);
				if(!refresh) {
					break;
				}
			}
		}
		//refresh the layout
		if(!refresh) {
			// A pop-up page gets a full relayout, while other pages relayout from this view.
			if(context instanceof PopPageActivity) {
				preferenceAllChanged(null,context);
			} else {
				preferenceChanged(null,maxWidth,0);
			}
			
			ArrayList<HttpReqInfo> imageReqs = getInnerImageReqs(this);
			if(imageReqs.size()>0) {
				HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(this.getPage().context);
				manager.startToLoadInnerImage(imageReqs);
			}
		}
	}
	
	/**
	 * get the inner images req
	 * @param view the view to search for images
	 * @return the image requests
	 */
	private ArrayList<HttpReqInfo> getInnerImageReqs(View view) {
		ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
		ViewUtils.getInnerImageReq(view, imageReqs);
		return imageReqs;
	}
	
	/**
	 * parse xml
	 * @param innerhtml the inner html text
	 * @return  xml text
	 */
	private String parseXml(String innerhtml) {
		String oldstr;
		// Reuses the old opening tag, and after the first set it comes from the previous child
		// document. "<slidingitem id="a"/>" plus "<div/>" gives "<slidingitem
		// id="a"><div/></slidingitem>".
		if(childDoc!=null) {
			oldstr = childDoc.getText();
		} else {
			oldstr = super.toXml();
		}
		
		int endindex = oldstr.indexOf(">");
		oldstr = oldstr.substring(0,endindex+1);
		if(oldstr.endsWith("/>")) {
			oldstr = oldstr.substring(0, oldstr.length()-2);
			oldstr += ">";
		}
		oldstr += innerhtml;
		oldstr += "</slidingitem>";
		
		return oldstr;
	}
	
	@Override
    public void setSize(int width, int height, Context context) {
		// The width is forced to the given value after the base sizing.
		super.setSize(width, height, context); 
		
		// set the width of sliding item
		contentSize_.width_ = width;
	}
	
	/**
	 * set sliding item index
	 * @param index sliding item index
	 */
	public void setSlidingItemIndex(int index) {
		this.slidingItemIndex_ = index;
	}
	
	/**
	 * get sliding item index
	 * @return sliding item index
	 */
	public int getSlidingItemIndex() {
		return slidingItemIndex_;
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// set contentWidth and contentHeight to layoutParams
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;
		return layoutParams_;
	}
	
	/**
	 * reset the width and height of sliding item 
	 * @param width the width of child view 
	 * @param height the height of sliding item
	 */
	public void reSetSize(int width, int height) {
		// Content size and layout params are set together, so getLayoutParam returns this same
		// size.
		contentSize_.width_ = width;
		contentSize_.height_ = height;
		
		layoutParams_.width = width;
		layoutParams_.height = height;
	}
	
}
