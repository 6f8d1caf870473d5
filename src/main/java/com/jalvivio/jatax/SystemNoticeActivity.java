/*
 * Fetches tax notices with SystemNoticeAsynTask and shows them one at a time in a web view, with
 * previous and next buttons to step through them. Message 109 delivers the list and shows the
 * current index, or closes the screen when the list is empty. Message 110 reports a failure but
 * leaves the screen open. The next button's label doubles as state: when it reads "关闭", a click
 * finishes the screen instead of advancing.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;

import com.jalvivio.jatax.asynctasks.SystemNoticeAsynTask;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.ProgressWebView;

import java.util.List;

/**
 * 系统消息
 *
 */
public class SystemNoticeActivity extends BaseActivity implements android.view.View.OnClickListener {
	private Activity activity;
	/**选中页面索引*/
	private int index = 0;
	private ProgressWebView webView;
	private Button nextButton, previousButton;
	private ImageButton backButton;
	/**公告信息集合*/
	private List<PopupNoticeBean> notices;
	/**公告内容*/
	private String content;
	
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case 109:
				notices = (List<PopupNoticeBean>) msg.obj;
				AppLog.info(tag, "beans.size():"+notices.size());
				if(notices.isEmpty()){
					ToastUtil.showToast(activity, getString(R.string.data_no_result));
					finish();
				} else {
					showNotice(index);
				}
				break;
			case 110:
				AppLog.info(tag, "beans:"+msg.obj);
				ToastUtil.showToast(activity, getString(R.string.get_fail)+msg.obj);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initViews();
		// initViews must run first because it assigns activity, which the task receives.
		new SystemNoticeAsynTask(activity,handler).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_last:
			showNotice(--index);
			break;
		case R.id.btn_next:
			// showNotice sets this label on the last notice, or when there is only one.
			if(nextButton.getText().equals("关闭")){
				finish();
			} else {
				showNotice(++index);
			}
			break;
		}
	}
	
	private void initViews(){
		activity = this;
		setTitleText("税务公告");
		webView = (ProgressWebView) findViewById(R.id.content_webview);
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		previousButton = (Button) findViewById(R.id.btn_last);
		previousButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.head_back);
		backButton.setVisibility(View.GONE);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		
	}
	
	private void showNotice(int index){
		content = null;
		AppLog.info(tag, "content-----:"+content);
		AppLog.info(tag, "index-----:"+index);
		// When the content is empty, the web view is not reloaded and keeps showing the previous
		// notice.
		content = notices.get(index).getContent();
		if (!TextUtils.isEmpty(content))
			webView.loadDataWithBaseURL(null, "<html>"+notices.get(index).getContent()+"<html/>",
				"text/html", "utf-8", null);
		
		// Example with three notices: index 0 hides previous and labels next "下一个", index 1 shows
		// both buttons, and index 2 labels next "关闭". With a single notice, the previous button
		// keeps whatever visibility it already has.
		if(notices.size() == 1){
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setText("关闭");
		} else {
			if(index == 0){
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setText("下一个");
				previousButton.setVisibility(View.GONE);
			} else if(index == notices.size()-1){
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setText("关闭");
			} else {
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setText("下一个");
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the closing animation to every finish, including those from the handler and the
		// close button.
		overridePendingTransition(0,R.anim.activity_close);
	}
}
