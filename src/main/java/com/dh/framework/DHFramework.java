/*
 * Holds one process-wide framework object that remembers the first non-null Context it is given
 * and owns a single configuration object built from the app's manifest meta-data. Each getConf
 * call reloads that meta-data into the shared Bundle, and only the first call sets up logging from
 * a stored preference or a meta-data flag. A main-looper Handler is exposed for posting work to
 * the UI thread, and its callback consumes every plain message.
 */
package com.dh.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dh.framework.constant.DHConst;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;

/**
 * SDK框架初始化类
 *
 * <p>
 * 通过 getConf(Context) 获得Manifest中配置的metadata信息
 */
public final class DHFramework {

  public final static float VERSION = 1.872f;
  public final static String SDK_VERSION = "1.8.7.2";
  public final static String SDK_NAME = "framework";

  /**
   * sdk全局handler
   */
  public final static Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper(), new MainCallback());

  /**
   * SDK中可能需要用到的配置文件信息集合类
   */
  private final DHConfig config = new DHConfig();
  /**
   * 第一个传入的上下文，可能不是ApplicationContext
   */
  private Context mContext = null;
  /**
   * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
   */
  private static final DHFramework instance = new DHFramework();
  private DHFramework() {}
  public static DHFramework getInstance() {
    return instance;
  }

  /**
   * The first non-null context is kept for getContext, and later ones only feed the reload. DATA
   * is reassigned to whatever DHMetaDataUtils.getMetaData returns, on every call.
   */
  public DHConfig getConf(Context context) {
    if (mContext == null) {
      mContext = context;
    }
    config.initConf(context);
    return config;
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * 包含SDK中可能需要用到的配置文件信息，在 AndroidMenifest中定义
   */
  public class DHConfig {
    /**
     * SDK中了可能需要用到的配置文件信息，来自 AndroidMenifest 中的 meta-data
     */
    public Bundle DATA = null;
    /**
     * Stays true after the first initConf, so logging is configured once per DHConfig even though
     * the meta-data reloads each time.
     */
    boolean logInitialized = false;

    private DHConfig() {}

    public void initConf(Context context) {
      initMetaData(context);
      if (!logInitialized) {
        initLog(context);
        logInitialized = true;
      }
    }

    public boolean initMetaData(Context context) {
      DATA = DHMetaDataUtils.getMetaData(context);
      return isInit();
    }

    public void initLog(Context context) {
      if (context != null) {
        // A dh_log value stored in preferences wins, and the meta-data value is only the fallback.
        // The preferences are opened with the framework's first recorded context.
        String isLog = DHSPUtils.getInstance(DHFramework.getInstance().getContext())
                .getSharedPreferences()
                .getString("dh_log", DHMetaDataUtils.getString(context, "dh_log"));
        // Printing turns on only for the exact text "true", and an empty or any other value turns
        // it off.
        Log.setPrint(TextUtils.isEmpty(isLog) ? false : "true".equals(isLog));
        Log.setCustomTagPrefix(DHConst.LOG_TAG);
        Log.setPath(context.getPackageName());
        android.util.Log.i(DHConst.LOG_TAG, "initLog: " + isLog);
      }
    }

    /**
     * 检查是否初始化匹配成功
     * @return true: 对象不为null且DATA非空，false：其他情况
     */
    public boolean isInit() {
      return DATA != null && !DATA.isEmpty();
    }
    @Override
    public String toString() {
      // DATA must already be loaded. The text is also echoed to the debug log.
      final String ret = DATA.toString();
      Log.d(ret);
      return ret;
    }
  }

  private static class MainCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
      // Returning true marks each message as handled, so messages without a Runnable stop here.
      return true;
    }

  }
}
