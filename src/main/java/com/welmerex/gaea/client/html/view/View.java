/*
 * Base node of the HTML engine's render tree: each view wraps a parsed Element, registers itself
 * in its page's id, name and tag lookup lists, and builds its CSS property map from the page
 * stylesheet when it is attached to a parent. Model sizes kept in size, layoutParams_ and
 * BlockView.contentSize_ are turned into native Android widgets found again by viewId.
 * preferenceChanged, changeViewHeight and preferenceAllChanged re-lay out the nearest suitable
 * block and push any height change up through ancestor blocks and their native containers. On
 * pop-up pages the global resolution is switched to the root view's content size and passed back
 * its saved values before each return. The element must be set before the page maps are used, and
 * setParent must run after the parent's own CSS is resolved, because inherited font keys are
 * copied from it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.base.engine.view.PoppageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.AttributeFont;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class View {
	/**
	 * Returns true for exactly seven tag ids, compared by equality; any other id, including the 0
	 * that getTagType gives for a view without an element, returns false.
	 */
	public static boolean isFullScreenView(int tagId) {
		return tagId == HtmlConst.TAG_HOMEPAGE ||
			   tagId == HtmlConst.TAG_JIUGONG ||
			   tagId == HtmlConst.TAG_RECORD || 
			   tagId == HtmlConst.TAG_TABHOST ||
			   tagId == HtmlConst.TAG_PREVIEW ||
			   tagId == HtmlConst.TAG_NEWJIUGONG || 
			   tagId == HtmlConst.TAG_LIST;
	}
	
	/**
	 * Parsed element behind this view; release() sets it to null, after which getPage returns null
	 * and getTagType returns 0.
	 */
	protected Element pElement_;
	/**
	 * Assigned only through setParent; it stays null for the root, and that null ends every upward
	 * walk in this class.
	 */
	public View pParentView_;
	protected boolean isVisible_;
	public boolean isDisabled_;
	protected boolean isInitial_;
	
	/**
	 * Reused object: getLayoutParam overwrites its width and height from size on every call, so
	 * values stored by setLayoutParams last only until the next getLayoutParam call.
	 */
	public ViewGroup.LayoutParams layoutParams_;
	public int viewWidth_;
	public int viewHeight_;
	
	public boolean isFocus_;
	public boolean isReadOnly_;
	public int style_;
	public int bgColor_;
	public String name_;
	
	public String id_;
	public String value_;
	public String defaultValue_;
	public String type_;
	
	public String showscroll_;
	
	/**
	 * Resolved CSS properties, filled by pushStyleTable in cascade order so that a later put
	 * replaces an earlier value; the finished map is handed to cssTable_.beginCSS.
	 */
	public HashMap<String, String> hCSS_;
	public CSSTable cssTable_;
	/**
	 * preferenceChanged climbs ancestors until it reaches a view whose maxWidth equals
	 * Global.screenWidth_; setCSSDisplay passes this value as the width argument.
	 */
	public int maxWidth;
	/**
	 * Written by setNeedReconstruct, which always forces true on every ancestor whatever value the
	 * view itself receives.
	 */
	public boolean needReconstruct;
	
	public boolean isAllVisible_;
	public boolean isInList;
	
	public int location_x;                //in layout, it has location info
	public int location_y;
	
	/**
	 * Taken from Utils.getViewId and used as the native widget id, so findViewById(getViewId())
	 * finds the widget built for this view and getParentByViewID maps a native container back to
	 * its model ancestor.
	 */
	public int viewId;
	public int getViewId(){ return viewId;}
	
	public int headerOrfooterHeight = -1;
	public ArrayList<View> getChilds(){ return null; }
	
	public void refreshUI(){ }
	public int align_ = -1;
	/**
	 * Starts at 0x0; setSize can only shrink it, and getLayoutParam copies it into layoutParams_.
	 */
	public Size size = new Size(0, 0);
	
	/**
	 * putView runs before cssTable_ is created and reaches the page through pElem, so a view with
	 * an id, name or tag needs a page that getPage can find at construction time.
	 */
	public View(Element pElem)
	{
		pElement_ = pElem;
		pParentView_ = null;
		isDisabled_ = false;
		isInitial_ = false;
		hCSS_ = new HashMap<String, String>();
		putView();
		cssTable_ = new CSSTable();
		viewWidth_ = 0;
		viewHeight_ = 0;
		style_ = 0;
		bgColor_ = UIbase.COLOR_Black;
		viewId = Utils.getViewId();
		layoutParams_ = new ViewGroup.LayoutParams(0, 0);
	}
	/**
	 * Unlike the other constructor this one does not call putView, so the view cannot be found
	 * through the page's id, name or tag lists until putView is called; the boolean only selects
	 * this overload.
	 */
	public View(Element pElem,boolean isNewOper)
	{
		pElement_ = pElem;
		pParentView_ = null;
		isFocus_ = false;
		isDisabled_ = false;
		isReadOnly_ = false;
		hCSS_ = new HashMap<String, String>(0);
		cssTable_ = new CSSTable();
		viewId = Utils.getViewId();
		layoutParams_ = new ViewGroup.LayoutParams(0, 0);
	}
	
	public View getParent(){return pParentView_;}
	/**
	 * A view without an element reports tag 0.
	 */
	public int getTagType(){ return pElement_==null?0:pElement_.getTagId();}
	
	/*
	 * set this as current view or point to parent   
	 */
	public boolean setCtrlFocus(View pView)
	{
		// Rejects null and disabled views; otherwise it marks the given view focused and records
		// it on the page, without clearing isFocus_ on any view that was focused before.
		if (pView == null || pView.isDisabled_ == true){
			return false;
		}else{
			pView.isFocus_ = true;
			HtmlPage page = getPage();
			page.pFocusView_ = pView;
			return true;
		}
	}
	
	public void setParent(View parent)
	{
		// The parent is stored first because pushStyleTable copies inherited font keys from
		// pParentView_.hCSS_, and only the completed map is handed to beginCSS.
		pParentView_ = parent;
		pushStyleTable(this.pElement_);
		cssTable_.beginCSS(hCSS_);
	}
	
	/*
	 *return the control is need!
	 */
	public int getPreferredHeight(int width)
	{
		// Base views ask for no height; subclasses override this.
		return 0;
	}
	
	/*
	 * return the length
	 */
	public int getPreferredSpan(int axis,Context context){
		// Axis 1 returns viewHeight_, any other axis viewWidth_; the context is not read.
		return (axis==1)?viewHeight_:viewWidth_;
	}
	
	/*
	 * get the min
	 */
	public int getMinimumSpan(int axis){
		return 0;
	}
	
	/*
	 * get the max
	 */
	public int getMaximumSpan(int axis){
		// Axis 0 caps at 1000, any other axis at 10000.
		return (axis==0)?1000:10000;
	}
    
    /**
     * Whole-page refresh for pop-up pages: it clears the page's lastLink, climbs from child (or
     * this) to the HTML tag or the root, re-lays out that block at the pop-up root's content size,
     * refreshes every pop view through the adapter, then passes the saved screen size back to
     * changeResolution.
     */
    public void preferenceAllChanged(View child,Context context)
    {
        if(getPage()!=null)
            getPage().lastLink = null;
        PoppageViewAdapter adapter = (PoppageViewAdapter)EngineUtils.getPageAdapter(getPage().context);
        View pView = child!=null?child:this;
        while(pView.getTagType() != HtmlConst.TAG_HTML&&pView.getParent()!=null){
            
            pView = pView.getParent();
        }
        
        int popPageWidth = ((BlockView)getPage().rootView_).contentSize_.width_;
        int popPageHeight = ((BlockView)getPage().rootView_).contentSize_.height_;
        
        // The layout below reads Global.screenWidth_ and screenHeight_; these saved values are
        // passed back to changeResolution at the end so the earlier resolution is restored.
        int widthBak = Global.screenWidth_;
        int heightBak = Global.screenHeight_;
        
        Global.getGlobal().changeResolution(true,popPageWidth,popPageHeight,context);
        
        BlockView pageView = (BlockView)pView;
        // Cached content sizes are cleared through the whole block subtree before setSize, so the
        // new size is computed from scratch with the pop-up width and height 0.
        pageView.clearContentSize();
        childViewPreferenceChanged(pageView);
        pageView.setSize(Global.screenWidth_,0,context);
        pageView.setVisableSize(new Size(Global.screenWidth_,Global.screenHeight_));
        
        adapter.refreshAllPopView();
        
        Global.getGlobal().changeResolution(true,widthBak,heightBak,context);
        
        Log.i("end   to refresh poppage html view="+System.currentTimeMillis());
    }
    
	/**
	 * Incremental relayout after a view changes. It stops at once when there is no page or the
	 * page's beignPreferenceChange flag is set. Otherwise it picks the widest enclosing block,
	 * recomputes its model size and rebuilds its native widget. When the height changes, the
	 * difference is added to ancestor content sizes and applied to native layouts up to the body,
	 * header or footer, and finally the body layout is resized. The HTML root takes a full adapter
	 * refresh instead.
	 */
	public void preferenceChanged(View child, int width, int height)
	{
		//if the page is refreshing,not need refresh again.
	    HtmlPage thisPage = getPage();
	    boolean gmapNeedInit = true;
		if(thisPage==null||thisPage.beignPreferenceChange)
			return;
		
		HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(getPage().context);
		thisPage.lastLink = null;
		
		Context c = thisPage.context;
		
		View pView = child!=null?child:this;
		// Marks the chosen view, all its ancestors and all its descendants for reconstruction
		// before any layout work starts.
		setNeedReconstruct(pView,true);
		
		boolean isPopPage = false;
		int popPageWidth = 0;
		int popPageHeight = 0;
		// A width that differs from the screen width, or a sliding item, starts the search one
		// level up. For example, setStyleBackgroundColor passes 0, so unless the screen width is 0
		// the parent is used.
		if(width != Global.screenWidth_||pView.getTagType() == HtmlConst.TAG_SLIDINGITEM)
		{
			pView = pView.getParent();
		}
        int widthBak = Global.screenWidth_;
        int heightBak = Global.screenHeight_;
        
		// Inside a pop-up activity the layout runs at the root view's content size; every return
		// below passes widthBak and heightBak back to changeResolution first.
		if(c instanceof PopPageActivity)
		{
			isPopPage = true;
			popPageWidth = ((BlockView)thisPage.rootView_).contentSize_.width_;
	        popPageHeight = ((BlockView)thisPage.rootView_).contentSize_.height_;
	        Global.getGlobal().changeResolution(true,popPageWidth,popPageHeight,c);
		}
		
		//the max width view may be table,its parent may be the same with it(when offset is null , the width is same).
        while(pView.maxWidth != Global.screenWidth_&&pView.getParent()!=null)
        {
            pView = pView.getParent();
        }
		
		// Read before the relayout so that the height change can be computed afterwards.
		int oldheight = pView.getLayoutParam().height;
		int newheight;
		int hoffset;
		int bodyheight;
		
		//if refresh the page root view(all the page),refresh it simply.
		BlockView pageView;
		// The view reached here is cast to BlockView, so the climb above must end on a block.
		pageView = (BlockView)pView;
		
		// The root HTML view is refreshed in full through the adapter and the incremental path
		// below is skipped.
		if(pageView.getTagType()==HtmlConst.TAG_HTML)
		{
			adapter.refreshAllView();
			Log.i("end   to refresh html view="+System.currentTimeMillis());
			if(isPopPage)
				Global.getGlobal().changeResolution(true,widthBak,heightBak,c);
			return;
		}
		// Clears the cached content sizes of this block subtree and lays it out again at screen
		// width, with height 0 passed as a size argument.
		pageView.clearContentSize();
		childViewPreferenceChanged(pageView);
		pageView.setSize(Global.screenWidth_,0,c);
		pageView.setVisableSize(new Size(Global.screenWidth_,Global.screenHeight_));
		
		newheight = pView.getLayoutParam().height;
		
		// Only a height change requires resizing native ancestors. For example, old 200 and new
		// 260 give hoffset 60.
		if(oldheight!=newheight)
		{
			hoffset = newheight-oldheight;		
			android.view.View view = ((android.app.Activity)c).findViewById(pageView.getViewId());
	        if(view==null){        	
	        	if(isPopPage)
	        		Global.getGlobal().changeResolution(true,widthBak,heightBak,c);
	        	return;
	        }
            ViewGroup.LayoutParams pageParams = view.getLayoutParams();
            pageParams.height = newheight;
            view.setLayoutParams(pageParams);
		            
            // A native parent whose id is below 100 is resized to the new height as well; parents
            // with larger ids are left as they are.
            ViewGroup viewPar = (ViewGroup)view.getParent();
	        if(viewPar!=null&&viewPar.getId()<100)
	        {
	        	ViewGroup.LayoutParams params = viewPar.getLayoutParams();
		        params.height = newheight;
		        viewPar.setLayoutParams(params);
	        }
	        
	        // A sliding container's gallery is cleared and refilled; every other block widget is
	        // treated as a LinearLayout, emptied and rebuilt.
	        if(pageView.getTagType() == HtmlConst.TAG_SLIDINGCONTAINER)
	        {
	        	CustomGallery gView = (CustomGallery)view;
	        	gView.setAdapter(null);
	        	((SlidingContainerView)pageView).getView(c, gView);
	        }else{
	        	LinearLayout lView = (LinearLayout)view;
				// If the activity's map view sits inside the layout about to be emptied, it is
				// detached first so removeAllViews does not take it along; if it lies elsewhere,
				// gmapNeedInit becomes false and initGmapView is skipped at the end.
				if(getPage().context instanceof GMapActivity){
					GMapActivity activity = (GMapActivity)getPage().context;
					if(activity.getGmapView()!=null){
						MapView v = activity.getGmapView().getMapView();						
						android.view.ViewParent p = v.getParent();
						while(p!=null&&p!=lView)
							p = p.getParent();
						if(p!=null&&p==lView){
							((ViewGroup)v.getParent()).removeView(v);
						}else{
							gmapNeedInit = false;
						}
					}
				}	        	
	        	lView.removeAllViews();
		        pageView.releaseOnlyView();
	            pageView.getView(c, lView);
	        }
	            
            // Adds hoffset to the content height of every ancestor block up to and including the
            // first body, footer or header; with hoffset 60, each of them grows by 60.
            View block = pageView.getParent();
            while(block!=null)
            {
                Size contentSize_ = ((BlockView)block).contentSize_;
                contentSize_.height_ += hoffset;
                
                if(block.getTagType() == HtmlConst.TAG_BODY||block.getTagType() == HtmlConst.TAG_FOOTER||block.getTagType() == HtmlConst.TAG_HEADER)
                    break;
                block = block.getParent();
            }
            
            // The block's own widget was already resized above, so the native walk starts at its
            // parent unless the block is itself the body, header or footer.
            if(pageView.getTagType() != HtmlConst.TAG_BODY&&pageView.getTagType() != HtmlConst.TAG_FOOTER&&pageView.getTagType() != HtmlConst.TAG_HEADER)
            {
                pageView = (BlockView)pageView.getParent();
            }
            
           // Visible body height, taken from the pop-up height or Global.screenDrawH; the header
           // and footer cases below subtract hoffset from it.
           if(isPopPage)
        	   bodyheight = adapter.getBodyVisibleHeight(popPageHeight);
            else
               bodyheight = adapter.getBodyVisibleHeight(Global.screenDrawH);
            
            // Ancestors without a native widget are skipped. The body stores its height in adapter
            // area 5 and stops; the header (area 0) and footer (area 1) store and apply their
            // height and stop. Any other block resizes its widget, and its parent too when that
            // parent's id is below 100.
            while(pageView!=null)
            {
                
                android.view.View tview = ((android.app.Activity)c).findViewById(pageView.getViewId());
                if(tview==null ){
                    pageView = (BlockView)pageView.getParent();
                    continue;
                }
                
                ViewGroup.LayoutParams lp = tview.getLayoutParams();
                int nwheight = pageView.getLayoutParam().height;
                
                if(pageView.getTagType() == HtmlConst.TAG_BODY)
                {
            		adapter.setAreaHeight(5,nwheight);
                	break;
                }
                if (pageView.getTagType() == HtmlConst.TAG_HEADER)
                {
            		adapter.setAreaHeight(0, nwheight);
            		// A taller header leaves less visible body: a bodyheight of 800 with a header
            		// 40 taller becomes 760.
            		bodyheight -= hoffset;
                    lp.height = nwheight;
                    tview.setLayoutParams(lp);
                    break;
                }
                if (pageView.getTagType() == HtmlConst.TAG_FOOTER)
                {
                	adapter.setAreaHeight(1, nwheight);
                    bodyheight -= hoffset;
                    lp.height = nwheight;
                    tview.setLayoutParams(lp);
                    break;
                }
                
                lp.height = nwheight;
                tview.setLayoutParams(lp);
                
                ViewGroup v = ((ViewGroup)tview.getParent());
                if(v!=null)
                {
                	int vid = v.getId();
                    if(vid<100)
	                {
	                	ViewGroup.LayoutParams params = v.getLayoutParams();
	        	        params.height = pageView.getLayoutParam().height;
	        	        v.setLayoutParams(params);
	                }
                }
                pageView = (BlockView)pageView.getParent();
            }
            // The body layout takes the larger of the visible height and the stored body area
            // height; visible 760 with content 600 gives 760.
            thisPage.WholeBodyH = Math.max(bodyheight, adapter.getAreaHeight(5));
            
            //Update the body layout
            LinearLayout bodyLayout = (LinearLayout)((android.app.Activity)c).findViewById(adapter.getBodyView().getViewId());
            ViewGroup.LayoutParams lp = bodyLayout.getLayoutParams();
            lp.height = thisPage.WholeBodyH;
            bodyLayout.setLayoutParams(lp);
		}else{
			// Height unchanged: only the widget's contents are rebuilt and no ancestor is resized.
			android.view.View view = ((android.app.Activity)c).findViewById(pageView.getViewId());
	        if(view==null){
	        	if(isPopPage)
	        		Global.getGlobal().changeResolution(true,widthBak,heightBak,c);
	        	return;
	        }
	        if(pageView.getTagType() == HtmlConst.TAG_SLIDINGCONTAINER)
	        {
	        	CustomGallery gView = (CustomGallery)view;
	        	gView.setAdapter(null);
	        	((SlidingContainerView)pageView).getView(c, gView);
	        }else{
	        	LinearLayout lView = (LinearLayout)view;
				if(getPage().context instanceof GMapActivity){
					GMapActivity activity = (GMapActivity)getPage().context;
					if(activity.getGmapView()!=null){
						MapView v = activity.getGmapView().getMapView();						
						android.view.ViewParent p = v.getParent();
						while(p!=null&&p!=lView)
							p = p.getParent();
						if(p!=null&&p==lView){
							((ViewGroup)v.getParent()).removeView(v);
						}else{
							gmapNeedInit = false;
						}
					}
				}	        	
	        	lView.removeAllViews();
		        pageView.releaseOnlyView();
	            pageView.getView(c, lView);
	        }
		}
		
		Log.i("end   to refresh view="+System.currentTimeMillis());
        
        if(isPopPage)
        {
        	Global.getGlobal().changeResolution(true,widthBak,heightBak,c);
        }
		// The map view is re-initialised unless it was found outside the rebuilt layout.
		if(gmapNeedInit&&getPage().context instanceof GMapActivity){
			GMapActivity activity = (GMapActivity)getPage().context;
			activity.initGmapView();
		}
	}
	
	/**
	 * The given value is applied to the view and, through BlockView children, recursively to every
	 * descendant, while every ancestor is forced to true.
	 */
	public void setNeedReconstruct(View view, boolean needReconstruct){
		view.needReconstruct = needReconstruct;
		View parent = view.getParent();
		while(parent != null){
			parent.needReconstruct = true;
			parent = parent.getParent();
		}
		if(view instanceof BlockView){
			ArrayList<View> childList = ((BlockView)view).childViews_;
			for(View child: childList){
				setNeedReconstruct(child, needReconstruct);
			}
		}
	}
	
	/**
	 * Applies a height change of diffHeight to this view's ancestors. Model pass: every ancestor
	 * block up to the first body, footer or header gets diffHeight added to its content height,
	 * and that block's height and id are remembered. Native pass: from this view's widget upward,
	 * RelativeLayouts grow by diffHeight, LinearLayouts copy the size of the matching model
	 * ancestor, and the walk stops at the remembered container.
	 */
	public void changeViewHeight(int diffHeight){
		View block = pParentView_;
		HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(getPage().context);
		
		int topParentHeight = 0;
		// Defaults to the direct parent's id, so with no body, header or footer ancestor the
		// native walk stops at the parent widget and only adds diffHeight there.
		int topParentID = block.getViewId();
		boolean isInBody = false;
		
		while(block != null){
			Size contentSize_ = ((BlockView)block).contentSize_;
            contentSize_.height_ += diffHeight;
            
            if (block.getTagType() == HtmlConst.TAG_BODY || block.getTagType() == HtmlConst.TAG_FOOTER
        			|| block.getTagType() == HtmlConst.TAG_HEADER){
            	topParentHeight = block.getLayoutParam().height;
            	
            	if(block.getTagType() == HtmlConst.TAG_BODY)
            		isInBody = true;
            	else
            		isInBody = false;
            	topParentID = block.getViewId();
            	break;
            }

			block = block.getParent();
		}
        
        Context c = getPage().context;
        if(c != null){
        	
        	android.view.View view = null; 

            // Without a native widget for this view only the model content sizes change.
            view = ((android.app.Activity)c).findViewById(this.getViewId());
            if(view == null){        	
            	return;
            }
        	
            ViewParent currentView = view.getParent() ;
            
            while(currentView != null){
            	ViewGroup layout = (ViewGroup)currentView;
            	ViewGroup.LayoutParams params = layout.getLayoutParams();
            	
            	// For the body, the height becomes the larger of the visible body height and the
            	// body's layout height; a header or footer simply grows by diffHeight.
            	if(layout.getId() == topParentID){
            		if(isInBody){
            			boolean isPopPage = false;
                        int width_ = 0;
                        int height_ = 0;
                         
            			if(c instanceof PopPageActivity)
                        {
                            isPopPage = true;
                            width_ = ((BlockView)getPage().rootView_).contentSize_.width_;
                            height_ = ((BlockView)getPage().rootView_).contentSize_.height_;
                        }
            			
            			int bodyHeight;
                        if(isPopPage)
                        	bodyHeight = adapter.getBodyVisibleHeight(height_);
                         else
                        	bodyHeight = adapter.getBodyVisibleHeight(Global.screenDrawH);
            			bodyHeight = Math.max(bodyHeight,topParentHeight);
            			
            			params.height = bodyHeight;
            			layout.setLayoutParams(params);
            			break;
            		}else{
            			params.height += diffHeight;
            			layout.setLayoutParams(params);
            			break;
            		}           		
            	}
            	
            	if(layout instanceof RelativeLayout){
            		params.height += diffHeight;
            		layout.setLayoutParams(params);
            	}else if(layout instanceof LinearLayout){
            		// getParentByViewID maps the native LinearLayout back to its model ancestor,
            		// whose layout parameters, rebuilt from its size, are copied onto it.
            		View temp = getParentByViewID(layout.getId());
                	if(temp!=null){
                		params.width = temp.getLayoutParam().width;
                    	params.height = temp.getLayoutParam().height;
                    	
                    	layout.setLayoutParams(params);
                	}
            	}
            	
                currentView = currentView.getParent();
            }
        }
	}
	
	/**
	 * Searches ancestors only, never this view itself, and returns null when no ancestor has the
	 * given id.
	 */
	View getParentByViewID(int viewID){
		View parent = pParentView_;
		while(parent != null){
			if(parent.getViewId() == viewID){
		    	return parent;
		    }else{
		    	parent = parent.getParent();
		    }
		}
		
		return null;
	}
	
	public void childViewPreferenceChanged(View view)
	{
		// Non-block views and MenuBarView return untouched; otherwise this block and, through
		// recursion, each block child and its block descendants have their content sizes cleared,
		// and recursion does not pass through non-block children.
		View pView = view;
		if(!HtmlConst.isBlockTag(pView.getTagType())||pView instanceof MenuBarView){
			return;
		}
		BlockView blockView = ((BlockView)pView);
		blockView.clearContentSize();
		for(int i = 0;i < blockView.childViews_.size();i++)
		{
			View pTmpView = blockView.childViews_.get(i);
			if(HtmlConst.isBlockTag(pTmpView.getTagType())){
				childViewPreferenceChanged(pTmpView);
			}
		}
		
		return;
	}
	
	public int   getAlignment(int axis,int  defaultAlign)
	{
		// Axis 0 asks for text-align and any other axis for vertical-align, with defaultAlign
		// passed through as the fallback.
		if(axis == 0)
			return cssTable_.getTextAlign(defaultAlign);
		else
			return cssTable_.getVerticalAlign(defaultAlign);
	}
	
	
	public void setVisible(boolean isVisible)
	{
		// Hiding also clears isAllVisible_; showing leaves isAllVisible_ unchanged.
		isVisible_ = isVisible;
		if(!isVisible_)
			isAllVisible_ = isVisible;
	}
	public void setStyleBackgroundColor(){
		// A width argument of 0 makes preferenceChanged start from the parent unless the screen
		// width is 0.
		preferenceChanged(null, 0, 0);
	}
	
	public void setStyleBackgroundImage(String imageSrc){
		// The image source is not read; only the relayout is triggered.
		preferenceChanged(null, 0, 0);
	}
	public boolean getDisabled()
	{
		return isDisabled_;		
	}
	
	public void setDisabled(boolean bIsDisabled)
	{
		isDisabled_ = bIsDisabled;
	}
	
	public String getName(){
		return name_;
	}
	
	public String getValue()
	{
		return value_;
	}
	
	public String getID()
	{
		return id_;
	}	
	
	
	public void setInitial(boolean isInit)
	{
		// Passing false runs the clearStatus hook.
		isInitial_ = isInit;
		if(!isInit)//release
			clearStatus();
	}
	
	public void setSize(int width, int height,Context context)//pixel
	{
		// Only shrinks: with width_ 400, setSize(320, …) gives 320, while a later setSize(500, …)
		// leaves 320. Zero or negative arguments are ignored, so a size still at 0x0 stays there.
		if(width>0){
			if(size.width_>width){				
				size.width_ = width;
			}
		}
		if(height>0){
			if(size.height_>height){				
				size.height_ = height;
			}
		}
	}
	 
	public AttributeSet getAttributes()
	{
		// Never returns null: a view without an element gets a fresh, empty AttributeSet on each
		// call.
		return pElement_ != null ? pElement_.getAttributes() : new AttributeSet();
	}
	
	public void setDefaultValue()
	{
		
	}
	
	public HtmlPage getPage()
	{
		// Returns null only when there is no element; a page without a context receives the top
		// activity from AppActivityManager, so this getter can change the page.
		HtmlPage hp = null;
		if(pElement_ != null){
			hp = pElement_.getDocument().getPage();
			if(hp.context == null) hp.context = AppActivityManager.getTopActivity();
		}
		return hp;
	}
	
	public String getAppId()
	{
		// Returns "" when there is no element or the document has no page.
		return pElement_ == null ? "" : (pElement_.getDocument().getPage()==null?"":pElement_.getDocument().getPage().appid_);	
	}
	
	public int  getWndStyle(){
		return style_;
	}
	
	public Element getElement(){return this.pElement_;}
	
	public String getAttribute(int Attribute){
		return getAttributes().getAttribute_Str(HtmlConst.attrIdToName(Attribute), "");
	}
	
	public void putView()
	{
		// Adds this view to the page's id, name and tag lists; removeView undoes the same three
		// steps.
		putViewById();
		putViewByName();
		putViewByTag();
	}
	
	public void putViewById()
	{
		AttributeSet attr = getAttributes();
		if(attr != null)
		{
			String id = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
			// Views that share an id accumulate in one list in construction order, and id_ is
			// assigned only here.
			if(id != null && id.length() > 0)
			{
				id_ = id;
				HtmlPage page = getPage();
				if(page.idMap_.containsKey(id))
				{
					ArrayList<View> pViewArr = page.idMap_.get(id);
					pViewArr.add(this);
				}
				else
				{
					ArrayList<View> pViewArr = new ArrayList<View>();
					pViewArr.add(this);
					page.idMap_.put(id, pViewArr);
				}
			}
		}
	}
	
	public void putViewByName()
	{
		AttributeSet attr = getAttributes();
		if(attr != null)
		{
			// Several views may share a name; each is appended to the same list.
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			if(name != null && name.length() > 0)
			{
				HtmlPage page = getPage();
				if(page.nameMap_.containsKey(name))
				{
					ArrayList<View> pViewArr = page.nameMap_.get(name);
					pViewArr.add(this);
				}
				else
				{
					ArrayList<View> pViewArr = new ArrayList<View>();
					pViewArr.add(this);
					page.nameMap_.put(name, pViewArr);
				}
			}
		}
	}
	
	public void putViewByTag()
	{
		
		if(pElement_ != null)
		{
			String tag = pElement_.getName();
			// An element of tag P with no name is stored under the key "p".
			if(tag == null && pElement_.getTagId() == HtmlConst.TAG_P)
				tag = "p";
			
			if(tag != null && tag.length() > 0)
			{
				HtmlPage page = getPage();
				if(page.tagMap_.containsKey(tag))
				{
					ArrayList<View> pViewArr = page.tagMap_.get(tag);
					pViewArr.add(this);
				}
				else
				{
					ArrayList<View> pViewArr = new ArrayList<View>();
					pViewArr.add(this);
					page.tagMap_.put(tag, pViewArr);
				}
			}
		}
	}
	
	public void clearChildViews(){
		
	}
	
	public void removeView()
	{
		// Removes this view from its lists; a list left empty stays in its map.
		removeViewById();
		removeViewByName();
		removeViewByTag();
	}
	
	public void removeViewById()
	{
		AttributeSet attr = getAttributes();
		if(attr != null)
		{
			String id = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
			if(id != null && id.length() > 0)
			{
				HtmlPage page = getPage();
				if(page.idMap_.containsKey(id))
				{
					ArrayList<View> pViewArr = page.idMap_.get(id);
					pViewArr.remove(this);
				}
			}
		}
	}
	
	public void removeViewByName()
	{
		AttributeSet attr = getAttributes();
		if(attr != null)
		{
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			if(name != null && name.length() > 0)
			{
				HtmlPage page = getPage();
				if(page.nameMap_.containsKey(name))
				{
					ArrayList<View> pViewArr = page.nameMap_.get(name);
					pViewArr.remove(this);
				}
			}
		}
	}
	
	public void removeViewByTag()
	{
		if(pElement_ != null)
		{
			String tag = pElement_.getName();
			if(tag != null && tag.length() > 0)
			{
				HtmlPage page = getPage();
				if(page.tagMap_.containsKey(tag))
				{
					ArrayList<View> pViewArr = page.tagMap_.get(tag);
					pViewArr.remove(this);
				}
			}
		}
	}
	public void clearStatus()
	{
		
	}
	
	public void setVisableSize(Size sz)
	{
		
	}
	/**
	 * convert style table here,make it easy to pop again
	 * @param pElem
	 */
	public void pushStyleTable(Element pElem)
	{
		// Builds hCSS_ in cascade order, with later puts overriding earlier ones: inherited font
		// keys and tag rules, then class, id, inline style (or tag defaults when nothing was
		// collected) and, in landscape mode, the landscape class and style. Inheritance from the
		// parent applies only to block and text tags that already have a parent.
		if(pElem == null)	return ;
		
		HtmlPage page = getPage();
		MyStyle _style = page.css_;
		if (_style == null) {
			return;
		}

		
		String _name = pElem.name;

		StringBuffer sb_name = new StringBuffer();
		
		if(_name != null && _name.length()>0){		
			sb_name.append(_name);
			if(pParentView_!=null&&(HtmlConst.isBlockTag(getTagType())
					||getTagType() == HtmlConst.TAG_TEXT)){
			    
				// Text order: rules of the decoration tags, parent font-size and color when the
				// font demands them, parent weight and style, rules for the text tag itself, then
				// attribute-based rules for each decoration tag.
				if(getTagType() == HtmlConst.TAG_TEXT){
					AttributeFont font = getAttributes().getAttribute_Font();
					if(font!=null){
						int arrSize = font.textDecorateArr_.size();
						for(int i=0; i<arrSize; i++) {
							Integer decorateInt = font.textDecorateArr_.get(i);
							String decorateStr = HtmlConst.TagIdToName(decorateInt.intValue());
							HashMap<String,String> tempMap = _style.getPropertyFromNormal(decorateStr);
							if(tempMap!=null){
								hCSS_.putAll(tempMap);
							}
						}
						if(font.issizeset_==true){
                            // When the font marks its size as set, the parent's font-size value is
                            // copied in, if the parent has one.
                            if(pParentView_.hCSS_.get("font-size")!=null){
    							hCSS_.put("font-size",pParentView_.hCSS_.get("font-size"));
                            }
						}
						// A transparent font color inherits the parent's color value.
						if(font.color_ == UIbase.COLOR_TRANSPARENT){
                            if(pParentView_.hCSS_.get("color")!=null){
    							hCSS_.put("color",pParentView_.hCSS_.get("color"));
                            }
						}
                    }
					String weightCssValue = pParentView_.hCSS_.get("font-weight");
                    if(weightCssValue!=null)
                        hCSS_.put("font-weight", weightCssValue);
					String styleCssValue = pParentView_.hCSS_.get("font-style");
                    if(styleCssValue!=null)
                        hCSS_.put("font-style", styleCssValue);
                    
					HashMap<String,String> tempMap = _style.getPropertyFromNormal(_name);
					if(tempMap!=null){
						hCSS_.putAll(tempMap);
					}
					if(font!=null){
						int arrSize = font.textDecorateArr_.size();
						for(int i=0; i<arrSize; i++) {
							Integer decorateInt = font.textDecorateArr_.get(i);
							String decorateStr = (new String(HtmlConst.TagIdToName(decorateInt.intValue())));
							tempMap = _style.getPropertyFromAttributes(decorateStr, pElem);
							if(tempMap!=null){
								hCSS_.putAll(tempMap);
							}
						}
					}		
				}else{
					// Blocks copy the four font keys from the parent even when they are missing
					// there, so a key may map to null in this HashMap.
					hCSS_.put("font-size", pParentView_.hCSS_.get("font-size"));
                    hCSS_.put("color", pParentView_.hCSS_.get("color"));
                    hCSS_.put("font-weight", pParentView_.hCSS_.get("font-weight"));
                    hCSS_.put("font-style", pParentView_.hCSS_.get("font-style"));
                    
					HashMap<String,String> tempMap = _style.getPropertyFromNormal(_name);
					// A P block skips its tag-wide rules but still receives its attribute-based
					// rules on the next lookup.
					if(getTagType()!=HtmlConst.TAG_P){// default css
						if(tempMap!=null){
							hCSS_.putAll(tempMap);
						}
					}		
					tempMap = _style.getPropertyFromAttributes(_name, pElem);
					if(tempMap!=null){
						hCSS_.putAll(tempMap);
					}
				}
		    }else{
		    	// Tags without inheritance, or those without a parent, get only their tag-wide and
		    	// attribute-based rules.
		    	HashMap<String,String> map = _style.getPropertyFromNormal(_name);
		    	if(map !=null){
		    		Iterator<String> Key = map.keySet().iterator();
		    		while (Key.hasNext()) {
		    			String key = Key.next();
		    			String value = map.get(key);
		    			hCSS_.put(key, value);
		    		}
		    	}
		    	map = _style.getPropertyFromAttributes(_name, pElem);
		    	if(map!=null){
		    		Iterator<String> Key = map.keySet().iterator();
		    		while (Key.hasNext()) {
		    			String key = Key.next();
		    			String value = map.get(key);
		    			hCSS_.put(key, value);
		    		}
		    	}
		    }
		}
		
		/*
		 * if tag has name and class,then css must inherit and overlap 
		 * sample:<css>.div1{width=70%},div.div1{border=1px}
		 * if tag has no name and id,then css must be id
		 * sample:#div1{width=70%}
		 */
		AttributeSet set = pElem.getAttributes();
		String _cssstyle =set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
		String _className = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CLASS), "");
		String _landcssstyle =set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LANDSTYLE), "");
		String _landclassName = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LANDCLASS), "");
		
		String _id = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");		
		
		// The selector is the tag name plus "." plus the class, so "div" with class "box" looks up
		// "div.box", and a nameless element looks up ".box".
		if(_className!=null&&_className.length()>0){
			sb_name.append(".");
			sb_name.append(_className);
	    	HashMap<String,String> map = _style.getPropertyFromClass(sb_name.toString());	    	
	    	if(map !=null){
	    		Iterator<String> Key = map.keySet().iterator();
	    		while (Key.hasNext()) {
	    			String key = Key.next();
	    			String value = map.get(key);
	    			hCSS_.put(key, value);
	    		}
	    	}
		}
		
		// Applied after the class, so id rules override class rules.
		if(_id!=null&&_id.length()>0){
	    	HashMap<String,String> map = _style.getPropertyFromId(_id);	    	
	    	if(map !=null){
	    		Iterator<String> Key = map.keySet().iterator();
	    		while (Key.hasNext()) {
	    			String key = Key.next();
	    			String value = map.get(key);
	    			hCSS_.put(key, value);
	    		}
	    	}
		}

		// Inline style is parsed last and overrides everything collected so far; tag defaults fill
		// in only when the map is still empty.
		if(_cssstyle!=null&&_cssstyle.length()>0){
			MyStyle.parserProperty(_cssstyle, hCSS_);
		}else{//when no csstyle and default style,use its default style
			if(hCSS_.size() <=0){
				MyStyle.setDefaultProperty(pElem.getTagId(), hCSS_);
			}
		}
		
		// Landscape class and style come after every portrait rule, so in landscape mode they win.
		if(Global.getGlobal().isLandscape){
			if(_landclassName!=null&&_landclassName.length()>0){
				StringBuffer sb_name1 = new StringBuffer();
				if(_name != null && _name.length() > 0){
					sb_name1.append(_name);
				}
				sb_name1.append(".");
				sb_name1.append(_landclassName);
		    	HashMap<String,String> map = _style.getPropertyFromClass(sb_name1.toString());	    	
		    	if(map !=null){
		    		Iterator<String> Key = map.keySet().iterator();
		    		while (Key.hasNext()) {
		    			String key = Key.next();
		    			String value = map.get(key);
		    			hCSS_.put(key, value);
		    		}
		    	}
			}
			
			if(_landcssstyle!=null&&_landcssstyle.length()>0){
				MyStyle.parserProperty(_landcssstyle, hCSS_);
			}
		}
	}

	public void getViewbyName(String name,ArrayList<View> views)
	{
		if(name_ != null && name_.equals(name))
			views.add(this);
	}
	
	public String getInputtype()
	{return "";
		
	}
	
	/*
	 * get next view
	 */
	public View getNextView(View curview,int keyCode)
	{
		// Delegates to the parent with this view as the current one; the curview argument is not
		// read.
		return pParentView_.getNextView(this, keyCode);
	}
	
	/*
	 *create ui view  
	 */
	public android.view.View getView(Context context)
	{
		return null;
	}
	/**
	 * size is copied into the shared layoutParams_ each time, replacing whatever setLayoutParams
	 * stored.
	 */
	public ViewGroup.LayoutParams getLayoutParam()
	{
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	public void setLayoutParams(int width,int height){
        
		layoutParams_.width = width;
		layoutParams_.height = height;
	}	
	/*html view
	 * some special tag have no address,its url need process
	 */
	public String getUrlPath(String url)
	{
		// Null or empty gives "". An http or https URL whose urltype attribute is download,
		// preview or openfile becomes "type:url", such as "download:" followed by the URL. Listed
		// schemes and any URL with "(" and ")" after its first character pass through unchanged,
		// "push:" URLs are resolved with the page's push identifier, and anything else is resolved
		// as a file path from appid and page location.
		if(url == null || url.length() <=0)
			return "";
		String path;
		HtmlPage page = getPage();
		if(!isNormalUrlRequest(url))
		{
			//preview,download and so on
			StringBuffer tempStr = new StringBuffer();
			tempStr.append(urlType_).append(":").append(url);
			path = tempStr.toString();
		}
		else if(url.startsWith("http://") || url.startsWith("https://")
				||url.startsWith("script:")||url.startsWith("sendsms:")||url.startsWith("tel:")||url.startsWith("cache@")
				||url.startsWith("imgdata:")||(url.startsWith("browser:"))
				||url.startsWith("download@")||url.startsWith("disk:")
				||url.startsWith("ftp://")||url.startsWith("sftp://")||url.startsWith("scp:")
				||url.startsWith("datasource://")||url.startsWith("exe:")
				||(url.indexOf("(") > 0 && url.indexOf(")") > 0)
				||url.startsWith("preview:")||url.startsWith("download:")
				||url.startsWith("openfile:")||url.startsWith("open:"))
		{
			path = url;
		}
		else if(url.startsWith("push:")){
			path = Utils.getPushFilePath(url, page.pushidentifier_);
		}
		else
		{
			String appid ="";
			String pagelocation = "";
			if(page!=null)
			{
				appid = page.appid_==null?"":page.appid_;
				pagelocation = page.pageLocation_==null?"":page.pageLocation_;
			}
			path = Utils.getFileFullPath(appid, url, pagelocation, page.pushidentifier_);
			// The resolved path is checked again, so a relative URL that resolves to http or https
			// with a special urltype also gets the type prefix.
			if(!isNormalUrlRequest(path)){
				StringBuffer tempStr = new StringBuffer();
				tempStr.append(urlType_).append(":").append(path);
				path = tempStr.toString();	
			}
		}
			
		return path;
	}

	public void invalidate() 
	{
		
	}
	/*
	 * used for visibility style
	 */
	public boolean isCSSVisibility(){
		// Returns false only when the table reports visibility 2; a view whose cssTable_ is null
		// counts as visible.
		if(cssTable_ == null 
				|| cssTable_.getVisibility(1) != 2){
			return true;
		}else{
			return false;
		}
	}
	
	public void setCSSVisibility(String visibility){
		if(cssTable_ != null){
			cssTable_.setVisibility(visibility);
			preferenceChanged(null, 0, 0);
		}
	}

	public boolean isCSSDisplay(){
		// Returns false only when the table reports display 1; a null cssTable_ counts as
		// displayed.
		if(cssTable_ == null
				|| cssTable_.getDisplay(0) != 1){
			return true;
		}else{
			return false;
		}
	}
	
	public void setCSSDisplay(String display){
		if(cssTable_ != null){
			String ds = cssTable_.getDisplay();
			// Relayout happens only when there is no current value or the new one differs,
			// ignoring case, so repeating the same value costs nothing.
			if(ds == null || ds.length() <= 0 || !ds.equalsIgnoreCase(display)){
				cssTable_.setDisplay(display);
				preferenceChanged(null, this.maxWidth, 0);
			}
		}
	}

	public boolean setFocus(boolean isFocus)
	{
		return false;
	}

	public void setImageBody(String imagePath, int dis, boolean requestPlayGIf)
	{
		
	}
	public void setImageBody(String imagePath)
	{
		
	}
	
	public void setImageBody(InputStream is)
	{
		
	}
	
	public void setImageBody(byte[] content)
	{
		
	}

	public void getParagraphPostParams(LinkeHashMap postParams){
	}
	public void releaseOnlyView(){}
	public void release()
	{
		// Drops the element, the value, the context menu and the CSS state; afterwards getPage
		// returns null, getTagType returns 0 and both CSS checks return true.
		value_ = null;
		pElement_ = null;
		
		pContextMenu = null;

		hCSS_.clear();
		if (cssTable_ != null){
			if(cssTable_.csstab!=null){
				cssTable_.csstab.clear();
			}
		}	
		cssTable_ = null;
	}
	/**
	 * Set by popContextmenu to the menu it shows, and cleared by release.
	 */
	public ContextMenuView pContextMenu = null;
	public boolean invalidate = false;
	
	public void loadCSS(){
	}	
	
	public boolean popContextmenu(String script, Context cx){
		// Accepts "script:popmenu('m1')" and "script:popmenu(m1)". In the quoted form "('" is at
		// 14, so pos becomes 16 and the closing "')" is at 18, giving "m1"; in the bare form pos
		// is 15 and ")" is at 17, again "m1".
		if(script != null && script.startsWith("script:popmenu(")){
			int pos = 0;
			if(script.indexOf("('")!=-1)
				pos = script.indexOf("('") + 1;
			else if(script.indexOf('(') !=-1)
				pos = script.indexOf('(');
			pos += 1;
			int posend = 0;
			if(script.indexOf("')")!=-1)
				posend = script.indexOf("')", pos);
			else if(script.indexOf(')')!=-1)
				posend = script.indexOf(')', pos);
			String id =script.substring(pos, posend);
			// Only sibling elements under the same parent element are searched, and the id is
			// matched ignoring case.
			int cnt = pElement_.pParentElement.getElementCount();
			for(int i = 0;i<cnt;i++){
				Element ele = pElement_.pParentElement.getElement(i);
				String contextMenuID = ele.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
				if(ele.getTagId() == HtmlConst.TAG_CONTEXTMENU && contextMenuID.equalsIgnoreCase(id)){
					pContextMenu = (ContextMenuView)getPage().getElementById(id);
					pContextMenu.contextMenuDialog(cx);
					break;
				}
			}
			// Any popmenu script counts as handled, whether or not a matching menu was found.
			return true;
		}
		return false;			
	}

	public boolean isLocalFile()
	{
		return false;
	}
	
	/**
	 * Written by every isNormalUrlRequest call and read by getUrlPath right after it to build the
	 * prefix, so the two calls must stay in that order.
	 */
	public String urlType_;
	public boolean isNormalUrlRequest(String url)
	{
		// Only http and https URLs can be non-normal; every other input sets urlType_ to "normal"
		// and returns true.
		if(url==null || url.length() <= 0)
		{
			urlType_ = "normal";
			return true;
		}
			
		if(url.startsWith("http://") || url.startsWith("https://"))
		{
			AttributeSet set = getAttributes();
			if(set!=null)
			{
				// For download, preview or openfile (ignoring case) urlType_ keeps the attribute's
				// own text and false is returned; any other value is replaced by "normal".
				urlType_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE),"");
				if(urlType_.equalsIgnoreCase("download") 
					|| urlType_.equalsIgnoreCase("preview")
					|| urlType_.equalsIgnoreCase("openfile")
					)
				{
					return false;
				}
				else
				{
					urlType_ = new String("normal");
					return true;
				}
			
			}
			else
				return true;
		}
		else
		{
			urlType_ = "normal";
			return true;
		}
	}
	
	public boolean isCorrectUrlType(String type)
	{
		// Accepts the same three types, ignoring case; null gives false.
		if(type!=null && (type.equalsIgnoreCase("download")
				 || type.equalsIgnoreCase("preview")
				 || type.equalsIgnoreCase("openfile")))
			return true;
		
		return false;
	}
	
	public String checkUrl(String url)
	{
		if(url==null)
			return "";
		
		if(url.startsWith("download:"))
		{
			// Case-sensitive prefix stripping: "download:" and "openfile:" are nine characters and
			// "preview:" is eight, so "preview:a.doc" gives "a.doc".
			return url.substring(9);
		}
		else if(url.startsWith("openfile:"))
		{
			return url.substring(9);
		}
		else if(url.startsWith("preview:"))
		{
			return url.substring(8);
		}
		else
			return url;
	}
	
	/**
	 * Binds this view to the physical menu or back key when it is clickable
	 * and its directpage attribute is "menu" or "back".
	 */
	public void checkBindKey() {
		// Read-only and disabled views never bind a key.
		if(isReadOnly_ || isDisabled_)
			return;
		// 1 , get all string value...
		AttributeSet set = getAttributes();
		String href = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),"");
		String onclick = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK),"");
		AttributeLink tmp = set.getAttribute_Link(218);
		String lableHref = "";
		if(null != tmp && null != tmp.href_ && tmp.href_.length() > 0)
			lableHref = tmp.href_;
		// A view counts as clickable with a non-empty href, onclick, or link attribute href.
		if(href.length() > 0 || onclick.length() > 0 || lableHref.length() > 0){
			
			// The keybind value is compared ignoring case; a later view with the same binding
			// replaces the page's earlier one.
			String keybind = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_KEYBIND),"");
			if(keybind.equalsIgnoreCase("menu")){
					HtmlPage page = this.getPage();
					if(page != null)
						page.bindMenuKeyView_ = this;
			}else if(keybind.equalsIgnoreCase("back")){
					HtmlPage page = this.getPage();
					if(page != null)
						page.bindBackKeyView_ = this;
			}
		}
	}

	//for component use
	public String toXml() {
		return pElement_ != null ? pElement_.toXml() : "";
	}
	//for html commands
	public String getCssClassName(){
		return this.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CLASS), "");
	}
	//for html commands
	public void setCssClassName(String name){
		// Null or empty names are ignored; otherwise the resolved map and the CSS table are
		// emptied before the class attribute changes, so no rule from the old class survives.
		if(name == null || name.length() <= 0) return;
		AttributeSet set = this.getAttributes();
		if(set == null) return;
		
		if(this.hCSS_ != null){
			this.hCSS_.clear();
		}
		if(this.cssTable_ != null){
			HashMap<String, String> map =this.cssTable_.getCSSTab();
			if(map != null){
				map.clear();
			}
		}

		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CLASS), name);
		
		//更新CSS属性
		pushStyleTable(this.pElement_);
	    // The width argument 343 differs from Global.screenWidth_ unless the screen is exactly
	    // that wide, so the refresh usually starts from the parent.
	    cssTable_.beginCSS(hCSS_);
	    loadCSS();	    
	    //刷新界面
	    preferenceChanged(null, 343, 0);
	}	

	/*
	 * true only if this view and all its ancestors are displayed
	 */
	public boolean isDisplay(){
		// The walk always runs to the root, and one view that is not displayed anywhere on the
		// path makes the result false.
		boolean result = isCSSDisplay();
		View parent = getParent();
		while(parent != null){
			if(result && parent.isCSSDisplay()){
				result = true;
			}else{
				result = false;
			}
			parent = parent.getParent();
		}
		return result;
	}
}
