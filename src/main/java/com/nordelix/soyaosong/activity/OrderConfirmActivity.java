/*
 * Collects the delivery details for a cart and submits it as an order. onCreate reads the goods
 * list and user info from the launching intent or the SDK user, fills the form, shows the item
 * count and total, and chooses a default delivery option from the time of day. On submit,
 * checkInfo validates the form and submitOrder builds a JSON request for SubmitOrderTask. Its
 * callback either opens the payment screen and clears the ordered goods from local storage, or
 * shows an error. A static Handler lets other screens push a new consignee, phone, address and
 * coordinates into the form while it is open.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.OrderConfirmAdapter;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.SubmitOrderTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.DateFormat;
import com.nordelix.soyaosong.view.MyDialog;
import com.nordelix.soyaosong.view.callback.DialogCallBack;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends Activity implements View.OnClickListener {
	/**
	 * Shows the goods passed in the "goods" extra; each map needs goods_id, goods_num and
	 * goods_price.
	 */
	private ListView orderConfirmListView;
	private List<Map<String, Object>> listItem;
	private LinearLayout lrt_go_back;
	private TextView lrt_order_detail_submit_header, lrt_order_detail_submit;
	private TextView ordering_product_num, ordering_product_money;
	private TextView ordering_account_phone, ordering_account_name, ordering_account_addr;
	private TextView order_confirm_send_time_later_time, order_confirm_send_time_choose, order_confirm_update_address;
	private LinearLayout ordering_invoice_choose_LL;
	private RadioGroup ordering_invoice_choose_rg;
	private RadioGroup order_confirm_send_time;
	private RadioButton ordering_invoice_yes;
	private RadioButton order_confirm_pay_money;
	private RadioButton order_confirm_send_time_later;
	private RadioButton ordering_invoice_content_mx;// 发票内容-明细
	private RadioButton ordering_invoice_type_gr;// 发票类型-个人
	private RelativeLayout order_confirm_send_time_later_RL;
	private EditText ordering_invoice_type_value,ordering_member_card_value,ordering_member_preferential_code;
	/**
	 * Hidden-value holders for the delivery coordinates; their text is sent as lat and lng in
	 * submitOrder.
	 */
	private TextView lrt_order_confirm_lat, lrt_order_confirm_lng;
	/**
	 * Sent as user_name in the order; taken from the logged-in user, or from the intent when there
	 * is none.
	 */
	private String userName;
	private static OrderConfirmActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm_activity);
		if (SDK.getInstance().getUser() == null) {
			// Concatenating with "" turns a missing extra into the text "null" instead of a null
			// reference.
			userName = ""+getIntent().getExtras().getString("user_name");
		}else{
			userName = SDK.getInstance().getUser().getUser_name();
		}
		// init must run before the list and totals are bound, because it looks up the views those
		// steps write to.
		init();
		initHandler();
		// listItem must be set here before bindDataToView, which iterates it and fails on null.
		listItem = (List<Map<String, Object>>) getIntent().getSerializableExtra("goods");
		orderConfirmListView.setAdapter(new OrderConfirmAdapter(OrderConfirmActivity.this, listItem));
		bindDataToView();
	}
	
	private void init() {
		orderConfirmListView = (ListView)this.findViewById(R.id.lrt_order_confirm_product_list);
		order_confirm_update_address = (TextView)this.findViewById(R.id.order_confirm_update_address);
		// Setting the paint flags to underline replaces any other paint flags on this text view.
		order_confirm_update_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lrt_order_detail_submit_header = (TextView)this.findViewById(R.id.lrt_order_detail_submit_header);
		lrt_order_detail_submit = (TextView)this.findViewById(R.id.lrt_order_detail_submit);
		lrt_go_back = (LinearLayout)this.findViewById(R.id.lrt_go_back);
		ordering_product_num = (TextView)this.findViewById(R.id.ordering_product_num);
		ordering_product_money = (TextView)this.findViewById(R.id.ordering_product_money);
		ordering_account_phone = (TextView)this.findViewById(R.id.ordering_account_phone);//电话
		ordering_account_name = (TextView)this.findViewById(R.id.ordering_account_name);//姓名
		ordering_account_addr = (TextView)this.findViewById(R.id.ordering_account_addr);
		ordering_invoice_choose_LL = (LinearLayout)this.findViewById(R.id.ordering_invoice_choose_LL);
		ordering_invoice_choose_rg = (RadioGroup)this.findViewById(R.id.ordering_invoice_choose_rg);
		ordering_invoice_yes = (RadioButton)this.findViewById(R.id.ordering_invoice_yes);
		ordering_invoice_type_value = (EditText)this.findViewById(R.id.ordering_invoice_type_value);//发票抬头
		order_confirm_send_time_choose = (TextView)this.findViewById(R.id.order_confirm_send_time_choose);
		order_confirm_send_time_choose.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		order_confirm_send_time_later_time = (TextView)this.findViewById(R.id.order_confirm_send_time_later_time);
		order_confirm_send_time_later_RL = (RelativeLayout)this.findViewById(R.id.order_confirm_send_time_later_RL);
		order_confirm_send_time = (RadioGroup)this.findViewById(R.id.order_confirm_send_time);
		order_confirm_pay_money = (RadioButton)this.findViewById(R.id.order_confirm_pay_money);//货到付款
		ordering_invoice_content_mx = (RadioButton)this.findViewById(R.id.ordering_invoice_content_mx);// 发票内容-明细
		ordering_invoice_type_gr = (RadioButton)this.findViewById(R.id.ordering_invoice_type_gr);// 发票类型-个人
		order_confirm_send_time_later = (RadioButton)this.findViewById(R.id.order_confirm_send_time_later);//预约送达时间
		lrt_order_confirm_lat = (TextView)this.findViewById(R.id.lrt_order_confirm_lat);
		lrt_order_confirm_lng = (TextView)this.findViewById(R.id.lrt_order_confirm_lng);
		ordering_member_card_value = (EditText)this.findViewById(R.id.ordering_member_card_value);//会员卡号
		ordering_member_preferential_code = (EditText)this.findViewById(R.id.ordering_member_preferential_code);//优惠码
		lrt_go_back.setOnClickListener(this);
		lrt_order_detail_submit_header.setOnClickListener(this);
		lrt_order_detail_submit.setOnClickListener(this);
		order_confirm_update_address.setOnClickListener(this);
		ordering_invoice_choose_rg.setOnCheckedChangeListener(isInvoiceListener);
		order_confirm_send_time_choose.setOnClickListener(this);
		order_confirm_send_time.setOnCheckedChangeListener(isSendlaterListener);
		// Every path here calls getIntent().getExtras() without a null check, so the launching
		// intent must carry extras.
		Bundle bundle;
		// Coming back from the address picker, the chosen consignee, phone, address and
		// coordinates arrive as extras and take priority over the stored profile.
		if ("ShippingAddressActivity".equals(getIntent().getExtras().getString("fromActivity"))) {
			bundle = getIntent().getExtras();
			ordering_account_name.setText(bundle.getString("full_name"));
			ordering_account_phone.setText(bundle.getString("mobile"));
			ordering_account_addr.setText(bundle.getString("address"));
			lrt_order_confirm_lat.setText(bundle.getString("lat"));
			lrt_order_confirm_lng.setText(bundle.getString("lng"));
		}else {
			if (SDK.getInstance().getUser() != null) {
				// A logged-in user gets the phone from the user name and the address and
				// coordinates saved in preferences, each defaulting to an empty string.
				SharedPreferences pre = PreferencesManager.initialize(this);
				ordering_account_phone.setText(""+SDK.getInstance().getUser().getUser_name());
				ordering_account_name.setText((SDK.getInstance().getUser().getFull_name()==null?"":SDK.getInstance().getUser().getFull_name()));
				ordering_account_addr.setText(pre.getString("addr", ""));
				lrt_order_confirm_lat.setText(pre.getString("lat", ""));
				lrt_order_confirm_lng.setText(pre.getString("lng", ""));
			}else {
				ordering_account_phone.setText(""+getIntent().getExtras().getString("user_name"));
			}
		}
		// Runs after the send-time listener is attached, so the setChecked calls in judgeTime also
		// show or hide the scheduled-time panel.
		judgeTime();
	}
	
	/**
	 * 
	 * judgeTime:(判断配送时间). <br/>
	 */
	private void judgeTime(){
		// Immediate delivery is offered only strictly between 09:30 and 21:00 today; for example
		// at 22:15 current exceeds night, so the 30-minute option is disabled and scheduled
		// delivery is selected.
		long current = Calendar.getInstance().getTimeInMillis();
		long morning = getTimeMilis(9, 30);
		long night = getTimeMilis(21, 0);
		RadioButton rb_30 = (RadioButton)findViewById(R.id.order_confirm_send_time_30);
		if (morning < current && current < night) {
			rb_30.setChecked(true);
		}else {
			rb_30.setClickable(false);
			rb_30.setEnabled(false);
			order_confirm_send_time_later.setChecked(true);
		}
	}
	
	/**
	 * 
	 * getTimeMilis:(获取毫秒). <br/>
	 */
	private long getTimeMilis(int h, int m){
		// Keeps today's date and sets the hour, minute and second; the millisecond field keeps its
		// current value.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 
	 * bindDataToView:(绑定数据). <br/>
	 */
	private void bindDataToView(){
		int nums = 0;
		float moneys = 0.0f;
		// Throws if a map lacks a key or holds a non-numeric value, because toString and the parse
		// calls are not guarded. For example, 2 at 12.5 and 1 at 3.0 give nums 4 and moneys 28.0.
		for (Map<String, Object> map : listItem) {
			float price = Float.parseFloat(map.get("goods_price").toString());
			int number = Integer.parseInt(map.get("goods_num").toString());
			nums += number;
			moneys += number*price;
			// The JSON built in this loop is only local; the request body is rebuilt in
			// submitOrder.
			try {
				JSONObject goodsObj = new JSONObject();
				goodsObj.put("goods_id", map.get("goods_id").toString());
				goodsObj.put("number", map.get("goods_num").toString());
				JSONArray arr = new JSONArray();
				arr.put(goodsObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ordering_product_num.setText((nums)+"件");
		// The total is formatted through SDK.formatFloat with the ".00" pattern and suffixed with
		// the currency unit.
		ordering_product_money.setText(SDK.getInstance().formatFloat(moneys, ".00")+"元");
	}
	
	/**
	 * 
	 * checkInfo:(提交订单前数据验证). <br/>
	 */
	private boolean checkInfo(){
		// Checks run in a fixed order and stop at the first failure, so the user sees only one
		// toast per attempt.
		boolean ok = false;
		if (("" + ordering_account_name.getText()).trim().length() < 1) {
			SDK.getInstance().showToast(OrderConfirmActivity.this, "请选择收货人");
		}else if (("" + ordering_account_phone.getText()).trim().length() < 1) {
			SDK.getInstance().showToast(OrderConfirmActivity.this, "请选择联系电话");
		}else if (("" + ordering_account_addr.getText()).trim().length() < 1) {
			SDK.getInstance().showToast(OrderConfirmActivity.this, "请选择收货地址");
		}else if (ordering_invoice_yes.isChecked() && ("" + ordering_invoice_type_value.getText()).trim().length() < 1) {
			SDK.getInstance().showToast(OrderConfirmActivity.this, "请填写发票抬头");
		}else {
			if (order_confirm_send_time_later.isChecked()) {
				if (("" + order_confirm_send_time_later_time.getText()).trim().length() < 1) {
					SDK.getInstance().showToast(OrderConfirmActivity.this, "请选择预约送达时间");
					return ok;
				}else {
					// Reads the text set by the send-time dialog in the "yyyy-MM-dd HH:mm" form;
					// the scheduled time must be strictly later than now.
					Date date = DateFormat.stringToDate(order_confirm_send_time_later_time.getText().toString(), "yyyy-MM-dd HH:mm");
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					if (cal.getTimeInMillis() <=  System.currentTimeMillis()) {
						SDK.getInstance().showToast(OrderConfirmActivity.this, "预约送达时间不能小于当前时间");
						return ok;
					}
				}
			}
			ok = true;
		}
		return ok;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The footer button and the header button both submit the order through the same path.
		case R.id.lrt_order_detail_submit:
			submitOrder();
			break;
		case R.id.lrt_go_back:
			finish();
			break;
		case R.id.lrt_order_detail_submit_header:
			submitOrder();
			break;
		case R.id.order_confirm_update_address:
			Intent intent = new Intent(this, ShippingAddressActivity.class);
			// When this screen was opened from the address picker, the current name and phone go
			// back to it; otherwise the original user_name extra is passed on.
			if ("ShippingAddressActivity".equals(getIntent().getExtras().getString("fromActivity"))) {
				intent.putExtra("full_name", ""+ordering_account_name.getText());
				intent.putExtra("user_name", ""+ordering_account_phone.getText());
			}else {
				intent.putExtra("user_name", getIntent().getExtras().getString("user_name"));
			}
			// The marker lets ShippingAddressActivity know which screen opened it.
			intent.putExtra("fromActivity", "OrderConfirmActivity");
			startActivity(intent);
			break;
		case R.id.order_confirm_send_time_choose:
			MyDialog myDialog = new MyDialog(OrderConfirmActivity.this, 0);
			// The dialog's callback string is stored as the scheduled time, and checkInfo and
			// submitOrder later parse it as "yyyy-MM-dd HH:mm".
			myDialog.createDialog(OrderConfirmActivity.this, R.layout.dialog_send_goods_time, null, new DialogCallBack() {
				
				@Override
				public void onResultCallBack(boolean isSuccess, int resultCode, String resultString) {
					order_confirm_send_time_later_time.setText(resultString);
				}
			});
			myDialog.show();
			// The width is set after show so the dialog window spans the full display width.
			WindowManager.LayoutParams p = myDialog.getWindow().getAttributes();
			p.width = getWindowManager().getDefaultDisplay().getWidth();
			myDialog.getWindow().setAttributes(p);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * submitOrder:(提交订单). <br/>
	 */
	private void submitOrder(){
		// Nothing is sent unless validation passes; checkInfo has already shown the reason.
		if (!checkInfo()) {
			return;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("user_id", SDK.getInstance().getUid());
			jsonObj.put("user_name", userName);
			jsonObj.put("consignee", ""+ordering_account_name.getText());
			jsonObj.put("province", "");
			// city and cityid both come from the "city_id" preference, falling back to
			// APPConfig.SJZ_CITY_ID.
			jsonObj.put("city", SDK.getInstance().getPreValueByKey(OrderConfirmActivity.this, "city_id", APPConfig.SJZ_CITY_ID));
			jsonObj.put("district", "");
			jsonObj.put("address", ""+ordering_account_addr.getText());
			jsonObj.put("mobile", ""+ordering_account_phone.getText());
			if (order_confirm_send_time_later.isChecked()) {
				Date date = DateFormat.stringToDate(order_confirm_send_time_later_time.getText().toString(), "yyyy-MM-dd HH:mm");
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// best_time is sent in whole seconds; for example 1,700,000,000,123 ms becomes
				// "1700000000". "0" means immediate delivery.
				jsonObj.put("best_time", ""+cal.getTimeInMillis()/1000);
			}else {
				jsonObj.put("best_time", "0");
			}
			jsonObj.put("postscript", "");
			// pay_id "1" is sent when the cash-on-delivery button is checked, and "2" otherwise.
			if (order_confirm_pay_money.isChecked()) {
				jsonObj.put("pay_id", "1");
			}else {
				jsonObj.put("pay_id", "2");
			}
			// The invoice fields are sent only when an invoice is requested; otherwise inv_payee,
			// inv_type and inv_content are left out entirely.
			if (ordering_invoice_yes.isChecked()) {
				jsonObj.put("inv_payee", ordering_invoice_type_value.getText().toString());
				if (ordering_invoice_type_gr.isChecked()) {//个人
					jsonObj.put("inv_type", "个人");
				}else {
					jsonObj.put("inv_type", "公司");
				}
				if (ordering_invoice_content_mx.isChecked()) {//明细
					jsonObj.put("inv_content", "明细");
				}else {
					jsonObj.put("inv_content", "中药");
				}
			}
			jsonObj.put("promocode", ""+ordering_member_preferential_code.getText());
			jsonObj.put("cardnumber", ""+ordering_member_card_value.getText());
			jsonObj.put("cityid", SDK.getInstance().getPreValueByKey(OrderConfirmActivity.this, "city_id", APPConfig.SJZ_CITY_ID));
			jsonObj.put("lat", ""+lrt_order_confirm_lat.getText());
			jsonObj.put("lng", ""+lrt_order_confirm_lng.getText());
			// Each goods entry carries the raw map values for goods_id and goods_num, not their
			// string forms.
			JSONArray arr = new JSONArray();
			for (Map<String, Object> map : listItem) {
				JSONObject goodsObj = new JSONObject();
				goodsObj.put("goods_id", map.get("goods_id"));
				goodsObj.put("number", map.get("goods_num"));
				arr.put(goodsObj);
			}
			jsonObj.put("goods", arr);
			SubmitOrderTask submit = new SubmitOrderTask(this, true, new SubmitOrderTask.SubmitOrderTaskListener() {
				@Override
				public void onFinished(String result) {
					// A null result is reported as a network error, and an unparsable one as a
					// load failure.
					if (result != null) {
						ResponseResult res = JSONToModel.getResult(result);
						if (res != null) {
							// Success requires a status with succeed equal to 1; the new order id
							// is read from result.cart.order_id.
							if (res.getStatus() != null && res.getStatus().getSucceed().intValue()==1) {
								try {
									String orderID = res.getResult().getJSONObject("cart").getString("order_id");
									Intent intent = new Intent(OrderConfirmActivity.this, OrderSubmitActivity.class);
									intent.putExtra("orderID", ""+orderID);
									// The formatted total text, including its unit, is passed on
									// as the amount to pay.
									intent.putExtra("money", ""+ordering_product_money.getText());
									if (order_confirm_send_time_later.isChecked()) {
										intent.putExtra("best_time", order_confirm_send_time_later_time.getText().toString());
									}else {
										intent.putExtra("best_time", "0");
									}
									startActivity(intent);
									// The screen finishes before the loop below runs, and that
									// loop still uses listItem and this activity as the context.
									finish();
									for (Map<String, Object> map : listItem) {
										// Removes each ordered item from the local store so it no
										// longer appears in the box.
										DBManager.delMedicineById(map.get("goods_id").toString(), OrderConfirmActivity.this);
									}
									// UPDATE_BOX is sent only if MainFragmentBox has a handler to
									// receive it.
									if (MainFragmentBox.getInstance().getHandler() != null) {
										MainFragmentBox.getInstance().getHandler().sendEmptyMessage(MainFragmentBox.UPDATE_BOX);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else if (res.getStatus() != null) {
								// A failed status shows the server's error description.
								SDK.getInstance().showToast(OrderConfirmActivity.this, res.getStatus().getError_desc());
							}else {
								SDK.getInstance().showToast(OrderConfirmActivity.this, "加载失败");
							}
						}else {
							SDK.getInstance().showToast(OrderConfirmActivity.this, "加载失败");
						}
					}else {
						SDK.getInstance().showToast(OrderConfirmActivity.this, "网络错误");
					}
				}
			});
			// The task receives the whole order as one JSON string.
			submit.execute(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否开发票
	 */
	RadioGroup.OnCheckedChangeListener isInvoiceListener = new RadioGroup.OnCheckedChangeListener() {
	@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.ordering_invoice_yes:
				ordering_invoice_choose_LL.setVisibility(View.VISIBLE);
				break;
			case R.id.ordering_invoice_no:
				ordering_invoice_choose_LL.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 是否预约送达
	 */
	RadioGroup.OnCheckedChangeListener isSendlaterListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.order_confirm_send_time_30:
				order_confirm_send_time_later_RL.setVisibility(View.GONE);
				break;
			case R.id.order_confirm_send_time_later:
				order_confirm_send_time_later_RL.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message code that refreshes the shipping fields from the message's bundle.
	 */
	public final static int UPDATE_USER_INFO_SHIPPING = 0x00;
	/**
	 * Static and replaced on each initHandler call, so callers reach the handler of the most
	 * recently created screen.
	 */
	private static Handler handler;
	
	/**
	 * 
	 * getHandler:(用于更新收货信息). <br/>
	 */
	public Handler getHandler(){
		return handler;
	}

	/**
	 * 
	 * initHandler:(初始化handler). <br/>
	 */
	private void initHandler(){
		// Created on the thread running onCreate, so messages are handled on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int tag = msg.what;
				switch (tag) {
				case UPDATE_USER_INFO_SHIPPING:
					// Reads the same keys as the address-picker extras in init: full_name, mobile,
					// address, lat and lng.
					if (msg.getData() != null) {
						ordering_account_name.setText(msg.getData().getString("full_name"));
						ordering_account_phone.setText(msg.getData().getString("mobile"));
						ordering_account_addr.setText(msg.getData().getString("address"));
						lrt_order_confirm_lat.setText(msg.getData().getString("lat"));
						lrt_order_confirm_lng.setText(msg.getData().getString("lng"));
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	public static OrderConfirmActivity getInstance(){
		if (instance == null) {
			instance = new OrderConfirmActivity();
		}
		return instance;
	}

}
