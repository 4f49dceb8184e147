/*
 * Renders a page navigation bar for a paged preview. The constructor reads the total page, current
 * page, first and next links and a base-url attribute from the element. getView inflates a bar
 * with first, previous, next, last and refresh buttons around a "current/total" label. Each button
 * calls doOpenWindow, which turns the button into a page number and type and posts a
 * PreviewFileEvent to the data manager module. The context stored by getView is the one
 * doOpenWindow posts with.
 */
package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;

public class PreviewPageBar extends View{
	
	public static final int INVALID_NUMBER = 99;
	
	int m_iTotalPage;
	int m_iCurPage;
	String m_HrefFirst;
	String m_HrefNext;
	String m_BaseUrl; 
	
	private Context context_;
	
	public PreviewPageBar(Element pElem){
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	void setPropertiesFromAttributes(){
		AttributeSet attrSet = getAttributes();
		m_iTotalPage = attrSet.getAttribute_Int(
				HtmlConst.attrIdToName(HtmlConst.ATTR_PAGE_TOTAL), 0);
		m_iCurPage = attrSet.getAttribute_Int(
				HtmlConst.attrIdToName(HtmlConst.ATTR_PAGE_CUR), 0);
		m_HrefFirst = attrSet.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_HREF_FIRST), "");
		m_HrefNext = attrSet.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_HREF_NEXT), "");	
	    m_BaseUrl = attrSet.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_BASEURL), "");	
	    
	    // Clamps the current page to 1..total; missing attributes default to 0, so with total 0
	    // the page is first raised to 1 and then lowered to 0.
	    if (m_iCurPage < 1)
	    	m_iCurPage = 1;
	    if (m_iCurPage > m_iTotalPage)
	    	m_iCurPage = m_iTotalPage;
	}
	
	/**
	 * @param axis: 0 for the width, 1 for the height.
	 */
	public int getPreferredSpan(int axis, Context cxt) {
		// The width is the full screen width and is also stored in size; the height is reported as
		// 40 while size.height_ is set to 0.
		switch (axis) {
		case 0:
			size.width_ = Global.screenWidth_;
			return Global.screenWidth_;
		case 1:
			size.height_ = 0;
			return 40;
		}
		return 0;
	}

	public int getAlignment(int axis, int parentViewAlignment) {
		return 1;
	}

	/**
	 * @return The LayoutParam for vg.
	 */
	public ViewGroup.LayoutParams getLayoutParam() {
		// Returns whatever size holds at the time of the call, so it reflects only the
		// getPreferredSpan calls made before it.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	public boolean doOpenWindow(int nBtnId) {

		// Returns false only when the view has no page; every other path, including the refresh
		// cases that post nothing, returns true.
		boolean rtnValue = false;
		HtmlPage page = getPage();
		if(page != null){
			int num = m_iCurPage;
			String type = m_BaseUrl;
			
	        // Button ids: 0 first, 1 previous, 2 next, 3 last, 4 refresh. For example, with
	        // current page 3, id 1 posts page "2" and id 3 posts the total. There is no bounds
	        // check here; the click listeners allow 0 and 1 only above page 1, and 2 and 3 only
	        // below the last page.
	        switch (nBtnId) {
	        case 0:  // first page
	        	num = 1;
	        	break;
	        case 1:  // previous page
	        	num--;
	        	break;
	        case 2:  // next page
	        	num++;
	        	break;
	        case 3:  // last page
	        	num = m_iTotalPage;
	        	break;
	        case 4:  // refresh
	        	// Refresh keeps the current page number and changes only the type. Base "1"
	        	// becomes "0", and base "0" becomes "1" unless the next link is also "0". Base "3"
	        	// is posted unchanged unless the next link is "3". An empty next link posts
	        	// nothing.
	        	if(m_HrefNext == null || m_HrefNext.length() <= 0){
	        		return true;
	        	}
	        	if ("1".equalsIgnoreCase(m_BaseUrl))
	        	{
	        		type = "0";
	        	}else if ("0".equalsIgnoreCase(m_BaseUrl))
	        	{
	        		if (!m_HrefNext.equalsIgnoreCase(m_BaseUrl))
	        		{
	        			type = "1";
	        		}else
	        		{
	        			return true;
	        		}
	        	}
	        	else if ("3".equalsIgnoreCase(m_BaseUrl))
	        	{
	        		if (m_HrefNext.equalsIgnoreCase(m_BaseUrl))
	        			return true;
	        	}
	        	break;
	        default:
	        	break;
	        }
			// The event always carries the first-page link as its url, with the chosen page number
			// and type attached.
			PreviewFileEvent event = new PreviewFileEvent();
			event.appid_ = page.appid_;
			event.htmlPageUniqueIdentifier_ = "";
			event.isShowNCView_ = true;
			event.type_ = type;
			event.pageNum_ = String.valueOf(num);
			event.url_ = m_HrefFirst;
			event.target_ = 0;
			EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, context_);
			rtnValue = true;
		}
		
		return rtnValue;
	}
	/** Create the view. */
	public android.view.View getView(Context cxt) {
		context_ = cxt;
		LayoutInflater inflater = (LayoutInflater) cxt
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.pagebarpreview, null);
	    
		linearLayout.setBackgroundResource(R.drawable.menubarbg_preview);
		
		ImageView ispreviewButton = (ImageView) linearLayout.findViewById(R.id.left);
		ImageView ipreviousButton = (ImageView) linearLayout.findViewById(R.id.left2);
		ImageView inextButton = (ImageView) linearLayout.findViewById(R.id.right2);
		ImageView ibutton2 = (ImageView) linearLayout.findViewById(R.id.right);
		ImageView irefreshButton = (ImageView) linearLayout.findViewById(R.id.refresh);
		
		ispreviewButton.setBackgroundResource(R.drawable.button_first_pre);
		ispreviewButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {			
				// The first and previous buttons do nothing on page 1.
				if(m_iCurPage > 1){
					doOpenWindow(0);
				}
			}
		});
		
		ipreviousButton.setBackgroundResource(R.drawable.button_prevous_pre);
		ipreviousButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {				
				if(m_iCurPage > 1){
					doOpenWindow(1);
				}
			}
		});
		TextView tView2 = (TextView)linearLayout.findViewById(R.id.textview);
		tView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView2.setSingleLine(true);
		tView2.setHorizontallyScrolling(true);
		// The label is set once at creation, for example "3/10"; the buttons here only post events
		// and do not change it.
		tView2.setText(m_iCurPage + "/" + m_iTotalPage);
		tView2.setTextSize(Global.getGlobal().fontSize_);
		tView2.setGravity(Gravity.CENTER_VERTICAL);
		tView2.setTextColor(Color.WHITE);
		
		inextButton.setBackgroundResource(R.drawable.button_next_pre);
		inextButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				
				// Next and last do nothing once the current page reaches the total.
				if(m_iCurPage < m_iTotalPage){
					doOpenWindow(2);
				}
			}
		});
		
		ibutton2.setBackgroundResource(R.drawable.button_last_pre);
		ibutton2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				
				if(m_iCurPage < m_iTotalPage){
					doOpenWindow(3);
				}
			}
		});
		
		irefreshButton.setBackgroundResource(R.drawable.button_refresh_pre);
		irefreshButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				doOpenWindow(4);
			}
		});
		irefreshButton.setPadding(8, 0, 0, 2);
		linearLayout.setId(viewId);
		return linearLayout;
	}
	
}
