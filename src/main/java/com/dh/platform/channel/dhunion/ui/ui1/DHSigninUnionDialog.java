/*
 * Shows a centered, fixed-width dialog that lists login channels as a one-row grid, where each
 * cell is a button that starts login for its channel. newInstance puts the channel array into the
 * arguments, onCreate reads it back, and onCreateView builds the version label, grid adapter,
 * agreement links and close button. showHideLinkedInfo rebuilds the grid, dropping "guest" while
 * linked-account info is present. A click runs doLogin, which dismisses the dialog and starts
 * either guest login or channel login; doLogin records currentChannel and login_type, and the
 * callbacks read them. The callbacks forward results with callbackSDKResult, and when resultCode
 * is 0 a channel login's login_type goes to PreferencesStorageUtil, which refreshLastLoginIcon
 * reads to pick the "last" icon.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.platform.widget.splash.AgreementTextView;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道登录方式选择Dialog。
 */
public class DHSigninUnionDialog extends DHPlatformBaseDialog {

	/**
	 * Channel identifiers from the "channels" argument, in grid order; stays null when the dialog
	 * has no arguments.
	 */
	private String[] mChannels;
	/**
	 * Linked-account entries, set through setLinkedAccount or by the guest login callback; a
	 * non-empty array makes the grid drop "guest".
	 */
	private LinkedInfo[] infos;
	private GridView dhui_grid_view;
	private TextView dhui_version_text;
	private AgreementTextView dhui_agreementtext_content;
	/**
	 * Captured in onCreateView and used later by onStart for dip2px, so the view must be created
	 * before the window is sized.
	 */
	private Context context;
	/**
	 * Written by doLogin and read by both login callbacks to tag the forwarded result.
	 */
	private String currentChannel;//渠道名称
	/**
	 * Cache key whose value "true" marks that the one-time migration of an old guest last-login
	 * record has already run.
	 */
	private  String KEY_FIT_LASTLOGIN="dhFitLastLogin";

