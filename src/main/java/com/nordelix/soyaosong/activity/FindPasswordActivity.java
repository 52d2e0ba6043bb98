/*
 * Runs the password-recovery screen: the user enters a phone number, gets a code through the
 * CountDownButton, types the code and taps next. The button is bound to the phone field and the
 * find-password usage type, and it reports the expected code through getCode. onClick compares
 * that code with the trimmed typed code and, on a match, opens ResetPSWActivity with the code and
 * the phone number under request 111111. onActivityResult closes this screen only when that child
 * replies with result 111110 and a true isSuccess extra.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.view.CountDownButton;

/**
 * 找回密码
 * @ClassName: FindPasswordActivity
 */
public class FindPasswordActivity extends Activity implements View.OnClickListener {

	private Button btn_next;
	private EditText et_number;
	private EditText et_code;
	private LinearLayout ll_back;
	private CountDownButton countDownBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpassword_activity);
		this.init();
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		et_number = (EditText) findViewById(R.id.et_lrt_find_psw_phone);
		et_code = (EditText) findViewById(R.id.et_lrt_find_psw_code);
		btn_next = (Button) findViewById(R.id.lrt_findpassword_next_step);
		countDownBtn = (CountDownButton) findViewById(R.id.reg_get_verify_code_btn);
		countDownBtn.stopThread();
		// The button is given the EditText itself rather than a string copied from it at this
		// moment.
		countDownBtn.setMobile(et_number);
		countDownBtn.setUsage(APPConfig.TYPE_FIND_PASS);

		this.ll_back.setOnClickListener(this);
		this.btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_findpassword_next_step:
			String code = countDownBtn.getCode();
			String u_code = this.getEditTextContent(this.et_code);
			// Nothing happens, not even a toast, when the button holds no code or the typed code
			// is empty after trimming; only a non-empty mismatch shows the error toast.
			if (code != null && u_code != null && u_code.length() > 0) {
				// The match is exact and case-sensitive against the trimmed input, e.g. typed '
				// 1234 ' becomes '1234' and matches a held '1234'.
				if (code.equals(u_code)) {
					Intent intent = new Intent(this, ResetPSWActivity.class);
					intent.putExtra("code", code);
					intent.putExtra("user_name",
							this.getEditTextContent(this.et_number));
					// Request code 111111 is the value onActivityResult checks to recognise the
					// reset screen's reply.
					this.startActivityForResult(intent, 111111);
				} else {
					showToast("验证码不正确");
				}
			}

			break;
		case R.id.lrt_go_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code is ignored, and a reply without an isSuccess extra
		// counts as false.
		if (requestCode == 111111 && resultCode == 111110) {
			boolean b = data.getBooleanExtra("isSuccess", false);
			if (b) {
				finish();
			}
		}
	}

	/**
	 * Returns the field's text trimmed of surrounding whitespace, or null when the field or its
	 * Editable is null; an empty field gives an empty string, not null.
	 */
	private String getEditTextContent(EditText et) {
		String result = null;
		if (et != null) {
			Editable ed = et.getText();
			if (ed != null) {
				String str = ed.toString();
				if (str != null)
					result = str.trim();
			}
		}
		return result;
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
