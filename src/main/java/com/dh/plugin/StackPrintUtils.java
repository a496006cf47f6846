/*
 * Call-tracing helpers that write JSON lines at verbose level under the tag CallTracer. callFunc
 * logs the frame at stack index 3, and the one at index 4 when present, along with its parameters.
 * It returns a java.lang.reflect.Proxy of the callback backed by a MethodInterceptor.
 * callback(Object[]) logs a request code, result code and data triple.
 */
package com.dh.plugin;

import android.util.Log;

import com.dh.callback.IDHSDKCallback;

import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class StackPrintUtils  {
    private static String logTag = "CallTracer";

    /**
     * If anything throws, including proxy creation, the exception is logged and the original
     * callback is returned instead of the proxy.
     */
    public static IDHSDKCallback callFunc(IDHSDKCallback callback, Object...params)
    {
        try {
            IDHSDKCallback proxyCallback = addCallback(callback);
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            if(stacks.length > 3)
            {
                // Index 3 is reported as the traced method and index 4 as its caller; shallower
                // stacks produce no log line but still return the proxy.
                StackTraceElement stack = stacks[3];
                JSONObject log = new JSONObject();
                log.put("tag", logTag);
                log.put("class", stack.getClassName());
                log.put("method", stack.getMethodName());
                if(stacks.length > 4) {
                    StackTraceElement frontStack = stacks[4];
                    log.put("frontClass", frontStack.getClassName());
                    log.put("frontMethod", frontStack.getMethodName());
                }
                log.put("line", stack.getLineNumber());
                if(params != null)
                {
                    // Parameters are numbered from 1: callFunc(cb, "a", null) logs param1 "a" and
                    // param2 "null".
                    for(int m=0;m<params.length;++m)
                    {
                        int n = m+1;
                        Object param = params[m];
                        if(param != null)
                            log.put("param"+n,param.toString());
                        else
                            log.put("param"+n,"null");
                    }
                }
                Log.v(logTag,log.toString());
            }
            return proxyCallback;
        } catch (Exception e) {
            Log.e(logTag,e.toString());
        }
        return callback;
    }


    private static IDHSDKCallback addCallback(IDHSDKCallback callback)
    {
        MethodInterceptor interceptor = new MethodInterceptor(callback);
        ClassLoader classLoader = IDHSDKCallback.class.getClassLoader();
        // The proxy implements only IDHSDKCallback, and every call on it goes to interceptor.
        IDHSDKCallback proxy = (IDHSDKCallback)Proxy.newProxyInstance(classLoader, new Class[]{IDHSDKCallback.class},interceptor);
        return proxy;
    }

    public static void callback(Object[] args)
    {
        try {
            // Only exactly three arguments are logged. A null request or result code throws inside
            // and is caught, and that exception is logged instead.
            if (args != null && args.length == 3) {
                Object requestCode = args[0];
                Object resultCode = args[1];
                Object data = args[2];
                JSONObject log = new JSONObject();
                log.put("tag", logTag);
                log.put("requestCode",requestCode.toString());
                log.put("resultCode", resultCode.toString());
                if(data != null)
                    log.put("data",data.toString());
                else
                    log.put("data","null");
                Log.v(logTag,log.toString());
            }
        }catch (Exception e) {
            Log.e(logTag,e.toString());
        }
    }

}
