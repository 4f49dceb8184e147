/*
 * Turns a page element and its "photo" children into a tappable photo grid that opens
 * PhotoActivity at the tapped photo. The constructor reads attributes into photoArrayList.
 * getPreferredSpan(0) sets the width, and getPreferredSpan(1) builds the GridView and its adapter.
 * getView wraps that grid in a styled LinearLayout, so the width pass, then the height pass, must
 * run before getView. Network icons requested by add come back through setImageBody, which moves
 * the file into the image cache and refreshes the grid or broadcasts the new full-size image. add,
 * remove and removePhotoById edit the shared list and keep the positions of pending downloads in
 * step.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class AlbumView extends View {
    /**
     * Gap in pixels between grid rows and columns, 2% of screen width; for example, a 720 px
     * screen gives (int)14.4 = 14.
     */
    private static final int SPACING = (int)(Global.screenWidth_ * 0.02);
    /**
     * Set only when defaultIcon resolves to a file that exists; the grid adapter then tries it
     * before falling back to the error image.
     */
    public boolean isExistDefalutIcon = false;
    public String defaultIcon;                                
    /**
     * The same list object is read by GridViewAdapter and placed in the bundles sent to
     * PhotoActivity, so changes here show up in both.
     */
    public ArrayList<Photo> photoArrayList = new ArrayList<Photo>(0); 
    public int colSize;
    public boolean ishideCaption;
    private HtmlPageViewAdapter adapter = null;
    /**
     * Counts ACTION_DOWN events on a grid whose content is taller than its visible area; its
     * parity decides whether the grid is hooked onto the enclosing ScrollView's touches.
     */
    private int timer= 0;               
    
    //CSS Properties
    private int previewBackgroundColor, previewColor, previewFontSize, fontColor, fontSize;
	    
    /**
     * Replaced with a new grid on every height pass of getPreferredSpan.
     */
    private MyGridView gridView = null;
    private GridViewAdapter phoGridViewAdapter = null;
    private LinearLayout ll = null;
    /**
     * Icon download requests made by add; shiftPendingIndexes keeps their photo positions valid as
     * photos are removed.
     */
    private ArrayList<HttpReqInfo> pendingIconReqs = new ArrayList<HttpReqInfo>(0);

    public AlbumView(Element pElem) {
        super(pElem);
        
        photoArrayList.clear();
        // Page adapter used by add to start image loads and by MyGridView for the task and title
        // bar height.
        adapter = EngineUtils.getPageAdapter(this.getPage().context);
        
        setPropertiesFromAttributes();
        setPhotoS();
    }
    
    private void setPropertiesFromAttributes() {
        AttributeSet set = getAttributes();        
        this.id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
        this.name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
        
        this.defaultIcon = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_DEFAULTICON), "");
        // An empty attribute leaves isExistDefalutIcon false; otherwise the path is resolved
        // against the page, and backslashes become slashes before the existence check.
        if(defaultIcon.length() > 0)
        {
        	defaultIcon = getUrlPath(defaultIcon);
        	defaultIcon = defaultIcon.replace('\\', '/');
        	File file = new File(defaultIcon);
        	if(file.exists())
        	{
        		isExistDefalutIcon = true;
        	}
        }
        this.colSize = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_COLSIZE), 3);
        // Only 2, 3 or 4 columns are allowed; a missing value or something like 5 becomes 3.
        if(colSize != 2 && colSize != 3 && colSize != 4) {
            colSize = 3;
        }
        this.ishideCaption = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_ISHIDECAPTION), false);
    }

    private void setPhotoS() {
        // Only children named "photo" become Photo entries, in document order; other children are
        // skipped.
        int photoCount_ = pElement_.getElementCount();
        if (photoCount_ > 0) {
            for (int i = 0; i < photoCount_; i++) {
                Element photoElement = pElement_.getElement(i);
                if ("photo".equals(photoElement.name)) {
                    Photo photo = new Photo();
                    photo.photoId = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
                    
                    photo.photoIcon = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ICON), "");
                    // The raw attribute value is kept before getUrlPath replaces photoIcon with
                    // the resolved path used for loading and cache keys.
                    photo.photoIconOriginal = photo.photoIcon;
                    photo.photoIcon = getUrlPath(photo.photoIcon);
                    // A resolved path containing "http:/", "https:/" or "cache@" marks a network
                    // image; only these are cached by setImageBody and add.
                    if(photo.photoIcon.contains("http:/")||photo.photoIcon.contains("https:/")||photo.photoIcon.contains("cache@"))
                    {
                    	photo.isIconNetImage = true;
                    }                    
                    
                    photo.photoSrc = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
                    photo.photoSrcOriginal = photo.photoSrc;
                    photo.photoSrc = getUrlPath(photo.photoSrc);
                    if(photo.photoSrc.contains("http:/")||photo.photoSrc.contains("https:/")||photo.photoSrc.contains("cache@"))
                    {
                    	photo.isSrcNetImage = true;
                    }
                    
                    photo.photoCaption = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "");
                    photo.photoCellColor = photoElement.attributes.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), -256);
                    photoArrayList.add(photo);
                }
            }
        }
    }
    
    @Override
    public int getPreferredSpan(int axis, Context context) {
    	// Axis 0 is width and axis 1 is height; any other axis returns 0 and changes nothing.
    	int retVal = 0;
        switch (axis) {
            case 0: {
                // CSS width is capped at the screen width, and a non-positive value means full
                // width; for example, CSS 900 on a 720 px screen gives 720.
                int newWidth = cssTable_.getStyleWidth(Global.screenWidth_);
                if (newWidth > 0) {
                    if (newWidth > Global.screenWidth_) {
                        this.size.width_ = Global.screenWidth_;
                    } else {
                        this.size.width_ = newWidth;
                    }
                } else {
                    this.size.width_ = Global.screenWidth_;
                }
                retVal = this.size.width_;
                break;
            }
            case 1: {
                initGridview(context);
                int newHeight = cssTable_.getStyleHeight(0);
                if (newHeight > 0) {
                    this.size.height_ = newHeight;
                } else {
                	// Measures the grid with an unspecified spec, then multiplies that height by
                	// the row count and adds one SPACING between rows; for example, 7 photos in 3
                	// columns gives ceil(2.33) = 3 rows, so the height is h*3 + 2*SPACING.
                	gridView.measure(0, 0);
                    this.size.height_ = gridView.getMeasuredHeight();
                    int row = (int) Math.ceil((float)photoArrayList.size() / colSize);
                    this.size.height_ *= row;
                    if(row > 1) {
                        this.size.height_ += SPACING * (row - 1);
                    }
                }
                retVal = this.size.height_;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Reads the preview and caption styling first (defaults white, black and normal font), because
     * the adapter and sendIntent use these fields.
     */
    private void initGridview(Context context) {
    	previewBackgroundColor = cssTable_.getPrieviewBackgroundColor(Color.WHITE);
        previewColor = cssTable_.getPreviewFontColor(Color.BLACK);
        previewFontSize = cssTable_.getPreivewFontSize(Font.FONT_NORMAL);
        fontColor = cssTable_.getFontColor(Color.BLACK);
        fontSize = cssTable_.getFontSize(Font.FONT_NORMAL);
        
        // The adapter inflates cells with the top activity and shares photoArrayList rather than
        // copying it.
        phoGridViewAdapter = new GridViewAdapter(AppActivityManager.getTopActivity(), photoArrayList);
        gridView = new MyGridView(context);
        
        gridView.setAdapter(phoGridViewAdapter);
        gridView.setNumColumns(colSize);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(SPACING);
        gridView.setHorizontalSpacing(SPACING);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setFadingEdgeLength(0);      
    }
    
    @Override
    public android.view.View getView(Context context) {
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setId(viewId);
        
        Drawable background = null;
        String backgrountImage = cssTable_.getBackgroundImage();
        if (backgrountImage != null && backgrountImage.length() > 0) {
            // Background images starting with "sys" (ignoring case and spaces) resolve through
            // Utils.getUrlImgPath, others relative to the page; if no drawable loads, the CSS
            // background colour is used, defaulting to transparent.
            if(backgrountImage.trim().toLowerCase().startsWith("sys"))
            {
            	backgrountImage = Utils.getUrlImgPath(backgrountImage);
            }
            else
            {
            	backgrountImage = getUrlPath(backgrountImage);                 
            }
            background = FileUtil.getDrawable(backgrountImage, context);
        }
        if (background != null) {
            ll.setBackgroundDrawable(background);
        } else {
            ll.setBackgroundColor(cssTable_.getBackgroundColor(Color.TRANSPARENT)); //设置背景颜色
        }
        
        // A view can have only one parent, so the grid is taken out of any layout from an earlier
        // getView call before being added to the new one; that clears all children of the old
        // layout.
        LinearLayout mParentLayout = (LinearLayout) gridView.getParent();
        if (mParentLayout != null) {
            mParentLayout.removeAllViews();
        }
        
        ll.addView(gridView);
        return ll;
    }

    /**
     * Opens PhotoActivity with the whole photo list, the tapped position, the caption flag,
     * preview colours and size, and the default icon. It also pushes this view onto ParamStack for
     * the activity, and does nothing without a page context.
     */
    private void sendIntent(int position, Photo p) {
        if (getPage() != null && getPage().context != null) {
            Intent intent = new Intent(getPage().context, PhotoActivity.class);
            Bundle b = new Bundle();
            b.putParcelableArrayList("photoList", photoArrayList);
            b.putInt("index", position);
            b.putBoolean("ishideCaption", ishideCaption);
            b.putInt("preFontColor", previewColor);
            b.putInt("preBgColor", previewBackgroundColor);
            b.putInt("preFontSize", previewFontSize);
            b.putString("defaultIcon", defaultIcon);
            ParamStack.pushObj(this);
            
            intent.putExtra("bundle", b);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getPage().context.startActivity(intent);
        }       
    }
    
    /**
     * Called when a download finishes: isIconOrSource true means the full-size image, false means
     * the thumbnail. The cache path is IMG_CACHEDIR plus the md5 of the checked URL. The source
     * URL is used only for a source request on a network source; otherwise the icon URL is used
     * when the icon is from the network. An index outside the list, including -1 for a photo
     * removed while loading, is ignored.
     */
    @Override
    public void setImageBody(String imagePath, int index ,boolean isIconOrSource) {
        if (imagePath != null) 
        {
            if(index>=0&&index<photoArrayList.size())
            {
            	Photo p = photoArrayList.get(index);
            	if(p.isIconNetImage||p.isSrcNetImage)
            	{
            		String path = EventObj.IMG_CACHEDIR;
        			String tmpUrl = "";
        			if(isIconOrSource && p.isSrcNetImage)
        			{
        				tmpUrl = checkUrl(p.photoSrc);
        			}
        			else if(p.isIconNetImage)
        			{
        				tmpUrl = checkUrl(p.photoIcon);
        			}       			
        			String keyurl = Utils.md5(tmpUrl);
        			path += keyurl;
        			File dstFile = new File(path);
        			// If the file already sits at its cache path, nothing is moved or refreshed.
        			if(dstFile.exists())
        			{
        				if(imagePath.equalsIgnoreCase(path))
        				{
        					return;
        				}
        			}
        			
        			File file = new File(imagePath);
                    if (file.exists()) {
                        // When the move fails, the photo keeps its old path and no refresh or
                        // broadcast happens.
                        boolean res = file.renameTo(dstFile);
                        if (res) {
                            ImgCacheManager.getInstance().insertDataBase(keyurl, path);
                            
                            if (isIconOrSource) {                //原图只更新PhotoActivity中的图片
                                p.photoSrc = path;
                                
                                if (getPage() != null && getPage().context != null) {
                                    // The full-size image is announced by broadcast with the
                                    // updated list and index, so an open PhotoActivity can reload
                                    // it; the grid itself shows only thumbnails.
                                    Intent intent = new Intent();                                
                                    intent.setAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
                                    Bundle b = new Bundle();
                                    b.putParcelableArrayList("photoList", photoArrayList);
                                    b.putInt("index", index);
                                    intent.putExtra("bundle", b);
                                    getPage().context.sendBroadcast(intent);
                                }
                            } else {                            //缩略图刷新网格
                                // The icon path now points into the cache, so the next getView for
                                // this cell loads the downloaded file.
                                p.photoIcon = path;
                                if (phoGridViewAdapter != null) {
                                	phoGridViewAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
            	}
            }
        }
    }
    
    @Override
    public String getName() {
        return name_;
    }
    
    public String getType()
    {
    	return type_;
    }
    
    @Override
    public String getID() {
        return id_;
    }
    
    public ArrayList<Photo> getPhotoList(){
        return photoArrayList;
    }

    /**
     * An index in 0..size-1 inserts there; anything else appends. For example, with 4 photos,
     * index 4 or -1 both append at position 4. Returns false only for a null photo.
     */
    public boolean add(Photo option, int index, boolean auto) {
        boolean ret = false;
        if (option != null) {
            HtmlPage page = this.getPage();
            Photo joption = option;
            int addPhotoIndex;
            if(index>=0&&index<=photoArrayList.size()-1)
            {
            	photoArrayList.add(index, joption);
            	addPhotoIndex = index;
            }
            else
            {
            	photoArrayList.add(joption);
            	addPhotoIndex = photoArrayList.size()-1;
            }  
            if(joption.isIconNetImage)
            {
            	// A cached icon is used at once; otherwise a command-6 request tagged with this
            	// view and the photo's position goes to the page adapter, and its result arrives
            	// in setImageBody.
            	String path = EventObj.IMG_CACHEDIR;
				String tmpUrl = checkUrl(joption.photoIcon);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
            	if(dstFile.exists())
            	{
            		joption.photoIcon = path;
            	}
            	else
            	{
            		ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
        			HttpReqInfo httpReqInfo = new HttpReqInfo();
            		
            		httpReqInfo.refreshImg = this;
            		// setImageBody finds the photo by this position. Removals before the download
            		// ends shift it, or set it to -1 when this photo itself is removed.
            		httpReqInfo.index = addPhotoIndex;
            		pendingIconReqs.add(httpReqInfo);
            		
        			httpReqInfo.dlgid_ = this.viewId;
        			httpReqInfo.command_ = 6;	
        			httpReqInfo.appid_ = page.appid_;
        			httpReqInfo.pushidentifier_ = page.pushidentifier_;
        			httpReqInfo.picUrl = joption.photoIcon;
        			imageReqs.add(httpReqInfo);
        			joption.reqIconIndex++;
        			if(imageReqs.size()>0){            			
         			adapter.startToLoadInnerImage(imageReqs);
         			}                    		
            	}
            }
            if(joption.isSrcNetImage)
            {
            	// The full-size source is only switched to an existing cache file here; nothing is
            	// downloaded for it.
            	String path = EventObj.IMG_CACHEDIR;
				String tmpUrl = checkUrl(joption.photoSrc);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
            	if(dstFile.exists())
            	{
            		joption.photoSrc = path;
            	}
            }                    
    		
    		// The grid exists only after a height pass; before that, the next layout picks up the
    		// list change.
    		if(gridView!=null)
            {
    			GridViewAdapter adapter = (GridViewAdapter) gridView.getAdapter();
                adapter.notifyDataSetChanged();
                refresh();
            }
            

    		// Clears the page's lastLink after each successful add.
    		page.lastLink=null;
    		ret = true;
        }
        return ret;
    }
    
    public boolean remove(int index) {
        boolean ret = false;
        // Rejects indexes outside 0..size-1, so an empty list always returns false.
        if(index<0||index>=photoArrayList.size())
        {
        	return false;
        }

        if(photoArrayList.size()>0)
        {
            ret = true;        	
           
            photoArrayList.remove(index);
            // Must follow the list removal so pending downloads still point at the right photos.
            shiftPendingIndexes(index);
            if(gridView!=null)
            {
            	GridViewAdapter adapter = (GridViewAdapter) gridView.getAdapter();
            	adapter.notifyDataSetChanged();
            }

            this.getPage().lastLink=null;
            refresh();
        }

        return ret;
    }
    
    /**
     * Removes only the first photo whose id matches and returns false when none does; layout is
     * refreshed only when the grid exists.
     */
    public boolean removePhotoById(String id){
        int size = photoArrayList.size();
        for (int i = 0; i < size; i++) {
            Photo photo = photoArrayList.get(i);
            if (photo.photoId.equals(id)) {
                
                photoArrayList.remove(i);                
                shiftPendingIndexes(i);
                if(gridView!=null)
                {
                	GridViewAdapter adapter = (GridViewAdapter) gridView.getAdapter();
                	adapter.notifyDataSetChanged();
                    refresh();
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removing position 2 sets a request at 2 to -1, moves one at 5 to 4, and leaves one at 1
     * unchanged; setImageBody then ignores the -1 request.
     */
    private void shiftPendingIndexes(int removed) {
        for (HttpReqInfo req : pendingIconReqs) {
            if (req.index == removed) {
                req.index = -1;
            } else if (req.index > removed) {
                req.index--;
            }
        }
    }

    /**
     * Asks the layout to recompute this view's size, which runs getPreferredSpan again and
     * rebuilds the grid.
     */
    public void refresh() 
    {
        preferenceChanged(null, 0, 0);
    }	    
    
    
    /**
     * Empties the shared list and drops the grid and layout references; a later getView would need
     * a new height pass first.
     */
    @Override
    public void release()
    {
    	super.release();
    	photoArrayList.clear();
    	phoGridViewAdapter = null;
    	gridView = null;
    	ll = null;
    }
    
    /**
     * Binds each photo to a cell of R.layout.phototext with an image and a caption, and routes
     * taps on either to sendIntent.
     */
    public class GridViewAdapter extends BaseAdapter{
        private ArrayList<Photo> photoArrayList;
        private final LayoutInflater  mInflater;
        
        private String errorPath;
        private String temPath;
        /**
         * Cell size comes from the width pass when the adapter is created; for example, width 720
         * in 3 columns gives 240, and each image is 240 - SPACING wide and 240 tall.
         */
        private int iconWidth = size.width_ / colSize;
        private int iconHeight = size.width_ / colSize;
        
        public GridViewAdapter(Context context, ArrayList<Photo> photo) {
            photoArrayList = photo;

            mInflater = LayoutInflater.from(context);
            
            Resources resources = context.getResources();
            // The error image is cached under its resource string, so later lookups by errorPath
            // find it without reloading.
            errorPath = (resources.getString(R.drawable.errorimage));
            DrawableUtil.setCashDrawable(errorPath, resources.getDrawable(R.drawable.errorimage));
        }
        
        public void setPhotoData(ArrayList<Photo> photo){
            photoArrayList = photo;
            notifyDataSetChanged();
        }
        
        @Override
        public android.view.View getView(final int position, android.view.View convertView,
                ViewGroup parent) {
        	
        	final ViewHolder vh;
        	// A new cell is inflated and sized only when no recycled view is given; recycled cells
        	// reuse their ViewHolder.
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.phototext, parent, false);
        		vh = new ViewHolder();
        		vh.tv = (TextView)convertView.findViewById(R.id.photo);
        		vh.img = (ImageView)convertView.findViewById(R.id.photoImg);
        		vh.img.setLayoutParams(new  LinearLayout.LayoutParams(iconWidth - SPACING, iconHeight));
        		vh.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        		convertView.setTag(vh);
    		} else {
    			vh = (ViewHolder) convertView.getTag();
    		}
        	final Photo info = getItem(position);
        	
        	// Image lookup order: the drawable cache by icon path, then the icon file, then the
        	// default icon file when it exists, then the cached error image; each file that loads
        	// is cached under its path.
        	temPath = info.photoIcon;
        	Drawable draw = DrawableUtil.getCashDrawable(temPath);
            if(draw == null) {
            	draw = FileUtil.getDrawable(info.photoIcon, convertView.getContext());

                if (draw == null) {
                	if(isExistDefalutIcon)
                	{
                		temPath = defaultIcon;
                        draw = FileUtil.getDrawable(defaultIcon, convertView.getContext());
                        if(draw == null)
                        {
                        	temPath = errorPath;
                        	draw = DrawableUtil.getCashDrawable(temPath);
                        }
                        else
                		{
                        	DrawableUtil.setCashDrawable(temPath, draw);
                		}
                	}
                	else
                	{
                		temPath = errorPath;
                		draw = DrawableUtil.getCashDrawable(temPath);
                	}
               
                } else 
                	DrawableUtil.setCashDrawable(temPath, draw);
            }
        	vh.img.setImageDrawable(draw);
            vh.tv.setText(info.photoCaption);
            vh.tv.setTextSize(fontSize);
            vh.tv.setTextColor(fontColor);
            vh.tv.setSingleLine(true);
            vh.tv.setFadingEdgeLength(0);
            vh.tv.setGravity(Gravity.CENTER);
            
            // Listeners are set on every bind so a recycled cell opens the photo it now shows, not
            // an earlier one.
            vh.tv.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    sendIntent(position, info);
                }
            });
            
            vh.img.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    sendIntent(position, info);
                }
            });
        	return convertView;
        }
        
        class ViewHolder {
    		TextView tv;
    		ImageView img;
        }

        @Override
        public int getCount() {
            return photoArrayList.size();
        }

        @Override
        public Photo getItem(int arg0) {
            return photoArrayList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
    }
    
    /**
     * A GridView that, while a press is active, takes touches from the enclosing ScrollView and
     * turns them into its own coordinates.
     */
    private class MyGridView extends GridView implements android.view.View.OnTouchListener {

        public MyGridView(Context context) {
            super(context);
        }
        
        @Override
        public boolean onTouch(android.view.View v, MotionEvent evt) {
        	
            // For a ScrollView source, the event is shifted by the view's window position and the
            // task and title bar height, then fed through dispatchTouchEvent; touches from any
            // other view are consumed.
            int[] location = new int[2];  
            v.getLocationInWindow(location);
            if(v instanceof android.widget.ScrollView)
            {
           	    evt = MotionEvent.obtain(evt.getDownTime(), evt.getEventTime(), evt.getAction(), evt.getX() - location[0],
           	    	evt.getY() + adapter.getTaskAndTitleHeight() - location[1], evt.getMetaState());
           	    boolean handled = dispatchTouchEvent(evt);
           	    evt.recycle();
           	    return handled;
            }
            else
            {
           	return true;
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                // A cancel is consumed here and never passed on to GridView.
                case MotionEvent.ACTION_CANCEL: {
                    return true;
                }
                case MotionEvent.ACTION_DOWN:
                    // With no view R.id.scrollView in the grid's activity, a down event only goes
                    // on to GridView.
                    android.widget.ScrollView sv = (android.widget.ScrollView) ((Activity)gridView.getContext()).findViewById(R.id.scrollView);
                    if(sv!=null)
                    {
                        // Only a grid taller than its visible area joins the ScrollView's touches.
                        // When timer is odd and the grid is at its top, the switch is left at
                        // once, so neither timer nor the grid's listener changes.
                        if (getScrollY() + getHeight() < computeVerticalScrollRange()) {
                            if (timer % 2 != 0 && getScrollY() == 0) {
                                if (timer % 2 == 1 && getScrollY() == 0) {
                                    break;
                                }
                            } else {
                                sv.setOnTouchListener(this);
                            }
                            timer++;
                        }
                        gridView.setOnTouchListener(this);
                    }
                    break;
                // A release detaches the grid from the ScrollView's touches, then falls through to
                // normal dispatch.
                case MotionEvent.ACTION_UP:
                    sv = (android.widget.ScrollView) ((Activity)gridView.getContext()).findViewById(R.id.scrollView);
                    if(sv != null)
                        sv.setOnTouchListener(null);
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    } 
}
