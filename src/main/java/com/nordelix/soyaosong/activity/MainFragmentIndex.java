/*
 * Builds the home tab, which has a grid of product categories read from the type_title string
 * array and a grid of recommended goods fetched for the stored city. onCreateView fills the
 * category list before init binds it. It also creates the recommendation list before the adapter
 * wraps it; the asynchronous task later fills that same list and notifies the adapter. Picking a
 * city in the popup saves city id, name, logo and pharmacy name to preferences, refreshes the
 * header and reloads recommendations. The other buttons open search, orders, favourites, another
 * tab or a hotline dialog, and orders and favourites check login first.
 */
package com.nordelix.soyaosong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.IndexRecommendAdapter;
import com.nordelix.soyaosong.adapter.IndexTypeAdapter;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.RecommendTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentIndex extends Fragment implements OnClickListener {
	private GridView indexTypeGridView;
	private GridView indexRecommendGridView;
	private View chooseCityView;
	private PopupWindow mPopupwinow;
	private IndexRecommendAdapter adapter;
	/**
	 * Shared with the recommendation adapter and refilled in place by getRecommendData, so the
	 * adapter keeps seeing the same list object.
	 */
	private List<Map<String, Object>> listRecommendItem;
	/**
	 * Category entries keyed type_id, type_ico and type_title, built by getData.
	 */
	private List<Map<String, Object>> listImageItem;
	// 保存用户信息
	private static SharedPreferences ps;
	// 导航收藏大图标
	private ImageButton lrt_index_my_order_ico, lrt_index_my_box_ico, lrt_index_save_ico, lrt_index_my_inline_ico;

	// 顶部文本框
	private TextView lrt_choose_city, lrt_gps_city_TV;
	// 顶部标志
	private ImageView lrt_logo;
	// 搜索按钮
	private ImageView iv_Search;

	// 搜索框
	private EditText et_Search_Condition;
	// 选择城市按钮
	private TextView welcome_city_sjz, welcome_city_tj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment_index, null);
		// getData must run before init, because init hands listImageItem to the category adapter.
		getData();
		init(view);
		setOnClick();
		// getRecommendData allocates listRecommendItem on its first call, so it must run before
		// the adapter is built; the network results arrive later and refresh that adapter.
		getRecommendData();
		adapter = new IndexRecommendAdapter(getActivity(), listRecommendItem);
		indexRecommendGridView.setAdapter(adapter);
		indexRecommendGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				// The item view's tag holds the adapter's view holder, and the goods id is read
				// from its recommend_id text rather than from the list by position.
				IndexRecommendAdapter.RecommendModel model = (IndexRecommendAdapter.RecommendModel) view.getTag();
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				Bundle b = new Bundle();
				b.putString("goods_id", "" + model.recommend_id.getText());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		indexTypeGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				Intent intent = new Intent(getActivity(), MainTypeSubActivity.class);
				Bundle b = new Bundle();
				// type_id and sub_type_id both get the same id, read from the cell's id text view.
				String typeId = ((TextView) view.findViewById(R.id.lrt_item_index_type_id)).getText().toString();
				b.putString("type_id", typeId);
				b.putString("type_name", ((TextView) view.findViewById(R.id.lrt_item_index_type_text)).getText()
						.toString());
				b.putString("sub_type_id", typeId);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		return view;
	}

	private void init(View view) {
		// Preferences are loaded first because the header name and logo at the end of init read
		// from them.
		ps = PreferencesManager.initialize(getActivity());
		indexTypeGridView = (GridView) view.findViewById(R.id.lrt_index_type_grid_view);
		indexRecommendGridView = (GridView) view.findViewById(R.id.lrt_index_recommend_grid_view);
		indexTypeGridView.setAdapter(new IndexTypeAdapter(getActivity(), listImageItem));
		indexTypeGridView.setFocusable(false);
		indexRecommendGridView.setFocusable(false);
		indexRecommendGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		indexTypeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lrt_index_my_order_ico = (ImageButton) view.findViewById(R.id.lrt_index_my_order_ico);
		lrt_index_my_box_ico = (ImageButton) view.findViewById(R.id.lrt_index_my_box_ico);
		lrt_index_save_ico = (ImageButton) view.findViewById(R.id.lrt_index_save_ico);
		lrt_index_my_inline_ico = (ImageButton) view.findViewById(R.id.lrt_index_my_inline_ico);

		lrt_choose_city = (TextView) view.findViewById(R.id.lrt_choose_city);
		lrt_gps_city_TV = (TextView) view.findViewById(R.id.lrt_gps_city_TV);

		lrt_logo = (ImageView) view.findViewById(R.id.lrt_logo);
		// 搜索按钮
		iv_Search = (ImageView) view.findViewById(R.id.lrt_main_search_ico);
		// 搜索相关
		et_Search_Condition = (EditText) view.findViewById(R.id.et_lrt_main_search_key_words);
		// 选择城市相关
		chooseCityView = LayoutInflater.from(getActivity()).inflate(R.layout.welcome_activty, null);
		// The picker layout is inflated once here and reused each time the popup opens; its option
		// views send their clicks to onClick.
		welcome_city_sjz = (TextView) chooseCityView.findViewById(R.id.welcome_city_sjz);
		welcome_city_tj = (TextView) chooseCityView.findViewById(R.id.welcome_city_tj);
		initCityButton(R.id.welcome_city_4);
		initCityButton(R.id.welcome_city_6);
		initCityButton(R.id.welcome_city_7);
		initCityButton(R.id.welcome_city_8);
		// The defaults are the same values the welcome_city_sjz option writes, so a device with no
		// stored city shows that city.
		lrt_gps_city_TV.setText(ps.getString("city_name", "石家庄"));
		lrt_logo.setImageResource(ps.getInt("city_logo", R.drawable.logo_sjz));
	}

	/**
	 * The option is looked up in the picker layout, not the fragment view, and onClick tells it
	 * apart only by its id.
	 */
	private void initCityButton(int resourceId) {
		TextView textView = (TextView) chooseCityView.findViewById(resourceId);
		textView.setOnClickListener(this);
	}

	private void setOnClick() {
		// 上方GPS定位栏按钮
		lrt_choose_city.setOnClickListener(this);
		welcome_city_sjz.setOnClickListener(this);
		welcome_city_tj.setOnClickListener(this);
		// 底部功能栏按钮
		lrt_index_my_order_ico.setOnClickListener(this);
		lrt_index_my_box_ico.setOnClickListener(this);
		lrt_index_save_ico.setOnClickListener(this);
		lrt_index_my_inline_ico.setOnClickListener(this);
		// 搜索
		iv_Search.setOnClickListener(this);
	}

	/**
	 * Each type_title entry is "id,title". Entry i, counted from 1, uses drawable type_<i>_1, so
	 * the third entry gets type_3_1. getIdentifier returns 0 when that drawable is absent, and an
	 * entry without a comma throws ArrayIndexOutOfBoundsException at title_id[1].
	 */
	private void getData() {
		listImageItem = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		Resources res = getResources();
		String[] typeTitle = res.getStringArray(R.array.type_title);
		for (int i = 1; i <= typeTitle.length; i++) {
			String[] title_id = typeTitle[i - 1].split(",");
			map = new HashMap<>();
			int ico_id = res.getIdentifier("type_" + i + "_1", "drawable", "com.nordelix.soyaosong");
			map.put("type_id", title_id[0]);
			map.put("type_ico", ico_id);
			map.put("type_title", title_id[1]);
			listImageItem.add(map);
		}
	}

	private void getRecommendData() {
		// Clearing the list before the request removes the previous city's items while the adapter
		// stays bound to the same list.
		if (listRecommendItem == null) {
			listRecommendItem = new ArrayList<>();
		} else {
			listRecommendItem.clear();
		}
		// The listener runs when the task finishes. After any toast it notifies the adapter, so a
		// failed load shows the list as cleared above.
		RecommendTask recommend = new RecommendTask(getActivity(), false, new RecommendTask.RecommendTaskListener() {
			@Override
			public void onFinished(String result) {
				if (result != null) {
					ResponseResult res = JSONToModel.getResult(result);
					if (res != null) {
						// A succeed value of 1 means success; any other status shows the server's
						// error description.
						if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
							try {
								JSONArray recArr = res.getResult().getJSONArray("recommend");
								for (int i = 0; i < recArr.length(); i++) {
									JSONObject obj = (JSONObject) recArr.get(i);
									Map<String, Object> map = new HashMap<>();
									map.put("recommend_id", obj.getString("goods_id"));
									map.put("recommend_ico", obj.getString("goods_thumb"));
									map.put("recommend_title", obj.getString("goods_name"));
									map.put("recommend_member_price", obj.getString("market_price"));
									map.put("recommend_original_price", obj.getString("shop_price"));
									// The check comes before add, so only indices 0 to 3 are
									// stored; a ten-item array yields four recommendations.
									if (i >= 4) {
										break;
									}
									listRecommendItem.add(map);
								}
							} catch (JSONException e) {
								// A missing key or a non-object element ends the loop early, and
								// the items already added are kept.
								e.printStackTrace();
							}
						} else {
							SDK.getInstance().showToast(getActivity(), res.getStatus().getError_desc());
						}
					} else {
						SDK.getInstance().showToast(getActivity(), "加载失败");
					}
				} else {
					SDK.getInstance().showToast(getActivity(), "网络错误");
				}
				adapter.notifyDataSetChanged();
			}
		});
		// The request argument is what getPreValueByKey returns for key city_id, with
		// APPConfig.SJZ_CITY_ID as the default.
		recommend.execute(SDK.getInstance().getPreValueByKey(getActivity(), "city_id", APPConfig.SJZ_CITY_ID));
	}

	/**
	 * 切换城市公共方法
	 */
	private void changeCity(SharedPreferences.Editor edit, String cityId, String cityName, int logoId,
			String pharmacyName) {
		// commit writes synchronously, so the new values are saved before getRecommendData starts
		// the next request.
		SharedPreferences.Editor editor = ps.edit();
		editor.putString("city_id", cityId);
		editor.putString("city_name", cityName);
		editor.putInt("city_logo", logoId);
		editor.putString("pharmacy_name", pharmacyName);
		editor.commit();
		lrt_gps_city_TV.setText(cityName);
		lrt_logo.setImageResource(logoId);
		getRecommendData();
		// The popup is null until the picker has been opened once.
		if (mPopupwinow != null) {
			mPopupwinow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor edit = ps.edit();
		// Header buttons, bottom buttons and picker options all share this handler and are told
		// apart by view id.
		switch (v.getId()) {
		case R.id.lrt_main_search_ico:
			turnToSearch();
			break;
		case R.id.lrt_choose_city:
			// The returned popup is kept so that choosing a city can dismiss it.
			mPopupwinow = SDK.getInstance().getWindowLayer(v, chooseCityView, R.style.choose_city_anim_style);
			break;
		case R.id.lrt_index_my_order_ico:
			if (SDK.getInstance().isLogin()) {
				Intent intentOrder = new Intent(getActivity(), OrderedActivity.class);
				startActivity(intentOrder);
			} else {
				SDK.getInstance().noLogin(getActivity());
			}
			break;
		case R.id.lrt_index_my_box_ico:
			// Switches the host activity to tab index 2, with no login check.
			MainFragmentActivity.goView(2);
			break;
		case R.id.lrt_index_save_ico:
			if (SDK.getInstance().isLogin()) {
				Intent intentCollection = new Intent(getActivity(), CollectionActivity.class);
				startActivity(intentCollection);
			} else {
				SDK.getInstance().noLogin(getActivity());
			}
			break;
		case R.id.lrt_index_my_inline_ico:
			showCallDialog();
			break;
		// These two cities repeat the steps of changeCity inline, but they dismiss the popup
		// before reloading recommendations.
		case R.id.welcome_city_sjz:
			edit.putString("city_name", "石家庄");
			edit.putInt("city_logo", R.drawable.logo_sjz);
			edit.putString("city_id", APPConfig.SJZ_CITY_ID);
			edit.putString("pharmacy_name", "甲示例药店");
			edit.commit();
			lrt_gps_city_TV.setText("石家庄");
			lrt_logo.setImageResource(R.drawable.logo_sjz);
			if (mPopupwinow != null) {
				mPopupwinow.dismiss();
			}
			getRecommendData();
			break;
		case R.id.welcome_city_tj:
			edit.putString("city_name", "天津");
			edit.putInt("city_logo", R.drawable.logo_tj);
			edit.putString("city_id", APPConfig.TJ_CITY_ID);
			edit.putString("pharmacy_name", "乙示例药店");
			edit.commit();
			lrt_gps_city_TV.setText("天津");
			lrt_logo.setImageResource(R.drawable.logo_tj);
			if (mPopupwinow != null) {
				mPopupwinow.dismiss();
			}
			getRecommendData();
			break;
		case R.id.welcome_city_6:
			changeCity(edit, APPConfig.HA_CITY_ID, "淮安", R.drawable.logo6, "丙示例药店");
			break;
		case R.id.welcome_city_4:
			// Cities 4, 7 and 8 pass literal ids, whereas the others use APPConfig constants.
			changeCity(edit, "4", "萍乡", R.drawable.logo4, "丁示例药店");
			break;
		case R.id.welcome_city_7:
			changeCity(edit, "7", "泰州", R.drawable.logo7, "戊示例药店");
			break;
		case R.id.welcome_city_8:
			changeCity(edit, "8", "盐城", R.drawable.logo8, "己示例药店");
			break;

		}

	}

	private void showCallDialog() {
		MyDialog dialog = new MyDialog(getActivity(), 0);
		dialog.createDialog(getActivity(), R.layout.dialog_hot_line, null, null);
		dialog.show();
		// The attributes are read after show() and the width is set to the full display width.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * 跳转搜索结果
	 */
	private void turnToSearch() {
		// Nothing is started when the field is empty.
		Editable ea = et_Search_Condition.getText();
		if (ea != null) {
			String search = et_Search_Condition.getText().toString();
			if (search != null && !search.isEmpty()) {
				String[] ss;
				// Spaces split the query into keywords, so "a b" becomes [a, b]. Two spaces in a
				// row give an empty keyword, and a query made only of spaces gives an empty array.
				if (search.contains(" ")) {
					ss = search.split(" ");
				} else {
					ss = new String[] { search };
				}
				Intent intent = new Intent(getActivity(), MainTypeSearchResultActivity.class);
				intent.putExtra("SearchCondition", ss);
				startActivity(intent);
			}
		}
	}
}
