package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Logs each result through StackPrintUtils.callback, then hands the call on to the wrapped
 * callback; a null callback only logs.
 */
public class MethodInterceptor implements InvocationHandler {
	private final IDHSDKCallback target;

	public MethodInterceptor(IDHSDKCallback target) {
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		StackPrintUtils.callback(args);
		if (target == null) {
			return null;
		}
		return method.invoke(target, args);
	}
}
