/*
 * Opens the app's private SharedPreferences file on first use and caches it in a static field.
 * Later calls return that cached instance and ignore their context argument.
 */
package com.nordelix.soyaosong.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordelix.soyaosong.APPConfig;

/**
 * 
 * sharedPreferences的持久化管理器，只能初始化一次
 *
 */
public class PreferencesManager {
	private static SharedPreferences sharedPreferences = null;

	public static SharedPreferences initialize(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(
					APPConfig.PRE_FILE_NAME,
					Context.MODE_PRIVATE
			);
		}
		return sharedPreferences;
	}
}
