/*
 * A lazily created, process-wide singleton that holds a weak-keyed string map, a static byte limit
 * and a shared fixed thread pool.
 */
package com.l99.image2;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache2 {

	/**
	 * A WeakHashMap entry can drop out once its key string has no strong reference elsewhere.
	 */
	private WeakHashMap<String, String> cache;

	private static int maxSize = 16 * 1024 * 1024;
	private static ImageCache2 instance;
	private static ExecutorService executor;

	/**
	 * Only lowers the limit to 5 MB; passing false does not restore 16 MB.
	 */
	public void setLowMemory(boolean isLowMemory) {
		if (isLowMemory) {
			maxSize = 5 * 1024 * 1024;
		}
	}

	public void clear() {
		// Does nothing while the map is null or already empty.
		if (cache != null && !cache.isEmpty()) {
			cache.clear();
		}
	}

	public static ImageCache2 getInstance() {
		if (instance == null) {
			instance = new ImageCache2();
		}
		if (executor == null) {
			// The 30-thread pool is created on the first getInstance call and shared from then on.
			executor = Executors.newFixedThreadPool(30);
		}
		return instance;
	}

	private ImageCache2() {
		super();
	}


}
