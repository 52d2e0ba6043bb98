/*
 * Lets the user drag a row sideways to uncover a strip of width right_width on its right.
 * onInterceptTouchEvent notes the touched row on down and takes over the gesture once it turns
 * horizontal. onTouchEvent then scrolls that row's content with the finger and, on release, snaps
 * it open or shut. The open row is kept in mOpenView.
 */
package com.nordelix.soyaosong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.nordelix.soyaosong.R;

/**
 * 可以向左滑动行的列表：行向左滑开后露出右边宽度为right_width的按钮区，同一时间只有一行是打开的
 */
public class SwipeListView extends ListView {

	private int mRightViewWidth;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private View mDownView;
	private View mOpenView;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		mRightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/**
	 * 关闭打开的行，删除行后列表刷新前调用
	 */
	public void removeItemClear() {
		if (mOpenView != null) {
			mOpenView.scrollTo(0, 0);
			mOpenView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// Rows are children in visible order, so the adapter position minus the first visible
			// position gives the row view. Outside any row mDownView is null, and no swipe can
			// start.
			mDownView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// 点到别的行时关闭已打开的行
			if (mOpenView != mDownView) {
				removeItemClear();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// Returning true sends the rest of the gesture to onTouchEvent instead of to the row's
			// children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping) {
			if (ev.getAction() != MotionEvent.ACTION_MOVE || !startSwipe(ev)) {
				return super.onTouchEvent(ev);
			}
			// 横向滑动开始，列表自己不再处理这次点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// A drag starts from the row's current offset. Example with right_width 200: a closed row
		// dragged 150 px left gives x = 0 - (-150) = 150, which is over 100, so it snaps open to
		// 200. An open row dragged 80 px right gives 200 - 80 = 120 and stays open. The clamp
		// keeps x between 0 and 200.
		int start = mDownView == mOpenView ? mRightViewWidth : 0;
		int x = Math.max(0, Math.min(mRightViewWidth, start - (int) (ev.getX() - mDownX)));
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// 滑过一半则打开，否则收回
			boolean open = x > mRightViewWidth / 2;
			x = open ? mRightViewWidth : 0;
			mOpenView = open ? mDownView : null;
			mSwiping = false;
		}
		mDownView.scrollTo(x, 0);
		return true;
	}

	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A swipe needs a row under the finger and a move past the touch slop that is more
		// horizontal than vertical, so vertical drags still scroll the list.
		mSwiping = mDownView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		return mSwiping;
	}
}
