/*
 * Shows a full-width popup with two choices and reports the pick to the caller's handler as an
 * empty message, 1002 for the enterprise option and 1001 for the person option, dismissing itself
 * after either. The handler must tell the two apart by the what value alone, since no data is
 * attached.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.jalvivio.jatax.R;

/**
 * 注册时选择类型（企业/个人）
 */
public class RegisterTypePopupWindow extends PopupWindow {
	private View contentView;

	public RegisterTypePopupWindow(final Context context,final Handler handler) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_registe, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// The background drawable makes the outside-touch setting work, so tapping outside closes
		// the popup without sending any message.
		setBackgroundDrawable(new ColorDrawable());
		
		contentView.findViewById(R.id.registe_pop_tv_enterprise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1002);
				dismiss();
			}
		});
		contentView.findViewById(R.id.registe_pop_tv_person).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1001);
				dismiss();
			}
		});
	}

}
