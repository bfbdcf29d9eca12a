package cn.com.brivotia.mobile.android.result;

import androidx.annotation.Keep;

/**
 * Result of an SDK call: a result code ("000000" on success, "IE10xx" otherwise) and an optional
 * description that carries the payload (an OTP, a signature, a URL) or the error detail.
 */
@Keep
public class Result {

    private String resultID;
    private String resultDesc;

    public Result(String resultID) {
        this.resultID = resultID;
    }

    public Result(String resultID, String resultDesc) {
        this.resultID = resultID;
        this.resultDesc = resultDesc;
    }

    public String getResultID() {
        return resultID;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    @Override
    public String toString() {
        return resultID + ":" + resultDesc;
    }

    /**
     * Receives the Result of an asynchronous SDK call.
     */
    @Keep
    public interface ResultListener {
        void handleResult(Result result);
    }
}
