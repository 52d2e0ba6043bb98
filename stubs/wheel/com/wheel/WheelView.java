/*
 * Stand-in for the wheel picker library's view (com.wheel), written for this project from
 * MyDialog's calls. It shows the current item with its neighbours, moves one item for each item
 * height dragged, and tells its listeners the old and the new index. It has no fling animation.
 */
package com.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private StrericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDisplayMetrics().density * 18);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	/**
	 * An index outside the items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.items.length || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : listeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/**
	 * The stand-in does not animate, so the interpolator is not used.
	 */
	public void setInterpolator(Interpolator interpolator) {
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * The item at the current index, or null without items.
	 */
	public String getCurrentItemValue() {
		if (adapter == null || currentItem >= adapter.items.length) {
			return null;
		}
		return adapter.items[currentItem];
	}

	private int itemHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && adapter != null && adapter.items.length > 0) {
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastY -= steps * itemHeight();
				int count = adapter.items.length;
				int index = currentItem + steps;
				index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
				setCurrentItem(index);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.items.length;
		for (int i = -1; i <= 1; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = itemHeight() * (i + 1.5f) - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.items[index], getWidth() / 2f, y, paint);
		}
	}
}
