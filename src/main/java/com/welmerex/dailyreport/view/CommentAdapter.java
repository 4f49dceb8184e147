/*
 * Shows a list of comments, one row per CommentGetInfo: the commenter's avatar, name, relative
 * time, source device, the comment text, and a colored "name plus type" header above the quoted
 * text that was commented on. getView reuses rows through a ViewHolder stored as the row's tag.
 * Avatars load through AsyncImageLoader, and the callback finds the right row by searching the
 * public listview field for a view tagged with the comment id, so the owner must assign listview
 * before images arrive. Tapping the avatar or the reply icon starts an activity for a result, so
 * the context must be an Activity. setData swaps the whole list and redraws.
 */
package com.welmerex.dailyreport.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.PersonInfoActivity;
import com.welmerex.dailyreport.WriteCommentActivity;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CommentAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader;
	private Context mcontext;
	private ArrayList<CommentGetInfo> mdata;
	private SimpleDateFormat sdf;

	/**
	 * The list is kept by reference, not copied; getCount and getView read it directly until
	 * setData replaces it.
	 */
	public CommentAdapter(Context context, ArrayList<CommentGetInfo> data) {
		this.mcontext = context;
		mdata = data;
		// 创建对象加载 imageView
		asyncImageLoader = new AsyncImageLoader(mcontext);
		// 创建时间的SimpleDateFormat对象
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.daily_comment_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			// 头像
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.imageView_item);
			// 评论图标
			holder.daily_comment_img_comment = (ImageView) convertView
					.findViewById(R.id.daily_comment_img_comment);
			// 名字
			holder.nameTv = (TextView) convertView.findViewById(R.id.tvItemName);
			// 时间
			holder.timeTv = (TextView) convertView.findViewById(R.id.tweet_time);
			// 来源
			holder.fromTv = (TextView) convertView.findViewById(R.id.tweet_from);
			// 评论内容
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tvCommentContent);
			// 被评论名字
			holder.commentNameTv = (TextView) convertView
					.findViewById(R.id.stub_tvItemName);
			// 被评论内容
			holder.commentContentTv = (TextView) convertView
					.findViewById(R.id.tvItemSubContent);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 头像
		String path = mdata.get(position).small_commentators_pic_path;
		final String commentId = mdata.get(position).id;
		// Tagging the avatar with the comment id lets the asynchronous callback find the view
		// still showing this comment; if the row was recycled for another comment, findViewWithTag
		// misses it and the late image is dropped.
		if (!"".equalsIgnoreCase(path)) {
			holder.headImg.setTag(commentId);
			Drawable cachedImage = asyncImageLoader.loadDrawable(path,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listview
									.findViewWithTag(commentId);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null result means the image is not cached yet, so a loading placeholder shows
			// until the callback sets the real drawable.
			if (cachedImage == null) {
				holder.headImg.setImageResource(R.drawable.camera_loading);
			} else {
				holder.headImg.setImageDrawable(cachedImage);
			}
		} else {
			// Clearing the tag on a recycled row stops a pending callback for its previous comment
			// from overwriting the default portrait.
			holder.headImg.setTag(null);
			holder.headImg.setImageResource(R.drawable.daily_portrait);
		}
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext, PersonInfoActivity.class);
				it.putExtra("useid", mdata.get(position).commentators);
				it.putExtra("name", mdata.get(position).commentators_name);
				it.putExtra("smallpath",
						mdata.get(position).small_commentators_pic_path);
				// Request code 0 keeps this result apart from the reply screen's request code 1.
				it.putExtra("updatetime",
						mdata.get(position).commentators_pic_upd_time);
				((Activity) mcontext).startActivityForResult(it, 0);
			}
		});
		// 回复评论
		holder.daily_comment_img_comment
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mcontext,
								WriteCommentActivity.class);
						intent.putExtra("INFO_NAME", mdata.get(position).commentators_name);
						intent.putExtra("INFO_ID", mdata.get(position).id);
						// Type "3" marks the reply target as a comment, the same code that maps to
						// daily_comment when commented_info_type is read below.
						intent.putExtra("INFO_TYPE", "3");
						intent.putExtra("SHOW_RATINGBAR", false);
						((Activity) mcontext).startActivityForResult(intent, 1);
					}
				});

		// 名字
		holder.nameTv.setText(mdata.get(position).commentators_name);
		// 时间
		String commentTime = mdata.get(position).comment_time;
		if (commentTime != null) {
			commentTime = commentTime.trim();
		}
		// Trimming first lets padded times through; anything not exactly 19 characters, or failing
		// to parse, leaves the time text empty.
		if (commentTime != null && commentTime.length() == 19) {
			String formatStr = "";
			try {
				Date date = sdf.parse(commentTime);
				Calendar nowCalendar = Calendar.getInstance();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// DailyUtils.format turns the gap between now and the comment time into the
				// displayed text.
				formatStr = DailyUtils.format(nowCalendar, calendar);
			} catch (Exception e) {
			}
			holder.timeTv.setText(formatStr);
		} else {
			holder.timeTv.setText("");
		}
		// 来自
		int fromtype = Utils.parseToInt(mdata.get(position).terminal_type, 0);
		if (fromtype == 1) {
			holder.fromTv.setText(mcontext.getText(R.string.come_iphone));
		} else if (fromtype == 2) {
			holder.fromTv.setText(mcontext.getText(R.string.come_android));
		} else if (fromtype == 3) {
			holder.fromTv.setText(mcontext.getText(R.string.come_web));
		} else {
			holder.fromTv.setText("");
		}
		// 正文
		holder.contentTv.setText(mdata.get(position).comment_content);
		// 被评论人名字
		String commentedname = mdata.get(position).commented_name;

		String commentedType = "";
		// Codes 1 to 4 select daily report, share, comment and visit; any other code leaves the
		// type empty in the header.
		if ("1".equalsIgnoreCase(mdata.get(position).commented_info_type)) {
			commentedType = mcontext.getString(R.string.dailyreport);
		} else if ("2".equalsIgnoreCase(mdata.get(position).commented_info_type)) {
			commentedType = mcontext.getString(R.string.share);
		} else if ("3".equalsIgnoreCase(mdata.get(position).commented_info_type)) {
			commentedType = mcontext.getString(R.string.daily_comment);
		} else if ("4".equalsIgnoreCase(mdata.get(position).commented_info_type)) {
			commentedType = mcontext.getString(R.string.visit);
		}
		
		String infoText = String.format(
				mcontext.getString(R.string.comment_info), commentedname, commentedType);

		SpannableStringBuilder styleText = new SpannableStringBuilder(infoText);
		// The orange span runs from offset 2 for the length of the name, so it relies on the
		// comment_info text putting the name right after two leading characters; for a name of 3
		// characters, characters 2 to 5 are colored.
		styleText.setSpan(new ForegroundColorSpan(Color.rgb(255, 144, 0)), 2,
				commentedname.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		holder.commentNameTv.setText(styleText);
		// 被评论内容
		holder.commentContentTv.setText(mdata.get(position).commented_content);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	class ViewHolder {
		ImageView headImg;// 头像
		ImageView daily_comment_img_comment;// 评论
		TextView nameTv;// 姓名
		TextView timeTv;// 时间
		TextView fromTv;// 来源
		TextView contentTv;// 评论内容
		TextView commentNameTv;// 被评论姓名
		TextView commentContentTv;// 被评论内容
	}

	public void clearImageCache() {
		asyncImageLoader.clearImageCache();
	}

	/**
	 * Must be set by the owner before avatars load, because the image callback searches this list
	 * for the tagged view.
	 */
	public CustomListview listview;

	public void setData(ArrayList<CommentGetInfo> data) {
		mdata = data;
		notifyDataSetChanged();
	}
}
