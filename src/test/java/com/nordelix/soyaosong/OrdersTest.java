/*
 * Robolectric tests that drive the order, order-detail, cancel and collection screens of the app
 * and check them against the Shop returned by App.shop(). Each test registers a user, seeds orders
 * or collections straight through Shop calls, logs in through App.login, then clicks its way
 * through the screens. It checks the texts shown against what the Shop reports. Entries put in
 * shop.faults make a named request answer with a given body or number, so the failure toasts can
 * be tested; tests clear them again before the next successful step.
 */
package com.nordelix.soyaosong;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nordelix.soyaosong.activity.CollectionActivity;
import com.nordelix.soyaosong.activity.DetailActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.OrderCancelActivity;
import com.nordelix.soyaosong.activity.OrderCancelConfrimActivity;
import com.nordelix.soyaosong.activity.OrderConfirmActivity;
import com.nordelix.soyaosong.activity.OrderDetailActivity;
import com.nordelix.soyaosong.activity.OrderedActivity;
import com.nordelix.soyaosong.activity.OrderingActivity;
import com.nordelix.soyaosong.activity.OrderingDetailActivity;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.util.DateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order lists, an order's detail, buying again, cancelling and the collections, each run
 * from its screen against the shop stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Each test registers this number with the password "secret1" and then logs in with that same
	 * pair.
	 */
	static final String PHONE = "13800000001";

	/** An order of the user's placed at the shop, as the checkout places it; returns its id. */
	static String order(Shop shop, String userId, String bestTime, String... goods) throws Exception {
		// goods alternates goods id and quantity, so "8","3","23","2" gives two lines: 3 of goods
		// 8 and 2 of goods 23; an odd count of arguments runs off the array at goods[i + 1].
		JSONArray lines = new JSONArray();
		for (int i = 0; i < goods.length; i += 2) {
			lines.put(new JSONObject().put("goods_id", goods[i]).put("number", goods[i + 1]));
		}
		return shop.cart(new JSONObject().put("user_id", userId).put("cityid", "2").put("consignee", "李四").put("mobile", "13911112222")
				.put("address", "天津市和平区南京路189号").put("best_time", bestTime).put("pay_id", "1").put("inv_payee", "示例公司")
				.put("cardnumber", "M001").put("goods", lines)).getJSONObject("cart").getString("order_id");
	}

	/**
	 * The pull-down view holds the ListView as its child at index 1; the cast fails if the layout
	 * puts anything else there.
	 */
	static ListView list(android.app.Activity screen, int pullDownView) {
		return (ListView) ((ViewGroup) screen.findViewById(pullDownView)).getChildAt(1);
	}

	@Test
	public void listsOrdersByStatusPageByPage() throws Exception {
		// Twelve in-delivery orders result: goods 3 to 13 (eleven orders, each with 2 of goods 23)
		// plus the newest, beside one delivered and one cancelled order that must not appear in
		// this list.
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		String completed = order(shop, user, "0", "1", "1");
		String cancelled = order(shop, user, "0", "2", "1");
		for (int i = 3; i <= 13; i++) {
			order(shop, user, "0", String.valueOf(i), "1", "23", "2");
		}
		String newest = order(shop, user, "0", "9", "2", "23", "1");
		shop.deliver(completed);
		shop.cancel_order(new JSONObject().put("user_id", user).put("order_id", cancelled));
		MainFragmentActivity main = App.main();
		App.login(PHONE, "secret1");
		App.click(main, R.id.lrt_main_tag_me_LL);
		App.click(main, R.id.rl_lrt_main_fragment_me_order_dealing);

		OrderingActivity ordering = App.next(OrderingActivity.class);
		ListView list = list(ordering, R.id.pdv_lrt_order_dealing_list_view);
		// The adapter counts one row more than the orders shown, so one is subtracted; the first
		// page holds 10 of the 12 orders.
		assertEquals(10, list.getAdapter().getCount() - 1);
		JSONObject info = shop.order_info(new JSONObject().put("user_id", user).put("id", newest)).getJSONObject("order_info");
		assertEquals("川贝枇杷膏", App.text(ordering, R.id.lrt_order_product_tilte));
		assertEquals(info.getString("order_sn"), App.text(ordering, R.id.lrt_order_product_order_no));
		// The newest order is shown first; its 60.50 is 2 of goods 9 plus one of goods 23, which
		// costs 4.50 (see the 9.00 for two in the next test).
		assertEquals("60.50", App.text(ordering, R.id.lrt_order_product_money));
		assertEquals(DateFormat.getDate(info.getString("add_time")), App.text(ordering, R.id.lrt_order_product_date));
		// The first scroll to the end brings the last two orders, making 12. The second asks
		// again, finds none, and is expected to raise the no-more-orders toast and footer text.
		CatalogueTest.scrollToEnd(list);
		CatalogueTest.scrollToEnd(list);
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals("没有更多订单了", App.toast());
		assertEquals("没有更多了", App.text(ordering, R.id.pulldown_footer_text));

		// Switching tabs finishes the in-delivery screen rather than stacking screens, and each
		// status list shows only its one order.
		App.click(ordering, R.id.tv_order_ordering_ordered);
		assertTrue(ordering.isFinishing());
		OrderedActivity ordered = App.next(OrderedActivity.class);
		assertEquals(1, list(ordered, R.id.pdv_lrt_order_ordered_list_view).getAdapter().getCount() - 1);
		assertEquals("感冒颗粒", App.text(ordered, R.id.lrt_order_product_tilte));
		App.click(ordered, R.id.lrt_order_cancel);
		OrderCancelActivity cancel = App.next(OrderCancelActivity.class);
		assertEquals(1, list(cancel, R.id.pdv_lrt_order_cancelled_list_view).getAdapter().getCount() - 1);
		assertEquals("板蓝根颗粒", App.text(cancel, R.id.lrt_order_product_tilte));
		App.click(cancel, R.id.lrt_order_cancelled_ordering);
		App.next(OrderingActivity.class);
	}

	@Test
	public void showsAnInDeliveryOrder() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		// 3 of goods 8 and 2 of goods 23: the detail totals 5 items and 54.00, of which goods 8
		// makes 45.00 (15.00 each), leaving 9.00 for goods 23.
		String id = order(shop, user, "0", "8", "3", "23", "2");
		App.main();
		App.login(PHONE, "secret1");
		OrderingActivity ordering = App.start(OrderingActivity.class, null);
		App.clickItem(list(ordering, R.id.pdv_lrt_order_dealing_list_view), 0);

		OrderingDetailActivity detail = App.next(OrderingDetailActivity.class);
		JSONObject info = shop.order_info(new JSONObject().put("user_id", user).put("id", id)).getJSONObject("order_info");
		assertEquals(info.getString("order_sn"), App.text(detail, R.id.tv_ordering_order_sn));
		assertEquals("5", App.text(detail, R.id.ordering_product_num));
		assertEquals("54.00", App.text(detail, R.id.ordering_product_money));
		assertEquals("李四 13911112222 天津市和平区南京路189号 货到付款 示例公司 M001",
				App.text(detail, R.id.tv_ordering_order_consignee) + " " + App.text(detail, R.id.tv_ordering_order_phone) + " "
						+ App.text(detail, R.id.tv_ordering_order_address) + " " + App.text(detail, R.id.tv_ordering_order_pay_name) + " "
						+ App.text(detail, R.id.tv_ordering_order_invoice_info) + " " + App.text(detail, R.id.tv_ordering_order_vip_card));
		// With best_time "0" the expected arrival is the order time plus 30 * 60 = 1800 seconds,
		// matching the "within 30 minutes" description.
		long reach = Long.parseLong(info.getString("add_time")) + 30 * 60;
		assertEquals(DateFormat.getDate(String.valueOf(reach)), App.text(detail, R.id.tv_ordering_order_reach_time));
		assertTrue(App.text(detail, R.id.lrt_ordering_order_des).contains("30分钟内"));
		ListView goods = (ListView) detail.findViewById(R.id.lrt_order_ordered_product_list);
		assertEquals("45.00", App.text(detail, R.id.lrt_ordering_product_money));
		assertEquals("3", App.text(detail, R.id.lrt_ordering_product_num));
		assertEquals(2, goods.getCount());

		// A chosen time two hours (7200 seconds) ahead makes the description name that exact time
		// instead. The new order is the newest, so it is row 0.
		String chosen = String.valueOf(java.time.Instant.now().getEpochSecond() + 7200);
		order(shop, user, chosen, "8", "1");
		OrderingActivity again = App.start(OrderingActivity.class, null);
		App.clickItem(list(again, R.id.pdv_lrt_order_dealing_list_view), 0);
		OrderingDetailActivity later = App.next(OrderingDetailActivity.class);
		assertTrue(App.text(later, R.id.lrt_ordering_order_des).contains("药店骑手将在" + DateFormat.getExactDate(chosen) + "为您送达"));

		// A reply that reports success but carries an empty result must still end in the
		// load-failure toast.
		shop.faults.put("order_info", "{\"status\":{\"succeed\":1},\"result\":{}}");
		openDetail();
		assertEquals("加载失败", App.toast());
	}

	@Test
	public void showsCompletedAndCancelledOrdersAndBuysAgain() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		// The delivered order uses the same goods as above (5 items, 54.00); the cancelled one
		// holds a single goods 5.
		shop.deliver(order(shop, user, "0", "8", "3", "23", "2"));
		shop.cancel_order(new JSONObject().put("user_id", user).put("order_id", order(shop, user, "0", "5", "1")));
		App.main();
		App.login(PHONE, "secret1");
		OrderedActivity ordered = App.start(OrderedActivity.class, null);
		App.clickItem(list(ordered, R.id.pdv_lrt_order_ordered_list_view), 0);

		OrderDetailActivity detail = App.next(OrderDetailActivity.class);
		assertEquals("已完成订单", App.text(detail, R.id.tv_lrt_order_detail_activity_desc));
		assertEquals("商品数量总计：5 件；商品金额总计54.00元", App.text(detail, R.id.tv_order_detail_total));
		assertEquals("李四", App.text(detail, R.id.tv_order_detail_receiver));
		// An empty reply to the add-to-cart request for buying again shows the failure toast and
		// opens no confirm screen; after clearing, the same button goes on.
		shop.faults.put("add_cart_goods", "{}");
		App.click(detail, R.id.lrt_order_detail_submit);
		assertEquals("加载失败", App.toast());
		shop.faults.clear();
		App.click(detail, R.id.lrt_order_detail_submit);
		OrderConfirmActivity confirm = App.next(OrderConfirmActivity.class);
		assertEquals("5件", App.text(confirm, R.id.ordering_product_num));
		// Buying again copies the order's lines into the server-side box in their order, with
		// their quantities: 3 of goods 8, then 2 of goods 23.
		JSONArray box = CheckoutTest.serverBox(shop);
		assertEquals("8:3 23:2", box.getJSONObject(0).getString("goods_id") + ":" + box.getJSONObject(0).getString("goods_number") + " "
				+ box.getJSONObject(1).getString("goods_id") + ":" + box.getJSONObject(1).getString("goods_number"));

		OrderCancelActivity cancelled = App.start(OrderCancelActivity.class, null);
		App.clickItem(list(cancelled, R.id.pdv_lrt_order_cancelled_list_view), 0);
		OrderDetailActivity cancelledDetail = App.next(OrderDetailActivity.class);
		assertEquals("已取消订单", App.text(cancelledDetail, R.id.tv_lrt_order_detail_activity_desc));
		// The completed-only view stays hidden for a cancelled order.
		assertFalse(cancelledDetail.findViewById(R.id.tv_lrt_order_detail_activity_complete).isShown());
		assertEquals("布洛芬缓释胶囊", App.text(cancelledDetail, R.id.lrt_order_detail_tilte));

		shop.faults.put("order_info", "{\"status\":{\"succeed\":1},\"result\":{}}");
		App.clickItem(list(cancelled, R.id.pdv_lrt_order_cancelled_list_view), 0);
		App.next(OrderDetailActivity.class);
		assertEquals("加载失败", App.toast());
		// A listed order with an empty add_time and no goods must still be shown and open; row 0
		// passes its order_id as the "id" extra.
		shop.faults.put("orders", "{\"status\":{\"succeed\":1},\"result\":{\"orders\":[{\"order_id\":\"77\",\"order_sn\":\"S77\","
				+ "\"add_time\":\"\",\"order_amount\":\"9.00\",\"goods\":[]}]}}");
		App.clickItem(list(App.start(OrderedActivity.class, null), R.id.pdv_lrt_order_ordered_list_view), 0);
		assertEquals("77", App.next(OrderDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void cancelledOrdersAskForAFailedPageAgain() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		// Eleven cancelled orders: one more than the first page of 10, so exactly one order
		// remains for the second page.
		for (int i = 1; i <= 11; i++) {
			shop.cancel_order(new JSONObject().put("user_id", user).put("order_id", order(shop, user, "0", String.valueOf(i), "1")));
		}
		App.main();
		App.login(PHONE, "secret1");
		OrderCancelActivity cancelled = App.start(OrderCancelActivity.class, null);
		ListView list = list(cancelled, R.id.pdv_lrt_order_cancelled_list_view);
		assertEquals(10, list.getAdapter().getCount() - 1);
		// The number 500 under "orders" makes the next page fail: a network-error toast, and the
		// footer keeps offering to load more.
		shop.faults.put("orders", 500);
		CatalogueTest.scrollToEnd(list);
		assertEquals("网络错误", App.toast());
		assertEquals("加载更多", App.text(cancelled, R.id.pulldown_footer_text));
		shop.faults.clear();
		// Scrolling back to the top first lets the next scroll to the end reach the end again and
		// ask for the failed page a second time.
		scrollTo(list, 0);
		CatalogueTest.scrollToEnd(list);
		assertEquals(11, list.getAdapter().getCount() - 1);
	}

	/** Opens the in-delivery order's detail from the in-delivery list. */
	static OrderingDetailActivity openDetail() {
		// Row 0 of the in-delivery list is the newest order.
		OrderingActivity ordering = App.start(OrderingActivity.class, null);
		App.clickItem(list(ordering, R.id.pdv_lrt_order_dealing_list_view), 0);
		return App.next(OrderingDetailActivity.class);
	}

	@Test
	public void cancelsAnOrderWithAReason() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		String id = order(shop, user, "0", "8", "1");
		App.main();
		App.login(PHONE, "secret1");
		OrderingDetailActivity detail = openDetail();
		App.click(detail, R.id.btn_lrt_order_detail_submit);
		OrderCancelConfrimActivity reason = App.next(OrderCancelConfrimActivity.class);
		// Submitting with no reason chosen starts no screen; choosing the time-out reason lets the
		// same button cancel the order.
		App.click(reason, R.id.order_submit_cancel);
		assertNull(shadowOf(reason.getApplication()).getNextStartedActivity());
		App.click(reason, R.id.cancel_order_time_out);
		App.click(reason, R.id.order_submit_cancel);

		OrderCancelActivity cancelled = App.next(OrderCancelActivity.class);
		assertEquals("止咳糖浆", App.text(cancelled, R.id.lrt_order_product_tilte));
		// Status "2" is the filter the cancelled order is expected under, and the cancelled list
		// shows the same order id.
		assertEquals(1, shop.orders(new JSONObject().put("user_id", user).put("status", "2")).getJSONArray("orders").length());
		assertEquals(id, App.text(cancelled, R.id.lrt_order_product_order_id));
	}

	@Test
	public void cancelIsRefusedForShippedOrders() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		String shipped = order(shop, user, "0", "8", "1");
		shop.ship(shipped);
		App.main();
		App.login(PHONE, "secret1");
		// For a shipped order the detail's cancel button starts no screen, so the reason screen is
		// opened directly with the order_id extra.
		App.click(openDetail(), R.id.btn_lrt_order_detail_submit);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		OrderCancelConfrimActivity reason = App.start(OrderCancelConfrimActivity.class, new Intent().putExtra("order_id", shipped));
		App.click(reason, R.id.cancel_order_other);
		App.click(reason, R.id.order_submit_cancel);
		assertEquals("订单已发货，不能取消", App.toast());
		// The refused order is still counted under status "3", the filter a shipped order is
		// expected under.
		assertEquals(1, shop.orders(new JSONObject().put("user_id", user).put("status", "3")).getJSONArray("orders").length());
	}

	@Test
	public void collectionsListOpenRemoveAndGoToTheBox() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		// Goods 9 and 24 are collected; row 0 shows goods 9.
		shop.add_collection(new JSONObject().put("user_id", user).put("gid", "9"));
		shop.add_collection(new JSONObject().put("user_id", user).put("gid", "24"));
		MainFragmentActivity main = App.main();
		App.login(PHONE, "secret1");
		App.click(main, R.id.lrt_main_tag_me_LL);
		App.click(main, R.id.rl_main_fragment_me_collection);
		CollectionActivity collection = App.next(CollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.lv_collection_goods);
		assertEquals(2, list.getCount());
		assertEquals("川贝枇杷膏", App.text(collection, R.id.tv_lrt_collection_lv_item_name));
		App.click(list.getChildAt(0).findViewById(R.id.ll_lrt_collection_item_left));
		assertEquals("9", App.next(DetailActivity.class).getIntent().getStringExtra("goods_id"));

		// The row view is kept before the swipe so the remove click reaches the same row the
		// 100-pixel swipe opened.
		View first = list.getChildAt(0);
		CheckoutTest.swipe(list, 0, 100);
		App.click(first.findViewById(R.id.rl_lrt_collection_item_right));
		assertEquals(1, list.getCount());
		assertEquals(1, shop.collection(new JSONObject().put("user_id", user)).getJSONArray("collection").length());

		((CheckBox) list.getChildAt(0).findViewById(R.id.cb_list_view_collection)).setChecked(true);
		shop.faults.put("add_cart", "{}");
		App.click(collection, R.id.btn_lrt_collection_add_box);
		assertEquals("加载失败", App.toast());
		shop.faults.clear();
		App.click(collection, R.id.btn_lrt_collection_add_box);
		// A successful add puts goods 24 both in the local medicine database and in the
		// server-side box.
		assertEquals("24", DBManager.getMedicineData(collection).get(0).get("goods_id"));
		assertEquals("24", CheckoutTest.serverBox(shop).getJSONObject(0).getString("goods_id"));

		// Removing the last collection shows the empty-list text.
		App.click(list.getChildAt(0).findViewById(R.id.rl_lrt_collection_item_right));
		assertTrue(collection.findViewById(R.id.tv_lrt_collection_text).isShown());
	}

	/** Scrolls the list row by row until the row is the first shown. */
	static void scrollTo(ListView list, int row) {
		// The loop counts its own step instead of rereading the first visible row, so it ends even
		// when the row can't become first. Example: for 12 rows and row 11, it selects 1, 2 … 11
		// and stops. It settles after each step so views are rebound as they would be during a
		// real scroll.
		for (int step = list.getFirstVisiblePosition(); step != row; step += Integer.signum(row - step)) {
			list.setSelection(step + Integer.signum(row - step));
			App.settle();
		}
	}

	static CheckBox check(ListView list, int row) {
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted; a row off screen gives no child and this throws.
		return (CheckBox) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.cb_list_view_collection);
	}

	@Test
	public void collectionRowsShowAndKeepTheirOwnChecks() throws Exception {
		Shop shop = App.shop();
		String user = shop.addUser(PHONE, "secret1").getString("user_id");
		for (int i = 1; i <= 12; i++) {
			shop.add_collection(new JSONObject().put("user_id", user).put("gid", String.valueOf(i)));
		}
		App.main();
		App.login(PHONE, "secret1");
		CollectionActivity collection = App.start(CollectionActivity.class, null);
		ListView list = (ListView) collection.findViewById(R.id.lv_collection_goods);
		// Twelve collections fill more than one screen, so scrolling away reuses row views; no
		// recycled row may bring along row 0's check.
		check(list, 0).setChecked(true);
		scrollTo(list, 11);
		for (int row = list.getFirstVisiblePosition(); row <= list.getLastVisiblePosition(); row++) {
			assertFalse(check(list, row).isChecked());
		}

		scrollTo(list, 0);
		// The select-all box checks every row; unchecking row 0 must survive scrolling away and
		// back. Adding to the box then sends the other 11 goods.
		App.click(collection, R.id.cb_activity_collection);
		check(list, 0).setChecked(false);
		scrollTo(list, 11);
		scrollTo(list, 0);
		assertFalse(check(list, 0).isChecked());
		App.click(collection, R.id.btn_lrt_collection_add_box);
		assertEquals(11, CheckoutTest.serverBox(shop).length());
	}
}
