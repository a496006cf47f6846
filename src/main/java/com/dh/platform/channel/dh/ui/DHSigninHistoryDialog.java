/*
 * Shows one saved channel, found from the int type in the arguments through
 * ChannelCodes.ChannelMapping, with its name taken from the dh_signin_<channel> string. Continue
 * creates that channel's union and logs in, showing the waiting view meanwhile. Change, and any
 * login answer, go through finish, which dismisses the dialog and reports under the dialog's
 * request code.
 */
package com.dh.platform.channel.dh.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.constants.ChannelCodes;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * "Continue with last": offers the channel of the saved login type. Continue logs in through that
 * channel (result 0 on success); change, close or a failed login report resultCode 1, on which
 * the caller opens the full chooser.
 */
public class DHSigninHistoryDialog extends DHPlatformBaseDialog {
	private String mChannel;

	public static DHSigninHistoryDialog newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		DHSigninHistoryDialog dialog = new DHSigninHistoryDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChannel = new ChannelCodes.ChannelMapping(getArguments().getInt("type")).getChannel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, "dh_signin_history_dialog");
		showHideHead(View.GONE, View.VISIBLE, View.VISIBLE);
		((TextView) DHUIHelper.findViewById(view, "dh_signin_history_name", mCtx))
				.setText(DHResourceUtils.getString("dh_signin_" + mChannel, mCtx));
		final View waiting = DHUIHelper.findViewById(view, "dh_signin_waiting", mCtx);
		DHUIHelper.findViewById(view, "dh_signin", mCtx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("DHSigninHistoryDialog login:" + mChannel);
				// The waiting view is never hidden again here; finish dismisses the whole dialog
				// instead.
				waiting.setVisibility(View.VISIBLE);
				PlatformHelper.createPlatform(mChannel).login(getShowActivity(), new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						// Other request codes from the union are ignored, so the dialog stays open
						// until the login itself answers.
						if (requestCode == DHSDKConst.REQ_LOGIN) {
							finish(resultCode, resultData);
						}
					}
				});
			}
		});
		DHUIHelper.findViewById(view, "dh_signin_change", mCtx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives the data string "change" here, which sets this choice apart
				// from a failed login, since that one carries the union's own data.
				finish(1, "change");
			}
		});
		return view;
	}

	private void finish(int resultCode, String resultData) {
		// mRequestCode is read before dismissDialog, and the saved value is the one used for the
		// report.
		int request = mRequestCode;
		dismissDialog();
		if (resultCode == 0) {
			callbackOk(request, resultData);
		} else {
			callbackFail(request, resultData);
		}
	}
}
