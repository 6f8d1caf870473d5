package com.jalvivio.jatax.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 显示本地图片的ImageView，图片按控件（未布局时按屏幕）大小缩小采样
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param uri 本地图片，如 "file:///sdcard/a.jpg"
	 */
	public void setImage(String uri) {
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int reqWidth = getWidth() > 0 ? getWidth() : dm.widthPixels;
		int reqHeight = getHeight() > 0 ? getHeight() : dm.heightPixels;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
