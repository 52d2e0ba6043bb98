/*
 * Shows one submitted order. getData reads the order id and order_type from the launching Intent
 * and starts ReqOrderDetailTask. A JSONObject reply is split by dealWithNetData: its order_info
 * object goes into result, and its goods_list lines go into listItem. The handler then runs
 * viewChanged, which fills the receiver, payment, totals and time views from result and gives
 * listItem to the adapter. Tapping a line opens DetailActivity for that goods_id, and the
 * buy-again button sends every line to AddCartGoodsTask before opening OrderConfirmActivity. init
 * must run before getData, because getData already writes to tv_desc and the completion views.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.OrderDetailAdapter;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddCartGoodsTask;
import com.nordelix.soyaosong.http.task.ReqOrderDetailTask;
import com.nordelix.soyaosong.util.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已提交订单详情
 * 
 */
public class OrderDetailActivity extends Activity implements
		android.view.View.OnClickListener {

	private ListView order_detail_list;
	private TextView tv_name, tv_phone, tv_address, tv_pay_method;// 收货人、收货人电话、收货地址、支付方式
	private TextView tv_total, tv_add_time;
	private TextView tv_desc, tv_complete_time, tv_complete_1;// 订单完成详情

	/**
	 * Order lines, each a map of strings under goods_id, goods_price, goods_name, goods_num and
	 * goods_image. The list is created in getData and filled by dealWithNetData, then read by the
	 * adapter, the item click handler, getGoodsNumber and the buy-again request.
	 */
	private List<Map<String, Object>> listItem;
	private OrderDetailAdapter adapter;

	/**
	 * getString reads every header field shown by viewChanged from this object, so it has to be
	 * set before the handler message is sent.
	 */
	private JSONObject result; // 存储订单详情数据
	private Handler handler;
	private Button btn_buy_again;
	
	private LinearLayout lrt_go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);

		// listItem is still null at this point; the list built in getData reaches the adapter
		// later through setDataList in viewChanged.
		adapter = new OrderDetailAdapter(this, listItem);

		createHandler();
		init();
		getData();
	}

	private void createHandler() {
		// The handler is created on the UI thread, so viewChanged runs there even though the task
		// callback triggers it; the message content is ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				viewChanged();
			};
		};
	}

	private void init() {
		order_detail_list = (ListView) findViewById(R.id.order_detail_list);

		tv_name = (TextView) findViewById(R.id.tv_order_detail_receiver);
		tv_phone = (TextView) findViewById(R.id.tv_order_detail_receiver_phone);
		tv_address = (TextView) findViewById(R.id.tv_order_detail_receiver_address);
		tv_pay_method = (TextView) findViewById(R.id.tv_order_detail_receiver_pay_method);

		tv_total = (TextView) findViewById(R.id.tv_order_detail_total);

		tv_add_time = (TextView) findViewById(R.id.tv_lrt_order_detail_activity_add);
		tv_complete_time = (TextView) findViewById(R.id.tv_lrt_order_detail_activity_complete);
		tv_desc = (TextView) findViewById(R.id.tv_lrt_order_detail_activity_desc);
		tv_complete_1 = (TextView) findViewById(R.id.order_detail_name04);

		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		btn_buy_again = (Button) findViewById(R.id.lrt_order_detail_submit);

		order_detail_list.setAdapter(adapter);
		lrt_go_back.setOnClickListener(this);
		btn_buy_again.setOnClickListener(this);
		// listview item点击事件
		order_detail_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// position indexes listItem directly, the same list handed to the adapter
						// in viewChanged, so the row and the map line up.
						String id = (String) listItem.get(position).get(
								"goods_id");
						Intent intent = new Intent(OrderDetailActivity.this,
								DetailActivity.class);
						intent.putExtra("goods_id", id);
						startActivity(intent);
					}
				});

	}

	private void getData() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("id"); // 订单id
		// A missing extra counts as ORDERED. Any value other than ORDERED or CANCELED leaves
		// tv_desc as the layout set it and keeps the completion views visible.
		int type = intent.getIntExtra("order_type", ORDERED); // 默认为已完成订单

		switch (type) {
		case ORDERED:
			tv_desc.setText("已完成订单");
			break;
		case CANCELED:
			tv_desc.setText("已取消订单");
			// A cancelled order has no completion time, so both the value view and its label are
			// hidden.
			tv_complete_time.setVisibility(View.GONE);
			tv_complete_1.setVisibility(View.GONE);

			break;
		default:
			break;
		}

		// 获取用户id
		String uid = SDK.getInstance().getPreValueByKey(this, "uid", "0");

		// A fresh list is made before the task starts, so dealWithNetData has somewhere to add
		// lines.
		listItem = new ArrayList<Map<String, Object>>();
		ReqOrderDetailTask task = new ReqOrderDetailTask(this, true,
				new ReqOrderDetailTask.RequestOrderedDetailTaskListener() {
					@Override
					public void onFinished(Object result) {
						// A String result is a message to show as it is, and no view is updated.
						if (result instanceof String) {

							showToast(String.valueOf(result));

						} else if (result instanceof JSONObject) {
							dealWithNetData(result);
							// A reply without order_info leaves nothing to show.
							if (OrderDetailActivity.this.result != null) {
								handler.sendEmptyMessage(0);
							} else {
								showToast("加载失败");
							}

						}
					}
				});

		// The arguments are the stored uid, which falls back to "0", and the order id extra, which
		// is null if absent.
		task.execute(uid, id);

	}

	protected void viewChanged() {

		adapter.setDataList(listItem);
		adapter.notifyDataSetChanged();
		tv_name.setText(getString("consignee"));
		tv_phone.setText(getString("mobile"));
		tv_address.setText(getString("address"));
		tv_pay_method.setText(getString("pay_name"));
		// For example, lines with goods_num 2 and 3 and a goods_amount of 25.00 give 商品数量总计：5
		// 件；商品金额总计25.00元.
		tv_total.setText("商品数量总计：");
		tv_total.append(getGoodsNumber() + " 件；商品金额总计");
		tv_total.append(getString("goods_amount") + "元");

		String add_time = getString("add_time");
		// add_time comes in the server's form and is converted by DateFormat.getDate.
		tv_add_time.setText(DateFormat.getDate(add_time));
		// 完成时间置空
		tv_complete_time.setText("");
	}

	/**
	 * Keeps order_info for getString and copies goods_list into listItem, renaming goods_number to
	 * goods_num and goods_thumb to goods_image. Exceptions are only logged: lines parsed before
	 * one stay, the rest are dropped, and the handler is still notified once order_info was read.
	 */
	protected void dealWithNetData(Object result) {
		if (result != null) {
			try {
				JSONObject data = (JSONObject) result;
				this.result = data.getJSONObject("order_info");

				// 处理商品列表
				JSONArray array = this.result.getJSONArray("goods_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("goods_id", obj.getString("goods_id"));
					map.put("goods_price", obj.getString("goods_price"));
					map.put("goods_name", obj.getString("goods_name"));
					map.put("goods_num", obj.getString("goods_number"));
					map.put("goods_image", obj.getString("goods_thumb"));

					listItem.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void showToast(String result) {
		SDK.getInstance().showToast(this, result);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lrt_go_back) {
			finish();
		}
		if (v.getId() == R.id.lrt_order_detail_submit) {
					// The request holds user_id, user_name, cityid (the stored city_id, else
					// APPConfig.SJZ_CITY_ID) and a goods array with one {goods_id, number} entry
					// per line, in listItem order.
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("user_id", SDK.getInstance().getUid());
						jsonObj.put("user_name", SDK.getInstance().getUser()
								.getUser_name());
						jsonObj.put("cityid", SDK.getInstance()
								.getPreValueByKey(this, "city_id", APPConfig.SJZ_CITY_ID));
						JSONArray arr = new JSONArray();
						for (Map<String, Object> map : listItem) {
							JSONObject goodsObj = new JSONObject();
							goodsObj.put("goods_id", map.get("goods_id"));
							goodsObj.put("number", map.get("goods_num"));
							arr.put(goodsObj);
						}
						jsonObj.put("goods", arr);
						AddCartGoodsTask add = new AddCartGoodsTask(this, true,
								new AddCartGoodsTask.AddCartGoodsTaskListener() {

									@Override
									public void onFinished(String result) {
										// A null reply means a network error. A reply that
										// JSONToModel cannot turn into a ResponseResult shows
										// 加载失败. Only a status with succeed == 1 moves on to
										// confirmation; anything else shows the server's
										// error_desc.
										if(result!=null){
											ResponseResult res = JSONToModel
													.getResult(result);
											if (res!=null) {
												if (res.getStatus() != null
														&& res.getStatus()
																.getSucceed() == 1) {
													Intent intent = new Intent(
															OrderDetailActivity.this,
															OrderConfirmActivity.class);
													// ArrayList and HashMap are Serializable, and the
													// values are Strings, so the whole list fits into
													// the Intent as one extra.
													intent.putExtra("goods",
															(Serializable) listItem);
													startActivity(intent);
												} else {
													SDK.getInstance()
															.showToast(
																	OrderDetailActivity.this,
																	res.getStatus()
																			.getError_desc());
												}

											} else {
												SDK.getInstance().showToast(
														OrderDetailActivity.this,
														"加载失败");
											}	
										}else{
											SDK.getInstance().showToast(
													OrderDetailActivity.this,
													"网络错误");
										}
										
									}

								});
						add.execute(jsonObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				

		}
	}

	/**
	 * Adds up goods_num over all lines, skipping missing or blank values; for example "2", " 3 "
	 * and "" give 5.
	 */
	private int getGoodsNumber() {
		String n;
		int number = 0;
		if (listItem != null) {
			for (int i = 0; i < listItem.size(); i++) {
				n = (String) listItem.get(i).get("goods_num");
				if (n != null && n.trim() != null && !n.trim().isEmpty())
					number += Integer.parseInt(n.trim());
			}
		}

		return number;
	}

	/**
	 * Returns "" when the key is missing (the JSONException is only logged) or when the value is
	 * JSON null, which org.json's getString returns as the text "null".
	 */
	public String getString(String key) {
		String str = "";
		try {
			str = result.getString(key);
			if (str == null || str.equals("null"))
				str = "";

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Values of the order_type extra; OrderedActivity also passes ORDERED to its
	 * OrderProductAdapter.
	 */
	public static final int ORDERED = 1; // 已完成
	public static final int CANCELED = 2; // 已取消
}
