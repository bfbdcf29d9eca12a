/*
 * A progress listener that ignores every progress report it receives.
 */
package com.dradevex.risk.df.android.net;

class NoOpProgressListener implements ProgressListener {

    @Override
    public void onProgress(long current, long total) {
    }
}
