/*
 * Shows a paged list of articles for the module, type, title and parent given as extras, asking
 * for twenty per request. The pull-to-refresh view only posts messages, 1001 to load more and 1002
 * to refresh. The handler owns the page counter and the article list shared with the adapter,
 * starts ArticleListAsynTask, and handles its results as 36 or 37. Tapping a row opens
 * ContentActivity with the module, type, article id and title.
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

import com.jalvivio.jatax.adapter.ArticleListAdapter;
import com.jalvivio.jatax.asynctasks.ArticleListAsynTask;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表（税务公告、税收政策、税收知识），分页加载
 * <p/>
 * extras: aid 模块（swgg/sszc/szzc），type 类型或分类编号，title 标题，fid 父分类编号（szzc）
 */
public class ArticleListActivity extends BaseActivity {
	private Context context;
	private ListView listView;
	private PullToRefreshView refreshView;
	/**
	 * Backing list shared with the adapter; only the handler changes it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<ArticleInfoBean> articles = new ArrayList<ArticleInfoBean>();
	private ArticleListAdapter adapter;

	private String aid;
	private String type;
	private String title;
	private String fid;
	// 加载页数，从1开始
	private int page = 1;
	/**
	 * Total article count reported with the last successful page; once the list holds that many,
	 * load-more is marked finished.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		context = this;
		aid = getIntent().getStringExtra("aid");
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		fid = getIntent().getStringExtra("fid");
		setTitleText(title);

		listView = (ListView) findViewById(R.id.listview);
		adapter = new ArticleListAdapter(context, articles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// 加载更多
				handler.sendEmptyMessage(1001);
			}
		});
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 刷新
				handler.sendEmptyMessage(1002);
			}
		});

		// First page on start; later pages are requested only through message 1001.
		loadArticles(page);
	}

	/**
	 * 参数依次为 模块、类型、分类名、父分类、页数、每页条数
	 */
	private void loadArticles(int page) {
		// Page number and page size travel as strings, with the size fixed at 20; the six
		// arguments must stay in this order.
		new ArticleListAsynTask(context, handler).execute(aid, type, title, fid, page + "", 20 + "");
	}

	/**
	 * The position indexes articles directly, which works because the adapter was built on that
	 * same list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArticleInfoBean article = articles.get(position);
			Intent intent = new Intent(context, ContentActivity.class);
			intent.putExtra("aid", aid);
			// The numeric id is sent as a string extra, e.g. 12 becomes "12".
			intent.putExtra("id", article.getId() + "");
			intent.putExtra("type", type);
			intent.putExtra("title", article.getTitle());
			startActivity(intent);
		}
	};

	/**
	 * Central state machine of the screen: network results (36, 37) and pull gestures (1001, 1002)
	 * all arrive here, so page and articles are changed in one place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			// 获取成功
			case 36:
				// Each successful page is appended, not replaced; only a refresh (1002) empties
				// the list.
				ArticleListInfoBean listInfo = (ArticleListInfoBean) msg.obj;
				total = listInfo.getTotal();
				articles.addAll(listInfo.getRows());
				adapter.notifyDataSetChanged();
				// Both completion messages are sent because the same result may end either a
				// footer load or a header refresh.
				handler.sendEmptyMessage(1003);
				handler.sendEmptyMessage(1004);
				// Example: with total 45 and 20 rows per page, the list reaches 45 after the third
				// page, so the footer is marked loaded and the toast shown.
				if (articles.size() >= total) {
					refreshView.markAllLoaded();
					ToastUtil.showToast(context, getString(R.string.loaded_all));
				}
				break;
			// 获取失败
			case 37:
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				// 加载更多失败时退回页数，下次仍取这一页
				if (page > 1) {
					page--;
				}
				handler.sendEmptyMessage(1003);
				handler.sendEmptyMessage(1004);
				break;
			// 加载更多
			case 1001:
				// The counter moves forward before the request; if that request fails, case 37
				// moves it back.
				page++;
				loadArticles(page);
				break;
			// 刷新
			case 1002:
				// Refresh starts again at page 1 with an empty list and a reset footer before
				// asking for data.
				page = 1;
				articles.clear();
				adapter.notifyDataSetChanged();
				refreshView.resetFooter();
				loadArticles(page);
				break;
			// 加载更多完成
			case 1003:
				refreshView.onFooterRefreshComplete();
				break;
			// 刷新完成
			case 1004:
				refreshView.onHeaderRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
