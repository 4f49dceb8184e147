/*
 * Renders an HTML tree element as an Android tree with optional per-node checkboxes and link
 * actions. Attribute parsing builds a TreeItem model rooted at mroot. getView turns that model
 * into TreeNodeView rows, all added in depth-first order to one flat vertical layout, so nesting
 * shows only through indentation, ImvView branch lines and row visibility. Expanding or collapsing
 * switches descendant rows between GONE and VISIBLE and rebuilds their caption views, and an
 * expander click then recomputes the widget height from the visible row count. Checked or selected
 * values are gathered by walking the TreeNodeView tree, either for getValue or for form submission
 * in getParagraphPostParams.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.tree.TreeItem;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class NewTreeView extends View {
	/**
	 * Fixed height of every row; the height estimates in getPreferredSpan and in the expander
	 * click handler are row counts multiplied by this value.
	 */
	private static final int H = Utils.getRealPixel(34);
	/**
	 * Indent step per tree level; it also sets the width of the branch-line view, which is half
	 * this step for nodes with children and half plus 5 for leaves.
	 */
	private static final int LEFTPADDING = Utils.getRealPixel(26);
	/**
	 * A single params instance is shared by every row and caption view that uses it, so changing
	 * its fields would resize all of them at once.
	 */
	private static final LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, H);

	private LinearLayout layout;
	private LinearLayout layoutNode;
	private boolean isleaf = false;
	/**
	 * When true, checking a box stores only that node's state and does not push it down to the
	 * node's children.
	 */
	private boolean isManual;
	/** 所有的纵向树状树结构TreeNodeView */
	private final ArrayList<TreeNodeView> treeAllNodeView = new ArrayList<NewTreeView.TreeNodeView>(
			0);

	private String title;
	private String titleImage;
	/**
	 * Row for mroot. It is created in getView, or in getParagraphPostParams when values are
	 * requested before any view exists, and releaseTree sets it to null.
	 */
	public TreeNodeView rootTreeView;
	// 是否有多选按钮
	public boolean isHasCheckBox;

	// 加载重新渲染
	public boolean isChange = false;
	// 节点值
	public String treeValue;

	// 打开时图片
	private Drawable iconOpen;
	// 关闭时图片
	private Drawable iconClose;
	// 叶子节点图片
	private Drawable iconLeaf;

	// 根元素
	public TreeItem mroot;

	/**
	 * When set, checkbox values go to this menu instead of the post parameters, and expander
	 * clicks skip resizing the layout.
	 */
	public TreeMenuView treeMenuView;

	/**
	 * Measured height of the title view, added to the row-based height; it stays 0 when the tree
	 * has neither a title nor a title image.
	 */
	private int titleHeight;
	// 标题视图
	private TextView titleView;

	public NewTreeView(Element pElem) {
		super(pElem);
		size = new Size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		titleHeight = 0;

		// Reads tree-level attributes, loads icons and builds the TreeItem model; getPreferredSpan
		// and getView both rely on mroot being set here.
		setPropertiesFromAttributes();
	}

	public NewTreeView(Element pElem, CSSTable cssTable, TreeMenuView tm,
			boolean isNewOper) {
		super(pElem, isNewOper);
		this.treeMenuView = tm;
		// The style table must be in place before any span or view is requested, since fonts,
		// widths and colors all come from it.
		this.cssTable_ = cssTable;

		titleHeight = 0;
		size = new Size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = this.getAttributes();
		// 是否带有多选框
		isHasCheckBox = set.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOX), false);
		// 树的NAME属性
		name_ = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");

		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),
				"");
		// 树的VALUE属性
		treeValue = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		isDisabled_ = set.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		// READONLY属性
		this.isReadOnly_ = set.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		isManual = set.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_MANUAL),
				false);
		title = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TITLE), "");
		titleImage = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TITLEIMAGE), "");

		// Icons are loaded before the model is built; only an attribute with a non-empty value
		// replaces the current drawable.
		setTreeNodeImage(set);
		// Rebuilds the whole TreeItem model from this element and replaces mroot, so calling it
		// again after an attribute change yields a fresh model.
		setTreeItemPropertiesFromAttributes(pElement_, null);
	}

	/**
	 * 初始化树图片，过大的图片缩放到统一尺寸
	 */
	private void setTreeNodeImage(AttributeSet set) {
		String iconopen = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONOPEN), "");
		String iconclose = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONCLOSE), "");
		String iconleaf = set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONLEAF), "");
		// Target edge length for icons. An icon wider than this is redrawn into a square bitmap of
		// this size; with a limit of 50, for example, a 64-wide icon becomes 50 by 50.
		int image_size = Utils.getScreenWidthNum(25);
		// An empty attribute leaves iconOpen as it was, so a previously loaded icon survives a
		// later reload.
		if (iconopen != null && !"".equals(iconopen)) {
			iconopen = FileUtil.getFilePath(iconopen);
			String openIcon = getUrlPath(iconopen);
			this.iconOpen = FileUtil.getDrawable(openIcon, getPage().context);
			// Only icons wider than the limit are scaled and smaller ones keep their own size. A
			// null result leaves the field null, and the rows then fall back to the built-in
			// expander drawable.
			if (this.iconOpen != null
					&& this.iconOpen.getIntrinsicWidth() > image_size) {
				Bitmap bit = DrawableUtil.drawabletoBitmap(iconOpen);
				bit = DrawableUtil.scaleBitmap(bit, image_size, image_size);
				this.iconOpen = new BitmapDrawable(bit);
			}
		}

		// Same handling as the open icon: an empty attribute keeps the current drawable, and a
		// wide icon is scaled to a square.
		if (iconclose != null && !"".equals(iconclose)) {
			iconclose = FileUtil.getFilePath(iconclose);
			String closeIcon = getUrlPath(iconclose);
			this.iconClose = FileUtil.getDrawable(closeIcon, getPage().context);
			if (this.iconClose != null
					&& this.iconClose.getIntrinsicWidth() > image_size) {
				Bitmap bit = DrawableUtil.drawabletoBitmap(iconClose);
				bit = DrawableUtil.scaleBitmap(bit, image_size, image_size);
				this.iconClose = new BitmapDrawable(bit);
			}
		}

		// Leaf icon, drawn to the left of leaf captions; an empty attribute keeps the current
		// drawable.
		if (iconleaf != null && !"".equals(iconleaf)) {
			iconleaf = FileUtil.getFilePath(iconleaf);
			String leafIcon = getUrlPath(iconleaf);
			this.iconLeaf = FileUtil.getDrawable(leafIcon, getPage().context);
			if (this.iconLeaf != null
					&& this.iconLeaf.getIntrinsicWidth() > image_size) {
				Bitmap bit = DrawableUtil.drawabletoBitmap(iconLeaf);
				bit = DrawableUtil.scaleBitmap(bit, image_size, image_size);
				this.iconLeaf = new BitmapDrawable(bit);
			}
		}
	}

	/**
	 * 设置树的其他相关属性
	 */
	private void setTreeItemPropertiesFromAttributes(Element itemElement,
			TreeItem parentItem) {

		// Each call creates one TreeItem for itemElement and then recurses into its item children,
		// so the model mirrors the element nesting.
		TreeItem _item = new TreeItem(parentItem);
		_item.caption_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "");
		_item.value_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		_item.href_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		_item.urlType_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE), "");
		_item.target_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		_item.id_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		// SELECTITEM seeds the initial checked state of the node's checkbox.
		_item.isCheckBox_ = itemElement.attributes
				.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTITEM), false);
		_item.collapseHref_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_COLLAPSEHREF), "");
		_item.collapseTarget_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_COLLAPSETARGET),
				"_blank");
		_item.collapseUrlType_ = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_COLLAPSEURLTYPE), "");

		// 增加多选框链接
		_item.checkboxHref = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOXHREF), "");
		_item.checkboxTarget = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOXTARGET),
				"_blank");
		_item.checkboxUrlType = itemElement.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOXURLTYPE), "");

		int childCount = itemElement.getElementCount();
		// 若有父类，则添加为其子节点
		if (parentItem != null) {
			// Links the new item into the child list of the parent it was created with.
			_item.pTreeItemParent_.addTreeItem(_item);
		} else {
			// 根节点始终展开
			_item.collapse = false;
			// Only the top-level call passes a null parent, so mroot is the item for the tree
			// element itself and starts expanded.
			this.mroot = _item;
		}

		// 添加下级节点
		for (int i = 0; i < childCount; i++) {
			Element childElement = itemElement.getElement(i);
			// Child elements with any other name are skipped together with their subtrees.
			if (childElement.name.equals("item")) {
				setTreeItemPropertiesFromAttributes(childElement, _item);
			}
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is the width and axis 1 is the height.
		switch (axis) {
		case 0:
			int _width = cssTable_.getStyleWidth(Global.screenWidth_);
			// A CSS width of zero or less falls back to the full screen width.
			if (_width > 0) {
				size.width_ = _width;
			} else {
				// 设置不定义的情况下，默认是屏幕宽度；
				size.width_ = Global.screenWidth_;
			}
			return size.width_;
		case 1:
			// The height is re-estimated only when no layout exists yet, or when neither a
			// relayout (isChange) nor the page's setDisplay flag is set. Otherwise the height
			// stored by the last expander click is returned.
			if (layout == null || (!isChange && !getPage().setDisplay)) {
				if ("".equals(title) && "".equals(titleImage)) {
					// 默认算根节点
					int screenNum = (this.mroot.listChildTreeItem_.size() + 1);
					size.height_ = screenNum * H;
				} else {
					// A throwaway TextView styled like the title is measured to find titleHeight,
					// and is then kept as titleView for getView to reuse.
					TextView tempTitleView = new TextView(context);
					tempTitleView.setText(title);
					// 设置文字大小、颜色、style
					tempTitleView.setTextSize(cssTable_
							.getFontSize(Font.FONT_NORMAL));
					tempTitleView.setTextColor(cssTable_.getFontColor(-1));
					int fw = cssTable_.getFontWeight(0);
					int fs = cssTable_.getFontStyle();
					CSSTable.getTextViewByFontWightAndFontStyle(fw, fs,
							tempTitleView);
					// 居中
					tempTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					// 设定标题图片
					if (titleImage != null && !"".equals(titleImage)) {
						titleImage = FileUtil.getFilePath(titleImage);
						String backImg = getUrlPath(titleImage);
						Drawable d = FileUtil.getDrawable(backImg, context);
						if (d != null) {
							d.setBounds(1, 1, 2, 1);
							tempTitleView.setCompoundDrawablesWithIntrinsicBounds(
									d, null, null, null);
						}
					}
					// Measures with at most the screen width and an unbounded height, so title
					// text that wraps yields its full height.
					tempTitleView.measure(android.view.View.MeasureSpec.makeMeasureSpec(
							Global.screenWidth_, android.view.View.MeasureSpec.AT_MOST),
							android.view.View.MeasureSpec.makeMeasureSpec(0,
									android.view.View.MeasureSpec.UNSPECIFIED));
					titleHeight = tempTitleView.getMeasuredHeight();
					titleView = tempTitleView;
					// 默认算根节点
					int screenNum = (this.mroot.listChildTreeItem_.size() + 1);
					// Example: a root with 2 children and a title 40 pixels tall gives 3 * H + 40.
					size.height_ = screenNum * H + titleHeight;
				}
			}
			return size.height_;
		}
		return 0;
	}

	/**
	 * 获取本分支下所有显示的节点数
	 */
	public int getTreeNodeItemCount(TreeNodeView item) {
		// Starts at 1 for the node itself, then adds the subtree count of each visible child; a
		// hidden child is skipped along with everything below it. Example: a root with 3 visible
		// children, one of which shows 2 more rows, counts 1 + 1 + 1 + 3 = 6.
		int childCount = 1;
		ArrayList<TreeNodeView> treeNodeItem = item.childViewArray;
		for (int i = 0; i < treeNodeItem.size(); i++) {
			TreeNodeView childItem = treeNodeItem.get(i);
			// 目前显示才计入数目
			if (childItem.getVisibility() == 0) {
				childCount += getTreeNodeItemCount(childItem);
			}
		}
		return childCount;
	}

	public void setCheck(boolean isChecked) {
		// Does nothing when the requested state already matches. Otherwise the CHECKBOX attribute
		// is set or removed, and all attributes are re-read, which also rebuilds mroot and reloads
		// the icons, before the owner is asked to lay out again.
		if (isChecked != this.isHasCheckBox) {
			AttributeSet set = this.getAttributes();
			if (isChecked) {
				set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOX), "true");
			} else {
				set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKBOX));

			}
			this.setPropertiesFromAttributes();
			this.isHasCheckBox = isChecked;

			this.preferenceChanged(null, 0, 0);
		}
	}

	/**
	 * Each icon setter stores the path as an attribute, reloads all icons through setTreeNodeImage
	 * and requests a relayout through preferenceChanged.
	 */
	public void setIconOpen(View child, String openIcon) {
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ICONOPEN), openIcon);
		setTreeNodeImage(set);
		preferenceChanged(child, 0, 0);
	}

	public void setIconClose(View child, String closeIcon) {
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ICONCLOSE), closeIcon);
		setTreeNodeImage(set);
		preferenceChanged(child, 0, 0);
	}

	public void setIconLeaf(View child, String leafIcon) {
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ICONLEAF), leafIcon);
		setTreeNodeImage(set);
		preferenceChanged(child, 0, 0);
	}

	/**
	 * Returns the stored attribute path, not the loaded drawable; the result is empty when the
	 * attribute is unset.
	 */
	public String getIconOpen() {
		AttributeSet set = this.getAttributes();
		return set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONOPEN), "");
	}

	public String getIconClose() {
		AttributeSet set = this.getAttributes();
		return set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONCLOSE), "");
	}

	public String getIconLeaf() {
		AttributeSet set = this.getAttributes();
		return set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONLEAF), "");
	}

	/**
	 * 返回树所选项值 " d1 d2 d3"
	 */
	@Override
	public String getValue() {
		// Checkbox trees report checked nodes, and other trees report rows in the Android selected
		// state; both return a space-prefixed list such as " d1 d2".
		return isHasCheckBox ? getSelectedCheckboxText() : getSelectedText();
	}

	/** 获取树控件多选的目录值 */
	public String getSelectedCheckboxText() {
		StringBuffer buffer = new StringBuffer();
		// The root is included whenever its checkbox is checked, even though it has children.
		android.view.View view = this.rootTreeView.getCheckBox();
		if (view != null && view instanceof DoubleIconTextView) {
			if (((DoubleIconTextView) view).cb.isChecked()) {
				buffer.append(" " + rootTreeView.getValue());
			}
		}
		getChildSelectedCheckText(buffer, rootTreeView.getChildView());
		return buffer.toString();
	}

	public void getChildSelectedCheckText(StringBuffer buffer,
			ArrayList<TreeNodeView> views) {
		for (int i = 0; i < views.size(); i++) {
			TreeNodeView child = views.get(i);
			android.view.View view = child.getCheckBox();
			// Recursion stops at a node without a checkbox view, so its descendants are not
			// visited.
			if (view != null) {
				if (view instanceof DoubleIconTextView) {
					// Below the root only checked leaves contribute; a checked inner node is
					// skipped, but its children are still visited.
					if (((DoubleIconTextView) view).cb.isChecked()
							&& !child.hasChild()) {
						buffer.append(" " + child.getValue());
					}
				}
				getChildSelectedCheckText(buffer, child.getChildView());
			}
		}
	}

	/** 获取树控件目录的选中值 */
	public String getSelectedText() {
		StringBuffer buffer = new StringBuffer();
		// Uses the Android selected flag on the row view, not the checkbox state.
		if (rootTreeView.isSelected()) {
			buffer.append(" " + rootTreeView.getValue());
		}
		getChildSelectedText(buffer, rootTreeView.getChildView());
		return buffer.toString();
	}

	public void getChildSelectedText(StringBuffer buffer,
			ArrayList<TreeNodeView> views) {
		for (int i = 0; i < views.size(); i++) {
			TreeNodeView child = views.get(i);
			if (child.isSelected()) {
				buffer.append(" " + child.getValue());
			}
			// Descends into every child regardless of visibility, so selected rows under collapsed
			// branches are still reported.
			getChildSelectedText(buffer, child.getChildView());
		}
	}

	@Override
	public android.view.View getView(Context context) {
		// 已经改变大小，需要重新new 一个，让容器重新加载
		if (layout == null || (!isChange && !getPage().setDisplay)) {
			// A fresh hierarchy is built under the same condition that getPreferredSpan uses.
			// During a relayout the existing layout is returned unchanged, so the expansion state
			// on screen is kept.
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setId(this.viewId);
			layoutNode = new LinearLayout(context);
			layoutNode.setOrientation(LinearLayout.VERTICAL);

			// 设定标题信息
			if (titleView != null) {
				// 设置文字大小、颜色、style
				titleView.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				titleView.setTextColor(cssTable_
						.getFontColor(0xFFFFFFFF));
				int fw = cssTable_.getFontWeight(0);
				int fs = cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, titleView);
				// 居中
				titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				titleView.setPadding(6, 0, 0, 0);

				// A view can have only one parent, so the title is detached from an earlier layout
				// before it is added here; doing so empties that old parent completely.
				LinearLayout mParentLayout = (LinearLayout) titleView
						.getParent();
				if (mParentLayout != null) {
					mParentLayout.removeAllViews();
				}
				layout.addView(titleView);
			}

			// Node views from an earlier build are dropped before the rows are recreated.
			treeAllNodeView.clear();
			// The root row keeps the default level 1, which gives it a fixed left padding of 10
			// and no branch line.
			rootTreeView = new TreeNodeView(context);
			rootTreeView.setContent(this.mroot);
			rootTreeView.setVisibility(android.view.View.VISIBLE);
			layoutNode.addView(rootTreeView);
			if (this.mroot != null && this.mroot.listChildTreeItem_ != null) {
				// Children start at level 2, one indent step in from the root.
				addChildView(this.mroot.listChildTreeItem_, context,
						2, rootTreeView, layoutNode);
				// 先全部收起，再只展开根节点下的子节点
				rootTreeView.collapseAll();
				// collapseAll hides every descendant and marks each node collapsed. Re-opening
				// only the root then shows just its direct children, because expandChildView does
				// not show the children of nodes whose flag is still collapsed.
				rootTreeView.setCollapse(false);
				rootTreeView.expandChildView();
			}
			// Wraps the rows so that deeply indented captions can scroll sideways within the tree
			// width.
			HorizontalScrollView hScrollView = new HorizontalScrollView(context);
			hScrollView.setLayoutParams(new LinearLayout.LayoutParams(
					this.size.width_, ViewGroup.LayoutParams.MATCH_PARENT));

			hScrollView.addView(layoutNode);
			layout.addView(hScrollView);

			String backgrountImage = cssTable_.getBackgroundImage();
			Drawable backgroundImg = null;
			// A CSS background image is stretched to the current size; without one, the CSS color
			// is used, which defaults to opaque black (alpha 0xFF, RGB 0).
			if (backgrountImage != null && backgrountImage.length() > 0) {
				String urlPath = getUrlPath(backgrountImage);
				backgroundImg = FileUtil.getDrawable(urlPath, context);
			}
			if (backgroundImg != null) {
				backgroundImg.setBounds(0, 0, size.width_, size.height_);
				layout.setBackgroundDrawable(backgroundImg);
			} else {
				int backgroundColor = cssTable_
						.getBackgroundColorSupportTransparent((0xFF << 24));
				layout.setBackgroundColor(backgroundColor);
			}
		}
		return layout;
	}

	/**
	 * 递归添加节点
	 */
	public void addChildView(ArrayList<TreeItem> itemArr, Context context,
			int level, TreeNodeView pView, LinearLayout lineLayout) {
		// Rows are appended in depth-first order into one flat layout, so their vertical order
		// matches the tree order. level is raised before recursing and lowered afterwards, so
		// every sibling in itemArr gets tLevel. Example: a level-2 node with children passes level
		// 3 to them, and its later siblings still use level 2.
		int tLevel = level;
		for (int i = 0; i < itemArr.size(); i++) {
			TreeItem item = itemArr.get(i);
			TreeNodeView child = new TreeNodeView(context);
			child.setLevel(tLevel);
			child.setContent(item);
			pView.addChildView(child);
			// Every non-root node is tracked in treeAllNodeView; the root is not.
			treeAllNodeView.add(child);
			child.parentNode = pView;
			lineLayout.addView(child, LLP);

			if (item.hasChild()) {
				ArrayList<TreeItem> listChildTreeItem_ = item.listChildTreeItem_;
				level = level + 1;
				addChildView(listChildTreeItem_, context, level, child,
						lineLayout);
				level = level - 1;
			}
		}
	}

	/** 返回是否有多选框 */
	public boolean isHasCheckbox() {
		return isHasCheckBox;
	}

	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		// Values are posted only for checkbox trees that are not disabled.
		if (this.isHasCheckBox && !this.isDisabled_) {
			StringBuffer _value = new StringBuffer();
			// Without a built view, a bare root row is made so its checkbox can be read. It has no
			// child rows, so only the root can contribute.
			if (this.rootTreeView == null) {
				this.rootTreeView = new TreeNodeView(
						this.getPage().context);
				this.rootTreeView.setContent(this.mroot);
			}
			android.view.View view = null;
			view = this.rootTreeView.getCheckBox();
			if (view instanceof DoubleIconTextView) {
				DoubleIconTextView checkboxview = (DoubleIconTextView) view;
				if (checkboxview.cb.isChecked()) {
					// The root contributes the tree's VALUE attribute, not the value of the root
					// item.
					_value.append(this.treeValue);
				}
			}
			this.getAllValue(this.rootTreeView.getChildView(), _value);
			if (_value != null && _value.length() > 0) {
				this.value_ = _value.toString();
			} else {
				this.value_ = "";
			}
			// 修改VALUE属性
			AttributeSet attr = this.getAttributes();
			// Writes the joined value back as the VALUE attribute, so a later re-read of
			// attributes picks it up as treeValue.
			attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
					value_);
			if (treeMenuView != null) {
				treeMenuView.setTreeMenuParamName(name_);
				treeMenuView.setTreeMenuParamValue(value_);
			} else {
				// A tree without a name posts nothing.
				if (this.name_.length() > 0) {
					postParams.add(this.name_, this.value_);
				}
			}
		}
	}

	/**
	 * 递归拼接所有选中的树目录的值(“;”隔开)
	 */
	public void getAllValue(ArrayList<TreeNodeView> pNodev, StringBuffer valuebuf) {
		// Joins checked nodes at every depth, inner nodes and leaves alike, with ';' and skips
		// empty values. The separator is added only when the buffer already holds text, so if the
		// root is unchecked and children valued a and b are checked, the result is "a;b".
		for (int i = 0; i < pNodev.size(); i++) {
			TreeNodeView child = pNodev.get(i);
			android.view.View view = child.getCheckBox();
			if (view instanceof DoubleIconTextView) {
				// 该节点被选中
				if (((DoubleIconTextView) view).cb.isChecked()) {
					String value = child.getValue();
					if (value != null && value.length() > 0) {
						if (valuebuf.toString().length() > 0) {
							valuebuf.append(";" + child.getValue());
						} else {
							valuebuf.append(child.getValue());
						}
					}
				}
			}
			// Unlike getChildSelectedCheckText, this keeps descending below nodes that have no
			// checkbox view.
			getAllValue(child.getChildView(), valuebuf);
		}
	}

	/**
	 * 设置节点的文字 caption_
	 */
	public void setCaption(String caption) {
		// Changes only the root caption: in the model, in the element attribute and, once the view
		// is built, in the root row.
		this.mroot.caption_ = caption;
		pElement_.attributes.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), caption);
		if (this.rootTreeView != null) {
			this.rootTreeView.setText(caption);
		}
	}

	@Override
	public void setDefaultValue() {
		// Clears the stored value and, for a checkbox tree with a built view, unchecks the root
		// and then every descendant.
		this.value_ = "";
		if (this.isHasCheckBox) {
			if (this.rootTreeView != null) {
				// setCheckBox also performs a click on the root's checkbox row, which can open the
				// root's checkbox link.
				this.rootTreeView.setCheckBox(false);
				this.rootTreeView.setChildCheckBox(false);
			}
		}
	}

	/**
	 * 获取所选的节点
	 */
	public ArrayList<TreeNodeView> getSelecedtItems() {
		ArrayList<TreeNodeView> selectedTreeItemAll = new ArrayList<NewTreeView.TreeNodeView>(
				0);
		// Requires a built view, since rootTreeView is read directly. The root is checked first
		// and then every tracked node in build order, using each node's model flag rather than the
		// checkbox widget.
		int itemsize = treeAllNodeView.size();
		if (rootTreeView.itemVal.isCheckBox_)
			selectedTreeItemAll.add(rootTreeView);
		for (int i = 0; i < itemsize; i++) {
			TreeNodeView treeItem = treeAllNodeView.get(i);
			if (treeItem.itemVal.isCheckBox_) {
				selectedTreeItemAll.add(treeItem);
			}
		}
		return selectedTreeItemAll;
	}

	@Override
	public void release() {
		// Tree references are dropped before the base class release runs.
		releaseTree();
		super.release();
	}

	public void releaseTree() {
		// 释放引用
		this.iconOpen = null;
		this.iconClose = null;
		this.iconLeaf = null;
		if (this.treeAllNodeView != null) {
			this.treeAllNodeView.clear();
		}
		titleView = null;
		this.mroot = null;
		this.treeMenuView = null;
		// After this, getValue and getSelecedtItems need getView to run again before they can be
		// used.
		this.rootTreeView = null;
		this.layout = null;
	}

	// 树接点
	public class TreeNodeView extends LinearLayout {
		/** 节点父节点 */
		public TreeNodeView parentNode;
		/** 左侧图标 */
		public ImageView iView;
		/** 存放子树结构的对象 */
		private final ArrayList<TreeNodeView> childViewArray = new ArrayList<TreeNodeView>();
		/** 树节点包含文字的对象 */
		private android.view.View view;
		/** 当前树节点层数 */
		int level = 1;
		/** 当前树是否有复选框 */
		public boolean isHaveCheckbox = false;
		/** 主要是为了用来标识获取的textView是否是点击后获得*/
		public boolean isSetSelected = false;
		/** 节点信息 */
		public TreeItem itemVal;
		/** 画树枝 */
		ImvView imv;
		private final Context context;

		/**
		 * Each row is a horizontal strip holding, in order, the branch line (imv, non-root only),
		 * the expander icon and the caption view. isHaveCheckbox records the tree's checkbox
		 * setting at the moment the row is constructed.
		 */
		public TreeNodeView(Context cx) {
			super(cx);
			this.context = cx;
			imv = new ImvView(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, H));
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			isHaveCheckbox = isHasCheckBox;
		}

		/**
		 * 设置树节点
		 */
		public void setContent(TreeItem item) {
			// setLevel must run before this, since indentation is computed from level here.
			// Example: level 3 gives indexPadding 2 * LEFTPADDING, while level 1 gives 0, which is
			// replaced by a fixed 10.
			itemVal = item;
			iView = new ImageView(context);

			iView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int indexPadding = LEFTPADDING * (level - 1);
			setPadding(indexPadding, 0, 0, 0);
			if (indexPadding == 0) {
				setPadding(10, 0, 0, 0);
			} else if (item.hasChild()) {
				setPadding(indexPadding, 0, 0, 0);
			} else {
				setPadding(indexPadding - LEFTPADDING, 0, 0, 0);
			}
			// Only non-root nodes get a branch line; a leaf's line is 5 wider, matching the leaf
			// form drawn by ImvView.
			if (itemVal.pTreeItemParent_ != null) {
				if (item.hasChild()) {
					imv.setLayoutParams(new MarginLayoutParams(LEFTPADDING / 2,
							H));
					addView(imv);
				} else {
					imv.setLayoutParams(new MarginLayoutParams(
							LEFTPADDING / 2 + 5, H));
					addView(imv);
				}
			}

			// The touch listener toggles expansion on ACTION_UP and returns false, so the click
			// listener runs afterwards and resizes the tree to the new row count.
			iView.setClickable(true);
			iView.setEnabled(!isDisabled_);

			iView.setOnClickListener(imgOnClickListener);
			iView.setOnTouchListener(imgOntouch);

			// Nodes with children start with the open icon; refreshIconView later swaps it
			// according to the collapse state.
			if (itemVal.hasChild()) {
				if (NewTreeView.this.iconOpen != null) {
					iView.setImageDrawable(NewTreeView.this.iconOpen);
				} else {
					iView.setImageResource(R.drawable.expander_ic_maximized);
				}

				iView.setVisibility(android.view.View.VISIBLE);
				addView(iView);
				if (isHasCheckBox) {
					view = new DoubleIconTextView(context, itemVal.caption_,
							itemVal.isCheckBox_, false, null, this);
				} else {
					IconTextView textView = new IconTextView(context,
							itemVal.caption_, false, null, this);
					view = textView;
				}
				// isleaf belongs to the enclosing tree, not to this node. ImvView keeps its own
				// copy for drawing.
				isleaf = false;
				imv.isLeafNode = false;
			} else {
				// A leaf keeps its expander icon view but hidden, so addTreeItem can reveal it
				// when a child is added.
				iView.setImageResource(R.drawable.expander_ic_minimized);
				iView.setVisibility(android.view.View.GONE);
				addView(iView);
				// The final leaf padding is LEFTPADDING * (level - 1), which overrides the padding
				// set above; a level-2 leaf, for example, is indented one step.
				int px = LEFTPADDING * level;
				setPadding(px - LEFTPADDING, 0, 0, 0);
				if (isHasCheckBox) {
					view = new DoubleIconTextView(context, itemVal.caption_,
							itemVal.isCheckBox_, true, iconLeaf, this);
				} else {
					IconTextView textView = new IconTextView(context,
							itemVal.caption_, true, iconLeaf, this);
					view = textView;
				}

				isleaf = true;
				imv.isLeafNode = true;
			}

			// A disabled tree disables both the caption and the row itself.
			view.setEnabled(!isDisabled_);
			this.setEnabled(!isDisabled_);
			addView(view);
		}

		/**
		 * 树节点图标的点击事件，按当前显示的节点数重新计算高度
		 */
		android.view.View.OnClickListener imgOnClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Recounts the visible rows from the root; the touch listener has already changed
				// their visibility by the time this click runs.
				int n = getTreeNodeItemCount(rootTreeView);
				Log.d("n------>" + n);
				int preHeight = size.height_;
				// Example: 6 visible rows and no title give 6 * H.
				size.height_ = n * H + titleHeight;
				// Inside a menu the stored height changes, but the layout is not resized here.
				if (treeMenuView == null) {
					// isChange stays true while resizing, so getView and getPreferredSpan reuse
					// the existing layout instead of rebuilding it.
					isChange = true;
					int diffHeight = size.height_ - preHeight;
					ViewGroup.LayoutParams param = layout.getLayoutParams();
					param.height = size.height_;
					layout.setLayoutParams(param);
					// The page is given the height difference only while the tree is displayed.
					if (isDisplay()) {
						changeViewHeight(diffHeight);
					}
					isChange = false;
				}
			}
		};

		android.view.View.OnTouchListener imgOntouch = new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				// Only the finger-up event toggles, and returning false still lets the click fire.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					treeImgOntouch();
				}
				return false;
			}
		};

		public void treeImgOntouch() {
			// Disabled or read-only trees ignore expander taps.
			if (!isDisabled_ && !isReadOnly_) {
				if (isCollapse()) {
					// 同级树的节点展开时，其他的树接点都需要收起
					if (this.parentNode == null) {
						this.setCollapse(false);
						this.expandChildView();
					} else {
						int nCount = this.parentNode.childViewArray.size();
						for (int i = 0; i < nCount; i++) {
							TreeNodeView tNodeView = this.parentNode.childViewArray
									.get(i);
							if (tNodeView.iView == this.iView) {
								tNodeView.setCollapse(false);
								tNodeView.expandChildView();
							} else {
								tNodeView.setCollapse(true);
								tNodeView.collapseChildView();
							}
						}
					}
				} else {
					// Collapsing leaves the descendants' own flags alone, so reopening restores
					// their earlier expansion.
					this.setCollapse(true);
					this.collapseChildView();
				}

				if (itemVal.collapseHref_ != null
						&& itemVal.collapseHref_.length() > 0) {
					// A non-empty collapse link runs after every toggle, whichever way the node
					// went. The path is resolved with getUrlPath and checkUrl, prefixed with its
					// URL type when isCorrectUrlType accepts it, and opened through the page with
					// the collapse target; afterwards the popup window taken from ParamStack, if
					// any, is dismissed.
					String onClick = itemVal.collapseHref_;
					onClick = getUrlPath(onClick);
					onClick = checkUrl(onClick);

					if (isCorrectUrlType(itemVal.collapseUrlType_)) {
						onClick = itemVal.collapseUrlType_ + ":" + onClick;
					}
					AttributeLink link = Utils.linkHref(itemVal.collapseTarget_,
							onClick);

					getPage().handleLinkOpen(link, NewTreeView.this, false,
							(Activity) context);

					PopupWindow popWindow = ParamStack.popPopUpWindow();
					if (popWindow != null) {
						popWindow.dismiss();
					}
				}
			}
		}

		/** 当前树节点是否有子结点 */
		public boolean hasChild() {
			// Reads the child rows, not the TreeItem model.
			return this.childViewArray.size() != 0;
		}

		/** 获取当前树节点子节点数目 */
		public int getChildCounts() {
			return this.childViewArray.size();
		}

		/** 获取当前树节点指定位置的子节点 */
		public TreeNodeView getChild(int index) {
			return this.childViewArray.get(index);
		}

		/** 获取当前树节点的下一个兄弟节点 */
		public TreeNodeView getNextSibling() {
			// Returns null for the last child or when this row is not found; parentNode must be
			// set, so this cannot be called on the root.
			TreeNodeView view = null;
			int len = parentNode.childViewArray.size();
			for (int i = 0; i < len - 1; i++) {
				if (this == parentNode.childViewArray.get(i)) {
					view = parentNode.childViewArray.get(i + 1);
					return view;
				}
			}
			return view;
		}

		/** 获取当前树节点的上一个兄弟节点 */
		public TreeNodeView getPreviousSibling() {
			// Scans from the end and returns null for the first child.
			TreeNodeView view = null;
			int len = parentNode.childViewArray.size();
			for (int i = len - 1; i > 0; i--) {
				if (this == parentNode.childViewArray.get(i)) {
					view = parentNode.childViewArray.get(i - 1);
					return view;
				}
			}
			return view;
		}

		/** 给当前的子节点增加子树结构 */
		public void addChildView(TreeNodeView nodeview) {
			this.childViewArray.add(nodeview);
		}

		/** 获取当前树节点下的所有的子结构 */
		public ArrayList<TreeNodeView> getChildView() {
			return this.childViewArray;
		}

		/** 移除当前树节点下的index位置处的树结构 */
		public void removeTreeItem(int index) {
			// Removes the child at index together with its whole subtree. When no children remain,
			// this node becomes a leaf: the expander icon is hidden and the branch line switches
			// to its leaf form.
			TreeNodeView nodeview = this.childViewArray.get(index);
			removeTreeItem(nodeview);
			if (this.childViewArray.size() > 0) {
				isleaf = false;
				imv.isLeafNode = false;
			} else {
				iView.setVisibility(android.view.View.GONE);
				view.setPadding(5, 0, 0, 0);
				isleaf = true;
				imv.isLeafNode = true;
			}
			imv.invalidate();
			getPage().lastLink = null;
		}

		/**
		 * 递归删除树结构
		 */
		private void removeTreeItem(TreeNodeView nodeview) {
			// Removal runs post-order. Each recursive call takes the child out of nodeview's list,
			// which is what lets the while loop end, and every removed row also leaves layoutNode
			// and treeAllNodeView.
			if (nodeview.childViewArray != null) {
				int size = nodeview.childViewArray.size();
				if (size > 0) {
					// 每次删除第一个子节点，直到子节点全部删除
					while (nodeview.childViewArray.size() != 0) {
						TreeNodeView view = nodeview.childViewArray.get(0);
						removeTreeItem(view);
					}
					layoutNode.removeView(nodeview);
					nodeview.parentNode.childViewArray.remove(nodeview);
					treeAllNodeView.remove(nodeview);
				} else {
					layoutNode.removeView(nodeview);
					nodeview.parentNode.childViewArray.remove(nodeview);
					treeAllNodeView.remove(nodeview);
				}
			}
		}

		/** 给树添加子树结构 */
		public void addTreeItem(TreeItem item) {
			// Adds a row for an existing TreeItem one level deeper. Unlike
			// addTreeItemAndReturnResult, it appends to childViewArray before working out where
			// the row goes.
			TreeNodeView child = new TreeNodeView(getPage().context);
			child.setLevel(level + 1);
			child.setContent(item);
			this.addChildView(child);
			treeAllNodeView.add(child);
			child.parentNode = this;
			// The row goes right after the last descendant of the previous sibling, or right
			// after the parent when the new child is the first one.
			TreeNodeView lastView = this;
			// Example: for a parent with children A and B, adding C walks from B down through last
			// children to B's deepest last descendant and inserts C right after that row.
			if (childViewArray.size() > 1) {
				lastView = childViewArray.get(childViewArray.size() - 2);
				while (lastView.hasChild()) {
					lastView = lastView.getChild(lastView.getChildCounts() - 1);
				}
			}
			int index = layoutNode.indexOfChild(lastView);
			layoutNode
					.addView(child, index + 1, LLP);
			// New rows start hidden whatever this node's expansion state; the parent's icon is
			// shown because it now has a child.
			child.setVisibility(android.view.View.GONE);
			// 给他添加图标
			iView.setVisibility(android.view.View.VISIBLE);
			iView.invalidate();
		}

		public TreeNodeView addTreeItemAndReturnResult(TreeItem item) {
			TreeNodeView child = new TreeNodeView(getPage().context);
			child.setLevel(level + 1);
			child.setContent(item);
			treeAllNodeView.add(child);
			child.parentNode = this;
			int childSize = this.childViewArray.size();
			// The insertion point is found before the child joins childViewArray, so the walk
			// reaches the current last descendant.
			if (childSize <= 0) {
				// 如果父节点下没有子节点
				int index = layoutNode.indexOfChild(this);
				layoutNode.addView(child, index + 1, LLP);
			} else {
				// 如果父节点下有子节点
				TreeNodeView lastChildView = this;
				// 根据父节点寻找下面最后一个子节点
				do {
					lastChildView = lastChildView.childViewArray
							.get(lastChildView.childViewArray.size() - 1);
				} while (lastChildView.hasChild());
				int index = layoutNode.indexOfChild(lastChildView);
				layoutNode.addView(child, index + 1, LLP);
			}
			this.addChildView(child);
			child.setVisibility(android.view.View.GONE);
			// 给他添加图标
			iView.setVisibility(android.view.View.VISIBLE);
			iView.invalidate();

			// 修改每个树节点的分支线情况
			if (item.pTreeItemParent_.listChildTreeItem_.size() > 0) {
				imv.setLayoutParams(new LinearLayout.LayoutParams(
						LEFTPADDING / 2, H));
				imv.isLeafNode = false;
			}
			getPage().lastLink = null;
			return child;
		}

		/** 刷新 */
		public void refresh() {
			NewTreeView.this.preferenceChanged(null, 0, 0);
		}

		/**  获取节点文字显示 */
		public String getText() {
			if (itemVal.caption_ == null) {
				return "";
			}
			return itemVal.caption_;
		}

		/**
		 * 设置显示文字
		 */
		public void setText(String text) {
			// Only the displayed text changes; the model caption_ is left untouched here.
			if (view instanceof DoubleIconTextView) {
				((DoubleIconTextView) view).tv.setText(text);					
			} else if (view instanceof IconTextView) {
				((IconTextView) view).setText(text);
			}
		}

		/**
		 * Returns an empty string for a null value, so callers can concatenate the result
		 * directly.
		 */
		public String getValue() {
			if (itemVal.value_ == null) {
				return "";
			}
			return itemVal.value_;
		}

		/** 展开全部 */
		public void expandAll() {
			// Forces every descendant open and visible, overwriting their collapse flags.
			this.setCollapse(false);
			this.refreshIconView();
			for (int i = 0; i < childViewArray.size(); i++) {
				final TreeNodeView v = this.childViewArray.get(i);
				v.setVisibility(android.view.View.VISIBLE);
				v.expandAll();
			}
			getPage().lastLink = null;
		}

		/** 收缩全部 */
		public void collapseAll() {
			// Marks this node and every descendant with children as collapsed, and hides every
			// descendant row.
			this.setCollapse(true);
			this.refreshIconView();
			for (int i = 0; i < childViewArray.size(); i++) {
				final TreeNodeView v = this.childViewArray.get(i);
				v.setVisibility(android.view.View.GONE);
				if (v.childViewArray.size() > 0) {
					v.collapseAll();
				}
			}
			getPage().lastLink = null;
		}

		/** 展开当前树节点下的所有子树结构 */
		public void expandChildView() {
			// Shows the children only if this node is open, then descends into children that have
			// children of their own; those apply the same check, so a subtree whose flag is
			// collapsed stays hidden.
			int size = childViewArray.size();
			this.refreshIconView();
			for (int i = 0; i < size; i++) {
				final TreeNodeView v = this.childViewArray.get(i);
				if (!isCollapse()) {
					v.setVisibility(android.view.View.VISIBLE);
					v.invalidate();
					if (v.childViewArray.size() > 0) {
						v.expandChildView();
					}
				}
			}
			getPage().lastLink = null;
		}

		/** 收缩当前树节点下的所有子树结构 */
		public void collapseChildView() {
			// Hides all descendant rows but leaves their collapse flags unchanged.
			this.refreshIconView();
			int size = childViewArray.size();
			for (int i = 0; i < size; i++) {
				final TreeNodeView v = this.childViewArray.get(i);
				v.setVisibility(android.view.View.GONE);
				if (v.childViewArray.size() > 0) {
					v.collapseChildView();
				}
			}
			getPage().lastLink = null;
		}

		/** 刷新当前树节点的图标 */
		public void refreshIconView() {
			// Leaves keep their icon unchanged, but the caption view is rebuilt either way.
			if (this.hasChild() && this.iView != null) {
				if (!this.isCollapse()) {
					if (NewTreeView.this.iconOpen != null) {
						iView.setImageDrawable(NewTreeView.this.iconOpen);
					} else {
						iView.setImageResource(R.drawable.expander_ic_maximized);
					}
				} else {
					if (NewTreeView.this.iconClose != null) {
						iView.setImageDrawable(NewTreeView.this.iconClose);
					} else {
						iView.setImageResource(R.drawable.expander_ic_minimized);
					}
				}
				iView.invalidate();
			}
			refreshBranchIcon();
		}

		/** 重新生成节点的文字视图 */
		public void refreshBranchIcon() {
			// The caption view is the last child of the row, so removing and re-adding it keeps
			// the row order. A rebuilt checkbox starts from itemVal.isCheckBox_, which is why the
			// checkbox listener stores the state there first.
			removeView(view);
			if (isHasCheckBox) {
				boolean isChecked = false;
				try {
					isChecked = itemVal.isCheckBox_;
				} catch (Exception e) {
					if (hasChild()) {
						view = new DoubleIconTextView(context,
								itemVal.caption_, isChecked, false, null, this);
					} else {
						view = new DoubleIconTextView(context,
								itemVal.caption_, isChecked, true, iconLeaf,
								this);
					}
				}
				if (hasChild()) {
					view = new DoubleIconTextView(context, itemVal.caption_,
							isChecked, false, null, this);
				} else {
					view = new DoubleIconTextView(context, itemVal.caption_,
							isChecked, true, iconLeaf, this);
				}
			} else {
				if (hasChild()) {
					view = new IconTextView(context, itemVal.caption_, false,
							null, this);
				} else {
					view = new IconTextView(context, itemVal.caption_, true,
							iconLeaf, this);
				}
			}
			view.setEnabled(!isDisabled_);
			addView(view);
		}

		/***
		 * 获取当前树节点下的多选框
		 */
		public android.view.View getCheckBox() {
			// Returns the first DoubleIconTextView in the row, or null when the tree has no
			// checkboxes.
			for (int i = 0; i < getChildCount(); i++) {
				android.view.View childAt = getChildAt(i);
				if (childAt instanceof DoubleIconTextView) {
					return childAt;
				}
			}
			return null;
		}

		/** 设置当前树节点下的所有子节点的选中状况 */
		public void setChildCheckBox(boolean checked) {
			// Every direct child's model flag is updated, but recursion continues only through
			// children that have a checkbox view. Calling setChecked also fires a checkbox's
			// change listener whenever its state actually changes.
			for (int i = 0; i < childViewArray.size(); i++) {
				TreeNodeView v = this.childViewArray.get(i);
				android.view.View cb = v.getCheckBox();
				v.itemVal.isCheckBox_ = checked;
				if (cb != null) {
					if (cb instanceof DoubleIconTextView) {
						((DoubleIconTextView) cb).setCheckBoxState(checked);
					}
					v.setChildCheckBox(checked);
				}
			}
		}

		/** 设置当前树节点的选中状况 */
		public void setCheckBox(boolean checked) {
			// After the state is set, the row is clicked programmatically, which runs
			// DoubleIconTextView.onClick and may open the checkbox link.
			android.view.View cb = getCheckBox();
			if (cb != null) {
				if (cb instanceof DoubleIconTextView) {
					((DoubleIconTextView) cb).setCheckBoxState(checked);
					cb.performClick();
					getPage().lastLink = null;
				}
			}
		}

		/**
		 * 当前树节点是否收缩
		 */
		public boolean isCollapse() {
			// The collapse state lives in the TreeItem, so it survives rebuilding the row views.
			return this.itemVal.collapse;
		}

		/** 设置当前节点是否收缩 */
		public void setCollapse(boolean collapse) {
			this.itemVal.collapse = collapse;
		}

		/** 获取当前节点的层数 */
		public int getLevel() {
			return level;
		}

		/** 设置当前节点的层数 */
		public void setLevel(int level) {
			this.level = level;
		}

		public void setRefresh(boolean isRefresh) {
			// Sets the tree-wide isChange flag, not a flag of this node.
			isChange = isRefresh;
		}

		/** 执行当前节点的点击事件 */
		public void textViewTouch() {
			// Any caption view that is not an IconTextView is treated as a DoubleIconTextView.
			if (view instanceof IconTextView) {
				IconTextView textView = (IconTextView) view;
				textView.textViewTouch();
			} else {
				DoubleIconTextView textView = (DoubleIconTextView) view;
				textView.textViewTouch();
			}

		}
	}

	/**
	 * 树的枝干是点状虚线
	 */
	private class ImvView extends ImageView {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boolean isLeafNode;

		/**
		 * Grey dotted line made of dashes 5 on and 5 off, with the pattern shifted by 1.
		 */
		public ImvView(Context context) {
			super(context);

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xff888888);

			PathEffect pe = new DashPathEffect(
					new float[] { 5, 5, 5, 5 }, 1);

			mPaint.setPathEffect(pe);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Both forms draw from the vertical middle of the row up to the top, then right across
			// the view width; the leaf form starts 1 pixel in and runs 5 further.
			if (isLeafNode) {
				canvas.drawLine(1, H / 2, 1, 0, mPaint);
				canvas.drawLine(1, H / 2, LEFTPADDING / 2 + 5, H / 2, mPaint);
			} else {
				canvas.drawLine(0, H / 2, 0, 0, mPaint);
				canvas.drawLine(0, H / 2, LEFTPADDING / 2, H / 2, mPaint);
			}
			super.onDraw(canvas);
		}
	}

	// --------------------------DoubleIconTextView------------
	class DoubleIconTextView extends LinearLayout implements android.view.View.OnTouchListener,
			android.view.View.OnClickListener {
		TextView tv;
		CheckBox cb;
		TreeNodeView tempTreeNodeView;

		/**
		 * A checkbox row: the checkbox followed by the caption, with touch highlighting and two
		 * link actions, the node href and the checkbox href.
		 */
		public DoubleIconTextView(Context context, String text,
				boolean ischecked, boolean isleaf, Drawable leafDrawble,
				TreeNodeView treeNodeView) {
			super(context);

			setOrientation(LinearLayout.HORIZONTAL);
			tempTreeNodeView = treeNodeView;
			tv = new TextView(context);
			cb = new CheckBox(context);
			// In a disabled or read-only tree the checkbox is still shown but cannot be toggled.
			if (isDisabled_ || isReadOnly_) {
				cb.setEnabled(false);
			}
			// The initial state is set before the change listener is attached, so it does not
			// cascade to the children.
			cb.setChecked(ischecked);
			tv.setText(text);
			if (isleaf) {
				tv.setCompoundDrawablesWithIntrinsicBounds(leafDrawble, null,
						null, null);
			}

			// 设置文字大小、颜色、style
			tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			tv.setTextColor(cssTable_.getFontColor(-1));
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, tv);

			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// -1 makes the marquee repeat without limit.
			tv.setMarqueeRepeatLimit(-1);

			setLayoutParams(LLP);
			setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setOnTouchListener(this);
			setOnClickListener(this);
			// A read-only tree gets no change listener, so the checkbox state is never written
			// back to the model.
			if (!isReadOnly_) {
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The model flag is stored first so that rebuilt caption views keep the
						// state. Unless the tree is manual or the node is marked isSetSelected,
						// the state is then pushed to all children and the caption views are
						// rebuilt.
						treeNodeView.itemVal.isCheckBox_ = isChecked;
						if (!isManual && !treeNodeView.isSetSelected) {
							treeNodeView.setChildCheckBox(isChecked);
							treeNodeView.refreshIconView();
						}
					}
				});
				// Tapping the box itself also runs onClick, the checkbox link action.
				cb.setOnClickListener(this);
			}
			addView(cb);
			addView(tv);
		}

		@Override
		public void setEnabled(boolean enabled) {
			// A read-only tree overrides any request to enable.
			if (NewTreeView.this.isReadOnly_) {
				super.setEnabled(false);
			} else {
				super.setEnabled(enabled);		
			}
		}

		public void setCheckBoxState(boolean bool) {
			cb.setChecked(bool);
		}

		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			// Highlights on press and clears the highlight on move, up or any other action.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setBackgroundResource(R.drawable.list_selector_background_focus);
				break;
			case MotionEvent.ACTION_MOVE:
				setBackgroundColor(Color.TRANSPARENT);
				break;
			case MotionEvent.ACTION_UP:
				// On finger-up the node's own href is followed here, while the click that follows
				// runs the checkbox link in onClick.
				setBackgroundColor(Color.TRANSPARENT);
				// 由于touch事件无论如何也无法拦截，故点击表单在touch事件杀掉view的同时做处理
				textViewTouch();
				break;

			default:
				setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			return false;
		}

		/**
		 * 当前树节点的点击事件
		 */
		public void textViewTouch() {
			// Read-only trees and nodes without an href do nothing.
			if (tempTreeNodeView.itemVal.href_ != null
					&& tempTreeNodeView.itemVal.href_.length() > 0
					&& !NewTreeView.this.isReadOnly_) {
				String onClick = tempTreeNodeView.itemVal.href_;
				onClick = getUrlPath(onClick);
				onClick = checkUrl(onClick);

				if (isCorrectUrlType(tempTreeNodeView.itemVal.urlType_)) {
					onClick = tempTreeNodeView.itemVal.urlType_ + ":" + onClick;
				}
				AttributeLink link = Utils.linkHref(
						tempTreeNodeView.itemVal.target_, onClick);
				getPage().handleLinkOpen(link, NewTreeView.this, false,
						(Activity) tempTreeNodeView.getContext());

				PopupWindow popWindow = ParamStack.popPopUpWindow();
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		}

		@Override
		public void onClick(android.view.View v) {
			// Skipped while isSetSelected is set; the flag is cleared afterwards in every case, so
			// it suppresses only one click.
			if (!tempTreeNodeView.isSetSelected && tempTreeNodeView.itemVal.checkboxHref != null
					&& tempTreeNodeView.itemVal.checkboxHref.length() > 0) {
				String onClick = tempTreeNodeView.itemVal.checkboxHref;
				onClick = getUrlPath(onClick);
				onClick = checkUrl(onClick);

				if (isCorrectUrlType(tempTreeNodeView.itemVal.checkboxUrlType)) {
					onClick = tempTreeNodeView.itemVal.checkboxUrlType + ":"
							+ onClick;
				}
				AttributeLink link = Utils.linkHref(
						tempTreeNodeView.itemVal.checkboxTarget, onClick);
				getPage().handleLinkOpen(link, NewTreeView.this, false,
						(Activity) tempTreeNodeView.getContext());

				PopupWindow popWindow = ParamStack.popPopUpWindow();
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
			tempTreeNodeView.isSetSelected = false;
		}
	}

	// ------IconTextView--------------
	class IconTextView extends TextView implements android.view.View.OnTouchListener,
			android.view.View.OnClickListener {
		TreeNodeView tempTreeNodeView;

		public IconTextView(Context context, String text, boolean isLeaf,
				Drawable iconLeaf, TreeNodeView treeNodeView) {
			super(context);
			tempTreeNodeView = treeNodeView;
			// The leaf icon is shown only for a leaf with no child rows and a loaded icon.
			if (isLeaf && !treeNodeView.hasChild() && iconLeaf != null) {
				setCompoundDrawablesWithIntrinsicBounds(iconLeaf, null, null,
						null);
			}
			setText(text);

			// 设置文字大小、颜色、style
			this.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			this.setTextColor(cssTable_.getFontColor(-1));
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, this);

			setSingleLine(true);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			setMarqueeRepeatLimit(-1);

			setLayoutParams(LLP);
			setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setOnTouchListener(this);
			setOnClickListener(this);
		}

		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			// Unlike the checkbox row, finger-up here only clears the highlight; navigation
			// happens in onClick.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setBackgroundResource(R.drawable.list_selector_background_focus);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				setBackgroundColor(Color.TRANSPARENT);
				break;
			default:
				setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			return false;
		}

		/**
		 * 当前树节点的点击事件
		 */
		public void textViewTouch() {
			if (tempTreeNodeView.itemVal.href_ != null
					&& tempTreeNodeView.itemVal.href_.length() > 0
					&& !NewTreeView.this.isReadOnly_) {
				String onClick = tempTreeNodeView.itemVal.href_;
				onClick = getUrlPath(onClick);
				onClick = checkUrl(onClick);

				if (isCorrectUrlType(tempTreeNodeView.itemVal.urlType_)) {
					onClick = tempTreeNodeView.itemVal.urlType_ + ":" + onClick;
				}
				AttributeLink link = Utils.linkHref(
						tempTreeNodeView.itemVal.target_, onClick);
				getPage().handleLinkOpen(link, NewTreeView.this, false,
						(Activity) tempTreeNodeView.getContext());

				PopupWindow popWindow = ParamStack.popPopUpWindow();
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		}

		@Override
		public void onClick(android.view.View v) {
			// Follows the node's href through textViewTouch, unless the tree is read-only or the
			// href is empty.
			textViewTouch();
		}
	}

}
