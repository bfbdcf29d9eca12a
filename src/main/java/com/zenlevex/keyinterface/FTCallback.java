package com.zenlevex.keyinterface;

/**
 * IKeyInterface picks the type arguments per call, for example <String, Integer> for PIN remaining
 * times.
 */
public interface FTCallback<ResultInfo, ExtraInfo> {

	/**
	 * Callback function when the background process ends.
	 * 
	 * @param userErrCode is the user's processing result. The returned result please refer to the definition of FTUserErrCode.
	 * @param resultInfo is the processing result, which containt certs, signature or pin retry times.
	 * @param extra_info is extra information, which will be return when user is process a signature.
	 */
	void onResult(FTErrCode userErrCode, ResultInfo resultInfo, ExtraInfo extra_info);

	/**
	 * Background processing causes the UI display callback function
	 * 
	 * @param cb_type is the callback type, which is defined by UICallbackType.
	 * @param param is the parameter of callback.
	 */
	void onShowUI(UICallbackType cb_type, String param);

	/**
	 * The numeric codes are not contiguous: 3 and 4 are unused, and the second group starts at
	 * 100. Codes therefore cannot be derived from ordinal().
	 */
	public enum UICallbackType {
	    FTF_CLOSE_WINDOW(0),
	    FTF_USER_VERIFY_PIN(1),
	    FTF_USER_CHANGE_PIN(2),
	    FTF_CHECK_SIGN(5),
	    FTF_DO_SIGN(6),
	    FT_CLOSE_LOADING(100),
	    FT_GET_SN(101),
	    FT_ENUM_CERT(102),
	    FT_READ_CERT(103),
	    FT_SIGNNING(104),
	    FT_REVERSE(105),
	    FT_MODIFYING_PWD(106),
	    FT_CONNECTING_BTKEY(107),
	    FT_IS_DEFAULT_PIN(108),
	    FT_GET_PIN_REMAIN_TIMES(109),
	    FT_GET_TOKEN_INFO(110);

	    private int value;

	    private UICallbackType(int value) {
	        this.value = value;
	    }

	    /**
	     * Only 0, 1, 2, 5 and 6 are mapped. Codes 100 to 110 and any unknown value return null, so
	     * callers must check for null. This overloads the built-in valueOf(String).
	     */
	    public static UICallbackType valueOf(int value) {
	        UICallbackType ret = null;
	        switch (value) {
	            case 0:
	                ret = FTF_CLOSE_WINDOW;
	                break;
	            case 1:
	                ret = FTF_USER_VERIFY_PIN;
	                break;
	            case 2:
	                ret = FTF_USER_CHANGE_PIN;
	                break;
	            case 5:
	                ret = FTF_CHECK_SIGN;
	                break;
	            case 6:
	                ret = FTF_DO_SIGN;
	                break;
	        }
	        return ret;
	    }
	}

}
