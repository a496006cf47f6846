/*
 * Application base that, as soon as its base context is attached, loads the framework
 * configuration, installs MultiDex when the dh_multidex meta-data flag is true, and then runs
 * ConfigManager.initApp.
 */
package com.dh.framework.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.ConfigManager;

public class DHApplication extends Application {

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    Log.d("DHApplication","attachBaseContext");
    final DHFramework.DHConfig config = DHFramework.getInstance().getConf(base);

    if (config.DATA.getBoolean("dh_multidex")) {
      MultiDex.install(base);
      Log.i("DHApplication","multidex completed");
    }

    ConfigManager.initApp(base);
  }
}
