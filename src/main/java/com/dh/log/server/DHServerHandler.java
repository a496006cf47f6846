/*
 * Base server-side log handler that either appends text lines to a local file or posts JSON
 * records to a configured URL. The four-argument log calls the two-argument log(log, level) and
 * then writes a timestamped line through FileUtils. The three-argument log adds random
 * identifiers, time fields and a Base64-encoded copy of the record's log field to the record from
 * getData, then sends it through postHTTPServer. postHTTPServer gzips the body and retries on the
 * calling thread. getStringRandom and getCurrentDate are helpers that subclasses also use.
 */
package com.dh.log.server;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.util.AndroidLog;
import com.dh.log.server.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DHServerHandler extends DHBaseHandler {
    public static final String TAG = ServerType.LOCAL;

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void log(String event_id, String type, String log, char level) {
        // The text goes to the two-argument overload first, then to the file; the type argument is
        // not used on this path.
        log(log,level);
        logHandler(event_id,log,level);
    }

    /**
     * 存储文件
     * @param event_id tag的类别
     * @param log log信息
     * @param level 等级
     */
    private void logHandler(String event_id,String log,char level){
        // The pattern puts two spaces between date and time and a trailing space, and the line
        // then continues with " : event_id: log".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        str += " : " + event_id + ": " + log;
        // entity is dereferenced directly here for the target directory, so it must be set before
        // this path runs.
        FileUtils.writeLog(entity.getFileDirectory(),str,event_id, level);
    }

    public String getCurrentDate() {
        // Local time with milliseconds after a colon, so seven milliseconds past 12:05:09 formats
        // as 12:05:09:007; the upload uses it as client_time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return df.format(new Date());
    }

    @Override
    public void log(String event_id, String subevent_id,String data) {
        // A null result from getData skips the upload without any message.
        JSONObject dataJson = getData(data);
        if (dataJson != null){
            try {
                dataJson.put("source_name","dh_ods");
                dataJson.put("sdk_name","ods_dh");
                dataJson.put("session_id",getStringRandom(32));
                dataJson.put("record_id",getStringRandom(64));
                dataJson.put("timestamp",System.currentTimeMillis() + "");
                dataJson.put("client_time",getCurrentDate());
                dataJson.put("log_id",getStringRandom(64));
                // Whatever subevent_id was passed in, the record always carries the constant "0".
                dataJson.put("subevent_id","0");
                dataJson.put("log_type","debug");
                dataJson.put("event_id",event_id);
                // getString throws JSONException when the record has no log field; the catch below
                // then stops the upload.
                String strLog = dataJson.getString("log");
                dataJson.remove("log");

                // The bytes come from the platform default charset, and the Base64 output is plain
                // ASCII, so "ab" becomes "YWI=".
                strLog = new String(Base64.getEncoder().encode(strLog.getBytes()),"UTF-8");

                dataJson.put("log",strLog);
                String strJson = "[" + dataJson.toString() + "]";

                String url = "";
                if (entity != null){
                    url = entity.getUrl();
                }
                // A null or empty URL only logs a debug message, and the record is not kept for
                // later.
                if (url != null && !"".equals(url)){
                    postHTTPServer(url,strJson);
                }else{
                    AndroidLog.d("未配置URL取消上传");
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void postHTTPServer(final String url,final String json){
        // The retry chain starts with zero failures, and the call returns only after a success or
        // after the retries run out.
        tryPostHTTPServer(url,json,0);
    }

    /**
     * failures counts failed attempts, starting at 0. Every failure sleeps 10 s, and another
     * attempt is made while failures < 4. That gives at most 4 tries and about 40 s of blocking on
     * the calling thread.
     */
    private void tryPostHTTPServer(final String url, final String json, int failures) {
        HttpURLConnection conn = null;
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole JSON is compressed in memory first, so its exact byte length can be sent
            // as Content-Length.
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(json.getBytes(Charset.forName("UTF-8")));
            gos.finish();

            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/" + "json; charset=UTF-8");
            conn.setRequestProperty("Charset","UTF-8");
            conn.setRequestProperty("Content-Encoding","gzip");
            conn.setRequestProperty("Accept-Encoding","gzip");
            // Connecting may take up to 60 s, but reading the response is limited to 2 s; a read
            // timeout raises IOException and counts as a failure.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(2000);
            conn.setRequestProperty("Content-Length",String.valueOf(baos.toByteArray().length));
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(baos.toByteArray());
            out.flush();
            out.close();
            // Only 200 counts as success; every other code, including other 2xx codes, goes to the
            // retry branch.
            int respCode = conn.getResponseCode();

            switch (respCode){
                case HttpURLConnection.HTTP_OK:{
                    System.out.println("post success data " + json);
                    break;
                }
                default:{
                    failures++;
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (failures < 4){
                        // Each retry is a nested call that opens its own connection; this frame's
                        // connection is disconnected in finally only after the nested call
                        // returns.
                        tryPostHTTPServer(url,json,failures);
                    }
                    System.out.println("post failed " + json);
                }
            }
        }catch(MalformedURLException e){

        }catch(IOException e){
            // Network errors, timeouts included, use the same counter and 10 s wait as non-200
            // responses but print no failure line.
            failures++;
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ee) {
                ee.printStackTrace();
            }
            if (failures < 4){
                tryPostHTTPServer(url,json,failures);
            }
        }finally {
            if (conn != null){
                conn.disconnect();
            }
        }
    }

    public String getStringRandom(int length) {

        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // Each character is a letter or a digit with equal odds, and letters are upper- or
            // lower-case with equal odds; temp 97 plus nextInt 2 gives 'c'.
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)){
                int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val +=(char)(temp + random.nextInt(26));
            } else if("num".equalsIgnoreCase(charOrNum)){
                val += String.valueOf(random.nextInt(10));
            }
        }
        // A length of 0 or less returns an empty string because the loop never runs.
        return val;
    }

    public class ServerType{
        public static final String LOCAL = "301";
    }
}
