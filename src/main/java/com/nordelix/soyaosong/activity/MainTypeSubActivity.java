/*
 * Lists the goods of one subcategory under a strip of its sibling subcategories. getData reads
 * type_id, type_name and sub_type_id from the intent, builds the siblings from the string-array
 * resource sub_type_<type_id>_item, whose entries have the form "id,name", and selects the
 * matching one. Choosing a section resets pager to 1, replaces goodsItem with a new list and loads
 * through GoodsTask; scrolling to the bottom loads further pages into the same list. loadData
 * drops any reply whose list is no longer goodsItem, and the pre/next buttons scroll the strip by
 * one 120dp column.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.GoodsAdapter;
import com.nordelix.soyaosong.adapter.SubTypeAdapter;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.GoodsTask;
import com.nordelix.soyaosong.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTypeSubActivity extends Activity implements
		PullDownView.OnPullDownListener, View.OnClickListener {

	private HorizontalScrollView hsv_lrt_main_subb_type;
	private LinearLayout lrt_go_back;
	private RelativeLayout rl_pre;
	private RelativeLayout rl_next;
	private ImageView sub_type_search;
	private ListView goods_list_view;
	private GridView sub_type_GV;
	private TextView header_title_TV;
	private List<Map<String, Object>> subTypeItem;
	private List<Map<String, Object>> goodsItem;
	private SubTypeAdapter subTypeAdapter;
	private GoodsAdapter adapter;
	/**
	 * Index of the selected section on first load, and afterwards also the column the pre/next
	 * buttons scroll from.
	 */
	private int position;
	private String typeId;
	/**
	 * Next page to request; it rises only after a successful reply and goes back to 1 when a
	 * section is selected.
	 */
	private int pager = 1;

	private PullDownView mPullDownView;
	
	private final static int WHAT_DID_LOAD = 0;
	private final static int WHAT_DID_MORE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sub_type_activity);
		initView();
		getData();
	}

	private void initView() {
		header_title_TV = (TextView) findViewById(R.id.header_title_TV);
		sub_type_GV = (GridView) findViewById(R.id.sub_type_GV);
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		sub_type_search = (ImageView) findViewById(R.id.sub_type_search);
		rl_next = (RelativeLayout) findViewById(R.id.rl_lrt_main_sub_type_box_next);
		rl_pre = (RelativeLayout) findViewById(R.id.rl_lrt_main_sub_type_box_pre);
		hsv_lrt_main_subb_type = (HorizontalScrollView) findViewById(R.id.hsv_lrt_main_subb_type);
		mPullDownView = (PullDownView) findViewById(R.id.goods_list_view);
		goods_list_view = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideHeader();
		
		sub_type_search.setOnClickListener(this);
		lrt_go_back.setOnClickListener(this);
		rl_next.setOnClickListener(this);
		rl_pre.setOnClickListener(this);

		goods_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Unlike the search screen, there is no try/catch here, so a row without the
				// goods-id view throws.
				String good_id = "" + ((TextView) view.findViewById(R.id.sub_type_good_id)).getText();
				Bundle b = new Bundle();
				b.putString("goods_id", "" + good_id);
				Intent intent = new Intent(MainTypeSubActivity.this,
						DetailActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		
		sub_type_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String sub_type_id = ""
						+ ((TextView) view
								.findViewById(R.id.lrt_item_sub_type_id))
								.getText();
				afterSelectSection(position, sub_type_id);
			}
		});
	}

	/**
	 * 点击某个section后的逻辑<br>
	 * 1.更新选中项<br>
	 * 2.重置typeId<br>
	 * 3.重置当前页<br>
	 * 4.去重新加载数据<br>
	 */
	private void afterSelectSection(int position, String sub_type_id) {
		// Updates the highlight, then typeId and pager, before getGoodsData, because loadData
		// reads both when it builds the request.
		subTypeAdapter.setSeclection(position);
		subTypeAdapter.notifyDataSetChanged();
		typeId = sub_type_id;
		pager = 1;
		getGoodsData();
	}

	/***
	 * 取相对应的标签数据
	 */
	private void getData() {
		subTypeItem = new ArrayList<Map<String, Object>>();
		String type_id = getIntent().getExtras().getString("type_id");
		String type_name = getIntent().getExtras().getString("type_name");
		typeId = getIntent().getExtras().getString("sub_type_id");
		header_title_TV.setText(type_name);
		// The array resource must exist for each type_id passed in; getStringArray fails on the id
		// 0 that getIdentifier returns when no resource has that name.
		int id = getResources().getIdentifier("sub_type_" + type_id + "_item",
				"array", "com.nordelix.soyaosong");
		String[] typeNames = getResources().getStringArray(id);
		for (String typeName : typeNames) {
			// Index 0 is the id and index 1 the name; an entry without a comma makes names[1]
			// throw.
			String[] names = typeName.split(",");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type_id", names[0]);
			map.put("type_name", names[1]);
			// The selected index is the list size before the matching entry is added; if no entry
			// matches, position keeps its current value, 0 on first use.
			if (typeId.equals(names[0])) {
				position = subTypeItem.size();
			}
			subTypeItem.add(map);
		}
		setGridView(); // 加载子类别的GV
		afterSelectSection(position, typeId);
	}

	private void setGridView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（0.75 / 1.0 /1.5）
		// Each section gets one fixed 120dp column in a single row wider than the screen, scrolled
		// by the HorizontalScrollView: 6 sections at density 2 give a 1440px grid of 240px
		// columns.
		int gridviewWidth = (int) (subTypeItem.size() * (120) * density);
		int itemWidth = (int) (120 * density); // item宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		sub_type_GV.setLayoutParams(params); // 设置GV的布局方式
		sub_type_GV.setColumnWidth(itemWidth);
		sub_type_GV.setStretchMode(GridView.NO_STRETCH);
		sub_type_GV.setNumColumns(subTypeItem.size()); // 设置最大列数
		sub_type_GV.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 清除按下事件
		subTypeAdapter = new SubTypeAdapter(this, subTypeItem);
		subTypeAdapter.setSeclection(position);
		sub_type_GV.setAdapter(subTypeAdapter);
		setPosition();
	}

	private void setPosition() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		final int width = (int) (120 * density);
		float y = hsv_lrt_main_subb_type.getScrollY();
		// Scrolls the selected column to the left edge, but caps the offset at size minus 2
		// columns. With 6 sections and position 5, 5 + 2 < 6 is false, so x is 4 columns; position
		// 1 gives one column. post defers the scroll until the strip has been laid out.
		final int x = position + 2 < subTypeItem.size() ? (position) * (width)
				: (subTypeItem.size() - 2) * (width);
		hsv_lrt_main_subb_type.post(new Runnable() {
			public void run() {
				hsv_lrt_main_subb_type.scrollTo(x, 1000);
			}
		});
	}

	private void getGoodsData() {
		// A fresh list is also the token that loadData's reply check compares against.
		goodsItem = new ArrayList<Map<String, Object>>();
		loadData(WHAT_DID_LOAD, true);
	}

	@Override
	public void onClick(View v) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int width = (int) (120 * density);

		switch (v.getId()) {
		case R.id.lrt_go_back:
			finish();
			break;

		case R.id.sub_type_search:
			startActivity(new Intent(MainTypeSubActivity.this,
					SearchResultActivity.class));
			break;
		case R.id.rl_lrt_main_sub_type_box_pre:
			// Scrolling moves position but changes neither the highlighted section nor the goods
			// shown.
			if (position > 0) {
				float y = hsv_lrt_main_subb_type.getScrollY();
				hsv_lrt_main_subb_type.scrollTo((position - 1) * width,
						(int) (y));
				position--;
			}
			break;
		case R.id.rl_lrt_main_sub_type_box_next:
			// Stops once position + 2 reaches the section count, the same limit that setPosition
			// applies.
			if (position + 2 < subTypeItem.size()) {
				float y = hsv_lrt_main_subb_type.getScrollY();
				hsv_lrt_main_subb_type
						.scrollTo((position + 1) * width, (int) (y));
				position++;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		loadData(WHAT_DID_MORE, false);
	}
	
	private void loadData(final int proID, boolean isUI) {
		// A reply for a section left since the request belongs to no list on screen.
		final List<Map<String, Object>> requested = goodsItem;

		GoodsTask goodsTask = new GoodsTask(this, isUI,
				new GoodsTask.GoodsTaskListener() {
					@Override
					public void onFinished(String result) {
						// Compares references, not contents: if the user picks section B while
						// section A's request is running, getGoodsData has replaced goodsItem, so
						// A's reply is ignored.
						if (requested != goodsItem) {
							return;
						}
						try {
							if (result != null) {
								ResponseResult res = JSONToModel
										.getResult(result);
								if (res != null) {
									// Only a status whose succeed value is 1 counts as success,
									// and the goods array is read from the result under "goods".
									if (res.getStatus() != null
											&& res.getStatus().getSucceed()
													.intValue() == 1) {
										JSONArray goods = (JSONArray) res
												.getResult().get("goods");
										for (int i = 0; i < goods.length(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											JSONObject good = (JSONObject) goods
													.get(i);
											map.put("good_id",
													good.getString("goods_id"));
											map.put("good_name",
													good.getString("goods_name"));
											map.put("good_image",
													good.getString("goods_thumb"));
											map.put("good_market_price",
													good.getString("market_price"));
											map.put("good_shop_price",
													good.getString("shop_price"));
											goodsItem.add(map);
										}
										mUIHandler.sendEmptyMessage(proID);
										// pager advances only here, so a failed page is requested
										// again on the next onMore.
										pager++;
									} else {
										// A refused first page still shows the section's fresh, empty list.
										if (proID == WHAT_DID_LOAD) {
											adapter = new GoodsAdapter(MainTypeSubActivity.this, goodsItem);
											goods_list_view.setAdapter(adapter);
										}
										// A refused page marks the list as having no more items
										// and shows the server's error_desc.
										mPullDownView.setNoMoreFooter();
										SDK.getInstance().showToast(
                                                MainTypeSubActivity.this,
												res.getStatus()
														.getError_desc());
									}
								} else {
									// A reply that cannot be parsed, or no reply at all, ends the
									// loading state and shows a fixed message; pager is unchanged.
									mPullDownView.notifyDidMore();
                                    SDK.getInstance().showToast(MainTypeSubActivity.this,
											"加载失败");
								}
							} else {
								mPullDownView.notifyDidMore();
                                SDK.getInstance().showToast(MainTypeSubActivity.this,
										"网络错误");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// The arguments are the city id (stored preference or APPConfig.SJZ_CITY_ID), a null
		// second argument, the section id and the page.
		goodsTask.execute(SDK.getInstance().getPreValueByKey(
				getApplicationContext(), "city_id", APPConfig.SJZ_CITY_ID), null, typeId,
				String.valueOf(pager));
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD:
				// A first page gets a new adapter bound to the current goodsItem, so the rows of a
				// previous section disappear.
				adapter = new GoodsAdapter(MainTypeSubActivity.this, goodsItem);
				goods_list_view.setAdapter(adapter);
				mPullDownView.enableAutoFetchMore(true, 1);
				adapter.notifyDataSetChanged();
			case WHAT_DID_MORE:
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}

		}
	};
}
