/*
 * Shows each report in a ListView row and runs a popup for commenting on a report or replying to a
 * comment. getView fills a recycled row: avatar, type label or score stars, relative time, source
 * terminal, location, up to nine thumbnails, and the comments stored for that item's id. Clicking
 * a comment icon or a comment line calls showCommentWindow. That method builds one shared
 * PopupWindow, keeps unsent drafts per target, and posts the comment on a DailyReportHttpThread.
 * The thread answers through the Handler from initHandler, which updates the score in memory, in
 * DailyReportManager and on the visible row, then asks the host activity to refresh.
 */
package com.welmerex.dailyreport.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.AtmeActivity;
import com.welmerex.dailyreport.CopyScopeActivity;
import com.welmerex.dailyreport.HomeActivity;
import com.welmerex.dailyreport.PersonInfoActivity;
import com.welmerex.dailyreport.ReportListActivity;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqPostCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostCommentInfoEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentPostInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CustomAdapter extends BaseAdapter{



	/**
	 * Host screen; it is cast to Activity to start screens for a result, and its concrete class
	 * decides how to refresh after a post.
	 */
	private Context mcontext;//显示界面
	private ArrayList<MainListItemInfo> mdata;//数据存储
	private ArrayList<CommentGetInfo> commentGetList;
	/**
	 * Set from outside; the image callbacks and the score update in the handler find row views in
	 * it by tag.
	 */
	public CustomListview listview;
	private AsyncImageLoader asyncImageLoader;
	private SimpleDateFormat sdf ;
	private PopupWindow popupWindow;
	private CustomPopupFrame popupFrame;
	private EditText commentEt;
	private RatingBar ratingBar;
	private ImageView atImg, okImg, cancelImg;
	/**
	 * Comment lists keyed by report id; getView reads them to build the comment lines under each
	 * row.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	private Handler handler;
	/**
	 * Target of the popup when it was last shown, either a MainListItemInfo or a CommentGetInfo;
	 * used to tell when the target changes so drafts can be saved and restored.
	 */
	private Object tempInfo;
	/**
	 * Unsent comment text keyed by the id of the report or comment it was typed for.
	 */
	private HashMap<String, String> commentHashMap=new HashMap<String, String>();
	/**
	 * Unsent rating bar values keyed by report id, stored only for report targets.
	 */
	private HashMap<String, Float> scoreHashMap;
	/**
	 * Row whose comment icon last opened the popup; the success handler writes the new score to
	 * this row.
	 */
	private int mPosition;
	/**
	 * Star count sent with the current post; reset to 0 each time the popup opens and set only
	 * when a report is rated, so 0 means no score change.
	 */
	private int score_rating;

	/**
	 * Takes the list without copying it, so changes made by the caller appear on the next getView
	 * or notify call.
	 */
	public CustomAdapter(Context context, ArrayList<MainListItemInfo> data) {
		mcontext = context;
		mdata = data;
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();// 评论hashmap
		scoreHashMap = new HashMap<String, Float>();// 评分hashmap
		asyncImageLoader = new AsyncImageLoader(mcontext);
		initHandler();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
	}

	/**
	 * The Handler must be created on the UI thread so the HTTP thread's reply runs there and can
	 * touch views.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (null != msg) {
					// arg1 carries the thread's outcome and what carries the event kind; a
					// successful reply of any other kind is ignored.
					switch (msg.arg1) {
					case DailyReportHttpThread.SUCC_OPERATE:
						switch (msg.what) {
						case DailyReportEvent.POSTCOMMENTINFO_EVENT:
							RspPostCommentInfoEvt rspEvt = (RspPostCommentInfoEvt) msg.obj;
							// A status of "1" means the server accepted the post; any other status
							// shows the server's reason and re-enables the send button so the user
							// can try again.
							if (rspEvt.getStatus().equals("1")) {
								Toast.makeText(mcontext, "评论成功", Toast.LENGTH_LONG)
										.show();
								dismissPopup();
								commentEt.setText("");
								//更新评分
								if (score_rating>0) {
									// score_rating is nonzero only for a report post, so mPosition
									// still points at the row whose comment icon opened the popup.
									mdata.get(mPosition).score = String
											.valueOf(score_rating);
									DailyReportManager.getInstance(mcontext)
											.UpdateMainItemScore(
													mdata.get(mPosition).id,
													String.valueOf(score_rating));
									// These tags are set in getView only for report rows with no
									// score yet, which are the only rows where the rating bar
									// could be shown.
									TextView typeTv = (TextView) listview
											.findViewWithTag("typeTv"
													+mdata.get(mPosition).id
													+ mPosition);
									typeTv.setVisibility(View.GONE);
									RatingBar scoreRatbar = (RatingBar) listview
											.findViewWithTag("scoreRatbar"
													+ mdata.get(mPosition).id
													+ mPosition);
									scoreRatbar.setVisibility(View.VISIBLE);
									scoreRatbar.setRating(score_rating);
								}
								// Each known host reloads its own data; ReportListActivity resends
								// its request instead of calling toRefresh.
								if (mcontext instanceof HomeActivity) {
									((HomeActivity)mcontext).toRefresh();
								}else if (mcontext instanceof AtmeActivity) {
									((AtmeActivity)mcontext).toRefresh();
								}else if (mcontext instanceof PersonInfoActivity) {
									((PersonInfoActivity)mcontext).toRefresh();
								}else if (mcontext instanceof ReportListActivity) {
									((ReportListActivity)mcontext).sendReq();
								}
							} else {
								Toast.makeText(mcontext, rspEvt.getReason(),
										Toast.LENGTH_LONG).show();
								okImg.setEnabled(true);
							}
							break;

						default:
							break;
						}
						break;
					// Any outcome other than success re-enables the send button that was disabled
					// when the request started.
					default:
						okImg.setEnabled(true);
						break;
					}
				}
			};
		};
	}

	/**
	 * Fills one row by position; every optional part is set or cleared in both branches because
	 * recycled rows still hold the last item's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A new row looks up its child views once and keeps them in a ViewHolder stored as the
		// row's tag; recycled rows read them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.daily_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.imageView_item);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.typeTv = (TextView) convertView.findViewById(R.id.tweet_redirect);
			holder.scoreRatbar=(RatingBar) convertView.findViewById(R.id.score_ratingBar);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tvItemContent);
			holder.imgHorSdroll = (HorizontalScrollView) convertView.findViewById(R.id.main_weibo_image);
			holder.imgLilayout = (LinearLayout) holder.imgHorSdroll.findViewById(R.id.image_line);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tvItemDate);
			holder.fromTv = (TextView) convertView.findViewById(R.id.tweet_form);
			holder.commentImg = (ImageView) convertView.findViewById(R.id.id_img_comment);
			holder.commentImg.setVisibility(View.VISIBLE);
			holder.locationRelayout = (RelativeLayout) convertView.findViewById(R.id.ll_location);
			holder.locationTv = (TextView) convertView.findViewById(R.id.tv_location_text);
			holder.commentListLinelayout = (LinearLayout) convertView.findViewById(R.id.ll_commentlist);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//显示头像
		String path=mdata.get(position).small_promu_pic_path;
		final String infoid=mdata.get(position).id;
		// The avatar view is tagged with the report id, so a late load that finds no view with
		// that tag is dropped instead of landing on a row reused for another item.
		if (!"".equalsIgnoreCase(path)) {
			holder.headImg.setTag(infoid);
			// loadDrawable returns a cached drawable at once or null, in which case a loading
			// placeholder is shown until the callback fires.
			Drawable cachedImage = asyncImageLoader.loadDrawable(path,
					new ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listview
									.findViewWithTag(infoid);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				holder.headImg.setImageResource(R.drawable.camera_loading);
			}else {
				holder.headImg.setImageDrawable(cachedImage);
			}
		}else {
			holder.headImg.setTag(null);
			holder.headImg.setImageResource(R.drawable.daily_portrait);
		}
		// Opens the author's profile unless the host already is the profile screen.
		holder.headImg.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if (!(mcontext instanceof PersonInfoActivity)) {
					Intent it = new Intent(mcontext, PersonInfoActivity.class);
					it.putExtra("useid", mdata.get(position).promulgator);
					it.putExtra("name", mdata.get(position).promu_name);
					it.putExtra("smallpath", mdata.get(position).small_promu_pic_path);
					// From ReportListActivity a fixed timestamp is passed instead of the item's
					// picture update time.
					if (mcontext instanceof ReportListActivity) {
						it.putExtra("updatetime", "1970-01-01 08:00:00");
					}else{
						it.putExtra("updatetime", mdata.get(position).promu_pic_upd_time);
					}
					((Activity)mcontext).startActivityForResult(it, 0);
				}
			}
		});
		
		holder.nameTv.setText(mdata.get(position).promu_name);
		
		// Type "1" is a daily report, shown as stars once it has a score and as an orange label
		// until then; types "2" and "4" show a label in their own color, and any other type leaves
		// the label as the recycled row had it.
		if ("1".equalsIgnoreCase(mdata.get(position).info_type)) {
			//日报已有评分时显示评分条
			int score=Utils.parseToInt(mdata.get(position).score, 0);
			holder.typeTv.setTextColor(Color.rgb(255, 144, 0));
			if (score>0) {
				holder.typeTv.setVisibility(View.GONE);
				holder.scoreRatbar.setVisibility(View.VISIBLE);
				holder.scoreRatbar.setIsIndicator(true);
				holder.scoreRatbar.setRating(score);
			}else {
				holder.typeTv.setVisibility(View.VISIBLE);
				holder.scoreRatbar.setVisibility(View.GONE);
				holder.typeTv.setText(mcontext.getString(R.string.dailyreport));
				holder.typeTv.setTag("typeTv"+mdata.get(position).id+position);
				holder.scoreRatbar.setTag("scoreRatbar"+mdata.get(position).id+position);
			}
			
		}else if ("2".equalsIgnoreCase(mdata.get(position).info_type)){
			holder.typeTv.setVisibility(View.VISIBLE);
			holder.scoreRatbar.setVisibility(View.GONE);
			holder.typeTv.setTextColor(Color.rgb(7, 149, 0));
			holder.typeTv.setText(mcontext.getString(R.string.share));
		}else if ("4".equalsIgnoreCase(mdata.get(position).info_type)){
			holder.typeTv.setVisibility(View.VISIBLE);
			holder.scoreRatbar.setVisibility(View.GONE);
			holder.typeTv.setTextColor(Color.rgb(109, 136, 187));
			holder.typeTv.setText(mcontext.getString(R.string.visit));
		}
		
		holder.contentTv.setText(mdata.get(position).content);
		String publishedTime = mdata.get(position).published_time.trim();
		
		// 19 characters is the length of the "yyyy-MM-dd HH:mm:ss" pattern parsed by sdf. Other
		// strings clear the time text.
		if (publishedTime!=null && publishedTime.length()==19) {
			
			Date date = null;
			String onPublishedTime ="";
			String formatStr ="";
			// The next item's time is compared so that two neighbours with the same timestamp show
			// a fixed label instead of a formatted time; the last row has nothing after it and
			// compares against an empty string.
			if (position+1<mdata.size()) {
				onPublishedTime = mdata.get(position+1).published_time.trim();
			}
			if(publishedTime.equals(onPublishedTime)){
				formatStr = "刚刚";
			}else{
				try {
					// If parsing or formatting throws, formatStr stays empty and the time text is
					// cleared.
					date = sdf.parse(publishedTime);
					Calendar nowCalendar = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					formatStr = DailyUtils.format(nowCalendar, calendar);
				} catch (Exception e) {
				}
			}
			holder.timeTv.setText(formatStr);
		} else {
			holder.timeTv.setText("");
		}

		// 1, 2 and 3 are iPhone, Android and web. Any other value, or one that can't be parsed,
		// clears the text.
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
		// Remembers the row for the success handler, then opens the popup with the report as
		// target.
		holder.commentImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPosition = position;
				showCommentWindow(v, mdata.get(position));
				new MainListItemInfo();
				final MainListItemInfo info = mdata.get(position);
				final String info_type = info.info_type;
			}
		});
		
		String locationStr=mdata.get(position).location_a;
		// An empty location hides the whole location block.
		if (!"".equalsIgnoreCase(locationStr)) {
			holder.locationRelayout.setVisibility(View.VISIBLE);
			holder.locationTv.setText(locationStr);
		}else {
			holder.locationRelayout.setVisibility(View.GONE);
		}
		
		
        int picSize = mdata.get(position).pictureinfoList.size();
        if (picSize > 0) {
            holder.imgHorSdroll.setVisibility(View.VISIBLE);
            // At most nine thumbnails are shown; for 12 pictures only the first 9 are used.
            if (picSize > 9) {
                picSize = 9;
            }
            //加载图片
            final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            // Builds the id and path list handed to the preview screen; image_id is the index, 0
            // to 8.
            for (int k = 0; k < picSize; k++) {
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("image_id", k + "");
                hash.put("path", mdata.get(position).pictureinfoList.get(k).picture_path);
                list.add(hash);
            }
            // Thumbnails from the recycled row's last item are removed before new ones are added.
            holder.imgLilayout.removeAllViews();
            int padding = Utils.getAnScreenWidthNum(3);
            for (int i = 0; i < picSize; i++) {
                final ImageView contentImg = new ImageView(mcontext);
                // The view id is the picture's index, and the click handler sends it as the start
                // position of the preview.
                contentImg.setId(i);
                contentImg.setPadding(padding, padding, padding, padding);
                LayoutParams lp = new LayoutParams(Utils.getAnScreenWidthNum(90),
                		Utils.getAnScreenHeightNum(60));
                contentImg.setLayoutParams(lp);
                contentImg.setScaleType(ScaleType.FIT_CENTER);
                contentImg.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "daily_main");
                        intent.putExtra("position", v.getId());
                        intent.putExtra("photolist", list);
                        intent.setClass(mcontext, CameraPreviewActivity.class);
                        intent.putExtras(bundle);
                        mcontext.startActivity(intent);
                    }
                });
                
                //显示缩略图
    			String samllPath=mdata.get(position).pictureinfoList.get(i).small_picture_path;
    			final String img_id=mdata.get(position).pictureinfoList.get(i).id;
    			// Thumbnails use the same tag and callback scheme as the avatar, keyed by picture
    			// id; a picture with no small path shows an error image.
    			if (!"".equalsIgnoreCase(samllPath)) {
    				contentImg.setTag(img_id);
    				Drawable cachedImage = asyncImageLoader.loadDrawable(samllPath,
    						new ImageCallback() {

    							public void imageLoaded(Drawable imageDrawable,
    									String imageUrl) {
    								ImageView imageViewByTag = (ImageView) listview
    										.findViewWithTag(img_id);
    								if (imageViewByTag != null) {
    									imageViewByTag.setImageDrawable(imageDrawable);
    								}
    							}
    						});
    				if (cachedImage == null) {
    					contentImg.setImageResource(R.drawable.camera_loading);
    				}else {
    					contentImg.setImageDrawable(cachedImage);
    				}
    			}else {
    				contentImg.setImageResource(R.drawable.errorimage);
    			}

                holder.imgLilayout.addView(contentImg);
            }
        } else {
            holder.imgHorSdroll.setVisibility(View.GONE);
        }
		
        //评论列表数据
        holder.commentListLinelayout.removeAllViews();
		// Comments come from the map keyed by the report id, so a report with no entry or an empty
		// list hides the comment area.
		commentGetList = commentListHasMap.get(infoid);
		if (commentGetList != null && commentGetList.size() > 0) {

			for (int i = 0; i < commentGetList.size(); i++) {
				final TextView commentText = new TextView(mcontext);
				commentText.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				SpannableStringBuilder styleText;
				final CommentGetInfo commentGetInfo = commentGetList.get(i);
				String content = commentGetInfo.comment_content;
				String commentname = commentGetInfo.commentators_name;
				String commentedname = commentGetInfo.commented_name;
				// A comment of type "3" is a reply and shows both names; other comments show only
				// the commenter's name before the text.
				if ("3".equals(commentGetInfo.commented_info_type)) {// 回复
					content = String.format(mcontext
							.getString(R.string.comment_two_say),// 格式化回复字符串，把2个人名加入到字符串中
							commentname, commentedname);
					content = content.concat(commentGetInfo.comment_content);// 拼装成完整的字符串
					styleText = new SpannableStringBuilder(content);
					styleText.setSpan(new ForegroundColorSpan(Color.rgb(0,
							153, 223)), 0, commentname.length(), 34);
					// The second name's span starts two characters after the first name ends; with
					// a commenter name of 3 characters and a replied name of 4, it covers offsets
					// 5 to 9.
					int start = commentname.length() + 2;
					int end = start + commentedname.length();
					styleText.setSpan(new ForegroundColorSpan(Color.rgb(0,
							153, 223)), start, end, 34);
				} else {
					content = String.format(mcontext
							.getString(R.string.comment_one_say), commentname);
					content = content.concat(commentGetInfo.comment_content);
					styleText = new SpannableStringBuilder(content);
					styleText.setSpan(new ForegroundColorSpan(Color.rgb(0,
							153, 223)), 0, commentname.length(), 34);
				}
				commentText.setText(styleText);
				commentText.setTextColor(Color.BLACK);
				commentText.setTextSize(11);
				// Highlights the line while pressed and clears it on release or cancel; returning
				// false lets the click listener below still fire.
				commentText.setOnTouchListener(new OnTouchListener() {
					
					
					@Override
	                public boolean onTouch(View v, MotionEvent event) {
						System.out.println("action="+event.getAction());
	                    switch ( event.getAction() )
	                    {
	                    case MotionEvent.ACTION_DOWN : 
					            	commentText.setBackgroundColor(Color.rgb(215, 226, 238));
							        break;
	                    case MotionEvent.ACTION_UP :
	                    case MotionEvent.ACTION_CANCEL :
	                    		commentText.setBackgroundColor(Color.TRANSPARENT);
							        break;
	                        default :
	                        		break;
	                    }
	                    return false;
	                }
				});
				// Clicking a comment opens the popup with that comment as target, which makes the
				// post a reply.
				commentText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showCommentWindow(v, commentGetInfo);
					}
				});
				holder.commentListLinelayout.addView(commentText);
			}
			holder.commentListLinelayout.setVisibility(View.VISIBLE);
		}else {

			holder.commentListLinelayout.setVisibility(View.GONE);
		}

		
		return convertView;
	}
	/**
	 * Delegates to the image loader so cached avatars and thumbnails are released.
	 */
	public void clearImageCache(){
		asyncImageLoader.clearImageCache();
	}

	/**
	 * Row ids are positions, so an id does not follow an item when the list is replaced.
	 */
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

	/**
	 * Replaces the list and redraws; mPosition still indexes into whatever list is current when
	 * the post reply arrives.
	 */
	public void setData(ArrayList<MainListItemInfo> data) {
		mdata = data;
		notifyDataSetChanged();
	}

	/**
	 * Only swaps the map; rows show the new comments the next time getView runs.
	 */
	public void setCommentListHasMap(
			HashMap<String, ArrayList<CommentGetInfo>> commentlistHashmap) {
		commentListHasMap = commentlistHashmap;

	}


	
	/**
	 * Child views of one row, cached so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView headImg;
		private TextView nameTv;
		private TextView typeTv;
		private RatingBar scoreRatbar;
		private TextView contentTv;
		private HorizontalScrollView imgHorSdroll;
		private LinearLayout imgLilayout;
		private TextView timeTv;
		private TextView fromTv;
		private ImageView commentImg;
		private RelativeLayout locationRelayout;
		private TextView locationTv;
		private LinearLayout commentListLinelayout;

	}

	// 显示评论的popup windown
	private void showCommentWindow(View parent, final Object info) {
		// Opens the comment popup for a report or a comment, builds it on first use, restores any
		// draft for that target and wires the send, mention and cancel buttons to this target.
		score_rating=0;
		// The popup and its child views are created once and reused; commentEt and okImg stay null
		// until this first run.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(
					R.layout.daily_layout_popup_comment, null);
			popupFrame = (CustomPopupFrame) popupView
					.findViewById(R.id.frameLayout1);
			commentEt = (EditText) popupView.findViewById(R.id.id_ed_comment);
			atImg = (ImageView) popupView.findViewById(R.id.id_img_at);
			okImg = (ImageView) popupView.findViewById(R.id.id_img_ok);
			cancelImg = (ImageView) popupView.findViewById(R.id.id_img_cancel);
			ratingBar = (RatingBar) popupView.findViewById(R.id.ratingBar);

			popupWindow = new PopupWindow(popupView,
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			// Keeps the keyboard up and resizes the popup so the input stays above it.
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
									| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupFrame.setPopWindow(popupWindow);
		// Replies never show the rating bar.
		if (info instanceof CommentGetInfo) {
			ratingBar.setVisibility(View.GONE);
			commentEt.setHint("回复"+((CommentGetInfo) info).commentators_name+":");
		}else {
			int score=Utils.parseToInt(((MainListItemInfo)info).score, 0);
			String supercode=((MainListItemInfo)info).super_code;
			String userid=ActivityUtil.getPreference(mcontext,
					DailyUtils.LOGOIN_USERID, "");
			// Rating is offered only for an unscored daily report whose super_code equals the
			// logged-in user's id.
			if (score==0 && userid.equals(supercode) && "1".equals(((MainListItemInfo)info).info_type)) {
				ratingBar.setVisibility(View.VISIBLE);
			}else {
				ratingBar.setVisibility(View.GONE);
			}
			
			commentEt.setHint("说点什么吧...");
		}

		
		// On the first show the target is only recorded; when the target changes, the text typed
		// so far, and for a report the rating too, is saved under the old target's id and the new
		// target's draft is loaded.
		if (tempInfo==null) {
			tempInfo=info;
		}else if (!tempInfo.equals(info)) {
			if (tempInfo instanceof CommentGetInfo) {
				commentHashMap.put(((CommentGetInfo)tempInfo).id, commentEt.getText().toString());
			}else {
				commentHashMap.put(((MainListItemInfo)tempInfo).id, commentEt.getText().toString());
				scoreHashMap.put(((MainListItemInfo)tempInfo).id, ratingBar.getRating());
			}
			String commentStr ;
			if (info instanceof CommentGetInfo) {
				commentStr =commentHashMap.get(((CommentGetInfo)info).id);
			}else {
				commentStr =commentHashMap.get(((MainListItemInfo)info).id);
				Float fen=scoreHashMap.get(((MainListItemInfo)info).id);
				if (fen!=null) {
					ratingBar.setRating(fen);
				}else {
					// A report with no saved rating starts at 3 stars.
					ratingBar.setRating(3);
				}
			}
			
			// A null draft clears the field; a non-empty one puts the cursor at its end.
			commentEt.setText(commentStr);
			if (commentStr != null && commentStr.length()>0) {
				commentEt.setSelection(commentStr.length());
			}
			tempInfo=info;
		}
		
		// Opens the mention picker; its result comes back to the host activity, which can pass
		// text in through setCommentAt.
		atImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mcontext, CopyScopeActivity.class);
				((Activity)mcontext).startActivityForResult(intent, 0);
			}
		});
		// 评论
		okImg.setEnabled(true);
		okImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CommentPostInfo commentPostInfo = new CommentPostInfo();
				// A report post carries the report's id and type, and a score only when the bar is
				// visible, the type is "1" and at least one star is chosen; a reply carries the
				// comment's id with type "3".
				if (info instanceof MainListItemInfo) {
					MainListItemInfo mainInfo=(MainListItemInfo) info;
					commentPostInfo.commented_info_id = mainInfo.id;
					commentPostInfo.commented_info_type = mainInfo.info_type;
					if ("1".equals(mainInfo.info_type)) {
						if (ratingBar.getVisibility()==View.VISIBLE) {
							int rating=(int)ratingBar.getRating();
							if (rating>0) {
								score_rating=rating;
								commentPostInfo.score=String.valueOf(rating);
							}
						}
					}
				}else {
					commentPostInfo.commented_info_id = ((CommentGetInfo)info).id;
					commentPostInfo.commented_info_type = "3";
				}
				// Terminal type "2" is the code getView shows as Android.
				commentPostInfo.terminal_type = "2";
				commentPostInfo.commented_content = commentEt.getText()
						.toString();
				// A post is refused only when there is neither text nor a score, so a rating alone
				// can be sent.
				if (commentPostInfo.commented_content.equals("") && score_rating==0) {
					Toast.makeText(mcontext, "请输入您的评论",
							Toast.LENGTH_LONG).show();
				} else {
					// Disabled so further taps start no more requests until the handler re-enables
					// it or the popup is shown again.
					okImg.setEnabled(false);
					ReqPostCommentInfoEvt reqEvt = new ReqPostCommentInfoEvt(
							commentPostInfo);
					DailyReportHttpThread httpThread = new DailyReportHttpThread(
							handler, reqEvt);
					httpThread.start();
					
				}
			}
		});
		// 取消
		cancelImg.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dismissPopup();
			}
		});
	}
	
	/**
	 * Appends text to the comment field; the popup must have been shown once, since commentEt
	 * exists only after that.
	 */
	public void setCommentAt(String atStr){
		commentEt.append(atStr);
	}

	//关闭popupwindow
	public void dismissPopup() {
		// Safe to call when the popup was never built or is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
