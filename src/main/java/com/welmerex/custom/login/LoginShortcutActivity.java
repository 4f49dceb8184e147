/*
 * Lists the top-level shortcut menus taken from CustomLoginGlobal.getAllSubMenus() and lets the
 * user pick which leaf items are shown as shortcuts. Rows that have child menus open
 * LoginShortcutMenuOneActivity with the item in the "shortcutone" extra. Leaf rows show a check
 * icon: its state comes from isShowShortcut, and tapping it flips the state through
 * updateShortmenus. When the "showcover" extra is true, a two-step overlay is shown, and each tap
 * on it moves it one step. Leaving through the header button or the back key sets result code
 * LOGIN_CLIENT_SHORTCUT_ACTIVITY_1 and finishes.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.ImageCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName LoginShortcutActivity
 * @Description 快捷功能
 */
public class LoginShortcutActivity extends Activity implements View.OnClickListener {
	private RelativeLayout cuslogin_header_left = null;
	private TextView cuslogin_header_title = null;
	private ShortcutMenuAdapter dataAdapter = null;
	private ListView dataList = null;
	/**
	 * The adapter reads this list directly for its count and rows, so it is filled in init before
	 * setAdapter is called.
	 */
	protected ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<>();
	private FrameLayout flay_cover;
	private ImageView img_cover_one;
	private ImageView img_cover_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_shortcut);
		init();
	}

	private void init() {
		cuslogin_header_left = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
		cuslogin_header_title.setText("添加快捷功能");
		// The cover is only ever made visible here, and only when the extra is true; otherwise the
		// layout's own visibility stands.
		boolean showcover = this.getIntent().getBooleanExtra("showcover", false);
		flay_cover = (FrameLayout) findViewById(R.id.cuslogin_id_shortcut_layout_cover);
		flay_cover.setOnClickListener(this);
		if (showcover) {
			flay_cover.setVisibility(View.VISIBLE);
		}
		img_cover_one = (ImageView) findViewById(R.id.cuslogin_id_shortcut_img_coverone);
		img_cover_two = (ImageView) findViewById(R.id.cuslogin_id_shortcut_img_covertwo);

		ArrayList<CustomLoginSubMemuItem> items = CustomLoginGlobal.getGlobal().getAllSubMenus();
		// The global list is copied rather than kept, and the clear stops a second init call from
		// doubling the rows.
		dataItems.clear();
		dataItems.addAll(items);
		dataList = (ListView) findViewById(R.id.shortcut_list);
		dataAdapter = new ShortcutMenuAdapter(this);
		dataList.setAdapter(dataAdapter);
		dataList.setDivider(null);

		// This must run after the header and list views are found, because loadClickListener skips
		// any view that is still null.
		loadClickListener();
	}

	public void loadClickListener() {
		if (cuslogin_header_left != null) {
			cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backClick();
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

	/**
	 * Out-of-range positions are ignored. Leaf items (empty subMenuArray) do nothing on a row tap,
	 * since they are toggled only through their check icon. The item goes into the intent whole,
	 * and the next screen reads it back with getSerializableExtra.
	 */
	private void openSubMenuActivity(int position) {
		if (position < 0 || position >= dataItems.size()) {
			return;
		}
		CustomLoginSubMemuItem subitem = dataItems.get(position);

		if (subitem.subMenuArray.size() > 0) {
			Intent intent = new Intent(this, LoginShortcutMenuOneActivity.class);
			intent.putExtra("shortcutone", subitem);

			startActivity(intent);
		}

	}

	/**
	 * Each tap on the cover moves it one step. The first tap swaps image one for image two. The
	 * second tap hides the cover and restores image one, so the next time the cover is shown it
	 * starts at step one again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_id_shortcut_layout_cover: {
			if (img_cover_one.getVisibility() == View.VISIBLE) {
				img_cover_one.setVisibility(View.GONE);
				img_cover_two.setVisibility(View.VISIBLE);
			} else {
				flay_cover.setVisibility(View.GONE);
				img_cover_one.setVisibility(View.VISIBLE);
				img_cover_two.setVisibility(View.GONE);
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, including back after backClick, so the framework's default key
		// handling still runs afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			backClick();
			break;
		}
		return false;
	}

	private void backClick() {
		Intent data = new Intent();
		// The result intent carries no extras; the caller can only tell this screen closed by the
		// result code.
		setResult(CustomLoginConfig.LOGIN_CLIENT_SHORTCUT_ACTIVITY_1, data);
		this.finish();
	}

	/**
	 * Binds each element of the outer dataItems to a row; the item id is simply the position.
	 */
	class ShortcutMenuAdapter extends BaseAdapter {
		private Context mContext;

		public ShortcutMenuAdapter(Context context) {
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

		/**
		 * Views are recycled through the holder kept in the tag. Every branch below sets both
		 * arrow and check visibility and both spacer visibilities, so a reused row never keeps the
		 * state of its previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShortcutMenuHolder holder;
			if (convertView == null) {
				holder = new ShortcutMenuHolder();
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
				holder = (ShortcutMenuHolder) convertView.getTag();
			}
			if (position < dataItems.size()) {
				final CustomLoginSubMemuItem submenu = dataItems.get(position);
				if (holder != null && holder.shortcutTextView != null) {
					String name = submenu.name;
					holder.shortcutTextView.setText(name);
				}
				if(submenu.subMenuArray.size() > 0) {
					holder.shortcutRightImageView1.setVisibility(View.VISIBLE);
					holder.shortcutRightImageView2.setVisibility(View.GONE);
				} else {
					holder.shortcutRightImageView1.setVisibility(View.GONE);
					holder.shortcutRightImageView2.setVisibility(View.VISIBLE);
					// The shortcut state is read once per bind and captured by the listener. After
					// a toggle, notifyDataSetChanged rebinds the row, which reads the state again
					// and refreshes both the icon and the captured value.
					final boolean isExisted = CustomLoginGlobal.getGlobal().isShowShortcut(mContext, submenu.id);
					if (isExisted) {
						holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_on);
					} else {
						holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_off);
					}
					
					holder.shortcutRightImageView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Items marked force cannot be toggled at all; the toast is shown and
							// the stored shortcuts stay unchanged.
							if (submenu.force) {
								Toast.makeText(LoginShortcutActivity.this, "此快捷菜单不允许删除！", Toast.LENGTH_SHORT).show();
							} else {
								if (isExisted) {
									CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, false);
								} else {
									CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, true);
								}
								ShortcutMenuAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}
				// The background depends on where the row sits in the list. With 4 items, position
				// 0 gets the top shape with the top spacer, positions 1 and 2 get the middle
				// shape, and position 3 gets the bottom shape with the bottom spacer. A single
				// item gets the default shape and both spacers.
				if(dataItems.size() == 1) {
					holder.shortcutTopRelative.setVisibility(View.VISIBLE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
					holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				}else if (position == 0) {
					holder.shortcutTopRelative.setVisibility(View.VISIBLE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
					holder.shortcutBottomRelative.setVisibility(View.GONE);
				} else if (position >= 1 && position <= dataItems.size() - 2) {
					holder.shortcutTopRelative.setVisibility(View.GONE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
					holder.shortcutBottomRelative.setVisibility(View.GONE);
				} else if (position == dataItems.size() - 1) {
					holder.shortcutTopRelative.setVisibility(View.GONE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
					holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				}
				if (holder != null && holder.leftImageHome != null) {
					StringBuffer iconPath = new StringBuffer();
					// The icon path is file root + "apps/" + specifiedAppid_ + "/image/" + icon.
					// When loading returns null, the default icon is shown.
					iconPath = iconPath.append(Global.getGlobal().getFileRootPath()).append("apps").append("/")
							.append(Global.getGlobal().specifiedAppid_).append("/image/").append(submenu.icon);
					// The icon comes back as a Bitmap from ImageCacheManager, keyed by the full
					// path string.
					Bitmap iconDrawable = ImageCacheManager.getInstance().loadDrawable(iconPath.toString());
					if (iconDrawable != null) {
						holder.leftImageHome.setImageBitmap(iconDrawable);
					} else {
						holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ShortcutMenuHolder {
		public RelativeLayout shortcutTopRelative = null;
		public RelativeLayout shortcutRelative = null;
		public RelativeLayout shortcutBottomRelative = null;
		public TextView shortcutTextView = null;
		public ImageView shortcutRightImageView1 = null;
		public ImageView shortcutRightImageView2 = null;
		public ImageView leftImageHome = null;
	}
}
