/*
 * Shows, for one Monday-to-Sunday range, a table of daily-report counts per user and weekday,
 * filtered by one of three report types, with pull-to-refresh, load-more paging and
 * previous/next-week buttons. Every data request goes through sendCountReq, which starts a
 * DailyReportHttpThread and passes its reply, if still current, to the handler built in
 * initHandler. That handler replaces or extends infoList, which CalendarAdapter reads to draw the
 * rows. The current filter is kept in the top-bar label and the current range in the off-screen
 * hiddenDate view, and every refresh, page load or filter change reads them back from there.
 * pageIndex and totalPage are shared between the request paths and the handler.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetStatisticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetStatisticsListEvt;
import com.welmerex.dailyreport.model.StatisticsInfo;
import com.welmerex.dailyreport.model.WeekInfo;
import com.welmerex.dailyreport.util.CalendarUtil;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.dailyreport.view.PopupAdapter;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class DailyReportCountActivity extends Activity{
	private CustomListview countListView;
	private CalendarAdapter adapter;
	private ArrayList<StatisticsInfo> infoList;
	private TextView preweek;
	private TextView nextweek;
	private TextView hiddenDate;
	private TextView showDate;
	private Handler handler;
	/**
	 * Next page to request. It is reset to 1 before every first-page request and raised by one
	 * after each successful reply, so the handler uses it both to tell a refresh reply (1) from a
	 * load-more reply and to know which page comes next.
	 */
	private int pageIndex = 1;
	/**
	 * Page count taken from the latest successful reply; load-more stops once pageIndex goes past
	 * it.
	 */
	private int totalPage;
	/**
	 * Bumped by every page-1 request; replies sent under an older value are dropped.
	 */
	private int reqSeq;
	
	private TextView topbar_centerTv;
	private LinearLayout topbar_centerLL;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_daily_report_count);
		// Registers this activity in the shared activity list; onDestroy removes it again.
		DailyUtils.actList.add(this);
		// initial() runs before initHandler(), so handler is still null while the listeners are
		// installed. The refresh and load-more listeners check for null, and the first request is
		// sent only after the handler exists.
		initial();
		initHandler();
		sendCountReq("全部", CalendarUtil.getCurrentMonday(),CalendarUtil.getCurrentSunday(),"1",handler);
	}

	private void initial() {
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		ImageView topbar_img_arrow = (ImageView)findViewById(R.id.topbar_img_arrow);
		topbar_img_arrow.setVisibility(View.VISIBLE);
		topbar_centerLL = (LinearLayout)findViewById(R.id.topbar_ll_center);
		topbar_centerTv = (TextView)findViewById(R.id.topbar_tv_center);
		topbar_centerTv.setText("全部");
		topbar_centerLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offers only the two filter labels other than the one shown now; a label matching
				// none of the three yields an empty popup list.
				ArrayList<String> list = new ArrayList<String>();
				String type = topbar_centerTv.getText().toString();
				if(type.equals("全部"))
				{
					list.add("我的日报");
					list.add("直属下级日报");
				}
				else if(type.equals("我的日报"))
				{
					list.add("全部");
					list.add("直属下级日报");
				}
				else if(type.equals("直属下级日报"))
				{
					list.add("全部");
					list.add("我的日报");
				}
				showWindow(v, list);
			}
		});
		ImageView topbar_img_right = (ImageView)findViewById(R.id.topbar_img_right);
		topbar_img_right.setVisibility(View.INVISIBLE);
		ImageView topbar_left = (ImageView)findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		infoList = new ArrayList<StatisticsInfo>();
		adapter = new CalendarAdapter();
		countListView = (CustomListview)findViewById(R.id.reportListView);
		countListView.setAdapter(adapter);
		countListView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// Reloads page 1 for the current filter and range, both read back from the top-bar
				// label and hiddenDate.
				String type = topbar_centerTv.getText().toString();
				String date = hiddenDate.getText().toString();
				String startDate = date.split("~")[0];
				String endDate = date.split("~")[1];
				pageIndex = 1;
				Log.i("****", startDate + "," + endDate);
				if(handler != null)
				{
					sendCountReq(type,startDate,endDate,"1",handler);
				}
				
			}
		});
		countListView.setonHistoryListener(new CustomListview.onHistoryListener(){
			@Override
			public void onHistory() {
				// Paging trace: after page 1 of 3 the handler leaves pageIndex at 2, so 2 <= 3
				// requests page "2". After page 3 it becomes 4, and 4 <= 3 fails, so the else
				// branch only ends the load-more spinner.
				if(pageIndex<=totalPage)
				{
					String type = topbar_centerTv.getText().toString();
					String date = hiddenDate.getText().toString();
					String startDate = date.split("~")[0];
					String endDate = date.split("~")[1];
					String index = String.valueOf(pageIndex);
					if(handler != null)
					{
						sendCountReq(type,startDate,endDate,index,handler);
					}
				}
				else
				{
					countListView.onHistoryComplete();
				}
			}});
		preweek = (TextView) findViewById(R.id.lastweekTextView);
		preweek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both week buttons stay disabled and the progress bar stays visible until the
				// handler receives a message, which turns them back on. This keeps a second week
				// jump from starting while one is in flight.
				v.setClickable(false);
				nextweek.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				DailyReportCountActivity.this.displayPreWeekDate();
			}
		});
		nextweek = (TextView) findViewById(R.id.nextweekTextView);
		nextweek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				preweek.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				DailyReportCountActivity.this.displayNextWeekDate();
			}
		});
		// Never added to the layout. It only stores the current range as "start~end" so that the
		// listeners can split it on '~'.
		hiddenDate = new TextView(this);
		hiddenDate.setVisibility(View.GONE);
		showDate = (TextView)findViewById(R.id.dateTextView);
		String hiddenDateStr = CalendarUtil.getCurrentMonday() + "~" +CalendarUtil.getCurrentSunday();
		hiddenDate.setText(hiddenDateStr);

		// Keeps the start from index 5 up to and including '~', then the end without its first
		// five characters. For example "abcde12345~fghij67890" becomes "12345~67890".
		showDate.setText(hiddenDateStr.substring(5, hiddenDateStr.indexOf("~")+1)
				.concat(hiddenDateStr.substring(hiddenDateStr.indexOf("~")+6)));

	}
	/**
	 * Gets the previous week's bounds from CalendarUtil and requests page 1 for them with the
	 * current filter. It then stores the new range in hiddenDate and the shortened form in
	 * showDate.
	 */
	private void displayPreWeekDate() {
		String type = topbar_centerTv.getText().toString();
		String startDate = CalendarUtil.getPreviousMonday();
		String endDate = CalendarUtil.getPreviousSunday();
		pageIndex = 1;
		sendCountReq(type,startDate,endDate,"1",handler);
		String hiddenDateStr = startDate + "~" +endDate;
		hiddenDate.setText(hiddenDateStr);

		showDate.setText(hiddenDateStr.substring(5, hiddenDateStr.indexOf("~")+1)
				.concat(hiddenDateStr.substring(hiddenDateStr.indexOf("~")+6)));
	}

	/**
	 * Same steps as displayPreWeekDate, but with the next week's bounds.
	 */
	private void displayNextWeekDate() {
		String type = topbar_centerTv.getText().toString();
		String startDate = CalendarUtil.getNextMonday();
		String endDate = CalendarUtil.getNextSunday();
		pageIndex = 1;
		sendCountReq(type,startDate,endDate,"1",handler);
		String hiddenDateStr = startDate + "~" +endDate;
		hiddenDate.setText(hiddenDateStr);
		
		showDate.setText(hiddenDateStr.substring(5, hiddenDateStr.indexOf("~")+1)
				.concat(hiddenDateStr.substring(hiddenDateStr.indexOf("~")+6)));
	}

	private void exit() {
		finish();
	}

	private void initHandler(){
		// A Handler built without a looper binds to the thread that creates it, here the main
		// thread from onCreate, so the list and view updates below run on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg != null)
				{
					if(msg.arg1 == DailyReportHttpThread.SUCC_OPERATE)
					{
						if(msg.what == DailyReportEvent.GETSTATISTICSLIST_EVENT)
						{
							RspGetStatisticsListEvt rspEvt = (RspGetStatisticsListEvt)msg.obj;
							// Branches on the pageIndex field, not on the page actually requested.
							// Every first-page request sets the field back to 1 before sending, so
							// 1 here means a refresh reply.
							if(pageIndex == 1)
							{
								// The list object is replaced rather than cleared; the adapter
								// still sees it because it always reads the field.
								infoList = rspEvt.getStaList();
								adapter.notifyDataSetChanged();
								countListView.onRefreshComplete("");
							}
							else
							{
								infoList.addAll(rspEvt.getStaList());
								adapter.notifyDataSetChanged();
								countListView.onHistoryComplete();
							}
							
							String totalpageStr = rspEvt.getTotalpage();
							totalPage = Integer.parseInt(totalpageStr);
							// When the page just shown is the last one, the load-more footer is
							// hidden. pageIndex then passes totalPage, so onHistory only ends its
							// spinner.
							if(pageIndex >= totalPage)
								countListView.hiddenMore();
							pageIndex++;
						}
					}
					else
					{
						// On failure, pageIndex is not advanced. Only the pull-down or load-more
						// state that is pending is closed, so the same page can be retried.
						if(pageIndex == 1)
							countListView.onRefreshComplete("");
						else
							countListView.onHistoryComplete();
					}
				}
				// Runs for every message, success or failure, which is what re-enables the week
				// buttons disabled by their click handlers.
				preweek.setClickable(true);
				nextweek.setClickable(true);
				progressBar.setVisibility(View.GONE);
			}
		};
	}
	/**
	 * One row per entry of infoList, read through the outer field on every call.
	 */
	private class CalendarAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each weekday cell is an included layout with the same child ids, so each day's
			// container is found first and its upTextView (label) and downTextView (count) are
			// looked up inside it.
			if (convertView == null) {
				convertView = LayoutInflater.from(DailyReportCountActivity.this).inflate(R.layout.daily_listview_item_calendar, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.monday = (TextView)convertView.findViewById(R.id.monday).findViewById(R.id.upTextView);
				holder.monday_num = (TextView)convertView.findViewById(R.id.monday).findViewById(R.id.downTextView);
				holder.tuesday = (TextView)convertView.findViewById(R.id.tuesday).findViewById(R.id.upTextView);
				holder.tuesday_num = (TextView)convertView.findViewById(R.id.tuesday).findViewById(R.id.downTextView);
				holder.wensday = (TextView)convertView.findViewById(R.id.wenseday).findViewById(R.id.upTextView);
				holder.wensday_num = (TextView)convertView.findViewById(R.id.wenseday).findViewById(R.id.downTextView);
				holder.thursday = (TextView)convertView.findViewById(R.id.thursday).findViewById(R.id.upTextView);
				holder.thursday_num = (TextView)convertView.findViewById(R.id.thursday).findViewById(R.id.downTextView);
				holder.friday = (TextView)convertView.findViewById(R.id.friday).findViewById(R.id.upTextView);
				holder.friday_num = (TextView)convertView.findViewById(R.id.friday).findViewById(R.id.downTextView);
				holder.satday = (TextView)convertView.findViewById(R.id.satday).findViewById(R.id.upTextView);
				holder.satday_num = (TextView)convertView.findViewById(R.id.satday).findViewById(R.id.downTextView);
				holder.sunday = (TextView)convertView.findViewById(R.id.sunday).findViewById(R.id.upTextView);
				holder.sunday_num = (TextView)convertView.findViewById(R.id.sunday).findViewById(R.id.downTextView);
				holder.number = (TextView)convertView.findViewById(R.id.numberTextView);
				holder.name = (TextView)convertView.findViewById(R.id.nameTextView);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final StatisticsInfo info = infoList.get(position);
			holder.monday.setText("周一");
			// Listeners are set again on every bind because rows are recycled. Each one captures
			// this position's info and holder, so a reused row never opens another user's reports.
			final ViewHolder finalHolder = holder;
			holder.monday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.monday_num.getText().toString();
					// Reads the count from the cell text set by displayReportNum and opens the
					// report list only when it is above zero. DATE is the date of the weeklist
					// entry whose week code is "1".
					int number = Integer.parseInt(numberStr);
					if(number > 0)
					{
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "1"));
						startActivity(intent);
					}
				}
			});
			holder.tuesday.setText("周二");
			holder.tuesday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.tuesday_num.getText().toString();
					int number = Integer.parseInt(numberStr);
					if(number > 0)
					{
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						// Week codes run from "1" for Monday to "6" for Saturday.
						intent.putExtra("DATE", getDate(info, "2"));
						startActivity(intent);
					}
				}
			});
			holder.wensday.setText("周三");
			holder.wensday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.wensday_num.getText().toString();
					int number = Integer.parseInt(numberStr);
					if(number > 0){
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "3"));
						startActivity(intent);
					}
				}
			});
			holder.thursday.setText("周四");
			holder.thursday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.thursday_num.getText().toString();
					int number = Integer.parseInt(numberStr);
					if(number > 0){
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "4"));
						startActivity(intent);
					}
				}
			});
			holder.friday.setText("周五");
			holder.friday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.friday_num.getText().toString();
					int number = Integer.parseInt(numberStr);
					if(number > 0){
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "5"));
						startActivity(intent);
					}
				}
			});
			holder.satday.setText("周六");
			holder.satday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.satday_num.getText().toString();
					int number = Integer.parseInt(numberStr);
					if(number > 0){
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "6"));
						startActivity(intent);
					}
				}
			});
			holder.sunday.setText("周日");
			holder.sunday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String numberStr = finalHolder.sunday_num.getText().toString();
					int number = Integer.parseInt(numberStr);
					if(number > 0){
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						// Sunday uses week code "0", not "7", matching the codes handled in
						// displayReportNum.
						intent.putExtra("DATE", getDate(info, "0"));
						startActivity(intent);
					}
				}
			});
			holder.name.setText(info.username);
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the user's whole week when their total is nonzero. DATE is Monday's
					// date (code "1") and ENDDATE is Sunday's date (code "0").
					if(Integer.parseInt(info.total) > 0)
					{
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "1"));
						intent.putExtra("ENDDATE", getDate(info, "0"));
						startActivity(intent);
					}
				}
			});
			holder.number.setText(info.total);
			displayReportNum(info,holder);
			return convertView;
		}
		
		/**
		 * Linear search of the user's weeklist for the first entry with the given week code. It
		 * returns that entry's date, or "" when no entry matches.
		 */
		private String getDate(StatisticsInfo info,String week)
		{
			String date = "";
			ArrayList<WeekInfo> list = info.weeklist;
			for(int i=0;i<list.size();i++)
			{
				WeekInfo weekInfo = list.get(i);
				if(weekInfo.week.equals(week))
				{
					date = weekInfo.date;
					break;
				}
			}
			return date;
		}
		/**
		 * Writes each weeklist entry's count into the cell chosen by its week code. A count of
		 * exactly "0" is drawn in black and any other value in yellow. Entries with codes outside
		 * "0" to "6" are ignored.
		 */
		private void displayReportNum(StatisticsInfo info,ViewHolder holder)
		{
			ArrayList<WeekInfo> list = info.weeklist;
			for(int i=0;i<list.size();i++)
			{
				WeekInfo weekInfo = list.get(i);
				if(weekInfo.week.equals("1"))
				{
					holder.monday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.monday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.monday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
				else if(weekInfo.week.equals("2"))
				{
					holder.tuesday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.tuesday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.tuesday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
				else if(weekInfo.week.equals("3"))
				{
					holder.wensday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.wensday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.wensday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
				else if(weekInfo.week.equals("4"))
				{
					holder.thursday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.thursday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.thursday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
				else if(weekInfo.week.equals("5"))
				{
					holder.friday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.friday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.friday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
				else if(weekInfo.week.equals("6"))
				{
					holder.satday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.satday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.satday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
				else if(weekInfo.week.equals("0"))
				{	
					holder.sunday_num.setText(weekInfo.total);
					if(weekInfo.total.equals("0"))
						holder.sunday_num.setTextColor(getResources().getColor(R.color.black_text));
					else
						holder.sunday_num.setTextColor(getResources().getColor(R.color.yellow_text));
				}
			}
		}
	}
	
	/**
	 * Holds a label and count view pair for each weekday, plus the row's total and user name
	 * views, so getView can skip repeated findViewById calls on recycled rows.
	 */
	private class ViewHolder{
		TextView monday;
		TextView monday_num;
		TextView tuesday;
		TextView tuesday_num;
		TextView wensday;
		TextView wensday_num;
		TextView thursday;
		TextView thursday_num;
		TextView friday;
		TextView friday_num;
		TextView satday;
		TextView satday_num;
		TextView sunday;
		TextView sunday_num;
		TextView number;
		TextView name;
	}
	/**
	 * The popup and its list view are inflated only on the first call and reused afterwards. Each
	 * call installs a new adapter for the given labels.
	 */
	private void showWindow(final View parent, final ArrayList<String> list)
	{
		if(popupWindow == null)
		{
			LayoutInflater layoutInflater	= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.daily_popup_list, null);
			lv_group = (ListView)layout.findViewById(R.id.lvPopup);
			popupWindow = new PopupWindow(layout, Utils.getScreenWidthNum(110), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		PopupAdapter groupAdapter = new PopupAdapter(DailyReportCountActivity.this, list);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// setOutsideTouchable only takes effect when the popup has a background, so an empty
		// BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset centers the popup under the anchor. A 200-pixel popup under a 100-pixel
		// anchor gets -100 + 50 = -50.
		popupWindow.showAsDropDown(parent, -popupWindow.getWidth() / 2 + parent.getWidth() / 2, 0);
		// Set again on every show so that the listener captures this call's list and anchor.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Changes the filter only when the anchor is the top-bar layout. The popup is then
				// dismissed in every case.
				if(parent instanceof LinearLayout){
					LinearLayout lLayout = ((LinearLayout)parent);
					if(lLayout.getId() == topbar_centerLL.getId()){
						String type = list.get(position);
						topbar_centerTv.setText(type);
						String date = hiddenDate.getText().toString();
						String startDate = date.split("~")[0];
						String endDate = date.split("~")[1];
						// A filter change keeps the current week but starts again from page 1.
						pageIndex = 1;
						sendCountReq(type,startDate,endDate,"1",handler);
					}
				}
				if(popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Maps the three top-bar labels to the type codes "0", "1" and "2"; any other label sends an
	 * empty code. Only a page "1" request advances reqSeq.
	 */
	private void sendCountReq(String type,String startDate,String endDate,String pageIndex,Handler handler)
	{
		String typeStr = "";
		if(type.equals("全部"))
			typeStr = "0";
		else if(type.equals("我的日报"))
			typeStr = "1";
		else if(type.equals("直属下级日报"))
			typeStr = "2";
		ReqGetStatisticsListEvt reqEvt = new ReqGetStatisticsListEvt(typeStr,startDate,endDate,pageIndex);
		// Sequence trace: a refresh sets reqSeq to 5 and load-more requests sent after it capture
		// 5 too. A week jump then sets it to 6, so any of those replies arriving later fails the
		// check and is discarded.
		if(pageIndex.equals("1"))
			reqSeq++;
		final int seq = reqSeq;
		final Handler target = handler;
		final boolean isHistory = !pageIndex.equals("1");
		// Built on the calling thread, which is the main thread for every caller here. It forwards
		// to the target by a direct handleMessage call, so the main handler runs synchronously.
		Handler replyHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(seq == reqSeq)
					target.handleMessage(msg);
				else if(isHistory)
					countListView.onHistoryComplete();
			}
		};
		// Each call starts its own thread; responses arrive in whatever order the threads
		// finish, and only those of the latest page-1 request and its later pages reach the
		// handler. A dropped load-more reply still ends the load-more state.
		DailyReportHttpThread httpThread = new DailyReportHttpThread(replyHandler,reqEvt);
		httpThread.start();
	}
	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate from the shared activity list.
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}
}
