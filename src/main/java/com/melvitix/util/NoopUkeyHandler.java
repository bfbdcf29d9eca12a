/*
 * An InvocationHandler that ignores every proxied call and returns null, so callbacks routed
 * through it do nothing.
 */
package com.melvitix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class NoopUkeyHandler  implements InvocationHandler{
	final UkeyUtil ukeyUtil;

	NoopUkeyHandler(final UkeyUtil ukeyUtil){
		this.ukeyUtil = ukeyUtil;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args){
		return null;
	}

}
