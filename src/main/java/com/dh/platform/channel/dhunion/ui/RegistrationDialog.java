/*
 * Asks for an activation code for the account id stored in the fragment arguments and sends it
 * through ActivationCodeDialog.activateaccount. The HTTP callback decides the outcome. A
 * resultCode of 10000 passes the raw server text to callbackOk and closes the dialog. Any other
 * answer shows a toast, and the dialog stays open so the user can try again. newInstance must be
 * used, because onCreateView reads getArguments() and a dialog built without arguments has none.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.widget.ActivationCodeDialog;
import com.dh.platform.widget.DHPlatformBaseDialog;

import org.json.JSONObject;

/**
 * Asks for the activation code of an account that the server answered with result 20, and
 * reports (1, 0, server answer) once it is activated; closing it, or switching account where that
 * is allowed, reports (1, 1, ...).
 */
public class RegistrationDialog extends DHPlatformBaseDialog {

	public static RegistrationDialog newInstance(String accountid) {
		return newInstance(accountid, false);
	}

	/**
	 * Both values go into the fragment arguments, so onCreateView can read them back even after
	 * the fragment is re-created.
	 */
	public static RegistrationDialog newInstance(String accountid, boolean allowSwitch) {
		Bundle args = new Bundle();
		args.putString("accountid", accountid);
		args.putBoolean("allowSwitch", allowSwitch);
		RegistrationDialog dialog = new RegistrationDialog();
		dialog.setArguments(args);
		return dialog;
	}

	public void setCallback(IDHSDKCallback callback) {
		setDHSDKCallback(1, callback);
	}

	public void showDialog(Activity activity) {
		showDialog(activity, "dh_registration_dialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, false, "dh_registration");
		final EditText code = (EditText) DHUIHelper.findViewById(view, "dh_registration_edt", mCtx);
		View switchBtn = DHUIHelper.findViewById(view, "dh_switch_btn", mCtx);
		// GONE removes the button from the layout, so a dialog without switching shows no empty
		// gap where the button would be.
		switchBtn.setVisibility(getArguments().getBoolean("allowSwitch") ? View.VISIBLE : View.GONE);
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching account leaves through the failure path with the text "switch
				// account", and the dialog then closes.
				callbackFail(mRequestCode, "switch account");
				dismissDialog();
			}
		});
		DHUIHelper.findViewById(view, "dh_registration_btn", mCtx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(mCtx, "dh_handling") {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject result = DHJsonUtils.fromJson(t);
						// result is null when the answer is not JSON. The toast then shows the raw
						// text; otherwise it shows resultInfo, for example "wrong code".
						if (result != null && result.optInt("resultCode") == 10000) {
							callbackOk(mRequestCode, t);
							dismissDialog();
						} else {
							DHUIHelper.ShowToast(mCtx, result == null ? t : result.optString("resultInfo"));
						}
					}
				};
				// The entered code is trimmed, so " AB12 " is sent as "AB12".
				ActivationCodeDialog.activateaccount(mCtx, getArguments().getString("accountid"), code.getText().toString().trim(), callBack);
				callBack.onStart();
			}
		});
		return view;
	}
}
