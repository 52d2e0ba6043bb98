/*
 * Displays one help topic chosen by the integer "type" extra, using a single layout with a title,
 * a body text and two pictures. The public constants 1 to 10 are the values the help index sends;
 * show() reads the extra once during init and fills the views from string and drawable resources
 * for that topic. A click on the back control finishes the screen.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;

public class HelpCenterItemActivity extends Activity implements View.OnClickListener {
	/********
	 * 免费注册
	 */
	public static final int REG = 1;
	/********
	 * 配送流程
	 */
	public static final int FLOW = 2;
	/***********
	 * 责任豁免细则
	 */
	public static final int EXCEPTION_REGULATIONS = 3;
	/*****************
	 * 配送方式
	 */
	public static final int DELIVER_STYLE = 4;
	/******
	 * 验货验药
	 */
	public static final int ACCTPTANCE_INSPECTION = 5;
	/**********
	 * 配送时间
	 */
	public static final int DELIVER_TIME = 6;
	/**************
	 * 配送范围
	 */
	public static final int DELIVER_AREA = 7;
	/******
	 * 退换货政策
	 */
	public static final int EXCHANGE = 8;
	/***********
	 * 保密与安全
	 */
	public static final int SECRET_SAFE = 9;
	/***********
	 * 发票说明
	 */
	public static final int INVOICE = 10;

	private TextView tv_title;
	private TextView tv_content;
	/**
	 * The pictures are made visible only by the REG topic (first picture) and the FLOW topic
	 * (both); every other topic leaves their visibility as the layout set it.
	 */
	private ImageView iv_pic;
	private ImageView iv_pic2;
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help_center_content_activity);
		this.init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_lrt_helpcenter_content_title);
		tv_content = (TextView) findViewById(R.id.tv_lrt_helpcenter_content_content);
		iv_pic = (ImageView) findViewById(R.id.iv_lrt_helpcenter_content_pic);
		iv_pic2 = (ImageView) findViewById(R.id.iv_lrt_helpcenter_content_pic_2);
		ll_back = (LinearLayout) findViewById(R.id.lrt_go_back);

		// Only the back control gets a listener, so onClick needs no id check.
		ll_back.setOnClickListener(this);
		// show() must run after the lookups above because it writes into those views.
		this.show();
	}

	private void show() {
		// A missing extra gives 0, and 0 or any value outside 1 to 10 matches no case, so the
		// views keep whatever the layout gave them.
		int type = this.getIntent().getIntExtra("type", 0);
		switch (type) {
		// REG is the only topic that shows both text and a picture; the second picture stays as
		// the layout set it.
		case REG:
			tv_title.setText(this.getResources().getString(
					R.string.fred_reg_title));
			tv_content.setText(this.getResources().getString(
					R.string.fred_reg));
			iv_pic.setImageResource(R.drawable.lrt_reg);
			iv_pic.setVisibility(View.VISIBLE);
			break;
		case FLOW:
			tv_title.setText(this.getResources().getString(
					R.string.send_medicine_title));
			// The delivery flow is told by its two pictures.
			tv_content.setText("");
			iv_pic.setImageResource(R.drawable.lrt_sen_flow1);
			iv_pic2.setImageResource(R.drawable.lrt_sen_flow2);
			iv_pic.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			break;
		// From here on each topic sets only its title and body text and leaves both pictures
		// untouched.
		case EXCEPTION_REGULATIONS:
			tv_title.setText(this.getResources().getString(
					R.string.exemptionregulations_title));
			tv_content.setText(this.getResources().getString(
					R.string.exemptionregulations));
			break;
		case DELIVER_STYLE:
			tv_title.setText(this.getResources().getString(
					R.string.deliverstyle_title));
			tv_content.setText(this.getResources().getString(
					R.string.deliverstyle));
			break;
		case ACCTPTANCE_INSPECTION:
			tv_title.setText(this.getResources().getString(
					R.string.Acceptanceinspection_title));
			tv_content.setText(this.getResources().getString(
					R.string.Acceptanceinspection));
			break;
		case DELIVER_TIME:
			tv_title.setText(this.getResources().getString(
					R.string.delivertime_title));
			tv_content.setText(this.getResources().getString(
					R.string.delivertime));
			break;
		case DELIVER_AREA:
			tv_title.setText(this.getResources().getString(
					R.string.area_title));
			tv_content.setText(this.getResources().getString(
					R.string.area));
			break;
		case EXCHANGE:
			tv_title.setText(this.getResources().getString(
					R.string.exchange_title));
			tv_content.setText(this.getResources().getString(
					R.string.exchange));
			break;
		case SECRET_SAFE:
			tv_title.setText(this.getResources().getString(
					R.string.secretandsafe_title));
			tv_content.setText(this.getResources().getString(
					R.string.secretandsafe));
			break;
		case INVOICE:
			tv_title.setText(this.getResources().getString(
					R.string.invoice_title));
			tv_content.setText(this.getResources().getString(
					R.string.invoice));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Finishing on any click is correct only while the back control is the sole view that
		// registers this listener.
		this.finish();
	}
}
