/*
 * Shows the splash screen, starts startup work, and moves on after about two seconds. If a phone
 * and password are saved in preferences it logs in with a LoginTask and, on success, fills the
 * shared SDK user, writes user and address fields to preferences, and reloads the cart from the
 * server; otherwise the cart count comes from the local medicine table. An InstalTask is also run
 * with no arguments and an empty callback. A background thread counts 100 steps of 20 ms, then
 * opens the welcome screen when no city is saved or the main screen when one is.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.InstalTask;
import com.nordelix.soyaosong.http.task.LoginTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

	/**
	 * Kept in a field so onDestroy can interrupt the countdown.
	 */
	private Thread loadThread;

	/**
	 * Start value of the progress loop; nothing in this class changes it, so the loop always runs
	 * its full 100 steps.
	 */
	private int currentPercent = 0;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);

		sp = PreferencesManager.initialize(this);

		String user_name = sp.getString("phone", null);
		String password = sp.getString("password", null);

		// Both credentials must be present; a saved phone without a password takes the local
		// cart-count path instead.
		if (user_name != null && password != null) {
			LoginTask login = new LoginTask(this, false,
					new LoginTask.LoginTaskListener() {
						@SuppressWarnings("static-access")
						@Override
						public void onFinished(String result) {
							try {
								ResponseResult res = JSONToModel
										.getResult(result);
								if (res != null) {
									if (res.getStatus() != null
											&& res.getStatus().getSucceed() == 1) {
										JSONObject resultObj = res.getResult();
										UserInfo user = new UserInfo();
										user.setUser_id(resultObj
												.getString("user_id"));
										user.setUser_name(resultObj
												.getString("user_name"));
										// The server may send the literal string "null" for
										// full_name; it is stored as an empty string instead, here
										// and in the "name" preference.
										user.setFull_name((resultObj
												.getString("full_name")
												.equals("null") ? ""
												: resultObj
														.getString("full_name")));
										user.setEmail(resultObj
												.getString("email"));
										user.setSex(resultObj.getString("sex"));
										user.setIs_validated(resultObj
												.getString("is_validated"));
										user.setBirthday(resultObj
												.getString("birthday"));

										SDK.getInstance().setUser(user);
										SDK.getInstance().setUid(
												resultObj.getString("user_id"));
										SharedPreferences.Editor edit = PreferencesManager
												.initialize(LoadingActivity.this)
												.edit();
										edit.putString("uid",
												resultObj.getString("user_id"));
										edit.putString("sex",
												resultObj.getString("sex"));
										edit.putString("name", (resultObj
												.getString("full_name")
												.equals("null") ? ""
												: resultObj
														.getString("full_name")));
										edit.commit();

										// address_id and tel_id are set on the user after setUser
										// and the first commit, and they are not written to
										// preferences.
										user.setAddr_id(resultObj
												.getString("address_id"));
										user.setTel_id(resultObj
												.getString("tel_id"));
										// optJSONObject returns null when "addr" is absent, so an
										// account without an address skips the location keys
										// instead of failing.
										resultObj = resultObj
												.optJSONObject("addr");

										if (resultObj != null) {
											edit.putString("addr",
													resultObj
															.getString("address"));
											edit.putString("lat",
													resultObj.getString("lat"));
											edit.putString("lng",
													resultObj.getString("lng"));
											edit.commit();
										}

										LoginActivity
												.getMyCart(
														LoadingActivity.this,
														user.getUser_id(),
														user.getUser_name(),
														SDK.getInstance()
																.getPreValueByKey(
																		LoadingActivity.this,
																		"city_id",
																		APPConfig.SJZ_CITY_ID));

									}
								}
							} catch (Exception e) {
								// getString throws on any missing key, which abandons the rest of
								// this save; startup still continues because the countdown thread
								// runs independently.
								e.printStackTrace();
							}
						}
					});
			login.execute(new String[] { user_name, password });
		} else {
			List<Map<String, Object>> data = DBManager
					.getMedicineData(LoadingActivity.this);
			// Without saved credentials the badge count is the number of rows in the local
			// medicine table, or 0 when the query returns null.
			SDK.getInstance().setCartCount(data != null ? data.size() : 0);
		}
		InstalTask instal = new InstalTask(this, false,
				new InstalTask.InstalTaskListener() {

					@Override
					public void onFinished(String result) {

					}
				});
		instal.execute(new String[0]);
		// The countdown starts at once and does not wait for the login, cart or install tasks, so
		// the next screen can open before they finish.
		loading();
	}

	private void loading() {
		loadThread = new Thread() {

			@Override
			public void run() {
				// With currentPercent at 0, 100 sleeps of 20 ms give roughly 2 seconds before
				// moving on.
				int i = currentPercent;
				for (; i < 100; i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt leaves the loop with i below 100, so the check below skips
						// opening the next screen.
						break;
					}
				}
				if (i == 100) {
					gotoNextActivity();
				}
				super.run();
			}
		};
		loadThread.start();
	}

	private void gotoNextActivity() {
		sp = PreferencesManager.initialize(this);
		// The saved city_name decides the route: null goes to WelcomeActivity and any value goes
		// to MainFragmentActivity.
		String city = sp.getString("city_name", null);

		DBManager.CreateCityColumn();
		Intent intent = new Intent();
		if (city == null) {
			intent.setClass(LoadingActivity.this, WelcomeActivity.class);
		} else {
			intent.setClass(LoadingActivity.this, MainFragmentActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Finishing removes the splash screen, so Back from the next screen does not return here.
		finish();

	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// A splash screen left before loading ends starts no next screen.
		loadThread.interrupt();
	}
}
