/*
 * Shows three identifiers held by the Global singleton under the header title: the IMEI, the IMSI
 * and the series number. Tapping the header's left area closes the screen. Values are read once in
 * onCreate, so changes to them appear only when the screen is opened again.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;

public class DeveiceParamActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_deveiceparam);
		
		initView();
	}
	
    //初始化数据
  	private void initView() {
  		
  		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
  		back.setOnClickListener(this);
  		
  		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
  		title.setText("设备参数");
  		
  		TextView esn = (TextView) findViewById(R.id.tv_deveiceparam_esn);
  		esn.setText(Global.getGlobal().getIMEI());
  		
  		TextView imsi = (TextView) findViewById(R.id.tv_deveiceparam_imsi);
  		imsi.setText(Global.getGlobal().getIMSI());
  		
  		TextView eid = (TextView) findViewById(R.id.tv_deveiceparam_id);
  		eid.setText(Global.getGlobal().getSeriesNum());
  		
  	}

	@Override
	public void onClick(View v) {
		// Only the header's left area is handled, and clicks on any other view are ignored.
		switch(v.getId()){
		case R.id.cuslogin_header_left:
			this.finish();
			break;
		}
	}
}
