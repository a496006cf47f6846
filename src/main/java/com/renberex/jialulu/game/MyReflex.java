/*
 * Static bridge between the Cocos game script and the DH SDK. Each public method takes plain
 * values or a JSON string from the script side, builds the SDK's parameter map or plugin string,
 * and posts the SDK call to the UI thread of the activity held in MainActivity.ins. Most results
 * go to that activity's shared mCallback rather than back to the caller, and callTs is the way
 * back into script, evaluating NativeMgr.backCall on the game thread. Static fields carry state
 * across calls: doLogin sets clientInit, which gates callTs; isDHInit decides whether doLogin
 * really logs in; and accountId goes into every pay request.
 */
package com.renberex.jialulu.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReflex {
  public static String account = "";
  /**
   * Sent as "uid" in each doPay request. No method in this class assigns it, so it holds whatever
   * was stored from outside, or the empty string.
   */
  public static String accountId = "";
  /**
   * Read only by doLogin. While false, doLogin still marks the client ready but issues no SDK
   * login.
   */
  public static boolean isDHInit = false;
  /**
   * Holds the flag from the most recent querySKU call; each call overwrites it before the query
   * starts.
   */
  public static boolean isPay = false;
  /**
   * Gate for callTs. Until doLogin has run, every callTs result is dropped. Nothing in this class
   * resets it.
   */
  public static boolean clientInit = false;
  public static int lbLoadProgress = 0;

  //登录
  public static void doLogin() {
    // Set before the isDHInit check, so later callTs results reach script even when no login call
    // is made here.
    clientInit = true;
    Log.d("", "login: " + isDHInit);
    if (isDHInit) {
      // The SDK call is posted to the activity's UI thread, so this method returns at once and the
      // outcome arrives later through mCallback.
      MainActivity.ins.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          DHSDKHelper.getInstance().getPlatform().login(MainActivity.ins, MainActivity.ins.mCallback);
        }
      });
    }
  }

  //绑定账号
  public static void doLink() {
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getPlatform().link(MainActivity.ins, MainActivity.ins.mCallback);
      }
    });
  }

  //按key查询SDK信息, dev_uuid为空时取本地保存的值
  public static String queryDHInfoByKey(String key) {
    // The query result is returned as is, possibly null, for any key other than dev_uuid. Because
    // the check below calls key.equals, a null key throws NullPointerException.
    String result = DHSDKHelper.query(key);
    if (key.equals("dev_uuid")) {
      // Fallback for dev_uuid only: a null or empty SDK value is replaced by the "isFirst" string
      // in the "PersonData" preferences, which is itself empty when never saved.
      if (result == null || result.equals("")) {
        SharedPreferences preferences = MainActivity.ins.getSharedPreferences("PersonData", 0);
        result = preferences.getString("isFirst", "");
      }
    }
    return result;
  }

  //获取商品列表
  public static void querySKU(String skuId, boolean _isPay) {
    isPay = _isPay;
    // The SDK takes a list, so the single id is wrapped in a one-element list.
    final List<String> skuIds = new ArrayList<>();
    skuIds.add(skuId);
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getPlatform().querySkus(MainActivity.ins, skuIds, MainActivity.ins.mCallback);
      }
    });
  }

  //分享
  public static void doShare(String data) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);
    // shareType arrives as numeric text and is used as an ordinal into ShareEnum.values(), so "0"
    // selects the first constant. Text that is not a number throws NumberFormatException, and an
    // out-of-range number throws ArrayIndexOutOfBoundsException, before any SDK call.
    int shareType = Integer.parseInt(object.getString("shareType"));
    ShareEnum type = ShareEnum.values()[shareType];
    switch (type) {
      case links:
        //分享链接
        final Map<String, String> link = new HashMap<>();
        // Each getString throws JSONException for a missing key. That happens here on the calling
        // thread, so nothing is posted when a field is absent.
        link.put("contentURL", object.getString("shareUrl"));
        link.put("contentTitle", object.getString("shareTitle"));
        link.put("imageURL", object.getString("imageURL"));
        link.put("contentDescription", object.getString("contentDesc"));

        MainActivity.ins.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DHSDKHelper.getInstance().getShare().shareLinks(MainActivity.ins, link, MainActivity.ins.mCallback);
          }
        });
        break;
      case photo:
        //分享图片
        Map<String, Object> photo = new HashMap<>();
        // iconPath is appended directly to the external storage root, so it must begin with a
        // separator: "/img/a.png" gives root + "/img/a.png".
        String path = Environment.getExternalStorageDirectory().getPath() + object.getString("iconPath");
        File file = new File(path);
        Uri url = Uri.fromFile(file);
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, and
        // that null is what goes into the map.
        photo.put("bitmap", BitmapFactory.decodeFile(path));
        photo.put("text", object.getString("contentDesc"));

        MainActivity.ins.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DHSDKHelper.getInstance().getShare().sharePhoto(MainActivity.ins, photo, MainActivity.ins.mCallback);
          }
        });
        break;
      case invites:
        //好友邀请
        Map<String, String> invite = new HashMap<>();
        invite.put("title", object.getString("shareTitle"));
        invite.put("msg", object.getString("contentDesc"));
        invite.put("memo", object.getString("memoStr"));
        invite.put("areaId", object.getString("areaId"));
        MainActivity.ins.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DHSDKHelper.getInstance().getShare().gameInvite(MainActivity.ins, invite, MainActivity.ins.mCallback);
          }
        });
        break;
      case bestowal:
        //好友赠送邀请
        HashMap<String, String> bestowal = new HashMap<>();
        bestowal.put("title", object.getString("shareTitle"));
        bestowal.put("msg", object.getString("contentDesc"));
        bestowal.put("memo", object.getString("memoStr"));
        bestowal.put("areaId", object.getString("areaId"));
        bestowal.put("friendids", object.getString("friendids"));
        int siftNum = Integer.parseInt(object.getString("siftAppUser"));
        // siftAppUser "1" adds filter app_non_user and "2" adds app_users; any other number leaves
        // the filter key out.
        if (siftNum == 1) {
          bestowal.put("filter", "app_non_user");
        } else if (siftNum == 2) {
          bestowal.put("filter", "app_users");
        }
        MainActivity.ins.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DHSDKHelper.getInstance().getShare().gameInviteBestowal(MainActivity.ins, bestowal, MainActivity.ins.mCallback);
          }
        });
        break;
      case like:
        MainActivity.ins.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Unlike the other branches, these fields are read inside the UI runnable. A missing
            // objectId or objectType therefore fails on the UI thread as a RuntimeException
            // instead of reaching doShare's caller as a JSONException.
            try {
              DHSDKHelper.getInstance().getShare().like(MainActivity.ins, object.getString("objectId"), Integer.parseInt(object.getString("objectType")), MainActivity.ins.mCallback);
            } catch (JSONException e) {
              throw new RuntimeException(e);
            }
          }
        });
        break;
    }
  }

  //支付
  public static void doPay(String data) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);
    // Script keys are renamed for the SDK: productId becomes proId, buyNum becomes proNum,
    // roleName becomes uname, rat becomes rate, memoId becomes memo. If any of the ten fields is
    // missing, JSONException is thrown before anything is sent.
    Map<String, String> payParams = new HashMap<>(11);
    payParams.put("uid", accountId);
    payParams.put("proId", object.getString("productId"));
    payParams.put("price", object.getString("price"));
    payParams.put("proNum", object.getString("buyNum"));
    payParams.put("roleId", object.getString("roleId"));
    payParams.put("uname", object.getString("roleName"));
    payParams.put("areaId", object.getString("areaId"));
    payParams.put("proName", object.getString("proName"));
    payParams.put("rate", object.getString("rat"));
    payParams.put("memo", object.getString("memoId"));
    payParams.put("currency", object.getString("currency"));
    // The map is serialized to one JSON string, because pay takes a string. The log line below
    // prints it in full, including uid.
    final String payInfo = DHJsonUtils.toJson(payParams);
    Log.d("--------支付", "payInfo: " + payInfo);
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getPlatform().pay(MainActivity.ins, payInfo, MainActivity.ins.mCallback);
      }
    });
  }


  //激励广告: 先查询能否播放, 可播放时再播放
  public static void doLookAdv(final String placement_id, final int advType) {
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The readiness check gets its own callback instead of mCallback, so only playAd's outcome
        // goes to the shared handler.
        DHSDKHelper.getInstance().getAd().couldPlayAd(MainActivity.ins, placement_id, advType, new IDHSDKCallback() {
          @Override
          public void onDHSDKResult(int requestCode, int resultCode, String result) {
            // playAd is called only when the query reports REQ_AD_READY with RET_OK. Any other
            // result ends the flow here and nothing is reported back.
            if (requestCode == DHSDKConst.REQ_AD_READY) {
              if (resultCode == DHSDKConst.RET_OK) {
                DHSDKHelper.getInstance().getAd().playAd(MainActivity.ins, placement_id, advType, MainActivity.ins.mCallback);
              }
            }
          }
        });
      }
    });
  }

  //客服
  public static void doService(int level, String nick, String roleId) {
    HashMap<String, Object> customData = new HashMap<>();
    customData.put("nick", nick);
    // level is boxed to Integer, which is why this map's values are typed Object.
    customData.put("level", level);
    customData.put("role_id", roleId);
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getFaq().showFaqs(MainActivity.ins, customData);
      }
    });
  }

  //公告
  public static void showDHNotice() {
    final String param = DHPluginParam.Builder()
      .put("plugin_type", "notice")
      .put("unionsdk_type", "faq")
      .put("event_type", "notice")
      .toString();
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().exec(MainActivity.ins, param, new IDHSDKCallback() {
          @Override
          public void onDHSDKResult(int requestCode, int resultCode, String msg) {
            // Only success is logged; a failed notice produces no output and nothing reaches
            // script.
            if (resultCode == DHSDKConst.RET_OK) {
              com.dh.logsdk.log.Log.d("success");
            }
          }
        });
      }
    });
  }

  //调查问卷
  public static void questionary(String data) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);

    // The survey fields are serialized first and then embedded as the "jsonstring" text of the
    // outer plugin parameter. roleId is sent twice, as role_id and as field1.
    String jsonstring = DHPluginParam.Builder()
      .put("nick", object.getString("nick"))
      .put("role_id", object.getString("roleId"))
      .put("level", object.getString("level"))
      .put("area_id", object.getString("areaId"))
      .put("server_id", object.getString("serverId"))
      .put("survey_id", object.getString("surveyId"))
      .put("field1", object.getString("roleId"))
      .toString();

    final String param = DHPluginParam.Builder()
      .put("plugin_type", "tools")
      .put("unionsdk_type", "platform")
      .put("event_type", "showWebviewByKey")
      .put("event_key", "questionnaire")
      .put("jsonstring", jsonstring)
      .toString();
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().exec(MainActivity.ins, param, new IDHSDKCallback() {
          @Override
          public void onDHSDKResult(int requestCode, int resultCode, String result) {
            com.dh.logsdk.log.Log.d(result);
          }
        });

      }
    });
  }

  //Mtr 调用
  public static void mtrSurvey(String data) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);

    // appid is sent empty; areaid, uid and host must be in data or JSONException is thrown before
    // posting.
    String jsonstring = DHPluginParam.Builder()
      .put("appid", "")
      .put("areaid", object.getString("areaid"))
      .put("uid", object.getString("uid"))
      .put("host", object.getString("host"))
      .toString();

    final String param = DHPluginParam.Builder()
      .put("plugin_type", "tools")
      .put("unionsdk_type", "platform")
      .put("event_type", "mtr")
      .put("event_key", "")
      .put("jsonstring", jsonstring)
      .toString();
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().exec(MainActivity.ins, param, new IDHSDKCallback() {
          @Override
          public void onDHSDKResult(int requestCode, int resultCode, String result) {
            // The raw SDK result is only logged, whatever the result code.
            com.dh.logsdk.log.Log.d(result);
          }
        });

      }
    });
  }

  //只构造示例埋点参数, 不做上报
  public static void trackEvent(TrackEnum type, String key) {
    Map<String, String> eventParam = new HashMap<String, String>();
    Map<String, Object> param = new HashMap<String, Object>();
    // Both maps are locals and are discarded on return, and a type other than guild or button
    // leaves them empty.
    switch (type) {
      case guild:
        eventParam.put("track_platform", "renberex");
        eventParam.put("zid", "1");
        eventParam.put("sid", "1");
        eventParam.put("role_id", "7812312");
        eventParam.put("step_id", "10000");
        eventParam.put("step_state", "2");
        eventParam.put("step_type", "pvp");
        eventParam.put("role_level", "10");
        eventParam.put("vip_level", "10");
        eventParam.put("step_param", "H001");
        eventParam.put("extend_param_json", "{\"kills\":\"10\",\"deaths\":\"2\",\"assistant\":\"3\"}");
        param.put("eventName", "guild");
        break;
      case button:
        eventParam.put("track_platform", "renberex");
        eventParam.put("button_id", "match_001");//button ID
        eventParam.put("button_type", "match"); //按钮的类型
        eventParam.put("page_id", "main_page"); //按钮所在页面
        eventParam.put("opt_param", "10");//--按钮操作参数
        eventParam.put("zid", "1");
        eventParam.put("sid", "1");
        eventParam.put("role_id", "7812312");
        eventParam.put("extend_param_json", "{\"online_durt_tot\":\"12020\"}");
        param.put("eventName", "button");
        break;
    }
  }

  //按钮埋点
  public static void buttonTrack(String data) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);
    final Map<String, Object> eventParam = new HashMap<String, Object>();
    // The fixed keys are put first, and then every key from data is copied over them. A data key
    // named track_platform or log_type therefore replaces the fixed value.
    eventParam.put("track_platform", "renberex");//平台宏
    eventParam.put("log_type", "button");//功能埋点
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      // getString coerces non-string JSON values to text, so numbers and nested objects are sent
      // as strings.
      eventParam.put(key, object.getString(key));
    }
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getAnalysis().trackEvent(MainActivity.ins, "button", eventParam);
      }
    });
  }

  //漏斗埋点
  public static void funnelTrack(String data) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);
    final String eventId = object.getString("eventId");
    String logLv = object.getString("logLv");//日志等级
    String log = object.getString("log");//日志内容

    // The local tracker runs first and synchronously; if it throws, the SDK event below is never
    // posted.
    TrackingClass.ins().funnelTrack(eventId, logLv, log);

    final Map<String, Object> eventParam = new HashMap<String, Object>();
    eventParam.put("track_platform", "log");
    eventParam.put("log", log);
    eventParam.put("log_level", logLv);
    // A constant key/value pair is attached to every funnel event.
    eventParam.put("key", "value");
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getAnalysis().trackEvent(MainActivity.ins, eventId, eventParam);
      }
    });
  }

  //谷歌应用内评论
  public static void inGoogleEvaluate() {
    final String param = DHPluginParam.Builder()

      .put("plugin_type", "google")
      .put("unionsdk_type", "platform")
      .put("event_type", "review")

      .toString();
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The review result is ignored, so script learns nothing about whether the review was
        // shown.
        DHSDKHelper.getInstance().exec(MainActivity.ins, param, new IDHSDKCallback() {
          @Override
          public void onDHSDKResult(int requestCode, int resultCode, String result) {
          }
        });
      }
    });
  }

  public static void logout() {
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().getPlatform().logout(MainActivity.ins, MainActivity.ins.mCallback);
      }
    });
  }

  public static void setGameUserInfo(String data, String eventType) throws JSONException {
    JSONObject object = DHJsonUtils.fromJson(data);
    Map<String, String> userInfo = new HashMap<>();
    userInfo.put("areaId", object.getString("areaId"));
    userInfo.put("areaName", object.getString("areaName"));
    userInfo.put("roleId", object.getString("roleId"));
    userInfo.put("roleName", object.getString("roleName"));
    userInfo.put("roleLevel", object.getString("roleLevel"));
    userInfo.put("roleVipLevel", object.getString("roleVipLevel"));
    // The script's guildId is sent as userGuild; the other keys keep their names.
    userInfo.put("userGuild", object.getString("guildId"));
    userInfo.put("roleBalance", object.getString("roleBalance"));
    userInfo.put("roleCTime", object.getString("roleCTime"));
    final String info = DHJsonUtils.toJson(userInfo);
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // eventType is passed through unchanged, so the caller chooses which SDK user-info event
        // this is.
        DHSDKHelper.getInstance().getPlatform().setGameUserInfo(MainActivity.ins, eventType, info);
      }
    });
  }

  /**
   * 复制到粘贴板
   * @param content 要复制的文本
   * @return 是否复制成功
   */
  public static boolean copyToClipboard(String content) {
    // Returns false only when the clipboard service is unavailable. A true result means
    // setPrimaryClip was called, not that the copy was checked.
    ClipboardManager clipboardManager = (ClipboardManager) MainActivity.ins.getSystemService(MainActivity.ins.CLIPBOARD_SERVICE);
    if (clipboardManager != null) {
        ClipData clip = ClipData.newPlainText("text", content);
        clipboardManager.setPrimaryClip(clip);
        return true;
    }
    return false;
  }

  /**
   * 震动
   * @param milliseconds 震动时长(毫秒)
   */
  public static void vibrate(int milliseconds) {
    Vibrator vibrator = (Vibrator) MainActivity.ins.getSystemService(MainActivity.ins.VIBRATOR_SERVICE);
    // Devices without a vibration motor are skipped silently. The int duration widens to the long
    // taken by vibrate.
    if (vibrator.hasVibrator()) {
      vibrator.vibrate(milliseconds);
    }
  }

  /**
   * 切换账号
   */
  public static void switchAccount () {
    // The channel name reported by the SDK is used as plugin_type, so the switch request goes to
    // the plugin of the current channel.
    String platformName = DHSDKHelper.query("dh_channelName");
    final String param = DHPluginParam.Builder()
      .put("plugin_type", platformName)
      .put("unionsdk_type", "platform")
      .put("event_type", "switchAccount")
      .toString();
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().exec(MainActivity.ins, param, MainActivity.ins.mCallback);
      }
    });
  }

  /**
   * 注销账号
   */
  public static void logoutAccount () {
    final String param = DHPluginParam.Builder()
      .put("plugin_type", "tools")
      .put("unionsdk_type", "platform")
      .put("event_type", "destroyAccount")
      .toString();
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DHSDKHelper.getInstance().exec(MainActivity.ins, param, MainActivity.ins.mCallback );
      }
    });
  }

  public static void doJumpWeb(String url) {
    // Uri.parse does not validate the text, so a malformed url still builds an Intent and is
    // caught only by the handler check below.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // 检查是否有可以处理该 Intent 的应用
    final boolean hasBrowserInstalled = MainActivity.ins.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    // When no activity can handle the Intent, the failure is only logged and the caller gets no
    // signal. startActivity runs on the calling thread; it is not posted to the UI thread.
    if (hasBrowserInstalled) {
      // 启动浏览器
      MainActivity.ins.startActivity(intent);
    } else {
      Log.d("-----------", "doJumpWeb: 未安装浏览器");
    }
  }

  public static void hideImageView () {
    MainActivity.ins.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.d("ImageView", "hide");
        // INVISIBLE hides the image but keeps its layout space, unlike GONE.
        MainActivity.ins.imageView.setVisibility(View.INVISIBLE); // 隐藏图片
     
      }
    });
    
  }
  
  public static String getDevLanguage(){
    // Returns the language code of the default locale, for example "en" or "zh".
    String language = Locale.getDefault().getLanguage(); // 获取安卓系统语言代码
    Log.d("设备语言", language);
    return language;
  }

  public static String getDevLanguageTag(){
    // Despite the method name, this returns the country code of the default locale, for example
    // "CN", and it is empty when the locale has no country.
    String languageCode = Locale.getDefault().getCountry(); // 获取国家码
    Log.d("设备语言tag", languageCode);
    return languageCode;
  }

  public static void callTs(final Integer callType, final Integer resultCode, final String dataStr) {
    // Results produced before doLogin has run are dropped without any notice.
    if (!clientInit) {
      return;
    }
    CocosHelper.runOnGameThread(new Runnable() {
      @Override
      public void run() {
        // callType and resultCode are placed inside single quotes, so script receives them as
        // strings: 3 becomes '3' and a null becomes 'null'. String.valueOf turns a null dataStr
        // into the text "null", and JSONObject.quote escapes it and adds double quotes, so {"a":1}
        // arrives as the literal "{\"a\":1}".
        CocosJavascriptJavaBridge.evalString(String.format("NativeMgr.backCall('%s','%s',%s)", callType, resultCode, JSONObject.quote(String.valueOf(dataStr))));
      }
    });
  }
}
