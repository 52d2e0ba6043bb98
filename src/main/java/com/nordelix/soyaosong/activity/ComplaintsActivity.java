/*
 * Shows a static complaints page whose only handled control is the back layout, which closes the
 * activity.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nordelix.soyaosong.R;

public class ComplaintsActivity extends Activity implements View.OnClickListener{
	private LinearLayout lrt_go_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaints_activity);
		//初始化控件
		init();
	}
	private void init() {
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		//返回按钮的点击事件
		lrt_go_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back view is routed here, so the single case simply finishes the screen.
		switch (v.getId()) {
		//返回按钮
		case R.id.lrt_go_back:
			finish();
			break;
		}
	}

}
