/*
 * Builds the page navigation bar for a paged file preview from its element's attributes, and turns
 * taps on it into preview requests. The constructor reads the page count, current page, links and
 * view type once. getView then either inflates its own bar or reuses the footer bar of an image
 * viewer activity, and wires each button to doOpenWindow. doOpenWindow and sendHttpRequest post a
 * PreviewFileEvent through EventManager, using the context saved by getView. getView therefore has
 * to run before any request is sent. getPreferredSpan fills the size that getLayoutParam later
 * reports.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class PageBarpreview extends View {
	private Context context_;
	String m_HrefFirst;
	String m_HrefNext;
	String m_BaseUrl;
	public int m_iTotalPage;
	public int m_iCurPage;
	public PageBarpreview(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}
	protected void finalize() throws Throwable {
		super.finalize();
	}
	void setPropertiesFromAttributes() {
		AttributeSet attrSet = getAttributes();
		
		m_iTotalPage = attrSet.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_PAGE_TOTAL), 0);
		m_iCurPage = attrSet.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_PAGE_CUR), 0);
		m_HrefFirst = attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF_FIRST), "");
		m_HrefNext = attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF_NEXT), "");
		
		m_BaseUrl = attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BASEURL), "");
		// Clamps the current page into 1..total, in that order. A total of 5 with a current page
		// of 9 gives 5. A total of 0 ends at 0, because the upper clamp runs last.
		if(m_iCurPage < 1) {
			m_iCurPage = 1;
		}
		if(m_iCurPage > m_iTotalPage) {
			m_iCurPage = m_iTotalPage;
		}
		// The dialog's selection starts at the current page and is 1-based, like the page numbers.
		currentSel = m_iCurPage;
		// One label per page, in page order, so index i of the single-choice list stands for page
		// i+1.
		pageNumber = new String[m_iTotalPage];
		for(int ii = 0; ii < m_iTotalPage; ii++){
			pageNumber[ii] = "第"+(ii+1)+"页";
		}
	}
    /**
     * Axis 0 is width and axis 1 is height. Each result is also stored in size, which
     * getLayoutParam copies into the layout params. Inside the image preview the bar takes no
     * space, because it is drawn in the activity's own footer instead.
     */
    public int getPreferredSpan(int axis,Context pContext){
        int span = 0;
        switch (axis) {
        	case 0:
        		if(getPage().previewimage)
        			size.width_ = 0;
        		else
        			size.width_ = Global.screenWidth_;
        		span = size.width_;
        		break;
        	case 1:
        		if(getPage().previewimage)//打开图片preview后的最下方工具条
        			size.height_ = 0;
        		else
        			size.height_ = Utils.getAnScreenHeightNum(50);
        		span = size.height_;
        		break;
        }
        return span;
    }
	/**
	 * Returns false only when there is no page. Otherwise it posts one preview event for the
	 * target page and returns true, or returns true early when a view switch is skipped.
	 */
	public boolean doOpenWindow(int actionType){
		boolean result = false;
		HtmlPage pPage = this.getPage();
		if (pPage != null) {
			int pageNum = this.m_iCurPage;
			String type = this.m_BaseUrl;
			// Cases 1 and 2 do not bound pageNum. The click listeners in getView only call them
			// when a previous or next page exists.
			switch (actionType) {
			case 0: //第一页
				pageNum = 1;
				break;
			case 1: //上一页
				pageNum--;
				break;
			case 2: //下一页
				pageNum++;
				break;
			case 3: //最后一页
				pageNum = this.m_iTotalPage;
				break;
			case 5: //换页
				pageNum = this.currentSel;
				break;
			// The view type travels in m_BaseUrl. Type "1" becomes "0". Type "0" becomes "1"
			// unless m_HrefNext equals it. Type "3" is kept as it is. An empty m_HrefNext posts
			// nothing.
			case 4: //切换视图			
				if(m_HrefNext==null || m_HrefNext.length()<=0) {
					return true;
				}
				if("1".equalsIgnoreCase(this.m_BaseUrl)){
					type="0";
				} else if("0".equalsIgnoreCase(this.m_BaseUrl)){
					if(this.m_HrefNext.equalsIgnoreCase(this.m_BaseUrl))  //地址相同时不切换
						return true;
					else
						type="1";
				} else if("3".equalsIgnoreCase(this.m_BaseUrl)){
					if(this.m_HrefNext.equalsIgnoreCase(this.m_BaseUrl))  //地址相同时不切换
						return true;
				} 
			// Case 4 has no break, so it falls into default and then posts the event with the
			// possibly changed type.
			default:
				break;
			}
			// The request always carries m_HrefFirst as the url, and the page to show is passed as
			// pageNum_.
			PreviewFileEvent jumpToEvt = new PreviewFileEvent();
			jumpToEvt.appid_ = pPage.appid_;
			jumpToEvt.htmlPageUniqueIdentifier_="";
			jumpToEvt.isShowNCView_=true;
			jumpToEvt.type_ = type;
			jumpToEvt.pageNum_ = String.valueOf(pageNum);
			jumpToEvt.url_ = m_HrefFirst;
			jumpToEvt.target_ = 0;
			jumpToEvt.pushidentifier_ = pPage.pushidentifier_;
			EventManager.getInstance().postEvent(
					1, jumpToEvt, context_);
			result = true;
		}
		return result;
	}
	
    public int getAlignment(int axis, int direction){
        return 1;
    }
    @Override
    public ViewGroup.LayoutParams getLayoutParam() {
        layoutParams_.width = size.width_;
        layoutParams_.height = size.height_;    
        return layoutParams_;
    }
    
   
    
	/**
	 * Saves context for later posts. In image preview mode the context must be an
	 * ImageViewActivity holding the imagefooterbar layout, and null is returned because that bar
	 * is already on screen.
	 */
	public android.view.View getView(Context context){
		this.context_ = context;
		LinearLayout v;
		int totalPage_ = this.m_iTotalPage;
		if(getPage().previewimage){//打开图片preview后的最下方工具条
			ImageViewActivity imageViewActivity = (ImageViewActivity)context;
			v = (LinearLayout) imageViewActivity.findViewById(R.id.imagefooterbar);	
			// With a single page, the footer is hidden and left unwired unless m_HrefNext is "0".
			if(totalPage_==1 && m_HrefNext!=null && !m_HrefNext.equals("0")){
				v.setVisibility(android.view.View.GONE);
				return null;
			}
		}else{
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (LinearLayout) li.inflate(R.layout.pagebarpreview, null);
			v.setBackgroundResource(R.drawable.menubarbg_preview);
		}
		
		ImageView firstpage_ = (ImageView)v.findViewById(R.id.left);
		ImageView previouspage_ = (ImageView)v.findViewById(R.id.left2);
		ImageView nextpage_ = (ImageView)v.findViewById(R.id.right2);
		ImageView lastpage_ = (ImageView)v.findViewById(R.id.right);
		ImageView refreshpage_ = (ImageView)v.findViewById(R.id.refresh);	
		// Type "3" has no view-switch button.
		if (m_BaseUrl.equals("3")) {
			refreshpage_.setVisibility(android.view.View.GONE);
		}
		
		TextView tView2 = (TextView)v.findViewById(R.id.textview);
		firstpage_.setBackgroundResource(R.drawable.button_first_pre);
		firstpage_.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// First and previous do nothing on page 1, and next and last do nothing on the
				// final page. So doOpenWindow never receives a page outside 1..total from these
				// buttons.
				if (m_iCurPage > 1) {
					doOpenWindow(0);
				}
			}
		});
		
		previouspage_.setBackgroundResource(R.drawable.button_prevous_pre);
		previouspage_.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (m_iCurPage > 1) {
					doOpenWindow(1);
				}
			}
		});
		tView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView2.setSingleLine(true);
		tView2.setHorizontallyScrolling(true);
		tView2.setText(m_iCurPage+"/"+totalPage_);
		tView2.setTextSize(Global.getGlobal().fontSize_);
		tView2.setGravity(Gravity.CENTER_VERTICAL); //垂直居中
		tView2.setTextColor(Color.WHITE);
		if (tView2 != null) {
			tView2.setOnClickListener(new android.view.View.OnClickListener() {
			 @Override
			 public void onClick(android.view.View v) {
				// Tapping the "cur/total" label opens a page picker. Its OK button jumps to the
				// chosen page through doOpenWindow(5).
				Dialog dialog = onCreateDialog(context_,pageNumber);
				dialog.show();
			 }
			});
		}
		
		nextpage_.setBackgroundResource(R.drawable.button_next_pre);
		nextpage_.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (m_iCurPage < m_iTotalPage) {
					doOpenWindow(2);
				}
			}
		});
		lastpage_.setBackgroundResource(R.drawable.button_last_pre);
		lastpage_.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (m_iCurPage < m_iTotalPage) {
					doOpenWindow(3);
				}
			}
		});
		
		if(getPage().previewimage){
			refreshpage_.setBackgroundResource(R.drawable.button_refresh_pre);
		}else{  //pageview下的NCview/第一页上方工具条
			refreshpage_.setBackgroundResource(R.drawable.button_preview_to_img);
		}
		refreshpage_.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				doOpenWindow(4); 
			}
		});
		
		refreshpage_.setPadding(8, 0, 0, 2);
		
		v.setId(this.viewId);
		
	   //上一页，背景预览 
		int pageNum = m_iCurPage -1;
	    // Sends background requests for the pages on either side of the current one, when they
	    // exist. For page 1 of 3 only page 2 is requested.
	    if (pageNum >= 1 && pageNum <= m_iTotalPage)
	    	sendHttpRequest(pageNum,true);
	    
	   //下一页，背景预览 
		pageNum = m_iCurPage +1;
	    if (pageNum >= 1 && pageNum <= m_iTotalPage)
	    	sendHttpRequest(pageNum,true);
	    	    
		if (getPage().previewimage)
	    	return null;
	    return v;
	}
	
	public final static int INVALID_NUMBER =99;
    private String[] pageNumber = null; // 页码
    private int currentSel = 0; // 当前选中项
	/**
	 * Resets currentSel to the current page each time the dialog is built, so a choice cancelled
	 * earlier is not reused. The preselected row is m_iCurPage-1 because the rows are 0-based.
	 */
	protected Dialog onCreateDialog(Context context,String[] items) {
		String selecttitle ="请选择";
		String ok ="确定";
		String cancel ="取消";
		currentSel = m_iCurPage;
		
		return new AlertDialog.Builder(context)
				
				.setIcon(R.drawable.msgbox_info)
				
				.setTitle(selecttitle)
				
				.setSingleChoiceItems(items,m_iCurPage-1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Converts the 0-based row to a 1-based page. Row 2 gives page 3,
								// which doOpenWindow(5) then uses.
								currentSel = whichButton+1;				
							}
						})
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								doOpenWindow(5);
							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.create();
	}
	
	/**
	 * Unlike doOpenWindow, this keeps the current type and marks the event as a background
	 * preview.
	 */
	private void sendHttpRequest(int pageNum,boolean isBackGroundPreview){
		HtmlPage pPage = getPage();
		
		PreviewFileEvent jumpToEvt = new PreviewFileEvent();
		jumpToEvt.appid_ = pPage.appid_;
		jumpToEvt.htmlPageUniqueIdentifier_="";
		jumpToEvt.isShowNCView_=true;
		jumpToEvt.type_ = m_BaseUrl;
		jumpToEvt.pageNum_ = String.valueOf(pageNum);
		jumpToEvt.url_ = m_HrefFirst;
		jumpToEvt.target_ = 0;
		jumpToEvt.isBackGroundPreview_=isBackGroundPreview;
		jumpToEvt.pushidentifier_ = pPage.pushidentifier_;
		EventManager.getInstance().postEvent(
				1, jumpToEvt, context_);
	}
}
