/*
 * Shows a paged list of in-delivery orders for the user whose id is saved under the "uid"
 * preference, and switches to the delivered or cancelled order screens. onCreate asks for page 1
 * through getData, and each pull-up from PullDownView calls onMore, which asks for the next page.
 * In the task listener, an array reply is appended to the shared listItem by dealWithNetData, and
 * then mUIHandler builds the adapter on the first load or refreshes it for later pages. lrt_page
 * is the shared page counter, and it is rolled back when a later page fails.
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

/**
 * 订单页面上 配送中的订单
 */
public class OrderingActivity extends Activity implements PullDownView.OnPullDownListener,View.OnClickListener{
	/**
	 * Number of the last page requested, starting at 1. onMore raises it before each request and
	 * the failure path lowers it again.
	 */
	private int lrt_page;
	private static final int WHAT_DID_LOAD = 0;
	private static final int WHAT_DID_MORE = 1;
	private PullDownView mPullDownView;
	private ListView order_product_list;
	private List<Map<String, Object>> listItem;

	private LinearLayout lrt_go_back;
	private OrderProductAdapter lrt_adapter;
	private TextView lrt_order_ordering, lrt_order_ordered, lrt_order_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_dealing_activity);
		lrt_page=1;
		init();
		order_product_list.setFocusable(false);
		// Only the first load shows the task's progress indicator, because onMore passes false.
		getData(true,String.valueOf(lrt_page),WHAT_DID_LOAD);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		lrt_order_ordering = (TextView) findViewById(R.id.tv_order_ordering_ordering);
		lrt_order_ordered = (TextView) findViewById(R.id.tv_order_ordering_ordered);
		lrt_order_cancel = (TextView) findViewById(R.id.tv_order_ordering_cancelled);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
        mPullDownView = (PullDownView) findViewById(R.id.pdv_lrt_order_dealing_list_view);
		order_product_list = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideHeader();
		lrt_go_back.setOnClickListener(this);
		lrt_order_ordered.setOnClickListener(this);
		lrt_order_cancel.setOnClickListener(this);
		lrt_order_ordering.setOnClickListener(this);
	}

	//拉取数据
	private void getData(boolean isProgress,String page,final int pid) {
		final String uid = SDK.getInstance().getPreValueByKey(this, "uid", "0");
		final String order_sn= null;
		BaseTask task = new ReqOrderedListTask(this,isProgress,new ReqOrderedListTask.RequestOrderedListTaskListener() {
			@Override
			public void onFinished(Object result) {
				try {
					if (result instanceof String) {
						String str = String.valueOf(result);
						// A string reply that starts with "-1" marks the end of the list. Its
						// first two characters are dropped before the rest is toasted, and the
						// footer switches to its no-more state.
						if (str.startsWith("-1")) {
							str = str.substring(2);
							// 提示加载全部
							 mPullDownView.setNoMoreFooter();
						} else if (pid == WHAT_DID_MORE) {
							// A further page that failed is asked for again on the next scroll.
							lrt_page--;
							mPullDownView.notifyDidMore();
						}
						showToast(str+"");
					}else if(result instanceof JSONArray){
						// Rows are appended before the message is sent, so the handler already
						// finds the new page in listItem.
						dealWithNetData(result);
						mUIHandler.sendEmptyMessage(pid);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.execute(uid,order_sn,page,APPConfig.ORDER_DEALLING);
	}

	/**
	 * Created along with the activity, so it is bound to the looper of the thread that constructs
	 * it, and the listener's list updates run there.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_LOAD:
					// The adapter is built only here. WHAT_DID_MORE only calls
					// notifyDataSetChanged on it, so this branch must have run first.
					lrt_adapter = new OrderProductAdapter(OrderingActivity.this,order_product_list,listItem,OrderProductAdapter.ORDERING);
					order_product_list.setAdapter(lrt_adapter);
					// 提示可加载更多
					mPullDownView.enableAutoFetchMore(true, 1);
					lrt_adapter.notifyDataSetChanged();
					break;
				case WHAT_DID_MORE:
					lrt_adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;
			}
		}
	};

	//---------------- Listener-------------------//
	@Override
	public void onRefresh() {
	}
	@Override
	public void onMore() {
		// Example: after page 1, the first pull-up asks for page 2. If that reply is a failure
		// string not starting with "-1", the counter drops back to 1 and the next pull-up asks for
		// page 2 again.
		lrt_page=lrt_page+1;
		getData(false,String.valueOf(lrt_page),WHAT_DID_MORE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lrt_go_back:
				// Each tab button opens its sibling list and finishes this screen, so the order
				// screens replace one another instead of stacking.
				finish();
				break;
		   case R.id.tv_order_ordering_ordered:
			   Intent intent_order_ordered = new Intent(OrderingActivity.this,OrderedActivity.class);
			   startActivity(intent_order_ordered);
			   finish();
			   break;
		   case R.id.tv_order_ordering_cancelled:
			   Intent intent_order_cancel = new Intent(OrderingActivity.this,OrderCancelActivity.class);
			   startActivity(intent_order_cancel);
			   finish();
			   break;
		}
	}

	protected void showToast(String result){
		SDK.getInstance().showToast(this, result);
	}
	
	/**
	 * Appends one row per order to listItem, creating the list on first use, so pages build up in
	 * the order they were requested. A row keeps the order id, number, add time and amount, plus
	 * the thumbnail and name of only the first entry in "goods". A null entry stops the loop. A
	 * missing key throws JSONException, which ends that page with its earlier rows already added.
	 */
	private void dealWithNetData(Object result){
		try{
			JSONArray data  = (JSONArray)result;
			if(listItem==null){
				listItem = new ArrayList<Map<String,Object>>();
			}
			if(data!=null){
				for(int i=0;i<data.length();i++){
					JSONObject order_obj = data.getJSONObject(i);
					if(order_obj==null){
						break;
					}
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("order_id", order_obj.getString("order_id"));
					map.put("order_no", order_obj.getString("order_sn"));
					map.put("date", order_obj.getString("add_time"));
					map.put("pro_money", order_obj.getString("order_amount"));
					JSONArray good_list = order_obj.getJSONArray("goods");
					if(good_list!=null && good_list.length()>0){
						JSONObject good_obj = good_list.getJSONObject(0);
						if(good_obj!=null){
							map.put("pro_ico", good_obj.getString("goods_thumb"));
							map.put("pro_title", good_obj.getString("goods_name"));
						}
					}
					listItem.add(map); 
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
