/*
 * Drives the box, checkout, receiver, map-address and order-submission screens under Robolectric
 * against the Shop backend reset by App.shop(), checking view text, the local box in DBManager and
 * the shop's cart, addresses, users and orders. Tests chain shared helpers: putInBox fills the box
 * through a detail screen, box switches main to its box tab, checkOut and confirmation lead to
 * OrderConfirmActivity, and guestOrder and confirmPhone cover ordering without an account. Tests
 * that depend on the time of day call localHour, which replaces the default TimeZone; the @Before
 * and @After methods save and restore it so each test begins with the zone it found. Entries in
 * shop.faults make the named requests fail until cleared.
 */
package com.nordelix.soyaosong;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelix.soyaosong.activity.AddressActivity;
import com.nordelix.soyaosong.activity.ConfirmPhoneActivty;
import com.nordelix.soyaosong.activity.DetailActivity;
import com.nordelix.soyaosong.activity.LoginActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.MainTypeSubActivity;
import com.nordelix.soyaosong.activity.OrderConfirmActivity;
import com.nordelix.soyaosong.activity.OrderSubmitActivity;
import com.nordelix.soyaosong.activity.OrderingActivity;
import com.nordelix.soyaosong.activity.ShippingAddressActivity;
import com.nordelix.soyaosong.db.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The box, checking it out, ordering with or without an account, the receiver, the address on
 * the map and submitting the order, each run from its screen against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	/**
	 * Account phone used with password secret1 across the tests.
	 */
	static final String PHONE = "13800000001";
	/**
	 * Default zone saved before each test, because localHour replaces it.
	 */
	private TimeZone zone;

	@Before
	public void keepZone() {
		zone = TimeZone.getDefault();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the local clock into the given hour of the day that is the given days (at most 23) away. */
	static void localHour(int days, int hour) {
		// Minutes since UTC midnight now, e.g. 570 at 09:30 UTC.
		long minutes = Instant.now().toEpochMilli() / 60000 % (24 * 60);
		// The offset shifts local time to the target: with days 0, hour 12 and 570 minutes, (720 -
		// 570) × 60000 = 9,000,000 ms, +2:30, so local time reads 12:00. Capping days at 23 keeps
		// the offset within int: 23 days and 23 hours is 34,500 minutes, about 2.07e9 ms.
		TimeZone.setDefault(new SimpleTimeZone((int) ((days * 24 * 60 + hour * 60 - minutes) * 60000L), "test"));
	}

	/** The local box's quantity of the goods, or null. */
	static Object stored(String goodsId) {
		// Reads the whole local box on each call; goods ids are compared as Strings, and the
		// quantity is returned as stored.
		for (Map<String, Object> row : DBManager.getMedicineData(RuntimeEnvironment.getApplication())) {
			if (row.get("goods_id").equals(goodsId)) {
				return row.get("goods_num");
			}
		}
		return null;
	}

	/** Puts the goods in the box from its detail screen. */
	static void putInBox(String goodsId) {
		DetailActivity detail = CatalogueTest.detail(goodsId);
		App.click(detail, R.id.lrt_detail_put_box);
	}

	static ListView box(MainFragmentActivity main) {
		// Switches main to the box tab before handing back its list.
		App.click(main, R.id.lrt_main_tag_box_LL);
		return (ListView) main.findViewById(R.id.lrt_box_product_list);
	}

	static JSONArray serverBox(Shop shop) throws Exception {
		// The shop's cart for the logged-in user in city 2, so a login must have set the SDK uid
		// first.
		return shop.mycart(new JSONObject().put("user_id", SDK.getInstance().getUid()).put("cityid", "2")).getJSONObject("mycart")
				.getJSONArray("goods_list");
	}

	@Test
	public void addsToTheBoxFromDetailGoodsListAndBuyButton() throws Exception {
		Shop shop = App.shop();
		shop.addUser(PHONE, "secret1");
		MainFragmentActivity main = App.main();
		DetailActivity detail = CatalogueTest.detail("23");
		// Plus before putting makes the stored quantity 2.
		App.click(detail, R.id.lrt_detail_add);
		App.click(detail, R.id.lrt_detail_put_box);
		assertEquals("已放入药箱", App.toast());
		assertEquals(2, stored("23"));
		// The sub-type screen is opened directly with the category and section extras; its first
		// row's box icon adds goods 24 with quantity 1.
		MainTypeSubActivity sub = App.start(MainTypeSubActivity.class,
				new Intent().putExtra("type_id", "10").putExtra("type_name", "维生素钙").putExtra("sub_type_id", "1002"));
		ListView goods = (ListView) ((ViewGroup) sub.findViewById(R.id.goods_list_view)).getChildAt(1);
		App.click(goods.getChildAt(0).findViewById(R.id.iv_item_type_putin_box));
		assertEquals(1, stored("24"));
		// The badge counts box rows, 2, not the quantity of 3.
		assertEquals("2", App.text(main, R.id.main_tag_cart_count));
		assertEquals(2, box(main).getAdapter().getCount());

		App.login(PHONE, "secret1");
		DetailActivity logged = CatalogueTest.detail("5");
		// After login the buy button finishes the detail screen, leaves goods 5 as the only row
		// locally and on the server, and switches main to the box tab.
		App.click(logged, R.id.lrt_detail_product_buy);
		assertTrue(logged.isFinishing());
		assertEquals(1, stored("5"));
		assertEquals("5:1", serverBox(shop).getJSONObject(0).getString("goods_id") + ":" + serverBox(shop).getJSONObject(0).getString("goods_number"));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(1, box(main).getAdapter().getCount());
	}

	@Test
	public void reviewsTheBoxSelectingRowsAndChangingQuantities() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		putInBox("23");
		putInBox("24");
		ListView box = box(main);
		assertEquals("石家庄乐仁堂", App.text(main, R.id.box_pharmacy_name));
		// Totals read "count money": goods 23 at 4.50 plus 24 at 58.00 gives 62.50; deselecting
		// row 0, goods 23, leaves 1 and 58.00.
		assertEquals("2 62.50", totals(main));
		App.clickItem(box, 0);
		assertEquals("1 58.00", totals(main));
		assertFalse(((CheckBox) main.findViewById(R.id.all_choose)).isChecked());
		App.click(main, R.id.all_choose);
		assertEquals("2 62.50", totals(main));

		View row = box.getChildAt(0);
		// Plus on goods 23 makes it 2, total 3 and 9.00 + 58.00 = 67.00, and updates the local
		// box.
		App.click(row.findViewById(R.id.lrt_box_product_add));
		assertEquals("2", ((EditText) row.findViewById(R.id.lrt_box_product_edit)).getText().toString());
		assertEquals("3 67.00", totals(main));
		assertEquals(2, stored("23"));
		App.click(row.findViewById(R.id.lrt_box_product_sub));
		// The second minus hits the minimum toast and keeps quantity 1.
		App.click(row.findViewById(R.id.lrt_box_product_sub));
		assertEquals("数量不能小于1", App.toast());
		assertEquals("2 62.50", totals(main));
		assertEquals(1, stored("23"));

		App.click(row.findViewById(R.id.lrt_box_product_add));
		App.click(box.getChildAt(1).findViewById(R.id.lrt_box_product_add));
		App.click(box.getChildAt(1).findViewById(R.id.lrt_box_product_sub));
		App.click(main, R.id.all_choose);
		// Each row's money is its own price times quantity, 2 × 4.50 and 1 × 58.00, whatever is
		// selected.
		assertEquals("￥9.00", ((TextView) box.getChildAt(0).findViewById(R.id.lrt_box_product_money)).getText().toString());
		assertEquals("￥58.00", ((TextView) box.getChildAt(1).findViewById(R.id.lrt_box_product_money)).getText().toString());
	}

	@Test
	public void deletingARowLeavesTheOthersSelectedAndCounted() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		putInBox("23");
		putInBox("24");
		putInBox("9");
		ListView box = box(main);
		App.clickItem(box, 0);
		// Row 1, goods 24, is deleted while row 0 is deselected.
		App.click(box.getChildAt(1).findViewById(R.id.item_right));
		assertEquals(Arrays.asList("23", "9"), CatalogueTest.names(box, "goods_id"));
		assertTrue(((CheckBox) box.getChildAt(0).findViewById(R.id.lrt_box_product_cbox)).isChecked());
		// Both remaining rows are then checked and counted: 4.50 + 28.00 = 32.50.
		assertEquals("2 32.50", totals(main));
		App.clickItem(box, 0);
		assertEquals("1 28.00", totals(main));
	}

	static String totals(MainFragmentActivity main) {
		// Count and money joined with a space, e.g. "2 62.50".
		return App.text(main, R.id.lrt_box_product_all_num) + " " + App.text(main, R.id.lrt_box_product_all_money);
	}

	/** Swipes the row of the list to the left by dx pixels. */
	static void swipe(ListView list, int position, int dx) {
		View row = list.getChildAt(position);
		long t = SystemClock.uptimeMillis();
		// The touch starts 20 px in from the list's right edge at the row's vertical centre.
		int x = list.getWidth() - 20, y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves of dx / 2 and an up over 90 ms, e.g. dx 100 ends 100 px left of the start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x - dx / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - dx, y, 0));
		App.settle();
	}

	@Test
	public void removesARowBySwipingItAndTappingItsPanel() throws Exception {
		Shop shop = App.shop();
		shop.addUser(PHONE, "secret1");
		MainFragmentActivity main = App.main();
		App.login(PHONE, "secret1");
		putInBox("23");
		putInBox("24");
		ListView box = box(main);
		View row = box.getChildAt(0);
		swipe(box, 0, 100);
		// After the swipe the row is scrolled by exactly the list's right view width, showing its
		// delete panel.
		assertEquals(((com.nordelix.soyaosong.view.SwipeListView) box).getRightViewWidth(), row.getScrollX());
		// With drop_cart failing, the panel tap shows the network toast and keeps both rows.
		shop.faults.put("drop_cart", "{}");
		App.click(row.findViewById(R.id.item_right));
		assertEquals("网络异常", App.toast());
		assertEquals(2, box.getAdapter().getCount());
		shop.faults.clear();
		App.click(row.findViewById(R.id.item_right));

		// The real delete drops the row locally and on the server, sets the badge to 1 and leaves
		// the remaining row unscrolled.
		assertEquals(1, box.getAdapter().getCount());
		assertNull(stored("23"));
		assertEquals(1, serverBox(shop).length());
		assertEquals("1", App.text(main, R.id.main_tag_cart_count));
		assertEquals(0, box.getChildAt(0).getScrollX());
	}

	@Test
	public void checksOutTheSelectedRows() throws Exception {
		Shop shop = App.shop();
		shop.addUser(PHONE, "secret1");
		MainFragmentActivity main = App.main();
		putInBox("23");
		ListView box = box(main);
		// With the only row deselected, sending shows the choose-goods toast instead of starting a
		// screen.
		App.clickItem(box, 0);
		App.click(main, R.id.lrt_box_send_btn);
		assertEquals("请选择商品", App.toast());
		App.clickItem(box, 0);
		App.click(main, R.id.lrt_box_send_btn);
		// A guest's checkout goes to phone confirmation, carrying the selected goods.
		ConfirmPhoneActivty confirm = App.next(ConfirmPhoneActivty.class);
		assertEquals("23", goods(confirm.getIntent()).get(0).get("goods_id"));

		App.login(PHONE, "secret1");
		putInBox("24");
		App.click(main, R.id.lrt_box_send_btn);
		// Once logged in, checkout goes straight to the order confirmation, whose first goods is
		// 24.
		OrderConfirmActivity order = App.next(OrderConfirmActivity.class);
		assertEquals("24", goods(order.getIntent()).get(0).get("goods_id"));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> goods(Intent intent) {
		// The goods list travels as a Serializable extra; the cast is unchecked.
		return (List<Map<String, Object>>) intent.getSerializableExtra("goods");
	}

	@Test
	public void ordersOneGoodsFromItsDetail() throws Exception {
		Shop shop = App.shop();
		shop.addUser(PHONE, "secret1");
		App.main();
		// Ordering from a detail screen also goes to phone confirmation for a guest.
		App.click(CatalogueTest.detail("9"), R.id.lrt_detail_product_send);
		assertEquals("9", goods(App.next(ConfirmPhoneActivty.class).getIntent()).get(0).get("goods_id"));

		App.login(PHONE, "secret1");
		App.click(CatalogueTest.detail("9"), R.id.lrt_detail_product_send);
		OrderConfirmActivity order = App.next(OrderConfirmActivity.class);
		// Logged in, it opens the order confirmation with the goods' price and adds the goods to
		// the server cart.
		assertEquals("28.00", goods(order.getIntent()).get(0).get("goods_price"));
		assertEquals("9", serverBox(shop).getJSONObject(0).getString("goods_id"));
	}

	/** The guest's way from a goods list to the receiver screen, with the phone typed. */
	static ShippingAddressActivity guestOrder(String phone) {
		// The confirmation screen must finish before the receiver screen is taken from the next
		// start.
		ConfirmPhoneActivty confirm = confirmPhone(phone);
		assertTrue(confirm.isFinishing());
		return App.next(ShippingAddressActivity.class);
	}

	/** The phone confirmation of a guest's goods list, submitted with the phone. */
	static ConfirmPhoneActivty confirmPhone(String phone) {
		// One line of goods 23, quantity 2 at 4.50, built as the box would hand it on.
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		Map<String, Object> line = new HashMap<String, Object>();
		line.put("goods_id", "23");
		line.put("goods_image", "http://img.shop.example/thumb/23.png");
		line.put("goods_name", "维生素C片");
		line.put("goods_price", "4.50");
		line.put("goods_num", 2);
		goods.add(line);
		// The list goes in as a Serializable extra under goods.
		ConfirmPhoneActivty confirm = App.start(ConfirmPhoneActivty.class, new Intent().putExtra("goods", (Serializable) goods));
		App.type(confirm, R.id.confirm_phone_num_ET, phone);
		App.click(confirm, R.id.lrt_confirm_phone_submit);
		// Returned so callers can check whether the submit finished the screen.
		return confirm;
	}

	@Test
	public void ordersWithoutAnAccount() throws Exception {
		Shop shop = App.shop();
		App.main();
		ShippingAddressActivity shipping = guestOrder("13912345678");
		// The receiver screen learns where it came from and gets the typed phone as user_name.
		assertEquals("ConfirmPhoneActivty", shipping.getIntent().getStringExtra("fromActivity"));
		assertEquals("13912345678", shipping.getIntent().getStringExtra("user_name"));
		// The guest's line reaches the server cart with its quantity 2.
		assertEquals("2", serverBox(shop).getJSONObject(0).getString("goods_number"));

		ConfirmPhoneActivty wrong = App.start(ConfirmPhoneActivty.class, new Intent());
		// A ten-digit number is refused with a toast and the screen stays.
		App.type(wrong, R.id.confirm_phone_num_ET, "1391234567");
		App.click(wrong, R.id.lrt_confirm_phone_submit);
		assertEquals("手机号输入错误", App.toast());
		assertFalse(wrong.isFinishing());

		// If mobilereg fails the screen stays with the failure toast.
		shop.faults.put("mobilereg", "{}");
		assertFalse(confirmPhone("13912345678").isFinishing());
		assertEquals("加载失败", App.toast());
		shop.faults.clear();
		// If only add_cart_goods fails the screen still finishes, shows the failure toast and
		// starts nothing.
		shop.faults.put("add_cart_goods", "{}");
		assertTrue(confirmPhone("13912345678").isFinishing());
		assertEquals("加载失败", App.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Opens the receiver screen's phone popup. */
	static PopupWindow phonePopup(ShippingAddressActivity shipping) {
		// Tapping the add-phone button opens the popup, taken as the latest one.
		App.click(shipping, R.id.shipping_add_tel);
		return shadowOf(shipping.getApplication()).getLatestPopupWindow();
	}

	/** Adds the number in the open phone popup. */
	static void addPhone(PopupWindow popup, String phone) {
		((EditText) popup.getContentView().findViewById(R.id.confirm_phone_num_ET)).setText(phone);
		// Uses the popup's own phone field and submit button.
		App.click(popup.getContentView().findViewById(R.id.lrt_confirm_phone_submit));
	}

	/** A logged-in user with a phone and an address, and goods 23 in the box, on the main screen. */
	static MainFragmentActivity userWithReceiver(Shop shop) throws Exception {
		// The phone and address are stored on the shop before the app logs in, so the login and
		// later screens see them; main must be started before App.login.
		String id = shop.addUser(PHONE, "secret1").getString("user_id");
		shop.teladd(new JSONObject().put("user_id", id).put("mobile", "13911112222"));
		shop.add_addr(new JSONObject().put("user_id", id).put("address", "河北省石家庄市桥西区自强路88号").put("lat", "38.038").put("lng", "114.49"));
		MainFragmentActivity main = App.main();
		App.login(PHONE, "secret1");
		putInBox("23");
		return main;
	}

	@Test
	public void choosesTheReceiverForTheOrderConfirmation() throws Exception {
		Shop shop = App.shop();
		MainFragmentActivity main = userWithReceiver(shop);
		OrderConfirmActivity order = checkOut(main);
		// The confirmation fills in the account's phone and its first address.
		assertEquals("13800000001", App.text(order, R.id.ordering_account_phone));
		assertEquals("河北省石家庄市桥西区自强路88号", App.text(order, R.id.ordering_account_addr));
		App.click(order, R.id.order_confirm_update_address);
		ShippingAddressActivity shipping = App.next(ShippingAddressActivity.class);
		ListView tels = (ListView) shipping.findViewById(R.id.shipping_tel_list_view);
		ListView addrs = (ListView) shipping.findViewById(R.id.shipping_addr_list_view);
		// The receiver screen's first phone starts selected.
		assertTrue(((RadioButton) tels.getChildAt(0).findViewById(R.id.tel_list_item_radio_btn)).isChecked());
		assertEquals("13911112222", App.text(shipping, R.id.tel_list_item_phone_show));

		App.click(shipping, R.id.lrt_confirm_info_submit);
		// With phone and address chosen, only the missing name blocks submitting.
		assertEquals("请填写姓名", App.toast());
		PopupWindow popup = phonePopup(shipping);
		addPhone(popup, "13911112222");
		// A phone already in the list is refused with a toast; a new one closes the popup and adds
		// a row.
		assertEquals("手机号已存在或不合法！", App.toast());
		addPhone(popup, "13933334444");
		assertFalse(popup.isShowing());
		assertEquals(2, tels.getCount());
		App.clickItem(tels, 0);
		// Each row is selected before its delete icon is tapped.
		App.click(tels.getChildAt(0).findViewById(R.id.tel_list_item_del));
		assertEquals(1, tels.getCount());
		App.clickItem(addrs, 0);
		App.click(addrs.getChildAt(0).findViewById(R.id.addr_list_item_del));
		assertEquals(0, addrs.getCount());
		// The address delete also empties the shop's address list.
		assertEquals(0, shop.useraddr(new JSONObject().put("user_id", SDK.getInstance().getUid())).getJSONArray("useraddr").length());
		App.click(shipping, R.id.lrt_confirm_info_submit);
		// The phone check comes before the name check, since the name is still empty here.
		assertEquals("请选择手机号", App.toast());

		// An address added on the shop appears when the receiver screen opens again.
		shop.add_addr(new JSONObject().put("user_id", SDK.getInstance().getUid()).put("address", "天津市和平区南京路189号"));
		App.click(order, R.id.order_confirm_update_address);
		ShippingAddressActivity again = App.next(ShippingAddressActivity.class);
		App.clickItem((ListView) again.findViewById(R.id.shipping_tel_list_view), 0);
		App.clickItem((ListView) again.findViewById(R.id.shipping_addr_list_view), 0);
		App.type(again, R.id.shipping_user_name, "李四");
		App.click(again, R.id.lrt_confirm_info_submit);
		assertTrue(again.isFinishing());
		// Submitting finishes the receiver screen and hands name, remaining phone and new address
		// back to the confirmation.
		assertEquals("李四", App.text(order, R.id.ordering_account_name));
		assertEquals("13933334444", App.text(order, R.id.ordering_account_phone));
		assertEquals("天津市和平区南京路189号", App.text(order, R.id.ordering_account_addr));
	}

	/**
	 * Taps the list's first row, which binds its delete icon, scrolls until that row's view shows
	 * the fourth row, and taps the icon there.
	 */
	static void deleteScrolled(ListView list, int icon) {
		App.clickItem(list, 0);
		for (int row = 1; row <= 2; row++) {
			// Selecting rows 1 then 2 leaves row 2 first visible, so child 3 - 2 = 1 is row 3.
			list.setSelection(row);
			App.settle();
		}
		App.click(list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(icon));
		// Four rows minus the deleted one.
		assertEquals(3, list.getCount());
	}

	static List<String> values(JSONArray rows, String key) throws Exception {
		// Collects the key's value from each JSON row in order.
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			values.add(rows.getJSONObject(i).getString(key));
		}
		return values;
	}

	@Test
	public void receiverDeletesTheRowThatTheScrolledViewShows() throws Exception {
		Shop shop = App.shop();
		JSONObject user = new JSONObject().put("user_id", shop.addUser(PHONE, "secret1").getString("user_id"));
		// Four phones and addresses, numbered 1 to 4.
		for (int i = 1; i <= 4; i++) {
			shop.teladd(new JSONObject(user.toString()).put("mobile", "1391111222" + i));
			shop.add_addr(new JSONObject(user.toString()).put("address", "天津市和平区南京路" + i + "号"));
		}
		MainFragmentActivity main = App.main();
		App.login(PHONE, "secret1");
		putInBox("23");
		App.click(checkOut(main), R.id.order_confirm_update_address);
		ShippingAddressActivity shipping = App.next(ShippingAddressActivity.class);
		ListView tels = (ListView) shipping.findViewById(R.id.shipping_tel_list_view);
		deleteScrolled(tels, R.id.tel_list_item_del);
		// The list after the delete matches the server's rows in order, so both dropped the same
		// row.
		assertEquals(values(shop.usertel(user).getJSONArray("usertel"), "mobile"), CatalogueTest.names(tels, "mobile"));
		ListView addrs = (ListView) shipping.findViewById(R.id.shipping_addr_list_view);
		deleteScrolled(addrs, R.id.addr_list_item_del);
		assertEquals(values(shop.useraddr(user).getJSONArray("useraddr"), "address"), CatalogueTest.names(addrs, "address"));
	}

	@Test
	public void guestReceiverSavesNameAndSexThenOpensTheConfirmation() throws Exception {
		Shop shop = App.shop();
		App.main();
		ShippingAddressActivity shipping = guestOrder("13912345678");
		App.click(shipping, R.id.lrt_confirm_info_submit);
		// A guest without a chosen phone is refused.
		assertEquals("请选择手机号", App.toast());
		// The added phone and an address stored for the guest's uid show when the guest flow runs
		// again.
		addPhone(phonePopup(shipping), "13912345678");
		shop.add_addr(new JSONObject().put("user_id", SDK.getInstance().getUid()).put("address", "天津市和平区南京路189号"));
		shipping = guestOrder("13912345678");
		// The list shows the phone masked: first three digits, six stars, last two.
		assertEquals("139******78", App.text(shipping, R.id.tel_list_item_phone_show));
		App.type(shipping, R.id.shipping_user_name, "王五");
		((RadioButton) shipping.findViewById(R.id.sex_f)).setChecked(true);
		App.click(shipping, R.id.lrt_confirm_info_submit);

		OrderConfirmActivity order = App.next(OrderConfirmActivity.class);
		assertEquals("王五", App.text(order, R.id.ordering_account_name));
		assertEquals("13912345678", App.text(order, R.id.ordering_account_phone));
		JSONObject user = shop.users(new JSONObject().put("user_id", SDK.getInstance().getUid())).getJSONObject("users");
		// The shop stores the typed name and sex 0 for the female button.
		assertEquals("王五 0", user.getString("full_name") + " " + user.getString("sex"));
	}

	/** Presses at the point for a long press, then drags to the second point if there is one. */
	static void longPress(View view, float x, float y, float... to) {
		long t = SystemClock.uptimeMillis();
		// Idling the main looper for a second lets the long-press timeout fire before the finger
		// moves or lifts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Without a second point the up event lands where the press began.
		float ex = to.length > 0 ? to[0] : x, ey = to.length > 0 ? to[1] : y;
		if (to.length > 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, ex, ey, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, ex, ey, 0));
		App.settle();
	}

	@Test
	public void addsADeliveryAddressOnTheMap() throws Exception {
		Shop shop = App.shop();
		MainFragmentActivity main = userWithReceiver(shop);
		OrderConfirmActivity order = checkOut(main);
		App.click(order, R.id.order_confirm_update_address);
		ShippingAddressActivity shipping = App.next(ShippingAddressActivity.class);
		App.click(shipping, R.id.shipping_add_addr);
		AddressActivity map = App.next(AddressActivity.class);
		// The address field starts from the map's first fix.
		assertEquals("河北省石家庄市长安区中山东路39号", App.text(map, R.id.add_address_ET));

		View mapView = map.findViewById(R.id.lrt_tencentmap_view);
		float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
		longPress(mapView, cx, cy);
		// A long press alone leaves no new address; a long press dragged to another point fills in
		// that point's address.
		longPress(mapView, cx, cy, cx + 606, cy + 676);
		assertEquals("河北省石家庄市裕华区槐安东路136号", App.text(map, R.id.add_address_ET));

		App.type(map, R.id.add_address_ET, "河北省石家庄市桥西区自强路88号");
		// Searching an address fills its latitude; this one already exists, so submitting shows
		// the duplicate toast.
		App.click(map, R.id.address_search);
		assertEquals("38.038", App.text(map, R.id.lrt_address_lat));
		App.click(map, R.id.lrt_address_submit);
		assertEquals("此地址已存在！", App.toast());
		App.type(map, R.id.add_address_ET, "");
		App.click(map, R.id.lrt_address_submit);
		// An empty address is refused with a toast.
		assertEquals("请填写地址", App.toast());

		App.type(map, R.id.add_address_ET, "天津市和平区南京路189号");
		App.click(map, R.id.address_search);
		App.click(map, R.id.lrt_address_submit);
		assertTrue(map.isFinishing());
		JSONArray saved = shop.useraddr(new JSONObject().put("user_id", SDK.getInstance().getUid())).getJSONArray("useraddr");
		// The new address is stored second, with its searched latitude and longitude.
		assertEquals("天津市和平区南京路189号 39.12 117.198", saved.getJSONObject(1).getString("address") + " "
				+ saved.getJSONObject(1).getString("lat") + " " + saved.getJSONObject(1).getString("lng"));
		// Hands the map screen's result to the receiver screen, which adds the address and selects
		// it.
		App.result(map, shipping);
		ListView addrs = (ListView) shipping.findViewById(R.id.shipping_addr_list_view);
		assertEquals(2, addrs.getCount());
		assertTrue(((RadioButton) addrs.getChildAt(1).findViewById(R.id.addr_list_item_radio_btn)).isChecked());

		// A map screen left before its first fix takes none.
		ActivityController<AddressActivity> left = Robolectric.buildActivity(AddressActivity.class).create();
		left.destroy();
		App.settle();
		// The destroyed screen's latitude field stays empty.
		assertEquals("", App.text(left.get(), R.id.lrt_address_lat));
	}

	/** Checks out the whole box. */
	static OrderConfirmActivity checkOut(MainFragmentActivity main) {
		box(main);
		// Sends every selected row, all of them after putInBox.
		App.click(main, R.id.lrt_box_send_btn);
		return App.next(OrderConfirmActivity.class);
	}

	/** The order confirmation of the user's box with the receiver from the receiver screen. */
	static OrderConfirmActivity confirmation(MainFragmentActivity main) {
		// The receiver screen starts with the stored phone and address selected, so typing a name
		// is enough to submit.
		OrderConfirmActivity order = checkOut(main);
		App.click(order, R.id.order_confirm_update_address);
		ShippingAddressActivity shipping = App.next(ShippingAddressActivity.class);
		App.type(shipping, R.id.shipping_user_name, "李四");
		App.click(shipping, R.id.lrt_confirm_info_submit);
		return order;
	}

	/** Chooses today at 23:00 in the delivery-time dialog. */
	static void chooseLateTime(OrderConfirmActivity order) {
		App.click(order, R.id.order_confirm_send_time_later);
		App.click(order, R.id.order_confirm_send_time_choose);
		android.app.Dialog dialog = App.dialog();
		View hours = dialog.findViewById(R.id.wheel_dialog_hour);
		long t = SystemClock.uptimeMillis();
		// A row is a third of the wheel's height; starting on the third row and dragging up 23
		// rows moves the hour wheel to 23.
		int step = hours.getHeight() / 3;
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, step * 2, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, step * 2 - step * 23, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, step * 2 - step * 23, 0));
		App.click(dialog.findViewById(R.id.btn_dialog_confirm_time));
	}

	@Test
	public void confirmsAndSubmitsTheOrderThenLeavesTheBox() throws Exception {
		// Local noon keeps the 30-minute delivery option open.
		localHour(0, 12);
		Shop shop = App.shop();
		MainFragmentActivity main = userWithReceiver(shop);
		putInBox("24");
		OrderConfirmActivity order = confirmation(main);
		assertTrue(((RadioButton) order.findViewById(R.id.order_confirm_send_time_30)).isChecked());
		// Two goods: 23 and 24.
		assertEquals("2件", App.text(order, R.id.ordering_product_num));
		App.click(order, R.id.ordering_invoice_yes);
		App.type(order, R.id.ordering_invoice_type_value, "示例公司");
		App.type(order, R.id.ordering_member_card_value, "M001");
		App.click(order, R.id.lrt_order_detail_submit);

		OrderSubmitActivity submitted = App.next(OrderSubmitActivity.class);
		String id = App.text(submitted, R.id.order_submit_orderid);
		// 4.50 + 58.00 = 62.50.
		assertEquals("62.50元", App.text(submitted, R.id.order_money));
		assertTrue(App.text(submitted, R.id.lrt_order_submit_des).contains("30分钟内"));
		// Submitting empties the local box.
		assertEquals(0, DBManager.getMedicineData(main).size());
		JSONObject info = shop.order_info(new JSONObject().put("user_id", SDK.getInstance().getUid()).put("id", id)).getJSONObject("order_info");
		// The 30-minute choice is stored with an empty best_time.
		assertEquals("李四 示例公司 M001 62.50 ", info.getString("consignee") + " " + info.getString("inv_payee") + " "
				+ info.getString("cardnumber") + " " + info.getString("order_amount") + " " + info.getString("best_time"));

		putInBox("23");
		OrderConfirmActivity later = confirmation(main);
		chooseLateTime(later);
		App.click(later, R.id.lrt_order_detail_submit);
		OrderSubmitActivity second = App.next(OrderSubmitActivity.class);
		// The later choice shows as 23:00 on the submitted screen.
		assertTrue(App.text(second, R.id.lrt_order_submit_des).contains(" 23:0"));
		Calendar chosen = Calendar.getInstance();
		chosen.set(Calendar.HOUR_OF_DAY, 23);
		chosen.set(Calendar.MINUTE, 0);
		chosen.set(Calendar.SECOND, 0);
		JSONObject latest = shop.order_info(new JSONObject().put("user_id", SDK.getInstance().getUid())
				.put("id", App.text(second, R.id.order_submit_orderid))).getJSONObject("order_info");
		// Expected best_time is today at 23:00:00 local in seconds; dividing by 1000 drops the
		// milliseconds that Calendar still holds.
		assertEquals(chosen.getTimeInMillis() / 1000, latest.getLong("best_time"));
	}

	@Test
	public void orderChecksTheReceiverInvoiceAndTime() throws Exception {
		// The local day moves to the nearest one, at most 23 days away, in a month of fewer than 31
		// days: there a first day list built for another month (such as month 13) shows.
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		int shift = 0;
		// Tries shifts 0, -1, 1, -2, 2 and so on, the nearest days first, until the day's month is
		// not 31 days long or the shift reaches -23.
		while (today.plusDays(shift).lengthOfMonth() == 31 && shift > -23) {
			shift = shift >= 0 ? -shift - 1 : -shift;
		}
		// At 22:00 local the 30-minute option is disabled.
		localHour(shift, 22);
		Shop shop = App.shop();
		String other = shop.addUser("13800000002", "secret2").getString("user_id");
		shop.pfupdate(new JSONObject().put("user_id", other).put("full_name", "赵六"));
		MainFragmentActivity main = App.main();
		App.login("13800000002", "secret2");
		putInBox("23");
		App.click(checkOut(main), R.id.lrt_order_detail_submit);
		// The other user has a name but no address, so submitting asks for one.
		assertEquals("请选择收货地址", App.toast());

		userWithReceiver(shop);
		App.click(checkOut(main), R.id.lrt_order_detail_submit);
		// With an address but no receiver chosen, submitting asks for the receiver.
		assertEquals("请选择收货人", App.toast());

		OrderConfirmActivity order = confirmation(main);
		assertFalse(order.findViewById(R.id.order_confirm_send_time_30).isEnabled());
		App.click(order, R.id.ordering_invoice_yes);
		App.click(order, R.id.lrt_order_detail_submit);
		// Choosing an invoice without a payee is refused; without an invoice the missing time is
		// refused.
		assertEquals("请填写发票抬头", App.toast());
		App.click(order, R.id.ordering_invoice_no);
		App.click(order, R.id.lrt_order_detail_submit);
		assertEquals("请选择预约送达时间", App.toast());

		App.click(order, R.id.order_confirm_send_time_choose);
		android.app.Dialog dialog = App.dialog();
		com.wheel.WheelView dayWheel = (com.wheel.WheelView) dialog.findViewById(R.id.wheel_dialog_day);
		// Days in the local month, from the zone localHour set.
		int days = YearMonth.of(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1).lengthOfMonth();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The day wheel starts on today, or on 1 if today lies past the month's length.
		assertEquals(String.valueOf(day <= days ? day : 1), dayWheel.getCurrentItemValue());
		long t = SystemClock.uptimeMillis();
		dayWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		dayWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, -dayWheel.getHeight() * 20, 0));
		// Dragging far up stops on the month's last day.
		assertEquals(String.valueOf(days), dayWheel.getCurrentItemValue());
		dayWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 10, dayWheel.getHeight() * 20, 0));
		App.click(dialog.findViewById(R.id.btn_dialog_confirm_time));
		App.click(order, R.id.lrt_order_detail_submit);
		// The time then chosen is before now, so the order is refused and the screen stays.
		assertEquals("预约送达时间不能小于当前时间", App.toast());
		assertFalse(order.isFinishing());

		// With the next month chosen once, the dialog opens again on this month's days.
		App.click(order, R.id.order_confirm_send_time_choose);
		View months = App.dialog().findViewById(R.id.wheel_dialog_month);
		// One drag of a third of the wheel's height moves the month wheel by one row.
		int step = months.getHeight() / 3;
		months.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, step * 2, 0));
		months.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 10, step, 0));
		months.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, step, 0));
		App.click(App.dialog().findViewById(R.id.btn_dialog_confirm_time));
		App.click(order, R.id.order_confirm_send_time_choose);
		dayWheel = (com.wheel.WheelView) App.dialog().findViewById(R.id.wheel_dialog_day);
		dayWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 10, 0, 0));
		dayWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_MOVE, 10, -dayWheel.getHeight() * 20, 0));
		// Reopened, the day wheel again ends on this month's last day.
		assertEquals(String.valueOf(days), dayWheel.getCurrentItemValue());
	}

	@Test
	public void afterSubmittingContinuesShoppingOrShowsTheOrders() throws Exception {
		App.shop().addUser(PHONE, "secret1");
		MainFragmentActivity main = App.main();
		// A prefilled result, as the submit screen would receive it.
		Intent done = new Intent().putExtra("orderID", "7").putExtra("money", "9.00元").putExtra("best_time", "0");
		OrderSubmitActivity submitted = App.start(OrderSubmitActivity.class, done);
		App.click(submitted, R.id.order_submit_again_buy);
		App.next(MainFragmentActivity.class);
		// Continuing to shop returns to main on page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());

		App.click(App.start(OrderSubmitActivity.class, done), R.id.order_submit_go_order);
		// Going to the orders as a guest opens login with fromActivty naming the submit screen;
		// after login it opens the orders screen.
		assertEquals("OrderSubmitActivity", App.next(LoginActivity.class).getIntent().getStringExtra("fromActivty"));
		App.login(PHONE, "secret1");
		App.click(App.start(OrderSubmitActivity.class, done), R.id.order_submit_go_order);
		App.next(OrderingActivity.class);
	}
}
