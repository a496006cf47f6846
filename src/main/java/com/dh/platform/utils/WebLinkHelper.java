/*
 * Resolves named web links from the cached "webLink" JSON config and turns them into full URLs
 * that carry session, device and role parameters, then hands the result to a ResultListener. When
 * a link's config asks for it, the cached login token is first exchanged by an HTTP POST, so the
 * URL arrives asynchronously in the POST callback. openWithParams and openLinkWithToken both write
 * the static url and extraParams fields and read them again inside those callbacks, so overlapping
 * calls share one URL. Other helpers read single config flags, open URLs through intents, or show
 * a bitmap in a full-screen dialog.
 */
package com.dh.platform.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.ParseURLUtils;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.server.DHUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinkHelper {

	/**
	 * Receives the outcome of building a link; on success msg carries the finished URL (or, from
	 * exchangeToken, the response's data object as JSON text), and on failure a reason that is
	 * often empty.
	 */
	public interface ResultListener {
		void onSuccess(int code,String msg);

		void onFail(String msg);
	}

	/**
	 * OK equals the server's result value 1, so a server result can be passed on as the code
	 * unchanged.
	 */
	public interface ResultCode {
		int OK = 1;
		int FAIL = 0;
	}

	/**
	 * Shared by every open call and by their network callbacks; it is overwritten at the start of
	 * each call and extended in place when the query is appended.
	 */
	private static String url = "";
	private static String extraParams = "";

	/**
	 * Cleared by ImageDialog.dismiss through the outer instance.
	 */
	ImageDialog dialog = null;

	/**
	 * Collects query parameters in one builder, then either appends them at once or waits for a
	 * token exchange, as the key's needExchangeToken flag decides.
	 */
	public static void openWithParams(final Context ctx,String key,String paramsStr, final ResultListener listener){

		url = getConfigUrl(key);

		// Derived from the cached "isLandScape" string: only the exact text "true" gives
		// landscape, and anything else, including a missing value, gives portrait.
		final String orientation;
		if("true".equals(CacheManager.getString("isLandScape"))){
			orientation = "landscape";
		}else{
			orientation = "portrait";
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("orientation="+orientation);
		builder.append("&isLandScape="+CacheManager.getString("isLandScape"));
		builder.append("&isSupport="+1);

		builder.append("&pv="+ CacheManager.getString("dh_packtool_version"));
		builder.append("&vc="+DHDeviceUtils.getVersionCode(ctx));

		// A missing or unparsable cached user record is replaced by an empty one, so the role
		// fields below fall back to whatever the empty object returns instead of aborting the
		// call.
		DHPlatformGameUserInfo dhPlatformGameUserInfo = DHJsonUtils.fromJson(
				CacheManager.getString("gameUserInfo"), DHPlatformGameUserInfo.class);
		if (dhPlatformGameUserInfo == null) {
		    Log.e("gameUserInfo不能为空");
			dhPlatformGameUserInfo = new DHPlatformGameUserInfo();
		}
		String serverId =  dhPlatformGameUserInfo.getAreaId();
		String roleId =  dhPlatformGameUserInfo.getRoleId();
	    String areaId =  dhPlatformGameUserInfo.getAreaId();
	    String roleName =  dhPlatformGameUserInfo.getRoleName();
		String target_appid = "";
		// A target_appid already present in the configured URL takes priority over one passed in
		// paramsStr.
		if(url.contains("target_appid=")) {
			Map<String, String> requestMap = ParseURLUtils.URLRequest(url);
			target_appid = requestMap.get("target_appid");
			Log.d("use url target_appid:" + target_appid);
		}
		// If paramsStr is not valid JSON the loop is skipped and the call goes on with cached
		// defaults only.
		try {
			JSONObject obj = new JSONObject(paramsStr);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String paramKey = keys.next();
				if("serverId".equals(paramKey)) {
					serverId = obj.optString("serverId");
				}else if("roleId".equals(paramKey)){
					roleId = obj.optString("roleId");
				}else if("areaId".equals(paramKey)){
					areaId = obj.optString("areaId");
				}else if("roleName".equals(paramKey)){
					roleName = obj.optString("roleName");
				}else if("target_appid".equals(paramKey)){
					if(DHTextUtils.isEmpty(target_appid)){
						Log.d("使用透传的 target_appid:"+target_appid);
						target_appid = obj.optString("target_appid");
						builder.append("&"+paramKey+"=" +obj.optString(paramKey) );
					}
				}else{
					builder.append("&"+paramKey+"=" +obj.optString(paramKey) );
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The four role fields are appended once here, after any caller overrides were applied to
		// the local variables, rather than inside the loop.
		builder.append("&serverId="+serverId);
		builder.append("&roleId="+roleId);
		builder.append("&areaId="+areaId);
		builder.append("&roleName="+roleName);
		//基础参数
		builder.append("&appid="+CacheManager.getString("dh_appId"));
		builder.append("&product_id="+CacheManager.getString("dh_appId"));
		builder.append("&device_id="+CacheManager.getString("dev_id"));
		builder.append("&login_type="+CacheManager.getString("logintype"));
		builder.append("&channel_id="+CacheManager.getString("dh_channelId"));
		builder.append("&package_name="+ctx.getPackageName());

		//exchangetoken
		if(isExchangeTokenRequired(key)){
			String loginResult = CacheManager.getString("loginResult");
			String token = "";
			String userid = "";

			try {
				JSONObject obj = new JSONObject(loginResult);
				token = obj.getString("token");
				userid =obj.getString("accountid");
				builder.append("&userid=" + userid);
				builder.append("&accountid=" + userid);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(userid)) {
                Log.d("userid: is null");
                DHUIHelper.ShowToast(ctx, "账号为空，请先登陆");
                if (listener != null) {
                    listener.onFail("userid: is null");
                }
            } else {
                final String userId = userid;
                final String accountId = userid;
                // The same id is sent as both userid and accountid; the URL is finished only when
                // the exchange answers.
                exchangeToken(ctx, target_appid, userId, accountId, token, new ResultListener() {
                    @Override
                    public void onSuccess(int code, String msg) {
                        if (ResultCode.OK == code){
                            String replaceToken = "";
                            String timestamp = "";
                            try {
                                JSONObject data = new JSONObject(msg);
                                replaceToken = data.getString("token");
                                timestamp = data.getString("timestamp");
                            } catch (Exception e) {
                                Log.e("exchangeToken exception:" + e.toString());
                            }
                            builder.append("&token=" + replaceToken);
                            builder.append("&timestamp=" + timestamp);
                            // A URL that already has a query is joined with "&", otherwise "?"
                            // starts the query.
                            if (url.contains("?")) {
                                url = url + "&" + builder.toString();
                            } else {
                                url = url + "?" + builder.toString();
                            }
                            if (listener != null) {
                                // The deduped URL goes to the listener, while the static url keeps
                                // the raw joined form.
                                String finalUrl = dedupeUrlParams(url);
                                listener.onSuccess(ResultCode.OK, finalUrl);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFail(msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if(listener != null){
                            listener.onFail(msg);
                        }
                    }
                });
            }
		}else{
			// Without token exchange the URL is completed synchronously, so the listener fires
			// before this method returns.
			if(url.contains("?")){
				url = url+ "&" +builder.toString();
			}else{
				url = url+ "?" +builder.toString();
			}
			Log.d(url);
			if(listener != null){
				String finalUrl = dedupeUrlParams(url);
				listener.onSuccess(ResultCode.OK,finalUrl);
			}
		}
	}

	/**
	 * URL去重（相同key，只保留第一组key的值）
	 * 如："url?a=1&a=2" 结果为："url?a=1",
	 * @param url
	 * @return
	 */
	private static String dedupeUrlParams(String url) {
		String dedupedUrl = url;
		// Counting "=" pieces before and after is only used to decide whether to log; "a=1&a=2"
		// gives 3 pieces and "a=1" gives 2.
		int oriLen = url.split("=").length;
		if (url.contains("?")) {
			// The limit of 2 keeps everything after the first "?" together, so only the base
			// before it is copied verbatim.
			String[] urlSplit = url.split("\\?", 2);
			StringBuilder builder = new StringBuilder();
			builder.append(urlSplit[0] + "?");
			Uri uri = Uri.parse(url);
			Set<String> keySet = uri.getQueryParameterNames();
			boolean isFirstKey = true;
			// Names are visited in the order Uri reports them, and getQueryParameter returns the
			// first value for a repeated name.
			for(String key : keySet) {
				String value = uri.getQueryParameter(key);
				if(isFirstKey) {
					builder.append(key + "=" + Uri.encode(value));
				} else {
					builder.append("&" + key + "=" + Uri.encode(value));
				}
				isFirstKey = false;
			}
			dedupedUrl = builder.toString();
		}

		int desLen = dedupedUrl.split("=").length;
		if(oriLen !=  desLen){
			Log.e("url去重成功：原始："+url+",处理后："+dedupedUrl);
		}
		return dedupedUrl;
	}


	/**
	 * Asks the linked-info endpoint to exchange the login token for one bound to target_appid; on
	 * result 1 the listener gets the response's data object as JSON text, and every other outcome
	 * ends in onFail with an empty message.
	 */
	private static void exchangeToken(final Context ctx, String target_appid,
							   final String userid,
							   final String accountid, final String token,final ResultListener listener) {
		// Repeats the caller's empty-userid check, so a direct call still shows the login toast
		// and fails without a request.
		if (TextUtils.isEmpty(userid)) {
			Log.d("userid: is null");
			DHUIHelper.ShowToast(ctx, "账号为空，请先登陆");
			if(listener != null){
				listener.onFail("userid: is null");
			}
		} else {
			Log.d("param userid:" + userid);
			ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
			params.put("action", "exchangetoken");
			params.put("appid", CacheManager.getString("dh_appId"));
			params.put("userid", userid);
			params.put("accountid", userid);
			params.put("token", token);
			params.put("target_appid",target_appid);

			DHHttpUtils.post(ctx, DHUrl.linkedInfoUrl(ctx), params, new DHHttpCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.e(strMsg);
							if(listener != null){
								listener.onFail("");
							}
						}

						@Override
						public void onSuccess(String t) {
							try {
								JSONObject json = new JSONObject(t);
								// A missing "result" or "data" field throws JSONException and is
								// reported as a failure like a non-1 result.
								int result = json.getInt("result");
								if(result == 1){
									//检测成功，继续跳转
									JSONObject data = json.getJSONObject("data");
									String retoken = data.getString("token");
									Log.d("retoken:" + (TextUtils.isEmpty(retoken) ? "empty" : "***"));
									if(listener != null){
										listener.onSuccess(ResultCode.OK,data.toString());
									}
								}else{
									if(listener != null){
										listener.onFail("");
									}
								}
							} catch (JSONException e1) {
								Log.e(e1.toString());
								if(listener != null){
									listener.onFail("");
								}
							}
						}

					});
		}
	}

	/**
	 * An empty string means the key has no entry or no url; openConfiguredUrl relies on that to
	 * refuse to open.
	 */
	public static String getConfigUrl(String key){
		return getWebLinkConfig(key, "url");
	}

	public static boolean isBottomBarEnabled(String key){
		String bottomBar = getWebLinkConfig(key, "bottomBar");
		return "1".equals(bottomBar);
	}

	public static boolean isLoginRequired(String key){
		String needLogin = getWebLinkConfig(key, "needLogin");
		return "1".equals(needLogin);
	}

	/**
	 * Like the other flags, only the exact string "1" enables it; a missing key or config reads as
	 * disabled.
	 */
	public static boolean isExchangeTokenRequired(String key){
		String needExchangeToken = getWebLinkConfig(key, "needExchangeToken");
		return "1".equals(needExchangeToken);
	}

	public static boolean isGameParamsRequired(String key) {
		String needGameParams = getWebLinkConfig(key, "needGameParams");
		return "1".equals(needGameParams);
	}

	/**
	 * Unlike the other flags, an absent value defaults to true, so the button is hidden only by an
	 * explicit value other than "1".
	 */
	public static boolean isRefreshButtonShown(String key) {
		String showRefreshBtn = getWebLinkConfig(key, "showRefreshBtn");
		boolean refreshBtn = true;
		if (showRefreshBtn.equals("")) {
			refreshBtn = true;
		} else {
			refreshBtn = "1".equals(showRefreshBtn);
		}
		return refreshBtn;
	}

	public static boolean isBackForwardButtonShown(String key) {
		String showBackFowardBtn = getWebLinkConfig(key, "showBackFowardBtn");
		boolean forwardBtn = true;
		if (showBackFowardBtn.equals("")) {
			forwardBtn = true;
		} else {
			forwardBtn = "1".equals(showBackFowardBtn);
		}
		return forwardBtn;
	}

	/**
	 * Reads configKey from the object stored under key in the cached "webLink" JSON; a missing
	 * key, a missing field or unparsable JSON all yield "" rather than null.
	 */
	public static String getWebLinkConfig(String key,String configKey){
		String value = "";
		try {
			JSONObject webLinkObj = new JSONObject(CacheManager.getString("webLink"));
			JSONObject obj = webLinkObj.optJSONObject(key);
			if (obj != null) {
				value =obj.optString(configKey);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.d("value:"+value);
		return value;
	}

	/**
	 * Takes the target URL, target_appid and extra fields from one JSON string, exchanges the
	 * cached login token, and returns the URL with the new token appended.
	 */
	public static void openLinkWithToken(final Context ctx,
                                         String param, final ResultListener listener){
		String target_appid = "";
		// Both statics are reset first so values from an earlier call cannot leak into this URL.
		url = "";
		extraParams = "";
		try {
			JSONObject data = new JSONObject(param);
			url = data.getString("url");
			Log.d(url);
			// getString throws when target_appid is absent, which skips the loop below, so url is
			// set but no extra parameters are collected.
			target_appid = data.getString("target_appid");

			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!"url".equals(key)
						&& !"plugin_type".equals(key)
						&& !"unionsdk_type".equals(key)
						&& !"event_type".equals(key)) {
					// Every field except url and the three type markers is copied, target_appid
					// included, each prefixed with "&" so the string can follow the fixed
					// parameters directly.
					extraParams = extraParams + "&" + key + "="
							+ data.getString(key);
				}
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	    if(TextUtils.isEmpty(url)){
	    	Log.d("url is null");
	    	if(listener != null){
	    		listener.onFail("url is null");
			}
		}else{
			// Read at call time, so the token sent is the one cached when the link is opened.
			String loginResult = CacheManager.getString("loginResult");
			String token = "";
			String userid = "";
			try {
				JSONObject json = new JSONObject(loginResult);
				token = json.getString("token");
				userid = json.getString("accountid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(userid)) {
				Log.d("userid: is null");
				DHUIHelper.ShowToast(ctx, "账号为空，请先登陆");
				if(listener != null){
					listener.onFail("userid: is null");
				}
			} else {
				Log.d("param userid:" + userid);
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
				params.put("action", "exchangetoken");
				params.put("appid", CacheManager.getString("dh_appId"));
				params.put("userid", userid);
				params.put("accountid", userid);
				params.put("token", token);
				params.put("target_appid",target_appid);
				final String accountId = userid;
				DHHttpUtils.post(ctx, DHUrl.linkedInfoUrl(ctx), params, new DHHttpCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e(strMsg);
						if(listener != null){
							listener.onFail("");
						}
					}

					@Override
					public void onSuccess(String t) {
						Log.d("exchangetoken response received");
						final String orientation;
						if("true".equals(CacheManager.getString("isLandScape"))){
							orientation = "landscape";
						}else{
							orientation = "portrait";
						}
						try {
							JSONObject json = new JSONObject(t);
							int result = json.getInt("result");
							if(result == 1){
								//检测成功，继续跳转
								JSONObject data = json.getJSONObject("data");
								String retoken = data.getString("token");
								String timestamp = data.getString("timestamp");

								// The fixed parameters come first and extraParams, already
								// starting with "&", follows; the whole query is then URL-decoded
								// once, so encoded values in the extras reach the URL decoded.
								String newUrl = "token="+retoken+"&timestamp="
										+ timestamp + "&orientation="
										+ orientation + "&accountid="
										+ accountId + extraParams;
								String finalUrl = URLDecoder.decode(newUrl,"UTF-8");
								String pathUrl = "";
								if(url.contains("?")){
									pathUrl = url + "&" + finalUrl;
								}else{
									pathUrl = url + "?" + finalUrl;
								}
								if(listener != null){
									// result is 1 here, the same value as ResultCode.OK.
									listener.onSuccess(result,pathUrl);
								}
							}else{
								if(listener != null){
									listener.onFail("");
								}
							}
						} catch (JSONException e1) {
							Log.e(e1.toString());
							if(listener != null){
								listener.onFail("");
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
							if(listener != null){
								listener.onFail("");
							}
						}
						// Cleared only on this success path; on a network failure the statics keep
						// their values until the next call resets them.
						url = "";
						extraParams = "";
					}

				});
			}
		}
	}

	/**
	 * Builds a fixed app deep-link whose encoded inner URL ends with key and opens it through
	 * openUrlInBrowser.
	 */
	public boolean openQqScan(Activity activity,String key) {
		String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"+key;

		return openUrlInBrowser(activity,url);
	}

	/**
	 * Returns false without starting anything when the key has no configured url.
	 */
	public static boolean openConfiguredUrl(Activity activity, String key) {
		String url = getConfigUrl(key);
		return TextUtils.isEmpty(url) ? false : openUrlInBrowser(activity, url);
	}

	/**
	 * http and https URLs get an explicit VIEW intent with no exception handling, so a missing
	 * handler propagates to the caller; any other scheme gets a bare data intent and any failure
	 * to start it returns false.
	 */
	public static boolean openUrlInBrowser(Activity activity, String url) {
		boolean ret = true;
		if(url.startsWith("https:")||url.startsWith("http:")){
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			activity.startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Shows one bitmap at twice its size, centred on a translucent, title-less, non-cancelable
	 * full-screen dialog.
	 */
	public class ImageDialog extends Dialog {
		private RelativeLayout layout;
		private ImageView imageView;
		private Bitmap bitmap;

		public ImageDialog(Context activity,Bitmap bitmap) {
			super(activity, android.R.style.Theme_Translucent_NoTitleBar);
			this.bitmap = bitmap;
			setAttribute(activity);
			initView(activity);
		}

		/**
		 * Stops early if the dialog has no window or attributes; otherwise it sizes the window
		 * attributes to match the parent and centres it.
		 */
		@SuppressLint("InlinedApi")
		@TargetApi(23)
		private void setAttribute(Context context) {
			setCancelable(false);

			Window window = getWindow();
			if (window == null) {
				return;
			}
			WindowManager.LayoutParams attr = window.getAttributes();
			if (attr == null) {
				return;
			}

			attr.height = WindowManager.LayoutParams.MATCH_PARENT;
			attr.width = WindowManager.LayoutParams.MATCH_PARENT;
			attr.gravity = Gravity.CENTER;
		}

		private void initView(Context context) {

			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			layout = new RelativeLayout(context);
			imageView = new ImageView(context);

			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// For a 1080x1920 screen and a 200x100 bitmap the view is 400x200 with margins
			// (1080-400)/2=340 and (1920-200)/2=860; a doubled image larger than the screen gives
			// negative margins.
			int width = bitmap.getWidth() * 2;
			int height = bitmap.getHeight() * 2;
			// set rect
			imageParams.leftMargin = (dm.widthPixels - width) / 2;
			imageParams.topMargin = (dm.heightPixels - height) / 2;
			imageParams.width = width;
			imageParams.height = height;

			imageView.setImageBitmap(bitmap);
			setContentView(imageView, imageParams);

		}
		
		/**
		 * Clears the outer helper's reference to this dialog before the framework dismisses it.
		 */
		@Override
		public void dismiss() {
			if(layout != null) {
				if (layout.getVisibility() == View.VISIBLE) {
					layout.removeAllViews();
				}
			}
			WebLinkHelper.this.dialog = null;
			super.dismiss();
		}

		/**
		 * Back dismisses explicitly because setCancelable(false) stops the default back handling
		 * from closing the dialog; the key is still passed to super.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				dismiss();
				break;
			default:
				break;
			}
			
			return super.onKeyDown(keyCode, event);
		}
		
	}


}
