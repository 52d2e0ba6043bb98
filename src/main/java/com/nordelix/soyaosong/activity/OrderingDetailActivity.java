/*
 * Loads one order, picked by the "id" intent extra, and fills the detail screen with its goods,
 * amounts, times, consignee and payment fields. getData sends the request, and a JSONObject reply
 * goes to dealWithNetData. That method rebuilds listItem, stores the "order_info" object in result
 * and parses the shipping and pay statuses. The listener then posts message 0, so freshViews
 * copies everything into the views. getString reads from result, so freshViews needs result to be
 * set. Cancelling goes through the submit button and goes ahead only when both statuses are 0.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.OrderingAdapter;
import com.nordelix.soyaosong.http.task.BaseTask;
import com.nordelix.soyaosong.http.task.ReqOrderDetailTask;
import com.nordelix.soyaosong.util.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingDetailActivity extends Activity implements View.OnClickListener{
	private LinearLayout lrt_go_back;
	private TextView lrt_order_ordering, lrt_order_ordered, lrt_order_cancel;
	private ListView order_product_list;
	private TextView tv_number;
	private TextView tv_total_value;
	private TextView tv_order_sn;
	private TextView tv_order_add_time;
	private TextView tv_order_reach_time;
	private TextView tv_order_add_time_hour;
	private TextView tv_order_dispatching_hour;
	private TextView tv_consignee;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_reach_time;
	private TextView tv_pay_style;
	private TextView tv_invoice_info;
	private TextView tv_vip_card;
	private OrderingAdapter adapter;
	private List<Map<String,Object>> listItem;
	/**
	 * The "order_info" object of the last reply, read by getString and cancelOrder.
	 */
	private JSONObject result;
	private Handler handler;
	/**
	 * Parsed from order_info. -1 means no reply has supplied a value yet.
	 */
	private int shipping_status = -1;	
	private int pay_status = -1;
	/**配送中描述**/
	private TextView lrt_ordering_order_des;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordering_activity);
		shipping_status = -1;
		pay_status = -1;
		// Message 0 is the only code handled. The request listener sends it once result is set.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0 :
					freshViews();
					break;
				}
			}
		};
		init();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		order_product_list = (ListView)findViewById(R.id.lrt_order_ordered_product_list);
		order_product_list.setFocusable(false);
		// listItem is still null here. freshViews later gives the adapter the list built by
		// dealWithNetData.
		adapter = new OrderingAdapter(this, listItem);
		order_product_list.setAdapter(adapter);
		lrt_ordering_order_des = (TextView) findViewById(R.id.lrt_ordering_order_des);
		// Default text with a fixed 30-minute promise. getReachTime rewrites it when the order has
		// a best_time.
		lrt_ordering_order_des.setText(Html.fromHtml("您所需的药品我们已经通知附近药店为您备货,正在送货中。<font color='red'>（药店骑手将在30分钟内为您送达，请您保持手机畅通！）</font>"));
		lrt_order_ordering = (TextView) findViewById(R.id.lrt_order_ordering);
		lrt_order_ordered = (TextView) findViewById(R.id.lrt_order_ordered);
		lrt_order_cancel = (TextView) findViewById(R.id.lrt_order_cancel);
		tv_number = (TextView)findViewById(R.id.ordering_product_num);
		tv_total_value = (TextView)findViewById(R.id.ordering_product_money);
		
		tv_order_sn = (TextView)findViewById(R.id.tv_ordering_order_sn);
		tv_order_add_time = (TextView)findViewById(R.id.tv_ordering_order_add_time);
		tv_order_reach_time = (TextView)findViewById(R.id.tv_ordering_order_reach_time);
		tv_order_add_time_hour = (TextView)findViewById(R.id.tv_ordering_order_add_time_hour);
		tv_order_dispatching_hour = (TextView)findViewById(R.id.tv_ordering_order_dispatching_hour);
		
		tv_consignee = (TextView)findViewById(R.id.tv_ordering_order_consignee);
		tv_phone = (TextView)findViewById(R.id.tv_ordering_order_phone);
		tv_address = (TextView)findViewById(R.id.tv_ordering_order_address);
		
		tv_reach_time = (TextView)findViewById(R.id.tv_ordering_order_reach_time_hour);
		tv_pay_style = (TextView)findViewById(R.id.tv_ordering_order_pay_name);
		tv_invoice_info = (TextView)findViewById(R.id.tv_ordering_order_invoice_info);
		tv_vip_card = (TextView)findViewById(R.id.tv_ordering_order_vip_card);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);

		btn_cancel_order = (Button)findViewById(R.id.btn_lrt_order_detail_submit);
		lrt_go_back.setOnClickListener(this);
		lrt_order_ordering.setOnClickListener(this);
		lrt_order_ordered.setOnClickListener(this);
		lrt_order_cancel.setOnClickListener(this);
		btn_cancel_order.setOnClickListener(this);

		order_product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {
				// Reads goods_id from the clicked row's position in listItem. This relies on
				// freshViews giving the adapter that same list.
				String id = (String) listItem.get(position).get("goods_id");
				Intent intent = new Intent(OrderingDetailActivity.this,DetailActivity.class);
				intent.putExtra("goods_id", id);
				startActivity(intent);
			}
		});

	}

	private Button  btn_cancel_order;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_go_back:
			// Going back reopens the in-delivery list and closes this screen. The other two tabs
			// open their lists without finishing this one.
			startActivity(new Intent(OrderingDetailActivity.this,OrderingActivity.class));
			finish();
			break;
		case R.id.lrt_order_ordering:
			// Tapping the current tab reloads this order from the server.
			getData();
			break;
		case R.id.lrt_order_ordered:
			startActivity(new Intent(OrderingDetailActivity.this,OrderedActivity.class));
			break;
		case R.id.lrt_order_cancel:
			startActivity(new Intent(OrderingDetailActivity.this,OrderCancelActivity.class));
			break;
		case R.id.btn_lrt_order_detail_submit :
			// An order can be cancelled only when shipping_status and pay_status are both 0. With
			// the -1 defaults, or any other value, the tap is ignored.
			if(shipping_status == 0 &&  pay_status == 0){
			    cancelOrder();
			}
			break;
		}
	}
	private void cancelOrder(){
		try{
			// A missing order_id throws and is caught, and an empty one is skipped, so in both
			// cases nothing opens. Otherwise the confirm screen receives order_id as an extra and
			// this screen finishes.
			String order_id = result.getString("order_id");
			if(order_id!=null && order_id.length()>0){
				Intent  intent = new Intent(OrderingDetailActivity.this,OrderCancelConfrimActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	protected void showToast(String result){
		SDK.getInstance().showToast(this, result);
	}
	private void getData() {
		// uid falls back to "0" when no user id has been saved.
		String  id = getIntent().getStringExtra("id");
		String uid = SDK.getInstance().getPreValueByKey(this, "uid", "0");
		BaseTask task = new ReqOrderDetailTask(this, true, new ReqOrderDetailTask.RequestOrderedDetailTaskListener() {
			@Override
			public void onFinished(Object result) {
				try{
					if(result instanceof String){
						showToast(String.valueOf(result));
					}else if(result instanceof JSONObject){
						dealWithNetData(result);
						// The view update goes through the handler, so freshViews runs on the
						// thread that created the handler in onCreate. A reply without order_info
						// leaves nothing to show.
						if(OrderingDetailActivity.this.result != null){
							handler.sendEmptyMessage(0);
						}else{
							showToast("加载失败");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		task.execute(uid,id);
	}
	protected void freshViews() {
		// Each field comes from result through getString, so a missing field or a JSON-null field
		// shows as an empty string.
		adapter.setItems(listItem);
		adapter.notifyDataSetChanged();
		tv_number.setText(""+ getGoodsNumber());
		tv_total_value.setText(getString("order_amount"));
		tv_order_sn.setText(getString("order_sn"));
		String add_time = getString("add_time");
		// Both arrival views show the same expected-arrival value from getReachTime.
		String expect_reach_time = getReachTime(add_time,getString("best_time"));
		tv_order_add_time.setText(DateFormat.getDate(add_time));
		tv_order_reach_time.setText(expect_reach_time);
		tv_order_add_time_hour.setText(getTime(getString("add_time")));
		tv_order_dispatching_hour.setText(getTime(getString("shipping_time")));
		tv_consignee.setText(getString("consignee"));
		tv_phone.setText(getString("mobile"));
		tv_address.setText(getString("address"));
		tv_reach_time.setText(expect_reach_time);
		tv_pay_style.setText(getString("pay_name"));
		tv_invoice_info.setText(getString("inv_payee"));
		tv_vip_card.setText(getString("cardnumber"));
	}

	public String getString(String key){
		// Never returns null. A missing key (JSONException) or a value whose text is "null" both
		// give "".
		String str = "";
		try {
			str =  result.getString(key);
			if(str==null || str.equals("null")){
				str = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	private List<Map<String,Object>> dealWithNetData(Object result) throws Exception{
		JSONObject obj = (JSONObject)result;
		// A fresh list replaces the old one on every reply, so reloading does not duplicate goods
		// rows.
		listItem = new ArrayList<Map<String,Object>>();
		if(obj!=null){
			try {
				this.result = obj.getJSONObject("order_info");
				if(result!=null){
					String sh_status = obj.getJSONObject("order_info").getString("shipping_status");
					String pay = obj.getJSONObject("order_info").getString("pay_status");
					if(sh_status!=null && !sh_status.trim().isEmpty()){
						// Example: "0" gives 0. A blank value leaves the previous status in place.
						shipping_status = Integer.parseInt(sh_status);
					}
					if(pay!=null && !pay.trim().isEmpty()){
						pay_status = Integer.parseInt(pay);
					}
                    JSONArray goods  = obj.getJSONObject("order_info").getJSONArray("goods_list");
                    if(goods!=null){
                    	for(int j=0;j<goods.length();j++){
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("pro_ico", goods.getJSONObject(j).getString("goods_thumb"));
							map.put("pro_title", goods.getJSONObject(j).getString("goods_name"));
							String price = goods.getJSONObject(j).getString("goods_price");
							String num = goods.getJSONObject(j).getString("goods_number");
							map.put("pro_price", price);
							map.put("pro_num", num);
							// Line total. For example, price "12.5" and number "3" give "37.50".
							map.put("pro_money",""+getMoney(price,num));
							map.put("goods_id",goods.getJSONObject(j).getString("goods_id"));
							listItem.add(map);
						}
                    }
				}
			}catch(Exception e){
				// Any missing key or number-parse failure stops here. Rows added so far stay in
				// listItem, and any statuses already parsed are kept.
				e.printStackTrace();
			}
		}
		return listItem;
	}
	
	private String getMoney(String pri,String num){
		double d = 0;
		if(num!=null && pri!=null){
			int n = Integer.parseInt(num.trim());
			double price = Double.parseDouble(pri);
			// A zero or negative quantity or price leaves the total at 0, giving "0.00". A
			// non-numeric value throws NumberFormatException to the caller.
			if(n>0 && price>0){
			   d = n*price;
			}
		}
		return String.format("%.2f", d);
	}
	
	/**
	 * Sums pro_num across rows. For example, rows with "2" and "3" give 5, and blank counts are
	 * skipped.
	 */
	private int getGoodsNumber(){
		int number = 0;
		if(listItem!=null){
			for(int i=0;i<listItem.size();i++){
				String n = (String)listItem.get(i).get("pro_num");
				if(n!=null && n.trim()!=null && !n.trim().isEmpty()){
					number += Integer.parseInt(n.trim());
				}
			}
		}
		return number;
	}
	
	/**
	 * Times are in seconds, as getTime's scaling to milliseconds shows. When best_time is empty,
	 * arrival is add_time plus 1800 seconds (30 minutes), so an add_time of 1000 gives 2800. When
	 * best_time is given, it is used directly and also written into the description text through
	 * DateFormat.getExactDate.
	 */
	private String getReachTime(String addTime,String time){
		String d = "";
		long date = 0l;
		if(time!=null){
			if(time.trim()==null || time.trim().isEmpty()){
				date = Long.parseLong(addTime.trim()) + 30*60;
			}else{
				date = Long.parseLong(time.trim());
				String s = DateFormat.getExactDate(String.valueOf(date));
				 lrt_ordering_order_des.setText(Html.fromHtml("您所需的药品我们已经通知附近药店为您备货,正在送货中。<font color='red'>（药店骑手将在"+s+"为您送达，请您保持手机畅通！）</font>"));
			}
			d =  DateFormat.getDate(String.valueOf(date));
		}
		return  d;
	}

	/**
	 * Turns a seconds string into hour and minute in the device's default time zone, with no zero
	 * padding, so 9:05 becomes "9时5分". Both "0" and null give "".
	 */
	private String getTime(String string) {
		StringBuilder sb = new StringBuilder();
		if(string!=null){
			if(string.trim().equals("0")){
				return "";
			}

			// Scaled to milliseconds because Calendar.setTimeInMillis expects them.
			long date = Long.parseLong(string.trim())*1000;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			sb.append(c.get(Calendar.HOUR_OF_DAY)).append("时").append(c.get(Calendar.MINUTE)).append("分");
		}
		return sb.toString();
	}
}
