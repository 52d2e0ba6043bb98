package com.nordelix.soyaosong;

import android.app.Activity;

/**
 * Common parent of the goods, picture and search screens. They only use what Activity gives.
 */
public class BaseActivity extends Activity {
}
