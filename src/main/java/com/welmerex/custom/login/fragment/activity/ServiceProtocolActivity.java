package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;

/**
 * 服务协议：显示随程序发布的协议页面 assets/cuslogin/serviceprotocol.html，点击标题栏左侧关闭。
 */
public class ServiceProtocolActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_serviceprotocol);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("服务协议");

		WebView webView = (WebView) findViewById(R.id.serviceprotocol_WebView);
		webView.loadUrl("file:///android_asset/cuslogin/serviceprotocol.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			this.finish();
			break;
		}
	}
}
