/*
 * Resolves the SDK's server endpoints from a JSON URL configuration held by CacheManager. queryUrl
 * parses the stored "urlConfig" once into a key-to-URL cache, picking each host's debug or release
 * base from "dh_eng", and can fill {name} placeholders. Most public getters either look up a named
 * key or append a fixed path to the cached "loginHost" value; a few return "" with no lookup. The
 * static block registers a CacheManager observer whose init calls queryUrl, so the cache can be
 * built as soon as that observer runs, and clearUrlCache forces a rebuild on the next lookup.
 * Failed lookups yield an empty string rather than throwing, except for getOrderUrl's mode parse.
 */
package com.dh.server;

import android.content.Context;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置url
 *
 */
public class DHUrl {

    static {
        // The observer's init looks up "logUrl" only for its side effect: the first queryUrl call
        // parses and caches the whole configuration, and the returned value is discarded.
        CacheManager.registerObserver(new CacheManager.Observer() {

            @Override
            public void init(Context context) {
                queryUrl(context, "logUrl", null);

            }

            @Override
            public int initType() {
                return InitManager.NOW_INIT;
            }
        });
    }

    public static String loginCheckUrl(Context context) {
    	// queryUrl returns "" for a key absent from the cache, so a missing "unLoginurl" falls
    	// through to "loginurl".
    	String str = queryUrl(context, "unLoginurl",null);
    	if(DHTextUtils.isEmpty(str)){
    		str = queryUrl(context, "loginurl", null);
    	}
        Log.d("loginCheck:" + str);
        return str;
    }

    public static String getRequestOrderUrl(Context context){
        String str = queryUrl(context, "getorder",null);
        Log.d("requestOrder:" + str);
        return str;
    }

    public static String getOrderUrl(Context context) {
        // "dh_mode" must be stored as an integer string; otherwise Integer.valueOf throws
        // NumberFormatException and no URL is returned. With mode 1 the "newPayurl" result is
        // overridden by the "getorder" URL; any other value keeps "newPayurl".
        int mode = Integer.valueOf(CacheManager.getString("dh_mode"));
        String str = queryUrl(context, "newPayurl", null);
        if (mode == 1) {
            str = getRequestOrderUrl(context);
        }
        Log.d("getOrder:" + str);
        return str;
    }

    public static String getCPOrderUrl(Context context){
        String str = queryUrl(context, "cpPayurl",null);
        Log.d("getCPOrder:" + str);
        return str;
    }

    /**
     * Every host-relative getter below appends its path to this value; if "loginHost" is missing
     * the lookup gives "" and the result is just the bare path, e.g. "/Wbsrv/AjaxAccount.ashx".
     */
    private static String getLoginHost(Context context)
	{
    	String str = queryUrl(context,"loginHost",null);
    	return str;
	}
    public static String logUrl(Context context) {
        String str = "";
        Log.d("logUrl:废弃");
        return str;
    }

    public static String userCenterUrl(Context context) {
        String str = "";
        // str starts empty, so this branch always runs and the result is always the login host
        // plus the page path; the same holds for the next two getters.
        if(DHTextUtils.isEmpty(str))
        {
        	str = getLoginHost(context)+"/usercenter/index.html";
        }
        Log.d("userCenter:" + str);
        return str;
    }

    public static String forgotPwdUrl(Context context) {
        String str = "";
        if(DHTextUtils.isEmpty(str))
        {
        	str = getLoginHost(context)+"/usercenter/forgetpwd.html";
        }
        Log.d("forgorPwd:" + str);
        return str;
    }

    public static String termsUrl(Context context) {
        String str = "";
        if(DHTextUtils.isEmpty(str))
        {
        	str = getLoginHost(context)+"/usercenter/serviceAgree.html";
        }
        Log.d("termsUrl:" + str);
        return str;
    }

    public static String appCfgUrl(Context context) {
        Log.d("取消获取app config");
        return "";
    }

    public static String appDomesticUrl(Context context) {
        String str  = getLoginHost(context)+"/public/SdkOAuth.js";
        logDebug("appDomesticUrl:" + str);
        return str;
    }

    public static String rsaUrl(Context context) {
        String str = getLoginHost(context)+"/Wbsrv/AjaxGetMsg.ashx";
        logDebug("rsaUrl:" + str);
        return str;
    }

    public static String signinUrl(Context context) {
    	String str = getLoginHost(context)+"/Wbsrv/AjaxLoginHandler_v2.ashx";
        logDebug("signinUrl:" + str);
        return str;
    }
    
    public static String historySigninUrl(Context context)
    {
    	String str = getLoginHost(context)+"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("historySigninUrl:" + str);
        return str;
    }
    
    public static String quickSigninUrl(Context context) {
    	// Builds the same endpoint as historySigninUrl; the two differ only in the log tag.
    	String str = getLoginHost(context)+"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("quickSigninUrl:" + str);
        return str;
    }

