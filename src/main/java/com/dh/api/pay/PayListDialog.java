/*
 * Shows a bottom-anchored dialog listing payment channels and starts the payment for the row the
 * user taps, reporting the outcome through the callback given to setCallback. Callers get it from
 * newInstance with the channel codes, then call setPayInfo, and optionally setOverseaPayInfo and
 * setCallback, before show. PayListAdapter builds the rows from the channels array and, when
 * oversea info with a pay list is set, from that list's entry at the same position. A tap goes to
 * handleItemClick, which pays through a platform union created by PlatformHelper, opens a built
 * link in the system browser, or opens a WebPayDialog, with results forwarded to onPaySuccess or
 * onPayFailed.
 */
package com.dh.api.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.constants.ChannelCodes.PayChannel;
import com.dh.platform.utils.PlatformHelper;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class PayListDialog extends DialogFragment {

	private DHOverseaPayInfo overseaPayInfo;
	private PayListAdapter adapter;
	private ListView listView;
	private View container;
	private GridView gridView;
	private DHPlatformPayInfo payInfo;
	private Context context;
	/**
	 * The one live dialog: newInstance refuses to create another while this is set, and onDestroy
	 * clears it, so at most one dialog exists until the previous one is destroyed.
	 */
	private static PayListDialog instance;
	private IDHSDKCallback callback;
	private String[] channels;
	
	/**
	 * Callers must check for null, because a second call before the first dialog's onDestroy
	 * returns null instead of a new dialog. The codes are stored in the arguments so that onCreate
	 * can read them back.
	 */
	public static PayListDialog newInstance(String[] paytype){
		if(instance != null){
			return null;
		}
		instance = new PayListDialog();
		Bundle bundle = new Bundle();
		bundle.putStringArray("channels", paytype);
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the instance here lets the next newInstance call succeed.
		instance = null;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Applies the SDK language to the activity before attaching. It is applied again in
		// onResume, onConfigurationChanged and every getView call.
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes, which keeps payInfo,
		// overseaPayInfo and callback. These come from setters and are not stored in the arguments
		// bundle.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		if(bundle != null){
			channels = bundle.getStringArray("channels");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		View view = inflater
				.inflate(DHResourceUtils.getLayout("dh_pay_list_dialog", context), container, false);
		
		// Tapping the container area counts as a user cancel, like the cancel button: failure is
		// reported with "user cancel" before the dialog is dismissed.
		this.container = view.findViewById(DHResourceUtils.getId("dh_pay_list_container", context));
		this.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("onClick cancel container");
				onPayFailed("user cancel");
				dismissSafely();
			}
		});
		
		listView = view.findViewById(DHResourceUtils.getId("dh_pay_list", context));
		gridView = view.findViewById(DHResourceUtils.getId("dh_pay_grid", context));
		View btnCancel = view.findViewById(DHResourceUtils.getId("dh_pay_cancel_btn", context));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("onClick cancel button");
				onPayFailed("user cancel");
				dismissSafely();
			}
		});
		Configuration configuration = view.getContext().getResources().getConfiguration();// 获取设置的配置信息
		int orientation = configuration.orientation; // 获取屏幕方向

		adapter = new PayListAdapter();
		// Landscape shows the grid and portrait uses the list, and both share one adapter and one
		// click handler. Any other orientation value leaves both views without an adapter, so no
		// rows appear.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					handleItemClick(parent,view,position,id);
				}
			});
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					handleItemClick(parent,view,position,id);
				}
			});
		}
		// Sets up the window with no title, a transparent background, bottom gravity and the
		// dh_anim_bottom animation. Outside touches and back cancel the dialog, which leads to
		// onCancel.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle("dh_anim_bottom", context);
		setCancelable(true);
		return view;
	}
	
	/**
	 * Oversea mode applies when overseaPayInfo has a pay list. There, typeId 0 pays locally
	 * through startPay and any other typeId builds a web pay link. Without a pay list, the
	 * position indexes the channels array instead.
	 */
	private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(overseaPayInfo != null && overseaPayInfo.payList != null){
			int typeId = overseaPayInfo.payList.get(position).typeId;
			if (typeId == 0) {
				Log.d("local pay " + position);
				startPay(position,overseaPayInfo);
			} else {
				String token = CacheManager.getString("token");
				// Every parameter is appended after the entry's linkUrl with '&'. Text values are
				// encoded with Uri.encode, while areaId, price, channel, proNum and gameId are
				// appended as they are.
				String url = overseaPayInfo.payList.get(position).linkUrl +
						"&token=" + Uri.encode(token) + 
						"&areaId=" + payInfo.getAreaId() +
						"&userId=" + Uri.encode(payInfo.getUid()) +
						"&userName=" + Uri.encode(payInfo.getUname()) +
						"&roleId=" + Uri.encode(payInfo.getRoleId()) +
						"&proId=" + Uri.encode(payInfo.getProId()) +
						"&proName=" + Uri.encode(payInfo.getProName()) +
						"&price=" + payInfo.getPrice() +
						"&memo=" + Uri.encode(payInfo.getMemo()) +
						"&remark=" + Uri.encode(payInfo.getRemark()) +
						"&channel=" + PlatformHelper.getChannelId(getActivity()) +
						"&proNum=" + payInfo.getProNum() +
						"&gameId=" + CacheManager.getString("dh_appId") +
						"&region=" + Uri.encode(payInfo.getRegion()) +
						"&country=" + "vietnam" +
						"&currency=" + Uri.encode(payInfo.getCurrency()) +
						"&sign=" + "" +
						"&Ip=" + "" +
						"&platformId=" + "1" +
						"&sdkMemo=" + Uri.encode(payInfo.getSdk_memo()) +
						"&cpOrderId=" + ""
				;
				
				// typeId 2, or a payName of exactly "Codapay", opens the link in the system
				// browser and reports success at once, without any result from the browser page.
				// Any other entry loads the link in a WebPayDialog.
				if(typeId ==2 || overseaPayInfo.payList.get(position).payName.equals("Codapay")){
					Log.d("使用系统浏览器");
					openInBrowser(url);
					onPaySuccess("使用系统浏览器,默认返回成功");
					dismissSafely();
				}else {
					WebPayDialog dialog = WebPayDialog.newInstance(url);
					dialog.showDialog(getActivity(), "hpay");
					dialog.setDHSDKCallback(new IDHSDKCallback() {
	
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String result) {
							Log.d("result " + requestCode + " " + resultCode + "  " + result);
							if(resultCode == 100){
								if(result.contains("success")){
									onPaySuccess(result);
								}else{
									onPayFailed(result);
								}
							}else{
								onPayFailed(result);
							}
							dismissSafely();
						}
					});
				}
				
			}
		}else{
			startPay(position,null);
		}
	}
	
	private void openInBrowser(String url) {
		// Only URLs starting with "http", which includes https, are opened with an ACTION_VIEW
		// intent; anything else shows a toast.
		if (url.startsWith("http")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} else {
			DHUIHelper.ShowToast(context, "URL异常");
		}
	}

	/**
	 * In oversea mode the channel name is the entry's payName. Otherwise the adapter's numeric
	 * code is mapped through PayChannel, so a non-numeric code makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void startPay(int position, DHOverseaPayInfo oPayInfo) {

		String channel;
		if(oPayInfo != null){  //海外
			channel = oPayInfo.payList.get(position).payName;
		}else{
			channel = adapter.getChannelAt(position);
			channel	= new PayChannel(Integer.valueOf(channel)).getChannel();
		}
		Log.d("pay channel " + channel);
		final IDHPlatformUnion platformUnion = PlatformHelper.createPlatform(channel);
		final Activity activity = getActivity();
		// Without an activity no payment can start, so the dialog is only dismissed and no
		// callback is sent.
		if (activity != null) {
			if (platformUnion != null && payInfo != null) {
				Log.d("pay channel " + channel  + "  start  pay");
				platformUnion.pay(activity, payInfo, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						// Only REQ_PAY results are handled. resultCode 0 reports success and
						// closes the dialog; any other code shows the dh_err_pay toast and leaves
						// the list open for another choice.
						if(requestCode == DHSDKConst.REQ_PAY){
							if(resultCode == 0){
								onPaySuccess(resultData);
								dismissSafely();
							}else{
								DHUIHelper.ShowToast(activity,DHResourceUtils.getString("dh_err_pay",activity));
							}
						}
	
					}
				});
				
			} else {
				// Reached when PlatformHelper has no platform for the channel or setPayInfo was
				// never called; the dialog stays open.
				DHUIHelper.ShowToast(activity,DHResourceUtils.getString("dh_err_pay",activity));
			}
		}else{
			dismissSafely();
		}
	}
	
	@Override
	public void onResume() {
		DHUIHelper.setLanguage(getActivity());
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(getActivity());
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.v("onViewStateRestored");
		// After a restore, the retained fragment is closed if it has no activity or no pay info,
		// because startPay cannot proceed without both.
		if(getActivity() == null || payInfo == null){
			dismissSafely();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("onCancelDialog");
		onPayFailed("user cancel");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("onStart");
		// Runs in onStart, once the dialog has its window, so the bottom sheet is stretched to
		// full width each time it starts.
		matchWidth();
	}
	
	public void matchWidth() {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}
	
	/**
	 * Request code 2 with result code 0 signals success. onPayFailed uses 2 with 1, which matches
	 * what WebPayDialog's close button sends.
	 */
	public void onPaySuccess(String result) {
		Log.d("callbackOk: " + result);
		if(callback != null){
			callback.onDHSDKResult(2, 0, result);
		}
	}
	
	public void onPayFailed(String result) {
		Log.d("callbackFail: " + result);
		if(callback != null){
			callback.onDHSDKResult(2, 1, result);
		}
	}
	
	public void show(Activity activity){
		show(activity.getFragmentManager(), "dh_pay_list_fragment");
	}

	public void dismissSafely() {
		// Allows dismissing after the activity has saved its state, since payment callbacks may
		// arrive then; a plain dismiss would throw IllegalStateException at that point.
		this.dismissAllowingStateLoss();
	}
	
	public void setCallback(IDHSDKCallback callback){
		this.callback = callback;
	}
	
	public void setPayInfo(DHPlatformPayInfo payinfo) {
		payInfo = payinfo;
	}
	
	public void setOverseaPayInfo(DHOverseaPayInfo oPayInfo){
		overseaPayInfo = oPayInfo;
	}
	
	/**
	 * Adapter over the channels array. The count is always the array length, even in oversea mode,
	 * where getView reads overseaPayInfo.payList at the same position.
	 */
	private class PayListAdapter extends BaseAdapter {
		
		@Override
		public Object getItem(int position) {
			return getChannelAt(position);
		}
		
		@Override
		public int getCount() {
			return channels == null ? 0 : channels.length;
		}
		
		public String getChannelAt(int position){
			// Returns null when no channels were given. A position past the end of the array
			// throws ArrayIndexOutOfBoundsException.
			return channels == null ? null : channels[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = getActivity();
			PayItemHolder holder = null;
			// View holder pattern: each row is inflated once and reused, with its child views kept
			// in the tag.
			if (convertView == null) {
				convertView = View.inflate(
						activity,
						DHResourceUtils.getLayout("dh_pay_list_item", activity),
						null);
				holder = new PayItemHolder();

				holder.rootView = convertView.findViewById(DHResourceUtils.getId("dh_pay_list_item", activity));
				holder.iconView = convertView.findViewById(DHResourceUtils.getId("dh_pay_item_img", activity));
				holder.titleView = convertView.findViewById(DHResourceUtils.getId("dh_pay_item_title", activity));
				holder.descView = convertView.findViewById(DHResourceUtils.getId("dh_pay_item_desc", activity));
				holder.rebateView = convertView.findViewById(DHResourceUtils.getId("dh_pay_rebrate_img", activity));

				adapter = new PayListAdapter();

				convertView.setTag(holder);
			} else {
				holder = (PayItemHolder) convertView.getTag();
			}

			String type = getChannelAt(position);

			// A null or empty code leaves the row's views as inflated or as they were last
			// recycled.
			if (!DHTextUtils.isEmpty(type)) {
				DHUIHelper.setLanguage(activity);
				if(overseaPayInfo != null && overseaPayInfo.payList != null){

					FinalBitmap.create(activity).display(holder.iconView, overseaPayInfo.payList.get(position).icon);
					
					// Visibility is set in both branches, as the typeface is below, because a
					// recycled row may still carry another entry's state.
					if(!TextUtils.isEmpty(overseaPayInfo.payList.get(position).rebateIcon)){
						FinalBitmap.create(activity).display(holder.rebateView,overseaPayInfo.payList.get(position).rebateIcon);
						holder.rebateView.setVisibility(View.VISIBLE);
					}else{
						holder.rebateView.setVisibility(View.GONE);
					}
					
					// showName is preferred, falling back to payName when it is empty.
					if(TextUtils.isEmpty(overseaPayInfo.payList.get(position).showName)){
						holder.titleView.setText(overseaPayInfo.payList.get(position).payName);
					}else{
						holder.titleView.setText(overseaPayInfo.payList.get(position).showName);
					}
					// For "upay" with a positive dhPoint, the description becomes the bold
					// balance; for example, dhPoint 50 shows "Balance:50". Otherwise the entry's
					// remark is shown in the default typeface.
					if("upay".equals(overseaPayInfo.payList.get(position).payName) && overseaPayInfo.dhPoint > 0){
						holder.descView.setText("Balance:"+overseaPayInfo.dhPoint);
						holder.descView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}else{
						holder.descView.setText(overseaPayInfo.payList.get(position).remark+"");
						holder.descView.setTypeface(Typeface.DEFAULT);
					}
				}else{

					// Local mode maps the numeric code to a channel name and builds resource names
					// from it: channel c uses the drawable dh_pay_c_icon and the strings dh_pay_c
					// and dh_pay_c_desc.
					String channel = new PayChannel(Integer.valueOf(type)).getChannel();
					int resId = DHResourceUtils.getDrawable("dh_pay_" + channel + "_icon", activity);
					holder.iconView.setImageResource(resId);
					holder.titleView.setText(DHResourceUtils.getString("dh_pay_" + channel, activity));
					holder.descView.setText(DHResourceUtils.getString("dh_pay_" + channel + "_desc", activity));
				}
			}
			return convertView;
		}
		
		class PayItemHolder {
			View rootView;
			ImageView iconView;
			TextView titleView;
			TextView descView;
			ImageView rebateView;
		}
		
	}
	
}
