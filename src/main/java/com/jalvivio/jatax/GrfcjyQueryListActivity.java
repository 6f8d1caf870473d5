/*
 * Shows a paged list of query records, 20 rows per page, and opens a supplement screen or a result
 * screen when a record is tapped. Every load and list update goes through one Handler: onCreate,
 * the header pull and a successful return from the supplement screen send 1002 to restart from
 * page 1, the footer pull sends 1001 for the next page, and the list task's reply is handled as
 * message 60 or 61. queryList backs both the adapter and the click listener, and it is only
 * changed inside the Handler, each time followed by notifyDataSetChanged.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.QueryAdapter;
import com.jalvivio.jatax.asynctasks.GRFCJYQueryLISTAsnyTask;
import com.jalvivio.jatax.bean.GRFCJYListInfoBean;
import com.jalvivio.jatax.bean.GRFCJYQueryInfoBean;
import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GrfcjyQueryListActivity extends BaseActivity {
	private final static String TAG = GrfcjyQueryListActivity.class
			.getSimpleName();

	private Context context;

	private ListView listView;
	private TextView noResultView;
	private PullToRefreshView refreshView;

	/**
	 * Page currently requested; starts at 1 and rises by one with each footer pull.
	 */
	private int pageIndex = 1;
	/**
	 * Rows appended since the last reset. It is compared with the server's total to decide whether
	 * more pages remain, and 0 brings up the no-result view.
	 */
	private int loadedCount;
	private QueryAdapter adapter;
	/**
	 * The adapter is given this same list instance, so the list is cleared and filled in place
	 * rather than replaced.
	 */
	private List<GRFCJYQueryInfoBean> queryList = new ArrayList<GRFCJYQueryInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grfcjy_query);

		initViews();
		// The first load takes the same path as a header pull, which resets paging to page 1.
		handler.sendEmptyMessage(1002);

		// make sure the local directory exists when logging is enabled
		if (AppLog.consoleEnabled) {
			File dir = new File(AppConfig.backupDir);

			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	public void initViews() {
		context = this;
		noResultView = (TextView) findViewById(R.id.no_result);

		// The title is the third entry of the bsfw_module array; GrfcjyResultActivity uses the
		// same entry.
		String title = getResources().getStringArray(R.array.bsfw_module)[2];
		setTitleText(title);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new QueryAdapter(context, queryList);
		listView.setAdapter(adapter);

		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				handler.sendEmptyMessage(1001);
			}
		});
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				handler.sendEmptyMessage(1002);
			}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base handler gets the first look at every message; this switch only runs when
			// handleCommonMessage returns false.
			if (!GrfcjyQueryListActivity.this.handleCommonMessage(msg, handler)) {

				switch (msg.what) {
				// load list success
				case 60:
					GRFCJYListInfoBean data = (GRFCJYListInfoBean) msg.obj;

					if (data != null) {
						if (data.getRows() != null && !data.getRows().isEmpty()) {
							// Rows are appended rather than replaced because each reply holds only
							// one page.
							queryList.addAll(data.getRows());
							adapter.notifyDataSetChanged();
							loadedCount += data.getRows().size();
						}

					}

					// Zero here means nothing was loaded since the last reset, so the list is
					// hidden and the no-result message is shown instead.
					if (loadedCount == 0) {
						refreshView.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
					} else {
						refreshView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);

						// Example with 20 rows per page and a total of 45: after page 3
						// loadedCount is 45, so the footer is marked as fully loaded. A null
						// reply to a later page counts as the end as well.
						if (data == null || data.getTotal() <= loadedCount) {
							refreshView.markAllLoaded();
							// On page 1 there is no toast. Beyond it, the index steps back by one
							// and the user is told that all data is loaded.
							if (pageIndex != 1) {
								pageIndex -= 1;
								ToastUtil.showToast(context,
										getString(R.string.loaded_all));
							}
						}
					}

					// Both spinners are stopped, whichever pull started the load.
					handler.sendEmptyMessage(1003);
					handler.sendEmptyMessage(1004);
					break;
				// load list failed
				case 61:
					// Concatenation turns a null obj into the text "null" instead of throwing.
					String errMsg = msg.obj + "";

					ToastUtil.showToast(context,
							getString(R.string.get_fail) + errMsg);
					handler.sendEmptyMessage(1003);
					handler.sendEmptyMessage(1004);
					// A failed load closes the screen instead of leaving an empty list.
					finish();
					break;
				// load more list
				case 1001:
					// The index is incremented before the request, so the task receives the next
					// page number. Page size is fixed at 20 and passed as a string.
					pageIndex += 1;
					new GRFCJYQueryLISTAsnyTask(context, handler)
							.execute(new String[] { pageIndex + "", "20" });
					break;
				// refresh list
				case 1002:
					// Old rows and the count are dropped before page 1 is requested, so the fresh
					// reply starts from an empty list.
					pageIndex = 1;
					queryList.clear();
					adapter.notifyDataSetChanged();
					loadedCount = 0;
					refreshView.resetFooter();
					new GRFCJYQueryLISTAsnyTask(context, handler)
							.execute(new String[] { pageIndex + "", "20" });
					break;
				case 1003:
					refreshView.onFooterRefreshComplete();
					break;
				case 1004:
					refreshView.onHeaderRefreshComplete();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Only two statuses are acted on; a tap on a row with any other status does nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (queryList.get(position).getStatus()
					.equals(getString(R.string.grfcjy_status_supply))) {
				// 跳转到补充资料的界面
				Intent intent = new Intent(context, GrfcjySupplyActivity.class);
				// The supplement screen gets the record id plus a short type code mapped from the
				// displayed type text. An unrecognised type shows a toast and opens nothing.
				intent.putExtra("id", queryList.get(position).getId());
				String type = queryList.get(position).getType();
				if (type.equals(getString(R.string.grfcjy_type_grjzyf))) {
					intent.putExtra("type", "grjzyf");
				} else if (type.equals(getString(R.string.grfcjy_type_grfjzyf))) {
					intent.putExtra("type", "grfjzyf");
				} else {
					ToastUtil.showToast(context, getString(R.string.unknown_type));
					return;
				}
				// Request code 1001 is not checked on return; any RESULT_OK reloads the list.
				startActivityForResult(intent, 1001);
			} else if (queryList.get(position).getStatus()
					.equals(getString(R.string.grfcjy_status_pass))) {
				// 查看办理结果
				Intent intent = new Intent(context, GrfcjyResultActivity.class);
				// The whole record is passed as a Serializable extra, and GrfcjyResultActivity
				// reads it back under the same key.
				intent.putExtra("bean", queryList.get(position));
				startActivity(intent);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the supplement screen reloads from page 1, so updated statuses
		// appear.
		if (resultCode == RESULT_OK) {
			handler.sendEmptyMessage(1002);
			AppLog.info(TAG, "RESULT_OK reset list");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
