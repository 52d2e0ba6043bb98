/*
 * Shows the user's completed orders page by page inside a PullDownView. onCreate asks for page 1,
 * and each onMore raises lrt_page and asks for the next. A JSONArray reply is appended to listItem
 * by dealWithNetData, and mUIHandler then either builds the adapter (WHAT_DID_LOAD) or refreshes
 * it and ends the footer load (WHAT_DID_MORE). A String reply is shown as a toast, and a "-1"
 * prefix marks that no more pages exist. The tab views switch to the ongoing or cancelled lists
 * and close this screen.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.OrderProductAdapter;
import com.nordelix.soyaosong.http.task.ReqOrderedListTask;
import com.nordelix.soyaosong.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 已完成订单
 */
public class OrderedActivity extends Activity implements
		PullDownView.OnPullDownListener, View.OnClickListener {

	/**
	 * Each map holds order_id, order_no, date, pro_money and, when the order has goods, pro_ico
	 * and pro_title. The list grows across pages and is never cleared.
	 */
	private List<Map<String, Object>> listItem; // 装订单列表集合

	// 订单列表
	private ListView order_product_list;
	private OrderProductAdapter lrt_adapter;

	// 分页
	private int lrt_page;

	// 导航栏
	private TextView lrt_order_ordering, lrt_order_ordered, lrt_order_cancel;
	private LinearLayout lrt_go_back;

	private PullDownView mPullDownView;

	/**
	 * These values are also the pid passed to getData and sent back as the message's what.
	 */
	private static final int WHAT_DID_LOAD = 0;

	private static final int WHAT_DID_MORE = 1;

	// 消息句柄
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD:

				// The adapter is built only on the first load. Later pages are added to the same
				// listItem, so notifyDataSetChanged is enough to show them.
				lrt_adapter = new OrderProductAdapter(
						OrderedActivity.this, order_product_list,
						listItem, OrderDetailActivity.ORDERED);
				order_product_list.setAdapter(lrt_adapter);

				mPullDownView.enableAutoFetchMore(true, 1);
				
				lrt_adapter.notifyDataSetChanged();

				break;
			case WHAT_DID_MORE:
				// This relies on lrt_adapter from an earlier WHAT_DID_LOAD.
				lrt_adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordered_activity);

		// Pages are numbered from 1.
		lrt_page = 1;

		init();
		getData(true,String.valueOf(lrt_page),WHAT_DID_LOAD);
		
		order_product_list.setFocusable(false);

	}

	private void init() {
		lrt_order_ordering = (TextView) findViewById(R.id.lrt_order_ordering);
		lrt_order_ordered = (TextView) findViewById(R.id.lrt_order_ordered);
		lrt_order_cancel = (TextView) findViewById(R.id.lrt_order_cancel);

		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		mPullDownView = (PullDownView) findViewById(R.id.pdv_lrt_order_ordered_list_view);
		
		order_product_list = mPullDownView.getListView();
		
		mPullDownView.setOnPullDownListener(this);

		mPullDownView.setHideHeader();
		
		lrt_go_back.setOnClickListener(this);
		lrt_order_ordering.setOnClickListener(this);
		lrt_order_ordered.setOnClickListener(this);
		lrt_order_cancel.setOnClickListener(this);
	}

	/**
	 * pid is the message sent after a successful parse: WHAT_DID_LOAD for page 1, WHAT_DID_MORE
	 * for later pages. order_type ORDER_COMPLETED asks for completed orders.
	 */
	private void getData(boolean isProgress,String page,final int pid) {
		String uid = SDK.getInstance().getPreValueByKey(this, "uid", "0");
		String order_type = APPConfig.ORDER_COMPLETED;

		ReqOrderedListTask task = new ReqOrderedListTask(this, isProgress,
				new ReqOrderedListTask.RequestOrderedListTaskListener() {

					@Override
					public void onFinished(Object result) {
						try {
							if (result instanceof String) {

								String s = String.valueOf(result);

								// The marker is removed before the toast, so "-1 done" shows as
								// "done", and the footer switches to its no-more state.
								if (s.startsWith("-1")) {
									s = s.substring(2);

									mPullDownView.setNoMoreFooter();
								} else if (pid == WHAT_DID_MORE) {
									// A further page that failed is asked for again on the next scroll.
									lrt_page--;
									mPullDownView.notifyDidMore();
								}

								showToast(s);

							} else if (result instanceof JSONArray) {
								dealWithNetData(result);
								mUIHandler.sendEmptyMessage(pid);

							}
						} catch (Exception e) {
							// Any exception in the callback is only logged, and no message reaches
							// mUIHandler.
							e.printStackTrace();
						}
					}
				});


		// The arguments are the stored uid (default "0"), null in the second slot, the page number
		// as text, and the completed-orders type.
		task.execute(uid, null, page, order_type);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.lrt_go_back:
			finish();
			break;

		case R.id.lrt_order_ordering:
			startActivity(new Intent(this, OrderingActivity.class));
			finish();
			break;

		case R.id.lrt_order_cancel:
			startActivity(new Intent(this, OrderCancelActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	protected void showToast(String result) {
		SDK.getInstance().showToast(this, result);
	}
	
	
	private void dealWithNetData(Object result) {

		try {
			JSONArray array = (JSONArray) result;
			if (listItem == null) {
				listItem = new ArrayList<Map<String, Object>>();
			}

			if (array != null) {

				for (int i = 0; i < array.length(); i++) {

					JSONObject order_obj = array.getJSONObject(i);

					if (order_obj == null) {
						return;
					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("order_id", order_obj.getString("order_id"));
					map.put("order_no", order_obj.getString("order_sn"));
					map.put("date", order_obj.getString("add_time"));

					map.put("pro_money", order_obj.getString("order_amount"));

					// If "goods" is missing, the JSONException ends parsing for this page; orders
					// added before it stay, and the handler message is still sent. Only the first
					// goods entry supplies the icon and title, and an empty array leaves both keys
					// absent.
					JSONArray goods = order_obj.getJSONArray("goods");

					JSONObject good_obj = null;

					if (goods != null && goods.length() > 0) {
						good_obj = goods.getJSONObject(0);
						if (good_obj != null) {
							map.put("pro_ico",
									good_obj.getString("goods_thumb"));
							map.put("pro_title",
									good_obj.getString("goods_name"));
						}
					}

					listItem.add(map);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}	
	

	/**
	 * Pull-to-refresh does nothing; the list only grows through onMore.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		// The page is raised before the request, and the callback lowers it again if a later page
		// fails.
		++lrt_page;
		getData(false,String.valueOf(lrt_page), WHAT_DID_MORE);
	}
}
