/*
 * Password failure with a fixed error code. The remaining retry count starts at 0 and holds
 * whatever was last passed to setLeftPasswordRetryTime.
 */
package cn.com.lorvatix.sdk.hke;

public class HKEPasswordInvalidException extends HKEException {

    private int leftPasswordRetryTime;

    public HKEPasswordInvalidException(String msg) {
        super(268501002, msg);
    }

    public int getLeftPasswordRetryIime() {
        return leftPasswordRetryTime;
    }

    public void setLeftPasswordRetryTime(int leftPasswordRetryIime) {
        this.leftPasswordRetryTime = leftPasswordRetryIime;
    }
}
