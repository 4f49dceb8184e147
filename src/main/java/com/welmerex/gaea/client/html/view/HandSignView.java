/*
 * Provides a hand-signature form field: a MyHandSignView drawing surface next to a Clear button.
 * The constructor reads the disabled and read-only flags, pen width and colour, name, id and
 * target file name from the element's attributes. getView sizes its container from the size field
 * filled by getPreferredSpan. The signature state (hsPath_, canvas, paint, background) lives on
 * the MyHandSignView and is read and written here directly. On submit the current signature path
 * is posted with a "tempfilepath:" prefix. clearSign and release delete the file at that path.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.customview.MyHandSignView;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * 手写签名控件
 */
public class HandSignView extends View{
	/**
	 * 画笔大小
	 */
	public int m_iPenWidth = 2;
	/**
	 * 画笔颜色
	 */
	public int penColor_;
	
	/**
	 * 文件名称
	 */
	public String fileName_;
	
	/**
	 * 自定义View
	 */
	public MyHandSignView view;
	
	/**
	 * 清除按钮
	 */
	private Button bt;
	
	/**
	 * 构造函数
	 * 
	 * @param pElem
	 */
	public HandSignView(Element pElem) {
		// Name and disabled flag get defaults first; setPropertiesFromAttributes then overwrites
		// them from the attributes.
		super(pElem);
		this.name_ = "";
		this.isDisabled_ = false;
		size = new Size(-1, -1);
		// 设置属性
		setPropertiesFromAttributes();
	}

