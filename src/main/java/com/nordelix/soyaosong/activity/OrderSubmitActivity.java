/*
 * Confirmation screen shown after an order is placed. It displays a delivery note, the amount and
 * the order number taken from the best_time, money and orderID extras. One button goes back to the
 * main screen's first tab. The other opens the ongoing-orders list, or login when no user is
 * signed in. Both buttons close this screen.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;

/**
 * 提交订单成功后，订单提交成功界面
 */
public class OrderSubmitActivity extends Activity implements View.OnClickListener {

	private TextView lrt_order_submit_des, order_money, order_submit_orderid;
	private Button order_submit_again_buy, order_submit_go_order;

	private String best_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submit_activity);
		best_time=getIntent().getStringExtra("best_time");
		init();
	}

	private void init() {
		lrt_order_submit_des = (TextView) findViewById(R.id.lrt_order_submit_des);
		order_money = (TextView) findViewById(R.id.order_money);
		order_submit_again_buy = (Button) findViewById(R.id.order_submit_again_buy);
		order_submit_go_order = (Button) findViewById(R.id.order_submit_go_order);
		order_submit_orderid = (TextView) findViewById(R.id.order_submit_orderid);

		order_submit_again_buy.setOnClickListener(this);
		order_submit_go_order.setOnClickListener(this);
		
		// A best_time of "0" gets the fixed 30-minute promise. Any other value, including null
		// when the extra is absent, is inserted as text into the expected-time note. Html.fromHtml
		// renders the font tag so the bracketed part shows in red.
		if("0".equals(best_time)){
			lrt_order_submit_des
			.setText(Html
					.fromHtml("您所需的药品我们已经通知附近药店为您备货,正在送货中。<font color='red'>（药店骑手将在30分钟内为您送达，请您保持手机畅通！）</font>"));
		}else{
			lrt_order_submit_des
			.setText(Html
					.fromHtml("您所需的药品我们已经通知附近药店为您备货,正在送货中。<font color='red'>（预计送达时间"+best_time+"）</font>"));
		}

		order_money.setText(getIntent().getStringExtra("money"));
		order_submit_orderid.setText(getIntent().getStringExtra("orderID"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 继续购买
		case R.id.order_submit_again_buy:
			startActivity(new Intent(this, MainFragmentActivity.class));
			// 显示首页
			MainFragmentActivity.turnToType(1);
			finish();

			break;
		// 查询订单
		case R.id.order_submit_go_order:
			// With no signed-in user, login is opened instead, with fromActivty telling it which
			// screen sent the user there.
			if (SDK.getInstance().getUser()==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("fromActivty", "OrderSubmitActivity");
				startActivity(intent);
			} else {
				startActivity(new Intent(this, OrderingActivity.class));
			}
			// Both branches call finish, so back from the next screen does not return here.
			finish();
			break;

		default:
			break;
		}
	}

}
