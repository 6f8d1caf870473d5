/*
 * Shows a full-width popup listing types whose codes and names come from two parallel string-array
 * resources. The constructor turns each code/name pair into an NSTypeBean, appends it to the list
 * the caller passed in, and binds that same list to the adapter. Tapping a row sends message what
 * 1001 carrying the chosen bean to the caller's handler, then dismisses the popup.
 */
package com.jalvivio.jatax.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.adapter.NslxTypeAdapter;
import com.jalvivio.jatax.bean.NSTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 纳税类型选择器
 */
public class NsTypePopupWindow extends PopupWindow {
	private ListView listView;
	private View contentView;
	private NslxTypeAdapter adapter;
	private List<NSTypeBean> nsTypes = new ArrayList<NSTypeBean>();
	private String[] typeCodes;
	private String[] typeNames;


	public NsTypePopupWindow(final Activity activity, List<NSTypeBean> types,final Handler handler) {
		super(activity);
		// nsTypes and types are the same list, so the position the ListView reports indexes the
		// same bean the adapter shows.
		this.nsTypes = types;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_nslx, null);
		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable lets the outside-touch setting take effect, so tapping outside the
		// popup dismisses it.
		setBackgroundDrawable(new ColorDrawable());
		
		typeCodes=activity.getResources().getStringArray(R.array.nslx_type);
		typeNames=activity.getResources().getStringArray(R.array.nslx_name);
		// Beans are appended, not replacing: earlier entries in the passed list stay in front, and
		// passing the same list to a second popup adds every pair again. typeNames needs at least
		// as many items as typeCodes.
		for (int i = 0; i < typeCodes.length; i++) {
			types.add(new NSTypeBean(typeCodes[i], typeNames[i]));
		}

		
		listView = (ListView) contentView.findViewById(R.id.nslx_pop_listView);
		adapter = new NslxTypeAdapter(activity,
				types);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Message message = new Message();
				message.what = 1001;
				message.obj = nsTypes.get(position);
				handler.sendMessage(message);
				dismiss();
			}
		});
	}

}
