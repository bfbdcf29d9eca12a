package com.dradevex.risk.df.android.net;

/**
 * Told how many of the total bytes have been transferred.
 */
public interface ProgressListener {

    void onProgress(long current, long total);
}
