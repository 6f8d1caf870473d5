/*
 * Loading dialog built through a static factory that stores the latest dialog in a static field.
 * setMessage and the focus callback both act on that stored dialog rather than on this. create
 * centres the dialog, sizes it from the screen width and makes it cancelable, and the frame
 * animation starts once the window gains focus.
 */
package com.jalvivio.jatax.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.util.AppConfig;

/**
 * 进度条对话框
 *
 */
public class LoadingDialog extends Dialog {
	private static LoadingDialog instance = null;
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog create(Context context) {
		if (instance != null) {
			instance = null;
		}
		instance = new LoadingDialog(context, R.style.LoadingProgressDialog);
		instance.setContentView(R.layout.progress_dialog);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Width is half of the screen width and height a third of that: a width of 1080 gives 540 by
		// 180.
		int length = AppConfig.getInstance().getScreenWidth() / 2;
		instance.getWindow().setLayout(length, length / 3); 
		instance.setCancelable(true);
		((RelativeLayout) instance.findViewById(R.id.dialog_bg)).getBackground().setAlpha(150);
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Returns early when create has never run, so there is no view to animate.
		if (instance == null) {
			return;
		}
		ImageView imageView = (ImageView) instance.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		// An AnimationDrawable is started here rather than in create because it only runs once the
		// window is attached and focused.
		animationDrawable.start();
	}
	
	public LoadingDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) instance.findViewById(R.id.id_tv_loadingmsg);
        // When the message view is missing the text is left as it is, and the dialog is still
        // returned for chaining.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return instance;
	}
	
}
