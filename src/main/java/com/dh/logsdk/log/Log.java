package com.dh.logsdk.log;

/**
 * SDK logging over android.util.Log. Nothing is printed until setPrint(true). Tags start with the
 * prefix from setCustomTagPrefix; the one-argument forms add the calling class and method, e.g.
 * "DHUnion:DHServer.requestConfig(L:160)".
 */
public final class Log {

	private static volatile boolean isPrint = false;
	private static volatile boolean isError = false;
	private static String customTagPrefix = "";
	private static String path = "";

	private Log() {
	}

	/**
	 * Turns printing on or off for every level.
	 */
	public static void setPrint(boolean print) {
		isPrint = print;
	}

	public static void setCustomTagPrefix(String prefix) {
		customTagPrefix = prefix == null ? "" : prefix;
	}

	/**
	 * The app's folder name (its package name). It is only kept: no log file is written.
	 */
	public static void setPath(String logPath) {
		path = logPath == null ? "" : logPath;
	}

	/**
	 * Marks that a crash is being reported: from then on error logs are printed even when printing
	 * is off, so the crash report is not lost.
	 */
	public static void setError(boolean error) {
		isError = error;
	}

	public static void v(String msg) {
		if (isPrint) {
			android.util.Log.v(callerTag(), String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		if (isPrint) {
			android.util.Log.d(callerTag(), String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isPrint) {
			android.util.Log.d(prefixTag(tag), String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (isPrint) {
			android.util.Log.i(callerTag(), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isPrint) {
			android.util.Log.i(prefixTag(tag), String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		if (isPrint) {
			android.util.Log.w(callerTag(), String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (isPrint || isError) {
			android.util.Log.e(callerTag(), String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isPrint || isError) {
			android.util.Log.e(prefixTag(tag), String.valueOf(msg));
		}
	}

	/**
	 * Logs msg (which may be null) with the stack trace of tr, under the caller's tag.
	 */
	public static void e(String msg, Throwable tr) {
		if (isPrint || isError) {
			android.util.Log.e(callerTag(), String.valueOf(msg), tr);
		}
	}

	private static String prefixTag(String tag) {
		if (customTagPrefix.length() == 0) {
			return String.valueOf(tag);
		}
		return customTagPrefix + ":" + tag;
	}

	/**
	 * The first stack frame outside this class names the caller.
	 */
	private static String callerTag() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (StackTraceElement element : elements) {
			String className = element.getClassName();
			if (!className.equals(Log.class.getName()) && !className.equals(Thread.class.getName())) {
				String simpleName = className.substring(className.lastIndexOf('.') + 1);
				String tag = simpleName + "." + element.getMethodName() + "(L:" + element.getLineNumber() + ")";
				return prefixTag(tag);
			}
		}
		return customTagPrefix;
	}
}
