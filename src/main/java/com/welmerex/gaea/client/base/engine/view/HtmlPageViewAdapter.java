/*
 * Binds one Android Activity to one HtmlPage taken from the active window of the window-manager
 * module, and drives that page's screen from start to teardown. initView reads the page index from
 * the Intent, fixes the global screen sizes for the current orientation, picks a window layout,
 * wires the title bar and menu bar, starts image loading, and then calls refreshAllView to measure
 * the header, footer and body children and attach their Android views. The AreaHeight array is
 * written during that layout and read back by the isInHeader, isInBody and isInFooter hit tests.
 * Key presses and activity results are routed to bound page views, camera, file and scan controls,
 * or JS holders. clean() fully releases the page and caches only after setState(CLEAN).
 */
package com.welmerex.gaea.client.base.engine.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.cache.PageBasedCache;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.customview.SettingImageAdapter;
import com.welmerex.gaea.client.html.js.JSCameraWindowValue;
import com.welmerex.gaea.client.html.js.JSFunctionUtils;
import com.welmerex.gaea.client.html.js.JSGpsValue;
import com.welmerex.gaea.client.html.js.JSTimeWindowValue;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.EmbedUploadView;
import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.image.ImageInnerLoadTask;
import com.welmerex.gaea.client.os.image.ImageLoadTask;
import android.os.AsyncTask;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.mozilla.javascript.Context;

/**
 * ViewAdapter for HtmlPage screens; one instance serves one Activity, and initView must run before
 * refreshAllView, clearViews or the key and result handlers, because those use the layouts and the
 * page that initView fetches.
 */
public class HtmlPageViewAdapter implements ViewAdapter {
	
	/**
	 * State value that makes clean() also remove the page from its window and release caches,
	 * views, maps and menu data; initView sets it on the previous activity's adapter when a page
	 * opens with target "self".
	 */
	public static final short CLEAN = 1;
	private ImageInnerLoadTask mImageInnerLoadTask;
	private ImageLoadTask mImageLoadTask;
	/**
	 * Starts at 0, so clean() does only the partial teardown (ondestroy script, activity
	 * unregistration, JS holders) unless setState(CLEAN) was called first.
	 */
	private short state = 0;
	/**
	 * Set from the Intent extra "isfirstLoad", which defaults to true; gates image requests, the
	 * page script, onload and the closing of the previous activity, so a re-shown page does not
	 * run them again.
	 */
	private boolean isFirstLoad = false;
	
	/**
	 * Index into the active window's page list, read from the Intent; -1 means no page.
	 * setDeskTopGoHome also uses it to pick between the two save scripts of the settings page.
	 */
	protected int pageIndex = -1;
	protected Activity activity;
	protected HtmlPage page = null;
	
	protected RelativeLayout bodyLayout = null;
	protected RelativeLayout headerLayout = null;
	protected RelativeLayout footerLayout = null;
	protected LinearLayout menubarLayout = null;
	protected BlockView bodyView = null;
	/**
	 * Ten slots, of which the code uses indices 0 to 5; values are written only through
	 * setAreaHeight, which never stores a negative number.
	 */
	private int[] AreaHeight;// 0-header,1-footer,2-taskbar,3-menubar,4-mpm, 5-body
	
	/**
	 * The six scroll handler strings are filled by refreshAllView from the left-to-right and
	 * right-to-left scroll attributes of the header, body and footer children, and are the empty
	 * string when the attribute is absent.
	 */
	protected String onl2rscroll_header;
	protected String onr2lscroll_header;
	protected String onl2rscroll_body;
	protected String onr2lscroll_body;
	protected String onl2rscroll_footer;
	protected String onr2lscroll_footer;
	
	private ScrollView scrollView;
	/**
	 * Built by refreshAllView from the menu bar child; the main menu button opens the dialog only
	 * while this is non-null.
	 */
	protected ArrayList<MenuBarView.MainMenuData> menuDatas;
	
	/**
	 * Only stores the activity and allocates the area array; page stays null until initView or
	 * setPage supplies it.
	 */
	public HtmlPageViewAdapter(Activity activity){
		this.activity = activity;
		AreaHeight = new int[10];
	}
	
	public HtmlPage getPage() {
		return page;
	}
	
	public void setPage(HtmlPage page) {
		this.page = page;
	}
	
	public ArrayList<MenuBarView.MainMenuData> getMenuDatas() {
		return menuDatas;
	}

