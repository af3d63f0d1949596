// Stand-in for Universal Image Loader's LruMemoryCache, in the form this app was written against
// (a trim listener that the served 1.9.5 lacks). Only the members the app calls: the listener
// registry and removal of a cached bitmap by key.
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LruMemoryCache {

	public interface IRecyleListener {
		void onTrimToSize(String key, Bitmap bitmap);
	}

	private static final List<IRecyleListener> listeners = new ArrayList<IRecyleListener>();

	public static synchronized void regRecycleListener(IRecyleListener listener) {
		listeners.add(listener);
	}

	public static synchronized void unRecycleListener(IRecyleListener listener) {
		listeners.remove(listener);
	}

	private final HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();

	public synchronized Bitmap remove(String key) {
		return map.remove(key);
	}
}
