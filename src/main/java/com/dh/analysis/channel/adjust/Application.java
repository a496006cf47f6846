/*
 * Sets up Adjust when the application process starts, using values from the framework config
 * bundle. The sandbox flag picks the environment and log level, and shows a toast. An optional
 * default tracker and app secret are applied before Adjust.onCreate. On Android P and later, a
 * process whose name has ':' after its first character gets its own WebView data directory suffix.
 * Activity resume and pause are forwarded to Adjust through registered lifecycle callbacks.
 */
package com.dh.analysis.channel.adjust;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.dh.framework.DHFramework;
import com.dh.framework.app.DHApplication;
import com.dh.framework.utils.DHUIHelper;

public class Application extends DHApplication {

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();

		Context context = this.getApplicationContext();

		Bundle data = DHFramework.getInstance().getConf(context).DATA;
		String appToken = data.getString("adjust_appToken");
		// If the key is missing the production environment is used, and Adjust logging is turned
		// down to SUPRESS.
		boolean sandBox = data.getBoolean("adjust_sandbox", false);
		data.getBoolean("dh_log");
		String environment = sandBox ? AdjustConfig.ENVIRONMENT_SANDBOX
				: AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(this, appToken, environment);

		config.setLogLevel(sandBox ? LogLevel.VERBOSE : LogLevel.SUPRESS);
		Log.d("dh:analysis", "adjust LogLevel:"+ (sandBox ? LogLevel.VERBOSE : LogLevel.SUPRESS));
		Log.d("dh:analysis", "adjust environment:"+ environment);

		config.setSendInBackground(true);
		config.setReadMobileEquipmentIdentity(true);
		
		String defaultTracker = data.getString("adjust_tracker_token","");
		if(!TextUtils.isEmpty(defaultTracker)){
			Log.e("dh:analysis", "setDefaultTracker:"+defaultTracker);
			config.setDefaultTracker(defaultTracker);
		}
		
		// 格式: (secretId, info1, info2, info3, info4)
		String appSecret = data.getString("adjust_app_secret","");
		// The value is expected as five numbers in parentheses. Parentheses and spaces are removed
		// before splitting on commas. Any other count of parts, or a part that fails Long.valueOf,
		// is logged, and the secret is left unset without stopping the rest of setup.
		if(!TextUtils.isEmpty(appSecret)){
			Log.e("dh:analysis", "setAppSecret");
			appSecret = appSecret.replace("(", "");
			appSecret = appSecret.replace(")", "");
			appSecret = appSecret.replace(" ", "");
			try {
				String[] arr =  appSecret.split(",");
				if(arr.length == 5){
					long secretId = Long.valueOf(arr[0]);
					long info1 = Long.valueOf(arr[1]);
					long info2 = Long.valueOf(arr[2]);
					long info3 = Long.valueOf(arr[3]);
					long info4 = Long.valueOf(arr[4]);
					config.setAppSecret(secretId, info1, info2, info3, info4);
				}else{
					Log.e("dh:analysis","setAppSecret: error");
				}
			} catch (Exception e) {
				Log.e("dh:analysis","setAppSecret: error");
				e.printStackTrace();
			}
			
		}


		// Called only after every setter above, so the token, environment, tracker and secret are
		// all in the config it receives.
		Adjust.onCreate(config);
		if (sandBox) {
			DHUIHelper.ShowToast(this, "当前Adjust使用沙盒环境");
		}

		Log.d("dh:analysis", "com.dh.analysis.channel.adjust.Application.onCreate()");

		// WebView.setDataDirectorySuffix exists only from API 28. It stops secondary processes
		// from sharing the main process's WebView data directory. The catch also covers the call
		// throwing when a WebView was already used in this process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				String processName = getProcessName();
				Log.d("dh:analysis", processName);
				if (processName.indexOf(':') > 0) {
					WebView.setDataDirectorySuffix(processName);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		 registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
	}
	
	/**
	 * Only resume and pause reach Adjust. The other callbacks are left empty on purpose.
	 */
	private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
	    @Override
	    public void onActivityResumed(Activity activity) {
	        Adjust.onResume();
	    }

	    @Override
	    public void onActivityPaused(Activity activity) {
	        Adjust.onPause();
	    }

	    @Override
	    public void onActivityStopped(Activity activity) {
	    }

	    @Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	    }

	    @Override
	    public void onActivityDestroyed(Activity activity) {
	    }

	    @Override
	    public void onActivityCreated(Activity activity, Bundle bundle) {
	    }

	    @Override
	    public void onActivityStarted(Activity activity) {
	    }
	}
	
}
