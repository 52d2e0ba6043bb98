/*
 * Shows the help-center index: a back control and ten topic entries, all handled by one click
 * listener. onClick maps the clicked view's id to one of HelpCenterItemActivity's topic constants
 * and starts that activity with the constant in the "type" extra. The back control finishes this
 * screen instead of opening a topic.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;

public class HelpCenterActivity extends Activity implements View.OnClickListener {

	private LinearLayout lrt_go_back;
	private TextView tv_free_reg;// 免费注册
	private TextView tv_deliver_flow;
	private TextView tv_exemption_regulation;// 责任豁免细则
	private TextView tv_deliver_style;// 配送方式
	private TextView tv_acctipance_inspection;// 验货验药
	private TextView tv_deliver_time;
	private TextView tv_deliever_area;
	private TextView tv_exchange;
	private TextView tv_secret_safe;
	private TextView tv_invoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help_center_activity);
		this.init();
	}

	/**
	 * Each view looked up here gets this activity as its listener; a topic view left out of the
	 * listener calls below would still show but do nothing when tapped.
	 */
	private void init() {
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		tv_free_reg = (TextView) findViewById(R.id.tv_lrt_helpcenter_free_reg);
		tv_deliver_flow = (TextView) findViewById(R.id.tv_lrt_helpcenter_deliver_flow);
		tv_exemption_regulation = (TextView) findViewById(R.id.tv_lrt_helpcenter_exemption_regulations);
		tv_deliver_style = (TextView) findViewById(R.id.tv_lrt_helpcenter_deliver_style);
		tv_acctipance_inspection = (TextView) findViewById(R.id.tv_lrt_helpcenter_Acceptance_inspection);
		tv_deliver_time = (TextView) findViewById(R.id.tv_lrt_helpcenter_deliver_time);
		tv_deliever_area = (TextView) findViewById(R.id.tv_lrt_helpcenter_deliver_area);
		tv_exchange = (TextView) findViewById(R.id.tv_lrt_helpcenter_exchange);
		tv_secret_safe = (TextView) findViewById(R.id.tv_lrt_helpcenter_secret_safe);
		tv_invoice = (TextView) findViewById(R.id.tv_lrt_helpcenter_invoice);

		this.lrt_go_back.setOnClickListener(this);
		this.tv_free_reg.setOnClickListener(this);
		this.tv_deliver_flow.setOnClickListener(this);
		this.tv_exemption_regulation.setOnClickListener(this);
		this.tv_deliver_style.setOnClickListener(this);
		this.tv_acctipance_inspection.setOnClickListener(this);
		this.tv_deliver_time.setOnClickListener(this);
		this.tv_deliever_area.setOnClickListener(this);
		this.tv_invoice.setOnClickListener(this);
		this.tv_exchange.setOnClickListener(this);
		this.tv_secret_safe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the id is known and is dropped unused when no topic matches
		// or back was tapped.
		Intent intent = new Intent(this, HelpCenterItemActivity.class);
		// 0 means no topic: the topic constants run from 1 to 10, so 0 never collides with a real
		// topic and serves as the not-chosen marker tested after the switch.
		int n = 0;
		switch (v.getId()) {
		case R.id.tv_lrt_helpcenter_free_reg:
			n = HelpCenterItemActivity.REG;
			break;
		case R.id.tv_lrt_helpcenter_deliver_flow:
			n = HelpCenterItemActivity.FLOW;
			break;
		case R.id.tv_lrt_helpcenter_exemption_regulations:
			n = HelpCenterItemActivity.EXCEPTION_REGULATIONS;
			break;
		case R.id.tv_lrt_helpcenter_deliver_style:
			n = HelpCenterItemActivity.DELIVER_STYLE;
			break;
		case R.id.tv_lrt_helpcenter_Acceptance_inspection:
			n = HelpCenterItemActivity.ACCTPTANCE_INSPECTION;
			break;
		case R.id.tv_lrt_helpcenter_deliver_time:
			n = HelpCenterItemActivity.DELIVER_TIME;
			break;
		case R.id.tv_lrt_helpcenter_deliver_area:
			n = HelpCenterItemActivity.DELIVER_AREA;
			break;
		case R.id.tv_lrt_helpcenter_exchange:
			n = HelpCenterItemActivity.EXCHANGE;
			break;
		case R.id.tv_lrt_helpcenter_secret_safe:
			n = HelpCenterItemActivity.SECRET_SAFE;
			break;
		case R.id.tv_lrt_helpcenter_invoice:
			n = HelpCenterItemActivity.INVOICE;
			break;
		case R.id.lrt_go_back:
			this.finish();
			// return rather than break, so a finished screen skips the launch step; with n still 0
			// it would not launch anyway.
			return;
		default:
			break;
		}
		// e.g. tapping the invoice entry leaves n = 10, so the intent carries type 10 and the item
		// screen shows the invoice title and text.
		if (n != 0) {
			intent.putExtra("type", n);
			this.startActivity(intent);
		}
	}
}