	public void setMenuDatas(ArrayList<MenuBarView.MainMenuData> menuDatas) {
		this.menuDatas = menuDatas;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public RelativeLayout getBodyLayout() {
		return bodyLayout;
	}

	public void setBodyLayout(RelativeLayout bodyLayout) {
		this.bodyLayout = bodyLayout;
	}

	public RelativeLayout getHeaderLayout() {
		return headerLayout;
	}

	public void setHeaderLayout(RelativeLayout headerLayout) {
		this.headerLayout = headerLayout;
	}

	public RelativeLayout getFooterLayout() {
		return footerLayout;
	}

	public void setFooterLayout(RelativeLayout footerLayout) {
		this.footerLayout = footerLayout;
	}

	public LinearLayout getMenubarLayout() {
		return menubarLayout;
	}

	public void setMenubarLayout(LinearLayout menubarLayout) {
		this.menubarLayout = menubarLayout;
	}

	@Override
	public int getAreaHeight(int areaFlag) {
		// No bounds check: a flag outside 0..9 throws ArrayIndexOutOfBoundsException.
		return AreaHeight[areaFlag];
	}

	public void setAreaHeight(int areaFlag, int height) {
		// Clamps negative heights to 0; for example refreshAllView can compute a footer of
		// screenDrawH minus a header taller than the screen, which is stored as 0.
		AreaHeight[areaFlag] = (height < 0) ? 0 : height;
	}

	public String getOnl2rscroll_header() {
		return onl2rscroll_header;
	}

	public void setOnl2rscroll_header(String onl2rscroll_header) {
		this.onl2rscroll_header = onl2rscroll_header;
	}

	public String getOnr2lscroll_header() {
		return onr2lscroll_header;
	}

	public void setOnr2lscroll_header(String onr2lscroll_header) {
		this.onr2lscroll_header = onr2lscroll_header;
	}

	public String getOnl2rscroll_body() {
		return onl2rscroll_body;
	}

	public void setOnl2rscroll_body(String onl2rscroll_body) {
		this.onl2rscroll_body = onl2rscroll_body;
	}

	public String getOnr2lscroll_body() {
		return onr2lscroll_body;
	}

	public void setOnr2lscroll_body(String onr2lscroll_body) {
		this.onr2lscroll_body = onr2lscroll_body;
	}

	public String getOnl2rscroll_footer() {
		return onl2rscroll_footer;
	}

	public void setOnl2rscroll_footer(String onl2rscroll_footer) {
		this.onl2rscroll_footer = onl2rscroll_footer;
	}

	public String getOnr2lscroll_footer() {
		return onr2lscroll_footer;
	}

	public void setOnr2lscroll_footer(String onr2lscroll_footer) {
		this.onr2lscroll_footer = onr2lscroll_footer;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	public BlockView getBodyView() {
		return bodyView;
	}

	public void setBodyView(BlockView bodyView) {
		this.bodyView = bodyView;
	}

	@Override
	public void setDeskTopTaskBarData() {
		ImageView deskTopTaskBarGoBack = (ImageView) activity
				.findViewById(R.id.desktop_taskbar_goback);

		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String RES_MSG_TIP = StringUtil.getResourceString(
						"res_msg_tip", activity);
				String EXITSYSTIPS = StringUtil.getResourceString(
						"exitSysTips", activity);

				Utils.showAlert(UIbase.AlertType.ALERT_ASK, RES_MSG_TIP,
						EXITSYSTIPS, "script:forceexit", activity, null);
			}
		});
		TextView titleText = (TextView) activity
				.findViewById(R.id.desktop_taskbar_text);
		titleText.setText(Global.getOaSetInfo().title_);
	}

	public int getBodyVisibleHeight(int height){
		// Subtracts taskbar, menubar, header and footer from the given height; for example 800 -
		// 50 - 50 - 100 - 60 = 540. Unlike the bodyheight in refreshAllView, area 4 is not
		// subtracted.
		return height - getAreaHeight(2) - getAreaHeight(3) - getAreaHeight(0) - getAreaHeight(1);
	}
	
	@Override
	public void setTitleAndBar(boolean hasTitle){
		if (hasTitle){
			RelativeLayout titleLayout = (RelativeLayout) activity
					.findViewById(R.id.deskhome_taskbar);
			if(!page.isTitleShow){
				setAreaHeight(2, 0); 
				titleLayout.setVisibility(View.GONE);
			}else{
				TextView titleText = (TextView) activity
						.findViewById(R.id.desktop_taskbar_text);
				if(page.title_ != null){	// 标题设定
					titleText.setText(page.title_);
				}
				
				titleLayout.setVisibility(View.VISIBLE);
				setAreaHeight(2, Utils.getAnScreenHeightNum(50));
				setBackImageCallBack();
				setDeskTopGoHome();
			}
		}else{
			setAreaHeight(2, 0);
		}
	}
	
	/**
	 * Installs the back button handler: input is ignored while the active page is locked;
	 * otherwise the top popup on ParamStack is dismissed if there is one, else this adapter's page
	 * runs "script:close".
	 */
	private void setBackImageCallBack() {
		ImageView deskTopTaskBarGoBack = (ImageView) activity
				.findViewById(R.id.desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule(
						Module.MODULE_WINMANAGER);
				if (mod != null) {
					Window win = ((WinManagerModule) mod).getActiveWindow();
					// This local page shadows the field only inside the lock check; the close link
					// below still goes through the adapter's own page.
					HtmlPage page = win.getActivePage();
					if (page.pageLock) {
						return;
					}
				}
				
				PopupWindow popWindow = ParamStack.popPopUpWindow();
				if (popWindow != null) {
					popWindow.dismiss();
				} else {
					AttributeLink link = new AttributeLink(
							"script:close",
							(short) 1);
					page.handleLinkOpen(link, null, false,activity);// 关闭当前页面，回到前一个页面
				}

			}
		});
	}
	
	// 去主界面
	private void setDeskTopGoHome() {
		// Hides the home button on a preview page (a fixed title together with preview image
		// data). For two fixed app ids the icon becomes a save icon and a click runs a save
		// script; every other page snapshots the screen, updates the switch-app lists and posts
		// "script:gohome".
		ImageView deskTopTaskBarGoHome = (ImageView) activity
				.findViewById(R.id.desktop_taskbar_gohome);
		if("预览".equals(page.title_) && page.previewImgdata_!=null){
			deskTopTaskBarGoHome.setVisibility(View.INVISIBLE);
		}else{
			if (page.appid_.equals("home_gaea_setting@welmerex")
					|| page.appid_.equals("home_gaea_register@welmerex")) {
				deskTopTaskBarGoHome
						.setImageResource(R.drawable.desktop_taskbarsave_click);
			}
			deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The settings app saves with "script:saveadvsetting" on any page index other
					// than 0, and with "script:savesetting" on page 0.
					if (page.appid_.equals("home_gaea_setting@welmerex")) {
						if (pageIndex != 0) {
							AttributeLink link = new AttributeLink(
									"script:saveadvsetting",
									(short) 1);
							page.handleLinkOpen(link, null, false,activity);
						} else {
							AttributeLink link = new AttributeLink(
									"script:savesetting",
									(short) 1);
							page.handleLinkOpen(link, null, false,activity);
						}

					} else if (page.appid_.equals("home_gaea_register@welmerex")) {
						AttributeLink link = new AttributeLink(
								"script:savauserinfo",
								(short) 1);
						page.handleLinkOpen(link, null, false,activity);
					} else {
						// Popups are dismissed first so they are not drawn into the snapshot
						// below.
						Utils.dismissPopupWindowS();
						View view = activity.getWindow().getDecorView();
						if (!view.isDrawingCacheEnabled())
							view.setDrawingCacheEnabled(true);
						// Takes the object most recently pushed on ParamStack as the current app
						// item and falls back to the desktop's current widget item when the stack
						// gives null.
						WidgetItem menuData = (WidgetItem) ParamStack.popObj();
						if(menuData == null) {
							menuData = AppDesktop.currentWidgetItem;
						}
						SwitchAppManager switchAppManager = SwitchAppManager
								.getInstance();
						// The snapshot is the screen width by the screen height minus the scaled
						// taskbar and menu heights; if both scale to 50 on an 800-high screen, the
						// bitmap is 700 high, and the canvas is shifted up by a scaled 26 before
						// the decor view draws into it.
						int width = Global.screenWidth_;
						int height = Global.screenHeight_
								- Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_) 
								- Utils.getAnScreenHeightNum(Global.getGlobal().menuHeight_);
						Bitmap bitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.RGB_565);
						Canvas cvs = new Canvas();
						cvs.setBitmap(bitmap);
						cvs.translate(
								0,
								-Utils.getAnScreenHeightNum(26)); 
						view.draw(cvs);
						
						// The image is saved under the item id, the item is added to list 2 and
						// removed from list 1 of SwitchAppManager, and the bitmap is recycled once
						// saved.
						if (menuData!= null
								&& bitmap != null) {
							FileUtil.saveSwitchAppImage(bitmap, menuData.id);
							switchAppManager.addNewAppList(2, menuData);
							switchAppManager.remove(1, menuData);
							bitmap.recycle();
						}

						// Posted after the snapshot, so the image shows this page rather than the
						// home screen.
						ExecuteScriptEvent event1 = new ExecuteScriptEvent();
						event1.script_ = "script:gohome";
						EventManager.getInstance().postEvent(
								Module.MODULE_LOGICMANAGER, event1,activity);
					}

				}
			});
		}
	}
	
	
	@Override
	public void refreshAllView() {
		BlockView view = (BlockView) page.rootView_;
		if(view!=null){
			ArrayList<com.welmerex.gaea.client.html.view.View> vs = view.childViews_;
			int sz = vs.size();
			int i;
			for(i=0; i<sz; i++) {
				com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				if(vt.getTagType() == 42) {
					setAreaHeight(0, ((BlockView)vt).contentSize_.height_);
					if(vt.cssTable_.getStyleHeight(0)>0) {
						setAreaHeight(0, vt.cssTable_.getStyleHeight(0));
					}
					this.onl2rscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONL2RSCROLL), "");
					this.onr2lscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONR2LSCROLL), "");
				}
				else if(vt.getTagType() == 43) {
					setAreaHeight(1, ((BlockView)vt).contentSize_.height_);
					if(vt.cssTable_.getStyleHeight(0)>0) {
						setAreaHeight(1, vt.cssTable_.getStyleHeight(0));
					}
					
					this.onl2rscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONL2RSCROLL), "");
					this.onr2lscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONR2LSCROLL), "");
				}
				else if(vt.getTagType() == 3) {
					setAreaHeight(5, ((BlockView)vt).contentSize_.height_);
					this.onl2rscroll_body = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONL2RSCROLL), "");
					this.onr2lscroll_body = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONR2LSCROLL), "");
				}
			}
			// Header and footer together may not exceed the drawable height: with screenDrawH 750,
			// header 500 and footer 400, the footer becomes 250 and the body height 0.
			if((getAreaHeight(0)+getAreaHeight(1))>Global.screenDrawH){
				setAreaHeight(1, Global.screenDrawH - getAreaHeight(0));
				setAreaHeight(5, 0);
			}
			//body剩余空间大小
			int bodyheight = Global.screenDrawH - getAreaHeight(2) - getAreaHeight(3) - getAreaHeight(0) - getAreaHeight(1) - getAreaHeight(4);
			
			// 容器：包含所有子视图View
			for(i=0; i<sz; i++) {
				com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				if(vt.getTagType() == 12) {
					menuDatas = ((MenuBarView)vt).buildMenuData();
					if(menuDatas == null) {
						//没有菜单按钮
					}
				}
				android.view.View w = vt.getView(activity);
				if(w != null) {
					
					ViewGroup.LayoutParams p = vt.getLayoutParam();
					RelativeLayout.LayoutParams rll;
					// Body space is screenDrawH minus taskbar, menubar, header, footer and area 4;
					// for example 750 - 50 - 50 - 100 - 60 - 0 = 490. A body under a tag-1 parent
					// that is no taller than this is stretched to exactly 490; a taller body falls
					// to the last branch and gets FILL_PARENT height.
					if(vt.getTagType() == 3 && vt.pParentView_ != null && vt.pParentView_.getTagType()==1
							&& p.height <= bodyheight ){	//版心小于剩余高度时，版心自适应剩余高度
						rll = new RelativeLayout.LayoutParams(p.width,bodyheight);
					}else if(vt.getTagType() == 42){
						rll = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,getAreaHeight(0));
					}else if(vt.getTagType() == 43){
						rll = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,getAreaHeight(1));
					}else{
						rll = new RelativeLayout.LayoutParams(p.width,android.view.ViewGroup.LayoutParams.FILL_PARENT);
					}
					if (vt.getTagType() == 42){
						headerLayout.addView(w,rll);
					}else if(vt.getTagType() == 43 ){
						footerLayout.addView(w,rll);
					}else if(vt.getTagType() == 3 ){
						// Keeps the body view for findPhotoUpload in onActivityResult.
						this.bodyView = (BlockView) vt;
						bodyLayout.addView(w,rll);
						// Records the larger of the space and the content: content 1200 gives
						// 1200, and content 300 gives 490.
						page.WholeBodyH = bodyheight>=p.height?bodyheight:p.height;
					}
				}	
			}
		}
	}
	
	@Override
	public void setState(short state) {
		this.state = state;
	}
	
	@Override
	public boolean isState(short state){
		return this.state == state;
	}
	
	/**
	 * Must be called before the activity sets any content, because requestWindowFeature is only
	 * accepted before setContentView. Ends early without a content view, activity registration or
	 * scripts when the index is missing, out of range, or the page or its root block is null.
	 */
	public void initView(){
		activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);	//不显示程序的标题栏

		pageIndex = activity.getIntent().getIntExtra("pageIndex", -1);
		isFirstLoad = activity.getIntent().getBooleanExtra("isfirstLoad", true);
		if(pageIndex < 0){
			return;
		}
		
		// 0号模块：窗口管理
		com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule(
				Module.MODULE_WINMANAGER);
		if (mod != null) {
			//从活动的窗口中获取页面 page 显示
			Window win = ((WinManagerModule) mod).getActiveWindow();
			if(win == null || pageIndex >= win.getHtmlPages().size()) {
				return;
			}
			//页面
			if(win != null) {
				page = win.getHtmlPages().get(pageIndex);
			}
			if(page == null) {
				return;
			}
			
			//如果window设置为横竖屏都支持或者是报表图表页面则随传感器旋转
			if((page.pWindow_!=null && page.pWindow_.supportLand)
					|| ((page.reportView_!=null && page.reportView_ instanceof CurveChartView))){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if(page.keyBoardType.equalsIgnoreCase("adjust")){  //keyBoardType:adjust
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //软键盘弹出时平移页面
			}
			Global g = Global.getGlobal();
			// Reorders the global width and height so that they match the current orientation and
			// derives the drawable height. For a 480x800 device with taskBarHeight_ 38, portrait
			// gives width 480, height 800 and screenDrawH 762; landscape gives 800, 480 and 442.
			// Any other orientation value leaves the globals unchanged.
			int min = Math.min(Global.screenWidth_, Global.screenHeight_);
			int max = Math.max(Global.screenWidth_, Global.screenHeight_);
			int mCurrentOrientation = activity.getResources().getConfiguration().orientation;
			//如果显示模式为竖屏模式
			if(mCurrentOrientation==Configuration.ORIENTATION_PORTRAIT){
				g.isLandscape = false;
				Global.screenDrawH = max - Global.getGlobal().taskBarHeight_;
				Global.screenWidth_ = min;
				Global.screenHeight_ = max;
			}else if(mCurrentOrientation==Configuration.ORIENTATION_LANDSCAPE){
				g.isLandscape = true;
				Global.screenDrawH = min - Global.getGlobal().taskBarHeight_;
				Global.screenWidth_ = max;
				Global.screenHeight_ = min;
			}
			int width = Global.screenWidth_;
			int height = Global.screenHeight_;
			//如果是报表的特殊处理
			if(page.reportView_!=null && page.reportView_ instanceof CurveChartView && width <= height){
				width = height;
			}
			BlockView block = (BlockView)(page.rootView_);	// 版心
			if(block==null) {
				return;
			}
			// The root block is sized before the layout is chosen, so the content heights that
			// refreshAllView reads later are already computed.
			block.setVisableSize(new Size(width,height),activity);	//计算横竖屏的H和W
			block.setSize(width,height,activity);

			// Grid pages win first; then no title and no menubar, then no title, then no menubar.
			// flag turns false only in the two no-title cases, so setTitleAndBar(false) just
			// zeroes the taskbar height.
			int layoutid = R.layout.windowlayout;
			boolean flag = true;
			if (page.isGridView) {
				layoutid = R.layout.windowlistlayout;
			} else if (!page.isTitleShow && !page.showMenubar) {
				layoutid = R.layout.windowclearlayout;
				flag = false;
			} else if (!page.isTitleShow) {
				layoutid = R.layout.windowbarlayout;
				flag = false;
			} else if (!page.showMenubar) {
				layoutid = R.layout.windowtasklayout;
			}
			
			// setContentView comes before setTitleAndBar and initMenuBarCallBack because both find
			// views by id, and the three layouts are fetched right before refreshAllView fills
			// them.
			activity.setContentView(layoutid);
			setTitleAndBar(flag);
			initMenuBarCallBack();
			if (isFirstLoad) {
				ArrayList<HttpReqInfo> imageReqs = page.getImageRequest(page);
				startToLoadImage(imageReqs);
			}
			page.setContext(activity);
			
			bodyLayout = (RelativeLayout) activity.findViewById(R.id.bodylayout);
			headerLayout = (RelativeLayout) activity.findViewById(R.id.myheader);
			footerLayout = (RelativeLayout) activity.findViewById(R.id.myfooter);
			refreshAllView();
		} else {
			try {
				String model = Global.getGlobal().getPhoneModel();
				// Without a window-manager module, a phone model containing a fixed token is sent
				// to the login splash as a new task; an exception from the model lookup is
				// ignored, and other devices get the plain window layout with no page.
				if(model.contains("c8812")){
					ActivityUtil.DirectToNewTaskActivity(activity, LoginSplashActivity.class);
					return;
				}
			} catch (Exception e) {
			}
			activity.setContentView(R.layout.windowlayout);
		}
		// The scroll view is also handed to the page, and its vertical bar is hidden when the page
		// turns scroll bars off.
		scrollView = (ScrollView) activity.findViewById(R.id.scrollView);
		if(page != null) {
			page.pageSv = scrollView;
		}
		if(page!=null && !page.isShowScrollBar_ && scrollView!=null){	// 显示滚动条
			scrollView.setVerticalScrollBarEnabled(false);
		}

		// A first load with target "self" replaces the previous screen. An activity is popped from
		// ParamStack, every AlertActivity in the manager's list is finished (walking from the
		// end), and a popped activity that is not the desktop has its adapter marked CLEAN and is
		// finished. Activities without a page adapter make getPageAdapter throw, which is only
		// logged.
		if ("self".equals(activity.getIntent().getStringExtra("target")) && isFirstLoad) {
			// 关闭之前的alert对话框
			Activity act = ParamStack.pop();
			ArrayList<Activity> activitys = AppActivityManager.getActivitys();
			int actSize;
			if (activitys != null) {
				for ( actSize = activitys.size()-1; actSize >= 0; actSize--) {
					Activity alertAct = AppActivityManager.getActivitys().get(actSize);
					if (alertAct != null) {
						if (alertAct instanceof AlertActivity) {
							alertAct.finish();
						}
					}
				}
			}
			if (act != null && act.getClass().getName().indexOf("AppDesktop")<0) {
				try{
					EngineUtils.getPageAdapter(act).setState(CLEAN);
				}catch(Exception e){
					Log.d("是直接进入应用的act不属于基本page");
				}
				// clean() stops GPS only while isClearTimer is true, so clearing it keeps a
				// running GPS holder alive through the replaced activity's teardown.
				JSWindowValue.isClearTimer = false;
				act.finish();
			}
		}
		
		// Registered after the old activities are finished; clean() removes it again.
		AppActivityManager.addActivity(activity);
		
		if(page != null) {
			// 脚本调用、onload事件触发
			if (page.script != null && isFirstLoad && page.getJS()!=null && page.getJS().getContext()!=null) {
				try {
					page.getJS().getContext().evaluateString(page.getJS().getGlobalObj(), page.script.toString(),"script", 1, null);
					page.script = null;
				} catch (Exception e) {
					Context.enter();
					try {
						page.getJS().getContext().evaluateString(page.getJS().getGlobalObj(), page.script.toString(),"script", 1, null);
					} catch (Exception e1) {
						Log.e("js______________error");
						e1.printStackTrace();
					} finally {
						Context.exit();
						page.script = null;
					}
				}
			}
			// onload runs only when it is non-empty and on first load, and its exceptions are only
			// printed. The page lock is then released so the key handlers and back button stop
			// ignoring input.
			if (!"".equals(page.onload_) && isFirstLoad) {
				try {
					page.onLoad();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			page.pageLock = false;
		}
	}
	
	/**
	 * The menu bar is wired only when the page shows it and is not a grid page; its area gets a
	 * scaled height of 50. Otherwise area 3 is zeroed and, on grid pages, the menuBar layout is
	 * hidden. Must run after setContentView.
	 */
	public void initMenuBarCallBack(){
		if (page.showMenubar && !page.isGridView) {
			
			menubarLayout = (LinearLayout) activity
					.findViewById(R.id.menuBar);
			setAreaHeight(3, Utils.getAnScreenHeightNum(50)); //3-menubar

			// 设置界面菜单按钮
			ImageView baseMenuBarMainMenu = (ImageView) activity
					.findViewById(R.id.base_viewport_menubar_mainmenu);	// 主菜单
			ImageView baseMenuBarGoHome = (ImageView) activity
					.findViewById(R.id.base_viewportt_menubar_gohome);	// 去home，桌面
			ImageView baseMenuBarLogo = (ImageView) activity
					.findViewById(R.id.base_viewport_menubar_logo);	// logo
			ImageView baseMenuBarSwitchApp = (ImageView) activity
					.findViewById(R.id.base_viewport_menubar_switchapp); // 切换页面
			ImageView baseMenuBarSetting = (ImageView) activity
					.findViewById(R.id.base_viewport_menubar_setting);

			baseMenuBarMainMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menuDatas != null) {	// 页面菜单：DialogActivity 取出菜单项与页面
						// Menu data is pushed before the page, so the page ends up on top of
						// ParamStack.
						ParamStack.pushObj(menuDatas);
						ParamStack.pushPage(page);
						activity.startActivity(new Intent(activity, com.welmerex.gaea.client.html.activity.DialogActivity.class));
					}
				}
			});
			baseMenuBarGoHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same go-home path as the title bar's home button, but the bitmap is
					// screenWidth_ by screenDrawH and the canvas shift is screenDrawH -
					// screenHeight_; for example 762 - 800 moves the drawing up 38 pixels.
					Utils.dismissPopupWindowS();
					View view = activity.getWindow().getDecorView();
					if (!view.isDrawingCacheEnabled())
						view.setDrawingCacheEnabled(true);
					
					WidgetItem menuData = (WidgetItem) ParamStack.popObj();
					if(menuData == null) {
						menuData = AppDesktop.currentWidgetItem;
					}
					SwitchAppManager switchAppManager = SwitchAppManager
							.getInstance();
					int width = Global.screenWidth_;
					int height = Global.screenDrawH;
					Bitmap bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);
					Canvas cvs = new Canvas();
					cvs.setBitmap(bitmap);
					cvs.translate(0, Global.screenDrawH-Global.screenHeight_); //让截图不要截到头部的taskbar
					view.draw(cvs);
					if (menuData != null
							&& bitmap != null) {
						FileUtil.saveSwitchAppImage(bitmap, menuData.id);
						switchAppManager.addNewAppList(2, menuData);
						switchAppManager.remove(1, menuData);
						bitmap.recycle();
					}

					ExecuteScriptEvent event = new ExecuteScriptEvent();
					event.script_ = "script:gohome";
					EventManager.getInstance().postEvent(
							Module.MODULE_LOGICMANAGER, event,activity);
				}
			});
			baseMenuBarLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissPopupWindowS();
				}
			});
			baseMenuBarSwitchApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			baseMenuBarSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a 4-column settings grid in a focusable popup that is full width and
					// a scaled 70 high; a background drawable is set so that touches outside the
					// popup dismiss it.
					GridView gvp = new GridView(activity);
					gvp.setColumnWidth(Utils.getAnScreenWidthNum(50));
					gvp.setNumColumns(4);
					gvp.setGravity(Gravity.CENTER);
					gvp.setPadding(2, 2, 0, 0); 	// 左上
					gvp.setBackgroundResource(R.drawable.controlbar_pupup_bg);
					gvp.setAdapter(new SettingImageAdapter(activity, gvp));
					final PopupWindow pop = new PopupWindow(gvp,
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							Utils.getAnScreenWidthNum(70), true);
					pop.setBackgroundDrawable(new BitmapDrawable());
					
					gvp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Every item click closes the popup; only position 1 also posts
							// "script:exit" to the logic manager.
							pop.dismiss();
							if (arg2 == 1) {
								// 退出
								ExecuteScriptEvent event = new ExecuteScriptEvent();
								event.script_ = "script:exit";
								EventManager.getInstance().postEvent(
										Module.MODULE_LOGICMANAGER, event,activity);
							}
						}
					});
					pop.showAsDropDown(v, 0, 0);
					
				}
			});
		}else{
			// No menubar means no height is reserved for it in the body and hit-test calculations.
			setAreaHeight(3, 0);
			if(page.isGridView){
				menubarLayout = (LinearLayout) activity
						.findViewById(R.id.menuBar);
				menubarLayout.setVisibility(View.GONE);
			}
		}

	
	}
	
	public void startToLoadImage(ArrayList<HttpReqInfo> imageReqs) {
		// A null or empty request list starts nothing.
		if(imageReqs != null && imageReqs.size()>0) {
			onImageLoad(imageReqs);
		}
	}
	
	public int getTaskAndTitleHeight(){
		// After initView, screenHeight_ - screenDrawH equals taskBarHeight_, so with a taskbar of
		// 38, a title bar of 50 and a header of 100 this returns 188.
		return Global.screenHeight_ - Global.screenDrawH + getAreaHeight(2) + getAreaHeight(0);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void onImageLoad(ArrayList<HttpReqInfo> imageReqs) {
		// A new ImageLoadTask starts only when none exists or the last one has finished; a request
		// made while one is running is dropped, not queued.
		if (mImageLoadTask == null ||  mImageLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
			Log.i("try to load images");
			mImageLoadTask = (ImageLoadTask) new ImageLoadTask().execute(imageReqs);
		}
	} 
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void startToLoadInnerImage(ArrayList<HttpReqInfo> imageReqs) {
		if(imageReqs != null && imageReqs.size()>0) {
			// Same single-task rule for inner images, with the empty-list check folded in.
			if (mImageInnerLoadTask == null ||  mImageInnerLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
				Log.i("try to load Innerimages");
				mImageInnerLoadTask = (ImageInnerLoadTask) new ImageInnerLoadTask()
						.execute(imageReqs);
			}
		}
	} 
	
	@Override
	public void clean() {
		if(page!=null){
			try {
				if(!"".equals(page.ondestroy_)){
					page.onDestroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(page.context!=null && ((Activity)page.context).isFinishing()){
				if(isState(CLEAN)){
					WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
					Window activeWin = wmg.getActiveWindow();
					if(activeWin != null && activeWin.getHtmlPages().indexOf(page)>=0){
						activeWin.removePage(page);
					}
				}
			}
		}
		
		if(isState(CLEAN)){
			// Cache clearing, including the window cache entries tied to this page's unique id,
			// happens only in the CLEAN state.
			EngineUtils.clearAllCache(this, new String[] {"drawableCache"});
			if(page != null && page.pWindow_ != null) {
				PageBasedCache cache = page.pWindow_.getCache();
				if(cache != null) {
					cache.cleanCurrentPagedependence(page.uniqueIdentifier_);
				}
			}
		}
		
		AppActivityManager.removeActivity(getActivity());
		
		// Menu data is kept when not CLEAN, so a screen that only pauses can still open its menu.
		if(menuDatas != null && isState(CLEAN)){
			menuDatas.clear();
			menuDatas = null;
		}
		
		// The root view is released first, then the id, name and tag maps and the page itself;
		// page is set to null, so a second call skips every page step.
		if (page != null && isState(CLEAN)) {
			bodyView = null;

			// 缓存清理
			if(page.rootView_!=null) {
				BlockView rootview = (BlockView)page.rootView_;
				rootview.release();
				page.rootView_ = null;
			}
			if (page.idMap_ != null) {
				page.idMap_.clear();
				page.idMap_ = null;
			}
			
			if (page.nameMap_ != null) {
				page.nameMap_.clear();// name 属性与page 之间的映射
				page.nameMap_ = null;
			}
			if (page.tagMap_ != null) {
				page.tagMap_.clear();
				page.tagMap_ = null;
			}
			if (page.pageRect_ != null) {
				page.pageRect_ = null;
			}
			
			if (page.context != null) {
				page.context = null;
			}
			
			page.release();
			page = null;
		}
		
		// GPS is stopped only while isClearTimer is true; initView clears this flag before
		// finishing a replaced activity.
		if (JSWindowValue.isClearTimer) {
			stopJSGps();
		}
		if (JSTimeWindowValue.timewindowholder != null) {
			JSTimeWindowValue.timewindowholder = null;
		}
		if (JSCameraWindowValue.camerawindowholder != null) {
			JSCameraWindowValue.camerawindowholder = null;
		}
		
		mImageLoadTask = null;
		mImageInnerLoadTask = null;
		System.gc();
	}
	/**
	 * 判断输入的y值是否在页眉内
	 * @param position y值
	 * @return boolean
	 */
	public boolean isInHeader(float position){
		// When the taskbar is on top, y is first shifted by the system taskbar height
		// (screenHeight_ - screenDrawH). The header band is strictly between the title bar height
		// and title bar plus header; with 50 and 100 that is y in (50, 150), and both edges are
		// outside.
		if (Global.taskBarTop){
			position-=(Global.screenHeight_ - Global.screenDrawH);
		}
		return (position > getAreaHeight(2) && position < ( getAreaHeight(0) + getAreaHeight(2) ));
	}
	/**
	 * 判断输入的y值是否在内容块内
	 * @param position y值
	 * @return boolean
	 */
	public boolean isInBody(float position){
		// The body lies strictly between title bar plus header and screenDrawH minus menubar and
		// footer; with 50, 100, screenDrawH 762, a menubar of 50 and a footer of 60 that is (150,
		// 652).
		if (Global.taskBarTop){
			position-=(Global.screenHeight_ - Global.screenDrawH);
		}
		return (position > (getAreaHeight(2)+getAreaHeight(0)))&& (position < (Global.screenDrawH - getAreaHeight(3) - getAreaHeight(1)) );
	}
	/**
	 * 判断输入的y值是否在页脚内
	 * @param position y值
	 * @return boolean
	 */
	public boolean isInFooter(float position){
		// The footer lies strictly between screenDrawH minus menubar and footer, and screenDrawH
		// minus menubar; with the same numbers that is (652, 712), so the exact boundary points
		// fall in no area.
		if (Global.taskBarTop){
			position-=(Global.screenHeight_ - Global.screenDrawH);
		}
		return ((position > (Global.screenDrawH - getAreaHeight(3) - getAreaHeight(1))) && (position < (Global.screenDrawH-getAreaHeight(3)) ) );
	}
	
	public void stopJSGps() {
		try {
			// Stops only a holder that is present and marked open, then resets both statics; any
			// exception is swallowed so clean() continues.
			if(JSGpsValue.gpsholder != null && JSGpsValue.openGps){
				JSGpsValue.gpsholder.stopUpdateLocation();
				JSGpsValue.openGps = false;
				JSGpsValue.gpsholder=null;
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// While the active page is locked, every key is consumed and ignored.
		com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		if(mod!=null) {
			Window win = ((WinManagerModule)mod).getActiveWindow();//获取当前显示的窗口
			HtmlPage page = win.getActivePage();//获取当前页面
			if(page!=null && page.pageLock) {
				return true;
			}
		}
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		// 返回
		{
			// When a view is bound to the back key, its href is tried first, then onclick, then
			// the href of link attribute 218, each resolved through getUrlPath and opened with the
			// target attribute (default "_blank"). The key counts as handled even when nothing
			// opens.
			if(page!=null && page.bindBackKeyView_!=null){
				AttributeLink link;
				String href = page.bindBackKeyView_.getAttributes().getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
				String onclick = page.bindBackKeyView_.getAttributes().getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
				String target = page.bindBackKeyView_.getAttributes().getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
				AttributeLink tmp = page.bindBackKeyView_.getAttributes().getAttribute_Link(218);
				// Stays empty unless attribute 218 carries a non-empty href.
				String lableHref = new String();
				if (tmp != null) {
					if (tmp.href_ != null && tmp.href_.length() > 0) {
						lableHref = tmp.href_;
					}
				}
				
				if (href.length() > 0) {
					href = page.bindBackKeyView_.getUrlPath(href);//将href属性值转化为页面URL地址
					link = Utils.linkHref(target, href);
					if (link != null) {
						//通过link对象到page对象中的方法打开目标页面
						page.handleLinkOpen(link, page.bindBackKeyView_, false,activity);
					}
				} else if (onclick.length() > 0) {
					//如果链接地址不存在，则执行onclick事件
					onclick = page.bindBackKeyView_.getUrlPath(onclick);//将onclick属性值转化为页面URL地址
					link = Utils.linkHref(target, onclick);
					if (link != null) {
						//通过link对象到page对象中的方法打开目标页面
						page.handleLinkOpen(link, page.bindBackKeyView_, false,activity);
					}
				} else if (lableHref.length() > 0) {
					lableHref = page.bindBackKeyView_.getUrlPath(lableHref);//将link值转化为页面URL地址
					link = Utils.linkHref(target, lableHref);
					if (link != null) {
						//通过link对象到page对象中的方法打开目标页面
						page.handleLinkOpen(link, page.bindBackKeyView_, false,activity);
					}
				}
				return true;
			}
			
			// With no bound view, back dismisses the top ParamStack popup if there is one, or else
			// closes the page.
			PopupWindow popWindow = ParamStack.popPopUpWindow();
			if (popWindow != null) {
				popWindow.dismiss();
			} else {
				AttributeLink link = new AttributeLink(
						"script:close",
						(short) 1);
				if(page!=null) {
					page.handleLinkOpen(link, null, false,activity);// 关闭当前页面，回到前一个页面
				}
			}
			return true;
		}
			
		case KeyEvent.KEYCODE_MENU:		// 菜单
			// The menu key follows the same href, onclick, link order on the menu-bound view;
			// without one it only closes open popups. Both handled keys return true, and every
			// other key returns false so the Activity's default handling applies.
			if (page!=null && page.bindMenuKeyView_ != null) {
				AttributeLink link;
				String href = page.bindMenuKeyView_.getAttributes().getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
				String onclick = page.bindMenuKeyView_.getAttributes().getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
				String target = page.bindMenuKeyView_.getAttributes().getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
				AttributeLink tmp = page.bindMenuKeyView_.getAttributes().getAttribute_Link(218);
				String lableHref = new String();
				if (tmp != null) {
					if (tmp.href_ != null && tmp.href_.length() > 0) {
						lableHref = tmp.href_;
					}
				}
				
				if (href.length() > 0) {
					href = page.bindMenuKeyView_.getUrlPath(href);//将href属性值转化为页面URL地址
					link = Utils.linkHref(target, href);
					if (link != null) {
						//通过link对象到page对象中的方法打开目标页面
						page.handleLinkOpen(link, page.bindMenuKeyView_, false,activity);
					}
				} else if (onclick.length() > 0) {
					//如果链接地址不存在，则执行onclick事件
					onclick = page.bindMenuKeyView_.getUrlPath(onclick);//将onclick属性值转化为页面URL地址
					link = Utils.linkHref(target, onclick);
					if (link != null) {
						//通过link对象到page对象中的方法打开目标页面
						page.handleLinkOpen(link, page.bindMenuKeyView_, false,activity);
					}
				} else if (lableHref.length() > 0) {
					lableHref = page.bindMenuKeyView_.getUrlPath(lableHref);//将link值转化为页面URL地址
					link = Utils.linkHref(target, lableHref);
					if (link != null) {
						//通过link对象到page对象中的方法打开目标页面
						page.handleLinkOpen(link, page.bindMenuKeyView_, false,activity);
					}
				}
			}else {
				//关闭popupWindow menu菜单
				Utils.dismissPopupWindowS();
			}
			return true;
		}
		
		return false;
	}
	/**
	 * 当设备的配置信息有所改动时被触发 如果一个Activity覆盖了这个方法 则当配置信息改变时 Activity就不会重启了
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// Popup page activities are skipped. For others the display info is re-read and the same
		// orientation normalization as initView is applied; only the global values change here and
		// no view is laid out again.
		if(!(activity instanceof PopPageActivity)){
			Global.getGlobal().getDisplayInfo(activity);
			
			int min = Math.min(Global.screenWidth_, Global.screenHeight_);
			int max = Math.max(Global.screenWidth_, Global.screenHeight_);
			int mCurrentOrientation = activity.getResources().getConfiguration().orientation;
			//如果显示模式为竖屏模式
			if(mCurrentOrientation==Configuration.ORIENTATION_PORTRAIT){
				Global.getGlobal().isLandscape = false;
				Global.screenDrawH = max - Global.getGlobal().taskBarHeight_;
				Global.screenWidth_ = min;
				Global.screenHeight_ = max;
			}else if(mCurrentOrientation==Configuration.ORIENTATION_LANDSCAPE){
				Global.getGlobal().isLandscape = true;
				Global.screenDrawH = min - Global.getGlobal().taskBarHeight_;
				Global.screenWidth_ = max;
				Global.screenHeight_ = min;
			}
		}
	}
	
	public void clearViews(){
		// refreshAllView adds each child view to these three layouts, so they are emptied here
		// before views are rebuilt. The root is also reset to the screen's visible size with
		// height 0.
		BlockView html = (BlockView)page.rootView_;
		html.childViewPreferenceChanged(html);
		html.setVisableSize(new Size(Global.screenWidth_, Global.screenHeight_),activity);
		html.setSize(Global.screenWidth_, 0,activity);
		headerLayout.removeAllViews();
		footerLayout.removeAllViews();
		bodyLayout.removeAllViews();
	}

	/**
	 * Activity的一个方法 当这个Activity通过startActivityForResult方法启动后
	 * 该方法会被前者调用和覆写
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is matched to a control by using requestCode as a view id inside the body
		// layout. Handling by view tag runs first, then handling by request code, and both can
		// apply to the same result. A result that is not OK only removes the unused camera media
		// row and returns.
		Uri uri;
		if (resultCode != Activity.RESULT_OK) { 
			if (bodyLayout != null) {
				android.view.View v = bodyLayout.findViewById(requestCode);
				// A mode-0 camera view that was not in pick mode leaves a MediaStore row with
				// DATE_TAKEN equal to Global.currentTimeMillis under Global.photoUri; it is
				// deleted, and delete failures are ignored.
				if (v != null && v.getTag().equals("camera")) {
					if (((CameraView.MyCameraView) v).getMode() == 0) {
						v = (CameraView.MyCameraView) v;
						if (!((CameraView.MyCameraView) v).isPick) {
							ContentResolver cr = activity.getContentResolver();
							if(cr != null) {
								try {
									cr.delete(
											Global.photoUri,
											MediaStore.Images.ImageColumns.DATE_TAKEN
													+ " = "
													+ Global.currentTimeMillis, null);
								} catch (Exception e) {
								}
							}
						}
					}
				} else if (requestCode == 1001905
						|| requestCode == 1001907) {
					// The same cleanup applies to the two JS camera request codes when no matching
					// camera view was found.
					ContentResolver cr = activity.getContentResolver();
					if(cr != null) {
						try {
							cr.delete(Global.photoUri,
									MediaStore.Images.ImageColumns.DATE_TAKEN
											+ " = "
											+ Global.currentTimeMillis, null);
						} catch (Exception e) {
						}
					}
				}
			}
			return;
		}

		String filepath = "";
		if (data != null) {
			filepath = data.getStringExtra("filename");
			// A result carrying "ScannerctrlId" is redirected to that control id instead of the
			// request code; -10 marks the extra as absent.
			int ScannerctrlId = data.getIntExtra("ScannerctrlId", -10);
			if(ScannerctrlId != -10){
				requestCode = ScannerctrlId;
			}
		}
		
		if (bodyLayout != null) {
			android.view.View v = bodyLayout.findViewById(requestCode);
			if(v != null) {
				Bundle extras = null;
				String filename = "";
				
				if(v.getTag().equals("camera")) {
					// A timestamp-shaped name of six concatenated numeric fields, used for default
					// "tmp...jpg" file names below.
					String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
					CameraView.MyCameraView cv = (CameraView.MyCameraView)v;
					if(cv!=null) {
						// Pick mode resolves the returned content URI to a file path through the
						// DATA column of the first row, sets it only when it is non-empty, and
						// returns.
						if(cv.isPick){
							
							uri = data.getData();
							String[] pro = {MediaStore.Images.Media.DATA};
							Cursor cursor = activity.getContentResolver().query(uri,
									pro, null, null, null);
							int columnIndex;
							if (cursor != null) {
								columnIndex = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								if (cursor.getCount() > 0 && cursor.moveToFirst()) {
									String tempPath = cursor.getString(columnIndex);
									if (tempPath != null && tempPath.length() > 0) {
										cv.setCameraPath(tempPath);
									}
								}
								cursor.close();
							}
							return;
						}
						
						extras = null;
						if (data != null) {
							extras = data.getExtras();
						}

						int dstwidth = cv.dstwidth;	// CameraView.dstwidth
						// For mode 0 a "value" extra wins outright. Otherwise the file path is
						// read from column 1 of the row at Global.photoUri. An existing file is
						// moved to the destination or scaled there and the method returns; a
						// missing file falls through to the thumbnail in the extras.
						if(cv.getMode() == 0) {	// 照相
							if (extras != null && extras.getString("value")!=null)
							{
								filename = extras.getString("value");
								cv.setCameraPath(filename);
								return;
							}
							// Cleared on a missing photo or any exception, which lets the
							// thumbnail fallback run; it stays true only when the try block
							// neither returns nor fails.
							boolean isExcpetion = true;
							ContentResolver cr = activity.getContentResolver();
							try {
								Cursor cursor = cr.query(Global.photoUri, null, null, null, null);
								cursor.moveToFirst();
								if(cursor != null) {
									String photopath = "";
									photopath = cursor.getString(1);	// camera中获取
									cursor.close();
									File pfile = new File(photopath);
									if(!pfile.exists()) {
										// 原始照片不存在时改用返回数据中的缩略图
										isExcpetion = false;
									} else {
										// Destination rule, repeated in each branch: a temppath
										// containing "." is taken as the full file path; otherwise
										// it is a directory that is created, and the name is
										// tempFileName (with ".jpg" added when missing) or
										// "tmp"+datename+".jpg". Double slashes are collapsed, so
										// "/sdcard/app/" with name "a" gives "/sdcard/app/a.jpg".
										// With dstwidth 0 the original is moved unchanged.
										if(dstwidth ==0) {
											String pName = datename+".jpg";
											String dpath = cv.temppath+"/tmp"+pName;
											if(cv.temppath.contains(".")) {
												dpath = cv.temppath;
												String pNameTmp = dpath.substring(dpath.lastIndexOf("/")+1);
											}else {
												File tfile = new File(cv.temppath);
												if(!tfile.exists()) {
													tfile.mkdirs();
												}
												if(cv.tempFileName != null && cv.tempFileName.length()>0) {
													pName = cv.tempFileName;
													dpath = cv.temppath+"/"+cv.tempFileName;
													if(!cv.tempFileName.endsWith(".jpg")) {
														pName += ".jpg";
														dpath += ".jpg";
													}
												}
												dpath = dpath.replace("//", "/");
											}
											File dfile = new File(dpath);
											if(!moveFile(pfile, dfile)) {
												throw new IOException("photo not moved");
											}
											cv.setCameraPath(dpath);
										}else {
											String pName = datename+".jpg";
											String dpath = cv.temppath+"/tmp"+pName;
											if(cv.temppath.contains(".")) {
												dpath = cv.temppath;
												String pNameTmp = dpath.substring(dpath.lastIndexOf("/")+1);
											}else {
												File tfile = new File(cv.temppath);
												if(!tfile.exists()) {
													tfile.mkdirs();
												}
												if(cv.tempFileName != null && cv.tempFileName.length()>0) {
													pName = cv.tempFileName;
													dpath = cv.temppath+"/"+cv.tempFileName;
													if(!cv.tempFileName.endsWith(".jpg")) {
														pName += ".jpg";
														dpath += ".jpg";
													}
												}
												dpath = dpath.replace("//", "/");
											}
											// The original is deleted only after a successful
											// scale; on failure it is moved unscaled and a toast
											// reports its byte size.
											if(DrawableUtil.scaleAndSaveBitmapByWidth(photopath, dstwidth, dpath,false)){
												cv.setCameraPath(dpath);
												pfile.delete();
											}else{
												if(cv.temppath.contains(".")) {
													String temppath = cv.temppath;
												}else {
													File tfile = new File(cv.temppath);
													if(!tfile.exists()) {
														tfile.mkdirs();
													}
													String dstpath;
													if(cv.tempFileName != null && cv.tempFileName.length()>0) {
														dstpath = cv.temppath+"/"+cv.tempFileName;
														if(!cv.tempFileName.endsWith(".jpg")) {
															dstpath += ".jpg";
														}
													}else {
														dstpath = cv.temppath+"/tmp"+datename+".jpg";
													}
													dpath = dstpath.replace("//", "/");
												}
												File dfile = new File(dpath);
												long slength = pfile.length();
												if(!moveFile(pfile, dfile)) {
													throw new IOException("photo not moved");
												}
												cv.setCameraPath(dpath);
												Toast.makeText(activity, "图片缩放失败，已使用原始拍照图片，图片大小为"+slength+";请进入相机设置选项设置拍照像素后重试!",Toast.LENGTH_LONG).show();
											}
										}
										// This return still passes through the finally block, so
										// the media row is deleted and photoUri cleared on every
										// path.
										return;
									}
								}
							}catch(Exception e) {
								isExcpetion = false;
							}finally {
								// Runs on success, failure and early return alike; Global.photoUri
								// is null afterwards.
								if(cr != null) {
									try {
										cr.delete(Global.photoUri, MediaStore.Images.ImageColumns.DATE_TAKEN
											+ " = " + Global.currentTimeMillis, null);
									}catch(Exception e) {						
									}
								}
								Global.photoUri = null;
							}
							
							if(isExcpetion) {
								return;
							}
							
							// Thumbnail fallback: the bitmap in the "data" extra is scaled to
							// dstwidth, saved at quality 85 to a path built by the same rule, and
							// the path is set only when the save succeeds.
							String pName = datename+".jpg";
							String dpath = cv.temppath+"/tmp"+pName;
							if(cv.temppath.contains(".")) {
								dpath = cv.temppath;
								String pNameTmp = dpath.substring(dpath.lastIndexOf("/")+1);
							}else {
								File tfile = new File(cv.temppath);
								if(!tfile.exists()) {
									tfile.mkdirs();
								}
								if(cv.tempFileName != null && cv.tempFileName.length()>0) {
									pName = cv.tempFileName;
									dpath = cv.temppath+"/"+cv.tempFileName;
									if(!cv.tempFileName.endsWith(".jpg")) {
										pName += ".jpg";
										dpath += ".jpg";
									}
								}
								dpath = dpath.replace("//", "/");
							}
							
							if (extras != null) {
								Bitmap mBitmap = (Bitmap)extras.get("data");
								if (mBitmap != null &&
										DrawableUtil.scaleAndSaveBitmap(mBitmap, dpath, dstwidth, 0, 85)){
									cv.setCameraPath(dpath);
								}
								
							}
						} else {
							// Any mode other than 0 takes its path directly from the "value"
							// extra.
							cv.setCameraPath(extras.getString("value")); // 使用相机/视频直接保存
						}
					}
				} else if (v.getTag().equals("inputfile")){	// 文件
					//文件选择控件设置文件路径
					InputFileView.FileView fv = (InputFileView.FileView)v;
					// filepath comes from the "filename" extra; it stays "" when data is null, and
					// getStringExtra gives null when the extra is absent.
					if(fv != null){
						fv.setFilePath(filepath);
					}
				} else if (v.getTag().equals("decode")){ 	// 扫描
					// Keeps the text from the last newline onward, and substring keeps that
					// newline: "abc\n123" becomes "\n123". Text without a newline is used whole,
					// and a null result sets "".
					DecodeView.MyDecodeView dv = (DecodeView.MyDecodeView)v;
					String number = "";
					CharSequence styled = null;
					if (data != null) {
						styled = data.getCharSequenceExtra("styled");
					}
					if(styled != null){
						number = styled.toString();
						try{
							if(number.lastIndexOf("\n") != -1) {
								number = number.substring(number.lastIndexOf("\n"));
							}
						}catch(Exception ex){
							number = "";
						}
					}
					if(dv != null){
						dv.setDecodeNumber(number);
					}
				} else if (v.getTag().equals("embedupload")) {	// PhotoSelect
					// Passes the "dir" extra to the embedded upload control.
					EmbedUploadView.MyEmbedUploadView embedView = (EmbedUploadView.MyEmbedUploadView)v;
					Bundle extras1 = data.getExtras();
					String dir = extras1.getString("dir");
					embedView.setPhotos(dir);
				}
			}
			// JS camera codes: a "value" extra counts as success. Otherwise the photo at
			// Global.photoUri is copied into Global.cameraSavepath, named cameraSaveFileName plus
			// ".jpg" when needed (for example "/x/photos" and "p1" give "/x/photos/p1.jpg") or a
			// tmp timestamp name, after creating the directory and an empty target file.
			if (requestCode == 1001905
					|| requestCode == 1001907) {	// 调用相机的，特殊处理
				boolean isSuccess = false;
				String value = "";
				ContentResolver cr = null;

				Bundle extras = null;
				if (data != null) {
					extras = data.getExtras();
				}
				
				if (extras != null && extras.getString("value")!=null)
				{
					isSuccess = true;
					value = extras.getString("value");
				} else {
					cr = activity.getContentResolver();
					Cursor cursor = cr.query(Global.photoUri, null, null, null, null);
					if(cursor != null) {
						cursor.moveToFirst();
						String photopath = "";
	
						photopath = cursor.getString(1);		//_DATA，保存系统图片路径
						cursor.close();
	
						File pfile = new File(photopath);
						if(pfile.exists()) {
							File dfile = new File(Global.cameraSavepath);
							try{
								if(!dfile.exists()) {
									dfile.mkdirs();		//创建文件夹，且若无父目录会创建对象目录
								}
							}catch(Exception e){
								
							}
							String pName, dpath;
							if(Global.cameraSaveFileName != null && Global.cameraSaveFileName.length()>0) {
								pName = Global.cameraSaveFileName;
								dpath = Global.cameraSavepath+"/"+Global.cameraSaveFileName;
								if(!dpath.endsWith(".jpg")) {
									pName += ".jpg";
									dpath += ".jpg";
								}
							}else {
								pName = "tmp"+Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d")+".jpg";
								dpath = Global.cameraSavepath+"/"+pName;
							}
							dpath = dpath.replace("//", "/");
							value = dpath;
							File dfile1 = new File(dpath);
							try{
								if(!dfile1.exists()) {
									dfile1.createNewFile();
								}
							}catch(Exception e){
								
							}
							// Scales when the JS holder asks for a width and moves the file
							// otherwise; the save path and name globals are reset after either
							// attempt so the next capture needs new ones.
							if(page.jsCameraWindowHolder!=null && page.jsCameraWindowHolder.dstWidth_!=0) {
								try{
								isSuccess = DrawableUtil.scaleAndSaveBitmapByWidth(photopath, page.jsCameraWindowHolder.dstWidth_, dpath,false);
								Global.cameraSavepath = null;
								Global.cameraSaveFileName = null;
								}catch(Exception e){
									isSuccess = false;
								}
								
							}else {
								isSuccess = moveFile(pfile, dfile1);
								Global.cameraSavepath = null;
								Global.cameraSaveFileName = null;
							}
						}
					}
				}

				// Only 1001907 reports back to the page's JS camera holder, which is then
				// released.
				if(requestCode == 1001907) {
					page.jsCameraWindowHolder.afterReturn(isSuccess, value);
					page.jsCameraWindowHolder = null;
				}
				
				// cr is set only when the query path ran, so the media row is deleted only then,
				// while photoUri is cleared for both codes.
				if(cr != null) {
					try {
						cr.delete(Global.photoUri,
								MediaStore.Images.ImageColumns.DATE_TAKEN
										+ " = "
										+ Global.currentTimeMillis, null);
					} catch (Exception e) {						
					}
				}
				Global.photoUri = null;
			}
			else if(requestCode == 1001908) {
				// Returns the "value" extra to the JS camera holder as a success and releases the
				// holder.
				Bundle extras1 = data.getExtras();
				String value = extras1.getString("value");
				page.jsCameraWindowHolder.afterReturn(true, value);
				page.jsCameraWindowHolder = null;
			}
			else if(requestCode == 1001909) {	// 条码
				// Uses the same last-newline trimming as the decode control; the result goes to
				// the JS decode holder with the current time formatted as yyyy-MM-dd HH:mm:ss, and
				// success turns false only if the trimming throws.
				boolean isSuccess = true;
				
				CharSequence styled = null;
				String number = "";
				if (data != null) {
					styled = data.getCharSequenceExtra("styled");
				}
				if(styled != null){
					number = styled.toString();
					try{
						if(number.lastIndexOf("\n") != -1) {
							number = number.substring(number.lastIndexOf("\n"));
						}
					}catch(Exception ex){
						isSuccess = false;
						number = "";
					}
				}
				
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				page.jsDecodeHolder.afterReturn(isSuccess, number,sf.format(calendar.getTime()));
				page.jsDecodeHolder = null;
			}else if(requestCode == 1001910) {
				// Resolves the picked image to a file path; when JSUtil.pwidth is positive, a
				// scaled copy with the same file name is written under the data tmp directory, and
				// its returned path is what JSUtil receives.
				uri = data.getData();
				String[] pro = {MediaStore.Images.Media.DATA};
				int columnIndex;
				Cursor cursor = activity.getContentResolver().query(uri,
						pro, null, null, null);

				if (cursor != null) {
					columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						String filename = "";
						String tempPath = cursor.getString(columnIndex);
						if (tempPath != null && tempPath.length() > 0) {
							filename = tempPath;
							if (JSUtil.pwidth > 0){
								String dpath = EventObj.SYSTEM_DIRECTORY_DATA_TMP
										+ "/"
										+ tempPath.substring(tempPath.lastIndexOf('/') + 1);
								filename = DrawableUtil.saveBitmapByWidth(tempPath, JSUtil.pwidth, dpath);
							}
						}
						JSUtil.setPhotoPath(filename);
					}
					cursor.close();
				}
			}  else if(requestCode == 1001911) {
				// Sends the "dir" extra to the photo upload views in the body tree.
				Bundle extras1 = data.getExtras();
				String dir = extras1.getString("dir");
				if(bodyView!=null) {
					ArrayList<com.welmerex.gaea.client.html.view.View> vs = bodyView.childViews_;
					findPhotoUpload(vs,dir);
				}
			}  else if(requestCode == 1001912) {
				// The last three branches hand the contact URI, the selected customer id and name,
				// or a bare callback to JSUtil and JSFunctionUtils.
				JSUtil.setContacts(data.getData());
			}  else if(requestCode == 1001917) {
				Bundle extras1 = data.getExtras();
				String cmid = extras1.getString("cmid");
				String name = extras1.getString("name");
				JSUtil.setSelectedCustomer(cmid, name);
			}  else if(requestCode == 9999) {
				JSFunctionUtils.FunctionUtilBack();
			}
		}
	}
	
	private static boolean moveFile(File src, File dst) {
		// Renaming is tried first because it moves without copying; File.renameTo fails across
		// file systems, so a stream copy through FileUtil follows, and the source is deleted only
		// when that copy reports success. An IOException returns false.
		if (src.renameTo(dst)) {
			return true;
		}
		try {
			FileInputStream in = new FileInputStream(src);
			boolean copied = FileUtil.writeFileInputStream(in, dst.getPath());
			in.close();
			if (copied) {
				src.delete();
			}
			return copied;
		} catch (IOException e) {
			return false;
		}
	}

	void findPhotoUpload(ArrayList<com.welmerex.gaea.client.html.view.View> vs,String path) {
		// Depth-first, checking each child before walking its children. The return ends only the
		// scan of the list holding the match; callers above keep walking their remaining siblings,
		// so photo upload views (tag 157) in other branches can also receive the path. Null child
		// lists are skipped.
		if(vs != null) {
			int sz = vs.size();
			for(int i=0; i<sz; i++) {
				com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				if(vt.getTagType() == 157) {
					PhotoUploadView v = (PhotoUploadView) vt;
					v.setPhotos(path);
					v.onBack();
					return;
				}
				findPhotoUpload(vt.getChilds(),path);
			} 
		}
	}
}
