/*
 * Second level of the topic section. It takes the type id passed in the Intent, fetches its child
 * types with SZZSSubTypeAsynTask and shows them as a button grid. When the result holds an item
 * with a non-empty summary, the handler takes the first such item out of the grid. It shows that
 * item's summary in the WebView and keeps it in summaryType for the summary button. Grid taps open
 * ArticleListActivity for that child type, and the summary button opens ContentActivity.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.jalvivio.jatax.adapter.SszcButtonAdapter;
import com.jalvivio.jatax.asynctasks.SZZSSubTypeAsynTask;
import com.jalvivio.jatax.bean.SSZCTypeBean;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 涉税专项页二级界面，根据Intent传的类型查内容，显示简介和按钮
 */
public class SZZSSubTypeActivity extends BaseActivity {

	private Context context = this;

	private GridView gridView;
	private Button summaryButton;
	private SszcButtonAdapter adapter;
	private ProgressWebView webView;

	// 简介类型，不为空时点击按钮查看简介内容
	private SSZCTypeBean summaryType;
	private List<SSZCTypeBean> types = new ArrayList<SSZCTypeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szzs_subtype);

		// The type id sent by SZZSActivity as a string, passed unchanged as the only argument of
		// the fetch.
		String type = getIntent().getStringExtra("type");

		setTitleText(getResources().getStringArray(R.array.sfxc_module)[0]);

		gridView = (GridView) findViewById(R.id.szzs_type_gr);
		webView = (ProgressWebView) findViewById(R.id.content_webview);
		summaryButton = (Button) findViewById(R.id.szzs_type_summary);

		// 设置WebView属性
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);

		adapter = new SszcButtonAdapter(context, types);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArticleListActivity gets "szzc" as aid, plus the child type's id and father id
				// as strings and its classify name as the title.
				Intent intent = new Intent(context, ArticleListActivity.class);
				intent.putExtra("aid", "szzc");
				intent.putExtra("type", types.get(position).getId()+"");
				intent.putExtra("fid", types.get(position).getFatherId()+"");
				intent.putExtra("title", types.get(position).getClassifyName());
				startActivity(intent);
			}
		});

		summaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a summary item arrives, or when no item has one, the button does nothing.
				if (summaryType == null) {
					return;
				}
				Intent intent = new Intent(context, ContentActivity.class);
				intent.putExtra("type", "summary");
				intent.putExtra("id", summaryType.getId()+"");
				intent.putExtra("title", summaryType.getClassifyName());
				startActivity(intent);
			}
		});
		new SZZSSubTypeAsynTask(context, handler).execute(type);
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			// 获取成功
			case 34:
				types.addAll((List<SSZCTypeBean>) msg.obj);
				// Scans the whole list after appending, picks the first item with a non-empty
				// summary and stops. Later items with summaries stay in the grid as ordinary
				// buttons.
				for(SSZCTypeBean item:types)
				{
					if(!TextUtils.isEmpty(item.getSummarize()))
					{
						summaryType = item;
						break;
					}
				}
				if(summaryType != null)
				{
					// Removed before notifyDataSetChanged, so the summary item shows only in the
					// WebView and behind the summary button, never as a grid button.
					types.remove(summaryType);
					// Given as UTF-8 text with no base URL, so a '#' or '%' in it is read as written.
					webView.loadDataWithBaseURL(null, "<html>" + summaryType.getSummarize() + "<html/>", "text/html", "utf-8", null);
				}
				adapter.notifyDataSetChanged();
				break;
			// 获取失败
			case 35:
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				break;
			default:
				break;
			}
		}

	};
}
