/*
 * Shows one HTML page of the active window as a popup-sized Activity window and keeps its layout
 * across rotations. initView finds the page by the intent's pageIndex and sizes and places the
 * window from the page's style or the jsPopStyle extra. It then inflates poppagelayout, wires the
 * title bar buttons, places the header, body and footer views into their layouts, and runs the
 * page script and onload. The chosen window params are stored on the page as popPageLp, so a later
 * initView for the same page reuses that size and position. onConfigurationChanged recomputes the
 * size for the new orientation and rebuilds the three layouts through refreshAllPopView, and the
 * isIn methods classify a y coordinate using the area heights set along the way.
 */
package com.welmerex.gaea.client.base.engine.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

/**
 * Window弹窗页面的视图适配器
 * 
 */
public class PoppageViewAdapter extends HtmlPageViewAdapter
{
	  /**
	   * Popup window size in pixels. It is null until initView reaches the sizing step, and
	   * onConfigurationChanged and the isIn methods dereference it, so they need initView to have
	   * got that far.
	   */
	  private Size size = null;
		
		 /**
		  * Top-left of the popup in screen pixels, as computed by initView for the chosen
		  * location; here only the getters read it.
		  */
		 private int windowX = 0;
		 private int windowY = 0;
	
		public Size getSize() {
			return size;
		}

		public void setSize(Size size) {
			this.size = size;
		}
		
	
		public int getWindowX() {
			return windowX;
		}

		public void setWindowX(int windowX) {
			this.windowX = windowX;
		}

		
		public int getWindowY() {
			return windowY;
		}

		public void setWindowY(int windowY) {
			this.windowY = windowY;
		}


	/**构造方法
	 * @param act Activity
	 */
	public PoppageViewAdapter(Activity act) {
		super(act);
	}

