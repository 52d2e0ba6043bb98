/*
 * Shows the cart, medicine rows read from the local database through DBManager, in a swipe list
 * with a checkbox per row, a select-all box, and totals for the selected rows. listItem holds
 * every row and submitData holds the selected ones; the send button passes submitData as the
 * "goods" extra to an order screen or a phone screen, depending on login. BoxProductAdapter's
 * static isSelected map, keyed by row position, is the shared selection state, and the item click
 * and select-all handlers keep it in step with submitData. Swipe delete removes the item on the
 * server first when logged in, then from the database, then reloads. Other classes trigger a
 * reload by sending UPDATE_BOX to the static handler, which also reports the row count to the cart
 * badge.
 */
package com.nordelix.soyaosong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.BoxProductAdapter;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.DropCartTask;
import com.nordelix.soyaosong.view.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragmentBox extends Fragment implements View.OnClickListener {
	private TextView lrt_box_send_btn, lrt_box_product_all_num, lrt_box_product_all_money, lrt_box_again_look_btn,
			box_pharmacy_name;
	private SwipeListView boxProductList;
	private BoxProductAdapter boxAdapter;
	/**
	 * All rows, rebuilt in place by getData. The same list object is the adapter's data, so it
	 * must be cleared and refilled rather than reassigned.
	 */
	private List<Map<String, Object>> listItem;
	/**
	 * The selected subset, holding the same map objects as listItem. remove in the item click
	 * finds an entry by map equality.
	 */
	private List<Map<String, Object>> submitData;
	/**
	 * Static and set in initHandler. MainFragmentActivity reads it through
	 * getInstance().getHandler() when the box page is selected.
	 */
	private static Handler handler;
	public static final int UPDATE_BOX = 0x1;
	private ScrollView lrt_box_scroll_view;
	private LinearLayout lrt_go_back;
	public static final int UPDATE_NO_LOGIN = 0x2;
	private static MainFragmentBox instance;
	private CheckBox all_choose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_fragment_box, null);
		init(view);
		lrt_box_scroll_view.setVisibility(View.VISIBLE);

		// Both lists must exist before getData, which fills them and also writes to the views that
		// init found.
		listItem = new ArrayList<Map<String, Object>>();
		submitData = new ArrayList<Map<String, Object>>();
		getData();
		// The adapter gets the two total views and the swipe width of the list's right-hand area.
		boxAdapter = new BoxProductAdapter(getActivity(), listItem, lrt_box_product_all_num,
				lrt_box_product_all_money, boxProductList.getRightViewWidth());
		boxProductList.setAdapter(boxAdapter);
		boxProductList.setFocusable(false);
		boxAdapter.setOnRightItemClickListener(new BoxProductAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position, Map<String, Object> goodsMap) {
				// Deletes by the row's goods_id, turned into a string.
				delCart(goodsMap.get("goods_id") + "");
			}
		});

		initHandler();
		return view;
	}

	private void delCart(final String goods_id) {
		// A guest's cart is only deleted locally. A logged-in user's item is removed on the server
		// first, and only on succeed == 1 is it removed locally; otherwise an error or network
		// toast is shown.
		if (!SDK.getInstance().isLogin()) {
			delMedicineById(goods_id);
		} else {
			DropCartTask dropCart = new DropCartTask(getActivity(), true,
					new DropCartTask.DropCartTaskListener() {
						@Override
						public void onFinished(String result) {
							ResponseResult res = JSONToModel.getResult(result);
							if (res != null) {
								if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
									delMedicineById(goods_id);
								} else {
									SDK.getInstance().showToast(getActivity(), res.getStatus().getError_desc());
								}
							} else {
								SDK.getInstance().showToast(getActivity(), "网络异常");
							}
						}
					});
			// Sends user id, user name, the stored city id (defaulting to APPConfig.SJZ_CITY_ID)
			// and the goods id.
			dropCart.execute(SDK.getInstance().getUser().getUser_id(), SDK.getInstance().getUser().getUser_name(),
					SDK.getInstance().getPreValueByKey(getActivity(), "city_id", APPConfig.SJZ_CITY_ID), goods_id);
		}
	}

	private void init(View view) {
		boxProductList = (SwipeListView) view.findViewById(R.id.lrt_box_product_list);
		lrt_box_send_btn = (TextView) view.findViewById(R.id.lrt_box_send_btn);
		box_pharmacy_name = (TextView) view.findViewById(R.id.box_pharmacy_name);
		lrt_box_product_all_num = (TextView) view.findViewById(R.id.lrt_box_product_all_num);
		lrt_box_product_all_money = (TextView) view.findViewById(R.id.lrt_box_product_all_money);
		lrt_box_again_look_btn = (TextView) view.findViewById(R.id.lrt_box_again_look_btn);
		lrt_box_scroll_view = (ScrollView) view.findViewById(R.id.lrt_box_scroll_view);
		lrt_go_back = (LinearLayout) view.findViewById(R.id.lrt_go_back);
		all_choose = (CheckBox) view.findViewById(R.id.all_choose);
		// Starts checked because getData selects every row. getData unchecks it when the cart is
		// empty.
		all_choose.setChecked(true);

		box_pharmacy_name.setText(SDK.getInstance().getPreValueByKey(getActivity(), "pharmacy_name", "示例大药房"));
		lrt_box_send_btn.setOnClickListener(this);
		lrt_box_again_look_btn.setOnClickListener(this);
		lrt_go_back.setOnClickListener(this);

		boxProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, // The AdapterView
															// where the click
															// happened
					View view, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter
					long id // The row id of the item that was clicked
					) {
				// The holder that the adapter stored as the row view's tag.
				BoxProductAdapter.ProductModel pro = (BoxProductAdapter.ProductModel) view.getTag();
				pro.pro_check_box.toggle();// 改变CheckBox的状态
				// Keeps the shared selection map in step with the toggled checkbox before
				// submitData changes.
				BoxProductAdapter.getIsSelected().put(position, pro.pro_check_box.isChecked());
				if (pro.pro_check_box.isChecked()) {
					submitData.add(listItem.get(position));
				} else {
					submitData.remove(listItem.get(position));
				}
				calculateData();

				// Select-all ends checked only if every entry is true, and the loop stops at the
				// first false. For example, {0:true, 1:false} leaves it unchecked. An empty map
				// leaves it as it was.
				Map<Integer, Boolean> isSelect = BoxProductAdapter.getIsSelected();
				if (null != isSelect) {
					for (Integer key : isSelect.keySet()) {
						if (isSelect.get(key) == true) {
							all_choose.setChecked(true);
						} else {
							all_choose.setChecked(false);
							break;
						}
					}
				}
			}
		});

		all_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds submitData from scratch, so select-all never adds the same row twice.
				submitData.clear();
				if (all_choose.isChecked()) {
					// 将ListView中的CheckBox的状态设置为选中状态
					for (int i = 0; i < listItem.size(); i++) {
						BoxProductAdapter.getIsSelected().put(i, true);
					}
					submitData.addAll(listItem);
				} else {
					// 将ListView中的CheckBox的状态设置为未选中状态
					for (int i = 0; i < listItem.size(); i++) {
						BoxProductAdapter.getIsSelected().put(i, false);

					}
				}
				boxAdapter.notifyDataSetChanged();
				calculateData();
			}
		});
	}

	/**
	 * Totals only the selected rows, parsing back the price string and the count stored by
	 * getData. For example, one row of 5.00×4 gives 4 items and 20.00.
	 */
	private void calculateData() {
		int goodsNum = 0;
		float goodsMoney = 0;
		for (int i = 0; i < submitData.size(); i++) {
			float price = Float.parseFloat(submitData.get(i).get("goods_price").toString());
			int number = Integer.parseInt(submitData.get(i).get("goods_num").toString());
			goodsNum += number;
			goodsMoney += (number * price);
		}
		lrt_box_product_all_num.setText(goodsNum + "");
		lrt_box_product_all_money.setText(SDK.getInstance().formatFloat(goodsMoney, ".00"));
	}

	private void getData() {
		// Selection state keyed by old positions is dropped before the rows are reloaded, so no
		// stale position survives a shorter list.
		listItem.clear();
		submitData.clear();
		// Every row starts out selected: all rows go into submitData below, the rows' checkboxes
		// show them selected, and the totals cover them all. For example, rows of 12.5×2 and 3×1
		// give 3 items and 28.00.
		BoxProductAdapter.getIsSelected().clear();
		List<Map<String, Object>> itemDatas = DBManager.getMedicineData(getActivity());
		Map<String, Object> map;
		int goodsNum = 0;
		float goodsMoney = 0;
		for (int i = 0; i < itemDatas.size(); i++) {
			String id = itemDatas.get(i).get("goods_id").toString();
			String name = itemDatas.get(i).get("goods_name").toString();
			String image = itemDatas.get(i).get("goods_image").toString();
			// A non-numeric price or count in the database throws NumberFormatException here.
			float price = Float.parseFloat(itemDatas.get(i).get("goods_price").toString());
			int number = Integer.parseInt(itemDatas.get(i).get("goods_num").toString());
			map = new HashMap<String, Object>();
			map.put("goods_id", id);
			map.put("goods_image", image);
			map.put("goods_name", name);
			// The price is stored as a formatted string and the count as an int. calculateData
			// relies on both parsing back through toString.
			map.put("goods_price", SDK.getInstance().formatFloat(price, ".00"));
			map.put("goods_num", number);
			map.put("goods_money", SDK.getInstance().formatFloat(number * price, ".00"));
			listItem.add(map);
			BoxProductAdapter.getIsSelected().put(i, true);
			goodsNum += number;
			goodsMoney += (number * price);
		}
		// An empty cart unchecks select-all. Nothing here re-checks it when rows exist.
		if (listItem.size() < 1) {
			all_choose.setChecked(false);
		}
		submitData.addAll(listItem);
		lrt_box_product_all_num.setText(goodsNum + "");
		lrt_box_product_all_money.setText(SDK.getInstance().formatFloat(goodsMoney, ".00"));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lrt_go_back:
			MainFragmentActivity.goView(0);
			break;
		case R.id.lrt_box_again_look_btn:
			MainFragmentActivity.goView(0);
			break;
		case R.id.lrt_box_send_btn:
			// At least one selected row is needed. Logged-in users go to OrderConfirmActivity and
			// others to ConfirmPhoneActivty, and the selected list is sent as a Serializable
			// extra.
			if (submitData != null && submitData.size() > 0) {
				if (SDK.getInstance().isLogin()) {
					intent = new Intent(getActivity(), OrderConfirmActivity.class);
				} else {
					intent = new Intent(getActivity(), ConfirmPhoneActivty.class);
				}
				intent.putExtra("goods", (Serializable) submitData);
				startActivity(intent);
			} else {
				SDK.getInstance().showToast(getActivity(), "请选择商品");
			}
			break;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	private void initHandler() {
		// UPDATE_BOX reloads the rows, refreshes the list, and reports the number of rows, not the
		// item quantity, to the cart badge. Any other message is ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int tag = msg.what;
				switch (tag) {
				case UPDATE_BOX:
					getData();
					boxAdapter.notifyDataSetChanged();
					SDK.getInstance().sendMessageUpdateCartCount(listItem.size());
					break;
				}
			}
		};
	}

	public static MainFragmentBox getInstance() {
		if (instance == null) {
			instance = new MainFragmentBox();
		}
		return instance;
	}

	/**
	 * Reloads everything from the database after the delete, so selection returns to all rows
	 * selected and the totals cover the full remaining cart.
	 */
	private void delMedicineById(final String goods_id) {
		DBManager.delMedicineById(goods_id, getActivity());
		boxProductList.removeItemClear();
		getData();
		boxAdapter.notifyDataSetChanged();
		if (listItem.size() < 1) {
			all_choose.setChecked(false);
		}
		// The badge receives the row count left after the delete.
		SDK.getInstance().sendMessageUpdateCartCount(listItem.size());
	}
}
