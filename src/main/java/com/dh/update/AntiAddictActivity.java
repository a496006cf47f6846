/*
 * Full-screen host for an alert that cannot be cancelled, telling a player identified as a minor
 * that play is not allowed at the current time; DHHeartbeatManager starts it when it ends a
 * session.
 */
package com.dh.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.dh.framework.utils.DHResourceUtils;

public class AntiAddictActivity extends Activity {

    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DHResourceUtils.getLayout("dh_antiaddict_activity", this));

        String msg = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》"
                + "《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》,"
                + "未成年玩家仅可在周五、周六、周日及法定节假日的20时至21时登录游戏。"
                + "您已被认证为未成年玩家,当前时间无法游戏。";

        alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("防沉迷提醒")
                .setMessage(msg)
                .setCancelable(false)
                .create();

        alert.show();

    }

    @Override
    protected void onDestroy() {
        // The user cannot close the dialog, so it lives as long as this activity and is dismissed
        // here with it.
        alert.dismiss();
        super.onDestroy();
    }

}
