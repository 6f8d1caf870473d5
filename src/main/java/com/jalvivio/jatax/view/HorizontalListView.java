/*
 * Lays out every adapter item side by side, left to right, with no view recycling, and scrolls by
 * shifting all children left by scrollOffset. A new adapter or a data change sets dataChanged, and
 * the next onMeasure rebuilds every child from the adapter. onLayout then recomputes
 * maxScrollOffset and places the children. The GestureDetector, fed from onTouchEvent, clamps
 * drags into 0..maxScrollOffset and maps taps to the child under the finger.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：条目从左到右排列，可左右拖动，点击条目回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	// 数据变化后需重新生成子View
	private boolean dataChanged;
	// 向左滚动的距离
	private int scrollOffset;
	private int maxScrollOffset;
	private GestureDetector gestureDetector;

	/**
	 * Any adapter change only flags a rebuild and asks for a new measure and layout pass; the
	 * children are recreated inside that pass.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector follow the rest of the gesture;
				// otherwise onScroll and onSingleTapUp would not fire.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// A mostly horizontal drag stops parents such as a vertical scroller from
					// taking the gesture away.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which reveals items further
				// right. For example, offset 100, max 300 and distanceX 250 clamp to 300.
				scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Every adapter item is a child, in adapter order, so the child index is also the
				// adapter position. Child bounds are in this view's coordinates, the same as the
				// event's.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebuilding here rather than in onLayout lets the new children be measured in this same
		// pass. getView gets no convertView, so every item view is created anew.
		if (dataChanged) {
			removeAllViewsInLayout();
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			dataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height is forced on each child; otherwise children take their own height, and
		// the tallest one sets this view's height, capped by any AT_MOST limit.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: (heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, heightSize) : maxChildHeight);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, children 120+120+120 = 360 wide in a 300-wide view give a maximum offset of
		// 60. Clamping scrollOffset keeps blank space from showing after the data shrinks or the
		// view widens.
		maxScrollOffset = Math.max(0, totalWidth - (right - left));
		scrollOffset = Math.min(scrollOffset, maxScrollOffset);

		int childLeft = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 子View不拦截，由本View处理拖动和点击
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
