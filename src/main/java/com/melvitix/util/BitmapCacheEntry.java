/*
 * A soft reference to one cached bitmap that keeps its key, letting BitmapCache remove the
 * matching map entry once the bitmap is collected.
 */
package com.melvitix.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class BitmapCacheEntry extends SoftReference<Bitmap> {

	final BitmapCache owner;
	String key = "";

	public BitmapCacheEntry(BitmapCache owner, Bitmap sbm,
                            ReferenceQueue queue, String key) {
		super(sbm, queue);
		this.owner = owner;
		this.key = key;
	}
}
