package com.norvetra.util.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull down to refresh (SwipeRefreshLayout, whose OnRefreshListener this class hands on), plus
 * load more: with load more enabled, pulling up while the list already shows its end calls
 * OnLoadMoreListener.onLoad. No further load starts until setRefreshing(false) reports the
 * request finished.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean loadMoreEnabled;
	private boolean loading;
	private float downY;
	private final int touchSlop;

	public CustomRefreshLayout(Context context) {
		this(context, null);
	}

	public CustomRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		if (!refreshing) {
			loading = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (downY - ev.getY() > touchSlop && canLoadMore()) {
				loading = true;
				mOnLoadMoreListener.onLoad();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoadMore() {
		if (!loadMoreEnabled || loading || mOnLoadMoreListener == null || isRefreshing()) {
			return false;
		}
		View target = getChildCount() > 0 ? getContentView() : null;
		return target != null && !target.canScrollVertically(1);
	}

	/**
	 * The list: the child that is not the refresh spinner.
	 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!child.getClass().getName().startsWith("android.support.v4.widget.")) {
				return child;
			}
		}
		return null;
	}

	public interface OnLoadMoreListener {
		void onLoad();
	}
}
