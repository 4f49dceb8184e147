/*
 * Builds a paged grid of link cells from one element: each child element becomes a page, and each
 * grandchild becomes a cell placed in rows of three. getView stacks a GridView showing the current
 * page's cells above a horizontal gallery toolbar with one button per page. A toolbar tap swaps
 * the grid adapter directly. A horizontal fling on the grid scrolls the toolbar and starts a slide
 * animation, whose start listener moves selcetedPage_ with wraparound and swaps the adapter. The
 * constructor fills pageList_ before any view exists, and the fling handler needs getView to have
 * created toolbar and gridView first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.jiugong.JiuGongCell;
import com.welmerex.gaea.client.html.view.jiugong.JiuGongPage;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.util.ArrayList;

public class JiuGongView extends View {
    // 工具栏高度
    private static int tooBarHeight = Utils.getAnScreenHeightNum(60);

    private GridViewAdapter apps;
    private String pageBarImg_;
    /**
     * Toolbar position moved by flings and toolbar taps; separate from selcetedPage_, which alone
     * decides which page's cells the grid shows.
     */
    private int selectedPosition = 0;
    /**
     * Starts at 1 and is set to 5 by getToolBarView; the fling handler compares the page count
     * with it to decide whether the gallery must scroll.
     */
    private int numPLine = 1;
    private int leftPosition;
    private int rightPosition;
    private Animation slideLeftIn;
    private Animation slideRightIn;
    private int centrePosition;
    /**
     * Stays 0 and is passed as the second argument to every two-argument toolbar setSelection
     * call.
     */
    private int leftExcursion = 0;
    private CustomGallery toolbar = null;
    private GridView gridView = null;
    /**
     * Index into pageList_ of the page whose cells the grid shows; the animation listener wraps it
     * so it stays in range while pages exist.
     */
    private int selcetedPage_ = 0;
    private GestureDetector gestureDetector;
    private ArrayList<JiuGongPage> pageList_ = new ArrayList<JiuGongPage>();

    /**
     * Parsing runs here, so pageList_ is complete before getView or getToolBarView read it.
     */
    public JiuGongView(Element pElem) {
        super(pElem);
        setPropertiesFromAttributes();
    }
    
    private void setPropertiesFromAttributes() {
        AttributeSet set = getAttributes();
        
        // Toolbar background path; getToolBarView falls back to a bundled menubar drawable when
        // this cannot be loaded.
        pageBarImg_ = FileUtil.getFilePath(set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BUTTONIMG), ""));
        // Both colours default to white and are copied into every cell and page, so per-item
        // colours are not read.
        int celltextcolor = set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_CELLTEXTCOLOR), Color.WHITE);
        int pagetextcolor = set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_PAGETEXTCOLOR), Color.WHITE);
        
        int pageCount_ = pElement_.getElementCount();
        

        // With no child elements no pages are built, no gesture detector exists, and the page is
        // not flagged as a grid.
        if (pageCount_ > 0) {
            for(int i = 0;i < pageCount_;i++){
                JiuGongPage page = new JiuGongPage();
                Element pageElement = pElement_.getElement(i);
                page.pageText_ = pageElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BUTTONTEXT), "");
                page.pageImg_ = FileUtil.getFilePath(pageElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_IMG), ""));
                page.pagetextcolor = pagetextcolor;
                page.pageIndex_ = i;
                page.selectCellIndex_ = -1;
                
                int cellCount = pageElement.getElementCount();
                for(int j = 0;j < cellCount;j++){
                    JiuGongCell cell = new JiuGongCell();
                    Element cellElement = pageElement.getElement(j);
                    cell.href_ = cellElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
                    cell.text_ = cellElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TEXT), "");
                    cell.imgPath_ = FileUtil.getFilePath(cellElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_IMG), ""));
                    // Cells without a target attribute get "_blank", which is later passed to
                    // Utils.linkHref with the resolved href.
                    cell.target_ = cellElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
                    cell.celltextcolor = celltextcolor;
                    // Fixed three-per-row position, e.g. j = 7 gives row 2, col 1; the GridView
                    // itself uses auto-fit columns, so these values are only stored.
                    cell.row_ = j / 3;
                    cell.col_ = j % 3;
                    
                    page.cellList_.add(cell);
                }
                
                pageList_.add(page);
            }

            try {
                // Created once per instance; the grid's touch listener forwards events to it only
                // when it is non-null.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(
                            new MyGestureListener());
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Set only when at least one page exists.
            getPage().isGridView = true;
        }
    }
    
    @Override
    public int getPreferredSpan(int axis, Context context) {
        int v_;
        switch (axis) {
        case 0:
            size.width_ = Global.screenWidth_ - 1;
            v_ = size.width_;
            break;
        case 1:
            size.height_ = -1;
            v_ = size.height_;
            break;
        default:
            v_ = 0;
            break;
        }
        return v_;
    }
    
    /**
     * Creates the gallery, sets its background and adapter, then sizes it. With no pages it
     * returns null, but the toolbar field still holds the new gallery.
     */
    public android.view.View getToolBarView(Activity context) {
        toolbar = new CustomGallery(context);

        String buttonImg = getUrlPath(pageBarImg_);
        Drawable bgImage = FileUtil.getDrawable(buttonImg, context);
        if (bgImage != null) {
        	toolbar.setBackgroundDrawable(bgImage);
        } else {
        	toolbar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menubar_desktopview));
        }
        
        ToolbarAdapter appadapter = new ToolbarAdapter(context, pageList_);
        toolbar.setAdapter(appadapter);
        toolbar.setFocusable(true);
        toolbar.setFadingEdgeLength(0);
        
        // 通过这些计算来确定Spaning
        int cellwidth = Utils.getAnScreenWidthNum(60);
        int swidth = Global.screenWidth_;
        // How many toolbar cells fit across the screen; e.g. a 480 screen with cellwidth 60 gives
        // 8.
        int cnum = swidth / cellwidth;
        
        int pagesize = pageList_.size();
        if (0 == pagesize) {
            return null;
        }
        toolbar.setGravity(Gravity.CENTER);
        toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                    // With a single page a tap changes nothing, because the grid already shows
                    // that page.
                    if (pageList_.size() != 1) {
                        // Builds a fresh adapter over the tapped page's cells instead of calling
                        // setCellData on the current one.
                        apps = new GridViewAdapter(context, pageList_.get(position).cellList_);
                        if (null != gridView) {
                            gridView.setAdapter(apps);
                        }
                        
                        selcetedPage_ = position;
                        selectedPosition = position;
                        
                    }
            }

        });

        // Offset from the grid's viewId so the toolbar and the grid get different ids.
        toolbar.setId(viewId + 10000);

        numPLine = 5;
        toolbar.setNumberOfLine(pagesize);
        int spacing = 0;
        
        // Example with cellwidth 60 on a 480 screen: 10 pages exceed cnum 8, so spacing is 10 and
        // 8 items per line. 6 pages give 480/6-60 = 20. 4 pages (even) give (480-240)/5 = 48. 3
        // pages give 480/3-60 = 100. Spacing never drops below 5.
        if(pagesize >= numPLine){
            
            if(cnum < pagesize){
                spacing = 10;
                toolbar.setNumberOfLine(cnum);
            }else{
                spacing = swidth/pagesize - cellwidth;
                if(spacing < 5){
                    spacing = 5;
                }
            }
            
            // (5-1)/2 selects index 2, the middle of the first five buttons.
            toolbar.setSelection((numPLine - 1) / 2);
            
        }else{
            spacing = swidth/pagesize - cellwidth;
            if(pagesize % 2 == 0){
                spacing = (swidth-cellwidth*pagesize)/(pagesize+1);
            }
            // Selects the middle button, e.g. index 1 of 3 or index 2 of 4.
            toolbar.setSelection(pagesize / 2);
            if(spacing < 5){
                spacing = 5;
            }
        }
        
        toolbar.setSpacing(spacing);
        // Rebuilding the toolbar resets the fling counter to 0.
        selectedPosition = 0;
        
        return toolbar;
    }
    
    
    @Override
    public android.view.View getView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        gridView = new GridView(context);

        String bgImg = cssTable_.getBackgroundImage();
		String bgImg_ = "";
		// An empty or missing CSS background leaves bgImg_ empty; if no drawable comes back the
		// grid keeps its default background.
		if(bgImg != null && !"".equals(bgImg)){
			bgImg_ = getUrlPath(bgImg);
		}
		Drawable d = FileUtil.getNoCacheDrawable(bgImg_, context);
		if(d != null){
			gridView.setBackgroundDrawable(d);
		}
        gridView.setGravity(Gravity.CENTER);
        gridView.setId(viewId);
        // -1 is GridView.AUTO_FIT: with 75-unit columns and STRETCH_COLUMN_WIDTH, the column count
        // follows the screen width and the columns widen to fill it.
        gridView.setNumColumns(-1);

        gridView.setColumnWidth(Utils.getAnScreenWidthNum(75));
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        
        // With no pages the grid is empty; otherwise selcetedPage_ must be a valid index into pageList_.
        apps = new GridViewAdapter(context, pageList_.isEmpty() ? new ArrayList<JiuGongCell>() : pageList_.get(selcetedPage_).cellList_);
        gridView.setAdapter(apps);
        // Every touch goes to the gesture detector first, and its result is returned as the touch
        // listener's result.
        gridView.setOnTouchListener(new android.view.View.OnTouchListener() {
            
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                if (null != gestureDetector) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                // Indexes by selcetedPage_ and the clicked position, so the adapter on the grid
                // must always belong to that page; every page-switch path sets both together.
                JiuGongPage page = pageList_.get(selcetedPage_);
                JiuGongCell cell = page.cellList_.get(position);
                
                HtmlPage page_ = getPage();
                // The link opens only when the owning page exists and Utils.linkHref returns a
                // link for the target and resolved URL.
                if(page_ != null && cell.href_ != null){
                    String url = JiuGongView.this.getUrlPath(cell.href_);
                    AttributeLink link = Utils.linkHref(cell.target_, url);
                    if (link != null) {
                    	page_.handleLinkOpen(link, JiuGongView.this,false, (Activity)context);
                    }
                }
                    
            }
        });

        // Loaded before any fling can happen, since the fling handler starts these animations.
        animation(context);
        
		HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(getPage().context);
		int bodyheight = manager.getBodyVisibleHeight(Global.screenDrawH);
		// Replaces the -1 from getPreferredSpan; e.g. a body of 800 with a toolbar height of 60
		// gives a 740-high grid.
		size.height_ = bodyheight;
        
        view.addView(gridView, new LinearLayout.LayoutParams(size.width_, size.height_ - tooBarHeight));
        android.view.View bar = getToolBarView((Activity)context);
        if (bar != null) {
            view.addView(bar, new LinearLayout.LayoutParams(size.width_, tooBarHeight));
        }
        
        return view;
    }
    
    /**
     * Each animation gets its own listener carrying its direction, and that listener switches the
     * page when the animation starts.
     */
    public void animation(Context context) {

        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftIn.setAnimationListener(new DisplayNextViewListener(
                DisplayNextViewListener.SLIDE_LEFT_IN));
        slideRightIn = AnimationUtils.loadAnimation(context,R.anim.slide_right_in);
        slideRightIn.setAnimationListener(new DisplayNextViewListener(
                DisplayNextViewListener.SLIDE_RIGHT_IN));
        
    }
    
    @Override
    public ViewGroup.LayoutParams getLayoutParam() {
        // Reports the size fields as they stand, so the height is the body height only after
        // getView has run.
        layoutParams_.width = size.width_;
        layoutParams_.height = size.height_;
        return layoutParams_;
    }
    
    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Drops the page data and every view, detector and animation reference before the base
        // class releases its part.
        pageList_.clear();
        pageList_ = null;
        
        if (null != toolbar) {
            toolbar = null;
        }
        if (null != gridView) {
            gridView = null;
        }
        if (null != gestureDetector) {
            gestureDetector = null;
        }
        if (null != slideLeftIn) {
            slideLeftIn = null;
        }
        if (null != slideRightIn) {
            slideRightIn = null;
        }
        if (null != apps) {
            apps = null;
        }
        
        super.release();
    }

    /**
     * Gallery adapter with one square button per page, showing the page image, the title and a
     * highlight on the current page.
     */
    public class ToolbarAdapter extends ArrayAdapter<JiuGongPage> {
        private final ArrayList<JiuGongPage> items;
        private final LayoutInflater mInflater;

        public ToolbarAdapter(Context context,
                ArrayList<JiuGongPage> apps) {
            super(context, 0, apps);
            this.items = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
            // Recycled item views are reused, so every branch below resets the image, text and
            // background.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.gridbarbutton, parent, false);
            }
            if (items.size() > 0) {
                JiuGongPage info = items.get(position);
                
                Drawable draw = FileUtil.getDrawable(info.pageImg_, convertView.getContext());
                // A page image that cannot be loaded shows the bundled error image.
                if (draw == null) {
                    draw = getContext().getResources().getDrawable(R.drawable.errorimage);
                }
                
                ImageView img = (ImageView) convertView.findViewById(R.id.grid_item_logo);
                img.setImageDrawable(draw);

                TextView textView = (TextView) convertView.findViewById(R.id.grid_item_text);

                // Both branches set the background so a recycled view does not keep an earlier
                // highlight.
                if (selcetedPage_ == position) {
                    convertView.setBackgroundResource(R.drawable.grid_bar_background);
                } else {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }

                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                if("".equals(info.pageText_)){
                    textView.setText(" ");
                }else{
                    textView.setText(info.pageText_);
                }
               
                textView.setTextSize(Font.FONT_NORMAL);
                textView.setTextColor(info.pagetextcolor);
                
                // Same 60-unit width as cellwidth in getToolBarView; the spacing arithmetic there
                // assumes this size.
                convertView.setLayoutParams(new Gallery.LayoutParams(Utils.getAnScreenWidthNum(60), Utils.getAnScreenWidthNum(60)));
            }
            return convertView;

        }
    }

    /**
     * Thresholds are in pixels and pixels per second. A fling counts only if it moves more than 60
     * horizontally, faster than 150, with no more than 250 of vertical drift.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 60;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 150;
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            try {
                //获取当前三个可见的位置
                leftPosition = toolbar.getFirstVisiblePosition();
                rightPosition = toolbar.getLastVisiblePosition();
                // Midpoint of the visible range, e.g. first 3 and last 7 give 5.
                centrePosition = (leftPosition + rightPosition) / 2;


                // Mostly vertical gestures are ignored, so the page stays put.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                //向左滑动
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // A left swipe advances to the next page; the toolbar logic below only keeps
                    // the selection visible.
                    selectedPosition++;

                    // Only when there are more pages than numPLine does the gallery scroll;
                    // otherwise it stays centred at size/2.
                    if (pageList_.size() > numPLine) {
                        // Past the last page it wraps to 0 and shows the first five buttons
                        // centred at index 2.
                        if (selectedPosition > pageList_.size() - 1) {
                            selectedPosition = 0;
                            
                            if(toolbar.getCount() > numPLine){
                                toolbar.setSelection((numPLine - 1) / 2,leftExcursion);
                            }
                            
                        } else if (selectedPosition > rightPosition) {
                            
                            // The selection moved beyond the visible range, so the gallery shifts
                            // one step to the right of the current middle.
                            toolbar.setSelection(centrePosition + 1, leftExcursion);

                        }
                    } else {
                        toolbar.setSelection(pageList_.size() / 2, leftExcursion);
                    }

                    // The page switch happens in the animation's start listener, so the grid's
                    // content changes as the slide begins.
                    gridView.startAnimation(slideLeftIn);
                    
                    
                    //向右滑动
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    selectedPosition--;

                    if (pageList_.size() > numPLine) {
                        if (selectedPosition < 0) {
                            selectedPosition = pageList_.size() - 1;
                            
                            if(toolbar.getCount() > numPLine){
                                // Centres the last numPLine buttons; e.g. 8 pages give (8-5+8-1)/2
                                // = 5, the middle of indices 3 to 7.
                                toolbar.setSelection((pageList_.size() - numPLine + pageList_.size() - 1) / 2,leftExcursion);
                            }
                            
                        } else if (selectedPosition < leftPosition) {
                            
                            toolbar.setSelection(centrePosition - 1, leftExcursion);

                        }
                    } else {
                        toolbar.setSelection(pageList_.size() / 2, leftExcursion);
                    }

                    gridView.startAnimation(slideRightIn);
                }
            } catch (Exception e) {
                // Any exception, such as a null toolbar before getView ran, is logged and the
                // fling is ignored.
                Log.e("CtrlGrid.onFling:" + e.getMessage());
            }

            // Returning false leaves the event unconsumed, so the GridView's own handling,
            // including item clicks, still runs.
            return false;
        }
    }

    // 动画开始时切换到下一页或上一页
    private final class DisplayNextViewListener implements Animation.AnimationListener {
        public static final int SLIDE_LEFT_IN = 0;
        public static final int SLIDE_RIGHT_IN = 1;

        /**
         * One of SLIDE_LEFT_IN or SLIDE_RIGHT_IN, chosen in animation().
         */
        private final int action;

        private DisplayNextViewListener(int action) {
            this.action = action;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Moving forward wraps around; e.g. with 3 pages index 2 goes to 0.
            if (action == SLIDE_LEFT_IN) {
                selcetedPage_++;
                if (selcetedPage_ >= pageList_.size()) {
                    selcetedPage_ = 0;
                }
                // After release gridView is null, so only the index changes.
                if (null != gridView) {
                	apps = new GridViewAdapter(gridView.getContext(), pageList_.get(selcetedPage_).cellList_);
                	gridView.setAdapter(apps);
                }
                
            } else if (action == SLIDE_RIGHT_IN) {
                selcetedPage_--;
                if (selcetedPage_ < 0) {
                    // Moving back from page 0 wraps to the last page.
                    selcetedPage_ = pageList_.size() - 1;
                }
                if (null != gridView) {
                	apps = new GridViewAdapter(gridView.getContext(), pageList_.get(selcetedPage_).cellList_);
                    gridView.setAdapter(apps);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    // 主页面Grid的布局
    public class GridViewAdapter extends BaseAdapter
    {
        /**
         * Holds the page's own cell list by reference, so the grid shows that page's cells
         * directly.
         */
        private ArrayList<JiuGongCell> cells;
        private final LayoutInflater mInflater ;
       
        public GridViewAdapter(Context context,
                ArrayList<JiuGongCell> apps)
        {
            cells = apps;
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Replaces the list and notifies the grid so it redraws.
         */
        public void setCellData(ArrayList<JiuGongCell> apps){
            this.cells = apps;
            this.notifyDataSetChanged();
        }
  
        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent)
        {
            JiuGongCell info = getItem(position);
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.textbutton, parent,false);
            }
            Drawable draw = FileUtil.getDrawable(info.imgPath_, convertView.getContext());
            // The inflated textbutton layout's root must be a TextView, or this cast fails.
            TextView textView = (TextView) convertView;
            if (draw == null)
                draw = convertView.getContext().getResources().getDrawable(R.drawable.errorimage);
            if (draw != null)
                draw.setBounds(0, 0, Utils.getAnScreenWidthNum(75), Utils.getAnScreenWidthNum(75));
            textView.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
            
            StringBuffer sb = new StringBuffer();
            // The cell text goes through Utils.templateSpecializa with a null second argument, and
            // whatever it writes to sb becomes the label.
            Utils.templateSpecializa(info.text_, null, sb);
            textView.setText(sb.toString());
            textView.setTextColor(info.celltextcolor);
            textView.setTextSize(Font.FONT_NORMAL);
            
            return convertView;
        }

        @Override
        public int getCount()
        {
            return cells.size();
        }

        @Override
        public JiuGongCell getItem(int position)
        {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position is used as the item id, so ids are only unique within the current page.
            return position;
        }
        
    }
}
