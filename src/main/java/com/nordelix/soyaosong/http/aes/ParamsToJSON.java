/*
 * Copies each map entry into a JSON object and returns its text, or null when JSONObject rejects a
 * value; the key order comes from the map's iteration, not from the order of insertion.
 */
package com.nordelix.soyaosong.http.aes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数列表Map转JSON
 */
public class ParamsToJSON {

	public static String paramsJSON(Map<String, Object> paramsMap){
		JSONObject jsonObj = new JSONObject();
		try {
			for (String key : paramsMap.keySet()) {
				jsonObj.put(key, paramsMap.get(key));
			}
			return jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
