/*
 * Turns a native error code into success data or a typed exception. The exception is chosen once
 * in the constructor and thrown by getOrThrow.
 */
package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.FingerprintServerException;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.HKEPasswordInvalidException;
import cn.com.lorvatix.sdk.hke.util.DoNotStrip;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

/**
 * 与native交互的结果，保存错误码和数据，
 * 出错时由错误码生成对应的HKEException
 *
 * @param <T> 成功时返回的数据类型
 */
@DoNotStrip
public class JniResult<T>{

	public static final Class<?> TAG = JniResult.class;
	
	private final int code;
	private final T data;
	public final HKEException exception;
	
	@DoNotStrip
	public JniResult(int errCode, T data, String detail) {
		this.code = errCode;
		this.data = data;
		if (code == 0) {
			exception = null;
		} else if (code / 8000 == 1) {
			// Codes 8000 to 15999 mean a rejected password, and the remainder is the number of
			// retries left: 8003 gives 3.
			HKEPasswordInvalidException ex = new HKEPasswordInvalidException(detail);
			ex.setLeftPasswordRetryTime(code % 8000);
			exception = ex;
		} else if(code == 823192) {
			exception = new FingerprintServerException(detail);
		} else {
			exception = new HKEException(code, detail);
		}
	}
	
	public final boolean isSuccess(){
		return code == 0;
	}
	
	public final T getOrThrow() throws HKEException{
		// Logs the failure before throwing the prebuilt exception. On success the stored data is
		// returned, even if it is null.
		if(!isSuccess()){
			Logger2.error(TAG, "Operation failed: " + exception.getLocalizedMessage());
			throw exception;
		}
		Logger2.verbose(TAG, "Operation OK");
		return this.data;
	}
}
