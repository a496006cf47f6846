package com.dh.log;

import com.dh.log.base.util.AndroidLog;
import com.dh.log.base.util.DHLogUtils;
import com.dh.log.base.util.JavaLog;
import com.dh.log.base.util.StackPrintUtils;

/**
 * DH通用日志
 * @ClassName: DHLogger
 */
public final class DHLogger {
	/**
	 * The only instance; it exists to call the private levelled log.
	 */
	private static final DHLogger mDHlogger = new DHLogger();
	public static final String SDK_VERSION = "1.8.28.231117";
	public static final String SDK_NAME = "logger";

    /**
	 * SDK版本
	 * @return
	 */
	public static String getDHLoggerVersion() {
		return SDK_VERSION;
	}

	/**
	 * Android Logcat打印日志
	 * @param log
	 */
	public static void d(String log) {
		// Routes to Logcat on Android and to the plain Java logger elsewhere, so the same call
		// works in both.
		if (DHLogUtils.isAndroid()) {
			AndroidLog.d(log);
		} else {
			JavaLog.d(log);
		}
	}

	/**
	 * Android Logcat打印日志
	 * @param log
	 */
	public static void w(String log) {
		if (DHLogUtils.isAndroid()) {
			AndroidLog.w(log);
		} else {
			JavaLog.w(log);
		}
	}

	/**
	 * Android Logcat打印日志
	 * @param log
	 */
	public static void e(String log) {
		if (DHLogUtils.isAndroid()) {
			AndroidLog.e(log);
		} else {
			JavaLog.e(log);
		}
	}

	/**
	 * Android Logcat打印日志
	 * @param tag
	 * @param log
	 */
	public static void d(String tag, String log) {
		if (DHLogUtils.isAndroid()) {
			AndroidLog.d(tag, log);
		} else {
			JavaLog.d(tag, log);
		}
	}

	/**
	 * Android Logcat打印日志
	 * @param tag
	 * @param log
	 */
	public static void w(String tag, String log) {
		if (DHLogUtils.isAndroid()) {
			AndroidLog.w(tag, log);
		} else {
			JavaLog.w(tag, log);
		}
	}

	/**
	 * Android Logcat打印日志
	 * @param tag
	 * @param log
	 */
	public static void e(String tag, String log) {
		if (DHLogUtils.isAndroid()) {
			AndroidLog.e(tag, log);
		} else {
			JavaLog.e(tag, log);
		}
	}

	/**
	 * 日志采集（已废弃，不做任何处理）
	 * @param eventType
	 * @param loggerModel
	 * @param end
	 * @param log
	 */
	@Deprecated
	public static void d(String eventType, int loggerModel, boolean end,
			String log) {
	}

	/**
	 * 日志采集
	 * @param eventType
	 * @param loggerModel
	 * @param end
	 * @param log
	 */
	public static void w(String eventType, String loggerModel,
			boolean end, String log) {
		// end is ignored. Only the level differs between the w, d and e forms.
		mDHlogger.log(eventType, loggerModel, log, LoggerLevel.WRONG);
	}

	/**
	 * 日志采集（已废弃，不做任何处理）
	 * @param eventType
	 * @param loggerModel
	 * @param end
	 * @param log
	 */
	@Deprecated
	public static void e(String eventType, int loggerModel, boolean end,
			String log) {
	}

	/**
	 * 日志采集
	 * @param eventType
	 * @param loggerModel
	 * @param end
	 * @param log
	 */
	public static void d(String eventType, String loggerModel,
			boolean end, String log) {
		mDHlogger.log(eventType, loggerModel, log, LoggerLevel.NORMAL);
	}

	/**
	 * 日志采集（已废弃，不做任何处理）
	 * @param eventType
	 * @param loggerModel
	 * @param end
	 * @param log
	 */
	@Deprecated
	public static void w(String eventType, int loggerModel, boolean end,
			String log) {
	}

	/**
	 * 日志采集
	 * @param eventType
	 * @param loggerModel
	 * @param end
	 * @param log
	 */
	public static void e(String eventType, String loggerModel,
			boolean end, String log) {
		mDHlogger.log(eventType, loggerModel, log, LoggerLevel.ERROR);
	}
	
	/**
	 * 日志采集
	 * @param eventType
	 * @param loggerModel
	 * @param log
	 */
	public static void d(String eventType, String loggerModel, String log) {
		// Unlike the w forms, d and e with three arguments also pass the call to StackPrintUtils
		// before dispatching.
		StackPrintUtils.callFunc(eventType, loggerModel, log);
		mDHlogger.log(eventType, loggerModel, log, LoggerLevel.NORMAL);
	}

	/**
	 * 日志采集
	 * @param eventType
	 * @param loggerModel
	 * @param log
	 */
	public static void w(String eventType, String loggerModel, String log) {
		mDHlogger.log(eventType, loggerModel, log, LoggerLevel.WRONG);
	}

	/**
	 * 日志采集
	 * @param eventType
	 * @param loggerModel
	 * @param log
	 */
	public static void e(String eventType, String loggerModel, String log) {
		StackPrintUtils.callFunc(eventType, loggerModel, log);
		mDHlogger.log(eventType, loggerModel, log, LoggerLevel.ERROR);
	}

    /**
     * 日志采集
     * @param eventType
     * @param type
     * @param data
     */
    public static void log(String eventType, String type, String data) {
        // Exceptions from StackPrintUtils or any handler are caught and printed here, so callers
        // never see them. Errors still propagate.
        try {
            StackPrintUtils.callFunc(eventType, type, data);
            // No level on this path, so each handler's three-argument log is used.
            DHLogManager.log(eventType, type, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志采集（已废弃，不做任何处理）
     * @param eventType
     * @param type
     * @param data
     */
    @Deprecated
    public static void log(String eventType, int type, String data) {
    }

	/**
	 * 日志采集
	 * @param eventType
	 * @param type
	 * @param log
	 * @param level
	 */
	private void log(String eventType, String type, String log, char level) {
		// Same catch as above for the levelled path.
		try {
			DHLogManager.log(eventType, type, log, level);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class LoggerModel {
		/**
		 * 全量日志
		 */
		public static final String UPSERVER_ECHO = "0";
	}

	/**
	 * Single-character level codes handed to each handler's log.
	 */
	public final static class LoggerLevel {
		public static final char NORMAL = 'd';
		/**
		 * 警告
		 */
		public static final char WRONG = 'w';
		/**
		 * 错误
		 */
		public static final char ERROR = 'e';
	}

	private DHLogger() {
	};

}
