/*
 * Shows the signed-in user's saved goods in a swipeable list, lets the user delete a row by
 * swiping it or add the checked rows to the medicine box, and offers search and back buttons.
 * onCreate builds the views and adapter first, then initData fetches page 1, and its callback
 * turns the JSON array into maps in lrt_listItem and hands them to the adapter. lrt_listItem is
 * the shared state: the delete callback removes rows from it, and the empty-state hint and
 * select-all box are reset from it after each load or removal. Every request is keyed by the uid
 * stored in preferences, which falls back to "0".
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.CollectionsAdater;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddCartTask;
import com.nordelix.soyaosong.http.task.OperateCollectionTask;
import com.nordelix.soyaosong.http.task.ReqCollectionTask;
import com.nordelix.soyaosong.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *我的收藏界面
 */
public class CollectionActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// 声明ListView
	private SwipeListView lrt_mylv_Collections;
	// 全选的CheckBox
	private CheckBox lrt_cb_Collection;
	// 我的收藏商品的集合容器
	private List<Map<String, String>> lrt_listItem;
	// 返回的LinearLayout
	private LinearLayout lrt_go_back;
	// 搜索的ImageView
	private ImageView lrt_detail_search;
	// 提示语
	private TextView tv_command;
	//加入药箱Button
	private Button btn_add_box;
	
	// Adapter
	private CollectionsAdater lrt_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views, and initView must run before
		// initData so the adapter exists when the load callback fills it.
		setContentView(R.layout.activity_collection);
		// 初始化控件
		initView();
		// 初始化展示数据
		initData(1);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 初始化控件
		lrt_mylv_Collections = (SwipeListView) this
				.findViewById(R.id.lv_collection_goods);
		lrt_cb_Collection = (CheckBox) this
				.findViewById(R.id.cb_activity_collection);
		lrt_go_back = (LinearLayout) this.findViewById(R.id.lrt_go_back);
		lrt_detail_search = (ImageView) this.findViewById(R.id.detail_search);
		btn_add_box=(Button) this.findViewById(R.id.btn_lrt_collection_add_box);
		tv_command=(TextView) findViewById(R.id.tv_lrt_collection_text);
		// 设置适配器
		lrt_adapter = new CollectionsAdater(this, lrt_listItem,
				lrt_mylv_Collections.getRightViewWidth());
		lrt_mylv_Collections.setAdapter(lrt_adapter);
		// initView runs before initData, so lrt_listItem is still null here and the hint starts
		// visible until the first load arrives.
		if (lrt_listItem == null||lrt_listItem.size()==0) {
			tv_command.setVisibility(View.VISIBLE);
			// The select-all listener is only registered further down, so unchecking here does not
			// call onCheckedChanged.
			lrt_cb_Collection.setChecked(false);
		}else {
			tv_command.setVisibility(View.GONE);
		}
		//右边删除Item的回调方法
		lrt_adapter
		.setOnRightItemClickListener(new CollectionsAdater.onRightItemClickListener() {
					@Override
			public void onRightItemClick(View v
					,int position,final Map<String, String> goodsMap) {
						//点击删除Button请求进行删除
						String uid =  SDK.getInstance().getPreValueByKey(CollectionActivity.this, "uid","0");
						// The delete request carries the stored uid and the row's rec_id, and the
						// row's map is captured so the callback can remove that same row.
						OperateCollectionTask task=new OperateCollectionTask(CollectionActivity.this, true, new OperateCollectionTask.OperateCollectionTaskListener() {
							@Override
							public void onFinished(Object result) {
								try {
									// A JSONObject result is taken as success; any other result is
									// cast to String and shown as the error message.
									if (result instanceof JSONObject) {
										// List.remove compares maps by content and drops only the
										// first equal entry, and then the adapter is given the
										// list again and redrawn.
										lrt_listItem.remove(goodsMap);
										lrt_adapter.setItems(lrt_listItem);
										lrt_adapter.notifyDataSetChanged();
										if (lrt_listItem == null||lrt_listItem.size()==0) {
											tv_command.setVisibility(View.VISIBLE);
											// When the list becomes empty the hint reappears and
											// select-all is cleared, which fires onCheckedChanged
											// if the box was checked.
											lrt_cb_Collection.setChecked(false);
										}else {
											tv_command.setVisibility(View.GONE);
										}
									}else {
										showToast((String) result);
									}
								} catch (Exception e) {
									e.printStackTrace();

								}
							}
						});
						task.execute("drop_collection",uid,goodsMap.get("rec_id"));
					}
				});

		lrt_go_back.setOnClickListener(this);
		lrt_cb_Collection.setOnCheckedChangeListener(this);
		lrt_detail_search.setOnClickListener(this);
		btn_add_box.setOnClickListener(this);
		lrt_mylv_Collections.setClickable(true);
	}
	//触摸事件的处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转到搜索界面
		case R.id.detail_search:
			Intent intent = new Intent(CollectionActivity.this,
					SearchResultActivity.class);
			startActivity(intent);
			break;
			//进行加入药箱
			case R.id.btn_lrt_collection_add_box:
				doadd();
				break;
		// 返回按钮
		case R.id.lrt_go_back:
			this.finish();
			break;

		}
	}
	//进行加入药箱
	private void doadd() {
		//获取选中的要加入药箱的商品的信息
		final List<Map<String,String>> list=lrt_adapter.getCheckedList();
		
		String uid = SDK.getInstance().getPreValueByKey(this,
				"uid", "0");
		String phoneNumber = SDK.getInstance().getUser().getUser_name();
		String cityId = SDK.getInstance().getPreValueByKey(
				this, "city_id", APPConfig.SJZ_CITY_ID);
		//判断是否有选中的商品
		if (list != null && list.size() > 0) {
			//循环加入药箱
			for (final Map<String, String> map : list) {
				// Each checked row gets its own AddCartTask, so three checked goods send three
				// requests and can show three toasts. The values are copied into finals so each
				// callback records its own item.
				final String goods_id=map.get("goods_id");
				final String goods_thumb=map.get("goods_thumb");
				final String goods_name=map.get("goods_name");
				final String shop_price=map.get("shop_price");
				//加入药箱网络请求的回调方法
				AddCartTask addCartTask=new AddCartTask(this, true, new AddCartTask.AddCartTaskListener() {
					@Override
					public void onFinished(String result) {
						if (result != null) {
							// 解析Json，获取返回值
							final ResponseResult res = JSONToModel.getResult(result);
							if (res != null) {
								if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
									// The item is stored locally only after the server reports
									// succeed == 1, with quantity 1 to match the "1" sent in the
									// request; shop_price must parse as a float.
									DBManager.addMedicine(goods_id, goods_thumb, goods_name, Float.parseFloat(shop_price), 1, CollectionActivity.this);
									showToast("已放入药箱");
									// The MainFragmentBox handler gets UPDATE_BOX after every
									// successful add.
									MainFragmentBox.getInstance().getHandler().sendEmptyMessage(MainFragmentBox.UPDATE_BOX);
								}else {
									showToast(res.getStatus().getError_desc());
								}
							}else {
								showToast("加载失败");
							}
						}else {
							showToast("网络错误");
						}
					}
				});
				// Arguments are uid, phone (the user's user_name), city id, goods_id and a fixed
				// quantity of 1.
				addCartTask.execute(uid,phoneNumber,cityId,map.get("goods_id"),"1");
			}
		}
	}

	/**
	 * 全选按钮状态改变后的回调方法
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both calls pass true as the first argument, and the second argument follows the checkbox
		// state.
		if (lrt_cb_Collection.isChecked()) {
			lrt_adapter.setCb_Checked(true, true);
		}
		if (!lrt_cb_Collection.isChecked()) {
			lrt_adapter.setCb_Checked(true, false);
		}
	}

	/**
	 * 初始化展示数据
	 */
	private void initData(int page) {
		//联网请求
		ReqCollectionTask collectionTask=new ReqCollectionTask(this, true, new ReqCollectionTask.ReqCollectionTaskListener() {
			@Override
			public void onFinished(Object result) {
				try {
					// A String result leaves the list as it is and only shows the empty-state
					// hint.
					if (result instanceof String) {
						tv_command.setVisibility(View.VISIBLE);
						lrt_cb_Collection.setChecked(false);
					}else if (result instanceof JSONArray) {
						//解析数据
						dealWithNetData(result);
						// dealWithNetData replaces lrt_listItem with a new list, so the adapter
						// must be handed the new reference before it redraws.
						lrt_adapter.setItems(lrt_listItem);
						lrt_adapter.notifyDataSetChanged();
						if (lrt_listItem == null||lrt_listItem.size()==0) {
							tv_command.setVisibility(View.VISIBLE);
							lrt_cb_Collection.setChecked(false);
						}else {
							tv_command.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// A JSONException from a missing field lands here before setItems runs, so the
					// screen keeps its previous rows.
					e.printStackTrace();					
				}
			}
		});
		// Only page 1 is ever requested, from onCreate, and the page number is sent as a string
		// after the uid.
		collectionTask.execute(SDK.getInstance().getPreValueByKey(this, "uid", "0"),String.valueOf(page));
	}

	// Toast提示
	protected void showToast(String result) {
		SDK.getInstance().showToast(CollectionActivity.this, result);
	}

	/**
	 * 解析netdata，准备数据
	 * @throws Exception 
	 */
	private List<Map<String, String>> dealWithNetData(Object result) throws Exception {
		//将返回值转换成JSONArray對象
		JSONArray array=(JSONArray)result;
		//初始化集合
		lrt_listItem = new ArrayList<Map<String, String>>();
		// Each call starts a fresh list, so a reload replaces the rows rather than appending to
		// them.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				//获取单个商品对象
				JSONObject obj=array.getJSONObject(i);
				if (obj!=null) {
					//初始化Map
					Map<String, String> map = new HashMap<String, String>();
					// getString throws when any of these six keys is missing, which aborts the
					// whole parse. Every row therefore needs rec_id (used to delete it) and
					// goods_id, goods_name, shop_price and goods_thumb (used to add it to the
					// box).
					map.put("rec_id",obj.getString("rec_id"));
					map.put("goods_id", obj.getString("goods_id"));
					map.put("add_time", obj.getString("add_time"));
					map.put("goods_name", obj.getString("goods_name"));
					map.put("shop_price", obj.getString("shop_price"));
					map.put("goods_thumb", obj.getString("goods_thumb"));
					lrt_listItem.add(map);
				}
			}
		}
		return lrt_listItem;
	}
}
