/*
 * Lists the push messages stored by Services.docMng and keeps the list current through a
 * "PUSH_MESSAGE" broadcast. freshPushCount sends that broadcast, and this activity's receiver
 * answers it by calling loadNews. loadNews reads the store on a worker thread and hands the result
 * to customLoginHandler, which refills dataItems on the main thread. The first load comes the same
 * way, because initView registers the receiver before broadcasting. A tapped item is opened
 * through CusloginUtil and deleted from the store when the activity starts again.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

public class MyNewsActivity extends Activity {
	private MyAlertDialog clearAlertDialog;
	/**
	 * Backing list for MyNewsAdapter; only the handler and onStart change it, both on the main
	 * thread.
	 */
	private ArrayList<DocInfo> dataItems = new ArrayList<DocInfo>();
	private ListView dataList = null;
	private MyNewsAdapter dataAdapter = null;	
	private TextView tv_clear = null;
	/**
	 * Position of the last tapped item, or -1 when onStart has no deletion pending.
	 */
	private int clickIndex = -1;
	private View mynews_view_listbg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_mynews);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Deletes the item opened from the list once the user comes back. The row is removed only
		// if the store reports success, and clickIndex is reset either way so a later restart does
		// not delete again.
		if (clickIndex >= 0) {
			DocInfo docitem = dataItems.get(clickIndex);
			boolean issuccess = deleteSelectPushinfo(docitem.docId);
			if (issuccess) {
				dataItems.remove(clickIndex);
				dataAdapter.notifyDataSetChanged();
				freshPushCount();				
			}
			clickIndex = -1;
		}
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		( (TextView)findViewById(R.id.cuslogin_header_title) ).setText("我的消息");
		( (ImageView)findViewById(R.id.cuslogin_header_image2) ).setVisibility(View.GONE);

		tv_clear = (TextView) findViewById(R.id.cuslogin_header_righttv);
		tv_clear.setVisibility(View.VISIBLE);
		tv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearAlertDialog .setMessage("您确定要清空吗？");
				clearAlertDialog.show();
			}
		});

		mynews_view_listbg = findViewById(R.id.mynews_view);
		dataList = (ListView) findViewById(R.id.mynews_list);
		dataAdapter = new MyNewsAdapter(this);
		dataList.setAdapter(dataAdapter);
		dataList.setDivider(null);
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				clickIndex = position;
				DocInfo docitem = dataItems.get(position);
				view.setEnabled(false);
					CusloginUtil.processOpenPushMenu(docitem,
							MyNewsActivity.this);
				view.setEnabled(true);
			}
		});
		// The receiver must be registered before freshPushCount sends the broadcast that triggers
		// the first loadNews.
		clearPushnotify();
		registerBoradcastReceiver();
		initAlertDialog();
		freshPushCount();
	}
	
	private void clearPushnotify() {
		NotificationManager ns = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose id is the R.drawable.xpush_logo resource value.
		ns.cancel(R.drawable.xpush_logo);
	}
	
	private void initAlertDialog(){
		clearAlertDialog = new MyAlertDialog(this, getString(R.string.tips), MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button2:
					clearAlertDialog.dismiss();
					break;
				// Confirm button: delete every stored message, then broadcast so the receiver
				// reloads the now-empty list.
				case R.id.button1:
					clearAlertDialog.dismiss();
					deletePushInfos();
					freshPushCount();
					break;
				default:
					break;
				}
			}
		});

	}
	@Override
	protected void onDestroy() {	
		unregisterBoradcastReceiver();
		super.onDestroy();
	}

	/**
	 * Cached child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	private class MyNewsHolder {
		public RelativeLayout mynews_item_Relative2 = null;
		public TextView mynews_item_TextView1 = null;
		public TextView mynews_item_TextView2 = null;
	}

	class MyNewsAdapter extends BaseAdapter {
		private Context mContext;

		public MyNewsAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Each time the ListView asks for the count, this also hides the list background when
			// there are no items and shows it otherwise.
			int size = MyNewsActivity.this.dataItems.size();
			if (size == 0) {
				mynews_view_listbg.setVisibility(View.GONE);
			}else{
				mynews_view_listbg.setVisibility(View.VISIBLE);
			}
			return MyNewsActivity.this.dataItems.size();
		}

		@Override
		public Object getItem(int position) {
			return MyNewsActivity.this.dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyNewsHolder holder;
			if (convertView == null) {
				holder = new MyNewsHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.cuslogin_layout_mynews_item, null);
				holder.mynews_item_Relative2 = (RelativeLayout) convertView
						.findViewById(R.id.mynews_item_Relative2);
				holder.mynews_item_TextView1 = (TextView) convertView
						.findViewById(R.id.mynews_item_TextView1);
				holder.mynews_item_TextView2 = (TextView) convertView
						.findViewById(R.id.mynews_item_TextView2);

				convertView.setTag(holder);
			} else {
				holder = (MyNewsHolder) convertView.getTag();
			}
			// Positions outside dataItems leave the row's text as it was.
			if (position >= 0 && position < dataItems.size()) {
				DocInfo docitem = dataItems.get(position);

				if (holder != null && holder.mynews_item_TextView1 != null) {
					holder.mynews_item_TextView1.setText(docitem.updated);
				}
				if (holder != null && holder.mynews_item_TextView2 != null) {
					holder.mynews_item_TextView2.setText(docitem.title);
				}
			}

			return convertView;
		}

	}

	/**
	 * Reads stored messages off the main thread. If the read throws, a null list is sent, and the
	 * handler then keeps the current items but still refreshes the view.
	 */
	private void loadNews() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<DocInfo> pushInfoList = null;
				try {
					pushInfoList = Services.docMng.getPushInfoList();
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.what = CustomLoginConfig.LOGIN_CLIENT_PUSH_MESSAGE_CODE;
				msg.obj = pushInfoList;
				customLoginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除所有推送信息
	 */
	public boolean deletePushInfos() {
		// deleteAllMessage's result 0 is reported as true and any other value as false.
		int res = Services.docMng.deleteAllMessage();
		if (res == 0) {
			return true;
		}
		return false;
	}

	public boolean deleteSelectPushinfo(long docid) {
		
		
		return	Services.docMng.deleteMessagebyDocId(String.valueOf(docid));
	}
	/**
	 * Broadcast with action PUSH_MESSAGE; mBroadcastReceiver catches it and calls loadNews, which
	 * is how the list refreshes after deletions.
	 */
	private void freshPushCount() {
		try {
			Intent mIntent = new Intent("PUSH_MESSAGE");
			sendBroadcast(mIntent);
		} catch (Exception e) {
		}
	}

	private Handler customLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CustomLoginConfig.LOGIN_CLIENT_PUSH_MESSAGE_CODE:
				if (msg.obj != null) {
					dataItems.clear();
					dataItems.addAll((ArrayList<DocInfo>) msg.obj);
				}
				dataAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("sssss");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("PUSH_MESSAGE")) {
				loadNews();
			}
		}
	};
	
	public void registerBoradcastReceiver() {
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("PUSH_MESSAGE");
			// From Android 13 (TIRAMISU), RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
			// this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mBroadcastReceiver, myIntentFilter);
			}
		} catch (Exception e) {
		}
	}

	public void unregisterBoradcastReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, for example when registration failed; that exception is swallowed here.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}
}
