/*
 * Bottom popup offering choose-picture, take-photo and cancel buttons. show records a list
 * position, dims the host activity to 30% opacity and slides in at the bottom, and the dismiss
 * listener restores full opacity. Choose sends message 1008 and take sends 1007, each carrying the
 * position in arg1, but only when type is "add" or "supply". Any other type shows a toast and
 * leaves the popup open. The context must be an Activity because it is cast to one.
 */
package com.jalvivio.jatax.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.util.ToastUtil;

public class PicChoosePopup extends PopupWindow {

	private Button cancelButton;
	private Button chooseButton;
	private Button takeButton;
	private Handler handler;
	private String type; //图片类型，区分添加内容界面和内容详情界面
	private Context context;
	private int position;
	
	public PicChoosePopup(Context context, Handler handler, String type) {
		// Sizes the popup to full width and content height before any content exists.
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.handler = handler;
		this.type = type;
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_pic, null);
		
		chooseButton = (Button) contentView.findViewById(R.id.pic_pop_btn_choose);
		takeButton = (Button) contentView.findViewById(R.id.pic_pop_btn_take);
		cancelButton = (Button) contentView.findViewById(R.id.pic_pop_btn_cancel);

		// 设置SelectPicPopupWindow的View
		this.setContentView(contentView);
		
		// A non-null background lets outside touches and the back key dismiss the popup.
		this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		this.setFocusable(true);
		
		contentView.setFocusableInTouchMode(true);

		this.setOutsideTouchable(true);
		cancelButton.setOnClickListener(clickListener);
		chooseButton.setOnClickListener(clickListener);
		takeButton.setOnClickListener(clickListener);
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Runs however the popup closes, whether by button or outside touch, so the window
				// is never left dimmed.
				WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes(); 
				layoutParams.alpha = 1f; 
				((Activity) context).getWindow().setAttributes(layoutParams); 
			}
		});
	}

	/**
	 * Field initialisers run before the constructor body, so this listener already exists when the
	 * buttons are wired up.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pic_pop_btn_cancel:
				break;
			case R.id.pic_pop_btn_choose:
				Message msgChoose = new Message();
				msgChoose.arg1 = position;
				// "add" and "supply" produce the same code, and only the handler's own use of the
				// message distinguishes the screens.
				if (type.equals("add")) {
					msgChoose.what = 1008;
				} else if (type.equals("supply")) {//内容界面补充说明
					msgChoose.what = 1008;
				} else {
					ToastUtil.showToast(context, context.getString(R.string.unknown_type));
					// Returning here skips the dismiss below, so the popup stays visible after the
					// toast.
					return;
				}
				handler.sendMessage(msgChoose);
				break;
			case R.id.pic_pop_btn_take:
				Message msgTake = new Message();
				msgTake.arg1 = position;
				if (type.equals("add")) {
					msgTake.what = 1007;
				} else if (type.equals("supply")) {//内容界面补充说明
					msgTake.what = 1007;
				} else {
					ToastUtil.showToast(context, context.getString(R.string.unknown_type));
					return;
				}
				handler.sendMessage(msgTake);
				break;
			}
			// Reached after cancel and after a message is sent.
			PicChoosePopup.this.dismiss();
		}
	};
	
	/**
	 * The position persists until the next show, and every message sent from this popup carries
	 * it.
	 */
	public void show(View parentView, int position) {
		this.position = position;
		WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes(); 
		layoutParams.alpha = 0.3f; 
		((Activity) context).getWindow().setAttributes(layoutParams); 
		showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
}
