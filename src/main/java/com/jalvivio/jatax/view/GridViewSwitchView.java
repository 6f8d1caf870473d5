/*
 * Builds a paged menu in which each GridViewAdapter gets its own three-column GridView, and a
 * ViewPager shows one grid per page. The inner PagerAdapter reads the same gridViews list, so the
 * number and order of pages follow the adapters list passed to the constructor. When a page
 * becomes selected, the caller's Handler gets a message with what 100001 and arg1 set to the page
 * index. getViewPager hands the pager to the caller so it can move pages itself.
 */
package com.jalvivio.jatax.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalvivio.jatax.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页宫格菜单：每个适配器一页GridView，左右滑动切换；
 * 切换到某页时向handler发送 what=100001, arg1=页码
 */
public class GridViewSwitchView extends LinearLayout {

	private ViewPager viewPager;
	/**
	 * Filled once in the constructor before the pager adapter is set; its size is the page count
	 * and its index is the page position.
	 */
	private List<GridView> gridViews = new ArrayList<GridView>();

	public GridViewSwitchView(Activity activity, List<GridViewAdapter> adapters, final Handler handler) {
		super(activity);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 每页三列，格子高度由GridViewAdapter调整
		for (GridViewAdapter adapter : adapters) {
			GridView gridView = new GridView(activity);
			gridView.setNumColumns(3);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setAdapter(adapter);
			gridViews.add(gridView);
		}

		viewPager = new ViewPager(activity);
		viewPager.setAdapter(new GridPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Message msg = handler.obtainMessage(100001);
				msg.arg1 = position;
				handler.sendMessage(msg);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	private class GridPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same GridView instance is added each time its page is created and removed in
			// destroyItem. Returning the view itself as the page key is what lets isViewFromObject
			// match pages by identity.
			container.addView(gridViews.get(position));
			return gridViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
