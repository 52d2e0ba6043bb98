/*
 * Drives the app's catalogue screens under Robolectric against the Shop backend that App.shop()
 * resets at the start of each test, then checks what the views show and what the shop or the local
 * database holds. Each test calls App.shop() first and usually App.main(), so preferences, user
 * and database start empty and the city is the default one. Screens are either created directly
 * with App.start or taken from App.next after a click starts them; App.next consumes each start,
 * so later checks see only new ones. Entries put in shop.faults make the named requests fail, and
 * tests clear them before they need normal replies again.
 */
package com.nordelix.soyaosong;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelix.soyaosong.activity.CollectionActivity;
import com.nordelix.soyaosong.activity.DetailActivity;
import com.nordelix.soyaosong.activity.DetailPicActivity;
import com.nordelix.soyaosong.activity.LoginActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.MainTypeSearchResultActivity;
import com.nordelix.soyaosong.activity.MainTypeSubActivity;
import com.nordelix.soyaosong.activity.OrderedActivity;
import com.nordelix.soyaosong.activity.SearchResultActivity;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.view.MyLinearLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * City, tabs, home shortcuts, categories, search, history, quick search, goods detail and
 * collecting, each run from its screen against the shop stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/** The value of the key in each of the list's rows, in order (the footer left out). */
	static List<String> names(ListView list, String key) {
		// Rows whose item is null are skipped; each other row is cast to a Map, and String.valueOf
		// turns a missing key into "null" rather than dropping the row.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row != null) {
				names.add(String.valueOf(((java.util.Map<?, ?>) row).get(key)));
			}
		}
		// Shared with CheckoutTest, which reads the box, phone and address lists through it.
		return names;
	}

	/** Shows the list's last row above its footer, as a user scrolling down does, and waits for what follows. */
	static void scrollToEnd(ListView list) {
		// With one footer row, getCount() - 2 is the last data row: ten goods plus the footer
		// gives 11, so row 9 is selected. Showing it is what lets the list ask for the next page,
		// and settle waits for that load and its effect on the views.
		list.setSelection(list.getCount() - 2);
		App.settle();
	}

	static int resource(Drawable drawable) {
		// Gives the resource id the drawable was loaded from, so an ImageView or background can be
		// compared with an R.drawable constant.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static String recommended(Shop shop, String city) throws Exception {
		// Asks the shop directly for the city's recommendations, bypassing the app, to get the
		// expected titles.
		JSONArray list = shop.recommend(new org.json.JSONObject().put("cityid", city)).getJSONArray("recommend");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			// Every name gets a trailing comma, e.g. "A,B,", matching how the test joins the
			// grid's shown titles, so an empty list gives "".
			names.append(list.getJSONObject(i).getString("goods_name")).append(",");
		}
		return names.toString();
	}

	@Test
	public void choosingEachCityUpdatesTheHomeScreenAndItsRecommendations() throws Exception {
		Shop shop = App.shop();
		MainFragmentActivity main = App.main();
		// Each row holds the popup button, the city id expected in preferences, the shown city
		// name and the logo drawable; the last row switches back to the default city that
		// App.main() chose.
		Object[][] cities = { { R.id.welcome_city_tj, "3", "天津", R.drawable.logo_tj }, { R.id.welcome_city_4, "4", "萍乡", R.drawable.logo4 },
				{ R.id.welcome_city_6, "6", "淮安", R.drawable.logo6 }, { R.id.welcome_city_7, "7", "泰州", R.drawable.logo7 },
				{ R.id.welcome_city_8, "8", "盐城", R.drawable.logo8 }, { R.id.welcome_city_sjz, "2", "石家庄", R.drawable.logo_sjz } };
		GridView recommend = (GridView) main.findViewById(R.id.lrt_index_recommend_grid_view);
		for (Object[] city : cities) {
			App.click(main, R.id.lrt_choose_city);
			// The click on the city label opens a popup; the latest popup is the picker just
			// shown.
			PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
			App.click(popup.getContentView().findViewById((Integer) city[0]));

			assertFalse(popup.isShowing());
			assertEquals(city[1], PreferencesManager.initialize(main).getString("city_id", null));
			assertEquals(city[2], App.text(main, R.id.lrt_gps_city_TV));
			assertEquals(city[3], resource(((ImageView) main.findViewById(R.id.lrt_logo)).getDrawable()));
			StringBuilder shown = new StringBuilder();
			// Only the grid's laid-out children are read, so the comparison covers the titles
			// actually on screen.
			for (int i = 0; i < recommend.getChildCount(); i++) {
				shown.append(((TextView) recommend.getChildAt(i).findViewById(R.id.lrt_item_index_recommend_title)).getText()).append(",");
			}
			assertEquals(recommended(shop, (String) city[1]), shown.toString());
		}
		// With the recommend reply replaced by an empty object, choosing a city shows the failure
		// toast and leaves the grid empty instead of keeping the old city's goods.
		shop.faults.put("recommend", "{}");
		App.click(main, R.id.lrt_choose_city);
		App.click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.welcome_city_tj));
		assertEquals("加载失败", App.toast());
		assertEquals(0, recommend.getCount());
	}

	@Test
	public void tabsShowTheirPagesAndTheBadgeCountsTheBoxRows() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		int[] tabs = { R.id.lrt_main_tag_index_LL, R.id.lrt_main_tag_type_LL, R.id.lrt_main_tag_box_LL, R.id.lrt_main_tag_me_LL };
		int[] texts = { R.id.lrt_main_tag_index_TV, R.id.lrt_main_tag_type_TV, R.id.lrt_main_tag_box_TV, R.id.lrt_main_tag_me_TV };
		// Walking from the last tab down to the first means every click moves the pager, starting
		// from page 0.
		for (int tab = 3; tab >= 0; tab--) {
			App.click(main, tabs[tab]);
			assertEquals(tab, pager.getCurrentItem());
			// Exactly one tab label, the selected one, must carry the selected colour.
			for (int i = 0; i < 4; i++) {
				int color = main.getResources().getColor(i == tab ? R.color.lrt_main_tag_text_selected : R.color.lrt_main_tag_text_normal);
				assertEquals(color, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
			}
		}
		View badge = main.findViewById(R.id.main_tag_cart_count);
		// With an empty box the badge is hidden.
		assertFalse(badge.isShown());

		// The detail screen opens over main; putting goods 23 in the box makes the badge show 1,
		// and deleting the box's only row hides it again.
		DetailActivity detail = detail("23");
		App.click(detail, R.id.lrt_detail_put_box);
		assertEquals("1", App.text(main, R.id.main_tag_cart_count));
		assertTrue(badge.isShown());

		App.click(main, R.id.lrt_main_tag_box_LL);
		ListView box = (ListView) main.findViewById(R.id.lrt_box_product_list);
		App.click(box.getChildAt(0).findViewById(R.id.item_right));
		assertFalse(badge.isShown());
	}

	static DetailActivity detail(String goodsId) {
		// The goods id travels as a String extra under goods_id; CheckoutTest opens details
		// through this too.
		return App.start(DetailActivity.class, new Intent().putExtra("goods_id", goodsId));
	}

	@Test
	public void homeShortcutsOpenOrdersCollectionsBoxAndHotline() throws Exception {
		Shop shop = App.shop();
		shop.addUser("13800000001", "secret1");
		MainFragmentActivity main = App.main();
		// As a guest, the order and collection shortcuts raise the not-logged-in toast and start
		// LoginActivity; App.next consumes each start so the next shortcut's start is checked on
		// its own.
		App.click(main, R.id.lrt_index_my_order_ico);
		assertEquals("您还未登录！", App.toast());
		App.next(LoginActivity.class);
		App.click(main, R.id.lrt_index_save_ico);
		App.next(LoginActivity.class);

		App.login("13800000001", "secret1");
		// Once logged in the same shortcuts open the orders and collections screens, the box
		// shortcut switches the pager to page 2, and the hotline shortcut shows a dialog.
		App.click(main, R.id.lrt_index_my_order_ico);
		App.next(OrderedActivity.class);
		App.click(main, R.id.lrt_index_save_ico);
		App.next(CollectionActivity.class);
		App.click(main, R.id.lrt_index_my_box_ico);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		App.click(main, R.id.lrt_index_my_inline_ico);
		assertNotNull(App.dialog().findViewById(R.id.btn_hot_line_dialog_yes));
	}

	@Test
	public void categoriesOpenSubCategoriesWhoseGoodsLoadPageByPage() throws Exception {
		Shop shop = App.shop();
		MainFragmentActivity main = App.main();
		App.click(main, R.id.lrt_main_tag_type_LL);
		ListView categories = (ListView) main.findViewById(R.id.main_type_listView);
		assertEquals("感冒发烧", App.text(main, R.id.item_main_type_father_title));
		App.clickItem(categories, 0);

		MainTypeSubActivity sub = App.next(MainTypeSubActivity.class);
		assertEquals("感冒发烧", App.text(sub, R.id.header_title_TV));
		GridView subTypes = (GridView) sub.findViewById(R.id.sub_type_GV);
		assertEquals(3, subTypes.getCount());
		// The goods list is the second child of the goods_list_view container.
		ListView goods = (ListView) ((ViewGroup) sub.findViewById(R.id.goods_list_view)).getChildAt(1);
		// One is subtracted for the footer row, so the first page holds 10 goods.
		assertEquals(10, goods.getAdapter().getCount() - 1);
		// With goods requests answered with status 500, reaching the end shows the network error
		// toast and the footer returns to its load-more text, so a later scroll can retry.
		shop.faults.put("goods", 500);
		scrollToEnd(goods);
		assertEquals("网络错误", App.toast());
		assertEquals("加载更多", App.text(sub, R.id.pulldown_footer_text));
		shop.faults.clear();
		// Scrolling back to the top makes the next scrollToEnd a fresh arrival at the end; the
		// first brings the last 2 goods (10 + 2 = 12), the second finds none and sets the no-more
		// footer and toast.
		OrdersTest.scrollTo(goods, 0);
		scrollToEnd(goods);
		scrollToEnd(goods);
		assertEquals(12, goods.getAdapter().getCount() - 1);
		assertEquals("没有更多了", App.text(sub, R.id.pulldown_footer_text));
		assertEquals("没有更多商品了", App.toast());

		// Choosing the third section replaces the list with that section's 4 goods.
		App.clickItem(subTypes, 2);
		assertEquals(4, goods.getAdapter().getCount() - 1);
		assertEquals(Arrays.asList("止咳糖浆", "川贝枇杷膏", "复方甘草片", "氨溴索口服液"), names(goods, "good_name"));
		// A further page asked for (as the list's end asks) just before another section is
		// chosen does not show in that section.
		MainTypeSubActivity again = App.start(MainTypeSubActivity.class, sub.getIntent());
		again.onMore();
		App.clickItem((GridView) again.findViewById(R.id.sub_type_GV), 2);
		ListView againGoods = (ListView) ((ViewGroup) again.findViewById(R.id.goods_list_view)).getChildAt(1);
		assertEquals(Arrays.asList("止咳糖浆", "川贝枇杷膏", "复方甘草片", "氨溴索口服液"), names(againGoods, "good_name"));
		App.click(sub, R.id.rl_lrt_main_sub_type_box_next);
		// The arrows scroll the section strip's container, the grid's grandparent: next moves it
		// right, pre back to 0.
		assertTrue(((View) subTypes.getParent().getParent()).getScrollX() > 0);
		App.click(sub, R.id.rl_lrt_main_sub_type_box_pre);
		assertEquals(0, ((View) subTypes.getParent().getParent()).getScrollX());

		App.clickItem(goods, 1);
		// Row 1 of the section is its second goods, whose id is 9.
		assertEquals("9", App.next(DetailActivity.class).getIntent().getStringExtra("goods_id"));

		// Selecting row 4 first brings it into view, since clickItem finds the row's view by
		// position minus the first visible position.
		categories.setSelection(4);
		App.settle();
		App.clickItem(categories, 4);
		MainTypeSubActivity skin = App.next(MainTypeSubActivity.class);
		ListView skinGoods = (ListView) ((ViewGroup) skin.findViewById(R.id.goods_list_view)).getChildAt(1);
		assertEquals(Arrays.asList("复方酮康唑软膏"), names(skinGoods, "good_name"));
		// This category's second section has no goods, so the list is empty and the footer shows
		// no more.
		App.clickItem((GridView) skin.findViewById(R.id.sub_type_GV), 1);
		assertEquals(Arrays.asList(), names(skinGoods, "good_name"));
		assertEquals("没有更多了", App.text(skin, R.id.pulldown_footer_text));
	}

	/** Searches the home screen's box for the text and returns the result screen. */
	static MainTypeSearchResultActivity search(MainFragmentActivity main, String text) {
		// Types into the home screen's box and taps its icon; the result screen is taken from the
		// start this causes.
		App.type(main, R.id.et_lrt_main_search_key_words, text);
		App.click(main, R.id.lrt_main_search_ico);
		return App.next(MainTypeSearchResultActivity.class);
	}

	@Test
	public void searchesByKeywordsPageByPageUntilNoMore() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		MainTypeSearchResultActivity result = search(main, "感冒");
		ListView list = (ListView) ((ViewGroup) result.findViewById(R.id.pdv_lrt_main_type_search_result_list_view)).getChildAt(1);
		// Five goods match the keyword; the list end then finds no further page.
		assertEquals(Arrays.asList("清热解毒胶囊", "板蓝根颗粒", "感冒颗粒", "复方氨酚烷胺片", "感冒清热颗粒"), names(list, "good_name"));
		scrollToEnd(list);
		assertEquals("没有更多商品了", App.toast());
		assertEquals("没有更多了", App.text(result, R.id.pulldown_footer_text));
		assertEquals(5, list.getAdapter().getCount() - 1);
	}

	@Test
	public void sortsByClicksPriceAndTimeBothWays() throws Exception {
		Shop shop = App.shop();
		MainTypeSearchResultActivity result = search(App.main(), "感冒");
		ListView list = (ListView) ((ViewGroup) result.findViewById(R.id.pdv_lrt_main_type_search_result_list_view)).getChildAt(1);
		// Tapping the same header twice flips its order; expected price rows are compared by
		// good_shop_price, the others by good_id.
		Object[][] taps = { { R.id.rl_lrt_main_type_search_result_price, "24.00,16.00,14.00,12.50,9.80" },
				{ R.id.rl_lrt_main_type_search_result_price, "9.80,12.50,14.00,16.00,24.00" },
				{ R.id.rl_lrt_main_type_search_result_time, "12,4,3,2,1" }, { R.id.rl_lrt_main_type_search_result_time, "1,2,3,4,12" },
				{ R.id.rl_lrt_main_type_search_result_complex, "4,2,1,3,12" }, { R.id.rl_lrt_main_type_search_result_complex, "12,3,1,2,4" } };
		for (Object[] tap : taps) {
			App.click(result, (Integer) tap[0]);
			// Expected strings with a dot are prices, so the key is chosen from the expected text
			// itself.
			String key = ((String) tap[1]).contains(".") ? "good_shop_price" : "good_id";
			assertEquals(tap[1], String.join(",", names(list, key)));
		}
		// A search reply with succeed 0 shows its error_desc as the toast and empties the list.
		shop.faults.put("search", "{\"status\":{\"succeed\":0,\"error_code\":1,\"error_desc\":\"没有找到\"}}");
		App.click(result, R.id.rl_lrt_main_type_search_result_price);
		assertEquals("没有找到", App.toast());
		assertEquals(Arrays.asList(), names(list, "good_id"));
	}

	@Test
	public void emptyKeywordsStartNoSearch() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		App.type(main, R.id.et_lrt_main_search_key_words, "");
		App.click(main, R.id.lrt_main_search_ico);
		SearchResultActivity search = App.start(SearchResultActivity.class, null);
		App.click(search, R.id.iv_lrt_search_result_ico);
		// The null next start shows that neither the home box nor the search screen started a
		// result screen for blank keywords.
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
	}

	@Test
	public void buildsASearchFromHotWordsAndHistory() throws Exception {
		App.shop();
		App.main();
		SearchResultActivity search = App.start(SearchResultActivity.class, null);
		GridView hot = (GridView) search.findViewById(R.id.gv_lrt_search_result_hot);
		// Eight hot words load; tapping the first and fourth adds them to the box before the typed
		// word.
		assertEquals(8, hot.getCount());
		App.clickItem(hot, 0);
		App.clickItem(hot, 3);
		((EditText) search.findViewById(R.id.et_lrt_search_result_key_words)).append("创可贴");
		App.click(search, R.id.iv_lrt_search_result_ico);

		MainTypeSearchResultActivity result = App.next(MainTypeSearchResultActivity.class);
		// The three words reach the result screen as the SearchCondition array, one child view per
		// word, and are stored as history in the same order.
		assertEquals(Arrays.asList("感冒", "布洛芬", "创可贴"), Arrays.asList(result.getIntent().getStringArrayExtra("SearchCondition")));
		assertEquals(3, ((MyLinearLayout) result.findViewById(R.id.ll_lrt_main_type_search_result)).getChildCount());
		assertEquals(Arrays.asList("感冒", "布洛芬", "创可贴"), DBManager.getSearchResults());

		SearchResultActivity again = App.start(SearchResultActivity.class, null);
		GridView record = (GridView) again.findViewById(R.id.gv_lrt_search_result_record);
		App.clickItem(record, 2);
		// Tapping the third history entry puts its word in the box followed by a space.
		assertEquals("创可贴 ", App.text(again, R.id.et_lrt_search_result_key_words));
	}

	@Test
	public void quickSearchSuggestsGoodsThatOpenTheirDetail() throws Exception {
		App.shop();
		App.main();
		SearchResultActivity search = App.start(SearchResultActivity.class, null);
		EditText box = (EditText) search.findViewById(R.id.et_lrt_search_result_key_words);
		// The box is clicked and focused so that typing in it runs the quick search; settle waits
		// for its reply.
		App.click(box);
		box.requestFocus();
		box.setText("板蓝");
		App.settle();
		ListView quick = (ListView) search.findViewById(R.id.lv_lrt_search_result_quick_search);
		assertTrue(quick.isShown());
		assertEquals(Arrays.asList("板蓝根颗粒"), names(quick, "good_name"));
		App.clickItem(quick, 0);
		// The suggested row opens the detail of goods 2.
		assertEquals("2", App.next(DetailActivity.class).getIntent().getExtras().getString("goods_id"));
	}

	@Test
	public void clearsTheHistoryOrOneEntry() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		// The space-separated keywords are stored as four separate history entries.
		search(main, "感冒 钙片 创可贴 板蓝根");
		SearchResultActivity search = App.start(SearchResultActivity.class, null);
		GridView record = (GridView) search.findViewById(R.id.gv_lrt_search_result_record);
		// Deleting the second entry removes it from the database and the grid.
		App.click(record.getChildAt(1).findViewById(R.id.iv_lrt_hot_search_item_delete));
		assertEquals(Arrays.asList("感冒", "创可贴", "板蓝根"), DBManager.getSearchResults());
		assertEquals(3, record.getCount());
		// A second entry deleted before the first delete has come back.
		record.getChildAt(0).findViewById(R.id.iv_lrt_hot_search_item_delete).performClick();
		// background waits only for the first delete's database work, leaving its refresh queued,
		// so the next tap still hits row 1 of the old grid, the second of the three remaining
		// words.
		App.background();
		record.getChildAt(1).findViewById(R.id.iv_lrt_hot_search_item_delete).performClick();
		App.settle();
		// After both deletes only the last word remains, in the database and in the grid's
		// adapter.
		assertEquals(Arrays.asList("板蓝根"), DBManager.getSearchResults());
		assertEquals("板蓝根", record.getAdapter().getItem(0));
		assertEquals(1, record.getCount());

		// Clearing all history asks in a dialog; its yes button empties both the database and the
		// grid.
		App.click(search, R.id.iv_lrt_search_result_del_record);
		App.click(App.dialog().findViewById(R.id.btn_delete_search_record_yes));
		assertEquals(0, DBManager.getSearchResults().size());
		assertEquals(0, record.getCount());
	}

	@Test
	public void goodsDetailShowsItsDataGalleryAndStepper() throws Exception {
		App.shop();
		App.main();
		DetailActivity detail = detail("9");
		assertEquals("川贝枇杷膏", App.text(detail, R.id.lrt_goods_detail_name));
		assertEquals("28.00", App.text(detail, R.id.lrt_goods_detail_shop_price));
		assertEquals("￥32.00", App.text(detail, R.id.lrt_goods_detail_market_price));
		assertEquals("清热润肺，止咳化痰。", App.text(detail, R.id.lrt_detail_product_function));
		assertTrue(App.text(detail, R.id.lrt_goods_detail).contains("【规格】1盒"));
		// One dot per gallery image, two for this goods.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.view_group_dot)).getChildCount());

		// At quantity 1 the minus button only shows the minimum toast; plus then minus goes 1, 2,
		// 1.
		App.click(detail, R.id.lrt_detail_sub);
		assertEquals("数量不能小于 1 ！", App.toast());
		App.click(detail, R.id.lrt_detail_add);
		assertEquals("2", App.text(detail, R.id.lrt_detail_num_edit));
		App.click(detail, R.id.lrt_detail_sub);
		assertEquals("1", App.text(detail, R.id.lrt_detail_num_edit));
		// An empty quantity is refused with a toast when putting in the box.
		App.type(detail, R.id.lrt_detail_num_edit, "");
		App.click(detail, R.id.lrt_detail_put_box);
		assertEquals("放入数量不能小于 1 ！", App.toast());
		App.type(detail, R.id.lrt_detail_num_edit, "1");

		// Another goods' screen opened over this one leaves this one's goods as they were.
		detail("5");
		App.click(detail, R.id.lrt_detail_put_box);
		// stored reads the local box, which holds goods 9 with quantity 1 and nothing for goods 5.
		assertEquals(1, CheckoutTest.stored("9"));
		assertNull(CheckoutTest.stored("5"));

		ViewPager gallery = (ViewPager) detail.findViewById(R.id.lrt_goods_detail_image);
		// Tapping a gallery page opens the full-size screen with both picture urls; tapping a
		// full-size page finishes it.
		App.click(gallery.getChildAt(0));
		DetailPicActivity pics = App.next(DetailPicActivity.class);
		assertEquals(2, pics.getIntent().getStringArrayListExtra("pics").size());
		ViewPager full = (ViewPager) pics.findViewById(R.id.lrt_goods_detail_image);
		assertEquals(2, full.getAdapter().getCount());
		App.click(full.getChildAt(0));
		assertTrue(pics.isFinishing());
	}

	@Test
	public void collectsAndUncollectsAGoodsOnceLoggedIn() throws Exception {
		Shop shop = App.shop();
		shop.addUser("13800000001", "secret1");
		App.main();
		DetailActivity guest = detail("5");
		// As a guest the collect icon leads to the login screen.
		App.click(guest, R.id.lrt_detail_product_save_ico);
		App.next(LoginActivity.class);

		App.login("13800000001", "secret1");
		DetailActivity detail = detail("5");
		View save = detail.findViewById(R.id.lrt_detail_product_save_ico);
		// The icon's background tells the state: save_pre before collecting, save_pressed after.
		assertEquals(R.drawable.lrt_detail_save_pre, resource(save.getBackground()));
		App.click(save);
		assertEquals(R.drawable.lrt_detail_save_pressed, resource(save.getBackground()));
		// The shop's goods reply for this user reports collect as "1" after the first tap and "0"
		// after the second.
		assertEquals("1", shop.goods(new org.json.JSONObject().put("id", "5").put("user_id", SDK.getInstance().getUid()))
				.getJSONObject("goods").getString("collect"));
		App.click(save);
		assertEquals(R.drawable.lrt_detail_save_pre, resource(save.getBackground()));
		assertEquals("0", shop.goods(new org.json.JSONObject().put("id", "5").put("user_id", SDK.getInstance().getUid()))
				.getJSONObject("goods").getString("collect"));
	}
}