	/**
	 * 设置属性
	 */
	private void setPropertiesFromAttributes() {
		//得到属性集合
		AttributeSet set = getAttributes();
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		// 画笔大小
		this.m_iPenWidth = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_PENSIZE), 2);
		penColor_ = set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_PENCOLOR),
				Color.BLACK);		
		this.name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");//得到属性名称
		id_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");//得到属性ID
		// An empty file name means clearSign does not preset hsPath_ before asking the view for a
		// new path.
		this.fileName_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_FILENAME), "");
	}

	
	/**
	 * 得到尺寸
	 */
	@Override
	public int getPreferredSpan(int axis, Context ctx) {
		int retSize = 0;
		// Only axes 0 and 1 update size; any other axis returns 0.
		switch (axis) {
			case 0: {
				int s = cssTable_.getStyleWidth(Global.screenWidth_);
				if(s > 0)
				{
					size.width_ = s;
				}else{
					size.width_ = Global.screenWidth_-1;
				}
				retSize = size.width_;
				break;
			}
			case 1: {
				// The CSS height default is 0, so a missing or non-positive height falls back to
				// 200 scaled by Utils.getScreenHeightNum.
				int s = cssTable_.getStyleHeight(0);
				if(s > 0)
				{
					size.height_ = s;
				}else{
					size.height_ = Utils.getScreenHeightNum(200);
				}
				retSize = size.height_;
				break;
			}
		}
		return retSize;
	}
	
	
	/**
	 * 得到签名路径，用于上传签名文件
	 */
	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = this.getAttributes();	//得到属性集合
		boolean disableCut = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		// A disabled field posts nothing and also leaves its value attribute untouched.
		if(disableCut==false){
			String tempHsPath = "";
			if(view!=null){
				tempHsPath = view.hsPath_;
			}
			// The value attribute mirrors the current signature path, or holds "" before getView
			// has built the view.
			attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),tempHsPath);

			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			if(name.trim().length() > 0){
				// A blank name skips posting. A null path posts just the prefix "tempfilepath:".
				postParams.add(name, "tempfilepath:"+(tempHsPath == null?"":tempHsPath));
			}
		}	
	}
	
	/**
	 * 得到View对象
	 */
	@Override
	public android.view.View getView(Context context) {
		boolean readonly = isDisabled_||isReadOnly_;
		// A non-positive pen width is reset to 2 before the signature view is created.
		if(m_iPenWidth<=0){
			m_iPenWidth = 2;
		}
		//自定义手写签名View
		view = new MyHandSignView(context, readonly, this);
		
		//设置一个相对布局
		RelativeLayout ll = new RelativeLayout(context);
		ll.setId(viewId);
		// The container takes the sizes from getPreferredSpan. If those spans were never computed,
		// both values are still -1, which equals ViewGroup.LayoutParams.MATCH_PARENT.
		ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(size.width_, size.height_);
		ll.setLayoutParams(pl);
		ll.addView(view);
		
		//设置清除按钮
		bt = new Button(context);
		bt.setText(context.getText(R.string.clear));
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size.height_);
		// The button matches the container height and is pinned to the right edge, with margins of
		// 1, 6, 1 and 4 pixels.
		llp.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp.setMargins(1, 6, 1, 4);
		bt.setLayoutParams(llp);
		// A field that is disabled or read-only gets a disabled button with grey text; otherwise
		// the button is enabled with black text.
		bt.setEnabled(!(isDisabled_||isReadOnly_));
		bt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				clearSign();
			}
		});
		if(isDisabled_||isReadOnly_){
			bt.setTextColor(Color.GRAY);
		}else{
			bt.setTextColor(Color.BLACK);
		}
		bt.setTextSize(16);
		ll.addView(bt);
		return ll;
	}
	
	/**
	 * 清除签名
	 */
	public void clearSign(){
		// The value and its attribute are cleared even when no view has been built yet.
		value_ = "";
		AttributeSet attr = getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");//清除签名
		if(view == null){
			return;
		}
		// The CLEAR transfer mode with a filled rectangle erases every pixel over the field's
		// size. The paint then returns to STROKE with no transfer mode so later pen strokes draw
		// normally. Finally the background image, or the background colour, is painted back.
		view.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		Rect rect=new Rect(0,0,size.width_,size.height_);
		view.mPaint.setStyle(Paint.Style.FILL);
		view.mCanvas.drawRect(rect, view.mPaint);
		view.mPaint.setStyle(Paint.Style.STROKE);
		view.mPaint.setXfermode(null);
		if(view.bgImg_!=null){
			view.mCanvas.drawBitmap(view.bgImg_,MyHandSignView.matrix,view.mPaint);
		}else{
			view.mCanvas.drawColor(view.bgColor_);
		}
		view.handSign=false;
		// The old signature file is deleted before the path is replaced.
		File fi = new File(view.hsPath_);
		if(fi!=null&&fi.exists()&&fi.isFile()){
			fi.delete();
		}
		// hsPath_ is reset to "", or to fileName_ when one is set, before getSignPath runs.
		// getSignPath's result becomes the new path.
		view.hsPath_ = "";
		if(fileName_.length()>0){
			view.hsPath_ = fileName_;
		}
		view.hsPath_ = view.getSignPath();		
		view.invalidate();
	}

	
	/**
	 * 布局参数
	 */
	@Override
	public android.view.ViewGroup.LayoutParams getLayoutParam() {
		// The shared layout params are overwritten with the current size each time they are
		// requested.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	/**
	 * 销毁对象
	 */
	@Override
	public void release() {
		// The signature file is deleted, and OnExit called, only when a view exists.
		if(view!=null){
			File fi = new File(view.hsPath_);
			if(fi!=null&&fi.exists()&&fi.isFile()){
				fi.delete();
			}
			view.OnExit();
			view = null;
		}
		if(bt!=null){
			bt = null;
		}
		super.release();
	}
	
	/**
	 * 得到是否禁用
	 */
	public boolean isDisabled_() {
		return isDisabled_;
	}

	/**
	 * 设置是否禁用
	 */
	public void setDisabled_(boolean isDisabled_) {
		this.isDisabled_ = isDisabled_;
		AttributeSet attributeSet = getAttributes();
		// The disabled attribute is written or removed. getParagraphPostParams reads that
		// attribute, so disabling also stops the field from being posted.
		if(this.isDisabled_ == true){		
			attributeSet.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}else{	
			attributeSet.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		if(view != null){
			view.setDisabled(isDisabled_);
			// bt is only touched when view is non-null, because getView creates both together.
			bt.setEnabled(!(this.isDisabled_||this.isReadOnly_));			
		}
	}
	
	/**
	 * 得到是否只读
	 */
	public boolean isReadOnly() {
		return isReadOnly_;
	}

	
	/**
	 * 恢复默认值
	 */
	@Override
	public void setDefaultValue() {
		clearSign();
	}
	
	/**
	 * 设置是否只读
	 */
	public void setReadOnly(boolean isReadOnly_) {
		this.isReadOnly_ = isReadOnly_;
		AttributeSet attributeSet = getAttributes();
		// The read-only attribute is set to "true" or removed, mirroring setDisabled_.
		if(this.isReadOnly_ == true){		
			attributeSet.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		}else{	
			attributeSet.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
		}
		if(view != null){
			view.setReadOnly(isReadOnly_);
			bt.setEnabled(!(this.isDisabled_||this.isReadOnly_));
		}
	}
	
	/**
	 * 获取画笔颜色
	 * @return fontcolor
	 */
	public String getFontColor()
	{
	    // Alpha is dropped and six lower-case hex digits are kept, so Color.BLACK (0xFF000000)
	    // gives "#000000".
	    return String.format("#%06x", penColor_&0xFFFFFF);
	}
	/**
	 * 设置画笔颜色
	 */
	public void setFontColor(String color)
	{	
		// 0xFFFFFFFE is passed as the fallback and compared afterwards. A string that does not
		// parse therefore leaves the pen colour unchanged.
		int  colorColor = CSSUtil.parseColor(color, 0xFFFFFFFE, false);
		if(colorColor != 0xFFFFFFFE)
		{
			penColor_ = colorColor;
			if(view != null){
				view.setPenColor(colorColor);
			}
		}		
	}
	
	/**
	 * 获取签名画笔粗细
	 * @return size
	 */
	public int getM_iPenWidth()
	{
	    return m_iPenWidth;
	}
	
	/**
	 * 设置签名画笔粗细
	 */
	public void setM_iPenWidth(int Width)
	{
		// The width is stored without a check; only getView resets non-positive widths, and only
		// when the view is built.
		m_iPenWidth = Width;	
		if(view != null){
			view.setPenSize(m_iPenWidth);
		}
	}
}
