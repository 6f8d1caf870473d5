/*
 * Shows a local picture given as a path or file Uri by stripping any Uri prefix and setting the
 * bitmap decoded from that path.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvivio.jatax.util.ImageUtils;

/**
 * 显示本地图片的ImageView，图片按 ImageUtils.decodeSampledBitmap 缩小采样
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
		setImageBitmap(ImageUtils.decodeSampledBitmap(path));
	}
}