	/**初始化视图
	 */
	public void initView(){
		
		 // The window's current attributes are edited in place and written back with setAttributes
		 // below; nothing is applied if initView returns early.
		 WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
		 
		 // Without a pageIndex extra the value is -1 and the method does nothing at all, not even
		 // registering the Activity.
		 pageIndex = this.activity.getIntent().getIntExtra("pageIndex", -1);
		 String jsStyle = this.activity.getIntent().getStringExtra("jsPopStyle");
		 
			 if(pageIndex >= 0){
				 Module mod = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
					if (mod != null)
					{
						Window win = ((WinManagerModule)mod).getActiveWindow();
						// Returns before registering the Activity or running scripts when there is
						// no active window or the index is past the end of its page list.
						if(win == null || pageIndex >= win.getHtmlPages().size()){
							return;
						}
						if(win != null){
							page = win.getHtmlPages().get(pageIndex);
						}
						if(page == null){
							return;
						}
						
						// Portrait is forced unless the root view is a curve chart, the window has
						// the one settings app id checked here, the page has no owning window, or
						// that window supports landscape.
						if((page.reportView_ == null
								|| !(page.reportView_ instanceof CurveChartView))
								&& !win.appId_.equals("home_gaea_setting_pad@welmerex") && page.pWindow_ != null && !page.pWindow_.supportLand) //handheld屏蔽横向
						{
							this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						
						Global g = Global.getGlobal();
						int mCurrentOrientation = activity.getResources().getConfiguration().orientation;
						// Global.isLandscape follows the real orientation, except for that
						// settings app, whose flag is left as it was.
						if ((mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
								&& !win.appId_.equals("home_gaea_setting_pad@welmerex")) {
							g.isLandscape = false;
						} else if((mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
								&& !win.appId_.equals("home_gaea_setting_pad@welmerex")) {
							g.isLandscape = true;
						}
								
					page.setContext(this.activity);
					
					setPage(page);
					
					// 238: style 属性
					String style = page.getDocument().getRootElement().getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
					
					// The root element's style attribute wins; the jsPopStyle extra is used only
					// when that is empty, and a null result becomes an empty string so the indexOf
					// checks below work.
					if ( style == null || style.length() == 0){
						style = (jsStyle != null? jsStyle:"");
					}
					if ( style == null){
						style = "";
					}
					
					size = new Size(0, 0);
					int ScreenW = Global.screenWidth_;
					int ScreenH = Global.screenHeight_;
					size = Utils.getWidthAndHeightByStyle(style, ScreenW,ScreenH);
					
					// A non-positive width or height falls back to three quarters of the screen,
					// and anything larger than the screen is clamped; on a 720x1280 screen an
					// unset size becomes 540x960.
					if (size.width_ <= 0){
						size.width_ = ScreenW * 3/4;
					}
					if ( size.width_ > ScreenW)
						size.width_ = ScreenW;
					if (size.height_ <= 0){
						size.height_ = ScreenH * 3/4;
					}
					if ( size.height_ > ScreenH)
						size.height_ = ScreenH;
					
					//将第一次的窗口大小保存起来，并在横竖屏切换时，使用此大小
					if(page.popPageLp != null){
						size.width_ = page.popPageLp.width;
						size.height_ = page.popPageLp.height;
					}
					
					lp.width = size.width_;
					lp.height = size.height_;
					
					// The root view is given the final window size before any of its child views
					// are built.
					BlockView block = (BlockView)page.rootView_;
					
					//竖屏时需要重新设置可视区域,一至外面效果一样
					block.setVisableSize(new Size(lp.width,lp.height),this.activity);
					block.setSize(lp.width, lp.height, this.activity);
					// The stacked point is popped every time, so it is consumed even when the
					// location is not relative.
					int[] point = ParamStack.popXy();
					
					if (style.indexOf("location:") >= 0)
					{
						// Keywords are tested in this order and the first match wins. indexOf must
						// be above zero, which holds when location: comes before the keyword. With
						// no known keyword the popup is centred, as it is when location: is
						// absent.
						if (style.indexOf("left") > 0)
						{
							lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							windowX = 0;
							windowY = (ScreenH - lp.height)/2;
						}
						else if (style.indexOf("top") > 0)
						{
							lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
							windowX = (ScreenW - lp.width)/2;
							windowY = 0;
						}
						else if (style.indexOf("right") > 0)
						{
							lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
							windowX = ScreenW - lp.width;
							windowY = (ScreenH - lp.height)/2;
						}
						else if (style.indexOf("bottom") > 0)
						{
							lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							windowX = (ScreenW - lp.width)/2;
							windowY = ScreenH - lp.height;
						}
						else if (style.indexOf("normal") > 0)
						{
							lp.gravity = Gravity.CENTER;
							windowX = (ScreenW - lp.width)/2;
							windowY = (ScreenH - lp.height)/2;
						}
						else if (style.indexOf("relative") > 0)
						{
							// Relative and owndefine give absolute offsets from the top-left, and
							// a saved popPageLp position takes precedence over the popped point or
							// the parsed values.
							lp.gravity = Gravity.LEFT | Gravity.TOP;
							if(page.popPageLp != null){
								lp.x = page.popPageLp.x;
								lp.y = page.popPageLp.y;
								windowX = lp.x;
								windowY = lp.y;
							}else{
								lp.x = point[0];
								lp.y =  point[1];
								windowX = point[0];
								windowY = point[1];
							}
							
						}
						//解析 style 属性 owndefine(80,20)
						else if (style.indexOf("owndefine") > 0)
						{
							// For a style containing owndefine(80,20) the text between the
							// parentheses is 80,20, giving x 80 and y 20; unparsable numbers
							// become 0.
							int index = style.indexOf("owndefine");
							String value = style.substring(index).trim();
							int pos = value.indexOf('(');
							int pos2 = value.indexOf(')');
							String text = value.substring(pos + 1, pos2);
							
							pos = text.indexOf(',');
							String strX = text.substring(0, pos);
							String strY = text.substring(pos + 1);
							lp.gravity = Gravity.LEFT | Gravity.TOP;
							if(page.popPageLp != null){
								lp.x = page.popPageLp.x;
								lp.y = page.popPageLp.y;
								windowX = lp.x;
								windowY = lp.y;
							}else{
								lp.x = Utils.parseToInt(strX, 0);
								lp.y = Utils.parseToInt(strY, 0);		
								windowX = lp.x;
								windowY = lp.y;
							}

						}//owndefine end
						else
						{
							lp.gravity = Gravity.CENTER;
							windowX = (ScreenW - lp.width)/2;
							windowY = (ScreenH - lp.height)/2;
						}
					}
					else
					{
						lp.gravity = Gravity.CENTER;
						windowX = (ScreenW - lp.width)/2;
						windowY = (ScreenH - lp.height)/2;
					}
					// Android accepts requestWindowFeature only before setContentView, so this
					// must stay ahead of the layout inflation below.
					this.activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//返回到弹窗前和本页的弹窗都没title
					this.activity.getWindow().setAttributes(lp);
					
					//设置新的大小
					page.popPageLp = lp;
					
					this.activity.setContentView(R.layout.poppagelayout);
					
					// The page keeps the popup's ScrollView in pageSv; the vertical scrollbar is
					// hidden when the page asks for none.
					ScrollView popPageSv = (ScrollView)this.activity.findViewById(R.id.scrollView);
					if(page != null){
						page.pageSv = popPageSv;
						if(!page.isShowScrollBar_){
							popPageSv.setVerticalScrollBarEnabled(false);
						}
					}
					
					RelativeLayout titleLayout = (RelativeLayout) this.activity.findViewById(R.id.poppage_taskbar);
					TextView titleText = (TextView) this.activity.findViewById(R.id.desktop_taskbar_text);
					ImageView deskTopTaskBarGoBack = (ImageView) this.activity.findViewById(R.id.desktop_taskbar_goback);
					deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Back sends a script:close link through the page's own link handling
							// rather than finishing the Activity directly.
							AttributeLink link = new AttributeLink("script:close", AttributeLink.TARGET_BLANK);
							page.handleLinkOpen(link, null, false, activity);
						};
					});
					ImageView deskTopTaskBarGoHome = (ImageView) this.activity.findViewById(R.id.desktop_taskbar_gohome);			
					deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Home first snapshots the popup for the app switcher, then posts a
							// script:gohome event.
							Utils.dismissPopupWindowS();
							View view = activity.getWindow().getDecorView();
							if(!view.isDrawingCacheEnabled()){
								view.setDrawingCacheEnabled(true);
							}
							
							// The widget item stacked by the opener is preferred, the desktop's
							// current item is the fallback, and with neither no snapshot is
							// stored.
							WidgetItem menuData = (WidgetItem) ParamStack.popObj();
							if(menuData == null){
								menuData = AppDesktop.currentWidgetItem;
							}
							SwitchAppManager switchAppManager = SwitchAppManager.getInstance();
							int width = Global.screenWidth_;
							// The snapshot is the screen width by the screen height less the task
							// bar and menu heights, and the canvas is shifted up 26 scaled units
							// before the decor view draws into it.
							int height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_) - Utils.getAnScreenHeightNum(Global.getGlobal().menuHeight_);
							
							Bitmap drawingCache = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
							Canvas cvs = new Canvas();
							cvs.setBitmap(drawingCache);
							cvs.translate(0, -Utils.getAnScreenHeightNum(26));
							view.draw(cvs);
							if(menuData != null && drawingCache != null){
								// The image is saved under the item's id before the switch manager
								// gets 2 for addNewAppList and 1 for remove; the bitmap is
								// recycled only after saving.
								FileUtil.saveSwitchAppImage(drawingCache, menuData.id);
								switchAppManager.addNewAppList(2, menuData);
								switchAppManager.remove(1, menuData);
								drawingCache.recycle();
							}
								
							ExecuteScriptEvent event = new ExecuteScriptEvent();
							event.script_ = "script:gohome";
							EventManager.getInstance().postEvent(
										2,
										event,
										activity);
						}
					});
		
					if(page.title_ != null)
					{
						titleText.setText(page.title_);
					}
					
					// Area 2 is the title bar: 52 scaled units when shown and 0 when hidden, and
					// the body height below subtracts it.
					if(!page.isTitleShow)
						setAreaHeight(2,0);
					else 
						setAreaHeight(2,Utils.getAnScreenHeightNum(52));
					
					if(!page.isTitleShow)
						titleLayout.setVisibility(View.GONE);
					
					
					bodyLayout = (RelativeLayout)this.activity.findViewById(R.id.bodylayout);
					headerLayout = (RelativeLayout)this.activity.findViewById(R.id.myheader);
					footerLayout = (RelativeLayout)this.activity.findViewById(R.id.myfooter);
					
					
					ArrayList<HttpReqInfo> imageReqs;
					
					imageReqs = page.getImageRequest(page);
					
					startToLoadImage(imageReqs);
					
					BlockView view = (BlockView)page.rootView_;
					if(view != null){
						ArrayList<com.welmerex.gaea.client.html.view.View> vs = view.childViews_;
						int sz = vs.size();
						com.welmerex.gaea.client.html.view.View vt = null;
						// 得到header和footer高度（包括margin)
						int cId = 0;
						// Tag 42 is the header and 43 the footer; each area height comes from the
						// content height and is replaced by a positive style height.
						for(int i=0; i<sz; i++){
							vt = vs.get(i);
							if(vt.getTagType() == 42){	// header
								onl2rscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONL2RSCROLL), "");
								onr2lscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONR2LSCROLL), "");
								
								setAreaHeight(0,((BlockView)vt).contentSize_.height_);	// header高度
								
								//对header的style设置的高度进行处理
								if(vt.cssTable_.getStyleHeight(0) > 0){
									setAreaHeight(0,vt.cssTable_.getStyleHeight( 0));
								}
							}//deal with header virtual point
							else if(vt.getTagType() == 43){	// footer
								onl2rscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONL2RSCROLL), "");
								onr2lscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONR2LSCROLL), "");
								
								setAreaHeight(1,((BlockView)vt).contentSize_.height_);	// footer高度
							
								//对footer的style设置的高度进行处理
								if(vt.cssTable_.getStyleHeight( 0) > 0){
									setAreaHeight(1,vt.cssTable_.getStyleHeight(0));
								}
							}//deal with footer virtual point
							else if(vt.getTagType() == 3){	// body
								onl2rscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONL2RSCROLL), "");
								onr2lscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONR2LSCROLL), "");
							}
						}
						
						//body高度
						setAreaHeight(5, lp.height-getAreaHeight(2)-(Global.screenHeight_ - Global.screenDrawH)-getAreaHeight(0)-getAreaHeight(1));
						
						// The body area height set just above is the window height minus the
						// title, header and footer and the gap between screenHeight_ and
						// screenDrawH; for example 600 - 52 - 0 - 80 - 60 = 408. Children are
						// added in order, each below the previous one whose id is at least 100.
						RelativeLayout.LayoutParams rll = null;
						for(int i=0; i<sz; i++){
							vt = vs.get(i);
							
							android.view.View w = vt.getView(this.activity);
							if(w != null){
								android.view.ViewGroup.LayoutParams p = vt.getLayoutParam();
								
								// A body (tag 3) no taller than the body area fills it exactly,
								// while a taller body or any other child wraps its content. Header
								// and footer params are then replaced with their own height, or
								// wrap content when that is -1.
								if(vt.getTagType() == 3 && p.height <= getAreaHeight(5)){
									rll = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,getAreaHeight( 5));
								}else{ //header footer body外面的anchors均为此属性
									rll = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
											android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
								}
								
								if(cId >= 100){
									rll.addRule(RelativeLayout.BELOW,cId);//将此addView在上个添加的addView之下
								}
								
								if(vt.getTagType() == 42 || vt.getTagType() == 43){
									
									rll = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
											vt.headerOrfooterHeight == -1? android.view.ViewGroup.LayoutParams.WRAP_CONTENT : vt.headerOrfooterHeight);
								}
								
								if(vt.getTagType() == 42){
									headerLayout.addView(w, rll);
								}else if(vt.getTagType() == 43){
									footerLayout.addView(w, rll);
								}else{
									// The body becomes bodyView and its layout is cleared to
									// transparent; WholeBodyH is the larger of the body area and
									// the body's own height.
									bodyView = (BlockView)vt;
									bodyLayout.addView(w, rll);
									// 此处需要改动保证分割线的效果
									bodyLayout.setBackgroundColor(0);//Color.TRANSPARENT
									page.WholeBodyH = getAreaHeight(5) >= p.height? getAreaHeight(5) : p.height;
								}
								// The next child is placed below the view with this id.
								cId = w.getId();
							}
						}
					}
					}else{
						// Without the window manager module only the empty layout is shown, but
						// the self-target handling and the registration below still run.
						this.activity.setContentView(R.layout.poppagelayout);
					}
			 
		 // With target self, the Activity that opened this one is popped from ParamStack and
		 // finished unless it is the desktop. Its adapter state is set to 1 first, and an Activity
		 // with no page adapter only logs.
		 String self = activity.getIntent().getStringExtra("target");
		  //如果启动模式是self则将栈中前一个Activity删除掉
		  if("self".equals(self))
		  {
				Activity act = ParamStack.pop();
				if(act != null)
				{
					if(act.getClass().getName().indexOf("AppDesktop")<0)//非桌面
					{
						try{
							EngineUtils.getPageAdapter(act).setState((short) 1);
						}catch(Exception e){
							Log.d("是直接进入应用的act不属于基本page");
						}
						
						act.finish();
					}
				}
		  }
		  
		  // Reached only on paths that skip the early returns above.
		  AppActivityManager.addActivity(activity);
		  
		  if(page != null)
		  {
				// 执行script内容
				if(page.script != null)
				{
					try
					{
						// Pending inline script runs once in the page's JavaScript global scope
						// and is cleared on success; a failure leaves it set and is only printed.
						page.getJS().getContext().evaluateString(page.getJS().getGlobalObj(), page.script.toString(), "script", 1, null);
						page.script = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// onLoad runs only when onload_ is not empty, and pageLock is cleared afterwards
				// even if the script or onload failed.
				if(!"".equals(page.onload_)){
					try {
						page.onLoad();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				page.pageLock = false;
			}
			 }
	}
	
	public void refreshAllView(){
		// Delegates to the root view, passing null and the page's context.
		page.rootView_.preferenceAllChanged(null, page.context);
	}
	//横竖屏切换刷新
	public void refreshAllPopView(){
		// Rebuilds the header, footer and body layouts from the page's child views after a
		// rotation; the body area height set by initView is reused, not recomputed.
		headerLayout.removeAllViews();
		footerLayout.removeAllViews();
		bodyLayout.removeAllViews();
		BlockView view = (BlockView)page.rootView_;
		view.setNeedReconstruct(view, true);
		if(view != null){
			ArrayList<com.welmerex.gaea.client.html.view.View> vs = view.childViews_;
			int sz = vs.size();
			com.welmerex.gaea.client.html.view.View vt = null;
			int cId = 0;
			for(int i=0; i<sz; i++){
				vt = vs.get(i);
				
				// Tag 12 is a menu bar: it sets area 3 to 50 scaled units when shown or 0
				// otherwise, and it is never added to a layout.
				if(vt.getTagType() == 12){	// menubar
					if(!((MenuBarView)vt).isShow()){
						setAreaHeight(3,0);
					}else{
						setAreaHeight(3,Utils.getAnScreenHeightNum(50));
					}
				}else if(vt.getTagType() == 42){	// header高度
					setAreaHeight(0,((BlockView)vt).contentSize_.height_ );	// header高度
					if(vt.cssTable_.getStyleHeight( 0) > 0){
						setAreaHeight(0,vt.cssTable_.getStyleHeight( 0));
					}
				}else if(vt.getTagType() == 43){
					setAreaHeight(1,((BlockView)vt).contentSize_.height_);	// footer高度
					if(vt.cssTable_.getStyleHeight( 0) > 0){
						setAreaHeight(1,vt.cssTable_.getStyleHeight( 0));
					}
				}
			}
			
			for(int i=0; i<sz; i++){
				vt = vs.get(i);
				if(vt.getTagType() == 12){
					continue;
				}
				android.view.View w = vt.getView(this.activity);
				if(w != null){
					android.view.ViewGroup.LayoutParams p = vt.getLayoutParam();
					RelativeLayout.LayoutParams rll = null;
					boolean isFullBody = false;
					// Only a body whose parent has tag 1 and which fits the body area gets that
					// area's height; every other child keeps its own width and fills the parent
					// height. Header and footer fall back to their content height when
					// headerOrfooterHeight is -1.
					if(vt.getTagType() == 3 && vt.pParentView_!=null && vt.pParentView_.getTagType() == 1 && p.height <= getAreaHeight(5)){
							isFullBody = true;
							rll = new RelativeLayout.LayoutParams(p.width, getAreaHeight( 5));
					}else{
						rll = new RelativeLayout.LayoutParams(p.width, android.view.ViewGroup.LayoutParams.FILL_PARENT);
					}
					
					if(cId >= 100){
						rll.addRule(RelativeLayout.BELOW,cId);//将此addView在上个添加的addView之下
					}
					
					if(vt.getTagType() == 42 || vt.getTagType() == 43){
						BlockView bv = (BlockView)vt;
						rll = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
								vt.headerOrfooterHeight == -1? bv.contentSize_.height_ : vt.headerOrfooterHeight);
					}
					
					if(vt.getTagType() == 42){
						headerLayout.addView(w, rll);
					}else if(vt.getTagType() == 43){
						footerLayout.addView(w, rll);
					}else{
						bodyLayout.addView(w, rll);
						// 此处需要改动保证分割线的效果
						if(!isFullBody){
							// For a body that does not fill the area, its background moves to
							// bodyLayout's parent and the view itself turns transparent.
							View parent = (View)bodyLayout.getParent();
							if(w.getBackground() != null){
								parent.setBackgroundDrawable(w.getBackground());
							}
							w.setBackgroundColor(0);//Color.TRANSPARENT
						}
					}
					cId = w.getId();
				}
			}
		}
	}
	
	public boolean isInHeader(float y){
		// Bounds are strict, so a y exactly on a boundary belongs to no area; a title of 52 and a
		// header of 80 make the header range 52 < y < 132.
		return y>getAreaHeight(2) && y<(getAreaHeight( 0) + getAreaHeight(2));
	}
	
	public boolean isInBody(float y){
		// The body runs from the bottom of the header to the top of the footer and menu bar within
		// the popup height; with a height of 600, no menu bar and a footer of 60 it ends at 540,
		// where the footer range begins.
		return y>(getAreaHeight(2)+ getAreaHeight( 0)) && y<(getSize().height_ - getAreaHeight( 3) - getAreaHeight( 1));
	}
	
	public boolean isInFooter(float y){
		return y>(getSize().height_ - getAreaHeight(3) - getAreaHeight(1)) && y<(getSize().height_ - getAreaHeight(3));
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Display info is read again before any size is derived from it.
		Global.getGlobal().getDisplayInfo(this.activity);	// 获取最新的横竖屏参数
		
		// Global's screen size is backed up here and handed back to changeResolution once the
		// views have been rebuilt.
		int widthBak = Global.screenWidth_;
		int heightBak = Global.screenHeight_;
		Global.getGlobal().changeResolution(true, size.width_, size.height_, this.activity);
		// The shorter and longer of the current values become width and height in portrait, and
		// the reverse in landscape, for both size and Global; 400 and 700 give 400x700 in portrait
		// or 700x400 in landscape. Any other orientation leaves them unchanged.
		int min = Math.min(Global.screenWidth_, Global.screenHeight_);
		int max = Math.max(Global.screenWidth_, Global.screenHeight_);
		
		// 判断横竖屏	
		int mCurrentOrientation = activity.getResources().getConfiguration().orientation;
		if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
			// 竖屏
			Log.i("portrait scape ||||||||||||||||||");
			Global.getGlobal().isLandscape = false;
			size.width_ = Global.screenWidth_ = min;
			size.height_ = Global.screenHeight_ = max;
		}else if((mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)){
			Log.i("landscape scape ------------------");
			Global.getGlobal().isLandscape = true;
			size.width_ = Global.screenWidth_ = max;
			size.height_ = Global.screenHeight_ = min;
		}
		
		// The root view is resized before the layouts are rebuilt.
		BlockView block = (BlockView)page.rootView_;
		block.setVisableSize(new Size(size.width_,size.height_), this.activity);
		page.rootView_.setSize(size.width_, size.height_, this.activity);
		
		//重新设置body,footer,header高度等属性
		refreshAllPopView();
		
		Global.getGlobal().changeResolution(true, widthBak, heightBak, this.activity);
		
		// The window itself is resized last, to the new popup size.
		android.view.WindowManager.LayoutParams layoutParams =  this.activity.getWindow().getAttributes();
		
		layoutParams.width = size.width_;
		layoutParams.height =size.height_;
		this.activity.getWindow().setAttributes(layoutParams);
	}
}
