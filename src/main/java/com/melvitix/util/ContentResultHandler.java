/*
 * Turns a key callback carrying a status and a content object into a UkeyUtil.showResult call,
 * fetching the object's Base64 text by reflection.
 */
package com.melvitix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ContentResultHandler  implements InvocationHandler{
	final UkeyUtil ukeyUtil;

	ContentResultHandler(final UkeyUtil ukeyUtil){
		this.ukeyUtil = ukeyUtil;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException{
		int status = Integer.parseInt(args[0].toString());
		String data = "";
		if(args[1] != null){
			// getDeclaredMethod finds only methods declared on the argument's own class, not
			// inherited ones.
			Method m = args[1].getClass().getDeclaredMethod("getContentBase64");
			Object result = m.invoke(args[1]);
			data = result.toString().replaceAll("\r|\n", "");
		}

		if(status==UkeyErrCode.SUCCESS.getValue()){
			ukeyUtil.showResult(status,data);
		}else if(status<=UkeyErrCode.CHANGE_PASSWORD_FAIL.getValue()&&status>UkeyErrCode.SUCCESS.getValue()){
			ukeyUtil.showResult(status,UkeyErrCode.getUkeyErrCodeByCode(status).getInfo());
		}
		return null;
	}
}
