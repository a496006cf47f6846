/*
 * Builds the chooser from the arguments set in newInstance: each type code is mapped to a channel
 * name, and only channels for which PlatformHelper.createPlatform returns a union become rows. A
 * row click makes that union the current one of DHPlatform2dh and logs in through it, while the
 * guest button logs in through DHPlatform2dhunion. Both paths share LoginCallback, which dismisses
 * the dialog and reports success or failure under the dialog's request code.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.DHPlatform2dh;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.constants.ChannelCodes;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

/**
 * The sign-in chooser of the dh channel: one row per configured login code (dh_signinType) whose
 * union exists, plus the guest button when guests are allowed. The choice logs in and the result
 * is reported under the request code given (1).
 */
public class DHSigninCrossDialog extends DHPlatformBaseDialog {
	private String[] mTypes;
	private boolean hasGuest;

	public static DHSigninCrossDialog newInstance(String[] typeCodes, boolean hasGuest) {
		Bundle args = new Bundle();
		args.putStringArray("types", typeCodes);
		args.putBoolean("hasGuest", hasGuest);
		DHSigninCrossDialog dialog = new DHSigninCrossDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read without a null check, so the dialog has to be made through
		// newInstance.
		mTypes = getArguments().getStringArray("types");
		hasGuest = getArguments().getBoolean("hasGuest");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, "dh_signin_cross_dialog");
		showHideHead(View.GONE, View.VISIBLE, View.VISIBLE);
		ArrayList<String> channels = new ArrayList<String>();
		for (String type : mTypes) {
			// Each code is trimmed first, so a config such as "1, 2" still parses; a code that is
			// not an integer throws NumberFormatException.
			String channel = new ChannelCodes.ChannelMapping(Integer.parseInt(type.trim())).getChannel();
			if (PlatformHelper.createPlatform(channel) != null) {
				channels.add(channel);
			}
		}
		// Resource id 0 is passed because getView inflates dh_signin_cross_item itself. A row
		// shows its channel only through the dh_signin_<channel>_bg drawable, with the label text
		// cleared.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mCtx, 0, channels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : LayoutInflater.from(mCtx).inflate(
						DHResourceUtils.getLayout("dh_signin_cross_item", mCtx), parent, false);
				row.setBackgroundResource(DHResourceUtils.getDrawable("dh_signin_" + getItem(position) + "_bg", mCtx));
				((TextView) DHUIHelper.findViewById(row, "dh_signin_channel", mCtx)).setText("");
				return row;
			}
		};
		ListView list = (ListView) DHUIHelper.findViewById(view, "dh_signin_list", mCtx);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Activity host = getShowActivity();
				IDHPlatformUnion union = PlatformHelper.createPlatform(adapter.getItem(position));
				Log.d("DHSigninCrossDialog login:" + adapter.getItem(position));
				// The union goes to DHPlatform2dh.updateUnion before login is called, so it is set
				// there even if login answers at once.
				DHPlatform2dh.getInstance().updateUnion(union);
				union.login(host, new LoginCallback());
			}
		});
		// The guest layer is hidden when guests are not allowed; the click listener is attached
		// either way, but a hidden view can't be tapped.
		DHUIHelper.findViewById(view, "dh_guest_layer", mCtx).setVisibility(hasGuest ? View.VISIBLE : View.GONE);
		DHUIHelper.findViewById(view, "dh_signin_guest", mCtx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("DHSigninCrossDialog login: guest");
				DHPlatform2dhunion.getInstance().guestLogin(getShowActivity(), new LoginCallback());
			}
		});
		return view;
	}

	private class LoginCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			if (requestCode == DHSDKConst.REQ_LOGIN) {
				// The request code is copied before dismissDialog, and the report uses that copy;
				// results with other request codes from the union are ignored.
				int request = mRequestCode;
				dismissDialog();
				if (resultCode == 0) {
					callbackOk(request, resultData);
				} else {
					callbackFail(request, resultData);
				}
			}
		}
	}
}