    public static String signupUrl(Context context) {
        String str = getLoginHost(context)+"/Wbsrv/AjaxAccount.ashx";
        logDebug("signupUrl:" + str);
        return str;
    }

    public static String passportUrl(Context context) {
        String str = queryUrl(context, "passporturl", null);
        logDebug("passportUrl:" + str);
        return str;
    }

    public static String voiceLogUrl(Context context) {
        return "";
    }

    public static String securityHintUrl(Context context) {
       String str =  getLoginHost(context)+"/Wbsrv/AjaxAccount.ashx";
        logDebug("securityHintUrl:" + str);
        return str;
    }

    public static String queryAddictUrl(Context context) {
        String host = getLoginHost(context);
        String str =  host +"/Wbsrv/Check_Login_RealNameAuth.aspx";
        logDebug("queryAddictUrl:" + str);
        return str;
    }

    public static String antiAddictUrl(Context context) {
        String str =  queryUrl(context, "passporturl",null);
        logDebug("antiAddictUrl:" + str);
        return str;
    }

    public static String payTypeUrl(Context context) {
        return "";
    }

    public static String accountTypeUrl(Context context) {
        String host = getLoginHost(context);
        String str =  host +"/Wbsrv/Check_Login_RealNameAuth.aspx";
        logDebug("accountTypeUrl:" + str);
        return host +"/Wbsrv/Check_Login_RealNameAuth.aspx";
    }

    public static String domesticGuestLoginUrl(Context context) {
        String str = queryUrl(context,"guesturl",null);
        Log.d("domesticGuestLogin:" + str);
        return str;
    }

    public static String domesticGuestlinkThirdPartyUrl(Context context) {
        // Same endpoint as overseaGuestlinkThirdPartyUrl.
        String host = getLoginHost(context);
        String str =  host +"/DHSDK/Action_UserLogin.ASPX";
        logDebug("domesticGuestlinkThirdPartyUrl:" + str);
        return str;

    }

    public static String domesticRegistrationUrl(Context context) {
        String str = getLoginHost(context)+"/wbsrv/AjaxActivateAccount.ashx";
        logDebug("domesticRegistrationUrl:" + str);
        return str;
    }


    public static String domesticGuestLinkUrl(Context context) {
        String str = getLoginHost(context)+"/sdk2/guestbind.html";
        logDebug("domesticGustLinkUrl:" + str);
        return str;
    }

    public static String overseaGuestlinkThirdPartyUrl(Context context) {
        String str = getLoginHost(context)+"/DHSDK/Action_UserLogin.ASPX";
        logDebug("overseaGuestlinkThirdPartyUrl:" + str);
        return str;
    }


    public static String linkedInfoUrl(Context context) {
        String host = getLoginHost(context);
        String str = host+"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("linkedInfoUrl:" + str);
        return str;
    }

    public static String gameInviteUrl(Context context) {
        String str = getLoginHost(context)+"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("gameInviteUrl:" + str);
        return str;
    }

    public static String refreshToken(Context context) {
        String str =  getLoginHost(context)+"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("refreshToken:" + str);
        return str;
    }

    public static String domesticRefreshToken(Context context) {
        String host = getLoginHost(context);
        String str =  host +"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("domesticRefreshToken:" + str);
        return str;
    }


    public static String japanCodeUrl(Context context) {
        return "";
    }


    public static String getAjaxQuickLoginUrl(Context context)
	{
    	String str = getLoginHost(context)+"/Wbsrv/AjaxQuickLoginSDK.ashx";
        logDebug("getAjaxQuickLoginUrl:" + str);
        return str;
		
	}

	public static String getAjaxBindUserInfo(Context context) {
		String host = getLoginHost(context);
	    String str = host+"/wbsrv/AjaxBindUserPhone.ashx";
	    logDebug("getAjaxBindUserInfo:" + str);
	    return str;
	}

	public static String getTrackLogUrl(Context context) {
		return "";
	}

	public static String getTrackErrLogUrl(Context context) {
		return "";
	}

	public static String getYYBAppPayUrl(Context context, boolean isTest) {
		String str = queryUrl(context, "yybPayurl", null);
		logDebug("getYYBAppPayUrl:" + str);
		return str;
	}

	public static String getTokenCheckUrl(Context context) {
		String host = getLoginHost(context);
	    String str = host+"/Wbsrv/AjaxQuickLoginSDK.ashx";
	    logDebug("getTokenCheckUrl:" + str);
	    return str;
	}

	public static String getOverseaPayUrl(Context context) {
        // Unlike the login-host getters, the base comes from the separate "payHost" key; a missing
        // key gives "" so the URL is just the path.
        String host = queryUrl(context, "payHost",null);
        String url = host+"/app_pay/OverseaPayAction.ashx";
        logDebug("getOverseaPayUrl:" + url);
		return url;
	}

	private static void logDebug(String url){
		Log.d(url);
	}

