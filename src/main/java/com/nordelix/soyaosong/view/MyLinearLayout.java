/*
 * A LinearLayout with only the constructor used for XML inflation and no added behaviour, so it
 * lays out exactly as its parent class does.
 */
package com.nordelix.soyaosong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 搜索结果页顶部的关键字条，调用方自己控制一行放得下的个数
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
