/*
 * Shows one HTML page from the active window in a fullscreen activity, picked by the "pageIndex"
 * intent extra, and later frees that page. initView fetches the page through the window manager
 * module, binds it to the activity, registers the activity and wires up any page bar preview it
 * finds among the root's children. With target "self", it also finishes the previous activity.
 * clean always unregisters the activity, but frees menus, caches and the page only in state 1,
 * relying on the page field set by initView.
 */
package com.welmerex.gaea.client.base.engine.view;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.cache.PageBasedCache;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.PageBarpreview;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;

import java.util.ArrayList;

/**
 * 展示图片页面
 */
public class ImageViewAdapter extends HtmlPageViewAdapter {

    public ImageViewAdapter(Activity activity) {
        super(activity);
    }

    /**
     * 初始化 显示内容
     */
    @Override
    public void initView() {
        // 1 = no title feature
        activity.requestWindowFeature(1);
        ActivityUtil.setFullscreen(activity);
        Intent intent = activity.getIntent();
        // A missing extra gives -1, which skips all setup, including the "self" target handling
        // below.
        pageIndex = intent.getIntExtra("pageIndex", -1);
        if (pageIndex >= 0) {
            Module module = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
            if (module != null) {
                WinManagerModule winManager = (WinManagerModule) module;
                Window activeWindow = winManager.getActiveWindow();
                // Bounds check: with 3 pages, pageIndex 3 returns here without touching the
                // activity.
                if (activeWindow != null && pageIndex >= activeWindow.getHtmlPages().size())
                    return;
                if (activeWindow != null)
                    page = activeWindow.getHtmlPages().get(pageIndex);
                // With no active window the page field is not assigned above, so this check
                // decides whether setup goes on.
                if (page == null)
                    return;
                activity.setContentView(R.layout.windowimagelayout);
                page.setContext(activity);
                // Paired with the removeActivity call at the start of clean.
                AppActivityManager.addActivity(activity);
                BlockView rootView = (BlockView) page.rootView_;
                if (rootView != null) {
                    ArrayList<View> childs = rootView.childViews_;
                    int size = childs.size();
                    for (int i = 0; i < size; i++) {
                        View prgView = childs.get(i);
                        // tag type 3: page bar container
                        if ((prgView.getTagType() == 3) && (prgView.getChilds().size() >= 2)) {
                            prgView.getChilds().get(0).getView(activity);
                            PageBarpreview pbPreview = (PageBarpreview) prgView.getChilds().get(1);
                            EngineUtils.setPropertyValue(activity, "pageBarView", pbPreview);
                            // The activity must be an ImageViewActivity for the following cast to
                            // succeed.
                            pbPreview.getView(activity);
                            ((ImageViewActivity) activity).setPageBarView(pbPreview);
                        }
                    }
                }
            }
            String target = intent.getStringExtra("target");
            if ("self".equals(target)) {
                Activity preActivity = ParamStack.pop();
                // Activities whose class name contains "AppDesktop" are left running; any other
                // popped activity is finished.
                if ((preActivity != null) && (preActivity.getClass().getName().indexOf("AppDesktop") < 0)) {
                    // getPageAdapter can throw for an activity that has no page adapter; the
                    // exception is only logged and the finish still runs.
                    try {
                        EngineUtils.getPageAdapter(preActivity).setState((short) 1);// 设置状态为可释放
                    } catch (Exception e) {
                        Log.d("是直接进入应用的act不属于基本page");
                    }
                    JSWindowValue.isClearTimer = false;
                    preActivity.finish();
                }
            }
        }
    }

    @Override
    public void clean() {
        // Runs in every state, unlike the release steps below.
        AppActivityManager.removeActivity(activity);
        if (menuDatas != null && isState((short) 1)) {
            menuDatas.clear();
            menuDatas = null;
        }
        if (isState((short) 1)) {
            EngineUtils.clearAllCache(this, new String[] { "drawableCache" });
            if (page != null && page.pWindow_ != null) {
                // The window's cache drops entries tied to this page's uniqueIdentifier_.
                PageBasedCache homePageCache = page.pWindow_.getCache();
                if (homePageCache != null)
                    homePageCache.cleanCurrentPagedependence(page.uniqueIdentifier_);
            }
        }
        // Maps are cleared before being nulled, and page is nulled last, so a second clean call
        // skips this whole block.
        if (page != null && isState((short) 1)) {
            bodyView = null;
            if (page.rootView_ != null) {
                ((BlockView) page.rootView_).release();
                page.rootView_ = null;
            }
            if (page.idMap_ != null) {
                page.idMap_.clear();
                page.idMap_ = null;
            }
            if (page.nameMap_ != null) {
                page.nameMap_.clear();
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
    }
}
