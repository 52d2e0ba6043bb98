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
import java.util.LinkedHashMap;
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
	/** Cart lines (goods id to quantity) by user id and city. */
	private final Map<String, Map<String, Integer>> carts = new LinkedHashMap<String, Map<String, Integer>>();
	private int nextId = 1;

	/** The version that "version" offers; a test may raise it. */
	public String version = APPConfig.VERSION;

	/** How many installs "instal" recorded. */
	public int installs;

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

	public JSONObject goods(String id) throws Refused {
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

	private Map<String, Integer> cart(JSONObject request) throws Refused, JSONException {
		String key = user(request).getString("user_id") + "/" + request.optString("cityid");
		if (!carts.containsKey(key)) {
			carts.put(key, new LinkedHashMap<String, Integer>());
		}
		return carts.get(key);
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
		return result.put("addr", new JSONObject().put("address", "").put("lat", "").put("lng", ""));
	}

	public JSONObject mycart(JSONObject request) throws Refused, JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> line : cart(request).entrySet()) {
			list.put(pick(goods(line.getKey()), "goods_id", "goods_thumb", "goods_name", "market_price")
					.put("goods_number", String.valueOf(line.getValue())));
		}
		return new JSONObject().put("mycart", new JSONObject().put("goods_list", list));
	}

	public JSONObject recommend(JSONObject request) throws Refused, JSONException {
		JSONArray ids = catalogue.getJSONObject("recommend").optJSONArray(request.optString("cityid"));
		if (ids == null) {
			throw new Refused("该城市暂未开通");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			list.put(pick(goods(ids.getString(i)), "goods_id", "goods_thumb", "goods_name", "market_price", "shop_price"));
		}
		return new JSONObject().put("recommend", list);
	}
}
