/*
 * Receives key status callbacks as a reflection InvocationHandler and mirrors them into UkeyUtil's
 * connection flag, reporting success or other errors through showResult.
 */
package com.melvitix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class BluetoothStatusHandler implements InvocationHandler{
	final UkeyUtil ukeyUtil ;

	BluetoothStatusHandler(UkeyUtil ukeyUtil){
		this.ukeyUtil = ukeyUtil;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args){
		// Every proxied method is handled alike, with args[0] read as the status code.
		int status = Integer.parseInt(args[0].toString());
		String name = args[1].toString();
		if(status==UkeyErrCode.SUCCESS.getValue()){
			ukeyUtil.isBluetoothKeyConnected=true;
			ukeyUtil.showResult(status,"成功");
		}else if(status==UkeyErrCode.NO_DEVICE.getValue()
				||status==UkeyErrCode.BTH_DISCONNECT.getValue())
		{
			ukeyUtil.isBluetoothKeyConnected=false;

		}
		else{
			ukeyUtil.isBluetoothKeyConnected=false;
			ukeyUtil.showResult(status,UkeyErrCode.getUkeyErrCodeByCode(status).getInfo());
		}
		return null;
	}
}
