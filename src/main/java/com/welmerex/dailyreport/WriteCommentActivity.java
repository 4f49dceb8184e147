/*
 * Composes a comment, with an optional star score, and posts it for the given info id and type.
 * The OK button shows the progress dialog and calls sendComment, which checks the input, disables
 * the button and starts a DailyReportHttpThread. The handler then dismisses the dialog and either
 * returns RESULT_OK with the score or re-enables the button so the user can try again. A screen
 * opened for a result can return text, which is appended to the comment.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqPostCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostCommentInfoEvt;
import com.welmerex.dailyreport.model.CommentPostInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.view.CustomDialog;

public class WriteCommentActivity extends Activity {
	private String infoId;
	private String infoType;
	private EditText commentEditText;
	private RatingBar ratingbar_score;

	private Handler handler;
	private CustomDialog dialog;
	/**
	 * Score of the last post attempt; each sendComment resets it, and the handler reads it to
	 * decide whether the result carries a score extra.
	 */
	private int mScore;
	private ImageView topbar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_write_comment);
		DailyUtils.actList.add(this);
		initial();
		iniHandler();
	}

	private void initial() {
		// The dialog is built once here and is never null afterwards, which is why onDestroy
		// dismisses it without a check.
		dialog = new CustomDialog(this);
		dialog.setMessage("数据提交中,请稍候......");
		ImageView topbar_left = (ImageView) findViewById(R.id.id_img_cancel);
		topbar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView selectScopeImageView = (ImageView) findViewById(R.id.selectScopeImageView);
		selectScopeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCopyScopeActivity();
			}
		});
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		infoId = getIntent().getStringExtra("INFO_ID");
		infoType = getIntent().getStringExtra("INFO_TYPE");
		// For info type "3" the hint addresses the person named in INFO_NAME as a reply; every
		// other type gets a generic prompt.
		if ("3".equalsIgnoreCase(infoType)) {
			String infoName = getIntent().getStringExtra("INFO_NAME");
			commentEditText.setHint("回复" + infoName + ":");
		} else {
			commentEditText.setHint("说点什么吧...");
		}
		ratingbar_score = (RatingBar) findViewById(R.id.ratingBar_score);
		boolean isshowRatingbar = getIntent().getBooleanExtra(
				"SHOW_RATINGBAR", false);
		if (isshowRatingbar) {
			ratingbar_score.setVisibility(View.VISIBLE);
		} else {
			ratingbar_score.setVisibility(View.GONE);
		}
		topbar_right = (ImageView) findViewById(R.id.id_img_ok);
		topbar_right.setImageResource(R.drawable.daily_ok);
		topbar_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before sendComment runs, so every path out of sendComment
				// and the handler must dismiss it.
				dialog.show(true);
				sendComment();
			}
		});
	}

	private void iniHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// post comment response
				case DailyReportEvent.POSTCOMMENTINFO_EVENT:
					RspPostCommentInfoEvt rspEvt = (RspPostCommentInfoEvt) msg.obj;
					if (rspEvt.isValidResult()) {
						// Status "1" is the only success case; any other status shows the server's
						// reason and re-enables OK so the comment can be sent again.
						if (rspEvt.getStatus().equals("1")) {
							dialog.dismiss();
							Toast.makeText(WriteCommentActivity.this, "评论成功",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							if (mScore > 0) {
								intent.putExtra("score", mScore);
							}
							setResult(RESULT_OK, intent);
							exit();
						} else {
							dialog.dismiss();
							Toast.makeText(WriteCommentActivity.this,
									rspEvt.getReason(), Toast.LENGTH_LONG).show();
							topbar_right.setEnabled(true);
						}
					} else {
						dialog.dismiss();
						Toast
								.makeText(WriteCommentActivity.this, "数据提交失败!",
										Toast.LENGTH_LONG).show();
						topbar_right.setEnabled(true);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	private void exit() {
		finish();
	}

	private void sendComment() {
		
		mScore = 0;
		CommentPostInfo commentPostInfo = new CommentPostInfo();
		commentPostInfo.commented_info_id = infoId;
		commentPostInfo.commented_info_type = infoType;
		if ("1".equals(infoType)
				&& ratingbar_score.getVisibility() == View.VISIBLE) {
			// The rating is truncated to an int, so 3.5 stars posts "3". A score is sent only for
			// info type "1" with the rating bar visible, and a zero rating adds no score field.
			mScore = (int) ratingbar_score.getRating();
			if (mScore > 0) {
				commentPostInfo.score = String.valueOf(mScore);
			}
		}
		commentPostInfo.terminal_type = "2";
		commentPostInfo.commented_content = commentEditText.getText()
				.toString();
		// A post needs text or a non-zero score; with neither, the dialog is closed and nothing is
		// sent.
		if (commentPostInfo.commented_content.equals("") && mScore == 0) {
			dialog.dismiss();
			Toast.makeText(this, "请输入您的评论", Toast.LENGTH_LONG).show();
		} else {
			// Disabling OK until the response arrives stops repeated taps from posting the same
			// comment twice. Only the failure branches enable it again, since success closes the
			// screen.
			topbar_right.setEnabled(false);
			ReqPostCommentInfoEvt reqEvt = new ReqPostCommentInfoEvt(
					commentPostInfo);
			DailyReportHttpThread httpThread = new DailyReportHttpThread(
					handler, reqEvt);
			httpThread.start();
		}
	}

	private void startCopyScopeActivity() {
		Intent intent = new Intent(this, CopyScopeActivity.class);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_AT is handled, whatever the request code, and its "str" text is added at the
		// end of the comment.
		if (DailyUtils.RESULT_AT == resultCode) {
			String content = data.getStringExtra("str");
			commentEditText.append(content);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		DailyUtils.actList.remove(this);
	}
}
