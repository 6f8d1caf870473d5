/*
 * Shows the help details layout under the help title, with no further logic.
 */
package com.jalvivio.jatax;

import android.os.Bundle;

public class HelpDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_details);
		setTitleText(getString(R.string.help));
	}
}
