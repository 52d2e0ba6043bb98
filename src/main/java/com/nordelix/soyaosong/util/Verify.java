/*
 * Checks that a mobile number is exactly 1 followed by ten digits; on failure it shows a short
 * toast and returns false.
 */
package com.nordelix.soyaosong.util;

import android.content.Context;
import android.widget.Toast;

public class Verify {
	public static boolean checkMobile(Context mCon, String mobile) {
		boolean result = true;
		String mobileMatch = "1(\\d){10}";
		if (mobile == null || mobile.length() < 1 || !mobile.matches(mobileMatch)) {
			Toast.makeText(mCon, "手机号输入错误", Toast.LENGTH_SHORT).show();
			result = false;
		}
		
		return result;
	}
}
