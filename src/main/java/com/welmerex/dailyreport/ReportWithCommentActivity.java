/*
 * Shows one item, either a report passed in directly or the item a comment refers to, as the
 * header of a CustomListview, with that item's comments listed below it. onCreate reads
 * "data_type" and builds the views. initView fills the header from the passed MainListItemInfo, or
 * partly from a CommentGetInfo. The list's refresh and history listeners call toRefresh and
 * toHistory. Each starts a DailyReportHttpThread whose RspGetInfoDetailEvt comes back to handler,
 * which merges added and deleted comments into commentList, the list CommentAdapter reads.
 * executeBack reports the new comment count to the caller when comments were added or grew.
 */
package com.welmerex.dailyreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetInfoDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetInfoDetailEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.DetailInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日报详情页
 *
 */
public class ReportWithCommentActivity extends Activity implements OnClickListener {
	// 数据类型
	private final int TYPE_MAININFO = 0;// 主列表
	/**
	 * Compared with the "data_type" extra; the default of -1 matches neither constant, so initView
	 * then fills no header fields and info_id stays null.
	 */
	private final int TYPE_COMMENT = 1;// 评论列表

	private TextView topbar_center;
	private TextView commentNumTv;
	private TextView nameTv;
	private TextView fromTv;
	private TextView timeTv;
	private TextView contentTv;
	private TextView locationTv;
	private TextView typeTv;
	private ImageView headImg;
	/**
	 * Parsed from the item's comment_times; executeBack compares the final list size against it to
	 * decide whether to return a result.
	 */
	private int startCommentCount;// 开始时的评论数
	private int dataType;

	private HorizontalScrollView imgHorSdroll;
	private LinearLayout imgLilayout;
	private RelativeLayout locationRelayout;
	private RatingBar scoreRatingBar;

	private AsyncImageLoader asyncImageLoader;
	private CustomListview commentListView;
	
	private ArrayList<CommentGetInfo> commentList;
	private CommentAdapter commentAdapter;
	private SimpleDateFormat sdf;
	private MainListItemInfo mMaininfo;
	private CommentGetInfo mCommentinfo;
	private boolean isFromStatistics;// 是否从统计进来
	/**
	 * Every detail response carries maininfo, so in comment mode this flag lets only the first
	 * valid response fill the header.
	 */
	private boolean isCommentAdd;// 控制评论是否已添加
	/**
	 * Set only by a RESULT_OK from a started activity; executeBack then always returns the count,
	 * whatever the data type.
	 */
	private boolean isAddComment;// 是否评论

	private Handler handler;
	private String info_id;
	private String mInfo_type;
	/**
	 * onClick compares it with the stored login user id to decide whether the write screen may
	 * offer a rating.
	 */
	private String mSuper_code;// 与当前用户id相同时可给日报评分

