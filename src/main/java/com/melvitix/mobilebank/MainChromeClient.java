/*
 * WebView chrome callbacks for MainActivity: console messages go to the default handler, and a
 * database over its quota gets twice its estimated size.
 */
package com.melvitix.mobilebank;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

public class MainChromeClient extends WebChromeClient{
	final MainActivity activity;

	public MainChromeClient(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

	/** 
	 * 捕获console消息
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage){ 
		return super.onConsoleMessage(consoleMessage);
	}
	
	@Override
    public void onExceededDatabaseQuota(String url, final String databaseIdentifier,
                                        long quota, long estimatedDatabaseSize, long totalQuota,
                                        final WebStorage.QuotaUpdater quotaUpdater)
	{
        // For example, an estimate of 5,000,000 bytes yields a 10,000,000-byte quota.
        long l = 2 * estimatedDatabaseSize;
        quotaUpdater.updateQuota(l);
        // The base class also receives the doubled value as the quota.
        super.onExceededDatabaseQuota(url, databaseIdentifier, l, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }
}
