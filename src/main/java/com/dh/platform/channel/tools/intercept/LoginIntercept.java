/*
 * Checks SDK results before they reach the caller, and adds real-name verification and
 * play-restriction handling to login results. intercept forwards most results as they are. For a
 * login result it parses the JSON and reads userinfo.indulge. Depending on those flags it passes
 * the result on, asks the plugin to run real-name verification, or forces a logout and a new
 * login. The conditional-verification and relogin paths call intercept again with the new result,
 * so the checks repeat on it.
 */
package com.dh.platform.channel.tools.intercept;

import android.app.Activity;
import android.content.Context;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIntercept implements DHBaseInterface {

	@Override
	public void intercept(final Context context,final Object plugin,final  String apiType,final IDHSDKCallback callback, final int requestCode, int code, final String result) {
		Log.d("LoginIntercept "+apiType+" "+requestCode+" "+code+" "+result);
		// Code 1 is what this method itself reports on its failure paths, and any result that
		// already carries it is forwarded as is, without parsing.
		if(1==code){
			if(callback!=null){
				callback.onDHSDKResult(requestCode, code, result);
			}
			return;
		}
		switch (apiType) {
			case "login":
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Results with no userinfo entry go through unchanged; jsonObject can't be
					// null after the constructor, since a malformed string throws instead and
					// lands in the catch below.
					if (jsonObject == null || !jsonObject.has("userinfo")) {
						if(callback!=null){
							callback.onDHSDKResult(requestCode, code, result);
						}
						return;
					}
					// get throws when logintype is absent, which sends the whole result to the
					// catch as a code 1 failure; the same holds for each indulge field read below.
					String logintype = String.valueOf(jsonObject.get("logintype"));
					String userinfoStr = "";
					JSONObject userinfo = null;

					// userinfo may arrive as JSON text or as a nested object: the string read is
					// tried first, the nested object is the fallback if it throws, and a string is
					// then parsed, so both shapes end as a JSONObject.
					try {
						userinfoStr = jsonObject.getString("userinfo");
					} catch (JSONException e) {
						userinfo = jsonObject.getJSONObject("userinfo");
					}
					if (userinfo == null) userinfo = new JSONObject(userinfoStr);
					if (!userinfo.has("indulge")) {
						if(callback!=null){
							callback.onDHSDKResult(requestCode, code, result);
						}
						return;
					}
					JSONObject indulgeJs = userinfo.getJSONObject("indulge");
					final int realNameAuthLevel = indulgeJs.getInt("realNameAuthLevel");//实名类型  0否，1务必实名，2有条件检测
					final int indulgeLevel = indulgeJs.getInt("indulgeLevel");
					final int indulge = indulgeJs.getInt("indulge");
					final int isRealNameAuth = indulgeJs.getInt("isRealNameAuth");//是否已实名
					final int isAdult = indulgeJs.getInt("isAdult");//是否成年人
					final int age = indulgeJs.getInt("age");//年龄
					final String sdkInfo = indulgeJs.getString("sdkInfo");


	            	// The plugin must implement IDHPlatformUnion, because the cast throws
	            	// otherwise and only JSONException is caught here; a null plugin passes the
	            	// cast and each branch handles it.
	            	final IDHPlatformUnion platformUnion = (IDHPlatformUnion) plugin;
					if(isRealNameAuth==0){//未实名
						if(realNameAuthLevel==0){
							if(callback!=null){
								callback.onDHSDKResult(requestCode, code, result);
							}
							return;
						}else if(realNameAuthLevel==1){//必须实名
							if(platformUnion==null){
								if(callback!=null){
									callback.onDHSDKResult(requestCode, code, result);
								}
								return;
							}
							// Mandatory verification: state 0 keeps the original code and result,
							// and any other state becomes code 1 with the plugin's message, e.g.
							// state 2 with "cancel" reaches the caller as (requestCode, 1,
							// "cancel").
							platformUnion.realNameAuth((Activity)context, new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int actionId, int state, String msg) {
									//实名失败或取消时登录失败
									if(callback!=null){
										callback.onDHSDKResult(requestCode, state==0 ? code : 1, state==0 ? result : msg);
									}
								}
							});
						}else if(realNameAuthLevel==2){//有条件检测
							// Without a plugin the conditional check can't run, so sdkInfo is
							// reported as the failure text with code 1.
							if(platformUnion==null){
								if(callback!=null){
									callback.onDHSDKResult(requestCode, 1, sdkInfo+"");
								}
								return;
							}
							// After a successful verification the plugin's msg replaces result and
							// the whole check runs again with the original code, so msg has to be
							// a login JSON of the same shape; on failure the message is toasted
							// and reported with code 1.
							platformUnion.realNameAuth((Activity)context, new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int actionId, int state, String msg) {
									Log.d(actionId+","+state+","+msg);
									if(state==0){
										//重新检测
										intercept(context,plugin,apiType,callback, requestCode, code, msg);
									}else{
										DHUIHelper.ShowToast(context,msg);
										callback.onDHSDKResult(requestCode, 1, msg);
									}
								}
							});
						}
					}else{//已实名
						if(indulge==0){
							if(callback!=null){
								callback.onDHSDKResult(requestCode, code, result);
							}
							return;
						}else if(indulge==1){
							//强制切号
							if(platformUnion==null){
								if(callback!=null){
									callback.onDHSDKResult(requestCode, 1, sdkInfo+"");
								}
								return;
							}
							// Forced account switch: logout, then login, then the login callback's
							// msg runs through the check again with the original code; the logout
							// and login states are not inspected.
							platformUnion.logout((Activity)context, new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int actionId, int state, String msg) {
									platformUnion.login((Activity)context, new IDHSDKCallback() {
										
										@Override
										public void onDHSDKResult(int actionId, int state, String msg) {
											intercept(context,plugin,apiType,callback, requestCode, code, msg); 
										}
									});
								}
							});
						}else{
							//不干预登录
							if(callback!=null){
								// Any indulge value other than 0 or 1 lets the login through
								// unchanged.
								callback.onDHSDKResult(requestCode, code, result);
							}
						}
					}
					
				} catch (JSONException e) {
					// Malformed JSON or a missing required field ends here as code 1 with the
					// exception text.
					if(callback!=null){
						callback.onDHSDKResult(requestCode, 1, "fail "+e.toString());
					}
					return;
				}
				return;
			// Logout results are forwarded unchanged, and any other apiType reaches the same
			// forward after the switch.
			case "logout":
				if(callback!=null){
					callback.onDHSDKResult(requestCode, code, result);
				}
				return;
			default:
				break;
		}
		if(callback!=null){
			callback.onDHSDKResult(requestCode, code, result);
		}
	}
}
