/*
 * Shows one goods item fetched by the id in the launching intent, and lets the user change a
 * count, put it in the box, buy it, send it straight to ordering or toggle it as a collection.
 * onCreate binds the views, builds the main-thread handler and starts the detail request. Its
 * callback fills the text views, sets goods_thumb, rec_id and isSaved, and builds the image pager
 * with one dot per image. Cart actions go to the server and then the local database when logged
 * in, or only to the database when not. The clicks read the state and view text that the detail
 * callback leaves behind.
 */
package com.nordelix.soyaosong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.BaseActivity;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.GoodsDetailImageAdapter;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddCartGoodsTask;
import com.nordelix.soyaosong.http.task.AddCartTask;
import com.nordelix.soyaosong.http.task.GoodsTask;
import com.nordelix.soyaosong.http.task.OperateCollectionTask;
import com.nordelix.soyaosong.util.Logger;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商品详情
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView lrt_detail_product_buy, lrt_detail_product_send, lrt_detail_put_box, lrt_goods_detail_name,
			lrt_goods_detail_keywords, lrt_detail_product_function, lrt_detail_product_code,
			lrt_detail_product_normal_name, lrt_goods_detail_shop_price, lrt_goods_detail, lrt_goods_detail_market_price;
	private ImageView lrt_goods_detail_image_IV, detail_search;
	private EditText lrt_detail_num_edit;
	private TextView lrt_detail_sub, lrt_detail_add;

	private ViewPager viewPagerImage;
	private ViewGroup groupDot;
	/**
	 * Collection record id, first taken from the detail response's "collect_id" and then replaced
	 * after each successful collection call; it is sent instead of goods_id when dropping a
	 * collection.
	 */
	private String rec_id;
	private ScrollView detail_scroll_view;
	private LinearLayout lrt_detail_bottom_btn;
	private ImageButton ib_save;
	/**
	 * Whether the item is collected; it reaches the screen only through handler message 0, which
	 * redraws ib_save.
	 */
	private boolean isSaved;
	/**
	 * This screen's goods, which the cart, collection and order steps all read.
	 */
	private String goods_id;

	/**
	 * Handles only what == 0, sent by checkIsCollected and by the collection toggle.
	 */
	private Handler handler;

	/**
	 * Gallery image URLs filled by the detail callback; the dot count, the image views and the
	 * pager pages all follow its size and order.
	 */
	private List<String> imageUrls;
	/**
	 * Like goods_id, this screen's own; set from the detail response and used as the image in cart
	 * rows and order items.
	 */
	private String goods_thumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_detail);
		init();
		// Must exist before the detail callback runs, because checkIsCollected posts to it.
		handler = createHandler();
		imageLoader = new ImageLoader(this);
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the launching screen has to
		// supply "goods_id".
		goods_id = bundle.getString("goods_id");
		getGoodDetail(goods_id);
		imageUrls = new ArrayList<String>();
	}

	private Handler createHandler() {
		return new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					if (isSaved) {
						ib_save.setBackgroundResource(R.drawable.lrt_detail_save_pressed);
					} else {
						ib_save.setBackgroundResource(R.drawable.lrt_detail_save_pre);
					}
				}
			}
		};
	}

	private void init() {
		lrt_detail_product_buy = (TextView) findViewById(R.id.lrt_detail_product_buy);
		lrt_detail_product_send = (TextView) findViewById(R.id.lrt_detail_product_send);
		lrt_detail_put_box = (TextView) findViewById(R.id.lrt_detail_put_box);
		lrt_goods_detail_name = (TextView) findViewById(R.id.lrt_goods_detail_name);
		lrt_goods_detail_keywords = (TextView) findViewById(R.id.lrt_goods_detail_keywords);
		lrt_detail_product_function = (TextView) findViewById(R.id.lrt_detail_product_function);
		lrt_detail_product_code = (TextView) findViewById(R.id.lrt_detail_product_code);
		lrt_detail_product_normal_name = (TextView) findViewById(R.id.lrt_detail_product_normal_name);
		lrt_goods_detail_shop_price = (TextView) findViewById(R.id.lrt_goods_detail_shop_price);
		lrt_goods_detail_market_price = (TextView) findViewById(R.id.lrt_goods_detail_market_price);
		lrt_goods_detail = (TextView) findViewById(R.id.lrt_goods_detail);
		lrt_goods_detail_image_IV = (ImageView) findViewById(R.id.lrt_goods_detail_image_IV);
		lrt_detail_num_edit = (EditText) findViewById(R.id.lrt_detail_num_edit);
		lrt_detail_sub = (TextView) findViewById(R.id.lrt_detail_sub);
		lrt_detail_add = (TextView) findViewById(R.id.lrt_detail_add);
		groupDot = (ViewGroup) findViewById(R.id.view_group_dot);
		viewPagerImage = (ViewPager) findViewById(R.id.lrt_goods_detail_image);
		detail_scroll_view = (ScrollView) findViewById(R.id.detail_scroll_view);
		lrt_detail_bottom_btn = (LinearLayout) findViewById(R.id.lrt_detail_bottom_btn);
		detail_search = (ImageView) findViewById(R.id.detail_search);
		ib_save = (ImageButton) findViewById(R.id.lrt_detail_product_save_ico);

		lrt_detail_product_buy.setOnClickListener(this);
		lrt_detail_product_send.setOnClickListener(this);
		lrt_detail_put_box.setOnClickListener(this);
		lrt_detail_sub.setOnClickListener(this);
		lrt_detail_add.setOnClickListener(this);
		detail_search.setOnClickListener(this);
		ib_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Parsed on every click, search and save included. A count field that holds no integer
		// counts as 0: "+" then shows 1, and "-" and the box refuse it.
		int num = 0;
		try {
			num = Integer.parseInt(lrt_detail_num_edit.getText() + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.detail_search:
			startActivity(new Intent(DetailActivity.this, SearchResultActivity.class));
			break;
		// Example: with the count at 1, num becomes 0, the toast shows and the field keeps 1.
		case R.id.lrt_detail_sub:
			--num;
			if (num < 1) {
				SDK.getInstance().showToast(this, "数量不能小于 1 ！");
			} else {
				lrt_detail_num_edit.setText(num + "");
			}
			break;
		case R.id.lrt_detail_add:
			++num;
			lrt_detail_num_edit.setText(num + "");
			break;
		// The box path sends the typed count, unlike buy and send, which always use 1.
		case R.id.lrt_detail_put_box:
			if (num < 1) {
				SDK.getInstance().showToast(this, "放入数量不能小于 1 ！");
			} else {
				addCartTask(num);
			}
			break;
		case R.id.lrt_detail_product_save_ico:
			saveOperation();
			break;
		// Adds a single unit; addCartTask itself picks the server or local path by login state.
		case R.id.lrt_detail_product_buy:
			if (SDK.getInstance().isLogin()) {
				addCartTask(1);
			} else {
				addCartTask(1);
			}
			break;
		case R.id.lrt_detail_product_send:
			// One-item list handed to the next screen as the "goods" extra; the price is the shown
			// text and the count is fixed at "1".
			final List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("goods_id", goods_id);
			map.put("goods_image", goods_thumb);
			map.put("goods_name", lrt_goods_detail_name.getText().toString());
			map.put("goods_price", lrt_goods_detail_shop_price.getText().toString());
			map.put("goods_num", "1");
			goods.add(map);

			final Intent intent;
			// Logged in: the unit is first added to the server cart, and order confirmation opens
			// only when succeed is 1; otherwise a phone confirmation screen gets the same list.
			if (SDK.getInstance().isLogin()) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("user_id", SDK.getInstance().getUid());
					jsonObj.put("user_name", SDK.getInstance().getUser().getUser_name());
					// City falls back to APPConfig.SJZ_CITY_ID when no "city_id" preference is
					// stored.
					jsonObj.put("cityid", SDK.getInstance().getPreValueByKey(DetailActivity.this, "city_id", APPConfig.SJZ_CITY_ID));
					JSONArray arr = new JSONArray();
					JSONObject goodsObj = new JSONObject();
					goodsObj.put("goods_id", goods_id);
					goodsObj.put("number", "1");
					arr.put(goodsObj);
					jsonObj.put("goods", arr);
					final AddCartGoodsTask addCartTask = new AddCartGoodsTask(DetailActivity.this, true,
							new AddCartGoodsTask.AddCartGoodsTaskListener() {
								@Override
								public void onFinished(String result) {
									if (result != null) {
										ResponseResult res = JSONToModel.getResult(result);
										if (res != null) {
											if (res.getStatus() != null && res.getStatus().getSucceed().intValue() == 1) {
												Intent intent = new Intent(DetailActivity.this, OrderConfirmActivity.class);
												// The cast works because ArrayList and HashMap are
												// Serializable and the map values here are Strings.
												intent.putExtra("goods", (Serializable) goods);
												startActivity(intent);
											} else {
												SDK.getInstance().showToast(DetailActivity.this,
														res.getStatus().getError_desc());
											}
										} else {
											SDK.getInstance().showToast(DetailActivity.this, "加载失败");
										}
									} else {
										SDK.getInstance().showToast(DetailActivity.this, "网络错误");
									}
								}
							});
					addCartTask.execute(jsonObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				intent = new Intent(this, ConfirmPhoneActivty.class);
				intent.putExtra("goods", (Serializable) goods);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Requires login. Adds the item with goods_id, or drops it with rec_id, as isSaved decides. A
	 * JSONObject result flips isSaved, redraws the icon and reads the new rec_id from
	 * "collection"; any other result is cast to String and shown as a toast.
	 */
	private void saveOperation() {
		if (!SDK.getInstance().isLogin()) {
			SDK.getInstance().noLogin(this);
		} else {
			if (goods_id != null && !goods_id.isEmpty()) {
				String uid = SDK.getInstance().getPreValueByKey(DetailActivity.this, "uid", "0");
				String type = isSaved ? "drop_collection" : "add_collection";
				String s = isSaved ? rec_id : goods_id;
				// Arguments go in the order operation type, user id, then goods or record id.
				new OperateCollectionTask(DetailActivity.this, true,
						new OperateCollectionTask.OperateCollectionTaskListener() {
							@Override
							public void onFinished(Object values) {
								if (values instanceof JSONObject) {
									// The flip and redraw come before parsing, so the icon still
									// changes when "collection" is missing; that error is only
									// logged.
									isSaved = !isSaved;
									handler.sendEmptyMessage(0);
									if (values != null) {
										try {
											JSONObject obj = ((JSONObject) values).getJSONObject("collection");
											rec_id = obj.getString("rec_id");
										} catch (JSONException e) {
											Logger.d("DeatailActiviry", e.toString());
										}
									}
								} else {
									SDK.getInstance().showToast(DetailActivity.this, (String) values);
								}
							}
						}).execute(type, uid, s);
			}
		}
	}

	/**
	 * Not logged in: only the local box is updated. Logged in: the server gets uid, user name,
	 * city, goods_id and count. On succeed == 1 the item also goes to the local box, the box
	 * fragment is told to refresh if its handler exists, the main screen is opened on tab 2 and
	 * this screen finishes.
	 */
	private void addCartTask(final Integer number) {
		if (!SDK.getInstance().isLogin()) {
			addToBoxSQL(number);
		} else {
			final AddCartTask addCart = new AddCartTask(DetailActivity.this, true, new AddCartTask.AddCartTaskListener() {
				@Override
				public void onFinished(String result) {
					if (result != null) {
						ResponseResult res = JSONToModel.getResult(result);
						if (res != null) {
							if (res.getStatus() != null && res.getStatus().getSucceed().intValue() == 1) {
								addToBoxSQL(number);
								if (MainFragmentBox.getInstance().getHandler() != null) {
									MainFragmentBox.getInstance().getHandler().sendEmptyMessage(MainFragmentBox.UPDATE_BOX);
								}
								startActivity(new Intent(DetailActivity.this, MainFragmentActivity.class));
								MainFragmentActivity.turnToType(2);
								finish();
							} else {
								SDK.getInstance().showToast(DetailActivity.this, res.getStatus().getError_desc());
							}
						} else {
							SDK.getInstance().showToast(DetailActivity.this, "加载失败");
						}
					} else {
						SDK.getInstance().showToast(DetailActivity.this, "网络错误");
					}
				}
			});
			addCart.execute(SDK.getInstance().getPreValueByKey(this, "uid", "0"), SDK.getInstance()
					.getUser().getUser_name(), SDK.getInstance().getPreValueByKey(this, "city_id", APPConfig.SJZ_CITY_ID),
					goods_id, String.valueOf(number));
		}
	}

	/**
	 * Stores the item locally with the name and price read from the views, so it relies on the
	 * detail load having filled them. The price text is parsed as a float, and text that is not a
	 * number throws NumberFormatException. Afterwards it counts the stored rows and sends that
	 * count to the main screen.
	 */
	private void addToBoxSQL(Integer number) {
		DBManager.addMedicine(goods_id, goods_thumb, lrt_goods_detail_name.getText().toString(),
				Float.parseFloat(lrt_goods_detail_shop_price.getText().toString()), number, this);
		Toast.makeText(this, "已放入药箱", Toast.LENGTH_SHORT).show();
		List<Map<String, Object>> itemDatas = DBManager.getMedicineData(this);
		Message msg = new Message();
		// A null row list counts as 0.
		msg.arg1 = (itemDatas != null ? itemDatas.size() : 0);
		msg.what = MainFragmentActivity.UPDATE_CART_COUNT;
		MainFragmentActivity.getInstance().getHandler().sendMessage(msg);
	}

	/**
	 * Requests the goods by city id and goodsId, passing the last two arguments as null. The outer
	 * try turns any parsing failure in the callback into a toast, so a missing key stops filling
	 * the screen partway.
	 */
	private void getGoodDetail(final String goodsId) {
		GoodsTask goodsTask = new GoodsTask(DetailActivity.this, true, new GoodsTask.GoodsTaskListener() {
			@Override
			public void onFinished(String result) {
				try {
					if (result != null) {
						ResponseResult res = JSONToModel.getResult(result);
						if (res != null) {
							if (res.getStatus() != null && res.getStatus().getSucceed().intValue() == 1) {
								JSONObject resObj = res.getResult().getJSONObject("goods");
								if (resObj != null) {
									// getString throws when a key is absent, so the response must
									// carry "collect_id" and "collect" before any text is filled.
									rec_id = resObj.getString("collect_id");
									checkIsCollected(resObj.getString("collect"));
									lrt_goods_detail_name.setText(resObj.getString("goods_name"));
									lrt_goods_detail_keywords.setText(resObj.getString("keywords"));
									lrt_detail_product_function.setText(resObj.getString("treatment"));
									lrt_detail_product_code.setText(resObj.getString("pid"));
									lrt_detail_product_normal_name.setText(resObj.getString("goods_sn"));
									// Shop price is stored without the "￥" prefix that market
									// price gets, because addToBoxSQL parses this text as a float.
									lrt_goods_detail_shop_price.setText(resObj.getString("shop_price"));
									lrt_goods_detail_market_price.setText("￥" + resObj.getString("market_price"));
									goods_thumb = resObj.getString("goods_thumb");

									JSONArray attrInfo = resObj.getJSONArray("attrInfo");
									StringBuffer sb = new StringBuffer();
									// Example: [{attr_name:"A", attr_value:"B"}] builds
									// "【A】B<br/>", which Html.fromHtml shows as a line followed by
									// a break.
									for (int i = 0; i < attrInfo.length(); i++) {
										JSONObject info = attrInfo.getJSONObject(i);
										sb.append("【" + info.getString("attr_name") + "】").append(
												info.getString("attr_value") + "<br/>");
									}
									lrt_goods_detail.setText(Html.fromHtml(sb.toString()));

									// 展示图片
									try {
										JSONArray gallery = resObj.getJSONArray("gallery");
										for (int i = 0; i < gallery.length(); i++) {
											JSONObject images = gallery.getJSONObject(i);
											imageUrls.add(images.getString("img_url"));
										}
										// Dots and image views are built before the adapter, which
										// takes mImageViews and needs it filled.
										putDots(imageUrls.size());
										putImageToImageView(imageUrls.size());
										viewPagerImage.setAdapter(new GoodsDetailImageAdapter(DetailActivity.this,
												mImageViews, imageUrls, true));
										viewPagerImage.setOnPageChangeListener(DetailActivity.this);
										detail_scroll_view.setVisibility(View.VISIBLE);
										lrt_detail_bottom_btn.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
										viewPagerImage.setVisibility(View.GONE);
										lrt_goods_detail_image_IV.setVisibility(View.VISIBLE);
										SDK.getInstance().showToast(DetailActivity.this, "返回数据不完整，加载失败！");
									}
								}
							} else {
								SDK.getInstance().showToast(DetailActivity.this, res.getStatus().getError_desc());
							}
						} else {
							SDK.getInstance().showToast(DetailActivity.this, "加载失败");
						}
					} else {
						SDK.getInstance().showToast(DetailActivity.this, "网络错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
					SDK.getInstance().showToast(DetailActivity.this, "返回数据不完整，加载失败！");
				}
			}
		});
		goodsTask.execute(SDK.getInstance().getPreValueByKey(getApplicationContext(), "city_id", APPConfig.SJZ_CITY_ID),
				goodsId, null, null);
	}

	/**
	 * Null or blank leaves isSaved unchanged and sends no redraw. "1" gives true and "0" false;
	 * text that is not an integer throws, and the callback's outer catch handles it.
	 */
	protected void checkIsCollected(String collect) {
		if (collect != null && !collect.trim().isEmpty()) {
			isSaved = Integer.parseInt(collect) != 0 ? true : false;
			handler.sendEmptyMessage(0);
		}
	}

	private View[] dots;

	/**
	 * Builds one 20 by 20 dot per image with 5 px side margins, marks the first as current and
	 * appends each one to groupDot.
	 */
	private void putDots(int i) {
		dots = new View[i];
		for (int j = 0; j < dots.length; j++) {
			View imageView = new View(DetailActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			dots[j] = imageView;
			if (j == 0) {
				dots[j].setBackgroundResource(R.drawable.shape_dot_current);
			} else {
				dots[j].setBackgroundResource(R.drawable.shape_dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(20, 20));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			groupDot.addView(imageView, layoutParams);
		}
	}

	private ImageView[] mImageViews;
	public ImageLoader imageLoader;

	/**
	 * One ImageView per URL, loaded through imageLoader; index i holds imageUrls.get(i), and the
	 * adapter relies on that match.
	 */
	private void putImageToImageView(int size) {
		mImageViews = new ImageView[size];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView iv = new ImageView(DetailActivity.this);
			mImageViews[i] = iv;
			imageLoader.DisplayImage(imageUrls.get(i), mImageViews[i]);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The modulo keeps the index inside the image range; for example, position 7 with 3 images
		// selects dot 1.
		setImageBackground(position % mImageViews.length);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 设置选中的tip的背景
	private void setImageBackground(int selectItems) {
		// Marks only the selected dot as current and resets every other dot.
		for (int i = 0; i < dots.length; i++) {
			if (i == selectItems) {
				dots[i].setBackgroundResource(R.drawable.shape_dot_current);
			} else {
				dots[i].setBackgroundResource(R.drawable.shape_dot_normal);
			}
		}
	}

}
