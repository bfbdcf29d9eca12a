/*
 * Maps PIN-related key callbacks, a status in args[0] and a message in args[1], to
 * UkeyUtil.showResult, reporting wrong-PIN cases with the remaining retry count.
 */
package com.melvitix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class PinResultHandler  implements InvocationHandler{
	final UkeyUtil  ukeyUtil;

	PinResultHandler(UkeyUtil ukeyUtil){
		this.ukeyUtil = ukeyUtil;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		int status = Integer.parseInt(args[0].toString());
		String message="";

		if(args[1]!=null)
		{
			message=args[1].toString();
		}

		if(status==UkeyErrCode.SUCCESS.getValue()){
			ukeyUtil.showResult(UkeyErrCode.SUCCESS.getValue(),message.replaceAll("\r|\n", ""));
		}else if(status==UkeyErrCode.PIN_WRONG.getValue()
				||status==UkeyErrCode.CHANGE_PASSWORD_FAIL.getValue())	{
			// Keeps only digits, so a message such as "retries 3" becomes "3"; both codes are
			// reported as PIN_WRONG.
			message= message.replaceAll("\\D", "");
			ukeyUtil.showResult(UkeyErrCode.PIN_WRONG.getValue(),
					"key密码错误,剩余重试次数:"+message);
		}
		else if(status<=UkeyErrCode.CHANGE_PASSWORD_FAIL.getValue()
				&&status>UkeyErrCode.SUCCESS.getValue()
				&&status!=UkeyErrCode.PRESS_KEY.getValue()){
			// Reached for codes above SUCCESS up to CHANGE_PASSWORD_FAIL except PRESS_KEY, which
			// stays silent.
			ukeyUtil.showResult(status,UkeyErrCode.getUkeyErrCodeByCode(status).getInfo());
		}
		return null;
	}

}
