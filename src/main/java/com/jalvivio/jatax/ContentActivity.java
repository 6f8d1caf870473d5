package com.jalvivio.jatax;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.AttachmentAdapter;
import com.jalvivio.jatax.asynctasks.ArticleDetailAsynTask;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.ProgressWebView;

/**
 * 文章详情显示页面
 */
public class ContentActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private ArticleInfoBean article;

	private ProgressWebView mWebView;
	private TextView titleText;
	private ImageButton textSizeButton;
	private ListView lv_att;

	private RadioGroup radioGroup_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		activity = this;
		initViews();

		// When "aid" is empty, the "type" extra is used as the module and type is sent as an empty
		// string; otherwise "aid" is the module and "type" is passed as type.
		String id = getIntent().getStringExtra("id");
		String module = getIntent().getStringExtra("aid");
		String type = "";
		if (TextUtils.isEmpty(module)) {
			module = getIntent().getStringExtra("type");
		} else {
			type = getIntent().getStringExtra("type");
		}

		/*
		 *异步获取详细信息
		 */
		new ArticleDetailAsynTask(activity, handler).execute(module, id, type);
	}

	private void initViews() {
		textSizeButton = (ImageButton) findViewById(R.id.imageButton_textsize);
		
		setTitleText(getString(R.string.swgg_title));
		titleText = (TextView) findViewById(R.id.content_title);
		lv_att = (ListView) findViewById(R.id.content_lv_att);
		mWebView = (ProgressWebView) findViewById(R.id.content_webview);
		radioGroup_size = (RadioGroup) findViewById(R.id.radiogroup_size);

		textSizeButton.setOnClickListener(this);
		radioGroup_size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The buttons stand in size order 1 to 4, which select SMALLER to LARGEST.
				int size = group.indexOfChild(group.findViewById(checkedId)) + 1;
				AppState.getInstance().setFontSize(size);
				mWebView.getSettings().setTextSize(WebSettings.TextSize.values()[size]);
			}
		});

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = mWebView.getSettings();
		// Pages are laid out at the view width and zoomed out to fit, with the zoom controls off.
		webSettings.setUseWideViewPort(false);
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setBuiltInZoomControls(false);

		//设置字体大小
		int fontSize = AppState.getInstance().getFontSize();
		// Font sizes 1 to 4 select the matching radio button, whose listener sizes the text; any
		// other value leaves the group unchecked.
		switch (fontSize) {
		case 1:
			radioGroup_size.check(R.id.content_rb_font_one);
			break;
		case 2:
			radioGroup_size.check(R.id.content_rb_font_two);
			break;
		case 3:
			radioGroup_size.check(R.id.content_rb_font_three);
			break;
		case 4:
			radioGroup_size.check(R.id.content_rb_font_four);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Saves the current font size under FONT_SIZE on every stop; commit writes synchronously.
		SharedPreferences.Editor editor = getSharedPreferences("APP_DATA_INFO", MODE_PRIVATE).edit();
		editor.putInt("FONT_SIZE", AppState.getInstance().getFontSize());
		editor.commit();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web view history before it leaves the activity.
		if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_textsize:
			radioGroup_size.setVisibility(radioGroup_size.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			/*
			 * 处理公共消息
			 */
			if (!handleCommonMessage(msg, handler)) {
				/*
				 * 处理各自的消息
				 */
				switch (msg.what) {
				case 73:
					article = (ArticleInfoBean) msg.obj;

					titleText.setText(article.getTitle());
					//附件
					AttachmentAdapter attachmentAdapter = new AttachmentAdapter(ContentActivity.this, article.getAttachments());
					lv_att.setAdapter(attachmentAdapter);
					// Given as UTF-8 text with no base URL, so a '#' or '%' in it is read as written.
					mWebView.loadDataWithBaseURL(null, "<html>" + article.getContent() + "<html/>",
							"text/html", "utf-8", null);
					break;
				case 74:
					ToastUtil.showToast(activity, getString(R.string.get_fail) + msg.obj);
					break;
				}
			}
		}
	};
}
