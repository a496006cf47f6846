/*
 * Runs at launch to make sure the Play Asset Delivery packs FastFollow1 to FastFollowN are
 * installed before it opens the game activity named in the manifest metadata. onCreate goes
 * straight to startGame when cached flags show that this version code already installed the patch.
 * Otherwise it registers as the state listener and calls checkFastFollow, which fetches any pack
 * that has no location. State updates drive the progress bar. Once every fetched pack completes,
 * they call checkFastFollow again. When nothing is missing, readyStartGame copies each pack's
 * assets into files/dhpatch/assets, deletes the source, records the flags and starts the game.
 */
package com.dh.play.assetspack.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * onCreate registers the activity itself with the asset pack manager, so the fetch progress for
 * every pack arrives in onStateUpdate.
 */
public class AssetsPackActivity extends Activity implements AssetPackStateUpdateListener {

    static final String TAG = "DHUnion PAD";
    String assetPackName = "";
    /**
     * Expected pack names, built in onCreate from dhpatch_size; it stays null when onCreate goes
     * straight to startGame.
     */
    String[] fastFollowAssetArr = null;
    private AssetPackManager assetPackManager;
    boolean waitForWifiConfirmationShown = false;
    Context context = null;
    String versionName = "";
    int versionCode = 0;
    private DHProgressBar bar;
    private AlertDialog fetchFailedDialog;
    /**
     * Packs that the latest checkFastFollow call found without a location; the transfer and
     * completion checks compare their maps against this list.
     */
    List<String> assetPackList = new ArrayList<>();
    /**
     * Static cache of the manifest metadata, shared by every instance; getMetaData fills it only
     * while it is empty.
     */
    private static Bundle bundle = new Bundle();

    /**
     * Latest downloaded and total byte counts per pack name, which updateDownloadedProgress sums
     * across all packs.
     */
    private ConcurrentHashMap<String, Long> _downloadedSizeMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Long> _totalSizeMap = new ConcurrentHashMap<>();
    /**
     * Pack names that have reported TRANSFERRING; entries are never removed, so they carry over
     * into later checks.
     */
    private ConcurrentHashMap<String,Boolean> _transferMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String,Boolean> _completeMap = new ConcurrentHashMap<>();


