/*
 * Sets up the internal logger once per process with device, channel and advertising identifiers,
 * then forwards each event to it as JSON. init must come first, since trackEvent only writes
 * through DHLogger and assumes the setup done in initTracker. Identifiers come from CacheManager
 * and device utilities. The log file directory is the first cache or files directory that is
 * available.
 */
package com.dh.analysis.channel.renberex;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.analysis.AnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.Map;

import org.json.JSONObject;

public class DHAnalysis2dianhun extends AnalysisChannel {
    private static final String VERSION = "1.34";
    private static DHAnalysis2dianhun instance = new DHAnalysis2dianhun();
    /**
     * Static and volatile, so every caller in the process sees the flag once it is set.
     */
    private static volatile boolean initialized = false;
    private DHAnalysis2dianhun() {

    }

    public static DHAnalysis2dianhun getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return VERSION;
    }


    private void initTracker(Activity activity){
        Log.d("init:"+CacheManager.getString("track")+"_"+initialized);
        if(!initialized){
            // The flag is set before any setup work, so later calls skip setup even if the build
            // below fails.
            initialized=true;
            String deviceId= "";
            String dir = "";
            // If any of these calls throws, dir and deviceId keep the empty strings set above.
            try {
                DHDeviceUtils.getDeviceMD5(activity);
                dir = getCacheDirPath(activity);
                deviceId = DHDeviceUtils.GetPhoneIMEI(activity);
            }catch (Exception e){
                e.printStackTrace();
            }
            String mac = "";
            // in China the MAC address is only read after the user confirmed the permission
            if(DHAPPUtils.isChina(activity)){
                // Only the exact string "true" counts as confirmed; otherwise mac stays empty.
                String perm = CacheManager.getString("user_perm_confirm");
                if ("true".equals(perm)) {
                    mac=DHDeviceUtils.getWifiMac(activity,10);
                }
            }else{
                mac=DHDeviceUtils.getWifiMac(activity,10);
            }
            String sdk_ver = DHSDKHelper.query("dh_packtool_version");

            // Tag "101" matches the tag trackEvent passes to DHLogger.log, so events go to the
            // logger set up here.
            DHLogInit.builder()
                    .context(activity)
                    .tag("101")
                    .baseInfo(DHGameBaseInfo.class)
                    .register(new DHGameHandler())
                    .url(DHUrl.queryUrl(activity, "trackUrl",null))
                    .put("dev_uuid", CacheManager.getString("dev_uuid"))
                    .put("dev_id", CacheManager.getString("dev_id"))
                    .put("dev_imei",deviceId)
                    .put("sdk_ver",sdk_ver)
                    .put("ad_channel", CacheManager.getString("dh_mainchannel"))
                    .put("ad_subchannel", CacheManager.getString("dh_secochannel"))
                    .put("gps_adid", CacheManager.getString("gps_adid"))
                    .put("dev_oaid", CacheManager.getString("dev_oaid"))
                    .put("dev_mac",mac)
                    .config(CacheManager.getString("track"))
                    .fileDirectory(dir)
                    .build();
        }

    }



    @Override
    public void init(Activity activity,IDHSDKCallback sdkCallback) {
        initTracker(activity);
        if(sdkCallback !=null){
            sdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT,DHSDKConst.RET_OK,"operation ok");
        }
    }

    @Override
    public void trackEvent(Activity activity,String eventName, Map<String, Object> eventValue ) {
        if(TextUtils.isEmpty(eventName) || eventValue ==null){
            Log.w("eventName or eventValue is null");
            return;
        }
        // Builds the JSON directly from the map, so nested values follow JSONObject's own
        // conversion rules.
        JSONObject json = new JSONObject(eventValue);
        Log.d("renberex "+" trackEvent "+json.toString());
        DHLogger.log(eventName, "101", json.toString());

    }

    /**
     * Tries external cache, internal cache, then the files directory, and falls back to external
     * storage; the result is "" only if all of them are null.
     */
    private String getCacheDirPath(Activity activity){
        String path;
        if ( activity.getExternalCacheDir() != null){
            path =  activity.getExternalCacheDir().toString();
        }else if (activity.getCacheDir() != null){
            path =  activity.getCacheDir().toString();
        }else if(activity.getFilesDir() != null){
            path =  activity.getFilesDir().toString();
        }else{
            path = Environment.getExternalStorageDirectory() == null ? "" : Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }
}
