/*
 * Caches the device identifier and the subscriber identifier from TelephonyManager in static
 * fields. LoadMobileInfo must run first; until then GetIMEI() and GetIMSI() return null.
 */
package com.nordelix.soyaosong.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileUtils {
    private static String IMEI = null;                          // 全局唯一IMEI
    private static String IMSI = null;                          // 全局唯一IMSI

    // 设备唯一ID
    public static String GetIMEI(){
        return IMEI;
    }

    // 卡唯一ID
    public static String GetIMSI(){
        return IMSI;
    }

    // 初始化时候使用
    public static void LoadMobileInfo(Context mCon)
    {
        // These calls go to the private overloads taking a Context, which overwrite both cached
        // fields on every load.
        MobileUtils.GetIMEI(mCon);
        MobileUtils.GetIMSI(mCon);
    }

    // 设备唯一ID
    private static void GetIMEI(Context mCon) {
        TelephonyManager tm = (TelephonyManager) mCon.getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
    }

    // 卡唯一ID
    private static void GetIMSI(Context mCon)
    {
        TelephonyManager tm = (TelephonyManager) mCon.getSystemService(Context.TELEPHONY_SERVICE);
        IMSI = tm.getSubscriberId();
    }

}
