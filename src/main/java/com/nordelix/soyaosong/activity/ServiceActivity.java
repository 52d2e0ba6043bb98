/*
 * Shows the user service agreement laid out in service_activity and closes when the back bar is
 * tapped. onCreate makes this activity the bar's click listener, and onClick finishes the activity
 * only for that bar's id.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nordelix.soyaosong.R;

/**
 * 用户服务协议：静态文本页面，只有返回按钮
 */
public class ServiceActivity extends Activity implements View.OnClickListener {
	private LinearLayout lrt_go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_activity);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		lrt_go_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_go_back:
			finish();
			break;
		}
	}
}
