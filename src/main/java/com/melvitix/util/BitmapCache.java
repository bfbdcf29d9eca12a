/*
 * Caches bitmaps decoded from app assets, keyed by asset path, behind soft references so the
 * garbage collector may reclaim them under memory pressure. Each entry registers with the shared
 * queue, and removeCleared drops map entries whose bitmaps were collected before every insert.
 */
package com.melvitix.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

/**
 * 图片缓存
 *
 */
public class BitmapCache {

	private static BitmapCache instance = null;
	private Hashtable<String, BitmapCacheEntry> cache = new Hashtable<String, BitmapCacheEntry>();
	private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	private void put(Bitmap bitmap, String key) {
		removeCleared();
		BitmapCacheEntry entry = new BitmapCacheEntry(this, bitmap, queue, key);
		cache.put(key, entry);
	}

	private void removeCleared() {
		// The queue yields only entries whose bitmap was cleared, so their keys no longer hold a
		// usable image.
		BitmapCacheEntry ref = (BitmapCacheEntry) queue.poll();
		while (ref != null) {
			cache.remove(ref.key);
			ref = (BitmapCacheEntry) queue.poll();
		}
	}

	public Bitmap loadBitmap(String key,AssetManager assetManager) {
		Bitmap result = null;
		if (cache.containsKey(key)) {
			BitmapCacheEntry entry = cache.get(key);
			// A soft reference may already be cleared, so a hit can still give null and fall
			// through to decoding.
			result = entry.get();
		}
		if (result == null) {
			Options bfo = new Options();
			bfo.inTempStorage = new byte[16 * 1024];
			try {
				InputStream is = new BufferedInputStream (assetManager.open(key));
				try {
					result = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				put(result, key);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
