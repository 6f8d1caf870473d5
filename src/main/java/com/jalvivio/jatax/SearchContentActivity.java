/*
 * Shows one search result in full: its title, its attachments in a list and its HTML content in a
 * WebView. SearchContentAsynTask fetches it using the id and type from the Intent. A font-size
 * radio group, shown and hidden by the text-size button, sets the WebView text size and stores the
 * choice in AppState. onStop writes that value to shared preferences. The back key steps back
 * through pages opened in the WebView before leaving the screen.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.AttachmentAdapter;
import com.jalvivio.jatax.asynctasks.SearchContentAsynTask;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.ProgressWebView;

/**
 * 搜索结果内容详情
 */
public class SearchContentActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private TextView titleView;
    private ProgressWebView webView;

    private ImageButton textSizeButton;
    private RadioGroup fontSizeGroup;
    private ListView attachmentList;

    private ArticleInfoBean article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initViews();

        // Both extras come from SearchActivity's item click: the article id as a string and the
        // article's type.
        String id = getIntent().getStringExtra("id");
        String type = getIntent().getStringExtra("type");

        // The request starts after initViews, so the views the handler fills already exist when a
        // result arrives.
        new SearchContentAsynTask(activity, handler).execute(id, type);
    }

    private void initViews() {
        activity = this;

        textSizeButton = (ImageButton) findViewById(R.id.imageButton_textsize);
        setTitleText(getString(R.string.swgg_title));

        titleView = (TextView) findViewById(R.id.content_title);
        attachmentList = (ListView) findViewById(R.id.content_lv_att);
        webView = (ProgressWebView) findViewById(R.id.content_webview);
        fontSizeGroup = (RadioGroup) findViewById(R.id.radiogroup_size);

        textSizeButton.setOnClickListener(this);
        fontSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The buttons stand in size order 1 to 4, which select SMALLER to LARGEST.
                int size = group.indexOfChild(group.findViewById(checkedId)) + 1;
                // The size comes from the button's position among the group's children, not from
                // its id. For example, the third button gives size 3, which is stored in AppState
                // and mapped to values()[3], LARGER.
                AppState.getInstance().setFontSize(size);
                webView.getSettings().setTextSize(WebSettings.TextSize.values()[size]);
            }
        });

        // 设置WebView属性
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);

        // Font sizes 1 to 4 each check one radio button, whose listener sizes the text. Any
        // other value leaves the group unchecked.
        switch (AppState.getInstance().getFontSize()) {
            case 1:
                fontSizeGroup.check(R.id.content_rb_font_one);
                break;
            case 2:
                fontSizeGroup.check(R.id.content_rb_font_two);
                break;
            case 3:
                fontSizeGroup.check(R.id.content_rb_font_three);
                break;
            case 4:
                fontSizeGroup.check(R.id.content_rb_font_four);
                break;
        }
    }

    /**
     * 存储字体大小
     */
    @Override
    protected void onStop() {
        // Saved under FONT_SIZE in the private APP_DATA_INFO preferences with commit, which writes
        // before returning, ahead of super.onStop.
        SharedPreferences.Editor editor = getSharedPreferences("APP_DATA_INFO", MODE_PRIVATE).edit();
        editor.putInt("FONT_SIZE", AppState.getInstance().getFontSize());
        editor.commit();
        super.onStop();
    }

    /**
     * 销毁WebView
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_textsize:
                // Each tap flips the font picker between visible and gone.
                fontSizeGroup.setVisibility(fontSizeGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * 返回键拦截，当WebView可以返回时，链接页面后退
     *
     * @param keyCode 按键编码
     * @param event   事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while the WebView has history. Otherwise the
        // key falls through to the default handling.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (handleCommonMessage(msg, handler)) {
                return;
            }
            switch (msg.what) {
                // 获取成功
                case 96:
                    // The article is kept in a field, and each result gets a new attachment
                    // adapter built from its attachments.
                    article = (ArticleInfoBean) msg.obj;
                    titleView.setText(article.getTitle());
                    AttachmentAdapter adapter = new AttachmentAdapter(activity, article.getAttachments());
                    attachmentList.setAdapter(adapter);
                    // The content is loaded from a string with no base URL, wrapped in html tags,
                    // as UTF-8 text, so a '#' or '%' in it is read as written.
                    webView.loadDataWithBaseURL(null, "<html>" + article.getContent() + "<html/>", "text/html", "utf-8", null);
                    break;
                // 获取失败
                case 97:
                    ToastUtil.showToast(activity, getString(R.string.get_fail) + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
