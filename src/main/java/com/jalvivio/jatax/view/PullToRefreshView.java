/*
 * Wraps an AbsListView child and turns over-scroll gestures into refresh callbacks.
 * onInterceptTouchEvent takes a move only when the drag passes the touch slop while the list is at
 * its top (pull down) or bottom (pull up). onTouchEvent then moves the list by half the finger
 * distance and, on release past refreshDistance, calls the header or footer listener. Stopping a
 * scroll at the last item also asks for the footer. headerRefreshing and footerRefreshing allow
 * one refresh at a time until the caller reports completion, and markAllLoaded blocks footer loads
 * until resetFooter.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 包裹一个ListView：在列表顶部下拉松手刷新（header），滚动到最后一条或在底部上拉时加载更多（footer）
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AbsListView listView;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;

	private int touchSlop;
	// 拉动超过该距离松手才刷新
	private int refreshDistance;
	private float downY;
	private int pullState = PULL_NONE;

	private boolean headerRefreshing;
	private boolean footerRefreshing;
	// 已全部加载，不再加载更多
	private boolean allLoaded;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 px at density 2.0. Because the list moves by half the
		// finger distance, the list itself has shifted 30 dp when this is reached.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are lists, the last one found is used. setOnScrollListener replaces
		// any scroll listener already set on that list.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				listView = (AbsListView) getChildAt(i);
			}
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the final item at least partly visible.
				// footerRefresh ignores the call while loading or after markAllLoaded.
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					footerRefresh();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the distance correct while the list itself is
			// translated.
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - downY;
			if (dy > touchSlop && isListAtTop()) {
				pullState = PULL_DOWN;
				return true;
			}
			if (dy < -touchSlop && isListAtBottom()) {
				pullState = PULL_UP;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// downY comes from the ACTION_DOWN recorded in onInterceptTouchEvent.
		float dy = event.getRawY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullState != PULL_NONE) {
				listView.setTranslationY(dy / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listView.setTranslationY(0);
			// A cancelled gesture snaps the list back without refreshing.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (pullState == PULL_DOWN && dy >= refreshDistance) {
					headerRefresh();
				} else if (pullState == PULL_UP && -dy >= refreshDistance) {
					footerRefresh();
				}
			}
			pullState = PULL_NONE;
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isListAtTop() {
		// An empty list counts as being at the top, so pull-down works with no rows; being at the
		// bottom needs at least one row.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private boolean isListAtBottom() {
		int count = listView.getChildCount();
		return count > 0 && listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	private void headerRefresh() {
		if (headerRefreshing || footerRefreshing || headerRefreshListener == null) {
			return;
		}
		headerRefreshing = true;
		headerRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefresh() {
		if (allLoaded || headerRefreshing || footerRefreshing || footerRefreshListener == null) {
			return;
		}
		footerRefreshing = true;
		footerRefreshListener.onFooterRefresh(this);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	/**
	 * 刷新完成（未在刷新时无作用）
	 */
	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
	}

	/**
	 * 加载更多完成（未在加载时无作用）
	 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
	}

	/**
	 * 已全部加载：不再加载更多，直到 resetFooter()
	 */
	public void markAllLoaded() {
		allLoaded = true;
	}

	public void resetFooter() {
		allLoaded = false;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
