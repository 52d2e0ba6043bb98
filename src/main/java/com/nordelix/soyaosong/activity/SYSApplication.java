/*
 * The Application subclass runs when the process starts. It sets up preferences, the database and
 * device information, and caches the application context and display metrics in static fields for
 * other classes.
 */
package com.nordelix.soyaosong.activity;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.MobileUtils;

public class SYSApplication extends Application {
	private static Context appContext;
	private static DisplayMetrics dm;
	private static final boolean DEBUG_KEY = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
		PreferencesManager.initialize(appContext);
		DBManager.init(appContext);
		MobileUtils.LoadMobileInfo(this);
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 功能描述:获取屏幕显示参数,未初始化时先行获取
	 */
	public static DisplayMetrics getDM() {
		// getDM fills the metrics lazily if onCreate has not. It relies on appContext having been
		// set there.
		if (dm == null) {
			dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}
	
	

	/**
	 * Rounds to the nearest pixel. At density 1.5, 15 dp gives 22.5 + 0.5 = 23.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * The inverse, also rounded. At density 1.5, 45 px gives 30 + 0.5, truncated to 30.
	 */
	public static int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

}
