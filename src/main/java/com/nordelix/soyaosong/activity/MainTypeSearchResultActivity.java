/*
 * Shows paged search results for the condition strings passed in the launching intent under
 * "SearchCondition". initialData records those strings through an SQLTask insert, joins them into
 * key_Words and sets page 1 and order 1. sendRequest and getData then ask ReqSearchTask for one
 * page, using the city id from preferences, the price bounds and the sort chosen from
 * EnumResearchOrder. The listener parses a JSONArray reply into listItems through dealWithResult,
 * and mUIHandler either rebuilds the adapter (WHAT_DID_LOAD) or only refreshes it (WHAT_DID_MORE).
 * The three sort headers each flip order_Value within their own pair (1/2, 3/4, 5/6) and reload
 * from page 1, while the conditions also appear as removable tags in one row.
 */
package com.nordelix.soyaosong.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.BaseActivity;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.GoodsAdapter;
import com.nordelix.soyaosong.http.task.ReqSearchTask;
import com.nordelix.soyaosong.http.task.SQLTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.EnumResearchOrder;
import com.nordelix.soyaosong.view.MyLinearLayout;
import com.nordelix.soyaosong.view.MyTextview;
import com.nordelix.soyaosong.view.PullDownView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTypeSearchResultActivity extends BaseActivity implements PullDownView.OnPullDownListener, View.OnClickListener {

	/**
	 * Message codes for mUIHandler; getData passes one through so the reply's handling knows
	 * whether it answered a fresh load or a further page.
	 */
	private static final int WHAT_DID_LOAD = 0;
	private static final int WHAT_DID_MORE = 1;

	private PullDownView mPullDownView;
	private ListView lv_Search_Result;
	private GoodsAdapter adapter;
	private MyLinearLayout ll_tag;
	private EditText et_Search;
	private RelativeLayout rl_complex, rl_price, rl_time;
	private TextView tv_Complex, tv_Price, tv_time;
	private List<String> condition;
	private List<Map<String, Object>> listItems;
	private String key_Words; // 关键字
	private String city_Id; // 城市ID
	private String price_Min; // 最低价格
	private String price_Max; // 最高价格
	/**
	 * Holds one of 1 to 6, which sendRequest turns into an EnumResearchOrder; pairs 1/2, 3/4 and
	 * 5/6 belong to the complex, price and time headers.
	 */
	private int order_Value; // 排序规则
	/**
	 * Next page to request; onMore pre-increments it and each header tap resets it to 1.
	 */
	private int page; // 页数
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_type_search_result);
		initialData();
		initView();
		// Must follow initialData and initView, since the request reads key_Words, city_Id and
		// page and the reply uses mPullDownView and lv_Search_Result.
		sendRequest(true, WHAT_DID_LOAD, page, order_Value);

	}
	
	/**
	 * Passes the int order through EnumResearchOrder.valueOf and sends the enum's name and order
	 * strings to the server, so the server only ever sees those strings and not the int.
	 */
	private void sendRequest(boolean isProgress, int handlerType, int page,
			int order_Value) {
		// 排序类为一个枚举类型
		EnumResearchOrder order = EnumResearchOrder.valueOf(order_Value);
		getData(isProgress, handlerType, page, order.getName(),
				order.getOrder());
	}

	// 初始获取数据
	private void initialData() {
		// The extra must be present; the list is a fixed-size view backed by the intent's array.
		condition = Arrays.asList(getIntent().getStringArrayExtra(
				"SearchCondition"));
		new SQLTask(this, SQLTask.INSERT, condition, null).execute();

		key_Words = getKeyWords(condition); // 关键词
		// Falls back to APPConfig.SJZ_CITY_ID when no "city_id" preference has been stored.
		city_Id = PreferencesManager.initialize(this).getString(
				"city_id", APPConfig.SJZ_CITY_ID); // 城市
		page = 1; // 页数
		// Both bounds go to the request as the strings given here; no code in this class changes
		// them afterwards.
		price_Max = "0"; // 价格最高价
		price_Min = "0"; // 最低价
		// Order 1 matches the down arrow that initView puts on the complex header.
		order_Value = 1;
	}

	// 初始化布局
	private void initView() {
		ll_tag = (MyLinearLayout) findViewById(R.id.ll_lrt_main_type_search_result);
		rl_complex = (RelativeLayout) findViewById(R.id.rl_lrt_main_type_search_result_complex); // 综合
		rl_price = (RelativeLayout) findViewById(R.id.rl_lrt_main_type_search_result_price); // 价格
		rl_time = (RelativeLayout) findViewById(R.id.rl_lrt_main_type_search_result_time); // 查询时间
		tv_Complex = (TextView) findViewById(R.id.tv_lrt_main_type_search_result_complex); // 综合
		tv_Price = (TextView) findViewById(R.id.tv_lrt_main_type_search_result_price); // 价格
		tv_time = (TextView) findViewById(R.id.tv_lrt_main_type_search_result_time); // 查询时间
		mPullDownView = (PullDownView) findViewById(R.id.pdv_lrt_main_type_search_result_list_view); // 下拉加载，上拉到最底部
		lv_Search_Result = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(this);
		// The header is hidden and onRefresh is empty, so only loading more from the bottom takes
		// effect.
		mPullDownView.setHideHeader();
		et_Search = (EditText) findViewById(R.id.et_lrt_main_search_key_words); // 关键字搜索
		addTags();
		// 设置默认选中 综合
		setDrawableICON(tv_Complex, R.drawable.lrt_down);
		// 设置对应的监听
		rl_complex.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		et_Search.setOnClickListener(this);
		// 设置查询结果监听
		lv_Search_Result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String good_id;
				try {
					// Reads the goods id from a TextView inside the row view; if that view is
					// absent the exception is printed and nothing opens.
					good_id = "" + ((TextView) view.findViewById(R.id.sub_type_good_id)).getText();
					Intent intent = new Intent(MainTypeSearchResultActivity.this, DetailActivity.class);
					intent.putExtra("goods_id", good_id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 设置单个图标
	private void setDrawableICON(TextView tv, int id) {
		// setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to
		// its minimum size first; the icon is placed on the right side.
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adds one tag view per non-blank condition while they fit one row. width starts at a 36dp
	 * reserve, and each tag adds its measured width plus its 5dp right margin. The first tag that
	 * pushes width to the limit or past it (screen width minus 40dp) ends the loop and makes
	 * ll_tag visible. At density 2 on a 720px screen, the limit is 640 and the start is 72, so
	 * tags 200px wide give 282 and 492 (both added), then 702 (loop stops).
	 */
	private void addTags() {
		if (condition != null) {
			int width = dip2px(36);
			for (String tag : condition) {
				if (tag != null && !tag.trim().isEmpty()) {
					MyTextview tv = (MyTextview) LayoutInflater.from(this)
							.inflate(R.layout.tv_search_item, null);
					tv.setText(tag);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removing a tag only changes the row; condition, key_Words and the
							// shown results stay as they are.
							ll_tag.removeView(v);
						}
					});
					width += MesureViewWidth(tv) + dip2px(5);
					int flag = getTagWidth(ll_tag);
					if (width < flag) {
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								dip2px(25));
						p.setMargins(0, dip2px(2), dip2px(5), dip2px(2));
						tv.setLayoutParams(p);
						ll_tag.addView(tv);
					} else {
						ll_tag.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
	}

	private int getTagWidth(MyLinearLayout tagLayout) {
		WindowManager manager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		// Returns the full display width in pixels minus 40dp; the layout argument is not read.
		return width - dip2px(40);
	}

	private int MesureViewWidth(View t) {
		// UNSPECIFIED specs let the inflated, not yet attached view report its natural width.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		t.measure(w, h);
		return t.getMeasuredWidth();
	}

	private void getData(boolean isProgress, final int whatload, final int page,
			String sort, String order) {
		ReqSearchTask mReqSearchTask = new ReqSearchTask(this, isProgress,
				new ReqSearchTask.ReqSearchTaskListener() {
					@Override
					public void onFinished(Object result) {
						try {
							// A page-1 reply, whether a first load or a re-sort, empties the old
							// items before anything new is added; listItems stays null until the
							// first successful parse.
							if(page == 1 && listItems != null){
								listItems.clear();
								adapter.notifyDataSetChanged();
							}
							if (result instanceof String) {
								String str = String.valueOf(result); // 可能为错误提示信息
								// A string starting with "-1" is treated as an error: its first
								// two characters are dropped before the toast (for example
								// "-1none" becomes "none") and the footer switches to no-more. Any
								// other string is shown unchanged.
								if (str.startsWith("-1")) {
									// 得到错误提示信息
									str = str.substring(2);
									// 没有信息，则将下拉加载按钮隐藏
									mPullDownView.setNoMoreFooter();
								}
								// 提示信息
								showToast(str);
							} else if (result instanceof JSONArray) {
								// 加载信息，并显示在界面上
								dealWithResult(result);
								// Sent after parsing, so the handler sees the new items in
								// listItems.
								mUIHandler.sendEmptyMessage(whatload);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// The task receives keywords, city, max price, min price, page, sort name and sort order
		// in this order.
		mReqSearchTask.execute(key_Words, city_Id, price_Max, price_Min,
				String.valueOf(page), sort, order);

	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD:
				// A load builds a new adapter around the same listItems instance, and later pages
				// only notify it.
				adapter = new GoodsAdapter(MainTypeSearchResultActivity.this,
						listItems);
				lv_Search_Result.setAdapter(adapter);
				// Fetch-more is turned on only after an adapter exists, since the WHAT_DID_MORE
				// path calls adapter.notifyDataSetChanged.
				mPullDownView.enableAutoFetchMore(true, 1);
				adapter.notifyDataSetChanged();
				break;
			case WHAT_DID_MORE:
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// 下滑刷新
	}

	@Override
	public void onMore() {
		// Pre-increment asks for the next page: from page 1 this requests page 2, and page stays
		// advanced whatever the reply is.
		sendRequest(false, WHAT_DID_MORE, ++page, order_Value);
	}

	/**
	 * Appends one map per goods object, renaming its keys to good_id, good_name, good_image,
	 * good_market_price and good_shop_price. A missing key makes getString throw; the exception
	 * reaches the listener's catch, and items already added stay in the list.
	 */
	protected void dealWithResult(Object result) throws Exception {
		if (result != null) {
			if (listItems == null) {
				listItems = new ArrayList<Map<String, Object>>();
			}
			JSONArray goods = (JSONArray) result;
			for (int i = 0; i < goods.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject good = goods.getJSONObject(i);
				map.put("good_id", good.getString("goods_id"));
				map.put("good_name", good.getString("goods_name"));
				map.put("good_image", good.getString("goods_thumb"));
				map.put("good_market_price", good.getString("market_price"));
				map.put("good_shop_price", good.getString("shop_price"));
				listItems.add(map);
			}
		}
	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_lrt_main_search_key_words: // 点击关键字搜索
			startActivity(new Intent(MainTypeSearchResultActivity.this,
					SearchResultActivity.class));
			// Opening the search screen clears the tags and condition, but key_Words and the list
			// shown stay unchanged.
			ll_tag.removeAllViews();
			condition = null;
			break;
		case R.id.rl_lrt_main_type_search_result_complex: // 综合搜索
			tv_Price.setCompoundDrawables(null, null, null, null);
			tv_time.setCompoundDrawables(null, null, null, null);
			// Tapping a header again flips its arrow, while coming from another header starts at
			// its down value. From 3 (price down), a complex tap gives 1 with a down arrow, and a
			// second tap gives 2 with an up arrow.
			order_Value = (order_Value == 1) ? 2 : 1;
			if (order_Value == 2) {
				setDrawableICON(tv_Complex, R.drawable.lrt_up);
			} else {
				setDrawableICON(tv_Complex, R.drawable.lrt_down);
			}
			// Page 1 also makes the listener clear listItems before the new results arrive.
			page = 1;
			sendRequest(true, WHAT_DID_LOAD, page, order_Value);

			break;
		case R.id.rl_lrt_main_type_search_result_time: // 更新时间
			order_Value = order_Value == 5 ? 6 : 5;
			tv_Complex.setCompoundDrawables(null, null, null, null);
			tv_Price.setCompoundDrawables(null, null, null, null);
			if (order_Value == 6) {
				setDrawableICON(tv_time, R.drawable.lrt_up);
			} else {
				setDrawableICON(tv_time, R.drawable.lrt_down);
			}
			page = 1;
			sendRequest(true, WHAT_DID_LOAD, page, order_Value);
			break;
		case R.id.rl_lrt_main_type_search_result_price: // 价格
			order_Value = order_Value == 3 ? 4 : 3;
			tv_Complex.setCompoundDrawables(null, null, null, null);
			tv_time.setCompoundDrawables(null, null, null, null);

			if (order_Value == 4) {
				setDrawableICON(tv_Price, R.drawable.lrt_up);
			} else {
				setDrawableICON(tv_Price, R.drawable.lrt_down);
			}
			page = 1;
			sendRequest(true, WHAT_DID_LOAD, page, order_Value);
			break;
		}
	}

	/**
	 * Joins the non-blank conditions with spaces after every one but the last index: ["rice", " ",
	 * "oil"] gives "rice " after the first item, skips the blank one and ends as "rice oil".
	 */
	private String getKeyWords(List<String> condition) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < condition.size(); i++) {
			String str = condition.get(i); // 获取条件中的每个元素
			if (str != null && !str.trim().isEmpty()) {
				builder.append(str); // 不为空则整合到一起
				if (i != condition.size() - 1)// 不是最后一个则在后面添加空格
					builder.append(" ");
			}
		}
		return builder.toString();
	}

	// dp转px估算
	public int dip2px(float dipValue) {
		float scale = this.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5 +
		// 0.5, which gives 8.
		return (int) (dipValue * scale + 0.5f);

	}
	
	protected void showToast(String result) {
		SDK.getInstance().showToast(this, result);
	}
}
