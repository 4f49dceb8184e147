package com.welmerex.dailyreport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部(daily_listview_head)是第0行，所以调用者用 position-1 取数据；
 * 尾部(daily_listview_footer)由 showMore/hiddenMore 控制，滚到底部或点击时触发 onHistory。
 */
public class CustomListview extends ListView implements AbsListView.OnScrollListener {

	/** 松开刷新 */
	private static final int RELEASE_TO_REFRESH = 0;
	/** 下拉刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 完成 */
	private static final int DONE = 3;

	/** 手指移动距离与头部位移的比例 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private View footerView;
	private ProgressBar footerProgressBar;
	private TextView footerInfoText;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private int state = DONE;
	private boolean isRecored;
	private int startY;
	private int firstItemIndex;
	private boolean isBack;

	private boolean isHistoryShow;
	private boolean isHistoryLoading;

	private OnRefreshListener refreshListener;
	private onHistoryListener historyListener;

	public CustomListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.daily_listview_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);

		footerView = inflater.inflate(R.layout.daily_listview_footer, this, false);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
		footerInfoText = (TextView) footerView.findViewById(R.id.footer_infoText);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startHistory();
			}
		});
		addFooterView(footerView, null, false);
		isHistoryShow = true;
		setFooterLoading(false);

		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部且“更多”可见时加载历史
		if (scrollState == SCROLL_STATE_IDLE && isHistoryShow
				&& getLastVisiblePosition() == getCount() - 1) {
			startHistory();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				int offset = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					setSelection(0);
					if (offset < headContentHeight && offset > 0) {
						state = PULL_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (offset >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE) {
					if (offset > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 根据状态刷新头部 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉刷新");
			arrowImageView.clearAnimation();
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	private void setFooterLoading(boolean loading) {
		footerProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerInfoText.setText(loading ? "正在加载..." : "更多");
	}

	private void startHistory() {
		if (!isHistoryShow || isHistoryLoading || state == REFRESHING) {
			return;
		}
		isHistoryLoading = true;
		setFooterLoading(true);
		if (historyListener != null) {
			historyListener.onHistory();
		}
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** 量出头部的高度 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface onHistoryListener {
		public void onHistory();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonHistoryListener(onHistoryListener historyListener) {
		this.historyListener = historyListener;
	}

	/** 刷新结束，收起头部；text为空时显示当前时间 */
	public void onRefreshComplete(String text) {
		state = DONE;
		if (text == null || text.length() == 0) {
			text = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		}
		lastUpdatedTextView.setText("最近更新:" + text);
		changeHeaderViewByState();
	}

	/** 加载更多结束 */
	public void onHistoryComplete() {
		isHistoryLoading = false;
		setFooterLoading(false);
	}

	/** 显示正在刷新的头部并触发onRefresh */
	public void showRefresh() {
		startGetComment();
		onRefresh();
	}

	/** 只显示正在刷新的头部 */
	public void startGetComment() {
		state = REFRESHING;
		changeHeaderViewByState();
		setSelection(0);
	}

	/** 显示“更多” */
	public void showMore() {
		if (!isHistoryShow) {
			addFooterView(footerView, null, false);
			isHistoryShow = true;
		}
		isHistoryLoading = false;
		setFooterLoading(false);
	}

	/** 隐藏“更多” */
	public void hiddenMore() {
		if (isHistoryShow) {
			removeFooterView(footerView);
			isHistoryShow = false;
		}
		isHistoryLoading = false;
	}

	public boolean getIsHistoryShow() {
		return isHistoryShow;
	}
}
