/*
 * Reports a key callback's status in args[0] and text in args[1] through UkeyUtil.showResult,
 * stripping line breaks on success.
 */
package com.melvitix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class SimpleResultHandler  implements InvocationHandler{
	final UkeyUtil ukeyUtil;

	SimpleResultHandler(final UkeyUtil ukeyUtil){
		this.ukeyUtil = ukeyUtil;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args){
		int status = Integer.parseInt(args[0].toString());
		String data="";
		if(args[1]!=null)
		{
			data=args[1].toString();
		}

		if(status==UkeyErrCode.SUCCESS.getValue()){
			ukeyUtil.showResult(UkeyErrCode.SUCCESS.getValue(),data.replaceAll("\r|\n", ""));
		}else if(status==UkeyErrCode.PIN_WRONG.getValue()
				||status==UkeyErrCode.CHANGE_PASSWORD_FAIL.getValue())
		{
			// Only digits remain, giving the retry count; CHANGE_PASSWORD_FAIL is reported as
			// PIN_WRONG too.
			data = data.replaceAll("\\D", "");
			ukeyUtil.showResult(UkeyErrCode.PIN_WRONG.getValue(),"key密码错误,剩余重试次数:"+data);
		}
		else if(status<=UkeyErrCode.CHANGE_PASSWORD_FAIL.getValue()
				&&status>UkeyErrCode.SUCCESS.getValue())
		{
			// Other codes above SUCCESS up to CHANGE_PASSWORD_FAIL show their looked-up info;
			// anything else is ignored.
			ukeyUtil.showResult(status,UkeyErrCode.getUkeyErrCodeByCode(status).getInfo());
		}
		return null;
	}
}
