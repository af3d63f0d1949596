// Stand-in for Universal Image Loader's ImageLoader: only the members this app calls, its shared
// memory cache and the listener type of the synchronous load.
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class ImageLoader {

	private static ImageLoader instance;

	private final LruMemoryCache memoryCache = new LruMemoryCache();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public LruMemoryCache getMemoryCache() {
		return memoryCache;
	}

	/** The listener type of a synchronous load; the app only names it. */
	public static class SyncImageLoadingListener {
	}
}
