/*
 * Handles every DH SDK result: it records init state and login account fields, starts login after
 * a successful init once the client is ready, and tracks the init funnel steps. Results other than
 * a login without an account id are passed to the script's NativeMgr.backCall on the game thread.
 * Their raw data is escaped first so that it can sit inside a single-quoted JS literal.
 */
package com.renberex.jialulu.game;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DHSDKCallback implements IDHSDKCallback {
    /**
     * Set from each REQ_INIT result; MainActivity.onBackPressed reads it to choose between SDK
     * exit and a normal back press.
     */
    public static boolean isInit;
    public static String uid="";

    public static String uname = "";
    public void setUILog(Activity activity, TextView textView) {
        this.mActivity = activity;
        this.mTv = textView;
    }
    private Activity mActivity;
    private TextView mTv;




    @Override
    public void onDHSDKResult(int requestCode, int resultCode, String data) {
        try{
            Log.d("","Code:"+requestCode+";"+"Ok: "+resultCode+";"+"d:"+data);
            JSONObject msg = DHJsonUtils.fromJson(data);
            // Every result is forwarded, except a login without an account id
            boolean sendToTs = true;
            if (DHSDKConst.REQ_LOGIN == requestCode) {
                    sendToTs = false;
                    // A failed or cancelled login has no JSON data or no "accountid", and is not
                    // forwarded.
                    String accountId = msg == null ? "" : msg.optString("accountid");
                    if(accountId!=null && !accountId.isEmpty()){
                        MyReflex.accountId = accountId;
                        MyReflex.account = msg.optString("account");
                        // closeBar runs a root command and waits for it, so this callback's thread
                        // blocks until that command ends.
                        MainActivity.ins.closeBar();
                        sendToTs=true;
                    }

            }
            else if (DHSDKConst.REQ_INIT == requestCode) {
                // Both flags become true only when resultCode is RET_OK; any other code clears
                // them.
                isInit = MyReflex.isDHInit = resultCode==DHSDKConst.RET_OK;
                Log.d("","clientInit: "+MyReflex.clientInit);
                // Login is started only when the client is already initialized, and it runs on
                // MainActivity's UI thread.
                if(MyReflex.clientInit){
                    MainActivity.ins.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DHSDKHelper.getInstance().getPlatform().login(MainActivity.ins,MainActivity.ins.mCallback);
                        }
                    });
                }
                TrackingClass.ins().funnelTrack("211001::GAME_CLIENT_INIT_END","d","init game");
                // The end step is tracked for every init result; RET_FAIL adds the error step.
                if (resultCode == DHSDKConst.RET_FAIL) {
                    TrackingClass.ins().funnelTrack("211002::GAME_CLIENT_INIT_ERR","e","init fail");
                }
            }
            if(sendToTs){
                this.callTs(requestCode,resultCode,data);
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    public void callTs(final Integer callType, final Integer resultCode, final String dataStr){
        // Results that arrive before the client is initialized are dropped here, not queued.
        if(!MyReflex.clientInit){
            return;
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                    // With callType 1, resultCode 0 and data {"a":"b'c"}, this evaluates
                    // NativeMgr.backCall('1','0','{\"a\":\"b\'c\"}').
                    CocosJavascriptJavaBridge.evalString(String.format("NativeMgr.backCall('%s','%s','%s')", callType,resultCode,escapeJsString(dataStr)));
            };
        });

    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return "null";
        }
        // Sets 16 extra characters of starting capacity for the escapes.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
