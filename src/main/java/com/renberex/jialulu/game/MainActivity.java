/*
 * Launcher activity that publishes itself through the static ins, which DHSDKCallback uses. On the
 * first launch it records the launch funnel step, and it lays a full-screen splash image, picked
 * by device language, over the content. It keeps immersive mode whenever the window regains focus
 * and sends the back key to SDK exit once init has succeeded. closeBar runs a command through su
 * and is called after a successful login.
 */
package com.renberex.jialulu.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.DHSDKHelper;
import com.galtenor.assetsonly.EvenTrackHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends AppActivity {
    private TextView mResult;
    public ImageView imageView;

    public int updataProgress = 0;
    public int nTenProgress = 0;

    /**
     * Assigned only after super.onCreate returns, which has already started SDK init;
     * DHSDKCallback dereferences it on init and login results.
     */
    public static  MainActivity ins ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This launcher activity shows the splash, so the SDK need not restart the app through it.
        DHSDKHelper.hasSplashOver = true;
        super.onCreate(savedInstanceState);

        ins = this;
        checkIsFirst();

        initViewImage();

    }
    /**
     * Mode 0 is MODE_PRIVATE. A random UUID is stored under "isFirst" the first time, so the
     * launch step is tracked once until the app data is cleared.
     */
    private void checkIsFirst(){
        SharedPreferences userSettings = getSharedPreferences("PersonData",0);
        String isFirst = userSettings.getString("isFirst","");

        if(isFirst==null||isFirst==""){
            //第一次
             isFirst = String.valueOf(UUID.randomUUID());
            SharedPreferences.Editor mEditor = userSettings.edit();
            mEditor.putString("isFirst",isFirst);
            // commit writes synchronously, so the marker is saved before the launch step is
            // tracked.
            mEditor.commit();

            TrackingClass.ins().funnelTrack("110000::GAME_CLIENT_LAUNCH","d","launch game");
        }
    }

    /**
     * Any "zh" locale gets the zh_tw logo whatever its region, because every tag case falls to the
     * same branch; other languages get the English logo.
     */
    private void initViewImage(){
        /*动态添加View*/
        //0、findViewById

        LinearLayout ll_main = findViewById(R.id.main);
        //1、创建imageview
        ImageView splash  = new ImageView(this);

        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        switch (MyReflex.getDevLanguage()) {
            case "zh":

                switch (MyReflex.getDevLanguageTag()) {

                    case "CN"://简体
                    case "TW":
                    case "HK":
                    case "MO":
                    default:
                    splash.setImageResource(R.drawable.bg_logo_zh_tw);
                    break;
            }
            break;
            default:
                splash.setImageResource(R.drawable.bg_logo_en);
                break;
        }

        //3、把ImageView添加到内容视图
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //保存到全局
        imageView = splash;
    }

    @Override
    protected void onRestart(){
        // Points the callback's UI log at this activity before the restart is forwarded to the
        // SDKs.
        setShowSDKResultUI(this, mResult);
        super.onRestart();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super, so the SDK teardown in AppActivity, when this is the task root,
        // precedes the release.
        EvenTrackHelper.getInstance(ins).release();
    }
    @Override
    public void onBackPressed() {
        // When init succeeded the SDK exit takes over, and AppActivity's back handling, including
        // its SDK forwarding, is skipped.
        if(DHSDKCallback.isInit) {
            DHSDKHelper.getInstance().exit(this, mCallback);
        }
        else {
            super.onBackPressed();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flags are set again each time focus returns, for example after a dialog or when
        // coming back from another app.
        if (hasFocus) {
            hideNavigationBar();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void hideNavigationBar(){

        View decorView=getWindow().getDecorView();
        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN

                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                // Hide the nav bar and status bar

                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    public void closeBar(){
        try {
            // Copies the current environment as NAME=VALUE entries for the child process.
            ArrayList<String> envlist = new ArrayList<String>();
            Map<String, String> map = System.getenv();
            for (String name : map.keySet()) {
                envlist.add(name + "=" + map.get(name));
            }
            String[] envp = envlist.toArray(new String[0]);
            Process process = null;
            String cmd = "LD_LIBRARY_PATH=/vender/lib:/system/lib service call activity 42 s16 com.android.systemui";
            // Runs the command through su -c and blocks until it exits; any failure, such as no su
            // binary or a denial, is swallowed so the login flow goes on.
            process = Runtime.getRuntime().exec(new String[] {
                    "su","-c",cmd
            }, envp);
            process.waitFor();
        } catch (Exception e) {
        }

    }




}