	private boolean gridGetViewPosition0=false;
	/**
	 * Counts consecutive getView calls for position 0 and is reset to 0 by any other position.
	 */
	private int mCount=0;
	/**
	 * 创建 dialog 对象
	 */
	public static DHSigninUnionDialog newInstance(@NonNull String[] channels) {
		// Storing channels in the arguments lets onCreate read them back when the fragment is
		// recreated.
		Bundle args = new Bundle();
		args.putStringArray("channels", channels);
		DHSigninUnionDialog fragment = new DHSigninUnionDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mChannels = args.getStringArray("channels");
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Runs after the view exists, so the dialog window is available. Width is 300dp converted
		// to pixels: at density 2.0 that is 600 px.
		final Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.gravity = Gravity.CENTER; // 居中显示
		layoutParams.width = dip2px(context, 300);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 显示的窗口的高度。
		dialogWindow.setAttributes(layoutParams);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestWindowFeature must run before content is added, so the window setup comes first
		// here.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().getWindow().setDimAmount(0.1f);
		getDialog().setCanceledOnTouchOutside(false);
		context = inflater.getContext();
		View view = inflater.inflate(DHResourceUtils.getLayout("dialog_dhui_login", context), null);
		dhui_grid_view = (GridView) view.findViewById(DHResourceUtils.getId("dhui_grid_view", context));
		dhui_version_text = (TextView) view.findViewById(DHResourceUtils.getId("dhui_version_text", context));//插件SDK版本号
		dhui_agreementtext_content = (AgreementTextView) view.findViewById(DHResourceUtils.getId("dhui_agreementtext_content", context));


		// The version label takes the "dhunion" field of the plugin_version JSON; a parse failure
		// leaves the label as it is, and a non-empty cached dh_packtool_version replaces it.
		String plugin_version = DHAndroidUtils.tool(context, "plugin_version");
		Log.d("plugin_version:" + plugin_version);
		try {
			JSONObject  obj=new JSONObject(plugin_version);
			 dhui_version_text.setText( "v"+obj.optString("dhunion"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty( CacheManager.getString("dh_packtool_version"))){
			dhui_version_text.setText("v"+CacheManager.getString("dh_packtool_version"));
		}
		// The item layout comes from mCtx, so the adapter is built before the channel list is
		// filled.
		signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dialog_dhui_item", mCtx));
		ArrayList<String> datas = new ArrayList<String>();
		// Every entry is added to the list; the platform lookup only decides whether the log line
		// is written.
		if (mChannels != null && mChannels.length > 0) {
			for (String tempChannel : mChannels) {
				if (!DHTextUtils.isEmpty(tempChannel) && PlatformHelper.createPlatform(tempChannel) != null) {
					Log.d("channel:" + tempChannel);
				}
				datas.add(tempChannel);
			}
		}
		Log.d("channels:" + datas.size());
		if (datas.size() > 0) {
			// Column count equals item count so all channels sit in one row; for example, 3
			// channels give 3 columns.
			dhui_grid_view.setNumColumns(datas.size());    // 设置列表项展示列数
			signinAdapter.addAll(datas);
			dhui_grid_view.setAdapter(signinAdapter);
		}
		// 关联老帐号提示，隐藏游客登录
		showHideLinkedInfo(infos);

		// When dh_nologo is set, the logo becomes INVISIBLE, which keeps its layout space.
		boolean no_logo = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_nologo");
		//如果要屏蔽logo，则设置该参数
		if(no_logo){
			View dh_logo_view =  view.findViewById(DHResourceUtils.getId("dhui_logo", context));
			dh_logo_view.setVisibility(View.INVISIBLE);
		}


		// Close dismisses first, then reports cancellation through callbackFail with code 1 and
		// isCancel "true".
		view.findViewById(DHResourceUtils.getId("dhui_btn_close", context)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog();
				SDKCallbackBean bean = new SDKCallbackBean();
				bean.setIsCancel("true");
				callbackFail(1, new Gson().toJson(bean));
			}
		});
		// With two or more link spans, the first two are joined by " · "; with one, it is used
		// alone; with none, the text stays empty.
		String agreement_html = "";
		if (UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlLength()>= 2) {
			agreement_html = UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlByIndex(0) + " · " + UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlByIndex(1);
		} else if (UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlLength() == 1) {
			agreement_html = UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlByIndex(0);
		}
		dhui_agreementtext_content.setVisibility(View.VISIBLE);
		dhui_agreementtext_content.setTextColor("#55515568");
		dhui_agreementtext_content.setClickTextColor("#55515568");
		dhui_agreementtext_content.setTextSize(8);
		dhui_agreementtext_content.hideCheckBox();// 去掉勾选框
		dhui_agreementtext_content.setText(agreement_html);
		/**
		 * 用户协议和隐私政策的点击
		 */
		dhui_agreementtext_content.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
			@Override
			public void onLinkClicked(String url) {
				Log.d("url:"+url);
				// Each agreement link opens a PrivacyPolicyTipsDialog for the clicked URL.
				PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(url);
				dialog.showDialog(getShowActivity(), "PrivacyPolicyTipsDialog");
			}
		});

		return view;
	}

	/**
	 * 展示和隐藏关联帐号信息
	 */
	private void showHideLinkedInfo(LinkedInfo[] infos) {
		// Only a non-empty infos array removes "guest"; a null or empty array restores the full
		// channel list. The toast fills dh_err_link_login with the linked channels' display names
		// joined by spaces, with the trailing space trimmed.
		if (infos != null) {
			final int infoLen = infos.length;
			if (infoLen > 0) {
				String linkedChannelsHint = "";
				for (int i = 0; i < infoLen; i++) {
					//拼接关联渠道的名称
					linkedChannelsHint += (getLinkHint(getActivity(), infos[i].channel) + " ");
				}
				/****(当登录时，发现重复关联的方式，给出友好提示;)*****/
				DHUIHelper.ShowToast(context, String.format(DHResourceUtils.getString("dh_err_link_login",getActivity()), linkedChannelsHint.trim()));
				ArrayList<String> datas = new ArrayList<String>();
				if (mChannels != null && mChannels.length > 0) {
					for (String tempChannel : mChannels) {
						// Guest is filtered out by an exact match on "guest".
						if (!tempChannel.equals("guest")) {
							datas.add(tempChannel);
						}
					}
				}
				dhui_grid_view.setNumColumns(datas.size());    // 设置列表项展示列数
				// Clearing before addAll keeps repeated calls from duplicating cells.
				signinAdapter.clear();
				signinAdapter.addAll(datas);
				signinAdapter.notifyDataSetChanged();
			} else {
				ArrayList<String> datas = new ArrayList<String>();
				if (mChannels != null && mChannels.length > 0) {
					for (String tempChannel : mChannels) {
						datas.add(tempChannel);
					}
				}
				dhui_grid_view.setNumColumns(datas.size());    // 设置列表项展示列数
				signinAdapter.clear();
				signinAdapter.addAll(datas);
				signinAdapter.notifyDataSetChanged();
			}
		} else {
			ArrayList<String> datas = new ArrayList<String>();
			if (mChannels != null && mChannels.length > 0) {
				for (String tempChannel : mChannels) {
					datas.add(tempChannel);
				}
			}
			dhui_grid_view.setNumColumns(datas.size());    // 设置列表项展示列数
			signinAdapter.clear();
			signinAdapter.addAll(datas);
			signinAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 获取渠道的名称
	 *
	 * @param context       环境
	 * @param linkedChannel 渠道类型标识
	 * @return 渠道名称
	 */
	private String getLinkHint(Context context, String linkedChannel) {
		// Builds the string resource name from the channel, e.g. "guest" becomes
		// "dh_signin_guest".
		return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
	}

	/**
	 * 显示登录失败
	 */
	private void showSigninFail(Context ctx) {
		DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
	}


	private SigninAdapter signinAdapter = null;

	/**
	 * Takes effect at creation only if called before onCreateView; later changes need
	 * showHideLinkedInfo, which the guest callback calls.
	 */
	public void setLinkedAccount(LinkedInfo[] infos) {
		this.infos = infos;
	}

	private void showLoading(boolean show) {
	}


	/**
	 * Numeric code for the last non-guest channel chosen; it is -1 until then, and a channel
	 * outside the switch keeps the previous value.
	 */
	private int login_type = -1;

	private class SigninAdapter extends ArrayAdapter<String> {
		/**
		 * One callback instance serves every non-guest login from this adapter.
		 */
		private CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
		private final int resId;

		public SigninAdapter(Context context, int resource) {
			super(context, resource);
			resId = resource;
		}

		/**
		 * 执行登录操作
		 *
		 * @param channel 渠道类型
		 */
		private void doLogin(String channel) {
			// The dialog is dismissed before login starts, and a missing host activity or empty
			// channel shows a failure toast instead.
			currentChannel = channel;
			final Activity host = getShowActivity();
			if (host != null && !DHTextUtils.isEmpty(channel)) {
				Log.d("doLogin:" + channel);
				dismissDialog();
				showLoading(true);
				if (channel.equals("guest")) {
					//游客登录
					DHPlatform2dhunion.getInstance().guestLogin(host, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String data) {
							// For requestCode 1, a resultCode of 1 with result 5 stores
							// bindChannel and rebuilds the grid without guest. The result is
							// forwarded for any resultCode whenever requestCode is 1.
							if (requestCode == 1) {
									if (1 == resultCode) {
										GuestLoginData logindata = DHJsonUtils.fromJson(data, GuestLoginData.class);
										if(logindata!=null){
											if(logindata.result== 5){
												setLinkedAccount(logindata.bindChannel);
												showHideLinkedInfo(infos);
											}
									 }
								}
								callbackSDKResult(requestCode, resultCode, data, currentChannel);
							}
						}
					});
				} else {

					// Maps five channel names to login codes; for example, "facebook" sets 2,
					// which CrossLoginCallback then stores.
					switch (channel) {
						case "google":
							login_type = 1;
							break;
						case "facebook":
							login_type = 2;
							break;
						case "naver":
							login_type = 5;
							break;
						case "esoul":
							login_type = 6;
							break;
						case "jcode":
							login_type = 8;
							break;
						default:
							break;
					}
					//普通登录
					Log.d("设置logintype:" + login_type);
					DHPlatform2dhunion.getInstance().login(host, channel, crossLoginCallback);
				}
			} else {
				// 无法登录时提示失败
				showSigninFail(mCtx);
			}
		}

		@Override
		@NonNull
		public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

			Log.d("初始化view,position:"+position+",count"+parent.getChildCount());
			final String channel = getItem(position);
			// A position-0 call made while the grid already has children and with a recycled view
			// returns that view without rebinding.
			if(position==0&&parent.getChildCount()!=0&&null!=convertView){//position为0时getView可能被重复调用，跳过重复刷新
				Log.d("重复刷新getView!!!"+channel);
			}else{
				if(position==0){
					mCount++;
				}else{
					mCount=0;
				}
				// For example, two position-0 calls in a row make mCount 2, so a recycled view is
				// returned unchanged.
				if(mCount>1&&null!=convertView){
					Log.d("重复刷新getView!!!"+channel);
				}else{
					View view=convertView;
					if (convertView == null) {
						view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
					}

					TextView channelName = (TextView) DHUIHelper.findViewById(view, "dhui_item_tv", mCtx);
					ImageButton item_btn = (ImageButton) DHUIHelper.findViewById(view, "dhui_item_btn", mCtx);

					item_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UploadLogUtils.uploadLoginStart(channel);
							doLogin(channel);
						}
					});
					if (!DHTextUtils.isEmpty(channel)) {
						Log.d("初始化渠道方式view:" + channel);
						DHUIHelper.setLanguage(getActivity());
						// "esoul" is labelled "Account"; other channels get their first letter
						// uppercased, e.g. "guest" becomes "Guest". The isEmpty check keeps
						// substring(0,1) from running on an empty string.
						if(channel.equals("esoul")){
							channelName.setText("Account");
						}else{
							channelName.setText(channel.substring(0,1).toUpperCase()+channel.substring(1));
						}

						// 如果是最后登录，则更换登录方式图标
						if (channel.equals("guest")) {
                            String isFitHistoryLastLogin= CacheManager.getString(KEY_FIT_LASTLOGIN);
                            int oldGuestId=1;
							if(!"true".equals(isFitHistoryLastLogin)){
                                //兼容游客历史数据
                                Log.d("没兼容过历史游客lastLogin");
								if (PreferencesStorageUtil.getLoginType(context) == oldGuestId) {
                                    //清除历史游客记录
									PreferencesStorageUtil.setLastLoginType(context, -1);
									item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_last_bg", mCtx));
								} else {
									item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
								}
                                CacheManager.put(KEY_FIT_LASTLOGIN,"true");
                            }else{
								Log.d("兼容过历史游客lastLogin,跳过");
                                refreshLastLoginIcon(channel, context, item_btn);
                            }

						} else {
							refreshLastLoginIcon(channel, context, item_btn);
						}
					}
					convertView=view;
				}

			}
			return convertView;
		}
	}

	/**
	 * 最后登录/绑定渠道图标更换
	 */
	private void refreshLastLoginIcon(String channel, Context context, ImageButton item_btn) {
		// Picks drawable "dhui_login_<channel>_last_bg" for the last-used channel and
		// "dhui_login_<channel>_bg" otherwise; jcode always gets the plain one.
		boolean isLastLoginChannel = PreferencesStorageUtil.isLastLoginChannel(context, channel);
		if (isLastLoginChannel) {
			// jcode 渠道不使用最后登录图标
			if ("jcode".equals(channel)) {
				item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
			} else {
				item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_last_bg", mCtx));
			}
		} else {
			item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
		}
	}


	//非游客渠道登录的回调
	private class CrossLoginCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			Log.d("DHSigninUnionDialog callback:" + requestCode + "," + resultCode + ",loginType:" + login_type);

			// Only requestCode 1 is handled: resultCode 0 stores login_type, and every result is
			// forwarded with currentChannel before the dialog is dismissed.
			if (requestCode == 1) {
				if (resultCode == 0) {

					PreferencesStorageUtil.setLastLoginType(context, login_type);

				}
				/**
				 * 将当前渠道的登陆结果返回给调用者。
				 */
				callbackSDKResult(1, resultCode, data, currentChannel);
				dismissDialog();
			}
		}

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to nearest, e.g. 300dp at density 2.75 gives 825.5,
		// which truncates to 825.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Same rounding in reverse, e.g. 825 px at density 2.75 gives 300.5, which truncates to
		// 300.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}


}
