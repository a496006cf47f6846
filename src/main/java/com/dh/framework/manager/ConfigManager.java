/*
 * Bootstraps the SDK configuration at application start and activity start. initApp loads
 * dh_config.json from assets into CacheManager, or uses the cached initClass JSON when the cached
 * isLoadLocal is "false". It then hands the listed application classes to InitManager and keeps
 * the activity class list aside. initCpsConfig merges channel numbers from meta-data and an assets
 * file back into the shared meta-data Bundle. initActivity starts a background Google id task and
 * passes the kept activity classes to InitManager, clearing them after use.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHExecutorManager;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager {

    public static final String CONFIG_NAME = "dh_config.json";
    public static final String FILENAME = "dh_assets_config";
    private static String TAG="ConfigManager";

    public static volatile boolean requestGoogleIdRunning = false;

    private ConfigManager(){

    }

    /**
     * JSON array text of activity-level class names. initAppConfig fills it, and initActivity uses
     * and clears it. An empty value means nothing is pending.
     */
    private static String activityClasses = "";

    public static void initApp(Context context){
        initAppConfig(context);
        initCpsConfig(context);
    }


    public static void initActivity(final  Activity activity){
        // Runs on DHExecutorManager rather than on the calling thread.
        DHExecutorManager.post(new Runnable() {
            @Override
            public void run() {
                DHDeviceUtils.createGoogleId(activity);
            }
        });
        // When the list was already used or never loaded, initAppConfig runs again to refill it.
        // In assets mode with isInit already true, it returns early and the list stays empty. The
        // empty text then fails to parse, only a stack trace is printed, and InitManager is not
        // called.
        if (TextUtils.isEmpty(activityClasses)){
            initAppConfig(activity);
        }

        try {
            JSONArray array = new JSONArray(activityClasses);
            List<String> classNames =arrayToList(array);
            InitManager.init(activity,classNames);
            // Cleared after use, so a later activity does not run the same classes again unless
            // the config is reloaded.
            activityClasses = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only after a full assets load succeeds. It guards the assets branch only, not the cached
     * initClass branch.
     */
    private static boolean isInit = false;

    /**
     *  初始化app的配置
     * @param context
     */
    public static  synchronized  void initAppConfig(Context context){

        // There are two sources. When isLoadLocal resolves to exactly "false", the JSON cached
        // under initClass is used and assets are skipped. Any other value, including "" when the
        // key is unset, loads dh_config.json. The method is synchronized, so calls from initApp
        // and initActivity run one at a time.
        Log.d("initAppConfig");
        String isLoadLocal = CacheManager.getString("isLoadLocal");
        if ("false".equals(isLoadLocal)) {
            String initClass = CacheManager.getString("initClass");
            if (!TextUtils.isEmpty(initClass)){
                try {
                    JSONObject init = new JSONObject(initClass);
                    if (init != null) {
                        try{
                            // A missing application array is logged and skipped, but the activity
                            // array read next is still required. If it is absent, the outer catch
                            // logs the error and activityClasses keeps its previous value.
                            JSONArray app = init.getJSONArray("application");
                            List<String> classNames = arrayToList(app);
                            InitManager.init(context,classNames);
                        }catch (JSONException e){
                            Log.e(TAG,"ConfigManager initAppConfig exception: "+e.toString());
                        }
                        activityClasses = init.getJSONArray("activity").toString();
                    }
                } catch (JSONException e) {
                    Log.e(TAG,"ConfigManager initAppConfig exception: "+e.toString());
                }
            }
        } else {

            if (isInit){
                Log.d(TAG,"ConfigManager initAppConfig has inited");
                return;
            }

            try {
                // readAssetsConfig returns "" for a missing file, which makes new JSONObject
                // throw. The catch then leaves isInit false, so a later call tries again.
                String content = readAssetsConfig(context, CONFIG_NAME);

                JSONObject obj = new JSONObject(content);

                    //缓存的versionCode和当前apk的versionCode
                    String remark_app_verCode = CacheManager.getString("app_verCode");
                    String app_verCode = DHAndroidUtils.tool(context,"app_verCode");

                    Log.d("remark_app_verCode:"+remark_app_verCode);
                    Log.d("app_verCode:"+app_verCode);

                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = obj.get(key);
                        // When the app version changed, the assets urlConfig overwrites any cached
                        // copy. For every other key, and for urlConfig when the version is
                        // unchanged, a value already in SharedPreferences wins and the assets
                        // value is only the default. For example, with cached app_verCode "5" and
                        // current "6", urlConfig is taken from assets.
                        if (key.equals("urlConfig") && !remark_app_verCode.equals(app_verCode)) {
                            Log.d("app版本提升,清除urlConfig缓存");
                            CacheManager.put(key, String.valueOf(value));
                        } else {
                            CacheManager.put(key, DHSPUtils.getInstance(context).getString(key, String.valueOf(value)));
                        }
                    }
                    // Recorded after the loop, so the next run compares against this version.
                    CacheManager.put("app_verCode", app_verCode);

                    // getJSONObject throws when initClass is absent. A config without it skips
                    // class loading and leaves isInit false, although the cache values above are
                    // already stored.
                    JSONObject init = obj.getJSONObject("initClass");
                    if (init != null) {
                        try{
                            JSONArray app = init.getJSONArray("application");
                            List<String> classNames = arrayToList(app);
                            InitManager.init(context,classNames);
                        }catch (JSONException e){
                            Log.e(TAG,"ConfigManager initAppConfig exception: "+e.toString());
                        }
                        activityClasses = init.getJSONArray("activity").toString();
                    }


                    //结束缓存
                    isInit = true;
                    Log.d(TAG,"ConfigManager initAppConfig finish,isInit true");


            } catch (JSONException e) {
                Log.e(TAG,"ConfigManager initAppConfig exception: "+e.toString());
            }

        }

    }

    /**
     * JSONArray转 List<String>
     * @param array
     * @return
     */
    private static List<String> arrayToList(JSONArray array){
        // Non-string elements are turned into text, so 3 becomes "3". A null or empty array gives
        // an empty list, not null, and an element that cannot be read is logged and skipped.
        List<String> list = new ArrayList<>();
         if (array != null && array.length() !=0){
             for (int i=0;i< array.length();i++){
                 try {
                     String item = String.valueOf(array.get(i));
                     list.add(item);
                 }catch (JSONException e){
                     Log.e(TAG,"ConfigManager arrayToList exception: "+e.toString());
                 }

             }
         }
        return list;
    }



    /**
     * Channel numbers that default to 0. Each initCpsConfig call sets them again.
     */
    private static int dh_mainchannel=0;
    private static int dh_secochannel=0;

    /**
     *  初始化cps的配置,以及meta_data和assets
     * @param context
     */
    public static  void initCpsConfig(Context context){
        try {
            Log.d("initCpsConfig");
            // 获得MetaData
            Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:"+bundle.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:"+bundle.getInt("dh_secochannel"));

            dh_mainchannel = bundle.getInt("dh_mainchannel");
            dh_secochannel = bundle.getInt("dh_secochannel");

            // 读取本地资源文件信息
            String content = readAssetsConfig(context, FILENAME);

            // Values from the assets file override meta-data only for keys it contains. For
            // example, meta-data dh_mainchannel 10 with a file holding {"dh_mainchannel":20} gives
            // 20. A missing or unreadable file yields "", and the meta-data values stand.
            if (content != null && !content.isEmpty()) {

                JSONObject object = new JSONObject(content);

                if (object.has("dh_mainchannel")) {
                    dh_mainchannel = object.getInt("dh_mainchannel");
                }

                if (object.has("dh_secochannel")) {
                    dh_secochannel = object.getInt("dh_secochannel");
                }
            }

            Log.d("初始化");
            Log.d("dh_mainchannel:"+dh_mainchannel);
            Log.d("dh_secochannel:"+dh_secochannel);
            // Each getConf call re-reads the meta-data first, and the put lands in whatever Bundle
            // DATA refers to after that reload.
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel",dh_mainchannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel",dh_secochannel);
            Log.d("更改后");
            bundle = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:"+bundle.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:"+bundle.getInt("dh_secochannel"));

        } catch (JSONException e) {
            Log.e(TAG,"ConfigManager initCpsConfig exception: "+e.toString());
        }
    }


    /**
     * 读取assets目录下的json配置
     * @param context
     * @param fileName
     * @return
     */
    private static String readAssetsConfig(Context context , String fileName){
        // Lines are concatenated without newlines. Any failure, including a missing file, is
        // logged, and the method returns whatever was read so far, which is "" when opening fails.
        StringBuilder builder = new StringBuilder();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            Log.d("readAssetsConfig fileName:"+fileName);
            // The asset is decoded as UTF-8.
            isr = new InputStreamReader(context.getAssets().open(fileName),"UTF-8");
            br = new BufferedReader(isr);
            while (true){
                String str = br.readLine();
                if (str == null){
                    break;
                }
                builder.append(str);
            }
            br.close();
            isr.close();
        } catch (UnsupportedEncodingException e) {
            Log.e("ConfigManager readAssetsConfig "+fileName+" exception:"+e.toString());
        } catch (IOException e) {
            Log.e("ConfigManager readAssetsConfig "+fileName+" exception:"+e.toString());
        } catch (Exception e){
            Log.e("ConfigManager readAssetsConfig "+fileName+" exception:"+e.toString());

        }
        String content = builder.toString();
        Log.d(fileName+" "+content);
        return content;
    }

}
