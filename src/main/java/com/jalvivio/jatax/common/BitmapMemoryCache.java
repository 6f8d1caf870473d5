/*
 * LRU memory cache for bitmaps from the image loader library, bounded by the byte limit given to
 * the constructor.
 */
package com.jalvivio.jatax.common;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * 图片内存缓存
 */
public class BitmapMemoryCache extends LruMemoryCache {

	public BitmapMemoryCache(int maxBytes) {
		super(maxBytes);
	}
}
