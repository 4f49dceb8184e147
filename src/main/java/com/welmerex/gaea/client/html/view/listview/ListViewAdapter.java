/*
 * Binds the JSON rows of a ListDataManager to an ExpandableListView. Each group row is built from
 * the itemdiv template, and when expanddiv is set, each group gets exactly one child row built
 * from that template. getGroupView and getChildView create or reuse a LinearLayout, reset a reused
 * one with clearAllAttribute, then walk the row's keys: each key other than "listitem" names a
 * template child whose attributes changeViewData pushes into the matching Android widget. Row
 * clicks open the "listitem" href through HtmlPage.handleLinkOpen, checkbox state lives in
 * selected, and remote images come from AsyncImageLoader. setDivView must run before any group
 * view is drawn, because getGroupView dereferences itemdiv unconditionally.
 */
package com.welmerex.gaea.client.html.view.listview;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.conn.PictureHttpManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.ListView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener {

	/**
	 * Source of row JSON; its observer list receives mObserver in the constructor.
	 */
	private ListDataManager mListManager;

	private Context mContext;

	/**
	 * Registered with mListManager so that data changes there refresh this adapter.
	 */
	private MyDataSetObserver mObserver;

	private AsyncImageLoader asyncImageLoader;

	private Hashtable<String, Vector<ImageViewE>> imageLists = new Hashtable<String, Vector<ImageViewE>>();
	/**
	 * Group position of the most recent click, or -1 before any. It is set by onGroupClick,
	 * onChildClick and, when expanddiv exists, by image href touches.
	 */
	public int lastClickIndex = -1;

	/**
	 * Template describing a group row; getGroupView and the group click handlers use it to find
	 * child views and resolve link paths.
	 */
	public DivView itemdiv;

	/**
	 * Checkbox state keyed by group position, so a recycled widget shows the state of its current
	 * row. Entries are created as false the first time a checkbox is bound.
	 */
	public HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

	/**
	 * Template for the single child row; when null, groups have no children and onGroupClick
	 * handles the row href instead.
	 */
	private DivView expanddiv;
	/**
	 * Owning list, used to find image views by tag and to collapse groups. release nulls it, which
	 * makes late image callbacks do nothing.
	 */
	public ListView list;

	public ListViewAdapter(Context context, ListDataManager manager) {
		this.mListManager = manager;
		this.mContext = context;
		this.asyncImageLoader = new AsyncImageLoader();
		this.mObserver = new MyDataSetObserver();
		mListManager.addObserver(mObserver);

	}

	/**
	 * Dispatches on the template view's tag type and casts v to the matching widget, so v must be
	 * the widget built for that template view. Input elements are split by their type attribute,
	 * and tag types not listed are ignored.
	 */
	private void changeViewData(View view, String key, String value,
			android.view.View v) {
		switch (view.getTagType()) {
		// input element: button or checkbox
		case HtmlConst.TAG_INPUT:
			String type = view.getElement().attributes
					.getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
			if (type.equals("button")) {
				changeButtonView((ButtonView) view, key, value, v);
			} else if (type.equals("checkbox")) {
				changeCheckBoxView((CheckBoxView) view, key, value, v);
			}
			break;
		// text element
		case HtmlConst.TAG_TEXT:

			// "text" is shown literally, while "innerhtml" is rendered through Html.fromHtml; any
			// other key leaves the text unchanged.
			if (key.equalsIgnoreCase("text")) {
				((TextView) v).setText(value);
			} else if (key.equalsIgnoreCase("innerhtml")) {
				((TextView) v).setText(Html.fromHtml(value));
			}
			break;
		// image element
		case HtmlConst.TAG_IMAGE:
			changeImageView((ImgView) view, key, value, (ImageViewE) v);
			break;
		}

	}

	/**
	 * Both templates must be set before rows are drawn; pass null for expand to get a flat list.
	 */
	public void setDivView(DivView itemdiv,DivView expand) {
		this.itemdiv = itemdiv;
		this.expanddiv = expand;
	}

	/**
	 * Handles only "src" and "href". The tag doubles as the lookup key for async results, so it
	 * must match the URL currently wanted by this widget.
	 */
	private void changeImageView(final ImgView image, String key,
			final String value, final ImageViewE v) {
		if (key.equalsIgnoreCase("src")) {
			v.imageSrc = value;
			// Clearing the tag first means a recycled widget that was waiting for another URL is
			// no longer found by that URL's callback.
			v.setTag(null);

			// URLs with no dot, or containing "null" or "NULL", clear the image. Only http and https
			// URLs load asynchronously; any other value goes straight to setSrc.
			if (!checkImageUrl(value)) {
				image.setSrc(null, v);
			} else if (value.startsWith("http://") || value.startsWith("https://")) {
				// Widgets flagged imageError skip loading, leaving their current image as it is.
				if (!v.imageError) {
				
					// Request details PictureHttpManager uses to fetch the file when it is not
					// already in the disk cache.
					HttpReqInfo info = new HttpReqInfo();

					info.dlgid_ = image.viewId;
					info.command_ = 6;
					info.appid_ = image.getPage().appid_;
					info.picUrl = value;
					info.pushidentifier_ = image.getPage().pushidentifier_;

					// 异步加载该图片
					// 加载失败会返回错误图片
					v.setTag(value);
					// 加载器
					Drawable cachedImage = asyncImageLoader.loadDrawable(value,
							info, new ImageCallback() {

								// Runs on the thread that called loadDrawable, via its Handler.
								// The widget is looked up again by tag because v may have been
								// rebound to a different row by then.
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {

									// view 是被赋值的控件
									if (list != null && list.getListView() != null) {
										
										ImageView imageViewByTag = (ImageView) list.getListView()
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null) {
											imageViewByTag
													.setImageDrawable(imageDrawable);
										}
									}
								}

							});
					// A null result means a download is in progress, either just started or
					// already pending for this URL, so a placeholder is shown until the callback
					// arrives.
					if (cachedImage == null) {
						// 显示一个等待图片
						v.setImageResource(R.drawable.waiting);
					} else {
						v.setImageDrawable(cachedImage);
					}
				}
			} else {
				// Values that are not http or https are handed straight to the template's own
				// setSrc.
				image.setSrc(value, v);
			}
		} else if (key.equalsIgnoreCase("href")) {
			// The href action runs on ACTION_UP in a touch listener. Returning false leaves the
			// event unconsumed, so normal click handling still happens.
			v.setOnClickListener(null);
			v.setOnTouchListener(new android.view.View.OnTouchListener() {
				public boolean onTouch(android.view.View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (value.trim().length() > 0) {
							HtmlPage page = image.getPage();
							if (page != null) {
								String onClick = image
										.getUrlPath(value.trim());
								if (onClick != null) {
									AttributeLink link = new AttributeLink(
											onClick, image.mTarget);
									if (onClick != null && value.length() > 0) {
										if (expanddiv != null) {
											// The content description holds the group position,
											// set by getGroupView or getChildView.
											lastClickIndex = Integer.parseInt(v.getContentDescription()
													.toString());
										}
										page.handleLinkOpen(link, image, false,
												(Activity) v.getContext());

									}
								}
							}
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

	}

	/**
	 * The position comes from the content description, and key and value are ignored. Each click
	 * flips the stored flag; for example, false becomes true, and getSelectList then reports that
	 * position.
	 */
	private void changeCheckBoxView(final CheckBoxView button, String key,
			String value, android.view.View v) {
		final int position = Integer.parseInt(v.getContentDescription()
				.toString());

		if (!selected.containsKey(position)) {
			selected.put(position, false);
		}
		((CheckBox) v).setChecked(selected.get(position));
		v.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (selected.get(position)) {
					selected.put(position, false);
				} else {
					selected.put(position, true);
				}
			}
		});

	}

	/**
	 * onclick paths resolve against itemdiv, while onlongclick paths resolve against the button
	 * itself. The long click returns true whenever the value is non-blank, consuming the event.
	 */
	private void changeButtonView(final ButtonView button, String key,
			final String value, android.view.View v) {

		if (key.equalsIgnoreCase("onclick")) {
			v.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(android.view.View v) {
					HtmlPage page = button.getPage();
					if (page != null) {
						if (value != null && !"".equals(value.trim())) {
							String onclick = itemdiv.getUrlPath(value);
							AttributeLink link = Utils.linkHref(
									button.target_, onclick);
							if (link != null)
								page.handleLinkOpen(link, button, false,
										(Activity) v.getContext());
						}
					}
				}
			});
		} else if (key.equalsIgnoreCase("onlongclick")) {
			v.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				public boolean onLongClick(android.view.View v) {
					HtmlPage page = button.getPage();
					if (page == null) {
						return false;
					} else {
						if (value != null && !"".equals(value.trim())) {
							String onlongclick_ = button.getUrlPath(value);
							AttributeLink link = Utils.linkHref(
									button.longtarget_, onlongclick_);
							page.handleLinkOpen(link, button, false,
									(Activity) v.getContext());
							return true;
						}
					}
					return false;
				}
			});
		}

	}

	/**
	 * Only an "href" key has an effect: it makes the whole row open that link on click, resolved
	 * against itemdiv. It throws JSONException when id is absent from json.
	 */
	public void setItemAttribute(JSONObject json, String id,
			LinearLayout convertView) throws JSONException {
		JSONObject attribute = json.getJSONObject(id);
		Iterator<String> attributeItertor = attribute.keys();
		while (attributeItertor.hasNext()) {
			String key = attributeItertor.next();
			final String value = attribute.getString(key);
			if (key == null || key.length() == 0) {
				continue;
			}
			if (key.equalsIgnoreCase("href")) {

				convertView
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(android.view.View v) {
								HtmlPage page_ = itemdiv.getPage();
								if (page_ != null) {
									if (value == null || value.length() <= 0) {
										return;
									}
									String href = itemdiv.getUrlPath(value);
									AttributeLink link = Utils
											.linkHref(itemdiv.target_, href);
									if (link != null)
										page_.handleLinkOpen(link, itemdiv,
												false, (Activity) v
														.getContext());

								}
							}
						});

			}
		}

	}

	/**
	 * The check is a plain substring test: "a/b.png" passes, "image" fails because it has no dot,
	 * and "x/null.png" fails because it contains "null".
	 */
	public boolean checkImageUrl(String url) {
		if (url.indexOf(".") == -1 || url.contains("null")
				|| url.contains("NULL")) {
			return false;
		}
		return true;
	}

	/**
	 * Nulls list so that pending image callbacks skip their lookup.
	 */
	public void release() {
		imageLists.clear();
		imageLists = null;
		list = null;
	}

	/**
	 * childPosition is ignored because each group has at most one child, whose data comes from
	 * getExpand.
	 */
	public JSONObject getChild(int groupPosition, int childPosition) {
		return this.mListManager.getExpand(groupPosition);
	}

	
	/**
	 * Every id is 0, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	
	/**
	 * Same binding as getGroupView, but driven by expanddiv. It is only called when
	 * getChildrenCount reports a child, which requires expanddiv.
	 */
	public android.view.View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, android.view.View convertView, ViewGroup parent) {
		expanddiv.getPage().lastLink = null;

		// A fresh layout is inflated from the template. A reused one is reset only for the views
		// named in the incoming row's keys.
		JSONObject json = null;json = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = new LinearLayout(mContext);
			if (expanddiv != null) {
				expanddiv.getView(mContext, (LinearLayout) convertView);
			}
		} else {
			clearAllAttribute(json, convertView, expanddiv);
		}

		if (json != null) {
			
			try {
				Iterator<String> itertor = json.keys();
				while (itertor.hasNext()) {
					String id = itertor.next();
					// "listitem" holds row-level attributes read by the click handlers, not a
					// template child.
					if (id == null || id.equalsIgnoreCase("listitem")) {
						continue;
					}

					JSONObject attribute = json.getJSONObject(id);

					View v = expanddiv.findChildViewById(id);

					// Hidden template views have no widget to update.
					if (v == null || v instanceof HiddenView) {
						continue;
					}

					int viewid = v.getViewId();

					final Iterator<String> attributeItertor = attribute.keys();
					while (attributeItertor.hasNext()) {
						final String key = attributeItertor.next();
						final String value = attribute.getString(key);
						if (key == null || key.length() == 0) {
							continue;
						}
						
						// The widget is located by the template's view id within this row's
						// layout. Its content description records the group position for later
						// listeners.
						android.view.View sysView = convertView.findViewById(viewid);
						if (sysView != null) {
							sysView.setContentDescription(""
									+ groupPosition);
							changeViewData(v, key, value, sysView);
						}

					}

				}

			} catch (Exception e) {
				Log.i(" listview failed to find id");
			}
		}
		return convertView;
	}

	
	/**
	 * Either one child per group or none, depending only on whether an expand template exists.
	 */
	public int getChildrenCount(int groupPosition) {
		if (expanddiv != null){
			return 1;
		}
		return 0;
	}

	
	public JSONObject getGroup(int groupPosition) {
		return this.mListManager.get(groupPosition);
	}

	
	public int getGroupCount() {
		return mListManager.size();
	}

	
	public long getGroupId(int groupPosition) {
		return 0;
	}

	
	/**
	 * Builds a group row from itemdiv, using the same key-to-widget walk as getChildView.
	 */
	public android.view.View getGroupView(int groupPosition, boolean isExpanded,
			android.view.View convertView, ViewGroup parent) {
		itemdiv.getPage().lastLink = null;
		JSONObject json = null;
		json = getGroup(groupPosition);

		if (convertView == null) {
			convertView = new LinearLayout(mContext);
			if (itemdiv != null)
				itemdiv.getView(mContext, (LinearLayout) convertView);
		} else {
			clearAllAttribute(json, convertView, itemdiv);
		}

		if (json != null) {

			try {
				Iterator<String> itertor = json.keys();
				while (itertor.hasNext()) {
					String id = itertor.next();
					if (id == null || id.equalsIgnoreCase("listitem")) {
						continue;
					}

					JSONObject attribute = json.getJSONObject(id);

					View v = itemdiv.findChildViewById(id);

					if (v == null || v instanceof HiddenView) {
						continue;
					}

					int viewid = v.getViewId();

					final Iterator<String> attributeItertor = attribute.keys();
					while (attributeItertor.hasNext()) {
						final String key = attributeItertor.next();
						final String value = attribute.getString(key);
						if (key == null || key.length() == 0) {
							continue;
						}
						
						android.view.View sysView = convertView.findViewById(viewid);
						if (sysView != null) {
							sysView.setContentDescription(""
									+ groupPosition);
							changeViewData(v, key, value, sysView);
						}
					}

				}

			} catch (Exception e) {
				Log.i(" listview failed to find id");
			}
		}
		return convertView;
	}

	/**
	 * Undoes what changeViewData left on a recycled row. Buttons lose their listeners, text is
	 * blanked, and images lose their src and touch listener. Checkboxes are not touched because
	 * changeCheckBoxView reapplies their state from selected.
	 */
	private void clearAllAttribute(JSONObject json, android.view.View convertView,
			DivView divView) {
		if (json != null) {

			try {
				Iterator<String> itertor = json.keys();
				while (itertor.hasNext()) {
					String id = itertor.next();
					if (id == null || id.equalsIgnoreCase("listitem")) {
						continue;
					}

					JSONObject attribute = json.getJSONObject(id);
					View v = divView.findChildViewById(id);
					if (v == null || v instanceof HiddenView) {
						continue;
					}
					int viewid = v.getViewId();
					android.view.View sysView = convertView.findViewById(viewid);
					if (sysView == null) {
						continue;
					}
					switch (v.getTagType()) {
						// input element: button or checkbox
						case HtmlConst.TAG_INPUT:
							String type = v.getElement().attributes
									.getAttribute(HtmlConst
											.attrIdToName(HtmlConst.ATTR_TYPE));
							if (type.equals("button")){
								sysView.setOnClickListener(null);
								sysView.setOnLongClickListener(null);
							}
							break;
						// text element
						case HtmlConst.TAG_TEXT:
							((TextView) sysView).setText("");
	
							break;
						// image element
						case HtmlConst.TAG_IMAGE:
							((ImageViewE) sysView).imageSrc = "";
							((ImageViewE) sysView).setOnTouchListener(null);
							
							break;
					}
				}

			} catch (Exception e) {
				Log.i(" listview failed to find id");
			}
		}
	}

	
	public boolean hasStableIds() {
		return false;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	
	/**
	 * Records the position. Only in flat mode does this method open the row's "listitem" href.
	 * Returning false lets the list perform its default expand and collapse.
	 */
	public boolean onGroupClick(ExpandableListView view, android.view.View arg1,
			int position, long arg3) {
		lastClickIndex = position;
		if (expanddiv == null) {
			JSONObject json = null;
			json = getGroup(position);
			if (json != null) {

				try {
					Iterator<String> itertor = json.keys();
					while (itertor.hasNext()) {
						String viewId = itertor.next();
						if (viewId == null
								|| !viewId.equalsIgnoreCase("listitem")) {
							continue;
						}
						JSONObject attribute = json.getJSONObject(viewId);
						final Iterator<String> attributeItertor = attribute
								.keys();
						while (attributeItertor.hasNext()) {
							final String key = attributeItertor.next();
							final String value = attribute.getString(key);
							if (key == null || key.length() == 0) {
								continue;
							}

							if (key.equalsIgnoreCase("href")) {
								HtmlPage page_ = itemdiv.getPage();
								if (page_ != null) {
									if (value == null || value.length() <= 0) {
										continue;
									}
									String href = itemdiv.getUrlPath(value);
									AttributeLink link = Utils.linkHref(
											itemdiv.target_, href);
									if (link != null){
										page_.handleLinkOpen(link, itemdiv,
												false,
												(Activity) view.getContext());
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					Log.i(" listview failed to find id");
				}
			}
		}

		return false;
	}

	
	/**
	 * The child counterpart of onGroupClick: it opens the "listitem" href from the child data,
	 * resolved against expanddiv.
	 */
	public boolean onChildClick(ExpandableListView parent, android.view.View v,
			int groupPosition, int childPosition, long id) {
		lastClickIndex = groupPosition;
		if (expanddiv != null) {
			JSONObject json = null;
			json = getChild(groupPosition, childPosition);
			if (json != null) {
				try {
					Iterator<String> itertor = json.keys();
					while (itertor.hasNext()) {
						String viewId = itertor.next();
						if (viewId == null
								|| !viewId.equalsIgnoreCase("listitem")) {
							continue;
						}
						JSONObject attribute = json.getJSONObject(viewId);
						final Iterator<String> attributeItertor = attribute
								.keys();
						while (attributeItertor.hasNext()) {
							final String key = attributeItertor.next();
							final String value = attribute.getString(key);
							if (key == null || key.length() == 0) {
								continue;
							}

							if (key.equalsIgnoreCase("href")) {
								HtmlPage page_ = expanddiv.getPage();
								if (page_ != null) {
									if (value == null || value.length() <= 0) {
										continue;
									}
									String href = expanddiv.getUrlPath(value);
									AttributeLink link = Utils.linkHref(
											expanddiv.target_, href);
									if (link != null){
										page_.handleLinkOpen(link, expanddiv,
												false,
												(Activity) v.getContext());
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					Log.i(" listview failed to find id");
				}
			}
		}

		return false;
	}

	/**
	 * Only positions below the current row count are reported. For example, with selected {0:true,
	 * 2:false, 3:true} and 3 rows, the result is ["0"].
	 */
	public ArrayList<String> getSelectList() {
		ArrayList<String> selectlist = new ArrayList<String>(0);
		for (int i = 0; i < mListManager.size(); i++) {
			if (selected.containsKey(i) && selected.get(i)) {
				selectlist.add("" + i);
			}
		}
		return selectlist;
	}

	/**
	 * Collapses every other group so that only one stays expanded. It needs list to be set.
	 */
	public void onGroupExpand(int groupPosition) {
		for (int i = 0; i < mListManager.size(); i++) {
			if (groupPosition != i) {
				((ExpandableListView) list.getListView()).collapseGroup(i);
			}
		}
	}

	/**
	 * Forwards manager notifications to the adapter's own observers.
	 */
	private class MyDataSetObserver extends DataSetObserver {

		public void onChanged() {
			ListViewAdapter.this.notifyDataSetChanged();
		}

		public void onInvalidated() {
			ListViewAdapter.this.notifyDataSetInvalidated();
		}
	}

	/**
	 * 
	 * @description 类似缓存的，用来异步加载图片的类
	 * 
	 */
	class AsyncImageLoader {

		/**
		 * Soft references let the garbage collector free drawables. An entry whose referent is
		 * gone causes a reload.
		 */
		private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

		/**
		 * URLs with a download in flight, so a second request for a new URL returns null instead
		 * of starting another thread.
		 */
		private HashMap<String, String> requestList = new HashMap<String, String>();

		public AsyncImageLoader() {
		}

		/**
		 * Returns the cached drawable if it is still held, otherwise null. Synchronized with the
		 * worker's cache update.
		 */
		public synchronized Drawable loadDrawable(final String imageUrl,
				final HttpReqInfo info, final ImageCallback imageCallback) {

			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable1 = softReference.get();
				if (drawable1 != null) {
					return drawable1;
				}
			} else {
				if (requestList.containsKey(imageUrl)) {
					return null;
				} else {
					requestList.put(imageUrl, imageUrl);
				}
			}
			// This Handler binds to the calling thread, so imageLoaded runs there rather than on
			// the worker.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			// The result is cached even when it is the error image or null, and the URL leaves
			// requestList before the callback is posted.
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl, info);
					synchronized (AsyncImageLoader.this) {
						imageCache
								.put(imageUrl, new SoftReference<Drawable>(drawable));
						requestList.remove(imageUrl);
					}
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);

				}
			}.start();
			return null;
		}

		/**
		 * The disk cache file is IMG_CACHEDIR plus the MD5 of the URL, downloaded first if absent.
		 * A failed download returns the error drawable.
		 */
		public Drawable loadImageFromUrl(String value, HttpReqInfo info) {
			BitmapFactory.Options opts = new BitmapFactory.Options();

			String path = EventObj.IMG_CACHEDIR;
			String keyurl = Utils.md5(value);
			path += keyurl;
			File dstFile = new File(path);
			if (!dstFile.exists()) {
				boolean issuccess = PictureHttpManager.processListViewReq(info,
						keyurl, path);
				if (!issuccess) {
					return mContext.getResources().getDrawable(
							R.drawable.errorimage);
				}
			}

			Bitmap bitmap;
			try {
				// The first pass reads only the dimensions, so a sample size aiming at about 80*80
				// pixels can be chosen before the full decode.
				opts.inJustDecodeBounds = true;// 设置opts的inJustDecodeBounds为true
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1,
						80 * 80);
				opts.inJustDecodeBounds = false;
				FileInputStream is = new FileInputStream(dstFile);
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null,
							opts);
				} finally {
					is.close();
				}
				return new BitmapDrawable(bitmap);
			} catch (OutOfMemoryError e) {
				try {
					// After an out-of-memory error, decoding is retried once with a coarser sample
					// size, for example 4 becoming 6. A second failure yields null.
					opts.inSampleSize += 2;
					FileInputStream is = new FileInputStream(dstFile);
					try {
						bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(),
								null, opts);
					} finally {
						is.close();
					}
					return new BitmapDrawable(bitmap);
				} catch (OutOfMemoryError e1) {

				} catch (Exception e1) {
					Log.e("listview loadImageFromUrl failue ="
							+ e.getMessage());
				}
			} catch (Exception e) {
				Log.e("listview loadImageFromUrl failue =" + e.getMessage());
			}
			return null;

		}
	}

	/**
	 * Receives a finished drawable together with the URL it was requested for.
	 */
	interface ImageCallback {

		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

}
