/*
 * Lets the user tick positions and jobs in two lists and returns both lists with the chosen names
 * to the activity that started it. getData takes the lists from the intent, falling back to the
 * offline database when an extra is missing or empty, and seeds the selected lists from items
 * whose check is "1". initView binds each list to an adapter, and each row click flips that item's
 * check flag and keeps the matching selected list in step. onClick on the right button puts the
 * updated lists, the quoted name strings built by arrayToString and the SharedIds passed in into
 * the result, then closes with a slide animation.
 */
package com.wellavan.lightapp.kehu.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.share.model.PositionInfo;
import com.wellavan.lightapp.kehu.share.model.ShareConfig;
import com.wellavan.lightapp.kehu.share.model.ShareManagerScreeningListAdapter;

import java.util.ArrayList;

public class ShareManagerScreeningActivity extends Activity implements
		View.OnClickListener {

	private TextView share_topbar_tv_left;
	private TextView share_topbar_tv_center;
	private TextView share_topbar_tv_right;

	private ListView share_sharemanagerscreening_lv_position;
	private ListView share_sharemanagerscreening_lv_job;

	private ShareManagerScreeningListAdapter positionadapter;
	private ShareManagerScreeningListAdapter jobadapter;

	/**
	 * Full lists shown in the two ListViews; their check flags are changed in place by row clicks
	 * and sent back as the result.
	 */
	private ArrayList<PositionInfo> positionlist;
	private ArrayList<PositionInfo> joblist;

	/**
	 * Items currently ticked; built from check "1" at start and then updated by each row click.
	 */
	private ArrayList<PositionInfo> positionselectlist;
	private ArrayList<PositionInfo> jobselectlist;

	/**
	 * Taken from the intent and returned unchanged in the result.
	 */
	private String SharedIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.share_layout_sharemanagerscreening);
		getData();
		initView();
	}

	/**
	 * Must run before initView, because the adapters are built from positionlist and joblist.
	 */
	private void getData() {
		Intent intent = getIntent();
		SharedIds = intent.getStringExtra("SharedIds");
		ArrayList<PositionInfo> intentpositionlist = (ArrayList<PositionInfo>) intent
				.getSerializableExtra("positionlist");
		ArrayList<PositionInfo> intentjoblist = (ArrayList<PositionInfo>) intent
				.getSerializableExtra("joblist");

		// A missing or empty extra both fall back to every row from the offline store, so the
		// result never reflects an empty list passed in.
		if (intentpositionlist != null && intentpositionlist.size() > 0) {
			positionlist = intentpositionlist;
		} else {
			positionlist = OfflineDataManager.getInstance(ShareManagerScreeningActivity.this).queryEmpPositionAll();
		}
		if (intentjoblist != null && intentjoblist.size() > 0) {
			joblist = intentjoblist;
		} else {
			joblist = OfflineDataManager.getInstance(ShareManagerScreeningActivity.this).queryEmpJobAll();
		}
		
		// Only the exact value "1" counts as selected here; null or any other value leaves the
		// item out.
		positionselectlist = new ArrayList<PositionInfo>();
		for(int i = 0;i < positionlist.size();i ++) {
			if(positionlist.get(i).check != null && "1".equals(positionlist.get(i).check)) {
				positionselectlist.add(positionlist.get(i));
			}
		}
		jobselectlist = new ArrayList<PositionInfo>();
		for(int i = 0;i < joblist.size();i ++) {
			if(joblist.get(i).check != null && "1".equals(joblist.get(i).check)) {
				jobselectlist.add(joblist.get(i));
			}
		}
	}

	private void initView() {
		share_topbar_tv_left = (TextView) findViewById(R.id.share_topbar_tv_left);
		share_topbar_tv_left.setOnClickListener(this);
		share_topbar_tv_center = (TextView) findViewById(R.id.share_topbar_tv_center);
		share_topbar_tv_right = (TextView) findViewById(R.id.share_topbar_tv_right);
		share_topbar_tv_right.setOnClickListener(this);
		share_topbar_tv_left.setText(getResources().getString(
				R.string.share_str_customrshare_cancle));
		share_topbar_tv_center.setText(getResources().getString(
				R.string.share_str_customrshare_select));
		share_topbar_tv_right.setText(getResources().getString(
				R.string.share_str_customrshare_ok));

		share_sharemanagerscreening_lv_position = (ListView) findViewById(R.id.share_sharemanagerscreening_lv_position);
		share_sharemanagerscreening_lv_job = (ListView) findViewById(R.id.share_sharemanagerscreening_lv_job);

		// The adapters receive these same lists, so the click handlers read them back through
		// getList.
		positionadapter = new ShareManagerScreeningListAdapter(
				ShareManagerScreeningActivity.this, positionlist);
		jobadapter = new ShareManagerScreeningListAdapter(
				ShareManagerScreeningActivity.this, joblist);

		share_sharemanagerscreening_lv_position.setAdapter(positionadapter);
		share_sharemanagerscreening_lv_job.setAdapter(jobadapter);

		share_sharemanagerscreening_lv_position
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PositionInfo item = new PositionInfo();
						ArrayList<PositionInfo> positionInfos = positionadapter.getList();
						// A null or "0" check counts as unchecked and is turned on; any other
						// value is turned off.
						if (positionInfos.get(position).check != null
								&& !"0".equals(positionInfos.get(position).check)) {
							item = positionInfos.get(position);
							item.check = "0";
							positionInfos.set(position, item);
							positionadapter.notifyDataSetChanged();
							// Removal finds the item through PositionInfo.equals; the item is the
							// same object added earlier or seeded in getData.
							positionselectlist.remove(item);
						} else {
							item = positionInfos.get(position);
							item.check = "1";
							positionInfos.set(position, item);
							positionadapter.notifyDataSetChanged();
							positionselectlist.add(item);
						}
					}
				});
		share_sharemanagerscreening_lv_job
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PositionInfo item = new PositionInfo();
						ArrayList<PositionInfo> positionInfos = jobadapter.getList();
						if (positionInfos.get(position).check != null
								&& !"0".equals(positionInfos.get(position).check)) {
							item = positionInfos.get(position);
							item.check = "0";
							positionInfos.set(position, item);
							jobadapter.notifyDataSetChanged();
							jobselectlist.remove(item);
						} else {
							item = positionInfos.get(position);
							item.check = "1";
							positionInfos.set(position, item);
							jobadapter.notifyDataSetChanged();
							jobselectlist.add(item);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_topbar_tv_left:
			back();
			break;
		case R.id.share_topbar_tv_right:
			Intent screeningresultintent = new Intent();
			// The full lists go back with their updated check flags, so the caller can pass them
			// in again next time and keep the ticks.
			screeningresultintent.putExtra("positionlist", positionlist);
			screeningresultintent.putExtra("joblist", joblist);
			screeningresultintent.putExtra("positionselect", arrayToString(positionselectlist));
			screeningresultintent.putExtra("jobselect", arrayToString(jobselectlist));
			screeningresultintent.putExtra("SharedIds", SharedIds);
			setResult(ShareConfig.SHAREMANAGER_SHAREMANAGERSCREENING_RESULT, screeningresultintent);
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the names of the items, each in single quotes and separated by commas; an empty list
	 * gives "".
	 */
	private String arrayToString(ArrayList<PositionInfo> list) {
		String result = "";
		for(int i = 0;i < list.size();i ++) {
			// Each name is put in front of what is already there, so the output is in reverse
			// order: names A then B give ",'A'" and then ",'B','A'".
			result = "," + "'" +list.get(i).name +"'"+ result;
		}
		// Removes the leading comma: ",'B','A'" becomes "'B','A'".
		if(!"".equals(result)) {
			result = result.substring(1);
		}
		return result;
	}
	
	/**
	 * Closes the screen with a slide animation; the cancel button, the OK button and the back key
	 * all end here.
	 */
	private void back() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
