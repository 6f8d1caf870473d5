/*
 * WebView with a 3-pixel horizontal progress bar laid over its top. The chrome client feeds the
 * bar and hides it at 100, and onScrollChanged keeps it at the visible top. The view client
 * intercepts every navigation. Office and PDF links open a copy already saved in the download
 * directory, or offer a download when none exists. Other http links open in the external browser.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.jalvivio.jatax.common.Constants;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.IntentUtil;

import java.io.File;

/**
 * 封装的WebView
 * 可以显示加载进度
 *
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;
	private Context context;
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Horizontal style shows setProgress values from 0 to 100 as a filling bar.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 设置ProgressBar的高度
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));

		// 将ProgressBar添加到WebView中显示
		addView(progressBar);
		// 设置WebViewClient和WebChromeClient，处理页面加载的回调
		setWebViewClient(new ProgressWebViewClient());
		setWebChromeClient(new ProgressChromeClient());
	}

	/**
	 * 重写WebView的onScrollChanged()，保证ProgressBar在顶部显示
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The parameters are placed at the scroll offsets, so the bar stays at the visible top:
		// after scrolling 500 pixels down it sits at y 500.
		AbsoluteLayout.LayoutParams layoutParams = (LayoutParams) progressBar
				.getLayoutParams();
		layoutParams.x = l;
		layoutParams.y = t;
		progressBar.setLayoutParams(layoutParams);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class ProgressWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The file name is the last path segment and the suffix is the text after its last
			// dot. For example ".../report.PDF" gives "PDF", which matches case-insensitively,
			// while "a.pdf?x=1" gives "pdf?x=1", which does not match.
			String[] urlParts = url.split("/");
			String fileName = urlParts[urlParts.length - 1];
			String[] fileSuffixs = fileName.split("\\.");
			String fileSuffix = fileSuffixs[fileSuffixs.length - 1];
			if (   fileSuffix.equalsIgnoreCase("doc")
				|| fileSuffix.equalsIgnoreCase("docx")
				|| fileSuffix.equalsIgnoreCase("xls")
				|| fileSuffix.equalsIgnoreCase("xlsx")
				|| fileSuffix.equalsIgnoreCase("ppt")
				|| fileSuffix.equalsIgnoreCase("pptx")
				|| fileSuffix.equalsIgnoreCase("pdf")) {
				
				// Local copies are found by file name alone inside the download directory.
				String localPath = Constants.downloadDir + fileName;
				if (new File(localPath).exists()) {
					IntentUtil.openFile(context, localPath);
				} else {
					DialogUtils.showAttachmentDownloadDialog(context, url, localPath);
				}
				
			} else {
				
				// The "http" prefix also covers https, and URLs with other schemes are ignored.
				if (url.startsWith("http") || url.startsWith("https")) {
					IntentUtil.openBrowser(context, url);
				}
				
			}
			// Returning true for every URL means the WebView never loads a clicked link itself.
			return true;
		}
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value below 100 shows the bar again, so each new page load brings it back.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
