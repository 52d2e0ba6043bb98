/*
 * Shows the user's cancelled orders one page at a time in a pull-down list. onCreate requests page
 * 1 with a progress indicator, and each onMore from the PullDownView requests the next page
 * through ReqOrderedListTask. A String result is shown as a toast. A JSONArray result is turned
 * into row maps, appended to the shared listItem, and then mUIHandler is messaged with the
 * request's load-or-more code. The first load must succeed before a further page can be shown,
 * since only WHAT_DID_LOAD creates the adapter. The other order tabs open their activity and
 * finish this one.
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
import com.nordelix.soyaosong.http.task.BaseTask;
import com.nordelix.soyaosong.http.task.ReqOrderedListTask;
import com.nordelix.soyaosong.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelActivity extends Activity implements PullDownView.OnPullDownListener,
		View.OnClickListener {

	private TextView lrt_order_ordering,lrt_order_ordered,lrt_order_cancel;
	
	private ListView order_product_list;
	private PullDownView mPullDownView;
	/**
	 * Last page number requested: 1 after onCreate, raised before each further request and lowered
	 * again when that request returns a plain message.
	 */
	private int lrt_page;
	private OrderProductAdapter lrt_adapter;
	private LinearLayout lrt_go_back;
	/**
	 * Created on the first JSONArray result and only appended to afterwards, so each page adds to
	 * the rows of earlier ones.
	 */
	private List<Map<String, Object>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordere_cancelled_activity);
		lrt_page = 1;
		init();
		// The first request shows progress and is tagged WHAT_DID_LOAD so the handler builds the
		// adapter.
		getData(true, String.valueOf(lrt_page), WHAT_DID_LOAD);
	}

	private void init() {
		lrt_order_ordering = (TextView) findViewById(R.id.lrt_order_cancelled_ordering);
		lrt_order_ordered = (TextView) findViewById(R.id.lrt_order_cancelled_completed);
		lrt_order_cancel = (TextView) findViewById(R.id.lrt_order_cancelled_cancelled);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);

		mPullDownView = (PullDownView) findViewById(R.id.pdv_lrt_order_cancelled_list_view);
		order_product_list = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideHeader();

		lrt_go_back.setOnClickListener(this);
		lrt_order_ordering.setOnClickListener(this);
		lrt_order_ordered.setOnClickListener(this);
		lrt_order_cancel.setOnClickListener(this);

	}

	private void getData(boolean isProgress, String page, final int pid) {
		// Falls back to "0" when no uid is stored.
		String uid = SDK.getInstance().getPreValueByKey(this, "uid", "0");
		String order_sn = null;

		// pid is captured so the callback can tell a first load from a further page.
		BaseTask task = new ReqOrderedListTask(this, isProgress,
				new ReqOrderedListTask.RequestOrderedListTaskListener() {
					@Override
					public void onFinished(Object result) {

						try {
							if (result instanceof String) {
								String s = String.valueOf(result);
								// a "-1" prefix marks that there are no more pages
								if (s.startsWith("-1")) {
									// Only the two marker characters are removed, so "-1No more"
									// becomes "No more" before it is shown.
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
								// Rows are appended before the message is sent, so the handler
								// always sees the new page.
								mUIHandler.sendEmptyMessage(pid);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		// Order is uid, order_sn (always null here), page, ORDER_CANCELLED; the adapter is given
		// the matching CANCELED.
		task.execute(new String[] { uid, order_sn, page,APPConfig.ORDER_CANCELLED });
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onMore() {
		// Pre-increment: after page 1, this asks for "2", and a failed reply puts lrt_page back to
		// 1.
		getData(false, String.valueOf(++lrt_page), WHAT_DID_MORE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_go_back:
			finish();
			break;
		case R.id.lrt_order_cancelled_ordering:
			startActivity(new Intent(this, OrderingActivity.class));
			finish();
			break;

		case R.id.lrt_order_cancelled_completed:
			startActivity(new Intent(this,OrderedActivity.class));
			finish();
			break;
		}

	}

	private void dealWithNetData(Object result) {
		JSONArray array;
		try {
			array = (JSONArray) result;
			if(listItem == null){
				listItem = new ArrayList<Map<String, Object>>();
			}
			if (array!=null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject order_obj = array.getJSONObject(i);
					if(order_obj==null){
						// A null element stops the loop; rows added before it stay in listItem.
						return;
					}
					Map<String, Object> map = new HashMap<String, Object>();
					// Server keys are renamed to the keys the adapter reads, for example order_sn
					// becomes order_no.
					map.put("order_id", order_obj.getString("order_id"));
					map.put("order_no", order_obj.getString("order_sn"));
					map.put("date", order_obj.getString("add_time"));
					map.put("pro_money", order_obj.getString("order_amount"));
					JSONArray goods = order_obj.getJSONArray("goods");
					// Only the first product supplies the icon and title; an order with no goods
					// gets a row without pro_ico and pro_title.
					if(goods!=null&&goods.length()>0){
						JSONObject good_obj = goods.getJSONObject(0);
						if(good_obj!=null){
							map.put("pro_ico", good_obj.getString("goods_thumb"));
							map.put("pro_title", good_obj.getString("goods_name"));
						}
					}
					listItem.add(map);
					
				}
			}
		} catch (JSONException e) {
			// A missing key makes getString throw, which drops the row being built and the rest of
			// the array. The caller still sends its handler message.
			e.printStackTrace();
		}
	}

	protected void showToast(String result) {
		SDK.getInstance().showToast(this, result);
	}

	private static final int WHAT_DID_LOAD = 0;
	private static final int WHAT_DID_MORE = 1;

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD:
				// The adapter is created only here, in cancelled-order mode, over the shared
				// listItem.
				lrt_adapter = new OrderProductAdapter(OrderCancelActivity.this,order_product_list, listItem, OrderDetailActivity.CANCELED);
				order_product_list.setAdapter(lrt_adapter);
				mPullDownView.enableAutoFetchMore(true, 1);
				lrt_adapter.notifyDataSetChanged();
				break;
			case WHAT_DID_MORE:
				// Needs the adapter from an earlier successful load; the new rows are already in
				// listItem.
				lrt_adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;

			}

		}
	};

}
