/*
 * Shows a centered dialog with a grid of buttons, one per channel given to newInstance, for
 * linking the current account to another channel. onCreateView keeps only the channels
 * PlatformHelper can create. A click checks them against the LinkedInfo array from
 * setLinkedAccount, then closes the dialog and starts DHPlatform2dhunion.link. CrossLoginCallback
 * reports the result with request code 23, and the close button reports a cancel with the same
 * code. currentChannel is written before link starts and read back in the callback.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DHLinkDialog extends DHPlatformBaseDialog {
	private String[] mChannels;
	private GridView dhui_grid_view;
	private LinkAdapter linkAdapter = null;
	private LinkedInfo[] infos;
	private Context context;
	private String currentChannel;

	/**
	 * Use this factory so that onCreate finds the array under the "channels" key.
	 */
	public static DHLinkDialog newInstance(@NonNull String[] channels) {
		Bundle args = new Bundle();
		args.putStringArray("channels", channels);
		DHLinkDialog fragment = new DHLinkDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments mChannels stays null, and onCreateView then attaches no adapter to
			// the grid.
			mChannels = bundle.getStringArray("channels");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// 设置弹出框的width以及height
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// context is set in onCreateView, which the fragment lifecycle runs before onStart. At
		// density 2.0 this width is 600px.
		lp.width = dip2px(context, 300);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 去标题,去边框
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 去的标题
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);// 去边框

		getDialog().getWindow().setDimAmount(0.1f);// 背景置灰
		getDialog().setCanceledOnTouchOutside(false);// 点击外部不可取消

		context = inflater.getContext();
		View v = inflater.inflate(DHResourceUtils.getLayout(
				"dialog_dhui_login", context), null);
		dhui_grid_view = (GridView) v.findViewById(DHResourceUtils.getId(
				"dhui_grid_view", context));
		linkAdapter = new LinkAdapter(mCtx, DHResourceUtils.getLayout(
				"dialog_dhui_item", mCtx));

		// 传入渠道集合
        ArrayList<String> channels = new ArrayList<>();
        // Drops empty names and names PlatformHelper cannot build a platform for. For example,
        // ["a", "", "b"] with "b" unbuildable leaves ["a"].
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                if (!DHTextUtils.isEmpty(channel) && PlatformHelper.createPlatform(channel)!= null) {
                    Log.d("channel:"+ channel);
                    channels.add(channel);
                }
            }
        }
		Log.d("channels:" + channels.size());
		//设置每个row的元素个数
        if (channels.size() > 0) {
            // One column per channel puts every button in a single row. The adapter is attached
            // only when at least one channel passed the filter.
            dhui_grid_view.setNumColumns(channels.size());
            linkAdapter.addAll(channels);
            dhui_grid_view.setAdapter(linkAdapter);
        }
		boolean no_logo = DHFramework.getInstance().getConf(context).DATA
				.getBoolean("dh_nologo");
		// INVISIBLE hides the logo but keeps its space in the layout.
		if (no_logo) {
			v.findViewById(
					DHResourceUtils.getId("dhui_logo", context)).setVisibility(
					View.INVISIBLE);
		}
		// 关闭 Dialog
		v.findViewById(DHResourceUtils.getId("dhui_btn_close", context))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						// Closing counts as a cancel: the SDK gets code 23 with JSON whose
						// isCancel is "true".
						dismissDialog();
						SDKCallbackBean bean = new SDKCallbackBean();
						bean.setIsCancel("true");
						callbackFail(23,
								new Gson().toJson(bean));
					}
				});

		// dialog 中给出已合并的账号信息
		showHideLinkedInfo(infos);
		return v;
	}

	private class LinkAdapter extends ArrayAdapter<String> {
		private final int resId;
		private CrossLoginCallback crossLoginCallback = new CrossLoginCallback();

		public LinkAdapter(Context context, int resource) {
			super(context, resource);
			resId = resource;
		}

		/**
		 * Shows a failure toast when there is no show activity or the channel is empty, and a
		 * toast when the channel is already linked. Otherwise it closes the dialog and starts the
		 * link.
		 */
		private void doLink(String channel) {
			Log.d("doLink:" + channel);
			Activity activity = getShowActivity();
			if (activity == null || DHTextUtils.isEmpty(channel)) {
				showSigninFail(mCtx);
				return;
			}

			//检验是否已合并
			if (!hasLinked(channel)) {
				dismissDialog();
				UploadLogUtils.uploadBindStart(channel);
				// Stored before link because CrossLoginCallback reports this value.
				currentChannel = channel;
				DHPlatform2dhunion.getInstance().link(getActivity(), channel, crossLoginCallback);
			} else {
				DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_linked", mCtx));
			}
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View view;
			// Rows are reused, so the click listener is bound again on each call and always fires
			// for the channel at the current position.
			if (convertView == null) {
				view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
			} else {
				view = convertView;
			}

			TextView channelName = (TextView) DHUIHelper.findViewById(view, "dhui_item_tv", mCtx);
			ImageButton item_btn = (ImageButton) DHUIHelper.findViewById(view,
					"dhui_item_btn", mCtx);
			final String channel = getItem(position);
			item_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					doLink(channel);
				}
			});
			// The guard keeps substring from failing on an empty name. The icon name is built from
			// the channel, and the label capitalises it, so "google" shows as "Google".
			if (!DHTextUtils.isEmpty(channel)) {
				DHUIHelper.setLanguage(getActivity());
				item_btn.setImageResource(DHResourceUtils.getDrawable(
						"dhui_login_" + channel + "_bg", mCtx));
				channelName.setText(channel.substring(0, 1).toUpperCase()
						+ channel.substring(1));
			}
			return view;
		}
	}

	/**
	 * 合并回调
	 */
	private class CrossLoginCallback implements IDHSDKCallback {

		@Override
		public void onDHSDKResult(int requestId, int resultCode, String jsonData) {
			// Ignores every request except REQ_LINK. The success toast and the saved channel
			// happen only on resultCode 0, but any result is forwarded with currentChannel and
			// then the dialog closes.
			if (requestId == DHSDKConst.REQ_LINK) {
				if (resultCode == 0) {
					Activity activity = getActivity();
					DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
					//保存合并成功的渠道名
					PreferencesStorageUtil.setLastLoginType(context, currentChannel);
				}
				callbackSDKResult(23, resultCode, jsonData,currentChannel);
				dismissDialog();
			}
		}
	}

	/**
	 * 判断是否已合并
	 */
	private boolean hasLinked(String channel) {
		// Compares the channel with each entry's channel field in turn; a null or empty array
		// means nothing is linked.
		if (infos != null) {
			int size = infos.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (channel.equals(infos[i].channel)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 如果已合并过账号,则给出已合并账号的提示语
	 */
	private void showHideLinkedInfo(LinkedInfo[] infos) {
		if (infos != null && infos.length > 0) {
			int size = infos.length;
			String hint;
			String hintNames = "";
			// Joins the names with spaces and trims the trailing space, so two linked channels
			// give "A B" for the format string.
			for (int i = 0; i < size; i++) {
				String name = getLinkHint(getActivity(), infos[i].channel);
				hintNames = hintNames + name + " ";
			}
			hint = String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hintNames.trim());

			DHUIHelper.ShowToast(context, hint);
		}
	}

	private String getLinkHint(Context context, String linkedChannel) {
		// Reads the string resource named "dh_signin_" plus the channel.
		return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
	}

	private void showSigninFail(Context ctx) {
		DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_link", ctx));
	}

	public void setLinkedAccount(LinkedInfo[] infos) {
		this.infos = infos;
	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest; 300dp at density 1.5 gives 450.5, which
	 * becomes 450.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reverses dip2px with the same rounding; 450px at density 1.5 gives 300.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
