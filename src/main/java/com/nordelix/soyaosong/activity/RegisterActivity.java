/*
 * Registration screen. It collects a phone number, an SMS verification code and a password.
 * CountDownButton reads the phone field to request a registration code. On submit, checkInput
 * validates the fields locally before RegTask sends phone, password, code and city id. A succeed
 * value of 1 in the reply returns the phone and password to the caller with RESULT_OK and closes
 * the screen. Any other reply shows the server's error text or a network error toast.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.RegTask;
import com.nordelix.soyaosong.view.CountDownButton;

public class RegisterActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private LinearLayout lrt_go_back;
	// 获取验证码按钮
	private CountDownButton countDownBtn;
	// 注册页面请求码
	public static final int ACTIVITIY_REGIST = 3502;
	private CheckBox lrt_auto_login;
	private EditText reg_phone_num_ET;
	private EditText reg_verify_code_ET;
	private EditText reg_password_ET;
	// 提交注册
	private Button lrt_reg_submit;

	/**
	 * Starts registration for a result from the given activity.
	 */
	public static void RunActivity(Activity parentActivity) {
		Intent i = new Intent();
		i.setClass(parentActivity, RegisterActivity.class);
		parentActivity.startActivityForResult(i, ACTIVITIY_REGIST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		init();
	}

	private void init() {
		reg_phone_num_ET = (EditText) findViewById(R.id.reg_phone_num_ET);
		reg_verify_code_ET = (EditText) findViewById(R.id.reg_verify_code_ET);
		reg_password_ET = (EditText) findViewById(R.id.reg_password_ET);
		countDownBtn = (CountDownButton) findViewById(R.id.reg_get_verify_code_btn);
		// stopThread is called on each run of init, including the rerun from onNewIntent, before
		// the button is configured again.
		countDownBtn.stopThread();
		lrt_auto_login = (CheckBox) findViewById(R.id.lrt_auto_login);
		lrt_reg_submit = (Button) findViewById(R.id.lrt_reg_submit);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		lrt_go_back.setOnClickListener(this);
		lrt_reg_submit.setOnClickListener(this);
		// The code button takes its number from the phone field. Usage TYPE_REG marks a
		// registration code.
		countDownBtn.setMobile(reg_phone_num_ET);
		countDownBtn.setUsage(APPConfig.TYPE_REG);// 注册验证码
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_go_back:// 返回按钮
			finish();
			break;
		case R.id.lrt_reg_submit:// 注册提交按钮
			// phone and pass are final because the listener captures them for the result intent.
			final String phone = reg_phone_num_ET.getText().toString().trim();
			String veriryCode = reg_verify_code_ET.getText().toString().trim();
			final String pass = reg_password_ET.getText().toString().trim();
			// When validation fails, checkInput has already shown a toast and no request is made.
			if (checkInput(phone, veriryCode, pass)) {
				RegTask reg = new RegTask(this, true,
						new RegTask.RegTaskListener() {
							@Override
							public void onFinished(String result) {
								// A null parse result is treated as a network error.
								ResponseResult res = JSONToModel
										.getResult(result);
								if (res != null) {
									if (res.getStatus() != null
											&& res.getStatus().getSucceed()
													.intValue() == 1) {
										SDK.getInstance().showToast(
												RegisterActivity.this,
												"注册成功,请登录！");
										Intent intent = new Intent();
										intent.putExtra("phoneNum", phone);
										intent.putExtra("password", pass);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										SDK.getInstance()
												.showToast(
														RegisterActivity.this,
														res.getStatus()
																.getError_desc());
									}
								} else {
									SDK.getInstance().showToast(
											RegisterActivity.this, "网络错误");
								}
							}
						});
				// The argument order is phone, password, code, city id. The city id comes from
				// preferences and falls back to APPConfig.SJZ_CITY_ID.
				reg.execute(new String[] {
						phone,
						pass,
						veriryCode,
						SDK.getInstance().getPreValueByKey(this, "city_id",
								APPConfig.SJZ_CITY_ID) });
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Description 方法功能:检查输入内容
	 */
	private boolean checkInput(String phone, String veriryCode, String pass) {
		// Checks run in order: phone, code, password, then the agreement checkbox. Only the first
		// failure is shown. Emptiness is the only test on each field.
		boolean valid = false;
		if (phone == null || phone.length() < 1) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (veriryCode == null || veriryCode.length() < 1) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (pass == null || pass.length() < 1) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!lrt_auto_login.isChecked()) {
			Toast.makeText(this, "请勾选同意《搜药送服务协议》", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent and calling init again looks up the views and sets up the
		// listeners and code button once more.
		setIntent(intent);
		init();
	}
}
