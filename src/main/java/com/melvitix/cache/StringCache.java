/*
 * Pairs an empty thread-safe string-to-string map with the Android Context given to the
 * constructor.
 */
package com.melvitix.cache;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class StringCache {
	private ConcurrentHashMap<String, String> entries = new ConcurrentHashMap<String, String>();
	private Context context;

	public StringCache(Context context) {
		this.context = context;
	}
}
