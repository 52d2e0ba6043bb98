/*
 * Stand-in for the shop backend: its data and its actions, one public method per "act", each
 * taking the decrypted request and returning the "result" object (ShopServer wraps it in the
 * envelope). The catalogue comes from stubs/shop/catalogue.json; users, carts and everything
 * else the app sends are kept in memory.
 */
package backend;

import com.nordelix.soyaosong.APPConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Map;

public class Shop {

	/**
	 * An action the shop refuses; the message is the error_desc that the app shows.
	 */
	public static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	private final JSONObject catalogue;
	private final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	/** Users by phone number. */
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** The last SMS code sent, by phone number and type (0 register, 1 find password). */
	private final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Collected goods by rec_id: user_id, goods_id, add_time. */
	private final Map<String, JSONObject> collections = new LinkedHashMap<String, JSONObject>();
	/** Phone entries by id: id, user_id, user_name, mobile. */
	private final Map<String, JSONObject> tels = new LinkedHashMap<String, JSONObject>();
	/** Delivery addresses by id: address_id, user_id, address, lat, lng. */
	private final Map<String, JSONObject> addresses = new LinkedHashMap<String, JSONObject>();
	/** Orders by id, in the shape that order_info answers, with user_id, status and cancel. */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** Cart lines (goods id to quantity) by user id and city. */
	private final Map<String, Map<String, Integer>> carts = new LinkedHashMap<String, Map<String, Integer>>();
	private final Random random = new Random();
	private int nextId = 1;

	/** The version that "version" offers; a test may raise it. */
	public String version = APPConfig.VERSION;

	/** How many installs "instal" recorded. */
	public int installs;

	/**
	 * What the server answers to an act instead of running it, while a test leaves it here: an
	 * HTTP status (an Integer) or a plain reply (a String, sent encrypted as the shop sends its own).
	 */
	public final Map<String, Object> faults = new java.util.concurrent.ConcurrentHashMap<String, Object>();