	/**
	 * Both bounds go into every request and stay empty until a response adds comments; after a
	 * merge they are the first and last comment_time in commentList, which keeps newest-first
	 * order.
	 */
	private String latestTime = ""; // 列表中最新评论的时间
	private String oldestTime = ""; // 列表中最旧评论的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_report_with_comment);
		// Registers this screen in the shared activity list; onDestroy removes it again.
		DailyUtils.actList.add(this);
		asyncImageLoader = new AsyncImageLoader(this);
		isFromStatistics = getIntent().getBooleanExtra("isFromStatistics",
				false);
		isCommentAdd = false;
		isAddComment = false;
		// The pattern is 19 characters long, which is why time strings are parsed only when their
		// trimmed length is exactly 19.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataType = this.getIntent().getIntExtra("data_type", -1);
		initView();
		iniHandler();
		// Runs after initView and iniHandler, because a response needs the handler and list views
		// to exist.
		showRefresh();
	}

	private void initView() {
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(this);
		topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setImageResource(R.drawable.daily_topbar_right_refresh);
		topbar_right.setOnClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.commentLayout);

		TextView commentTextView = (TextView) findViewById(R.id.commentTextView);
		commentTextView.setOnClickListener(this);
		LinearLayout topItem = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.daily_comment_topitem, null);

		// The adapter keeps this same list object, so changes made by the handler show up after
		// notifyDataSetChanged without handing over a new list.
		commentList = new ArrayList<CommentGetInfo>(0);
		commentAdapter = new CommentAdapter(commentList);
		commentListView = (CustomListview) findViewById(R.id.commentListView);
		// The inflated report view becomes the list header; its child views are looked up from
		// topItem below, not from the activity layout.
		commentListView.addHeaderView(topItem);
		commentListView.setAdapter(commentAdapter);

		commentListView
				.setonRefreshListener(new CustomListview.OnRefreshListener() {
					public void onRefresh() {
						toRefresh();
					}
				});

		commentListView
				.setonHistoryListener(new CustomListview.onHistoryListener() {
					@Override
					public void onHistory() {
						toHistory();
					}
				});

		commentNumTv = (TextView) topItem.findViewById(R.id.commentNumTextView);
		headImg = (ImageView) topItem.findViewById(R.id.imageView_item);
		headImg.setOnClickListener(this);
		nameTv = (TextView) topItem.findViewById(R.id.tvItemName);
		fromTv = (TextView) topItem.findViewById(R.id.tweet_form);
		timeTv = (TextView) topItem.findViewById(R.id.tvItemDate);
		locationTv = (TextView) topItem.findViewById(R.id.tv_location_text);
		contentTv = (TextView) topItem.findViewById(R.id.tvItemContent);
		typeTv = (TextView) topItem.findViewById(R.id.tweet_redirect);
		scoreRatingBar = (RatingBar) topItem.findViewById(R.id.score_ratingBar);
		scoreRatingBar.setIsIndicator(true);

		imgHorSdroll = (HorizontalScrollView) topItem
				.findViewById(R.id.main_weibo_image);
		locationRelayout = (RelativeLayout) topItem.findViewById(R.id.ll_location);
		imgLilayout = (LinearLayout) topItem.findViewById(R.id.image_line);

		// 根据类型显示不同的内容
		if (dataType == TYPE_MAININFO) {
			mMaininfo = (MainListItemInfo) getIntent().getSerializableExtra(
					"mainiteminfo");
			startCommentCount = Utils.parseToInt(mMaininfo.comment_times, 0);
			// 添加信息详情
			addInfoDeatail(mMaininfo);
		} else if (dataType == TYPE_COMMENT) {
			mCommentinfo = (CommentGetInfo) getIntent().getSerializableExtra(
					"commentiteminfo");
			// Must be set here, because toRefresh sends info_id in the first request before any
			// detail has arrived.
			info_id = mCommentinfo.info_id;

			nameTv.setText(mCommentinfo.commented_name);
			// getType maps "3" to "评论", which has no branch below, so typeTv keeps its layout text
			// and color in that case.
			String info_type = getType(mCommentinfo.commented_info_type);

			if ("日报".equals(info_type)) {
				typeTv.setTextColor(Color.rgb(255, 144, 0));
				typeTv.setText(info_type);
			} else if ("分享".equals(info_type)) {
				typeTv.setTextColor(Color.rgb(7, 149, 0));
				typeTv.setText(info_type);
			} else if ("拜访".equals(info_type)) {
				typeTv.setTextColor(Color.rgb(109, 136, 187));
				typeTv.setText(info_type);
			}

			topbar_center.setText(info_type);
			contentTv.setText(mCommentinfo.commented_content);
			// Pictures and location stay hidden until addInfoDeatail runs with the fetched
			// maininfo.
			imgHorSdroll.setVisibility(View.GONE);
			locationRelayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 得到来源
	 */
	private String getFrom(String str) {
		// Unknown terminal codes give an empty string, so fromTv shows nothing.
		return str.equals("1") ? "来自iPhone" : str.equals("2") ? "来自Android"
				: str.equals("3") ? "来自Web" : "";
	}

	/**
	 * 得到类型
	 */
	private String getType(String str) {
		// Maps codes "1" to "4" to labels; any other code gives an empty string, which also
		// empties the top bar title.
		return str.equals("1") ? "日报" : str.equals("2") ? "分享"
				: str.equals("3") ? "评论" : str.equals("4") ? "拜访" : "";
	}

	@SuppressLint("HandlerLeak")
	private void iniHandler() {
		// Created with no Looper argument inside onCreate, so it is bound to the main thread and
		// handleMessage can touch views directly while the HTTP thread only sends it messages.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 详情请求返回
				case DailyReportEvent.GETINFODETAIL_EVENT: {

					RspGetInfoDetailEvt rspEvt = (RspGetInfoDetailEvt) msg.obj;
					if (rspEvt.isValidResult()) {
						DetailInfo detail = rspEvt.getDetailInfo();
						if (detail != null) {
							// A status of "0" means the item was deleted: nothing is merged and
							// only a toast is shown.
							if (!"0".equals(detail.status)) {
								if (dataType == TYPE_COMMENT && !isCommentAdd) {
									addInfoDeatail(detail.maininfo);
									isCommentAdd = true;
								}
								// 减少的评论id
								if (detail.delCommentidList.size() > 0) {
									// Deletions are applied before new comments are merged, so
									// latestTime and oldestTime below come from the list after
									// removal.
									deleteCommentInfo(detail.delCommentidList);
								}
								// 新的评论列表
								if (detail.commentGetlist.size() > 0) {
									// reqtype is copied from the request: 0 puts the newest page
									// in front, 1 appends an older page at the end, and any other
									// value adds nothing.
									if (rspEvt.reqtype == 0) {
										// 最新
										commentList.addAll(0,
												detail.commentGetlist);
									} else if (rspEvt.reqtype == 1) {
										// 历史
										commentList
												.addAll(detail.commentGetlist);
									}
									// 最新时间和历史时间
									int sz = commentList.size();
									// Example: with comments at 10:05, 10:00 and 09:50 in that
									// order, latestTime becomes the 10:05 time and oldestTime the
									// 09:50 time for the next requests.
									if (sz > 0) {
										latestTime = commentList.get(0).comment_time;
										oldestTime = commentList.get(sz - 1).comment_time;
									}
								}
								// 当评论数改变时，修改列表数据
								if (detail.delCommentidList.size() > 0
										|| detail.commentGetlist.size() > 0) {
									// The count shown is the number of loaded comments, which
									// replaces the comment_times value set in addInfoDeatail.
									commentNumTv.setText("" + commentList.size());
									commentAdapter.notifyDataSetChanged();
								}

							} else {
								// 提示信息已被删除
								Toast.makeText(ReportWithCommentActivity.this,
										"此信息已被删除!", Toast.LENGTH_SHORT).show();
							}

						}
					}
					// 结束刷新
					if (rspEvt.reqtype == 0) {
						// The refresh or history indicator is closed whether or not the result was
						// valid, so a failed request does not leave the list spinning.
						commentListView.onRefreshComplete("");
					} else if (rspEvt.reqtype == 1) {
						commentListView.onHistoryComplete();
					}

					break;
				}
				}
			}
		};
	}

	/**
	 * 删除评论信息
	 */
	private void deleteCommentInfo(ArrayList<String> ids) {
		// Removes the deleted ids from the list in memory and from the local comment table, so
		// cached data does not bring them back.
		commentList.removeAll(ids);
		// 删除评论表数据
		DailyReportManager.getInstance(this).deleteCommentItems(ids);
	}

	private void showRefresh() {
		commentListView.showRefresh();
	}

	/**
	 * 下拉刷新(评论)
	 */
	private void toRefresh() {
		// 加载最新评论
		ReqGetInfoDetailEvt reqEvt = new ReqGetInfoDetailEvt(info_id,
				latestTime, oldestTime, "1");
		// 最新
		reqEvt.reqtype = 0;
		// Each pull starts a new thread that reports back only through handler.
		DailyReportHttpThread httpTH = new DailyReportHttpThread(handler,
				reqEvt);
		httpTH.start();
	}

	/**
	 * 列表加载更多(评论)
	 */
	private void toHistory() {

		// 加载历史评论
		ReqGetInfoDetailEvt reqEvt = new ReqGetInfoDetailEvt(info_id,
				latestTime, oldestTime, "2");
		// 历史
		reqEvt.reqtype = 1;
		DailyReportHttpThread httpTH = new DailyReportHttpThread(handler,
				reqEvt);
		httpTH.start();

	}

	/**
	 * 显示详情
	 */
	private void addInfoDeatail(final MainListItemInfo maininfo) {
		// These fields feed later requests and the rating check in onClick, so they are reset each
		// time a header is drawn.
		info_id = maininfo.id;
		mInfo_type = maininfo.info_type;
		mSuper_code = maininfo.super_code;

		nameTv.setText(maininfo.promu_name);

		String publishedTime = maininfo.published_time.trim();
		// Only a full 19-character time is parsed; if parsing fails the time text is set empty,
		// and a time of any other length leaves timeTv unchanged.
		if (publishedTime != null && publishedTime.length() == 19) {
			String formatStr = "";
			try {
				Date date = sdf.parse(publishedTime);
				Calendar nowCalendar = Calendar.getInstance();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				formatStr = DailyUtils.format(nowCalendar, calendar);
			} catch (Exception e) {
			}
			timeTv.setText(formatStr);
		}

		fromTv.setText(getFrom(maininfo.terminal_type));

		contentTv.setText(maininfo.content);

		String locationStr = maininfo.location_a;
		// An empty location hides the whole location row instead of showing a blank label.
		if ("".equalsIgnoreCase(locationStr)) {
			locationRelayout.setVisibility(View.GONE);
		} else {
			locationRelayout.setVisibility(View.VISIBLE);
			locationTv.setText(locationStr);
		}

		String smallPath = maininfo.small_promu_pic_path;
		if (!"".equalsIgnoreCase(smallPath)) {
			// loadDrawable returns a cached drawable at once, or null with the callback delivering
			// the image later, so a loading picture is shown meanwhile.
			Drawable cachedImage = asyncImageLoader.loadDrawable(smallPath,
					new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							headImg.setImageDrawable(imageDrawable);
						}
					});
			if (cachedImage == null) {
				headImg.setImageResource(R.drawable.camera_loading);
			} else {
				headImg.setImageDrawable(cachedImage);
			}
		}

		String info_type = getType(maininfo.info_type);
		int score = Utils.parseToInt(maininfo.score, 0);
		// A scored report shows the rating bar instead of the type label; for example score "3" on
		// type "1" shows 3 stars.
		if (score > 0 && "1".equals(maininfo.info_type)) {
			typeTv.setVisibility(View.GONE);
			scoreRatingBar.setRating(score);
			scoreRatingBar.setVisibility(View.VISIBLE);
		} else if ("1".equals(maininfo.info_type)) {
			typeTv.setTextColor(Color.rgb(255, 144, 0));
			typeTv.setText(info_type);
		} else if ("2".equals(maininfo.info_type)) {
			typeTv.setTextColor(Color.rgb(7, 149, 0));
			typeTv.setText(info_type);
		} else if ("4".equals(maininfo.info_type)) {
			typeTv.setTextColor(Color.rgb(109, 136, 187));
			typeTv.setText(info_type);
		}
		topbar_center.setText(info_type);

		commentNumTv.setText(maininfo.comment_times);

		// At most 9 thumbnails are built; the same capped list of index-and-path maps is given to
		// the preview screen.
		int picSize = maininfo.pictureinfoList.size();
		if (picSize > 0) {
			imgHorSdroll.setVisibility(View.VISIBLE);
			if (picSize > 9) {
				picSize = 9;
			}

			final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int k = 0; k < picSize; k++) {
				HashMap<String, String> hash = new HashMap<String, String>();
				String img_id = k + "";
				hash.put("image_id", img_id);
				hash.put("path", maininfo.pictureinfoList.get(k).picture_path);
				list.add(hash);
			}

			imgLilayout.removeAllViews();
			int padding = Utils.getAnScreenWidthNum(5);

			for (int i = 0; i < picSize; ++i) {
				ImageView contentImg = new ImageView(this);
				// The view id equals the index, so the click handler passes v.getId() as the start
				// position in photolist.
				contentImg.setId(i);
				contentImg.setPadding(padding, padding, padding, padding);
				contentImg.setLayoutParams(new LayoutParams(
						Utils.getAnScreenWidthNum(90), Utils
								.getAnScreenHeightNum(60)));
				contentImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
				contentImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("from", "daily_main");
						intent.putExtra("position", v.getId());
						intent.putExtra("photolist", list);
						intent.setClass(ReportWithCommentActivity.this,
								CameraPreviewActivity.class);
						intent.putExtras(bundle);
						ReportWithCommentActivity.this.startActivity(intent);
					}
				});

				String samllPath = maininfo.pictureinfoList.get(i).small_picture_path;
				final String img_id = maininfo.pictureinfoList.get(i).id;
				if (!"".equalsIgnoreCase(samllPath)) {
					// The async callback finds the thumbnail by this tag inside imgLilayout; if
					// the header was rebuilt meanwhile, the lookup returns null and the image is
					// dropped.
					contentImg.setTag(img_id);
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							samllPath, new ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) imgLilayout
											.findViewWithTag(img_id);
									if (imageViewByTag != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage == null) {
						contentImg.setImageResource(R.drawable.camera_loading);
					} else {
						contentImg.setImageDrawable(cachedImage);
					}

				} else {
					// A picture without a small path shows the error image, and no load is started
					// for it.
					contentImg.setImageResource(R.drawable.errorimage);
				}
				imgLilayout.addView(contentImg);
			}
		} else {
			imgHorSdroll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_img_left:
			executeBack();
			break;
		case R.id.topbar_img_right:
			commentListView.showRefresh();
			break;
		case R.id.commentTextView: {
			// 进入快速评论框
			Intent intent = new Intent(
					ReportWithCommentActivity.this,
					com.welmerex.dailyreport.WriteCommentActivity.class);
			intent.putExtra("INFO_ID", info_id);
			intent.putExtra("INFO_TYPE", mInfo_type);

			// 未评分的日报，当前用户与上级编号一致时可评分
			String userid = ActivityUtil.getPreference(this, DailyUtils.LOGOIN_USERID, "") ;
			// A visible rating bar means the report is already scored, so no rating is offered;
			// otherwise only a type "1" report whose superior code equals the login user id may be
			// rated.
			if (scoreRatingBar.getVisibility() == View.VISIBLE) {// 评分后
				intent.putExtra("SHOW_RATINGBAR", false);
			} else if ("1".equals(mInfo_type)
					&& userid.equals(mSuper_code)) {// 可评分
				intent.putExtra("SHOW_RATINGBAR", true);
			} else {// 无评分
				intent.putExtra("SHOW_RATINGBAR", false);
			}

			// Request code 0; onActivityResult switches only on resultCode, so it handles this
			// screen and PersonInfoActivity the same way.
			startActivityForResult(intent, 0);
			break;
		}

		case R.id.imageView_item: {
			Intent it = new Intent(this,
					com.welmerex.dailyreport.PersonInfoActivity.class);
			// Main mode opens the report author; every other data type uses the commentator fields
			// of the passed comment.
			if (dataType == 0) {
				it.putExtra("useid", mMaininfo.promulgator);
				it.putExtra("name", mMaininfo.promu_name);
				it.putExtra("smallpath", mMaininfo.small_promu_pic_path);
				it.putExtra("updatetime", mMaininfo.promu_pic_upd_time);
			} else {
				it.putExtra("useid", mCommentinfo.commentators);
				it.putExtra("name", mCommentinfo.commentators_name);
				it.putExtra("smallpath", mCommentinfo.small_commentators_pic_path);
				it.putExtra("updatetime", mCommentinfo.commentators_pic_upd_time);
			}
			startActivityForResult(it, 0);
			break;
		}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			executeBack();
			break;
		}
		// executeBack has already called finish, and false is returned for every key.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// A positive returned score replaces the type label with the rating bar at once,
			// before the refresh confirms it.
			int score_back = data.getIntExtra("score", 0);
			if (score_back > 0) {
				typeTv.setVisibility(View.GONE);
				scoreRatingBar.setRating(score_back);
				scoreRatingBar.setVisibility(View.VISIBLE);
			}
			// Pulls the newest comments so the one just written shows up, and marks the screen so
			// executeBack returns the new count.
			showRefresh();
			isAddComment = true;
			break;
		case DailyUtils.HEADUPDATE:
			// A changed head picture empties the shared image cache so the rows load the pictures
			// again.
			commentAdapter.clearImageCache();
			commentAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * 返回前业务
	 */
	private void executeBack() {
		// "comment_time" carries the number of loaded comments as a string, not a time.
		if (isAddComment) {
			Intent it = new Intent();
			it.putExtra("info_id", info_id);
			it.putExtra("comment_time", "" + commentList.size());
			setResult(RESULT_OK, it);
		} else if (dataType == TYPE_MAININFO
				&& commentList != null
				&& commentList.size() > startCommentCount) {
			Intent it = new Intent();
			it.putExtra("info_id", info_id);
			it.putExtra("comment_time", "" + commentList.size());
			setResult(RESULT_OK, it);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}

	private class ViewHolder {
		ImageView headImg;
		TextView nameTextView;
		TextView timeTextView;
		TextView fromTextView;
		TextView contentTextView;
	}

	private class CommentAdapter extends BaseAdapter {

		/**
		 * The same list object as commentList, so the handler's changes are what getCount and
		 * getView read.
		 */
		private ArrayList<CommentGetInfo> mdata;

		public CommentAdapter(ArrayList<CommentGetInfo> data) {
			mdata = data;
		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ReportWithCommentActivity.this)
						.inflate(R.layout.daily_listview_item_comment, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.imageView_item);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.tvItemName);
				holder.timeTextView = (TextView) convertView
						.findViewById(R.id.tvItemDate);
				holder.fromTextView = (TextView) convertView
						.findViewById(R.id.tweet_form);
				holder.contentTextView = (TextView) convertView
						.findViewById(R.id.tvItemContent);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A new listener is set on each bind so that a recycled row uses its current position
			// and not the one it was first built for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入快速评论框
					Intent intent = new Intent(
							ReportWithCommentActivity.this,
							com.welmerex.dailyreport.WriteCommentActivity.class);
					// Replying to a comment: INFO_ID is the comment's own id, INFO_TYPE is "3",
					// and rating is always off.
					intent.putExtra("INFO_ID", mdata.get(position).id);
					intent.putExtra("INFO_NAME", mdata.get(position).commentators_name);
					
					/**
					 * 3：评论
					 */
					intent.putExtra("INFO_TYPE", "3");
					intent.putExtra("SHOW_RATINGBAR", false);
					startActivityForResult(intent, 1);
				}
			});

			String path = mdata.get(position).small_commentators_pic_path;
			final String commentid = mdata.get(position).id;
			if (!"".equalsIgnoreCase(path)) {
				// Tagging with the comment id lets the async callback find the row only while it
				// still shows this comment; a recycled row has another tag and gets nothing.
				holder.headImg.setTag(commentid);
				Drawable cachedImage = asyncImageLoader.loadDrawable(path,
						new ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {

								ImageView imageViewByTag = (ImageView) commentListView
										.findViewWithTag(commentid);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);

								}
							}
						});

				if (cachedImage == null) {
					holder.headImg.setImageResource(R.drawable.camera_loading);
				} else {
					holder.headImg.setImageDrawable(cachedImage);
				}

			} else {
				// Clearing the tag keeps a late callback for an earlier comment from matching this
				// recycled row.
				holder.headImg.setTag(null);
				holder.headImg.setImageResource(R.drawable.daily_portrait);
			}

			holder.headImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent it = new Intent(
							ReportWithCommentActivity.this,
							com.welmerex.dailyreport.PersonInfoActivity.class);
					it.putExtra("useid", mdata.get(position).commentators);
					it.putExtra("name", mdata.get(position).commentators_name);
					it.putExtra("smallpath", mdata.get(position).small_commentators_pic_path);
					it.putExtra("updatetime", mdata.get(position).commentators_pic_upd_time);
					startActivityForResult(it, 0);
				}
			});

			holder.nameTextView.setText(mdata.get(position).commentators_name);

			String publishedTime = mdata.get(position).comment_time.trim();
			// Same 19-character rule as the header, but here any other length clears the text so a
			// recycled row does not keep an old time.
			if (publishedTime != null && publishedTime.length() == 19) {
				String formatStr = "";
				try {
					Date date = sdf.parse(publishedTime);
					Calendar nowCalendar = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					formatStr = DailyUtils.format(nowCalendar, calendar);
				} catch (Exception e) {
				}
				holder.timeTextView.setText(formatStr);
			} else {
				holder.timeTextView.setText("");
			}
			
			
			holder.fromTextView.setText(getFrom(mdata.get(position).terminal_type));
			
			String content = mdata.get(position).comment_content;
			// Type "3" means the comment answers another comment: the text gets the comment_say
			// prefix, and positions 2 up to 2 plus the name length are colored; for a 3-character
			// name that span is [2,5).
			if("3".equals(mdata.get(position).commented_info_type)){
				String commentedname = mdata.get(position).commented_name;
				String info = String.format(getString(R.string.comment_say), commentedname);
				content = info.concat(content);
				
				SpannableStringBuilder styleText = new SpannableStringBuilder(
						content);
				styleText.setSpan(new ForegroundColorSpan(Color.rgb(255, 144,
						0)), 2, commentedname
						.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.contentTextView.setText(styleText);
			}else{
				holder.contentTextView.setText(content);
			}

			return convertView;
		}

		public void clearImageCache() {
			// Clears the loader shared with the header, so the header images are fetched again the
			// next time it is drawn.
			asyncImageLoader.clearImageCache();
		}

	}

}
