/*
 * Builds the portrait home screen: an app launcher shown either as paged galleries or as a grid,
 * plus a bottom menu bar whose cells come from an XML file. onCreate binds a page adapter to the
 * active page of the window manager's home window and fills the launcher views. It then loads the
 * menu entries and builds the bar and its "more" overlay, in that order, because the overlay reads
 * the list the bar step loads. Tapping an app stores it in the static currentWidgetItem.
 * startToLoginApp then either rebuilds that app's running activity stack or opens the app's home
 * URL through the desktop page.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.base.engine.cache.Cache;
import com.welmerex.gaea.client.base.engine.cache.CacheFactory;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.common.GalleryAdapter;
import com.welmerex.gaea.client.common.GalleryIndexAdapter;
import com.welmerex.gaea.client.common.MenuData;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.ProgressBarManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.gaea.client.view.MyImageButton;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

public class AppDesktop extends Activity {
    /**
     * Maximum app count for the gallery layout. onCreate replaces it with the gallerynum string
     * resource, passing 5 to Utils.parseToInt as the fallback.
     */
    private int gallerynum = 5;
    /**
     * Static and shared by every click and long-click handler; each handler assigns it before
     * calling startToLoginApp or the shortcut dialog, which read it.
     */
    public static WidgetItem currentWidgetItem;

    /**
     * Takes the home page's app id in onCreate and the clicked item's id whenever startToLoginApp
     * opens an app's home URL.
     */
    public static String appid = null;
    
    private CustomGallery galleryIndex;
    private CustomGallery galleryMain;
    private GridView widgetPoint;

    private GridView gridView;

    private com.welmerex.gaea.client.common.AppManager mWidgetsManager;
    private ArrayList<MenuData> menuDatas_;

    private RelativeLayout winCover;
    private LinearLayout gvp;
    private GridView menugridView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pageAdapter = new HtmlPageViewAdapter(AppDesktop.this);
        bitmapCache = CacheFactory.getBitmapCache(50);
        drawableCache = CacheFactory.getDrawableCache(20);
        this.setAppResponder(new HtmlPageAppResponder());
        // Only when both the window-manager module and its home window exist is the home window's
        // active page rebound to this activity and made the page that every desktop link open goes
        // through.
        WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
        if (wmg != null) {
            Window win = wmg.getHomeWindow();
            if (win != null) {
                HtmlPage page = win.getActivePage();
                page.setContext(this);
                appid = page.appid_;
                pageAdapter.setPage(page);
            }
        }
        mWidgetsManager = com.welmerex.gaea.client.common.AppManager.getInstance();
        
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.main_activity);

        // Read after setContentView but before initDeskTopViewData, so the first layout choice
        // already uses the configured threshold.
        String galleryNumsStr = getResources().getString(R.string.gallerynum);
        gallerynum = Utils.parseToInt(galleryNumsStr, 5);
        
        // With no OA settings, a new-task WelcomeActivity is started, but the rest of onCreate
        // still runs and builds the desktop.
        if (Global.getOaSetInfo() == null) {
            ActivityUtil.DirectToNewTaskActivity(this, WelcomeActivity.class);
        }

        /**DeskTop Data**/
        pageAdapter.setDeskTopTaskBarData();
        // Must follow setContentView, since it looks up the launcher views by id.
        initDeskTopViewData();
        
        /**DeskTop MenuBar Data**/
        setDeskTopMenuBarData();
        // Needs menuDatas_ from setDeskTopMenuBarData and the height of the desktop_menubar view
        // from the inflated layout.
        setDeskTopMenuBarMoreData();
        AppActivityManager.addActivity(this);
        new ProgressBarManager();
    }
    
    /**
     * Picks the layout from the app count. With gallerynum 5, 7 apps show only the grid, while 3
     * apps show both galleries and a dot row with 3 columns. A count of 0 leaves every view's
     * visibility as it was. It must run after initDeskTopViewData has assigned the four views.
     */
    private void setDeskTopViewPortData(int appsize) {
        if(appsize != 0){
            if(appsize > gallerynum) {
                galleryIndex.setVisibility(View.GONE);
                galleryMain.setVisibility(View.GONE);
                widgetPoint.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                galleryIndex.setVisibility(View.VISIBLE);
                galleryMain.setVisibility(View.VISIBLE);
                widgetPoint.setVisibility(View.VISIBLE);
                widgetPoint.setNumColumns(appsize);
                gridView.setVisibility(View.GONE);
            }
        }
    }
    
    private void initDeskTopViewData() {
        galleryMain = (CustomGallery) findViewById(R.id.snapshotGallery);
        galleryIndex = (CustomGallery) findViewById(R.id.widgetIndex);
        widgetPoint = (GridView) findViewById(R.id.widgetPointIndex);
        gridView = (GridView) findViewById(R.id.desktop_grid);
        
        // The dot row is an indicator only: it cannot take focus or input.
        widgetPoint.setAdapter(new GalleryAdapter(this, 100));
        widgetPoint.setFocusable(false);
        widgetPoint.setEnabled(false);
        
        // Apps are counted with mWidgetsManager.size(1), the same call onResume uses to redo this
        // layout choice.
        int appsize =  mWidgetsManager.size(1);
        setDeskTopViewPortData(appsize);
        
        DeskTopGridAdapter gridDatas = new DeskTopGridAdapter(this);
        gridView.setAdapter(gridDatas);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
           
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                DeskTopGridAdapter adapter = (DeskTopGridAdapter) parent.getAdapter();
                currentWidgetItem = (WidgetItem) adapter.getItem(position);
                startToLoginApp();
            }
        });
        // Returning true consumes the long press, so no item click follows it. The grid passes the
        // item's icon to the shortcut dialog, while the gallery passes selecticon.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int position, long id) {
                DeskTopGridAdapter adapter = (DeskTopGridAdapter) parent.getAdapter();
                currentWidgetItem = (WidgetItem) adapter.getItem(position);
                ActivityUtil.showShortCutDialog(AppDesktop.this, currentWidgetItem.id, currentWidgetItem.name, currentWidgetItem.icon,WelcomeActivity.class);
                return true;
			}
            
        });
        
        // Taps on gallery pages go through loginClickListener, which takes the position from the
        // tapped view's tag.
        galleryMain.setAdapter(new GalleryAdapter(this, loginClickListener));
        galleryMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
                GalleryAdapter gAdapter = (GalleryAdapter) parent.getAdapter();
                currentWidgetItem = (com.welmerex.gaea.client.view.WidgetItem) gAdapter.getItem(position);
	        	ActivityUtil.showShortCutDialog(AppDesktop.this, currentWidgetItem.id, currentWidgetItem.name, currentWidgetItem.selecticon,WelcomeActivity.class);
	            return true;
			}
        });
        // The main and index galleries mirror each other's selection, and each change is also
        // recorded in mWidgetsManager.
        galleryMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // A negative position, such as AdapterView.INVALID_POSITION (-1), is ignored.
                if (position >= 0) {
                    mWidgetsManager.setSelection(position);
                    if(galleryIndex != null) {
                        galleryIndex.setSelection(position);
                    }   
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
  
        // The index gallery cannot take focus or input, so it only changes by following the main
        // gallery.
        galleryIndex.setAdapter(new GalleryIndexAdapter(this));
        galleryIndex.setFocusable(false);
        galleryIndex.setEnabled(false);
        galleryIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                if (position >= 0) {
                    mWidgetsManager.setSelection(position);
                    if(galleryMain != null) {
                        galleryMain.setSelection(position,true);
                    }   
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts on the first page. The selection listeners then move the index gallery and the
        // manager to 0 as well.
        galleryMain.setSelection(0, true);
    }

    /**DeskTop MenuBar**/
    private void setDeskTopMenuBarData(){
        // Entry i is bound to the bar button i, in the fixed order setting, application, register,
        // download manager, more. With fewer than five entries, the remaining buttons keep their
        // layout defaults, and entries after the fifth go to the overlay.
        loadMenuData();
        int sz = menuDatas_.size();
        ArrayList<MyImageButton> menus = new ArrayList<MyImageButton>(sz);

        MyImageButton deskTopMenuBarSetting = (MyImageButton) findViewById(R.id.desktop_setting);
        menus.add(deskTopMenuBarSetting);

        MyImageButton deskTopMenuBarApplication = (MyImageButton) findViewById(R.id.desktop_application);
        menus.add(deskTopMenuBarApplication);

        MyImageButton deskTopMenuBarRegister = (MyImageButton) findViewById(R.id.desktop_register);
        menus.add(deskTopMenuBarRegister);

        MyImageButton deskTopMenuBarDownManager = (MyImageButton) findViewById(R.id.desktop_downmanager);
        menus.add(deskTopMenuBarDownManager);
        
        MyImageButton deskTopMenuBarMore = (MyImageButton) findViewById(R.id.desktop_more);
        menus.add(deskTopMenuBarMore);

        for (int i = 0; i < 5; i++) {
            if (i >= sz) {
                break;
            }

            startOpenMenuBarLink(menus.get(i), menuDatas_.get(i));
        }
    }

    /**
     * Sets the button's normal and pressed icons from the entry. The click handler reads winCover
     * and gvp only when clicked, so they must be built before any click, as onCreate does.
     */
    private void startOpenMenuBarLink(final MyImageButton button, final MenuData menudata) {
        button.setNormalPath(menudata.iconPath_);
        button.setPressedPath(menudata.selectedIconPath_);
        
        View.OnClickListener oc = new View.OnClickListener() {
            public void onClick(View v) {
                // A non-empty href other than "script:more" (compared ignoring case) opens in a
                // new target through the desktop page. An empty href or "script:more" toggles the
                // overlay, and showing it gives focus to the panel.
                if(!"".equals(menudata.href_) && !menudata.href_.equalsIgnoreCase("script:more")) {
                    AttributeLink link = new AttributeLink(menudata.href_, AttributeLink.TARGET_BLANK);
                    pageAdapter.getPage().handleLinkOpen(link, null, true, AppDesktop.this);
                } else {
                    if(winCover.getVisibility() == View.GONE) {
                        winCover.setVisibility(View.VISIBLE);
                        gvp.setVisibility(View.VISIBLE);
                        gvp.requestFocus();
                    } else {
                        winCover.setVisibility(View.GONE);
                        gvp.setVisibility(View.GONE);
                    }
                }
            }
        };
        button.setOnClickListener(oc);
    }

    private void setDeskTopMenuBarMoreData() {
        // The "more" overlay: a cover over the desktop holding the more-menu panel, both hidden.
        // The panel shows the menu cells past the bar's five above a triangle that points at 更多;
        // a cell opens its link as the bar's buttons do.
        winCover = new RelativeLayout(this);
        gvp = new LinearLayout(this);
        gvp.setId(R.id.gvp);
        gvp.setOrientation(LinearLayout.VERTICAL);
        // Extra cells start at index 5. For example, 8 entries give 3 overlay cells.
        final ArrayList<MenuData> more = new ArrayList<MenuData>();
        for (int i = 5; i < menuDatas_.size(); i++) {
            more.add(menuDatas_.get(i));
        }
        menugridView = new GridView(this);
        menugridView.setId(R.id.desktop_menubar_more_menu);
        // The cells sit in a single row with one column each; Math.max keeps at least one column
        // when there are no extra entries.
        menugridView.setNumColumns(Math.max(1, more.size()));
        menugridView.setBackgroundResource(R.drawable.popmenubg_desktopview);
        menugridView.setSelector(R.drawable.desktop_menubar_more_background_pressed);
        // Resource id 0 is unused because getView is overridden and builds an ImageView for each
        // cell from the entry's icon path.
        menugridView.setAdapter(new ArrayAdapter<MenuData>(this, 0, more) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView item = new ImageView(AppDesktop.this);
                item.setId(R.id.desktop_menubar_more_item);
                item.setImageDrawable(FileUtil.getDrawable(getItem(position).iconPath_, AppDesktop.this));
                return item;
            }
        });
        menugridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The overlay is hidden before the link opens, so it is closed when the user
                // returns.
                winCover.setVisibility(View.GONE);
                gvp.setVisibility(View.GONE);
                AttributeLink link = new AttributeLink(more.get(position).href_, (short) 1);
                pageAdapter.getPage().handleLinkOpen(link, null, true, AppDesktop.this);
            }
        });
        gvp.addView(menugridView);
        ImageView triangle = new ImageView(this);
        triangle.setId(R.id.desktop_menubar_more_triangle);
        triangle.setImageResource(R.drawable.popmenubg_desktopview_triangle);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
        tlp.gravity = Gravity.RIGHT;
        // Centres the triangle over the last of five equal slots across the screen width. With
        // width 480 and a 40-pixel triangle, (480 - 200) / 10 = 28, so the triangle spans 28 to 68
        // from the right edge, and its centre at 48 matches 480 / 10.
        tlp.rightMargin = (getResources().getDisplayMetrics().widthPixels - 5 * triangle.getDrawable().getIntrinsicWidth()) / 10;
        gvp.addView(triangle, tlp);
        RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams(-1, -2);
        glp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The panel sits just above the menu bar. This relies on desktop_menubar having a fixed
        // pixel height in the layout, since wrap_content or match_parent would give a negative
        // constant.
        glp.bottomMargin = findViewById(R.id.desktop_menubar).getLayoutParams().height;
        winCover.addView(gvp, glp);
        winCover.setVisibility(View.GONE);
        gvp.setVisibility(View.GONE);
        // The cover is laid over the whole window (-1 is MATCH_PARENT), on top of the main layout.
        addContentView(winCover, new android.view.ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Expects each clicked gallery view's tag to hold an Integer position into galleryMain's
     * adapter.
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GalleryAdapter gAdapter = (GalleryAdapter) galleryMain.getAdapter();
            int position = ((Integer) v.getTag()).intValue();
            currentWidgetItem = (com.welmerex.gaea.client.view.WidgetItem) gAdapter.getItem(position);
            startToLoginApp();
        }
    };

    /**
     * Only the first window whose appId_ matches the item id, ignoring case, is handled, and then
     * the method returns. A window with no active page gets the app's home URL opened. Otherwise
     * the window is moved to the end of the list and its activities are restarted at the saved
     * page indexes. When no window matches, the home URL opens, provided the URL is not empty.
     */
    private void startToLoginApp() {
        WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
        ArrayList<Window> windows = wmg.getWindows();
        for (int i = 0; i < windows.size(); i++) {
            Window win = windows.get(i);
            if (!win.appId_.equalsIgnoreCase(currentWidgetItem.id))
                continue;
            if (win.getActivePage() == null) {
                appid = currentWidgetItem.id;
                AttributeLink link = new AttributeLink(currentWidgetItem.homeUrl, AttributeLink.TARGET_BLANK, currentWidgetItem.id);
                if (link != null) {
                    HtmlPage page = pageAdapter.getPage();
                    page.handleLinkOpen(link, null, true, this);
                }
            } else {
                HtmlPage page = win.getActivePage();
                // Moves the matched window to the end of the windows list.
                windows.add(windows.remove(i));

                Context ct = page.context;
                // When the active page is a BaseActivity, a fresh BaseActivity is started at the
                // same page index with isfirstLoad false, and the old activity is finished.
                if (ct instanceof BaseActivity) {
                    Intent it = new Intent(ct, BaseActivity.class);
                    it.putExtra("pageIndex", win.getActivePageIndex());
                    it.putExtra("isfirstLoad", false);
                    ct.startActivity(it);
                    ((Activity) ct).finish();
                } else if (ct instanceof PopPageActivity) {
                    // Finds the nearest earlier page that is not a popup and restarts BaseActivity
                    // there, then restarts a PopPageActivity for each later page up to the active
                    // one. With pages [Base, Pop, Pop] and active index 2, j is 0, giving
                    // BaseActivity at 0 and popups at 1 and 2. If every earlier page is a popup, j
                    // ends at -1 and popups start from index 0.
                    int j = win.getActivePageIndex() - 1;
                    for (; j >=0; j--) {
                        if (! (win.htmlPages_.get(j).context instanceof PopPageActivity)) {
                            ct = (win.htmlPages_.get(j).context);
                            Intent it = new Intent(ct, BaseActivity.class);
                            it.putExtra("pageIndex", j);
                            it.putExtra("isfirstLoad", false);
                            ct.startActivity(it);
                            break;
                        }
                    }
                    for(int k = j+1; k <= win.getActivePageIndex(); k++){
                        Intent it = new Intent(ct, PopPageActivity.class);
                        it.putExtra("pageIndex", k);
                        it.putExtra("isfirstLoad", false);
                        ct.startActivity(it);
                    }
                    ((Activity) ct).finish();
                }
            }
            return;
        }
        // No window exists for this app yet, so its home URL is opened as a new target through the
        // desktop page.
        if (currentWidgetItem != null) {
            if (!"".equals(currentWidgetItem.homeUrl)) {
                HtmlPage page = pageAdapter.getPage();
                if (page != null) {
                    appid = currentWidgetItem.id;
                    AttributeLink link = new AttributeLink(currentWidgetItem.homeUrl, AttributeLink.TARGET_BLANK, currentWidgetItem.id);
                    if (link != null) {
                        page.handleLinkOpen(link, null, true, this);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recounts the apps each time the desktop returns to the front, so the choice between
        // gallery and grid follows changes made elsewhere.
        int appSize = mWidgetsManager.size(1);
        setDeskTopViewPortData(appSize);
        
        HtmlPage page = pageAdapter.getPage();
        if (page != null) {
            page.lastLink = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pageAdapter.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While the overlay is shown, any key only closes it. Otherwise a back key-down asks
    	// whether to exit, with "script:forceexit" as the confirm action. The method returns false
    	// in every case.
    	if(winCover.getVisibility() != View.GONE) {
    		winCover.setVisibility(View.GONE);
    		gvp.setVisibility(View.GONE);
    	} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                Utils.showAlertNoCallBack(UIbase.AlertType.ALERT_ASK, "res_msg_tip", "exitSysTips", "script:forceexit", this);
            }
        }
        return false;
    }

    /**
     * Assigned first thing in onCreate; every desktop link open goes through this adapter's page.
     */
    private HtmlPageViewAdapter pageAdapter;
    
    public HtmlPageViewAdapter getPageAdapter() {
        return pageAdapter;
    }

    public void setPageAdapter(HtmlPageViewAdapter pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    private Cache bitmapCache;
    private Cache drawableCache;

    public Cache getBitmapCache() {
        return bitmapCache;
    }

    public void setBitmapCache(Cache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public Cache getDrawableCache() {
        return drawableCache;
    }

    public void setDrawableCache(Cache drawableCache) {
        this.drawableCache = drawableCache;
    }

    private AppResponder appResponder;

    public AppResponder getAppResponder() {
        return appResponder;
    }

    public void setAppResponder(AppResponder appResponder) {
        this.appResponder = appResponder;
    }

    /**
     * Parses ./sys/desktopdata.uixml. A null parse result gives an empty list, so no bar buttons
     * are bound and the overlay has no cells. Each child of the first <menu> element becomes one
     * entry, in file order. The entry takes href, img, selectedimg, text and target, with both
     * icon paths resolved through Utils.getFileFullPath.
     */
    private ArrayList<MenuData> loadMenuData() {
        menuDatas_ = new ArrayList<MenuData>(9);
        DomElement root = DomParser.parseXmlFile("./sys/desktopdata.uixml", this);
        if (root == null) {
            return menuDatas_;
        }
        DomElement menuEle = root.selectChildNodes("menu").get(0);
        int cnt = menuEle.childElements_.size();
        for (int i = 0; i < cnt; i++) {
            DomElement cellEle = menuEle.childElements_.get(i);
            MenuData menu = new MenuData();
            menu.href_ = cellEle.getAttribute("href");
            menu.iconPath_ = cellEle.getAttribute("img");
            menu.iconPath_ = Utils.getFileFullPath("", menu.iconPath_, "", null);
            menu.selectedIconPath_ = cellEle.getAttribute("selectedimg");
            menu.selectedIconPath_ = Utils.getFileFullPath("", menu.selectedIconPath_, "", null);
            menu.name_ = cellEle.getAttribute("text");
            String target = cellEle.getAttribute("target");
            menu.target_ = Utils.linkTargetType(target);
            menuDatas_.add(menu);
        }
        return menuDatas_;
    }
}
