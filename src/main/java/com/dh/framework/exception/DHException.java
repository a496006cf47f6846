/*
 * Exception type that can log itself and can also act as an uncaught-exception handler. Each
 * instance captures whatever default handler was installed when it was constructed. If it is
 * installed as the default handler, a crash is written to the SDK log and the platform log and
 * then passed on to that earlier handler.
 */
package com.dh.framework.exception;

import android.content.Context;
import android.os.Build;

import com.dh.framework.constant.DHConst;
import com.dh.logsdk.log.Log;

/**
 * 自定义的异常类，可以记录日志
 *
 */
public class DHException extends Exception implements Thread.UncaughtExceptionHandler {

  private static final long serialVersionUID = -9122351267332694076L;

  private Thread.UncaughtExceptionHandler defaultHandler;

  public DHException() {
    this("DHException: ", null);
  }

  public DHException(String message) {
    this(message, null);
  }

  public DHException(Throwable e) {
    this("DHException: ", e);
  }

  public DHException(String message, Throwable e) {
    super(message, e);
    // Captured at construction, not at install time, so an instance installed later forwards to
    // whichever handler was current when it was built.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

  }

  /**
   * 调用
   * Log.e(getMessage(), getCause())
   * 输出错误日志
   */
  public void log() {
    String msg = this.getMessage();
    Throwable err = this.getCause();
    // Without a cause the exception itself is logged, so a stack trace always reaches Log.e.
    if (err == null) {
      err = this;
    }
    Log.e(msg, err);

  }

  /**
   * 调用
   * Log.e(getMessage(), getCause())
   * 输出错误日志
   */
  public void logPrivacy() {
    String msg = this.getMessage();
    Throwable err = this.getCause();
    if (err == null) {
      err = this;
    }
    Log.e(msg, err);

  }

  private String buildExceptionInfo(Context context, final Throwable ex) {
    StringBuilder exceptionStr = new StringBuilder();
    exceptionStr.append("Android: ").append(Build.VERSION.RELEASE).append(
        "(").append(Build.MODEL).append(")\n");

    exceptionStr.append("Exception: ").append(ex.getMessage()).append("\n");
    StackTraceElement[] elements = ex.getStackTrace();
    for (StackTraceElement element : elements) {
      exceptionStr.append(element.toString()).append("\n");
    }

    return exceptionStr.toString();

  }

  /**
   * Returns false only for a null throwable. Every real crash is logged here and then passed on
   * to the earlier handler.
   */
  private boolean handleUncaught(final Throwable ex) {

    if (ex == null) {
      return false;
    }
    // Error output is switched on before the crash is logged, whatever the dh_log setting chose in
    // DHConfig.initLog.
    Log.setError(true);
    Log.e(null, ex);
    android.util.Log.e(DHConst.LOG_TAG,"uncaughtException:",ex);
    return true;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    handleUncaught(ex);
    // With no earlier handler, nothing more happens after logging.
    if (defaultHandler != null) {
      defaultHandler
          .uncaughtException(thread, ex);
    }
  }

}
