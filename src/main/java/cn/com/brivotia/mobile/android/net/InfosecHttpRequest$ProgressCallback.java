package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;

/**
 * 传输进度回调
 */
@Keep
public interface InfosecHttpRequest$ProgressCallback {
    /**
     * This is called from InfosecHttpRequest.progressCallback, only after a callback has been set
     * there.
     */
    void onProgress(long current, long total, float percent);
}
