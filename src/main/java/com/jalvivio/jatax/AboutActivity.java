/*
 * Shows the about screen: the title comes from the launching intent's "title" extra and the
 * version label reads "V" followed by the app's version name.
 */
package com.jalvivio.jatax;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.IntentUtil;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleText(getIntent().getStringExtra("title"));
		TextView versionView = (TextView) findViewById(R.id.about_version);
		try {
			versionView.setText("V" + IntentUtil.getVersionName(this));
		} catch (Exception e) {
			// If the version name cannot be read, the label keeps its layout text and only an
			// error is logged.
			AppLog.error(tag, getString(R.string.get_version_fail));
		}
	}
}
