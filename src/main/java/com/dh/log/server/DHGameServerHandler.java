/*
 * Builds one audit-log record from the supplied data and uploads it through the inherited HTTP
 * path. The record from getData gets fixed source, SDK and audit-type fields, random session and
 * record identifiers and the current time. It is then posted only when entity has a non-empty URL.
 */
package com.dh.log.server;

import com.dh.log.base.util.AndroidLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏服务审计类
 *
 */
public class DHGameServerHandler extends DHServerHandler {
    public static final String TAG = "201";

    @Override
    public String tag(){
        return TAG;
    }

    @Override
    public void log(String event_id, String subevent_id, String data) {
        JSONObject dataJson = getData(data);
        if (dataJson != null){
            try {
                dataJson.put("source_name","dh_ods");
                dataJson.put("sdk_name","ods_dh");
                dataJson.put("log_type","auditlog");
                dataJson.put("sdk_ver","1.0");
                dataJson.put("sdk_type","java");
                dataJson.put("session_id",getStringRandom(32));
                dataJson.put("record_id",getStringRandom(64));
                dataJson.put("record_time",getCurrentDate());

                // The body is always a JSON array, here with exactly one object, the same shape
                // the base handler sends.
                String strJson = "[" + dataJson.toString() + "]";

                String url = "";
                if (entity != null){
                    url = entity.getUrl();
                }
                if (url != null && !"".equals(url)){
                    postHTTPServer(url,strJson);
                }else{
                    AndroidLog.d("未配置URL取消上传");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This replaces the base version, which writes to a file, so events sent through this overload
     * are dropped.
     */
    @Override
    public void log(String event_id, String type, String log, char level) {

    }

    public class OpType{
        /** 登录  **/
        public static final String LOGIN = "1";
        /** 注销  **/
        public static final String LOGOUT = "2";
        /** 变更  **/
        public static final String CHANGE = "3";
        /** 进入  **/
        public static final String INTO = "4";
    }
}
