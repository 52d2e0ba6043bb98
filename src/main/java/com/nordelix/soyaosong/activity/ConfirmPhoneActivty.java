/*
 * Collects a phone number for buying without logging in, then chains two requests. NoLoginBuyTask
 * sends the phone and city id and returns a users object, and addCart sends the goods from the
 * "goods" intent extra to that user's cart. On success the user's sex and name are saved to
 * preferences, and ShippingAddressActivity is started with the user details, a "fromActivity"
 * marker and the same goods list. The cart request runs only after the first request succeeds,
 * because it needs the server-issued user_id.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddCartGoodsTask;
import com.nordelix.soyaosong.http.task.NoLoginBuyTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.Verify;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机Activity
 *
 */
public class ConfirmPhoneActivty extends Activity implements View.OnClickListener{
	
	private EditText confirm_phone_num_ET;
	private Button lrt_confirm_phone_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_phone_activty);
		init();
	}
	private void init() {
		//绑定控件
		confirm_phone_num_ET = (EditText) findViewById(R.id.confirm_phone_num_ET);
		lrt_confirm_phone_submit = (Button) findViewById(R.id.lrt_confirm_phone_submit);
		//点击事件
		lrt_confirm_phone_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent unless Verify.checkMobile accepts the text; getText() + "" turns the
		// field's contents into a String.
		switch (v.getId()) {
		//提交
		case R.id.lrt_confirm_phone_submit:
			//获取用户电话号码
			final String user_name = confirm_phone_num_ET.getText() + "";
			//验证信息
			if (Verify.checkMobile(this, user_name)) {
				//非登陆购买，传入电话号码和城市ID，调用网络接口
				NoLoginBuyTask buyTask = new NoLoginBuyTask(this, true, new NoLoginBuyTask.NoLoginBuyTaskListener() {
					@Override
					public void onFinished(String result) {
						if (result != null) {
							//解析服务器返回的result
							final ResponseResult res = JSONToModel.getResult(result);
							if (res != null) {
								if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
									try {
										// The users object supplies user_id, which is stored
										// through SDK.setUid before the cart request. A missing
										// key throws and is only logged, so nothing further
										// happens.
										JSONObject userObj = res.getResult().getJSONObject("users");
										SDK.getInstance().setUid(userObj.getString("user_id"));
										// The goods extra is cast unchecked to a list of maps, and
										// each map needs goods_id and goods_num.
										addCart(userObj, user_name, (List<Map<String, Object>>) getIntent().getSerializableExtra("goods"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								else {
									SDK.getInstance().showToast(ConfirmPhoneActivty.this, res.getStatus().getError_desc());
								}
							}else {
								SDK.getInstance().showToast(ConfirmPhoneActivty.this, "加载失败");
							}
						}else {
							SDK.getInstance().showToast(ConfirmPhoneActivty.this, "网络错误");
						}
					}
				});
				// Sent as phone number then city id, with the city falling back to
				// APPConfig.SJZ_CITY_ID.
				buyTask.execute(new String[]{
						user_name,
						SDK.getInstance().getPreValueByKey(this, "city_id", APPConfig.SJZ_CITY_ID)
				});
			}
			break;
		}
	}
	
	
	/**
	 * 
	 * @param userObj userObj里面有sex    name
	 */
	private void addCart(final JSONObject userObj, final String user_name, List<Map<String, Object>> goods) {
		// Builds one JSON body with user_id, user_name, cityid and a goods array whose entries
		// rename goods_num to number. For example, goods_id 12 with goods_num 2 becomes
		// {"goods_id":12,"number":2}.
		JSONObject jsonObj = new JSONObject();
		try {
			//设置参数
			jsonObj.put("user_id", userObj.getString("user_id"));
			jsonObj.put("user_name", user_name);
			jsonObj.put("cityid", SDK.getInstance().getPreValueByKey(this, "city_id", APPConfig.SJZ_CITY_ID));
			JSONArray arr = new JSONArray();
			for (Map<String, Object> map : goods) {
				JSONObject goodsObj = new JSONObject();
				goodsObj.put("goods_id", map.get("goods_id"));
				goodsObj.put("number", map.get("goods_num"));
				arr.put(goodsObj);
			}
			jsonObj.put("goods", arr);
			//添加购物车联网请求的回调方法
			AddCartGoodsTask add = new AddCartGoodsTask(this, true, new AddCartGoodsTask.AddCartGoodsTaskListener() {
				//请求网络的回调方法
				@Override
				public void onFinished(String result) {
					// finish() runs after every branch below, so this screen also closes when the
					// request fails.
					if (result != null) {
						//将返回的结果转化成Model类，方便取值
						final ResponseResult res = JSONToModel.getResult(result);
						if (res != null) {
							if (res.getStatus() != null&& res.getStatus().getSucceed() == 1) {
								//返回码为1，跳转到配送地址界面
								Intent intent = new Intent(ConfirmPhoneActivty.this,ShippingAddressActivity.class);
								Bundle b = new Bundle();
								try {
									SharedPreferences.Editor edit = PreferencesManager
											.initialize(
													ConfirmPhoneActivty.this)
											.edit();
									//保存用户信息
									edit.putString("sex", userObj.getString("sex"));
									// A full_name of the literal text "null" is saved as an empty
									// name, while the bundle below still passes the raw value.
									edit.putString("name", "null".equals(userObj.getString("full_name")) ? "" : userObj.getString("full_name"));
									// commit() writes synchronously, so the saved sex and name are
									// on disk before ShippingAddressActivity starts.
									edit.commit();
									b.putString("user_id",userObj.getString("user_id"));
									b.putString("user_name",user_name);
									b.putString("full_name",userObj.getString("full_name"));
									b.putString("sex", userObj.getString("sex"));
									b.putString("is_validated",userObj.getString("is_validated"));
									//传递用户信息和uid等
									intent.putExtras(b);
									//标记来源界面
									intent.putExtra("fromActivity", "ConfirmPhoneActivty");
									//传递要购买的商品的信息
									intent.putExtra("goods", getIntent().getSerializableExtra("goods"));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								SDK.getInstance().showToast(ConfirmPhoneActivty.this, res.getStatus().getError_desc());	
							}
						}else {
							SDK.getInstance().showToast(ConfirmPhoneActivty.this, "加载失败");
						}
					}else {
						SDK.getInstance().showToast(ConfirmPhoneActivty.this, "网络错误");
					}
					//结束本Activity
					finish();
				}
			});
			//请求网络
			add.execute(new String[]{
					jsonObj.toString()
			});
		} catch (JSONException e1) {
			// An error while building the JSON is only logged, so no request is sent and the
			// screen stays open.
			e1.printStackTrace();
		}
	}

}
