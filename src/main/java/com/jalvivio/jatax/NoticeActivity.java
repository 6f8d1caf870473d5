/*
 * Pages through a list of notices passed in the intent and renders each one's HTML in a web view.
 * loadNotices reads the list and shows index 0. showNotice sets the button labels and visibility
 * for an index, and onClick moves currentIndex and calls it again. On the last notice the next
 * button becomes a close button, and back presses are ignored until a close button has been shown.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;

import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.view.ProgressWebView;

import java.util.ArrayList;

/**
 * 公告详情页面
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;

    /**
     * 内容
     */
    private ProgressWebView webView;

    private ArrayList<PopupNoticeBean> notices;

    private String content;

    private Button nextButton;

    private Button previousButton;

    private ImageButton backButton;

    private int currentIndex = 0;

    private boolean canClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initViews();
        loadNotices();
    }

    /**
     * With a missing or empty list nothing is loaded, so canClose stays false.
     */
    private void loadNotices() {
        // 获取传递的数据
        notices = getIntent().getParcelableArrayListExtra("noticeList");
        if (notices == null || notices.size() == 0) {
            return;
        }
        showNotice(currentIndex);
    }

    private void initViews() {
        activity = this;
        setTitleText("税务公告");
        // 初始化控件
        webView = (ProgressWebView) findViewById(R.id.content_webview);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        previousButton = (Button) findViewById(R.id.btn_last);
        previousButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.head_back);
        // The header back button is hidden, so the close button is the way out.
        backButton.setVisibility(View.GONE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 自适应屏幕
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
    }

    /**
     * 显示公告
     *
     * @param index 要显示的公告在集合中的下标
     */
    private void showNotice(int index) {
        content = null;
        content = notices.get(index).getContent();
        if (!TextUtils.isEmpty(content)) {
            // Empty content leaves the web view showing the previous notice.
            webView.loadDataWithBaseURL(null, "<html>" + notices.get(index).getContent() + "<html/>", "text/html", "utf-8", null);
        }
        // With a single notice, the next button acts only as close.
        if (notices.size() == 1) {
            nextButton.setVisibility(View.VISIBLE);
            canClose = true;
            nextButton.setText("关闭");
        } else {
            if (index == 0) {// 第一个，只显示下一个
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("下一个");
                previousButton.setVisibility(View.GONE);
            } else if (index == notices.size() - 1) {// 最后一个，只显示上一个
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setText("关闭");
                // canClose stays true from now on, even after moving back to earlier notices.
                canClose = true;
            } else {// 中间的，显示两个按钮
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setText("下一个");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_last:
            currentIndex--;
            showNotice(currentIndex);
            break;
        case R.id.btn_next:
            // Close is detected by the button's label, so this text must match what showNotice
            // sets.
            if (nextButton.getText().equals("关闭")) {
                finish();
            } else {
                currentIndex++;
                showNotice(currentIndex);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until a close button has been offered.
        if (canClose) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the close button, plays the close animation.
        overridePendingTransition(0, R.anim.activity_close);
    }

}
