/*
 * Measuring and layout share one pass, arrange, so the height reported by onMeasure matches where
 * onLayout places the children.
 */
package com.nordelix.soyaosong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子控件从左到右排列，一行放不下时换到下一行
 */
public class MyViewGroup extends ViewGroup {

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child may be as wide as the view and as tall as it wants; arrange reads these
			// measured sizes later.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// resolveSize fits the computed height into the height constraint given by the parent.
		setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/**
	 * 按宽度逐行排列子控件，layout为true时摆放它们，返回总高度
	 */
	private int arrange(int width, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > 0 test keeps a child wider than the view from leaving an empty row before
			// it. Example with width 300 and children of 120x40, 120x50 and 100x30: the first two
			// sit at x 0 and 120, the third would end at 340, so it wraps to (0, 50), and the
			// total height is 50 + 30 = 80.
			if (x > 0 && x + w > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight;
	}
}
