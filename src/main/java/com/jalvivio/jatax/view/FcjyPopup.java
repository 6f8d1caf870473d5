/*
 * Full-width popup inflated from pop_fcjy that offers two choices. Tapping the first posts empty
 * message 1003 to the caller's handler, tapping the second posts 1004, and either tap then
 * dismisses the popup.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvivio.jatax.R;

public class FcjyPopup extends PopupWindow {

	private View contentView;

	public FcjyPopup(Context context, final Handler handler) {

		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.pop_fcjy, null);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets PopupWindow close on outside touches and the back key.
		setBackgroundDrawable(new ColorDrawable());
		
		contentView.findViewById(R.id.fcjy_pop_tv_type0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1003);
				dismiss();
			}
		});
		
		contentView.findViewById(R.id.fcjy_pop_tv_type1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1004);
				dismiss();
			}
		});
	}

}