	Shop() {
		try {
			catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop/catalogue.json")), "UTF-8"));
			JSONArray list = catalogue.getJSONArray("goods");
			for (int i = 0; i < list.length(); i++) {
				JSONObject g = list.getJSONObject(i);
				String id = g.getString("goods_id");
				g.put("goods_thumb", "http://img.shop.example/thumb/" + id + ".png");
				g.put("gallery", new JSONArray().put(new JSONObject().put("img_url", "http://img.shop.example/gallery/" + id + "_1.png"))
						.put(new JSONObject().put("img_url", "http://img.shop.example/gallery/" + id + "_2.png")));
				goods.put(id, g);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("catalogue", e);
		}
	}

	// ---- helpers

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	public JSONObject item(String id) throws Refused {
		JSONObject g = goods.get(id);
		if (g == null) {
			throw new Refused("商品不存在");
		}
		return g;
	}

	private JSONObject user(JSONObject request) throws Refused, JSONException {
		String id = request.optString("user_id");
		for (JSONObject user : users.values()) {
			if (user.getString("user_id").equals(id)) {
				return user;
			}
		}
		throw new Refused("用户不存在，请重新登录");
	}

	private Map<String, Integer> box(JSONObject request) throws Refused, JSONException {
		String key = user(request).getString("user_id") + "/" + request.optString("cityid");
		if (!carts.containsKey(key)) {
			carts.put(key, new LinkedHashMap<String, Integer>());
		}
		return carts.get(key);
	}

	private void addToCart(JSONObject request, String goodsId, String number) throws Refused, JSONException {
		item(goodsId);
		Map<String, Integer> cart = box(request);
		Integer old = cart.get(goodsId);
		cart.put(goodsId, (old == null ? 0 : old) + Integer.parseInt(number));
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * The page (1-based, ten goods to a page) of the list as an array of the given keys, refused
	 * past the end.
	 */
	private static JSONArray page(List<JSONObject> list, String page, String end, String... keys) throws Refused, JSONException {
		int from = (Integer.parseInt(page) - 1) * 10;
		if (from >= list.size()) {
			throw new Refused(end);
		}
		JSONArray array = new JSONArray();
		for (JSONObject g : list.subList(from, Math.min(from + 10, list.size()))) {
			array.put(pick(g, keys));
		}
		return array;
	}

	/** The words of a search text. */
	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.trim().split("\\s+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	/** The goods whose name or keywords hold any of the words. */
	private List<JSONObject> matching(List<String> words) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			for (String word : words) {
				if (g.getString("goods_name").contains(word) || g.getString("keywords").contains(word)) {
					found.add(g);
					break;
				}
			}
		}
		return found;
	}

	/** The entries of the map that belong to the request's user. */
	private List<JSONObject> owned(Map<String, JSONObject> map, JSONObject request) throws Refused, JSONException {
		String userId = user(request).getString("user_id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject entry : map.values()) {
			if (entry.getString("user_id").equals(userId)) {
				list.add(entry);
			}
		}
		return list;
	}

	/** The keys of the request's user's entries. */
	private JSONArray ownedList(Map<String, JSONObject> map, JSONObject request, String... keys) throws Refused, JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject entry : owned(map, request)) {
			list.put(pick(entry, keys));
		}
		return list;
	}

	/**
	 * Adds an entry with the value under the key for the request's user, refused when the user
	 * has one already; the newest entry is the user's default (under defaultKey).
	 */
	private JSONObject addOwned(Map<String, JSONObject> map, JSONObject request, String idKey, String key, String value,
			String duplicate, String defaultKey) throws Refused, JSONException {
		for (JSONObject entry : owned(map, request)) {
			if (entry.getString(key).equals(value)) {
				throw new Refused(duplicate);
			}
		}
		JSONObject user = user(request);
		JSONObject entry = new JSONObject().put(idKey, String.valueOf(nextId++)).put("user_id", user.getString("user_id")).put(key, value);
		map.put(entry.getString(idKey), entry);
		user.put(defaultKey, entry.getString(idKey));
		return entry;
	}

	/** The request's user's entry with the id, or a refusal. */
	private JSONObject ownedEntry(Map<String, JSONObject> map, JSONObject request, String id, String refusal) throws Refused, JSONException {
		JSONObject entry = map.get(id);
		if (entry == null || !entry.getString("user_id").equals(user(request).getString("user_id"))) {
			throw new Refused(refusal);
		}
		return entry;
	}

	private JSONObject collected(String userId, String goodsId) throws JSONException {
		for (JSONObject c : collections.values()) {
			if (c.getString("user_id").equals(userId) && c.getString("goods_id").equals(goodsId)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Creates a user with the given phone number and password.
	 */
	public JSONObject addUser(String phone, String password) throws JSONException {
		JSONObject user = new JSONObject().put("user_id", String.valueOf(nextId++)).put("user_name", phone)
				.put("password", password).put("full_name", JSONObject.NULL).put("email", "").put("sex", "1")
				.put("is_validated", "1").put("birthday", "").put("address_id", "0").put("tel_id", "0");
		users.put(phone, user);
		return user;
	}

	/**
	 * The code of the last SMS sent to this phone for this type, as the phone shows it.
	 */
	public String lastCode(String phone, String type) {
		return codes.get(phone + "/" + type);
	}

	private void checkCode(JSONObject request, String type) throws Refused {
		String code = codes.get(request.optString("user_name") + "/" + type);
		if (code == null || !code.equals(request.optString("regcode"))) {
			throw new Refused("验证码错误");
		}
	}

	// ---- actions

	public JSONObject instal(JSONObject request) {
		installs++;
		return new JSONObject();
	}

	public JSONObject version(JSONObject request) throws JSONException {
		return new JSONObject().put("version", new JSONObject().put("version", version).put("url",
				"http://download.shop.example/soyaosong-" + version + ".apk"));
	}

	public JSONObject login(JSONObject request) throws Refused, JSONException {
		JSONObject user = users.get(request.optString("user_name"));
		if (user == null || !user.getString("password").equals(request.optString("password"))) {
			throw new Refused("手机号或密码错误");
		}
		JSONObject result = pick(user, "user_id", "user_name", "full_name", "email", "sex", "is_validated", "birthday",
				"address_id", "tel_id");
		JSONObject address = addresses.get(user.getString("address_id"));
		// A user with no address gets no "addr".
		return address == null ? result : result.put("addr", pick(address, "address", "lat", "lng"));
	}

	public JSONObject mycart(JSONObject request) throws Refused, JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> line : box(request).entrySet()) {
			list.put(pick(item(line.getKey()), "goods_id", "goods_thumb", "goods_name", "market_price")
					.put("goods_number", String.valueOf(line.getValue())));
		}
		return new JSONObject().put("mycart", new JSONObject().put("goods_list", list));
	}

	public JSONObject add_cart(JSONObject request) throws Refused, JSONException {
		addToCart(request, request.optString("goods_id"), request.optString("number"));
		return new JSONObject();
	}

	public JSONObject add_cart_goods(JSONObject request) throws Refused, JSONException {
		JSONArray list = request.getJSONArray("goods");
		for (int i = 0; i < list.length(); i++) {
			addToCart(request, list.getJSONObject(i).getString("goods_id"), list.getJSONObject(i).getString("number"));
		}
		return new JSONObject();
	}

	public JSONObject drop_cart(JSONObject request) throws Refused, JSONException {
		if (box(request).remove(request.optString("goods_id")) == null) {
			throw new Refused("药箱中没有该商品");
		}
		return new JSONObject();
	}

	public JSONObject recommend(JSONObject request) throws Refused, JSONException {
		JSONArray ids = catalogue.getJSONObject("recommend").optJSONArray(request.optString("cityid"));
		if (ids == null) {
			throw new Refused("该城市暂未开通");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			list.put(pick(item(ids.getString(i)), "goods_id", "goods_thumb", "goods_name", "market_price", "shop_price"));
		}
		return new JSONObject().put("recommend", list);
	}

	public JSONObject sendsms(JSONObject request) throws Refused, JSONException {
		String phone = request.optString("user_name");
		String type = request.optString("type");
		if (type.equals("0") && users.containsKey(phone)) {
			throw new Refused("该手机号已注册");
		}
		if (type.equals("1") && !users.containsKey(phone)) {
			throw new Refused("该手机号未注册");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone + "/" + type, code);
		return new JSONObject().put("sendsms", new JSONObject().put("code", code));
	}

	public JSONObject reg(JSONObject request) throws Refused, JSONException {
		checkCode(request, "0");
		if (users.containsKey(request.optString("user_name"))) {
			throw new Refused("该手机号已注册");
		}
		addUser(request.optString("user_name"), request.optString("password"));
		return new JSONObject();
	}

	public JSONObject findpwd(JSONObject request) throws Refused, JSONException {
		JSONObject user = users.get(request.optString("user_name"));
		if (user == null) {
			throw new Refused("该手机号未注册");
		}
		checkCode(request, "1");
		user.put("password", request.optString("password"));
		return new JSONObject();
	}

	public JSONObject users(JSONObject request) throws Refused, JSONException {
		return new JSONObject().put("users", pick(user(request), "full_name", "birthday", "email", "sex"));
	}

	public JSONObject pfupdate(JSONObject request) throws Refused, JSONException {
		JSONObject user = user(request);
		for (String key : new String[] { "full_name", "sex", "email", "birthday" }) {
			if (request.has(key)) {
				user.put(key, request.getString(key));
			}
		}
		return new JSONObject();
	}

	public JSONObject uppasswd(JSONObject request) throws Refused, JSONException {
		JSONObject user = user(request);
		if (!user.getString("password").equals(request.optString("old_password"))) {
			throw new Refused("原密码错误");
		}
		user.put("password", request.optString("new_password"));
		return new JSONObject();
	}

	/**
	 * With "id" one goods in detail; with "cid" a page of a category's goods, its sub-categories'
	 * included.
	 */
	public JSONObject goods(JSONObject request) throws Refused, JSONException {
		if (request.has("id")) {
			JSONObject g = item(request.getString("id"));
			g.put("click_count", g.getInt("click_count") + 1);
			JSONObject c = collected(request.optString("user_id"), g.getString("goods_id"));
			JSONObject detail = pick(g, "goods_name", "keywords", "treatment", "pid", "goods_sn", "shop_price", "market_price",
					"goods_thumb", "attrInfo", "gallery");
			return new JSONObject().put("goods", detail.put("collect", c == null ? "0" : "1").put("collect_id", c == null ? "0" : c.getString("rec_id")));
		}
		String cid = request.optString("cid");
		JSONObject parents = catalogue.getJSONObject("categories");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			String cat = g.getString("cat_id");
			if (cat.equals(cid) || parents.optString(cat).equals(cid)) {
				list.add(g);
			}
		}
		return new JSONObject().put("goods", page(list, request.optString("page", "1"), "没有更多商品了", "goods_id", "goods_name",
				"goods_thumb", "market_price", "shop_price"));
	}

	public JSONObject qsearch(JSONObject request) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject g : matching(words(request.optString("keywords")))) {
			if (list.length() < 10) {
				list.put(pick(g, "goods_id", "goods_name"));
			}
		}
		return new JSONObject().put("search", list);
	}

	/**
	 * Goods matching any keyword, within the price range (0 for no bound), sorted by "sort"
	 * ("click_count", "shop_price" or "goods_id") in "order", ten to a page.
	 */
	public JSONObject search(JSONObject request) throws Refused, JSONException {
		List<String> words = words(request.optString("keywords"));
		if (words.isEmpty()) {
			throw new Refused("请输入搜索关键字");
		}
		double max = Double.parseDouble(request.optString("price_max", "0"));
		double min = Double.parseDouble(request.optString("price_min", "0"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : matching(words)) {
			double price = g.getDouble("shop_price");
			if ((max <= 0 || price <= max) && price >= min) {
				list.add(g);
			}
		}
		final String sort = request.optString("sort", "click_count");
		Comparator<JSONObject> bySort = Comparator.comparingDouble(g -> g.optDouble(sort));
		Collections.sort(list, request.optString("order").equals("asc") ? bySort : bySort.reversed());
		return new JSONObject().put("search", page(list, request.optString("page", "1"), "没有更多商品了", "goods_id", "goods_name",
				"goods_thumb", "market_price", "shop_price"));
	}

	public JSONObject add_collection(JSONObject request) throws Refused, JSONException {
		String userId = user(request).getString("user_id");
		String goodsId = item(request.optString("gid")).getString("goods_id");
		JSONObject c = collected(userId, goodsId);
		if (c == null) {
			c = new JSONObject().put("rec_id", String.valueOf(nextId++)).put("user_id", userId).put("goods_id", goodsId).put("add_time", now());
			collections.put(c.getString("rec_id"), c);
		}
		return new JSONObject().put("collection", pick(c, "rec_id"));
	}

	public JSONObject drop_collection(JSONObject request) throws Refused, JSONException {
		JSONObject c = collections.get(request.optString("rec_id"));
		if (c == null || !c.getString("user_id").equals(user(request).getString("user_id"))) {
			throw new Refused("该收藏不存在");
		}
		collections.remove(c.getString("rec_id"));
		return new JSONObject().put("collection", pick(c, "rec_id"));
	}

	/** All of the user's collected goods, on page 1. */
	public JSONObject collection(JSONObject request) throws Refused, JSONException {
		String userId = user(request).getString("user_id");
		if (!request.optString("page", "1").equals("1")) {
			throw new Refused("没有更多收藏了");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : collections.values()) {
			if (c.getString("user_id").equals(userId)) {
				list.put(pick(item(c.getString("goods_id")), "goods_id", "goods_name", "shop_price", "goods_thumb")
						.put("rec_id", c.getString("rec_id")).put("add_time", c.getString("add_time")));
			}
		}
		return new JSONObject().put("collection", list);
	}

	/**
	 * The account of the phone for a purchase without login: found, or created without a
	 * password and not yet validated.
	 */
	public JSONObject mobilereg(JSONObject request) throws Refused, JSONException {
		String phone = request.optString("user_name");
		if (!phone.matches("1\\d{10}")) {
			throw new Refused("手机号格式不正确");
		}
		JSONObject user = users.get(phone);
		if (user == null) {
			user = addUser(phone, "").put("is_validated", "0");
		}
		return new JSONObject().put("users", pick(user, "user_id", "sex", "full_name", "is_validated"));
	}

	public JSONObject usertel(JSONObject request) throws Refused, JSONException {
		return new JSONObject().put("usertel", ownedList(tels, request, "id", "user_name", "mobile"));
	}

	/** Adds a phone; the newest phone is the user's default. */
	public JSONObject teladd(JSONObject request) throws Refused, JSONException {
		String mobile = request.optString("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Refused("手机号格式不正确");
		}
		JSONObject tel = addOwned(tels, request, "id", "mobile", mobile, "该手机号已存在", "tel_id");
		tel.put("user_name", user(request).getString("user_name"));
		return new JSONObject().put("usertel", pick(tel, "id"));
	}

	public JSONObject drop_tel(JSONObject request) throws Refused, JSONException {
		ownedEntry(tels, request, request.optString("id"), "该手机号不存在");
		tels.remove(request.optString("id"));
		return new JSONObject();
	}

	public JSONObject useraddr(JSONObject request) throws Refused, JSONException {
		return new JSONObject().put("useraddr", ownedList(addresses, request, "address_id", "address", "lat", "lng"));
	}

	/** Adds an address, with its position when sent; the newest address is the user's default. */
	public JSONObject add_addr(JSONObject request) throws Refused, JSONException {
		String text = request.optString("address").trim();
		if (text.isEmpty()) {
			throw new Refused("请填写地址");
		}
		JSONObject address = addOwned(addresses, request, "address_id", "address", text, "此地址已存在", "address_id");
		address.put("lat", request.optString("lat")).put("lng", request.optString("lng"));
		return new JSONObject().put("useraddr", pick(address, "address_id"));
	}

	public JSONObject drop_address(JSONObject request) throws Refused, JSONException {
		ownedEntry(addresses, request, request.optString("add_id"), "该地址不存在");
		addresses.remove(request.optString("add_id"));
		return new JSONObject();
	}

	/**
	 * Creates an order (in delivery) from the goods and receiver sent, priced from the catalogue,
	 * and takes its goods out of the user's box.
	 */
	public JSONObject cart(JSONObject request) throws Refused, JSONException {
		JSONObject user = user(request);
		JSONArray lines = request.optJSONArray("goods");
		if (lines == null || lines.length() == 0) {
			throw new Refused("请选择商品");
		}
		for (String key : new String[] { "consignee", "mobile", "address" }) {
			if (request.optString(key).trim().isEmpty()) {
				throw new Refused("收货信息不完整");
			}
		}
		JSONArray list = new JSONArray();
		double amount = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject g = item(lines.getJSONObject(i).getString("goods_id"));
			String number = lines.getJSONObject(i).getString("number");
			amount += g.getDouble("shop_price") * Integer.parseInt(number);
			list.put(pick(g, "goods_id", "goods_name", "goods_thumb").put("goods_price", g.getString("shop_price")).put("goods_number", number));
			box(request).remove(g.getString("goods_id"));
		}
		String id = String.valueOf(nextId++);
		String total = String.format("%.2f", amount);
		JSONObject order = pick(request, "consignee", "mobile", "address").put("order_id", id).put("user_id", user.getString("user_id"))
				.put("order_sn", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%05d", Integer.parseInt(id)))
				.put("add_time", now()).put("best_time", "0".equals(request.optString("best_time")) ? "" : request.optString("best_time"))
				.put("shipping_time", "0").put("shipping_status", "0").put("pay_status", "0").put("status", "3")
				.put("pay_name", "1".equals(request.optString("pay_id")) ? "货到付款" : "货到刷卡").put("inv_payee", request.optString("inv_payee"))
				.put("cardnumber", request.optString("cardnumber")).put("goods_amount", total).put("order_amount", total).put("goods_list", list);
		orders.put(id, order);
		return new JSONObject().put("cart", pick(order, "order_id"));
	}

	/** The user's orders of the status (1 completed, 2 cancelled, 3 in delivery), newest first. */
	public JSONObject orders(JSONObject request) throws Refused, JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : owned(orders, request)) {
			if (order.getString("status").equals(request.optString("status"))) {
				JSONArray goods = new JSONArray();
				JSONArray lines = order.getJSONArray("goods_list");
				for (int i = 0; i < lines.length(); i++) {
					goods.put(pick(lines.getJSONObject(i), "goods_thumb", "goods_name"));
				}
				list.add(0, pick(order, "order_id", "order_sn", "add_time", "order_amount").put("goods", goods));
			}
		}
		return new JSONObject().put("orders", page(list, request.optString("page", "1"), "没有更多订单了", "order_id", "order_sn",
				"add_time", "order_amount", "goods"));
	}

	public JSONObject order_info(JSONObject request) throws Refused, JSONException {
		JSONObject order = ownedEntry(orders, request, request.optString("id"), "订单不存在");
		return new JSONObject().put("order_info", pick(order, "order_id", "order_sn", "add_time", "best_time", "shipping_time",
				"shipping_status", "pay_status", "order_amount", "goods_amount", "consignee", "mobile", "address", "pay_name", "inv_payee",
				"cardnumber", "goods_list"));
	}

	/** Cancels an order of the user's that is in delivery and not shipped yet. */
	public JSONObject cancel_order(JSONObject request) throws Refused, JSONException {
		JSONObject order = ownedEntry(orders, request, request.optString("order_id"), "订单不存在");
		if (!order.getString("status").equals("3")) {
			throw new Refused("该订单不在配送中");
		}
		if (!order.getString("shipping_status").equals("0")) {
			throw new Refused("订单已发货，不能取消");
		}
		order.put("status", "2").put("cancel", request.optString("cancel"));
		return new JSONObject();
	}

	/** The pharmacy ships the order. */
	public void ship(String orderId) throws JSONException {
		orders.get(orderId).put("shipping_status", "1").put("shipping_time", now());
	}

	/** The order is shipped and delivered: it is completed. */
	public void deliver(String orderId) throws JSONException {
		ship(orderId);
		orders.get(orderId).put("status", "1");
	}
}
