/*
 * Builds an Android ExpandableListView for a list element and fires page scripts when the user
 * stops scrolling at the bottom. The constructor reads attributes. setParent then finds the
 * header, item, expand and footer child views by their data-role. getView builds the widget,
 * attaches the header and footer views, and hands the item and expand templates plus the shared
 * ListDataManager to a ListViewAdapter. The anonymous scroll listener and the two position fields
 * share state across idle events, so that a first stop at the bottom and a repeated stop run
 * different scripts.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.listview.ListDataManager;
import com.welmerex.gaea.client.html.view.listview.ListViewAdapter;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class ListView extends DivView {
	/**
	 * Read from the use-selector attribute, default false; only when true does getView replace the
	 * platform's default list selector with the app drawable.
	 */
	private boolean useSelector;
	
	private ExpandableListView listview;
	/**
	 * Set in setParent from children whose data-role is listheader, listitem, listexpand or
	 * listfooter; each stays null when no child has that role, which getView, release and the show
	 * setters check.
	 */
	private DivView hdiv, itemdiv, expanddiv, fdiv;
	/**
	 * Created in getView, so it is null before the first getView and again after release.
	 */
	public ListViewAdapter viewAdapter;
	public android.view.View headerview, footerview;
	/**
	 * Current shown state; the show setters compare against it, so a repeated call with the same
	 * value does nothing.
	 */
	public boolean isFooterShow = true;
	public boolean isHeaderShow = true;
	/**
	 * Script text evaluated by the page's JavaScript engine; an empty string means no script runs.
	 */
	private String onscroll2_bottom;
	private String onscroll1_bottom;
	
	public ListView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes(){
		AttributeSet attr=getAttributes();
		// A case-insensitive display:none only clears the flag here; getView turns it into
		// View.GONE on the widget.
		if(attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_DISPLAY),"").equalsIgnoreCase("none")){
			isDisplay = false;
		}
		onscroll2_bottom = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSCROLL2_BOTTOM),"");
		onscroll1_bottom = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSCROLL1_BOTTOM),"");
		useSelector = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_USE_SELECTOR),false);
		getPage().isGridView = true;
	}
	
	@Override
	public void setParent(View pView){
		super.setParent(pView);
		// Relies on childViews_ holding one view per child element at the same index. If two
		// children share a role, the later one wins, and a role child that isn't a DivView fails
		// the cast.
		int n = pElement_.getElementCount();
		for(int i=0;i<n;i++){
			Element e = pElement_.getElement(i);
			String dr = e.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DATAROLE));
			if(dr!=null&&dr.equalsIgnoreCase("listheader")){
				hdiv = (DivView)childViews_.get(i);
			}else if(dr!=null&&dr.equalsIgnoreCase("listitem")){
				itemdiv = (DivView)childViews_.get(i);
			}else if(dr!=null&&dr.equalsIgnoreCase("listexpand")){
				expanddiv = (DivView)childViews_.get(i);
			}else if(dr!=null&&dr.equalsIgnoreCase("listfooter")){
				fdiv = (DivView)childViews_.get(i);
			}
		}
		// Only the item and expand templates are marked as in-list; the header and footer are not.
		setChildInList(itemdiv);
		setChildInList(expanddiv);
	}
	
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			// Width is always the full screen width, whatever the CSS says.
			size.width_ = Global.screenWidth_;
			return size.width_;
		case 1:
			// -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so once getLayoutParam
			// copies it, the list fills its parent's height.
			size.height_ = -1;
			return size.height_;
		default:
			return 0;
		}
	}
	
	public android.view.View getView(Context context){
		// Each call builds a new widget and replaces the reference kept in listview.
		listview=new ExpandableListView(context);
		if(isDisplay == false) listview.setVisibility(android.view.View.GONE);
		String backgrountImage = cssTable_.getBackgroundImage();
		this.drawable_ = null;
		if (backgrountImage != null && backgrountImage.length() > 0) {
			String urlPath = null;
			// Image names starting with "sys", ignoring case and surrounding spaces, resolve
			// through Utils.getUrlImgPath; other names resolve relative to the page through
			// getUrlPath.
			if(backgrountImage.trim().toLowerCase().startsWith("sys")){
				urlPath = Utils.getUrlImgPath(backgrountImage);
			}else{
				urlPath = getUrlPath(backgrountImage);
			}
			drawable_ = FileUtil.getBgDrawable(urlPath, Global.screenWidth_, Global.screenDrawH, context);
		}
		// A resolved image wins; the CSS background color is applied only when no drawable loaded
		// and the color isn't the transparent default.
		if(drawable_ != null)
		    listview.setBackgroundDrawable(drawable_);
		else{
			bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
			if(bgColor_ != UIbase.COLOR_TRANSPARENT) listview.setBackgroundColor(bgColor_);

		}
		
		// The header and footer are added before setAdapter, as older Android ListView releases
		// require.
		if(hdiv!=null){
			headerview = hdiv.getView(context);
			listview.addHeaderView(headerview);
		}
		
		if(fdiv!=null){
			footerview = fdiv.getView(context);
			listview.addFooterView(footerview);
		}
		
		// The adapter reads rows from the same dataManager that getDataManager exposes, and it
		// gets a back reference to this list through its list field.
		viewAdapter = new ListViewAdapter(context,dataManager);
		viewAdapter.setDivView(itemdiv,expanddiv);
		viewAdapter.list = this; 
		listview.setAdapter(viewAdapter);
		listview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		// A cache color hint of 0 (transparent) keeps the custom background visible while the list
		// scrolls.
		listview.setCacheColorHint(0);
		listview.setId(viewId);
		listview.setOnScrollListener(scrollListener);
		// Group clicks always go to the adapter; expand and child-click events are wired only when
		// an expand template exists.
		listview.setOnGroupClickListener(viewAdapter);
		if(expanddiv!=null)
			{
			listview.setOnGroupExpandListener(viewAdapter);
			listview.setOnChildClickListener(viewAdapter);			
			}
		
		// Zero divider height and a null group indicator remove the platform's default separators
		// and expand arrows.
		listview.setDividerHeight(0);
		listview.setGroupIndicator(null);
		if(useSelector) {
			listview.setSelector(R.drawable.listview_background);
		}
		return listview;		
	}
	
	public ViewGroup.LayoutParams getLayoutParam(){
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	public void release(){
		super.release();
		if(viewAdapter != null){
			viewAdapter.release();
			viewAdapter = null;
		}
		// The manager is cleared and then dropped, so getDataManager returns null after release.
		dataManager.clear();
		dataManager= null;
		listview = null;
		if(hdiv!=null) hdiv.release();
		if(itemdiv!=null) itemdiv.release();
		if(fdiv!=null) fdiv.release();
	}
	
	/**
	 * Created together with the view and shared with the adapter built in getView.
	 */
	private ListDataManager dataManager = new ListDataManager();
	public ListDataManager getDataManager(){
		return dataManager;
	}

	public void bindItemValue(String value, int itemid){
		
	}
	
	public void bindItemValue(String value){
		
	}
		
	public void setListBackground(String imageurl){
		
	}
	public void setDivider(String divider){
		
	}
	public void setDividerHeight(int height){
		
	}
	
	/**
	 * Does nothing before getView has made a footer, and in that case the flag stays unchanged.
	 * Hiding pulls the view up by its own content height and sets it GONE; for example, a footer
	 * 60 high gets top padding -60.
	 */
	public void setFooterShow(boolean isShow){
		if(footerview!=null&&isFooterShow!=isShow){
			isFooterShow = isShow;
			if(isFooterShow){
				footerview.setPadding(0, 0, 0, 0);
				footerview.setVisibility(android.view.View.VISIBLE);
			}else
			{
				footerview.setPadding(0, -fdiv.contentSize_.height_, 0, 0);
				footerview.setVisibility(android.view.View.GONE);

			}
		}
	}
	
	/**
	 * Same rule as setFooterShow, applied to the header view and hdiv's content height.
	 */
	public void setHeaderShow(boolean isShow){
		if((headerview!=null)&&(isHeaderShow!=isShow)){
			isHeaderShow = isShow;
			if(isHeaderShow){
				headerview.setPadding(0, 0, 0, 0);
				headerview.setVisibility(android.view.View.VISIBLE);
			}else
			{
				headerview.setPadding(0, -hdiv.contentSize_.height_, 0, 0);
				headerview.setVisibility(android.view.View.GONE);

			}
		}
	}	
	
	/**
	 * Walks the subtree depth first and marks every view as in-list; ImgView leaves also get their
	 * cached flag set.
	 */
	private void setChildInList(BlockView bView){
		if(bView!=null){
			bView.isInList = true; 
			for(View v:bView.childViews_){
				v.isInList = true;
				if (v instanceof BlockView) 
					setChildInList((BlockView)v);
				else if(v instanceof ImgView ){
					((ImgView)v).cached = true;
				}
			}
		}
	}
	/**
	 * Starts true; the constructor clears it when the element has display:none.
	 */
	boolean isDisplay = true;
	/**
	 * Acts only when the value changes, switching the widget between VISIBLE and GONE.
	 */
	public void setDisplay(boolean isDisplay){
		if(this.isDisplay != isDisplay){
			this.isDisplay = isDisplay;
			if(this.isDisplay)
				listview.setVisibility(android.view.View.VISIBLE);
			else listview.setVisibility(android.view.View.GONE);
		}
	}
	
	// First stop at the bottom runs onscroll1_bottom; stopping again at the same bottom position runs onscroll2_bottom
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only idle events are checked; scrolling and fling states are ignored.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// True when the last visible adapter position is the final one; the count includes
				// header and footer views, so with a footer this is the footer row.
				if(view.getLastVisiblePosition() == (view.getCount() - 1)){
					// The on-screen y of the last child lets the listener tell a new stop at the
					// bottom from a repeated stop at the same spot.
					android.view.View lastVisibleItemView = view.getChildAt(view.getChildCount()-1);			        
					
					int[] position = new int[2];
					lastVisibleItemView.getLocationOnScreen(position);
					int lastVisibleItem_y = position[1];
					
					// First stop at the bottom: remember the position and y, run onscroll1_bottom,
					// and return without the reset below, so that the next idle at the same spot
					// matches the branch that follows.
					if(view.getLastVisiblePosition()!= getLastVisiblePosition && lastVisiblePositionY != lastVisibleItem_y){
						getLastVisiblePosition = view.getLastVisiblePosition();
						lastVisiblePositionY  = lastVisibleItem_y;
						if(getPage().js_ != null && onscroll1_bottom != null && onscroll1_bottom.length()>0){
							try{
							getPage().js_.getContext().evaluateString(getPage().js_.getGlobalObj(), onscroll1_bottom, "onscroll1_bottom", 1, null);
							}catch(Exception jse){
								try {
									// Shows a script error as a JavaScript alert. Parentheses are
									// removed and single quotes escaped so the message fits inside
									// the quoted literal; for example, bad (x) 'y' becomes
									// alert('bad x \'y\'').
									getPage().js_.getContext().evaluateString(getPage().js_.getGlobalObj(), "alert('" + jse.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")  + "')", "javaScript", 1, null);
								} catch (Exception e) {
								}
							}
						}
						return;
					}else if(view.getLastVisiblePosition()== getLastVisiblePosition && lastVisiblePositionY == lastVisibleItem_y){
						if(getPage().js_ != null && onscroll2_bottom != null && onscroll2_bottom.length()>0)
							try{
								getPage().js_.getContext().evaluateString(getPage().js_.getGlobalObj(), onscroll2_bottom, "onscroll2_bottom", 1, null);
							}catch(Exception jse){
								try {
									getPage().js_.getContext().evaluateString(getPage().js_.getGlobalObj(), "alert('" + jse.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")  + "')", "javaScript", 1, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					}
				}
				// Reached after onscroll2_bottom runs, when the list is not at the bottom, or when
				// only one of position and y matches; resetting makes the next stop at the bottom
				// count as a first stop.
				getLastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		} 
	};	
	/**
	 * Shared across idle events by the scroll listener; 0 means no stop has been recorded.
	 */
	int getLastVisiblePosition = 0;
    int lastVisiblePositionY = 0;
	/**
	 * Returns the ExpandableListView typed as a ListView; null before getView and after release.
	 */
	public android.widget.ListView getListView() {
		return listview;
	}
}
