/*
 * Checked exception carrying an SDK error code alongside a message or a cause. networkTimeMs is
 * package-visible, stays 0 unless code in this package assigns it, and is exposed read-only.
 */
package cn.com.lorvatix.sdk.hke;

public class HKEException extends Exception {

    private int errorCode;
    long networkTimeMs;

    public HKEException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public HKEException(int code, Throwable cause) {
        super(cause);
        this.errorCode = code;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 网络耗时，毫秒
     */
    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
