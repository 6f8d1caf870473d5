/*
 * Shows a full-width popup listing query types built from two parallel string-array resources, a
 * code array and a title array. Each pair becomes a QSCXSEARCHBean appended to the caller's list,
 * and that list feeds the adapter. Tapping a row sends message what 1001 with the chosen bean to
 * the caller's handler and dismisses the popup.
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
import com.jalvivio.jatax.adapter.QscxSearchAdapter;
import com.jalvivio.jatax.bean.QSCXSEARCHBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 查询类型选择器
 */
public class QscxSearchPopupWindow extends PopupWindow {
	private ListView listView;
	private View contentView;
	private QscxSearchAdapter adapter;
	private List<QSCXSEARCHBean> qscxList = new ArrayList<QSCXSEARCHBean>();
	private String[] typeCodes;
	private String[] typeTitles;


	public QscxSearchPopupWindow(final Activity activity, List<QSCXSEARCHBean> list,final Handler handler) {
		super(activity);
		// qscxList is the same list given to the adapter, so the clicked position maps straight to
		// the bean displayed in that row.
		this.qscxList = list;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_qscx, null);
		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is what lets the outside-touchable setting dismiss the popup when
		// the user taps elsewhere.
		setBackgroundDrawable(new ColorDrawable());
		
		typeCodes=activity.getResources().getStringArray(R.array.qscx_type);
		typeTitles=activity.getResources().getStringArray(R.array.qscx_typetitle);
		// Pairs are added after whatever the list already holds; typeTitles must have at least as
		// many items as typeCodes, and reusing the list for another popup duplicates every entry.
		for (int i = 0; i < typeCodes.length; i++) {
			list.add(new QSCXSEARCHBean(typeCodes[i], typeTitles[i]));
		}

		
		listView = (ListView) contentView.findViewById(R.id.qscx_pop_listView);
		adapter = new QscxSearchAdapter(activity,
				list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Message message = new Message();
				message.what = 1001;
				message.obj = qscxList.get(position);
				handler.sendMessage(message);
				dismiss();
			}
		});
	}

}
