/*
 * Searches articles by keyword and lists the results in pages of 20 inside a pull-to-refresh view.
 * The search button either closes the screen or starts a fresh search, depending on whether the
 * box is empty. Pulling the footer loads the next page and pulling the header reloads from page 1.
 * Both post a message to the same handler that receives SearchArticleAsynTask results. A success
 * appends rows and records the total, a failure rolls page back, and either outcome ends both
 * refresh indicators. Tapping a row opens SearchContentActivity with that article's id and type.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvivio.jatax.adapter.ArticleListAdapter;
import com.jalvivio.jatax.asynctasks.SearchArticleAsynTask;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容搜索
 * <p/>
 * 实现textwatchers以及监听器
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private Context context;

    private EditText searchEdit;
    private Button searchButton;
    private ImageView clearButton;
    private ListView listView;

    private PullToRefreshView refreshView;
    private List<ArticleInfoBean> results = new ArrayList<ArticleInfoBean>();
    private ArticleListAdapter adapter;
    /**
     * The keyword of the current search. Load-more and refresh reuse it instead of rereading the
     * box, so text typed since the last search has no effect until the search button is pressed.
     */
    private String keyword;
    // 搜索加载页数，从1开始
    private int page = 1;
    /**
     * Total match count from the latest response, used only to tell when every result is loaded.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    public void initViews() {
        setTitleText("搜索");
        context = this;
        searchButton = (Button) findViewById(R.id.find_content_bt);
        clearButton = (ImageView) findViewById(R.id.del);
        searchEdit = (EditText) findViewById(R.id.find_content);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ArticleListAdapter(context, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);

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
    }

    /**
     * 从网络获取结果
     *
     * @param keyword 查询关键字
     * @param page    页数
     */
    private void searchArticles(String keyword, int page) {
        // Sends keyword, page and a fixed size of 20 as strings, e.g. ("tax", "2", "20") for the
        // first pull-up after a search.
        new SearchArticleAsynTask(context, handler).execute(keyword, page + "", 20 + "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button label doubles as its mode: "取消" when the box is empty, "搜索" otherwise.
        // onClick compares the label to decide whether to close or search.
        if (TextUtils.isEmpty(s)) {
            searchButton.setText("取消");
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            searchButton.setText("搜索");
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del:
                // Setting empty text triggers afterTextChanged, which turns the button back into
                // cancel and hides the clear icon.
                keyword = null;
                searchEdit.setText("");
                break;
            case R.id.find_content_bt:
                if (searchButton.getText().equals("取消")) {
                    finish();
                } else {
                    keyword = null;
                    // A new search resets paging and empties the list before the request, so rows
                    // from the previous keyword are not mixed in.
                    page = 1;
                    results.clear();
                    adapter.notifyDataSetChanged();
                    keyword = searchEdit.getText().toString();
                    searchArticles(keyword, page);
                }
                break;
        }
    }

    /**
     * 列表项点击监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no header or footer rows, so the click position indexes results
            // directly.
            ArticleInfoBean article = results.get(position);
            Intent intent = new Intent(context, SearchContentActivity.class);
            intent.putExtra("id", String.valueOf(article.getId()));
            intent.putExtra("type", article.getType());
            startActivity(intent);
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (handleCommonMessage(msg, handler)) {
                return;
            }
            switch (msg.what) {
                // 搜索成功
                case 94:
                    ArticleListInfoBean listInfo = (ArticleListInfoBean) msg.obj;
                    total = listInfo.getTotal();

                    // Rows are appended after earlier pages. The refresh and new-search paths
                    // empty the list first, so their page 1 starts from scratch.
                    results.addAll(listInfo.getRows());
                    adapter.notifyDataSetChanged();

                    // Both indicators are closed because the same result code answers footer and
                    // header requests.
                    handler.sendEmptyMessage(1003);
                    handler.sendEmptyMessage(1004);

                    // Uses exact equality. With a total of 45 and pages of 20, the toast shows
                    // after the third page brings the count to 20 + 20 + 5 = 45.
                    if (results.size() == total) {
                        ToastUtil.showToast(context, getString(R.string.loaded_all));
                    }
                    break;
                // 搜索失败
                case 95:
                    ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
                    // 加载更多失败时退回页数，下次仍取这一页
                    if (page > 1) {
                        // For example, a failed page 3 sets page back to 2, so the next pull-up
                        // increments it to 3 and asks again.
                        page--;
                    }
                    handler.sendEmptyMessage(1003);
                    handler.sendEmptyMessage(1004);
                    break;
                // 加载更多
                case 1001:
                    // The page is advanced before the request, and case 95 undoes this if the
                    // request fails.
                    page++;
                    searchArticles(keyword, page);
                    break;
                // 刷新
                case 1002:
                    page = 1;
                    results.clear();
                    adapter.notifyDataSetChanged();
                    searchArticles(keyword, page);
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