    /**
     * Reads the metadata up to four times while the bundle stays empty, for example when metaData
     * is null. A missing package ends the loop at once through the catch. The bundle may then be
     * returned empty.
     */
    public static Bundle getMetaData(Context ctx){
        if(bundle.isEmpty()){
            int count = 0;
            try {
                while (bundle.isEmpty() && count < 4) {
                    ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo.metaData != null) {
                        bundle.putAll(appInfo.metaData);
                    }
                    count++;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "initMetaData: " + bundle.toString());
        }
            return bundle;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(DHResourceUtils.getLayout("activity_dh_download",this));
        context = this;
        try {
            // If the lookup fails, versionName stays "" and versionCode stays 0.
            PackageInfo packageInfo = getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int dhpatch_versionCode = 0;
        try{
            // A missing or non-numeric cached value leaves dhpatch_versionCode at 0.
            dhpatch_versionCode = Integer.parseInt(CacheManager.getString("dhpatch_versionCode"));
        }catch (Exception e){
        }
        // The patch counts as installed only for the version code that recorded it, so an app
        // update runs the pack check and the copy again.
        if("true".equals(CacheManager.getString("dhpatch_installed")) && dhpatch_versionCode == versionCode){
            startGame();
            return;
        }
        bundle = getMetaData(context);
        // Defaults to one pack when the key is absent; for example, 2 gives FastFollow1 and
        // FastFollow2.
        int dhpatch_size = bundle.getInt("dhpatch_size",1);
        DHLogJson logJson = DHLogJson.Json();
        DHLogger.d("100110::SDK_CLIENT_DHPATCH_START", "401" , logJson.log("DHPATCH START dhpatch_size : " + dhpatch_size).toJson() );
        fastFollowAssetArr = new String[dhpatch_size];
        for(int i =0;i < dhpatch_size;i++){
            fastFollowAssetArr[i] = "FastFollow" + (i + 1);
        }
        bar = findViewById(DHResourceUtils.getId("dh_flikerbar",this));
        /*** 实例化AssetPackManagerFactory类对象**/
        try {
            // The manager is created from a package context of this app; if that lookup fails, the
            // activity itself is used.
            context = createPackageContext(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assetPackManager = AssetPackManagerFactory.getInstance(context);
        // Registering before checkFastFollow makes sure the updates from any fetch it starts are
        // delivered here.
        assetPackManager.registerListener(this);
        checkFastFollow();
    }

    private void checkFastFollow(){
        // checkFastFollow is entered again from completion, the Wi-Fi confirmation and the failure
        // dialog, so the missing list is rebuilt from scratch each time.
        assetPackList.clear();
        for (String assetPackName : fastFollowAssetArr) {
            String path = getAbsoluteAssetPath(assetPackName, "");
            Log.d(TAG, assetPackName+" path:" + path);
            if(path == null){
                assetPackList.add(assetPackName);
            }

        }
        if(assetPackList.size() == 0){
            readyStartGame();
        }else{
            // The results of the fetch come through onStateUpdate, not through the returned task.
            assetPackManager.fetch(assetPackList);
        }
    }

    private void readyStartGame(){
        DHLogger.d("100119::SDK_CLIENT_DHPATCH_FINSH", "401" , DHLogJson.Json().log("DHPATCH CHECKFINSH").toJson() );
        bar.finishLoad();
        boolean copied = true;
        for (String assetPackName : fastFollowAssetArr) {
            String path = getAbsoluteAssetPath(assetPackName, "");
            Log.d(TAG, "path:" + path);
            // Every pack is copied into this same directory, and copy overwrites files, so a file
            // found in more than one pack ends up with the content of the later pack in FastFollow
            // order.
            String targetPath = "/data/data/" + this.getPackageName() + "/files/dhpatch/assets";
            Log.d(TAG, "path:" + targetPath);
            // Packs with no location are skipped and do not change copied.
            if (path != null) {
                try {
                    // A pack whose copy failed is kept, and copied again on the next launch.
                    if (copy(path, targetPath)) {
                        deleteDirectory(new File(path));
                    } else {
                        copied = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The cache flags are written only if each located pack copied; startGame runs either way.
        if (copied) {
            CacheManager.put("dhpatch_installed", "true");
            CacheManager.put("dhpatch_versionCode", versionCode + "");
        }
        System.out.println("ready start Game");
        startGame();
    }

    private void startGame(){
        bundle = getMetaData(context);
        String gameActivity = bundle.getString("launcher_activity");
        Log.d(TAG,"gameActivity:"+gameActivity);
        Class<?> gameActivityClass = null;
        try {
            // A null or unknown launcher_activity makes Class.forName throw. The class then stays
            // null, only a log line follows, and the activity stays open on the progress screen.
            gameActivityClass = Class.forName(gameActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DHLogJson logJson = DHLogJson.Json();
        DHLogger.d("100120::SDK_CLIENT_DHPATCH_STARTGAME", "401" , logJson.log("DHPATCH STARTGAME : " + gameActivity).toJson() );
        if (gameActivityClass != null) {
            Intent intent = new Intent(this, gameActivityClass);
            startActivity(intent);
            // Zero animation resources turn off the transition, and finish removes this screen
            // from the back stack.
            this.overridePendingTransition(0,0);
            this.finish();
        }else{
            Log.d(TAG,"gameActivity读取失败");
        }
    }

    //通过AssetPackLocation 获取资源路径
    private String getAbsoluteAssetPath(String packName, String relativeAssetPath) {
        AssetPackLocation packLocation = AssetPackManagerFactory.getInstance(this).getPackLocation(packName);

        if (packLocation == null) {
            //packLocation为NUll，说明该素材包尚未安装，返回“null”
            return null;
        }
        //只有在素材包存在的情况下，才可以获取assets路径
        String assetsFolderPath = packLocation.assetsPath();
        //assets目录的实际路径
        try {
            Log.d(TAG,"addAssetPath:"+assetsFolderPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the empty relative path used by callers, the result is the assets path plus a
        // trailing slash; callers only test it for null and pass it to copy.
        return assetsFolderPath + "/" + relativeAssetPath;
    }

    private float updateDownloadedProgress(AssetPackState assetPackState) {
        String packName = assetPackState.name();
        long dlBytes = assetPackState.bytesDownloaded();
        long totalBytes = assetPackState.totalBytesToDownload();
        // Each update replaces that pack's counts, so the sums cover the latest state of every
        // pack that has reported DOWNLOADING. Example: pack A at 50 of 200 bytes and pack B at 100
        // of 300 give 150 * 100.0 / 500 = 30.0, formatted as 30.00 and returned as 30.0.
        _downloadedSizeMap.put(packName,dlBytes);
        _totalSizeMap.put(packName,totalBytes);
        long totalDlBytes = 0;
        long totalTotalBytes = 0;
        Iterator<Map.Entry<String, Long>> iterator = _downloadedSizeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            totalDlBytes += entry.getValue();
        }
        iterator = _totalSizeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            totalTotalBytes += entry.getValue();
        }

        Log.d(TAG, totalDlBytes+"/"+totalTotalBytes);
        double percent = totalDlBytes * 100.0 / totalTotalBytes;
        // Locale.US keeps the decimal point so that parseFloat accepts the text
        String percentText = String.format(Locale.US, "%.2f", percent);
        // Going through the formatted text rounds the value to two decimals for the progress bar.
        return Float.parseFloat(percentText);
    }

    private void updateTransfer(AssetPackState assetPackState){
        String packName = assetPackState.name();
        _transferMap.put(packName,true);
        // The bar moves to its transfer stage once every pack in the latest missing list has
        // reported TRANSFERRING, or at once when no DOWNLOADING update was ever recorded.
        if(_transferMap.keySet().containsAll(assetPackList)){
            bar.setTransferIndex();
        }else if(_totalSizeMap.size() == 0){
            bar.setTransferIndex();
        }
    }

    private void updateCompleted(AssetPackState assetPackState){
        String packName = assetPackState.name();
        _completeMap.put(packName,true);
        // When all fetched packs are complete, the locations are checked again. Normally nothing
        // is missing, so the game starts. Packs completed for an earlier check stay in the map.
        if(_completeMap.keySet().containsAll(assetPackList)){
            checkFastFollow();
        }
    }


    /**
     * asset模块状态更新回调方法
     *
     * @param assetPackState 当前回调asset状态
     */
    @Override
    public void onStateUpdate(AssetPackState assetPackState) {
        //Pending：准备中，此时等待条件或重试尝试算是开始。
        if (assetPackState.status() == AssetPackStatus.PENDING) {
            Log.i(TAG, "Pending");
        }
        //Downloading：下载中，下载的比特将指示资产的规模和进展。
        //此时可以根据dlBytes/totalBytes计算出当前下载进度百分比，然后通知UI更新下载进度
        else if (assetPackState.status() == AssetPackStatus.DOWNLOADING) {
            float percent = updateDownloadedProgress(assetPackState);
            bar.setProgress(percent);
            Log.i(TAG, "PercentDone="+percent);

        }
        //Transferring：传输中，下载完成并进入最后的安装步骤
        else if (assetPackState.status() == AssetPackStatus.TRANSFERRING) {
            Log.i(TAG, " 100% downloaded and assets are being transferred.");
            updateTransfer(assetPackState);
        }
        //Completed：完成，asset已下载完成，可以使用asset
        else if (assetPackState.status() == AssetPackStatus.COMPLETED) {
            Log.i(TAG, " Asset pack is ready to use. Start the game.");
            updateCompleted(assetPackState);
        }
        //Failed：失败
        else if (assetPackState.status() == AssetPackStatus.FAILED) {
            // A failure and a cancellation both open the same retry dialog.
            Log.e(TAG, assetPackState.errorCode() + "");
            showFetchFailed();
        }
        //Cancelled：取消
        else if (assetPackState.status() == AssetPackStatus.CANCELED) {
            Log.e(TAG, "download canceled");
            showFetchFailed();
        }
        // WAITING_FOR_WIFI：等待wifi，设备中已设置只可在wifi网络下下载游戏资源，
        // 此时需先提示玩家为“仅wifi环境下可用”
        //状态回调 AssetPackStatus.WAITING_FOR_WIFI
        else if (assetPackState.status() == AssetPackStatus.WAITING_FOR_WIFI) {
            // The flag stops later WAITING_FOR_WIFI updates from opening the confirmation again
            // while one is pending; it is set right after the request, before the user answers.
            if (!waitForWifiConfirmationShown) {
                // 显示「等待Wi-Fi」界面并回调当前onStateUpdate
                DHLogger.d("000000::SDK_CLIENT_DHPATCH_WAITING_FOR_WIFI", "401" , DHLogJson.Json().log("DHPATCH WAITING_FOR_WIFI").toJson() );
                assetPackManager.showCellularDataConfirmation(this)
                        .addOnSuccessListener(
                                new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer resultCode) {
                                        if (resultCode.intValue() == Activity.RESULT_OK) {
                                            // Only acceptance clears the flag and reruns the
                                            // check, which fetches the packs that are still
                                            // missing. After a refusal the flag stays set, so the
                                            // confirmation is not offered again in this activity.
                                            waitForWifiConfirmationShown = false;
                                            // PAD 使用流量下载资源包，或UI弹框确认使用流量下载计费，或询问用户是否使用流量下载
                                            // The confirmation dialog has been accepted.
                                            Log.d(TAG, "Confirmation dialog has been accepted.");
                                            //在用户点确认后跳转onStateUpdate，状态回调 AssetPackStatus.DOWNLOADING
                                            DHLogger.d("000000::SDK_CLIENT_DHPATCH_WAITING_FOR_WIFI_RESULT_OK", "401" , DHLogJson.Json().log("DHPATCH WAITING_FOR_WIFI").toJson() );
                                            checkFastFollow();
                                        } else if (resultCode.intValue() == Activity.RESULT_CANCELED) {
                                            // 从用户点取消后跳转onStateUpdate，状态回调 AssetPackStatus.WAITING_FOR_WIFI
                                            Log.d(TAG, "Confirmation dialog has been denied by the user.");
                                            DHLogger.d("000000::SDK_CLIENT_DHPATCH_WAITING_FOR_WIFI_RESULT_CANCELED", "401" , DHLogJson.Json().log("DHPATCH WAITING_FOR_WIFI").toJson() );
                                        }
                                    }
                                });
                waitForWifiConfirmationShown = true;
            }
        }
    }

    /**
     * Tells the user that a pack could not be fetched; "Try again" checks the packs again, which
     * fetches the missing ones.
     */
    private void showFetchFailed() {
        // Repeated FAILED or CANCELED updates reuse the dialog already showing instead of stacking
        // new ones; setCancelable(false) leaves the button as the only way out.
        if (fetchFailedDialog == null || !fetchFailedDialog.isShowing()) {
            fetchFailedDialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(DHResourceUtils.getString("dh_patch_failed", this))
                    .setPositiveButton(DHResourceUtils.getString("dh_next", this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkFastFollow();
                        }
                    }).show();
        }
    }

    /**
     * Deletes the children first because File.delete fails on a non-empty directory. When
     * listFiles returns null, the directory is left in place. Delete results and exceptions are
     * ignored.
     */
    public static void deleteDirectory(File directory){
        try {
            if(directory.isFile()){
                directory.delete();
            }else{
                File[] files = directory.listFiles();
                if(files != null){
                    for(File file : files){
                        deleteDirectory(file);
                    }
                    directory.delete();
                }
            }
        }catch(Exception e){

        }
    }
    /**
     * Copies the top level of oldPath into newPath and overwrites existing files. If oldPath
     * cannot be listed, list returns null and the resulting exception is caught here.
     * @return false if the copy failed part-way
     */
    public static boolean copy(String oldPath, String newPath) {
        try {
            File newFile = new File(newPath);
            // mkdirs also creates missing parents, such as files/dhpatch/assets on the first copy.
            newFile.mkdirs();
            File file = new File(oldPath);
            String[] fileNames = file.list();
            // Subdirectories are copied recursively through copyDirectory. Any exception thrown
            // there ends the loop, and copy returns false, keeping whatever was already copied.
            for (int i = 0; i < fileNames.length; i++) {
                File child = new File(oldPath + File.separator + fileNames[i]);
                if (child.isFile()) {
                    copyFile(new File(oldPath + File.separator + fileNames[i]),
                            new File(newPath + File.separator + fileNames[i]));
                }
                if (child.isDirectory()) {// 如果是文件夹
                    String oldChildPath = oldPath + File.separator + fileNames[i];
                    String newChildPath = newPath + File.separator + fileNames[i];
                    copyDirectory(oldChildPath, newChildPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void copyFile(File oldFile, File newFile) throws IOException {
        // FileOutputStream truncates an existing target, so files are overwritten; the data moves
        // through a 5 KB buffer.
        FileInputStream in = new FileInputStream(oldFile);
        BufferedInputStream inBuff = new BufferedInputStream(in);
        FileOutputStream out = new FileOutputStream(newFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(out);
        byte[] buffer = new byte[1024 * 5];
        int len;
        while ((len = inBuff.read(buffer)) != -1) {
            outBuff.write(buffer, 0, len);
        }
        // 刷新此缓冲的输出流
        outBuff.flush();
        // 关闭流
        inBuff.close();
        // Closing the buffered streams also closes the file streams they wrap; the later close
        // calls on out and in do nothing more.
        outBuff.close();
        out.close();
        in.close();
    }
    public static void copyDirectory(String oldPath, String newPath) throws IOException {
        new File(newPath).mkdirs();
        // A null listing, such as for an unreadable directory, throws NullPointerException at
        // files.length; the exception reaches copy.
        File[] files = new File(oldPath).listFiles();
        for(int i = 0;i < files.length;i++){
            if(files[i].isFile()){
                File oldFile = files[i];
                File newFile = new File(new File(newPath).getAbsolutePath() + File.separator + files[i].getName())
                        ;
                copyFile(oldFile,newFile);
            }
            if(files[i].isDirectory()){
                // Child paths here use "/" rather than File.separator, which are the same on
                // Android.
                String oldChildPath = oldPath + "/" + files[i].getName();
                String newChildPath = newPath + "/" + files[i].getName();
                copyDirectory(oldChildPath, newChildPath);
            }
        }
    }
}
