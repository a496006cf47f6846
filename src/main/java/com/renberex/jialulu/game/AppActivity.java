/*
 * Hosts the Cocos game and brings up two SDK layers, SDKWrapper and DHSDKHelper, in onCreate,
 * tracking funnel steps and starting crash reporting. Most lifecycle callbacks call super first
 * and then pass the event to both layers; onRestoreInstanceState and onLowMemory reach only
 * SDKWrapper. Results of DH init, login and exit come back through the shared mCallback. Key-up
 * events go to the script side on the game thread once MyReflex.clientInit is set.
 */
package com.renberex.jialulu.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.dh.DHSDKHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends CocosActivity
{
    /**
     * The one callback instance handed to DH init and exit; DHSDKCallback also passes
     * MainActivity.ins.mCallback to login.
     */
    protected DHSDKCallback mCallback = new DHSDKCallback();
    /**
     * Stores the activity and view on the shared callback; MainActivity calls this again on each
     * restart.
     */
    protected void setShowSDKResultUI(Activity activity, TextView textView){
        mCallback.setUILog(activity,textView);
    };



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Order matters: super.onCreate runs first, then SDKWrapper init and the DH onCreate
        // hooks, and only then the DH init in _initDH.
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        DHSDKHelper.getInstance().onCreate(this);
        DHSDKHelper.doOnCreate(this);
        TrackingClass.ins().funnelTrack("110001::GAME_CLIENT_SDK_ACTIVATE","d","activity game");
        _initDH();
        // Bugly crash reporting is initialized on the UI thread with the application context, not
        // the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            }
        });

    }

    /**
     * The init result does not come back here; it arrives in mCallback.onDHSDKResult as REQ_INIT,
     * which sets DHSDKCallback.isInit and tracks the init end step.
     */
    private void _initDH() {
        //== 东涵SDK 初始化
        DHSDKHelper.getInstance().init(this, mCallback);
        TrackingClass.ins().funnelTrack("211000::GAME_CLIENT_INIT_START","d","init game");
    }

    /**
     * Returns the names of the permissions not yet granted, of these two only, where 0 is
     * PackageManager.PERMISSION_GRANTED; the list is empty when both are granted.
     */
    private List<String> getPermissionList()
    {
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                missing.add("android.permission.READ_EXTERNAL_STORAGE");
            }

        if (ContextCompat.checkSelfPermission(this,"android.permission.READ_PHONE_STATE") != 0) {
                missing.add("android.permission.READ_PHONE_STATE");
            }

        return missing;
    }
    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        DHSDKHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        DHSDKHelper.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When another activity sits below this one in the task, teardown stops after super, so
        // the SDK exit and destroy calls run only for the task root.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        // DH exit is called before DH onDestroy.
        DHSDKHelper.getInstance().exit(this,mCallback);
        DHSDKHelper.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        DHSDKHelper.getInstance().onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        DHSDKHelper.getInstance().onNewIntent(this,intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
        DHSDKHelper.getInstance().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
        DHSDKHelper.getInstance().onStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SDKWrapper.shared().onBackPressed();
        DHSDKHelper.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only SDKWrapper receives the restored state, though both layers receive
        // onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKWrapper.shared().onSaveInstanceState(outState);
        DHSDKHelper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.shared().onStart();
        DHSDKHelper.getInstance().onStart(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKWrapper.shared().onLowMemory();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The result of super is ignored and false is always returned.
        super.onKeyUp(keyCode, event);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs on the game thread, not when the key was
                // released.
                if (!MyReflex.clientInit) {
                    return;
                }

                // For a back key this gives NativeMgr.keyUp('4','KeyEvent { ... }'), where %s
                // renders the int keyCode as its decimal text.
                CocosJavascriptJavaBridge.evalString(String.format("NativeMgr.keyUp('%s','%s')", keyCode,event.toString()));
            }
        });
        return false;
    }
}
