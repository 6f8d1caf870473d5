package com.jalvivio.jatax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvivio.jatax.adapter.JhyyAppointmentAdapter;
import com.jalvivio.jatax.adapter.StringGalleryAdapter;
import com.jalvivio.jatax.asynctasks.JHYYAsynTask;
import com.jalvivio.jatax.bean.JHYYInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.GalleryFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 计划预约
 * 
 * 
 */
public class JHYYActivity extends BaseActivity {
	private Context context;
	/**
	 * A TreeMap keeps date keys sorted. dateKeys and groupedItems are built from it in the same
	 * order, so gallery position i matches groupedItems.get(i).
	 */
	private TreeMap<String, List<JHYYInfoBean>> dataMap = new TreeMap<String, List<JHYYInfoBean>>();
	private ListView listView;
	private List<JHYYInfoBean> currentItems;
	private JhyyAppointmentAdapter timeAdapter;
	private GalleryFlow galleryFlow;
	private List<String> dateKeys = new ArrayList<String>();
	private List<List<JHYYInfoBean>> groupedItems;
	private int selectedIndex = 0;
	private StringGalleryAdapter dateAdapter;
	private int itemWidth;
	private int textWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhyy);
		initViews();
		loadData();
	}

	private void loadData() {
		// Restores the last selected date index from AppState before loading. Both the gallery
		// selection and the list lookup use it.
		selectedIndex = AppState.getInstance().getQueueDateIndex();
		new JHYYAsynTask(context, handler).execute();
	}

	public void initViews() {
		context = this;
		setTitleText(getResources().getStringArray(R.array.bsfw_module)[1]);
		listView = (ListView) findViewById(R.id.jhyy_listview);

		// itemWidth is the larger of the two values, using integer division. For example,
		// getScreenDensity() of 480 gives 480 * 48 / 160 = 144.
		int itemMaxWidth = AppConfig.getInstance().getScreenHeight() / 12;
		int itemMinWidth = AppConfig.getInstance().getScreenDensity() * 48 / 160;
		itemWidth = itemMaxWidth > itemMinWidth ? itemMaxWidth : itemMinWidth;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float textSize = getResources().getDimension(R.dimen.text_size_14);
		paint.setTextSize(textSize);
		// Pixel width of the sample date text at the 14 text size; it is used as the gallery item
		// text width.
		textWidth = (int) paint.measureText(getString(R.string.date_detail_example));

		galleryFlow = (GalleryFlow) findViewById(R.id.gallery_flow);
		// Selection callbacks fire only once a fling settles, not for every date passed over.
		galleryFlow.setCallbackDuringFling(false);
		// Spacing is half of what remains of getScreenWidth() after three text widths. For example, 720
		// and 200 give (720 - 600) / 2 = 60.
		galleryFlow.setSpacing((AppConfig.getInstance().getScreenWidth() - textWidth * 3) / 2);
	}

	private void setupGallery() {
		// The adapter and listener are set up only on the first load; later loads just notify the
		// existing adapter.
		if (dateAdapter == null) {
			dateAdapter = new StringGalleryAdapter(this, dateKeys);
			dateAdapter.setItemSize(textWidth, itemWidth);
			galleryFlow.setAdapter(dateAdapter);
			galleryFlow.setSelection(selectedIndex);
			galleryFlow
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Choosing a date stores its index in AppState and rebuilds the list
							// through message 291.
							selectedIndex = position;
							AppState.getInstance().setQueueDateIndex(position);
							handler.sendEmptyMessage(291);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		} else {
			dateAdapter.notifyDataSetChanged();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (!handleCommonMessage(msg, handler)) {
				switch (msg.what) {
				case 38:
					@SuppressWarnings("unchecked")
					TreeMap<String, List<JHYYInfoBean>> values = (TreeMap<String, List<JHYYInfoBean>>) msg.obj;
					// The map is replaced rather than merged, and both index-aligned lists are
					// rebuilt before the list is redrawn. dateKeys is refilled in place because the
					// gallery adapter holds this same instance.
					dataMap.clear();
					dataMap.putAll(values);
					dateKeys.clear();
					dateKeys.addAll(dataMap.keySet());
					groupedItems = new ArrayList<List<JHYYInfoBean>>(dataMap.values());
					// A date index kept from an earlier visit may be past the dates now returned;
					// the first date is shown then.
					if (selectedIndex >= groupedItems.size()) {
						selectedIndex = 0;
					}
					setupGallery();
					handler.sendEmptyMessage(291);
					break;
				case 291:
					if (groupedItems.isEmpty()) {
						ToastUtil.showToast(context,
								getString(R.string.yy_not_data));
						AppLog.info(tag, "currentValues:" + currentItems);
					} else {
						// selectedIndex is below groupedItems.size(): case 38 brings an index past the
						// dates back to 0, and the gallery offers only these dates.
						currentItems = groupedItems.get(selectedIndex);
						AppState.getInstance().setQueueSlots(currentItems);
						timeAdapter = null;
						// A new adapter is built for each date instead of updating the old one.
						timeAdapter = new JhyyAppointmentAdapter(context, currentItems,
								handler);
						listView.setAdapter(timeAdapter);
					}
					break;

				case 39:
					ToastUtil.showToast(context,
							getString(R.string.get_fail) + msg.obj);
					// A failed load closes the screen.
					finish();
					break;

				case 41:
					// The list is reloaded before the toast is shown.
					loadData();
					ToastUtil.showToast(context,
							getString(R.string.zxyy_fail) + msg.obj);
					break;

				case 40:
					ToastUtil.showToast(context,
							getString(R.string.zxyy_success));
					Intent intent = new Intent();
					// The id comes from AppState.getQueueSlotId() and is passed as "yy_id", which
					// JHYYCodeActivity reads.
					int yyId = AppState.getInstance().getQueueSlotId();
					intent.putExtra("yy_id", yyId);
					intent.setClass(context, JHYYCodeActivity.class);
					context.startActivity(intent);
					break;

				default:
					break;
				}
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when a screen started with request code 292 returns RESULT_OK.
		if (requestCode == 292
				&& resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}

}