	/**
	 * Maps each configured key to its complete URL (the selected mode's base plus the path, or the
	 * bare path); null means not built yet or cleared.
	 */
	private static JSONObject urlCache;
    /**
     * Synchronized so concurrent first calls don't interleave while the shared cache is being
     * created and filled.
     */
    public synchronized static String queryUrl(Context context,String key, JSONObject paramJson) {
    	// The cache is built once from the stored "urlConfig" and then reused until clearUrlCache
    	// resets it.
    	if(urlCache == null) {
    		String conf = CacheManager.getString("urlConfig");
    		Log.d("queryUrl urlConfig :" + conf);
    		if (DHTextUtils.isEmpty(conf)) {
    			// An empty config is only logged here; for "" the JSONObject constructor then
    			// throws, the catch logs again, and the method returns "".
    			DHLogger.d("000000::SDK_QUERY_URL","401",DHLogJson.Json().log("query url fail : urlConfig isEmpty").toJson());
    		}
    		try {
    			JSONObject confJson = new JSONObject(conf);
    			// getJSONObject and getJSONArray throw when "hosts" or "urls" is absent, which
    			// ends in the catch and returns "" with the cache still null.
    			JSONObject hosts = confJson.getJSONObject("hosts");
    			JSONArray urls = confJson.getJSONArray("urls");
    			// "dh_eng" equal to "true" selects each host's "debug" base; any other value,
    			// including a missing one, selects "release".
    			String mode = CacheManager.getString("dh_eng");
    			if("true".equals(mode))
    			{	
    				mode = "debug";
    			}else{	
    				mode = "release";
    			}
    			// With an empty "urls" array nothing is cached, the cache stays null and the
    			// method returns "", so the next call parses the config again.
    			if(urls != null && urls.length()>0){
    				Log.d("queryUrl add url");
    				if (urlCache == null) {
    					urlCache = new JSONObject();
    				}
    				for (int i = 0; i < urls.length(); i++) {
						JSONObject urlObj = urls.getJSONObject(i);
						// Example: hosts {"h":{"release":"B"}} and entry
						// {"key":"k","host":"h","path":"/p"} give k -> "B/p" in release mode; an
						// entry without "host" stores its path as is.
						if (urlObj.has("host")) {
							String host = urlObj.getString("host");
							if (hosts != null) {
								// A host name not present in "hosts", or a host without the
								// selected mode, skips only this entry.
								JSONObject hostObj = hosts.optJSONObject(host);
								if (hostObj != null && hostObj.has(mode)) {
									String base = hostObj.getString(mode);
									String urlKey = urlObj.getString("key");
									String path = urlObj.getString("path");
									// put overwrites, so when two entries share a key the later
									// one in the array wins.
									urlCache.put(urlKey, base+path);
								}
							}
							
						} else {
							String urlKey = urlObj.getString("key");
							String path = urlObj.getString("path");
							urlCache.put(urlKey, path);
						}
						
					}
    				
    				// The requested key is looked up only after the whole array is cached; a
    				// missing key throws, the catch returns "", yet the built cache stays for
    				// later calls.
    				if (paramJson == null) {
    					return urlCache.getString(key);
    				}
    				String url = urlCache.getString(key);
    				return fillParams(url, paramJson);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			DHLogger.d("000000::SDK_QUERY_URL","401",DHLogJson.Json().log("query url JSONException : " + e.toString()).toJson());
    		}
    	} else {
    		try {
    			if (paramJson == null) {
					// A key missing from the cache throws here and yields "" without rebuilding
					// the cache.
					return urlCache.getString(key);
				}
				String url = urlCache.getString(key);
				return fillParams(url, paramJson);
			} catch (JSONException e) {
				e.printStackTrace();
				DHLogger.d("000000::SDK_QUERY_URL","401",DHLogJson.Json().log("query url use urlCache , JSONException : " + e.toString()).toJson());
			}
    	}
    	return "";
    }
    
    /*
     * 用paramJson中的键值替换url中的{key}占位符
     */
    private static String fillParams(String url,JSONObject paramJson)
    {
    	// Each parameter replaces every occurrence of "{name}" with its value, e.g. "/a?u={uid}"
    	// with {"uid":"7"} becomes "/a?u=7"; placeholders with no matching parameter stay in the
    	// URL.
    	String filledUrl = url;
		//拼装参数
    	try {
    		Iterator<String> keys =  paramJson.keys();
    		while(keys.hasNext()){
    			String key = keys.next();
    			String param = paramJson.getString(key);
    			filledUrl = filledUrl.replace("{"+key+"}", param);
    		}	
		} catch (JSONException e) {
			// On a JSONException the replacements done so far are kept and the partly filled URL
			// is returned.
			e.printStackTrace();
			DHLogger.d("000000::SDK_QUERY_URL","401",DHLogJson.Json().log("query url releaseParam , JSONException : " + e.toString()).toJson());
		}
		return filledUrl;
    }
    
    public static void clearUrlCache() {

        // The next queryUrl call rebuilds the cache from the current "urlConfig" and "dh_eng"
        // values.
        urlCache = null;
    }
}
