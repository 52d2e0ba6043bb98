/*
 * Collects a cancellation reason from a radio group and sends it to the server. onCheckedChanged
 * keeps the checked button's text in reason, and doCancel sends uid, the order_id extra and that
 * reason to ReqCancelOrderTask. A String reply is shown as a toast; a Boolean reply opens the
 * cancelled-orders list and finishes this screen, as the close button also does.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.task.ReqCancelOrderTask;

public class OrderCancelConfrimActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup rg;
	private Button btn_confrim, btn_close;
	/**
	 * Stays null until a button is checked, which blocks submission.
	 */
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_cancel_order_reason);
		init();
	}

	private void init() {
		btn_confrim = (Button) findViewById(R.id.order_submit_cancel);
		btn_close = (Button) findViewById(R.id.order_close_cancel);
		rg = (RadioGroup) findViewById(R.id.rg_lrt_activity_cancel_order_reason);
		btn_confrim.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_submit_cancel:
			doCancel();
			break;
		case R.id.order_close_cancel:
			turnToOrderCanceledActivity();
			break;
		}
	}

	private void doCancel() {
		// Submitting with nothing checked does nothing and shows no message.
		if (reason != null) {
			String uid = SDK.getInstance().getPreValueByKey(this, "uid", "0");
			// Taken from the launching intent; it is null if the extra was not set.
			String order_id = getIntent().getStringExtra("order_id");
			new ReqCancelOrderTask(this, true,
					new ReqCancelOrderTask.ReqCancelOrderTaskListener() {
						@Override
						public void onFinished(Object result) {
							try {
								if (result instanceof String) {
									showToast(String.valueOf(result));
								} else if (result instanceof Boolean) {
									// Any Boolean reply counts as done, whatever its value.
									turnToOrderCanceledActivity();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).execute(new String[] { uid, order_id, reason });
		}
	}

	protected void showToast(String result) {
		SDK.getInstance().showToast(this, result);
	}

	private void turnToOrderCanceledActivity() {
		startActivity(new Intent(this, OrderCancelActivity.class));
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// If no view has this id, reason keeps its previous value.
		RadioButton rb = (RadioButton) findViewById(checkedId);
		if (rb != null && rb.getText() != null) {
			reason = rb.getText().toString();
		}
	}
}
