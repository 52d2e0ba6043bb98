/*
 * A TextView with only the constructor used for XML inflation, adding nothing to a plain TextView.
 */
package com.nordelix.soyaosong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 搜索关键字标签（tv_search_item的根）
 */
public class MyTextview extends TextView {

	public MyTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
