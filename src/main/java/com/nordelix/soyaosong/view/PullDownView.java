/*
 * Stacks a header above a ListView whose footer cannot be clicked, and turns scroll events into
 * onMore requests for the caller. The footer's text and spinner show the state:
 * enableAutoFetchMore and notifyDidMore show the idle text, onScroll shows loading, and
 * setNoMoreFooter shows the end. mLoading and mFetchedCount together make one request fire per
 * batch of rows.
 */
package com.nordelix.soyaosong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.soyaosong.R;

/**
 * 带下拉头部和"加载更多"底部的列表。滚动到底部时通知onMore，直到notifyDidMore后才会再次通知；
 * 行数未变时，须先滚离底部再滚回，才会再次通知（加载失败后不会因重新布局而反复请求）。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private View mHeader;
	private ListView mListView;
	private TextView mFooterText;
	private View mFooterLoading;
	private OnPullDownListener mListener;
	private boolean mAutoFetchMore;
	private boolean mLoading;
	private int mFetchIndex;
	/** 上次通知onMore时的总项数，离开底部后清除 */
	private int mFetchedCount = -1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as parent, without attaching, lets the header take its layout
		// params from its XML.
		mHeader = inflater.inflate(R.layout.pull_down_head, this, false);
		addView(mHeader);

		View footer = inflater.inflate(R.layout.pulldown_footer, null);
		mFooterText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = footer.findViewById(R.id.pulldown_footer_loading);
		mListView = new ListView(context);
		// 底部不可点击，点击事件只来自数据行
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollListener(this);
		addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public void setHideHeader() {
		mHeader.setVisibility(View.GONE);
	}

	/**
	 * 滚动到距底部index项以内时自动加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mFetchIndex = index;
		mFetchedCount = -1;
		// Resetting mFetchedCount lets the next scroll near the end fire, even at the same row
		// count that fired last time.
		setFooter(false, "加载更多");
	}

	public void notifyDidMore() {
		mLoading = false;
		setFooter(false, "加载更多");
	}

	public void setNoMoreFooter() {
		// With auto fetch off, onScroll asks for nothing more until enableAutoFetchMore is called
		// again.
		mAutoFetchMore = false;
		mLoading = false;
		setFooter(false, "没有更多了");
	}

	private void setFooter(boolean loading, String text) {
		mFooterLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterText.setText(text);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount. Example with mFetchIndex 2: 20 rows plus the footer
		// give 21. With the first visible at 15 and 5 visible, 15 + 5 + 2 = 22 > 21, so the list
		// is near the end, onMore fires, and 21 is recorded. Scrolling up to a first visible of 10
		// gives 17 <= 21, which clears the record.
		if (firstVisibleItem + visibleItemCount + mFetchIndex <= totalItemCount) {
			mFetchedCount = -1;
		} else if (mAutoFetchMore && !mLoading && mListener != null && totalItemCount != mFetchedCount) {
			mFetchedCount = totalItemCount;
			mLoading = true;
			setFooter(true, "加载中...");
			mListener.onMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
