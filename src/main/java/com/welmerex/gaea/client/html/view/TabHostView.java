/*
 * Lays out an HTML tab host as an Android view: a strip of tab titles above a frame that stacks
 * one page view per visible tab. The constructor builds a TabPage for each leading tab-widget
 * child and resets the shared CSS table list, which getView reads by page index to skip hidden
 * pages and derive title fonts. Selection lives in selectedIndex_ and is mirrored to the strip
 * once getView has built it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.customview.TabsView;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class TabHostView extends BlockView {
	
	private static int tooBarHeight = Utils.getAnScreenHeightNum(50);
	private int childcnt;
	/**
	 * Height reserved for tab titles; setSize adds it to TAB_LINE_HEIGHT for the top inset and
	 * subtracts it twice from each page's height.
	 */
	public final int TAB_TITLE_HEIGHT = Utils.getScreenHeightNum(26);
	public final int TAB_LINE_HEIGHT = Utils.getScreenHeightNum(6);
  /**
   * the number of tabwigets
   */
	public int tabWidget=0;
	
	/**
	 * currently selected tab
	 */
	public int selectedIndex_=0;
	
	/**
	 * the list of pages(parsed from html file, each for a tab)
	 */
	public ArrayList<TabPage> pages=new ArrayList<TabPage>();
	
	/**
	 * the pages that are visible(not visibility:hidden or display:none)
	 */
	public ArrayList<TabPage> tabs=new ArrayList<TabPage>();
	
	private TabsView tabsView;
	
	public TabHostView(Element e) {
		super(e);
		setPropertiesFromAttributes();
		// Starts an empty shared list that each TabWidgetView constructor appends its CSS table
		// to; getView reads entry i for page i.
		CSSUtil.listCSSTable=new ArrayList<CSSTable>();
	}

	public int getSelectedIndex_() {
		return selectedIndex_;
	}
	
	public void setSelectedIndex_(int selectedIndex_) {
		// The index is always stored, but forwarded to the strip only when it names a visible tab
		// and the strip already exists.
		this.selectedIndex_ = selectedIndex_;
		if(selectedIndex_>=0&&selectedIndex_<tabs.size()&&tabsView!=null)
			tabsView.setSelectedIndex(selectedIndex_);
	}

	/**
	 * get name_ and id_ from the AttributeSet and build a TabPage for each leading tab page child
	 */
	public void setPropertiesFromAttributes(){
		AttributeSet attrSet=getAttributes();
		
		this.id_=attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		
		this.name_=attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		childcnt=pElement_.getElementCount();
		// Only the leading run of tab-widget children becomes pages; the first other child ends
		// the scan, so tab widgets after it get no TabPage.
		for(int i=0;i<childcnt;i++){
			Element chElement=pElement_.getElement(i);
			if(chElement.getTagId()!=HtmlConst.TAG_TABWIDGET)
				break;
			TabPage page=this.new TabPage();
			page.id_=chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
			page.name_=chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			page.setView(this);
			pages.add(page);
		}
		tabWidget=pages.size();
	}

	/**
	 * 取得TabWidget的长度
	 */
	public int getTabWidgetLength() {
		return tabWidget;
	}
	/**
	 * get the preferred size of the tabhost view
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		int start=0;
		switch(axis){
		case 0:
			size.width_=Global.screenWidth_;
			start=size.width_;
			break;
		case 1:
			// Height is the screen height minus the toolbar and a margin of 90 on an
			// 800-pixel-high screen, or 75 otherwise; any axis other than 0 or 1 gives 0.
			if(Global.screenHeight_==800)
				size.height_=Global.screenHeight_ - tooBarHeight-90;
			else
				size.height_=Global.screenHeight_ - 75-tooBarHeight;
			start=size.height_;
			break;
		}
		return start;
	}

	@Override
	public void setSize(int width, int height,Context context){
		// The top inset leaves room for the tab strip, title plus underline.
		super.topInsets_=(short) (TAB_TITLE_HEIGHT+TAB_LINE_HEIGHT);
		super.bottomInsets_=0;
		super.rightInsets_=0;
		super.leftInsets_=0;
		
		int size=this.childViews_.size();
		for(int i=0;i<size;i++){
			com.welmerex.gaea.client.html.view.View content=this.childViews_.get(i);
			// Every child must be a BlockView; each page gets the screen width and the screen
			// height less two title heights.
			BlockView view=(BlockView)content;
				view.setVisableSize(new Size(Global.screenWidth_-leftInsets_-rightInsets_, Global.screenHeight_-TAB_TITLE_HEIGHT*2-bottomInsets_), context);
		}
		super.setSize(width, height, context);
	}
	
	  @Override
	  public View getView(final Context context){

		  CSSUtil.initJSChangeCSS(cssTable_);
		  
		  int mod=CSSUtil.listCSSTable.size();
		  final FrameLayout frame = new FrameLayout(context);
		  
		  int count=pages.size();
		  this.tabs.clear();
		  
		  for (int i=0;i<count;i++){
			  CSSTable csstable=CSSUtil.listCSSTable.get(i%mod);
			  // Hidden pages get neither a tab nor a frame child, so frame child positions follow
			  // tab positions rather than page positions.
			  if(csstable.getVisibility(1)==2||csstable.getDisplay(0)==1)
				  continue;
			  this.tabs.add(this.pages.get(i));
			  TabPage tabp=this.pages.get(i);
			  // index_ keeps the position in pages, which differs from the position in tabs when
			  // an earlier page is hidden.
			  tabp.index_=i;
				tabp.fontColor = cssTable_.getFontColor(0xff000000);
				tabp.fontSize = cssTable_.getFontSize(Font.FONT_NORMAL);
				int fw=csstable.getFontWeight(0);
				int fontWeight_ = cssTable_.getFontWeight(0);
				int fs=csstable.getFontStyle();
				int fontStyle_ = cssTable_.getFontStyle();

				// font格式
				if ((fontWeight_ == 2 || fw==2) && (fontStyle_ == 4 || fs==4)) {
					tabp.fontStyle = 3;
				} else if ((fontWeight_ == 2 || fw==2)
						&& (fontStyle_ != 4&&fs!=4)) {
					tabp.fontStyle = 1;
				} else if ((fontWeight_ != 2&&fw!=2)
						&& (fontStyle_ == 4||fs==4)) {
					tabp.fontStyle = 2;
				}
			  
			  // Alignment comes from the page's own view at page index i; values other than 0, 50
			  // and 100 reach setGravity unchanged.
			  int valin = childViews_.get(i).cssTable_.getVerticalAlign(0);
	
				// map vertical-align (0 top, 50 middle, 100 bottom) to a gravity
				if (valin == 0) {
					valin=Gravity.TOP;
				} else if (50==valin) {
					valin=Gravity.CENTER_VERTICAL;
				} else if (100==valin) {
					valin=Gravity.BOTTOM;
				}

			  LinearLayout tempView = (LinearLayout)childViews_.get(i).getView(context);	
			  tempView.setVisibility(View.GONE);
			  tempView.setGravity(valin);
			  frame.addView(tempView);
		  }
		  LinearLayout container =new LinearLayout(context);
		  // With no visible tab the returned container is empty and no strip or listener is
		  // created.
		  if(this.tabs.size()>0){
			  tabsView = new TabsView(context, size.width_, this.tabs);
			  container.setOrientation(LinearLayout.VERTICAL);
			  container.addView(tabsView,new android.widget.LinearLayout.LayoutParams(
					  android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					  android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			  if(cssTable_.getBackgroundColor(0)!=0X00000000)//0 means no background color is set
				  container.setBackgroundColor(cssTable_.getBackgroundColor(0));
			  container.addView(frame, new android.widget.LinearLayout.LayoutParams(
					  android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					  android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
			  container.setId(viewId);
			  // Shows the page at selectedIndex_ when it lies within the visible tabs, else the first
			  // visible page; selectedIndex_ is not changed here.
			  int shown=(selectedIndex_>=0&&selectedIndex_<this.tabs.size())?selectedIndex_:0;
			  frame.getChildAt(shown).setVisibility(View.VISIBLE);
			  if(shown!=0)
				  tabsView.setSelectedIndex(shown);
			  tabsView.setLinstener(new TabsView.OnTabChangeListener() {
				  @Override
				  public void onTableChange(int index) {
					  // Shows only the frame child at index, hides the rest, and records that tab
					  // position as selectedIndex_.
					  int cnt=frame.getChildCount();
					  for(int i=0;i<cnt;i++){
						  if(i==index)
							  frame.getChildAt(i).setVisibility(View.VISIBLE);
						  else
							  frame.getChildAt(i).setVisibility(View.GONE);
						  TabHostView.this.selectedIndex_=index;
					  }
				  }
			  });
			  
			  // A background image that loads is set after the color, so it replaces the color as
			  // the container's background.
			  String backgrountImage = cssTable_.getBackgroundImage();
				if(backgrountImage != null && backgrountImage.length() >0){
					String urlPath = getUrlPath(backgrountImage);
					Drawable drawable_ = FileUtil.getDrawable(urlPath,getPage().context);
					if(drawable_ != null){
						container.setBackgroundDrawable(drawable_);
					}
				}
		  }
		  
		  
        return container;
      
    }

	  @Override
	  public void release() {
		  if(pages!=null){
			  pages.clear();
			  pages=null;
		  }
		  if(tabs!=null){
			  tabs.clear();
			  tabs=null;
		  }
		  tabsView=null;
		  super.release();
	  }
	 
   /**
    * Per-tab data handed to the tab strip: id and name from the tab element, plus index and font
    * settings filled in by getView.
    */
   public class TabPage{
	  public String id_;
	  public String name_;
	  public int index_;
	  public int fontStyle;
	  public int fontSize;
	  public int fontWeight;
	  public int fontColor;
	  public TabHostView tabview;
	  public String getName(){
		  return this.name_;
	  }
	  public String getId(){
		  return id_;
	  }
	  public int getIndex(){
		  return index_;
	  }

	public void setInnerHtml(String innerHTML) {
	}

	public void setView(TabHostView tabHostView) {
		this.tabview=tabHostView;
	}	  
  }
}
