/*
 * Abstract base for SDK dialog fragments that report to an IDHSDKCallback with a request code, a
 * result code of 0 for success or 1 for failure, and a data string. Subclasses inflate their
 * layout through the onCreateView overloads, which can wire a shared header. In that header, back
 * cancels the dialog and close reports a force close and dismisses. Hidden state, request code and
 * host reference live in fields that onDismiss resets, and onResume re-applies the hidden state.
 * isForceClose lets a subclass either finish with a force-close failure or bring a hidden dialog
 * back.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.SDKCallbackBean;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DHPlatformBaseDialog extends DialogFragment {

	protected Context mCtx;
	protected IDHSDKCallback mCallback;
	/**
	 * -1 means no request code; the single-argument setDHSDKCallback and onDismiss both put it
	 * back to -1.
	 */
	protected int mRequestCode = -1;
	/**
	 * Set only by hideDialog and cleared by reShowDialog or onDismiss; onResume reads it because
	 * DialogFragment shows the dialog again when the fragment starts.
	 */
	protected boolean isHidden = false;

	/**
	 * isForceClose compares against this text by value. The close button sends it as plain text,
	 * while onCancel and isForceClose send JSON built from SDKCallbackBean.
	 */
	private final static String FORCE_CLOSE = "force close";
	private final static String USER_CANCEL = "user cancel";

	protected ImageView mLogo;
	protected ImageButton mBackBtn;
	protected ImageButton mCloseBtn;
	public DHPlatformBaseDialog(){
        Log.v("new DHDialog");
	}

	@Override
	public void onAttach(Activity activity) {
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
        mCtx = activity;
        Log.v("onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.v("onCreate");
		super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("onCreateDialog");
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Header views are found by resource name; a layout used with hasHead true must contain
	 * dh_back and dh_close, since their listeners are set without null checks.
	 */
	private void initView(View view) {
		mLogo = (ImageView) DHUIHelper.findViewById(view, "dh_logo",
            mCtx);

		mBackBtn = (ImageButton) DHUIHelper.findViewById(view, "dh_back",
            mCtx);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through cancel, so onCancel reports a user-cancel failure as the
				// dialog closes.
				cancelDialog();
			}
		});

		mCloseBtn = (ImageButton) DHUIHelper.findViewById(view,"dh_close",mCtx);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the failure first, with the bare FORCE_CLOSE text as data, then
				// dismisses; dismissing does not trigger onCancel, so only this one failure is
				// reported.
				callbackFail(mRequestCode, FORCE_CLOSE);
				dismissDialog();
			}
		});
	}


	/**
	 * An empty layout name gives a null view and leaves the window untouched; otherwise the
	 * transparent window background leaves only the inflated layout's drawing visible.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean hasHead, String dialogLayoutName) {
	    Log.v("onCreateView");
		View view = null;
		if (!DHTextUtils.isEmpty(dialogLayoutName)) {
			view = inflater.inflate(DHResourceUtils.getLayout(
                dialogLayoutName, mCtx), container, false);

			if (hasHead){
				initView(view);
			}

			Window window = getDialog().getWindow();
			if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
			}
		}

		return view;
	}

	
    /**
     * Overload that always wires the header.
     */
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, String dialogLayoutName){
        return onCreateView(inflater,container,true,dialogLayoutName);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");

        if (getShowActivity() == null){
            dismissDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(mCtx);
    }

	@Override
	public void onStart() {
		super.onStart();
        Log.v("onStart");
	}

	@Override
	public void onResume() {
		DHUIHelper.setLanguage(mCtx);
		super.onResume();
        Log.v("onResume");
        // Hides the dialog again if it was hidden before the pause, since onStart has shown it by
        // now.
        if (isHidden){
            hideDialog();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        Log.v("onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        Log.v("onSaveInstance");
	}

	@Override
	public void onStop() {
		super.onStop();
        Log.v("onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        Log.v("onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.v("onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
        Log.v("onDetach");
	}

	protected void showHideHead(int backBtnVisible,int closeBtnVisible,int logoVisible){
		 if (mBackBtn != null){
			 mBackBtn.setVisibility(backBtnVisible);
		 }

		 if (mCloseBtn != null){
			 mCloseBtn.setVisibility(closeBtnVisible);
		 }

		 if (mLogo != null){
			 mLogo.setVisibility(logoVisible);
		 }
	}

	protected void showHead(){
		showHideHead(View.VISIBLE,View.VISIBLE,View.VISIBLE);
	}

	protected void hideHead(){
		showHideHead(View.GONE,View.GONE,View.GONE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
        Log.v("onCancel");
		SDKCallbackBean bean = new SDKCallbackBean();
		// The cancel data is an SDKCallbackBean serialized with Gson, carrying isCancel "true" and
		// the user-cancel message, and it is reported with result code 1.
		bean.setIsCancel("true");
		bean.setErrMsg(USER_CANCEL);
		String resultData = new Gson().toJson(bean);
		callbackFail(mRequestCode, resultData);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

        Log.v("onDismiss");
		// The retained instance outlives the activity and views, so these references are dropped
		// here; mCallback is kept.
		mCtx = null;
		mLogo = null;
		mBackBtn = null;
		mCloseBtn = null;

		if (mShowActivity != null){
			mShowActivity.clear();
		}
		mShowActivity = null;
		mRequestCode = -1;
		isHidden = false;
	}
	
	public void setDHSDKCallback(int requestCode, IDHSDKCallback callback) {
		mCallback = callback;
		mRequestCode = requestCode;
	}
	
	public void setDHSDKCallback( IDHSDKCallback callback) {
		setDHSDKCallback(-1, callback);
	}
	
	/**
	 * Both helpers do nothing without a callback; callbackOk sends result code 0 and callbackFail
	 * sends 1.
	 */
	protected void callbackOk(int request, String result) {
		if (mCallback != null) {
			mCallback.onDHSDKResult(request, 0,
					result);
		}
	}

	protected void callbackFail(int request, String result) {
        Log.d("callbackFail, request:"+request+", result:"+result);
		if (mCallback != null) {
			mCallback.onDHSDKResult(request, 1,
					result);
		}
	}

	/**
	 * resultData is parsed as a JSON object and gets a channelType field. If it does not parse and
	 * resultCode is 1, it is wrapped instead, e.g. "timeout" with channel "web" becomes
	 * {"channelType":"web","errMsg":"timeout"}. Other unparsable data is passed on unchanged.
	 */
	protected void callbackSDKResult(int requestCode, int resultCode, String resultData, String channelType) {
		if (mCallback != null) {
			Log.d("DHPlatformBaseDialog callbackSDKResult:"+"{requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + ",channelType:" + channelType);
			String des_result = resultData;
			try {
				JSONObject json = new JSONObject(resultData) ;
				json.put("channelType", channelType);
				des_result = json.toString();
		} catch (Exception e) {
			Log.e("DHPlatformBaseDialog callbackLoginResult exception:" + e.toString());
			if (resultCode == 1) {
				JSONObject json = new JSONObject() ;
				try {
					json.put("channelType", channelType);
		            json.put("errMsg", resultData);
				} catch (JSONException e2) {
					Log.e("DHPlatformBaseDialog callbackLoginResult exception:" + e.toString());
				}
				des_result = json.toString();
			}
		}
			mCallback.onDHSDKResult(requestCode, resultCode,des_result);
		}
	}

	public void hideDialog() {
		Dialog dialog = getDialog();
		// Hiding keeps the fragment and dialog alive; only a showing dialog with a live host is
		// hidden, and isHidden records that for reShowDialog and onResume.
		if (dialog!=null && dialog.isShowing() && getShowActivity() != null){
			dialog.hide();
			isHidden = true;
            Log.v("hideDialog");
		}
	}

	public void reShowDialog(){
		Dialog dialog = getDialog();
		// Re-shows only a dialog that hideDialog hid; a dialog that was never hidden is left
		// alone.
		if (dialog!=null && isHidden && getShowActivity() != null){
			dialog.show();
			isHidden = false;
            Log.v("reShowDialog");
		}
	}

	/**
	 * Weak, so the retained fragment does not keep a destroyed activity alive; onDismiss clears
	 * it.
	 */
	private WeakReference<Activity> mShowActivity;
	/**
	 * A fragment already under tagName is removed in the same transaction before this one is
	 * added, and commitAllowingStateLoss allows the call after the host has saved its state.
	 */
	public void showDialog(Activity activity,String tagName){
		mShowActivity = new WeakReference<Activity>(activity);
		Activity host = getShowActivity();
		if (host != null){
			FragmentManager fragmentManager = host.getFragmentManager();
			Fragment prev = fragmentManager.findFragmentByTag(tagName);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (prev!=null){
				Log.d("aleady add:"+prev+" remove");
				ft.remove(prev);
			}
			Log.v("showDialog");
			ft.add(this, tagName);
			ft.commitAllowingStateLoss();
		}else{
            Log.v("not attach to Activity");
        }
	}

	public void dismissDialog(){
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing()){
            Log.v("dismissDialog");
			dismissAllowingStateLoss();
		}else{
            Log.e("dismissDialog fail");
        }
	}

	public void cancelDialog(){
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing()){
            Log.v("cancelDialog");
			dialog.cancel();
		}
	}

	
	public Activity getShowActivity(){
		Activity host = mShowActivity == null ? null : mShowActivity.get();
        Log.v("host: "+(host==null?null:host.getLocalClassName()));
		return host;
	}

	public static interface DismissCallback{
		void onFinish();
		void dismiss();
	}

	/**
	 * Takes data from a subclass. The FORCE_CLOSE text produces a cancel-style failure and a
	 * dismissal and returns true; anything else, null included, re-shows a hidden dialog and
	 * returns false.
	 */
	protected boolean isForceClose(String data){
		if (FORCE_CLOSE.equals(data)){
            Log.v(FORCE_CLOSE);
			SDKCallbackBean bean = new SDKCallbackBean();
			bean.setIsCancel("true");
			bean.setErrMsg(FORCE_CLOSE);
			String resultData = new Gson().toJson(bean);
			callbackFail(mRequestCode, resultData);
			dismissDialog();
			return true;
		}else{
			reShowDialog();
            return false;
		}
	}
}
