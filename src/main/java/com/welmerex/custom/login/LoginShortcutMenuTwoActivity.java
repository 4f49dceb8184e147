/*
 * Shows one level of a nested shortcut menu as a list, built from a serialized menu item passed in
 * the "shortcuttwo" intent extra. onCreate sets the layout and calls init, which copies that
 * item's children into dataItems, sets the header title, attaches the adapter and then wires the
 * click listeners. Tapping a row that has children starts another instance of this same activity
 * with that child, so each nesting level is its own activity and the header's left area finishes
 * just the current one. Rows without children show a check image whose state is read from and
 * written to CustomLoginGlobal.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

public class LoginShortcutMenuTwoActivity extends Activity {
	
	private RelativeLayout cuslogin_header_left = null;
	private TextView cuslogin_header_title = null;
	private ShortcutMenuTwoAdapter dataAdapter = null;
	private ListView dataList = null;
	
	/**
	 * Shared with the inner adapter, which reads it directly for counts and rows, so it must be
	 * filled before the adapter is attached in init.
	 */
	protected ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<CustomLoginSubMemuItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(LoginShortcutMenuTwoActivity.this);
		setContentView(R.layout.cuslogin_shortcut);
		init();
	}

	private void init() {
		cuslogin_header_left = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);

		Intent it = getIntent();
		if (it != null) {
			// The parent level writes its child under this same key in openSubMenuActivity, so
			// each level receives the item whose children it lists.
			CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem) getIntent().getSerializableExtra("shortcuttwo");
			this.setShortcutTitle(submenus.name);
			// Clearing first makes the list hold exactly this item's children rather than
			// appending to earlier contents.
			dataItems.clear();
			dataItems.addAll(submenus.subMenuArray);
		}

		dataList = (ListView) findViewById(R.id.shortcut_list);
		dataAdapter = new ShortcutMenuTwoAdapter(this);
		dataList.setAdapter(dataAdapter);
		dataList.setDivider(null);
		
		// Must run after the header and list views are looked up, because loadClickListener skips
		// any view field that is still null.
		loadClickListener();
	}

	public void loadClickListener() {
		if (cuslogin_header_left != null) {
			cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginShortcutMenuTwoActivity.this.finish();
				}
			});
		}
		
		if (dataList != null) {
			dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openSubMenuActivity(position);
				}
			});
		}
	}
	
	private void openSubMenuActivity(int position) {
		// Rows whose item has no children do nothing on tap; their only action is the check image
		// handled by the adapter.
		if (position >= 0 && position < dataItems.size()) {
			CustomLoginSubMemuItem subitem = dataItems.get(position);
			if (subitem.subMenuArray.size() > 0) {
				Intent intent = new Intent(LoginShortcutMenuTwoActivity.this, LoginShortcutMenuTwoActivity.class);
				intent.putExtra("shortcuttwo", subitem);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * The null check keeps a layout without a title view from failing.
	 */
	private void setShortcutTitle(String value) {
		if (cuslogin_header_title != null) {
			cuslogin_header_title.setText(value);
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ShortcutMenuTwoHolder {
		public RelativeLayout shortcutTopRelative = null;
		public RelativeLayout shortcutRelative = null;
		public RelativeLayout shortcutBottomRelative = null;
		public TextView shortcutTextView = null;
		public ImageView shortcutRightImageView1 = null;
		public ImageView shortcutRightImageView2 = null;
		public ImageView leftImageHome = null;
	};
	
	/**
	 * Has no list of its own; every method indexes the outer activity's dataItems.
	 */
	class ShortcutMenuTwoAdapter extends BaseAdapter {
		private Context mContext;
		
		public ShortcutMenuTwoAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return dataItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShortcutMenuTwoHolder holder = null;
			// A null convertView means no recycled row is available, so a fresh row is inflated
			// and its holder stored as its tag.
			if (convertView == null) {
				holder = new ShortcutMenuTwoHolder();
    			convertView = LinearLayout.inflate(mContext, R.layout.cuslogin_shortcut_item, null);
    			
    			holder.shortcutTopRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutTopRelative);
    			holder.shortcutRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutRelative);
    			holder.shortcutBottomRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutBottomRelative);
    			holder.shortcutTextView = (TextView) convertView.findViewById(R.id.shortcutTextView);
    			holder.shortcutRightImageView1 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView1);
    			holder.shortcutRightImageView2 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView2);
    			holder.leftImageHome = (ImageView) convertView.findViewById(R.id.shortcutLeftImageView);
    			
    			convertView.setTag(holder);
    		} else {
    			holder = (ShortcutMenuTwoHolder) convertView.getTag();
    		}
			
            if (position < dataItems.size()) {
            	final CustomLoginSubMemuItem submenu = dataItems.get(position);
            	if (holder != null && holder.shortcutTextView != null) {
            		String name = submenu.name;
            		holder.shortcutTextView.setText(name);
            	}
            	
            	// An item with children shows the first right image and opens a deeper level on
            	// tap; a leaf item shows the second image as a toggle instead.
            	if (submenu.subMenuArray.size() > 0) {
            		holder.shortcutRightImageView1.setVisibility(View.VISIBLE);
            		holder.shortcutRightImageView2.setVisibility(View.GONE);
            	} else {
            		holder.shortcutRightImageView1.setVisibility(View.GONE);
            		holder.shortcutRightImageView2.setVisibility(View.VISIBLE);
            		
            		// The state is read once per bind and captured by the listener below, so a tap
            		// acts on the state as it was when the row was drawn.
            		final boolean isExisted = CustomLoginGlobal.getGlobal().isShowShortcut(mContext, submenu.id);
            		if (isExisted) {
            			holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_on);
            		} else {
            			holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_off);
            		}
            		
            		// The listener is set on every bind because recycled rows may carry a listener
            		// bound to another item.
            		holder.shortcutRightImageView2.setOnClickListener(new View.OnClickListener() {
            			public void onClick(View v) {
        					// Items flagged force cannot be toggled; the toast refuses the
        					// deletion and nothing is stored.
        					if (submenu.force) {
        						Toast.makeText(LoginShortcutMenuTwoActivity.this, "此快捷菜单不允许删除！", Toast.LENGTH_SHORT).show();
        					} else {
        						if (isExisted) {
        							// remove
        							CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, false);
        						} else {
        							// add
        							CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, true);
        						}
        						
        						// Rebinding the rows calls isShowShortcut again, so the tapped
        						// row's image switches between check on and check off.
        						notifyDataSetChanged();
        					}
            			};
            		});
            	}
            	
            	// Picks the rounded background by position: a lone item gets the full shape with
            	// both spacers shown. With 4 items, position 0 gets the top shape, 1 and 2 the
            	// middle, and 3 the bottom; with 2 items the middle range 1..0 is empty, so
            	// position 1 gets the bottom shape.
            	if (dataItems.size() == 1) {
            		holder.shortcutTopRelative.setVisibility(View.VISIBLE);
                	holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
                	holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				} else {
					if (position == 0) {
						holder.shortcutTopRelative.setVisibility(View.VISIBLE);
						holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
						holder.shortcutBottomRelative.setVisibility(View.GONE);
					} else if (position >= 1 && position <= (dataItems.size() - 2)) {
						holder.shortcutTopRelative.setVisibility(View.GONE);
						holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
						holder.shortcutBottomRelative.setVisibility(View.GONE);
					} else if (position == dataItems.size()-1) {
						holder.shortcutTopRelative.setVisibility(View.GONE);
						holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
						holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
					}
				}
            	
            	if (holder != null) {
            		if (holder.leftImageHome != null) {
            			// Builds the icon path as the file root path, then "apps/", the
            			// specifiedAppid_, "/image/" and the item's icon name; when FileUtil
            			// returns no drawable for it, the bundled default image is shown.
            			StringBuffer iconPath = new StringBuffer();
            			Drawable iconDrawable = FileUtil.getDrawable(iconPath.append(Global.getGlobal().getFileRootPath()).append("apps").append("/")
            					.append(Global.getGlobal().specifiedAppid_).append("/image/").append(submenu.icon).toString(), mContext);
            			if (iconDrawable != null) {
            				holder.leftImageHome.setImageDrawable(iconDrawable);
            			} else {
            				holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
            			}
            		}
            	}
            }
            
            return convertView;
		}
	}
}
