package com.jalvivio.jatax.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews on a fixed pool of 5 threads, with soft-reference memory cache and
 * file cache used only when enabled.
 */
public class ImageLoader2 {

	private DiskCache diskCache;
	// 异步加载策略
	private ExecutorService executor;
	private MemoryCache memoryCache = new MemoryCache();
	// 保持图片列表
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler();
	
	/**
	 * Set by each display() call. Each request keeps the value of its own call, so tasks already
	 * queued load and cache as their call asked.
	 */
	private boolean diskCacheEnabled = false;
	
	private static ImageLoader2 instance;
	
	public ImageLoader2(Context context) {
		diskCache = new DiskCache(context);
		// 默认5个线程
		executor = Executors.newFixedThreadPool(5);
	}
	
	public static synchronized ImageLoader2 getInstance(){
		if(null == instance){
			instance = new ImageLoader2(AppConfig.getInstance().getContext());
		}
		return instance;
	}

	public void display(String url, ImageView imageView, boolean enabled) {
		this.diskCacheEnabled = enabled;
		// Records the latest url per view. Tasks compare against it to drop results for a view
		// since reused for another url; weak keys let views be collected.
		imageViews.put(imageView, url);
		if(diskCacheEnabled){
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				submitLoad(url, imageView);
			}
		}else{
			submitLoad(url, imageView);
		}
	}

	private void submitLoad(String url, ImageView imageView) {

		executor.submit(new LoadTask(new LoadRequest(url, imageView, diskCacheEnabled)));
	}

	private Bitmap loadBitmap(String url, boolean diskCacheEnabled) {
		File file = diskCache.getFile(url);
		Bitmap bitmap = null;
		if(diskCacheEnabled){
			// 先从文件中查找位图
			bitmap = decodeFile(file);
			if (bitmap != null)
				return bitmap;
		}
		// 最后从指定的路径中下载图片
		HttpURLConnection httpConn = null;
		try {
			URL imageUrl = new URL(url);
			httpConn = (HttpURLConnection) imageUrl
					.openConnection();
			// The session id, when non-empty, is sent as the JSESSIONID cookie.
			String sessionId = AppState.getInstance().getSessionId();
			if(!TextUtils.isEmpty(sessionId)){
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			}
			httpConn.setConnectTimeout(30000);
			httpConn.setReadTimeout(30000);
			httpConn.setInstanceFollowRedirects(true);
			InputStream is = httpConn.getInputStream();
			if(diskCacheEnabled){
				// With caching on, the bytes are saved to the cache file and the bitmap is decoded
				// from that file.
				OutputStream os = new FileOutputStream(file);
				try {
					copyStream(is, os);
				} finally {
					os.close();
				}
				bitmap = decodeFile(file);
			}else{
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (Throwable ex) {
			// OutOfMemoryError also empties both caches; any failure yields null, which is shown
			// as the placeholder. With caching on, a cache file cut short by the failure is
			// removed, so it is not later decoded as the image.
			if (ex instanceof OutOfMemoryError) {
				clearCache();
			}
			if (diskCacheEnabled) {
				file.delete();
			}
			bitmap = null;
		} finally {
			// Disconnecting also closes the response stream, on failure as well.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

		return bitmap;
	}

	private void copyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, 1024);
				if (count == -1){
					break;
					
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			// A read or write that breaks off is passed on, so the caller drops the part file.
			throw new RuntimeException(ex);
		}
	}

	// 解码图像
	private Bitmap decodeFile(File file) {
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {

		}
		return bitmap;
	}

	class DiskCache {

		private final String path = Constants.IMAGE_CACHE_DIR;
		private File cacheDir;

		public DiskCache(Context context) {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(path);
			} else {
				cacheDir = context.getCacheDir();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}

		public File getFile(String url) {
			// The file name is the url's hashCode in decimal and may be negative, e.g. "-1520";
			// urls with equal hashes share one file.
			String fileName = String.valueOf(url.hashCode());
			return new File(cacheDir, fileName);
		}

		public void clear() {
			File[] files = cacheDir.listFiles();
			if (null == files) {
				return;
			}
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void clearCache() {
		memoryCache.clear();
		diskCache.clear();
	}

	class LoadTask implements Runnable {

		LoadRequest request;

		public LoadTask(LoadRequest request) {
			this.request = request;
		}

		private boolean isViewReused(LoadRequest request) {
			// 判断ImageViews是否重复使用
			String url = imageViews.get(request.imageView);
			if (url == null || !url.equals(request.url)) {
				return true;
			}
			return false;
		}

		@Override
		public void run() {
			// Checked before the download, after it, and again on the main thread, since the view
			// may be rebound at any point.
			if (isViewReused(request)) {
				return;
			}
			Bitmap bitmap = loadBitmap(request.url, request.diskCacheEnabled);
			if(request.diskCacheEnabled){
				// A null result is cached too; get then returns null and the next display
				// reloads.
				memoryCache.put(request.url, bitmap);
			}
			if (isViewReused(request))
				return;
			handler.post(new BitmapDisplayTask(bitmap, request));
		}

		class BitmapDisplayTask implements Runnable {

			Bitmap bitmap;
			LoadRequest request;

			public BitmapDisplayTask(Bitmap bitmap, LoadRequest request) {
				this.bitmap = bitmap;
				this.request = request;
			}

			@Override
			public void run() {
				if (isViewReused(request))
					return;
				if (null != bitmap)
					request.imageView.setImageBitmap(bitmap);
				else
					request.imageView.setImageResource(R.drawable.photo_no_pictures);
			}

		}

	}

	/**
	 * 内存缓存
	 */
	class MemoryCache {
		/**
		 * Access-ordered map (true), initial capacity 10, load factor 1.5. It has no size cap:
		 * entries leave only on clear(), and bitmaps only when the collector clears their soft
		 * references.
		 */
		private Map<String, SoftReference<Bitmap>> cache = Collections
				.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(
						10, 1.5f, true));

		// 从缓中获取数据
		public Bitmap get(String key) {
			// Looked up once: a clear() on a worker thread between a check and a second lookup
			// would leave null to dereference.
			SoftReference<Bitmap> reference = cache.get(key);
			if (reference == null) {
				return null;
			}
			// The soft reference may already be cleared, so null is possible even for a present
			// key.
			return reference.get();
		}

		// 添加缓存数据
		public void put(String key, Bitmap value) {
			cache.put(key, new SoftReference<Bitmap>(value));
		}

		public void clear() {
			cache.clear();
		}
	}

	private class LoadRequest {
		public String url;
		public ImageView imageView;
		public boolean diskCacheEnabled;

		public LoadRequest(String url, ImageView imageView, boolean diskCacheEnabled) {
			this.url = url;
			this.imageView = imageView;
			this.diskCacheEnabled = diskCacheEnabled;
		}
	}

}
