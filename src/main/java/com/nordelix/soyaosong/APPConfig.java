/*
 * Holds app-wide string constants: the preference file and database names, the version string, log
 * and update temp directory names, city IDs, the API endpoint, order status filters, and the
 * verification request types for registration and password recovery.
 */
package com.nordelix.soyaosong;

public class APPConfig {

    public static final String PRE_FILE_NAME = "soyaosong_pre_file";
    public static final String DB_NAME = "soyaosong_db_name";

    public static final String VERSION = "1.3.5";

    public static final String LOG_DIR = "soyaosong";

    public static final String UPDATE_APK_TEMP_DIR = "temp";

    /**
     * City IDs are kept as strings; SJZ_CITY_ID is the fallback city when no CITY_ID preference is
     * stored, as AddressActivity shows.
     */
    public static final String SJZ_CITY_ID = "2";
    public static final String TJ_CITY_ID = "3";
    public static final String HA_CITY_ID = "6";

    public static final String HOST_API = "http://api.shop-backend.example/app.php";

    public static final String ORDER_ALL = "0";
    public static final String ORDER_COMPLETED = "1";
    public static final String ORDER_CANCELLED = "2";
    public static final String ORDER_DEALLING = "3";

    /**
     * 0注册
     */
    public static final String TYPE_REG = "0";

    /**
     * 1找回密码
     */
    public static final String TYPE_FIND_PASS = "1";
}
