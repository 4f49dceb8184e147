/*
 * Opens the visit detail screen: it inflates the layout, sets the top-bar title, hides the right
 * top-bar view and looks up each detail text view. The views cover customer, location, arrival,
 * leave and visit times, order report and summary. No text is written into these views and no
 * listener is attached here.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;

/**
 * 〈销售拜访详情 类〉
 */
public class CMVisitDetailsActivity extends Activity{

	private TextView topBar_tv_left;
	private TextView topBar_tv_center;
	private TextView topBar_tv_right;
	
	private TextView cm_visitdetails_tv_customer;
	private TextView cm_visitdetails_tv_location;		
	private TextView cm_visitdetails_tv_cometime;
	private TextView cm_visitdetails_tv_leavetime;
	private TextView cm_visitdetails_tv_visittime;
	
	private TextView cm_visitdetails_tv_orderreport;
	private TextView cm_visitdetails_tv_visitsummary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_visitdetails);
		initView();
	}
	
	/**
	 * Must run after setContentView, since each findViewById searches the layout that call
	 * inflated.
	 */
	private void initView(){
		topBar_tv_left =(TextView) findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_center=(TextView) findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_right=(TextView) findViewById(R.id.customer_topbar_tv_right);
		
		topBar_tv_center.setText(R.string.cm_str_visitdetails);
		topBar_tv_right.setVisibility(View.GONE);
		
		cm_visitdetails_tv_customer=(TextView) findViewById(R.id.cm_visitdetails_tv_customer);
		cm_visitdetails_tv_location=(TextView) findViewById(R.id.cm_visitdetails_tv_location);
		cm_visitdetails_tv_cometime=(TextView) findViewById(R.id.cm_visitdetails_tv_cometime);
		cm_visitdetails_tv_leavetime=(TextView) findViewById(R.id.cm_visitdetails_tv_leavetime);
		cm_visitdetails_tv_visittime=(TextView) findViewById(R.id.cm_visitdetails_tv_visittime);
		
		cm_visitdetails_tv_orderreport=(TextView) findViewById(R.id.cm_visitdetails_tv_orderreport);
		cm_visitdetails_tv_visitsummary=(TextView) findViewById(R.id.cm_visitdetails_tv_visitsummary);
	}
}
