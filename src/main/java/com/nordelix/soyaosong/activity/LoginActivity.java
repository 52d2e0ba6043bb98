/*
 * Runs the login screen and holds the cart-sync helper that the splash screen also calls. A submit
 * click, or an OK return from RegisterActivity carrying phone and password extras, goes through
 * doLogin: checkInput rejects empty values, then a LoginTask runs with the credentials. On success
 * the credentials are saved, the user is built into SDK and preferences, the screen finishes, and
 * getMyCart replaces the local medicine table with the server cart. When the caller marked the
 * request as coming from an order submit, OrderingActivity is opened as well.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.LoginTask;
import com.nordelix.soyaosong.http.task.MyCartTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button lrt_login_submit;
	private TextView lrt_login_register, tv_find_psw;
	private EditText login_phone_num_ET, login_password_ET;
	private LinearLayout lrt_go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		init();
	}

	/**
	 * 此方法用于初始化方法
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so the fromActivty check after login reads the
		// latest caller.
		setIntent(intent);
		// Re-running init only looks up the same views and re-attaches the same listener; it does
		// not clear any typed text.
		init();
	}

	private void init() {

		lrt_login_submit = (Button) findViewById(R.id.lrt_login_submit);
		lrt_login_register = (TextView) findViewById(R.id.lrt_login_register);
		login_phone_num_ET = (EditText) findViewById(R.id.login_phone_num_ET);
		login_password_ET = (EditText) findViewById(R.id.login_password_ET);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		tv_find_psw = (TextView) findViewById(R.id.tv_lrt_login_forget_psw);

		lrt_login_submit.setOnClickListener(this);
		lrt_login_register.setOnClickListener(this);
		lrt_go_back.setOnClickListener(this);
		this.tv_find_psw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_go_back:
			this.finish();
			break;
		case R.id.lrt_login_register:
			RegisterActivity.RunActivity(this);
			break;
		case R.id.lrt_login_submit:
			// Both fields are trimmed, so a password typed with surrounding spaces is sent and
			// saved without them.
			String phoneNum = login_phone_num_ET.getText().toString().trim();
			String password = login_password_ET.getText().toString().trim();
			doLogin(phoneNum, password);
			break;
		case R.id.tv_lrt_login_forget_psw:
			this.startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Only RESULT_OK from the register screen triggers an automatic login with the returned
		// extras; null extras are stopped by checkInput.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RegisterActivity.ACTIVITIY_REGIST:
				String phoneNum = mIntent.getStringExtra("phoneNum");
				String password = mIntent.getStringExtra("password");
				doLogin(phoneNum, password);
				break;
			}
		}
	}

	/**
	 * The parameters are final because the callback saves exactly these sent values to preferences
	 * on success.
	 */
	private void doLogin(final String phoneNum, final String password) {
		boolean canLogin = checkInput(phoneNum, password);
		if (canLogin) {
			LoginTask login = new LoginTask(LoginActivity.this, true,
					new LoginTask.LoginTaskListener() {
						@SuppressWarnings("static-access")
						@Override
						public void onFinished(String result) {
							try {
								// Three failures are told apart: a null result shows a
								// network-error toast, an unparseable result a load-failed toast,
								// and a non-success status the server's error_desc.
								if (result != null) {
									ResponseResult res = JSONToModel
											.getResult(result);
									if (res != null) {
										if (res.getStatus() != null
												&& res.getStatus().getSucceed() == 1) {
											SharedPreferences.Editor edit = PreferencesManager
													.initialize(
															LoginActivity.this)
													.edit();
											// Credentials are stored only after the server accepts
											// them; LoadingActivity reads these two keys to log in
											// at the next start.
											edit.putString("phone", phoneNum);
											edit.putString("password", password);
											JSONObject resultObj = res
													.getResult();
											// This first commit saves the credentials before any
											// getString below can throw, so they stay saved even
											// when the response lacks a user field.
											edit.commit();
											UserInfo user = new UserInfo();
											user.setUser_id(resultObj
													.getString("user_id"));
											user.setUser_name(resultObj
													.getString("user_name"));
											user.setFull_name((resultObj
													.getString("full_name")
													.equals("null") ? ""
													: resultObj
															.getString("full_name")));
											user.setEmail(resultObj
													.getString("email"));
											user.setSex(resultObj
													.getString("sex"));
											user.setIs_validated(resultObj
													.getString("is_validated"));
											user.setBirthday(resultObj
													.getString("birthday"));

											SDK.getInstance().setUser(user);
											SDK.getInstance().setUid(
													resultObj
															.getString("user_id"));
											user.setAddr_id(resultObj
													.getString("address_id"));
											user.setTel_id(resultObj
													.getString("tel_id"));
											edit.putString("uid", resultObj
													.getString("user_id"));
											edit.putString("sex",
													resultObj.getString("sex"));
											edit.putString(
													"name",
													(resultObj
															.getString("full_name")
															.equals("null") ? ""
															: resultObj
																	.getString("full_name")));
											edit.commit();

											// getJSONObject throws when "addr" is absent, and the
											// empty catch then skips the address keys.
											try {
												resultObj = resultObj
														.getJSONObject("addr");
												if (resultObj != null) {
													edit.putString("addr",
															resultObj.getString("address"));
													edit.putString("lat",
															resultObj.getString("lat"));
													edit.putString("lng",
															resultObj.getString("lng"));
													edit.commit();
												}
											} catch (Exception e) {
											}
											// finish is called before the cart reload and the
											// order redirect; the rest of this callback still
											// runs, and getIntent still returns this activity's
											// intent.
											finish();
											getMyCart(
													LoginActivity.this,
													user.getUser_id(),
													user.getUser_name(),
													SDK.getInstance()
															.getPreValueByKey(
																	LoginActivity.this,
																	"city_id",
																	APPConfig.SJZ_CITY_ID));
											// The extra key is spelled fromActivty, and a caller
											// must use exactly that spelling for the redirect to
											// OrderingActivity.
											if ("OrderSubmitActivity"
													.equals(getIntent()
															.getStringExtra(
																	"fromActivty"))) {
												Intent intent = new Intent(
														LoginActivity.this,
														OrderingActivity.class);
												startActivity(intent);
											}
										} else {
											SDK.getInstance().showToast(
													LoginActivity.this,
													res.getStatus()
															.getError_desc());
										}
									} else {
										SDK.getInstance().showToast(
												LoginActivity.this, "加载失败");
									}
								} else {
									SDK.getInstance().showToast(
											LoginActivity.this, "网络错误");
								}
							} catch (Exception e) {
								// Any exception in the success path, such as a missing JSON key,
								// ends here with a generic retry toast, while preferences already
								// committed stay saved.
								e.printStackTrace();
								SDK.getInstance().showToast(
										LoginActivity.this, "系统异常！请重试。");
							}
						}
					});
			login.execute(new String[] { phoneNum, password });
		}
	}

	/**
	 * Static so LoadingActivity can refresh the cart without an instance; the given context is
	 * used for the task and for the database calls.
	 */
	public static void getMyCart(final Context mCon, String user_id,
			String user_name, String city_id) {
		MyCartTask myCart = new MyCartTask(mCon, false,
				new MyCartTask.MyCartTaskListener() {
					@Override
					public void onFinished(String result) {
						ResponseResult res = JSONToModel.getResult(result);
						if (res != null) {
							// The local medicine table is cleared whenever a parseable response
							// arrives, before the status check, so a non-success status leaves the
							// local cart empty.
							DBManager.delMedicineAll(mCon);
							if (res.getStatus() != null
									&& res.getStatus().getSucceed() == 1) {
								try {
									JSONObject resultObj = res.getResult();
									resultObj = resultObj
											.getJSONObject("mycart");

									JSONArray resultArr = resultObj
											.getJSONArray("goods_list");
									if (resultArr != null) {
										// Each goods entry becomes one local row; price and
										// quantity arrive as strings and are parsed, e.g. "12.5"
										// and "2" give 12.5f and 2.
										for (int i = 0; i < resultArr.length(); i++) {
											resultObj = resultArr
													.getJSONObject(i);
											DBManager.addMedicine(
													resultObj
															.getString("goods_id"),
													resultObj
															.getString("goods_thumb"),
													resultObj
															.getString("goods_name"),
													Float.parseFloat(resultObj
															.getString("market_price")),
													Integer.parseInt(resultObj
															.getString("goods_number")),
													mCon);
										}
										// The count is the number of goods entries, not the sum of
										// goods_number; two entries with quantities 3 and 1 give
										// 2.
										SDK.getInstance().setCartCount(
												resultArr.length());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		myCart.execute(new String[] { user_id, user_name, city_id });
	}

	/**
	 * 此方法用于对用户输入信息进行验证
	 * 
	 * @param phone
	 * @param pass
	 * @return boolean
	 */
	private boolean checkInput(String phone, String pass) {
		// Checks stop at the first failure, so only one toast shows; the submit path trims its
		// input first, but the register path does not.
		if (phone == null || phone.length() < 1) {
			Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (pass == null || pass.length() < 1) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

}
