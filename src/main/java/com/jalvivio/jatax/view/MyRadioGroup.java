/*
 * Adds getCheckedId as an alias for getCheckedRadioButtonId, which gives -1 when no button is
 * checked.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * RadioGroup：getCheckedId() 返回选中的RadioButton的id，未选中时为 -1
 */
public class MyRadioGroup extends RadioGroup {

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCheckedId() {
		return getCheckedRadioButtonId();
	}
}
