/*
 * Shows the photo paths of a shared bean in a pager, with previous and next buttons and a
 * "(current/total)" counter. A delete button removes the current photo's file from disk, its path
 * from the bean and its page from the pager. The bean is the launching screen's own static object,
 * not a copy, so each delete changes that screen's data directly. The `deleted` flag makes back
 * return RESULT_OK, telling the caller to refresh. The `views` list and the bean's path list are
 * kept parallel by index, and the delete step depends on that.
 */
package com.jalvivio.jatax.photo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.jatax.BaseActivity;
import com.jalvivio.jatax.GrfcjyAddActivity;
import com.jalvivio.jatax.GrfcjySupplyActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.photo.zoom.ViewPagerFixed;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.MyImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图查看
 */
public class PreviewImgActivity extends BaseActivity {
	private ViewPagerFixed viewPager;
	private ArrayList<View> views = new ArrayList<View>();
	private TextView numText;
	/**
	 * Set by the first delete and never cleared; both back paths check it to decide on RESULT_OK.
	 */
	private boolean deleted;
	private ImagePagerAdapter adapter;
	private GRFCJYCLInfoBean infoBean;           //个人房产交易实体
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity_preview);
		this.context = this;
		
		//设置点击事件
		findViewById(R.id.photo_preview_btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.photo_preview_btn_next).setOnClickListener(clickListener);
		findViewById(R.id.photo_preview_btn_del).setOnClickListener(clickListener);
		
		numText = (TextView) findViewById(R.id.photo_preview_tv_num);
		TextView nameText = (TextView) findViewById(R.id.photo_preview_tv_name);


		// The bean comes from the static pendingBean/selectedItem of the screen named by "type". Any other
		// value shows a toast and closes at once.
		String type = getIntent().getStringExtra("type");
		if("add".equals(type)){
			infoBean = GrfcjyAddActivity.pendingBean;
		}else if("supply".equals(type)){
			infoBean = GrfcjySupplyActivity.selectedItem;
		}else{
			ToastUtil.showToast(this, getString(R.string.unknown_type));
			finish();
			return;
		}
		nameText.setText(infoBean.getName());

		viewPager = (ViewPagerFixed)findViewById(R.id.photo_preview_gallery);
		viewPager.setOnPageChangeListener(pageListener);

		for (int i = 0; i < infoBean.getContent().getPathList().size(); i++) {
			MyImageView iv = new MyImageView(context);
			iv.setImage("file://" + infoBean.getContent().getPathList().get(i));
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			views.add(iv);
		}

		adapter = new ImagePagerAdapter(views);
		viewPager.setAdapter(adapter);

		//设置图片之间的间隔
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.margin_ten_dp));

		// The start page comes from the "position" extra and defaults to 0. The counter is set
		// once here; later page changes update it through pageListener.
		int pos = getIntent().getIntExtra("position",0);
		viewPager.setCurrentItem(pos);
		updateCounter();
	}

	/**
	 * 点击监听事件
	 * 上一张图片 下一张图片 删除图片
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos;
			switch (v.getId()) {
				case R.id.photo_preview_btn_prev:
					pos = viewPager.getCurrentItem();
					// On the first page (index 0) the button does nothing.
					if (pos > 0)
						viewPager.setCurrentItem(pos - 1);
					break;
				case R.id.photo_preview_btn_next:
					pos = viewPager.getCurrentItem();
					// Stops at the last index, size − 1. With 3 photos, "next" on index 2 is
					// ignored.
					if (pos < infoBean.getContent().getPathList().size() - 1)
						viewPager.setCurrentItem(pos + 1);
					break;
				case R.id.photo_preview_btn_del:
					deleted = true;
					pos = viewPager.getCurrentItem();
					// Deletes from disk first, then removes the same index from both the path list
					// and the view list, so the two stay aligned.
					File file = new File(infoBean.getContent().getPathList().get(pos));
					if (file.exists())
						file.delete();

					infoBean.getContent().getPathList().remove(pos);
					views.remove(pos);
					// When the last photo is deleted, the screen returns RESULT_OK and closes; the
					// return skips updateCounter.
					if (views.isEmpty()) {   	
						setResult(RESULT_OK);
						finish();
						return;
					}
					// setViews is needed to refresh the adapter's cached count. Because
					// getItemPosition returns POSITION_NONE, notifyDataSetChanged then rebuilds
					// every page. Example: with 3 photos, deleting index 1 leaves 2 pages, and the
					// counter shows the pager's current item out of 2.
					viewPager.removeAllViews();
					adapter.setViews(views);
					adapter.notifyDataSetChanged();
					break;
			}
			updateCounter();
		}
	};

	@Override
	protected void onDestroy() {
		// Drops each page's bitmap when the screen ends. The cast requires every page to be an
		// ImageView.
		for (View iv:views) {
			((ImageView)iv).setImageBitmap(null);
		}
		super.onDestroy();
	}

	@Override
	public void clickBackBtn(View view) {
		if (deleted) {
			setResult(RESULT_OK);
		}
		super.clickBackBtn(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && deleted) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			updateCounter();
		}
	};

	/**
	 * Shows a 1-based position over the live path count, for example current item 0 of 3 paths
	 * gives "(1/3)".
	 */
	private void updateCounter() {
		numText.setText("(" + (viewPager.getCurrentItem() + 1)
				+ "/" + infoBean.getContent().getPathList().size() + ")");
	}

	/**
	 * Serves the shared views list as pages. count is cached in the constructor and in setViews,
	 * so it stays stale after the list shrinks until setViews runs again.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private int count = 0;
		private ArrayList<View> views;

		public ImagePagerAdapter(ArrayList<View> views) {
			this.views = views;
			this.count = views == null ? 0 : views.size();
		}

		public void setViews(ArrayList<View> views) {
			this.views = views;
			this.count = views == null ? 0 : views.size();
		}

		/**
		 * With count equal to the list size, position % count is simply position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView(views.get(position
					% count));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception while adding the page is ignored. The view itself is still returned as
			// the page key, and isViewFromObject matches that key by identity.
			try {
				((ViewPagerFixed) container).addView(
						views.get(position % count), 0);
				
			} catch (Exception e) {
			
			}
			return views.get(position % count);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Reporting every page as gone makes the pager drop and rebuild all pages on each
		 * notifyDataSetChanged, which the delete step relies on.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}


}
