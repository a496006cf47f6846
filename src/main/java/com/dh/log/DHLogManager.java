/*
 * Routes log calls to registered handlers. registerHandler adds a handler to the shared static
 * list. Each log overload passes the call to every handler whose tag() equals desType, so one
 * record can reach no handler, one handler or several.
 */
package com.dh.log;

import android.util.Log;

import com.dh.log.base.info.DHBaseHandler;

import java.util.ArrayList;
import java.util.List;

public final class DHLogManager {
    private static String TAG = "DHLogManager";
    public static List<DHBaseHandler> handlers = new ArrayList<>();

	/**
	 * 注册handler
	 * @param baseHandler
	 */
	public static  void registerHandler(DHBaseHandler baseHandler) {
	    Log.d(TAG, "DHLogManager registerHander " + baseHandler.tag());
	    // contains uses equals, so a handler equal to one already in the list is reported as
	    // existing and not added again.
	    if( ! handlers.contains(baseHandler)) {
	        handlers.add(baseHandler);
        } else {
	        Log.e(TAG, "DHLogManager has exist handler " + baseHandler.tag());
        }
		
	}	
	
	/**
	 * 打印日志
	 * @param logType
	 * @param desType
	 * @param message
	 * @param level
	 */
	public static void log(String logType, String desType, String message, char level) {
        int i = 0;
        while (i < handlers.size()) {
            Log.d(TAG, "DHLogManager log handler: " + handlers.get(i).tag() + ",desType:" + desType);
            // The match is exact and case-sensitive: a desType of "101" reaches only handlers
            // whose tag() returns exactly "101".
            if(handlers.get(i).tag().equals(desType)) {
                handlers.get(i).log(logType, desType, message, level);
            }
            i = i + 1;
        }
    }

    /**
     * 打印日志
     * @param logType
     * @param desType
     * @param message
     */
    public static void log(String logType, String desType, String message) {
        int i = 0;
        while (i < handlers.size()) {
            Log.d(TAG, "DHLogManager log handler: " + handlers.get(i).tag() + ",desType:" + desType);
            if(handlers.get(i).tag().equals(desType)) {
                handlers.get(i).log(logType, desType, message);
            }
            i = i + 1;
        }
    }
}
