/*
 * Logs, at verbose level under a fixed tag, one JSON line naming the caller's class, method and
 * line number, followed by the given arguments.
 */
package com.dh.log.base.util;

import android.util.Log;

import org.json.JSONObject;

public class StackPrintUtils {


	private static String TAG = "HisokaAnd";


	public static void callFunc(Object... objs) {
		try {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			if (elements.length > 2) {
				// Index 3 skips the frames that read the stack and callFunc itself; any error is
				// only logged.
				StackTraceElement element = elements[3];
				JSONObject jobj = new JSONObject();
				jobj.put("tag", TAG);
				jobj.put("class", element.getClassName());
				jobj.put("method", element.getMethodName());
				jobj.put("line", element.getLineNumber());
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						int count = i +1;
						Object obj = objs[i];
						if (obj != null) {
							// Parameters are numbered from 1, and a null argument is stored as the
							// text "null".
							jobj.put("param" + count, obj.toString());
						} else {
							jobj.put("param" + count, "null");
						}
					}
				}
				Log.v(TAG, jobj.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
