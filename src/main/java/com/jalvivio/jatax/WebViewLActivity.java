/*
 * Shows a fixed HTML notice in a progress-aware WebView, titled from the fourth entry of the
 * ssxx_module string array. initWebView sets the view's scroll bar style, zoom and page fitting,
 * hands it to IntentUtil.setupWebView, stores the target url, and then renders htmlContent. The
 * title bar's right button loads that url in place of the notice. The back key steps through the
 * WebView's history before the activity itself handles it.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.view.ProgressWebView;

public class WebViewLActivity extends BaseActivity {
	private ProgressWebView webView;
	private Activity activity;
	/**
	 * Markup rendered as the first page: loadData wraps it in html tags and loads it as UTF-8
	 * text, so links inside it are followed by the WebView as configured by
	 * IntentUtil.setupWebView.
	 */
	private String htmlContent ="<DIV class=\"TRS_Editor\"><DIV class=\"Custom_UnionStyle\"><DIV><P align=\"center\">税务文书送达公告</P><P align=\"center\">\u00a0</P><a href=\"http://www.csj.sh.gov.cn/jatax/xxgk/ssgg/qtgg/201404/P020140422318535460634.xlsx\">国税未申报单位明细情况.xlsx</a><P>上海培佳保洁服务部等377户单位： </P><P>　　根据《中华人民共和国税收征收管理法实施细则》（中华人民共和国国务院令第362号）第一百零六条第（一）项规定，现向你单位公告送达《责令限期改正通知书》（沪地税静1限改〔2014〕10号）。自公告之日起满30日，即视为送达。</P><P>\u00a0</P><P align=\"right\">　　上海市地方税务局静安区分局</P><P align=\"right\">　　2014年10月23日</P><P align=\"center\">\u00a0</P><P align=\"center\">上海市地方税务局静安区分局</P><P align=\"center\">责令限期改正通知书</P><P align=\"center\">沪地税静1限改〔2014〕10号</P><P align=\"center\">\u00a0</P><P>上海培佳保洁服务部等377户单位： </P><P>　　你（单位）未按照《中华人民共和国税收征收管理法》第二十五条及相关法律法规规定的期限办理纳税申报和报送纳税资料（详见附件：未申报单位明细情况）。 \u00a0</P><P>　　根据《中华人民共和国税收征收管理法》第六十二条的有关规定，限你（单位）于2014年11月22日前到上海市地方税务局静安区分局各办税服务厅进行纳税申报与报送纳税资料，改正税务违法行为。逾期仍不改正的，将按照《中华人民共和国征收管理法》、《税务登记管理办法》的相关规定进行处理。</P><P>　　如对本通知不服，可自收到本通知之日起，六十日内依法向上海市地方税务局静安区分局申请行政复议；或自收到本通知之日起，三个月内依法向人民法院起诉。 </P><P>\u00a0</P><P align=\"right\">　　上海市地方税务局静安区分局第一税务所 </P><P align=\"right\">　　2014年10月23日</P></DIV></DIV></DIV>";
	private String url;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initWebView();
	}

	private void initWebView() {
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[3]);
		setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!url.contains("http://")) {
					webView.loadUrl("http://" + url);
				} else {
					webView.loadUrl(url);
				}
			}
		});
		webView = (ProgressWebView) findViewById(R.id.web_view);
		activity = this;
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		final WebSettings settings = webView.getSettings();
		// Wide viewport off together with overview mode on lays the page out to the view's width
		// and starts it zoomed out to fit.
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);

		IntentUtil.setupWebView(webView);
		
		url = "http://203.0.113.27:7001/fxcx/cx_dzfp.jsp";

		// shows the built-in notice; the url above is only loaded from the title bar button
		webView.loadData("<html>" + htmlContent + "<html/>", "text/html;charset=UTF-8", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history to return to; otherwise the key goes
		// to the base activity as usual.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
