/*
 * A sign-in dialog offering a list of login channels, an optional extra-channel button and a guest
 * quick-start button, each starting a platform login whose result is reported back through
 * callbackOk or callbackFail. newInstance packs the channel arguments into a Bundle, onCreate
 * unpacks them, and onCreateView wires the three entry points and decides which views are visible.
 * Linked-account data given through setLinkedAccount, or returned by a guest login with result 5,
 * replaces the quick-start button with a hint naming the bound channels. setLinkedAccount must be
 * called before the view is created for that hint to show at first display.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHSigninUnionDialog extends DHPlatformBaseDialog {
    /**
     * Assigned in onCreateView and read in onStart to size the window, so it relies on
     * onCreateView running before onStart.
     */
    private Context context;
    private String[] mChannels;
    private String mExtraChannel;
    private TextView hintTv, quick;
    /**
     * Defaults to true but is replaced from the arguments in onCreate whenever a Bundle is
     * present.
     */
    private boolean hasGuest = true;
    /**
     * Accounts already bound to the player; null until setLinkedAccount is called, and read both
     * by the extra button and by showHideLinkedInfo.
     */
    private LinkedInfo[] infos;
    /**
     * Records the channel last chosen from the list or the guest button.
     */
    private String currentChannel;

    /**
     * The values travel in the fragment arguments under the keys "channels", "extraChannel" and
     * "hasGuest", which onCreate reads back by the same names.
     */
    public static DHSigninUnionDialog newInstance(@NonNull String[] channels, @NonNull String extraChannel, boolean hasGuest) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        bundle.putString("extraChannel", extraChannel);
        bundle.putBoolean("hasGuest", hasGuest);

        DHSigninUnionDialog dialog = new DHSigninUnionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mChannels and mExtraChannel stay null and hasGuest keeps its default
        // of true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
            mExtraChannel = bundle.getString("extraChannel");
            hasGuest = bundle.getBoolean("hasGuest");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the window does not close the dialog, so the player must pick one of the
        // login paths.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is fixed at 300dp in pixels, for example 788px on a density of 2.625, while
        // the height follows the content.
        lp.width = dip2px(context, 300);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base dialog inflates the layout named "dh_signin_union_dialog" and returns its root,
        // which the lookups below search.
        View view = super.onCreateView(inflater, container, "dh_signin_union_dialog");
        showHideHead(View.GONE, View.GONE, View.GONE);
        final CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
        final ListView listView = (ListView) DHUIHelper.findViewById(view, "dh_signin_list", mCtx);
        Button extra = (Button) DHUIHelper.findViewById(view, "dh_signin_extra", mCtx);
        context = inflater.getContext();
        Log.d("mExtraChannel:" + mExtraChannel);
        // An empty extra channel hides its button; the click handler still re-checks the value
        // before using it.
        if (TextUtils.isEmpty(mExtraChannel)) {
            extra.setVisibility(View.GONE);
        }
        extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = getShowActivity();
                // Without a host activity or an extra channel, a failure toast is shown and the
                // dialog is hidden without any login.
                if (host == null || DHTextUtils.isEmpty(mExtraChannel)) {
                    showSigninFail(mCtx);
                    hideDialog();
                } else {
                    // The "esoul" extra channel logs in directly and never uses the linked-account
                    // parameters.
                    if ("esoul".equals(mExtraChannel)) {
                        UploadLogUtils.uploadLoginStart(mExtraChannel);
                        hideDialog();
                        PlatformHelper.createPlatform(mExtraChannel).login(host, crossLoginCallback);
                    } else {
                        // Only the first linked account on the "renberex" channel is used. Its
                        // account and accountid go to the login only when both are non-empty. For
                        // example, "a" and "1" give "?account=a&accountid=1".
                        if (infos != null && infos.length > 0) {
                            String account = "";
                            String accountid = "";
                            for (LinkedInfo linkedInfo : infos) {
                                if ("renberex".equals(linkedInfo.channel)) {
                                    account = linkedInfo.account;
                                    accountid = linkedInfo.accountid;
                                    break;
                                }
                            }
                            hideDialog();
                            if (!DHTextUtils.isEmpty(account) && !DHTextUtils.isEmpty(accountid)) {
                                UploadLogUtils.uploadLoginStart(mExtraChannel);
                                String params = "?account=" + account + "&accountid=" + accountid;
                                PlatformHelper.createPlatform(mExtraChannel).login(host, params, crossLoginCallback);
                            } else {
                                UploadLogUtils.uploadLoginStart(mExtraChannel);
                                PlatformHelper.createPlatform(mExtraChannel).login(host, crossLoginCallback);
                            }
                        } else {
                            // With no linked accounts the dialog is dismissed rather than hidden
                            // before a plain login on the extra channel.
                            dismissDialog();
                            UploadLogUtils.uploadLoginStart(mExtraChannel);
                            PlatformHelper.createPlatform(mExtraChannel).login(host, crossLoginCallback);
                        }
                    }
                }
            }
        });
        final SigninAdapter signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
        ArrayList<String> channels = new ArrayList<>();
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                // A channel is listed only when it is non-empty and createPlatform returns a
                // platform for it; for {"a", "", null}, only "a" can remain.
                if (!DHTextUtils.isEmpty(channel) && PlatformHelper.createPlatform(channel) != null) {
                    channels.add(channel);
                }
            }
        }
        if (channels.size() > 0) {
            signinAdapter.addAll(channels);
            listView.setAdapter(signinAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String channel = signinAdapter.getItem(position);
                    Activity host = getShowActivity();
                    if (host == null || DHTextUtils.isEmpty(channel)) {
                        showSigninFail(mCtx);
                    } else {
                        UploadLogUtils.uploadLoginStart(channel);
                        currentChannel = channel;
                        // The dialog stays open while this login runs; CrossLoginCallback closes
                        // it when a result for request code 1 arrives.
                        DHPlatform2dhunion.getInstance().login(host, channel, crossLoginCallback);
                    }
                }
            });
        } else {
            // With no usable list channels the list stays without an adapter and its separator
            // line is hidden.
            View line = DHUIHelper.findViewById(view, "dh_extra_line", mCtx);
            line.setVisibility(View.GONE);
        }
        hintTv = (TextView) DHUIHelper.findViewById(view, "dh_link_hint", mCtx);
        quick = (TextView) DHUIHelper.findViewById(view, "dh_quick_start", mCtx);
        Log.d("hasGuest:" + hasGuest);
        quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity host = getShowActivity();
                if (host == null) {
                    showSigninFail(mCtx);
                    hideDialog();
                } else {
                    UploadLogUtils.uploadLoginStart("guest");
                    currentChannel = "guest";
                    // Unlike CrossLoginCallback, a failed guest login leaves the dialog open and
                    // reports no failure.
                    DHPlatform2dhunion.getInstance().guestLogin(host, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            if (requestCode == 1) {
                                if (resultCode == 0) {
                                    callbackOk(requestCode, resultData);
                                    dismissDialog();
                                } else {
                                    GuestLoginData logindata = DHJsonUtils.fromJson(resultData, GuestLoginData.class);
                                    // A failed guest login whose parsed result is 5 carries the
                                    // bound channels; storing them and refreshing swaps the
                                    // quick-start button for the linked-account hint.
                                    if (logindata != null && logindata.result == 5) {
                                        setLinkedAccount(logindata.bindChannel);
                                        showHideLinkedInfo(infos);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        // Sets the first visibility of the hint and quick-start button from whatever
        // setLinkedAccount stored before this point.
        showHideLinkedInfo(infos);
        if (!hasGuest) {
            // This lookup returns the quick-start button itself, so a dialog without guest login
            // hides that button here.
            View line = DHUIHelper.findViewById(view, "dh_quick_start", mCtx);
            line.setVisibility(View.GONE);
        }
        // The separator is hidden only when neither the guest button nor the extra button is
        // offered.
        if (!hasGuest && TextUtils.isEmpty(mExtraChannel)) {
            View line = DHUIHelper.findViewById(view, "dh_extra_line", mCtx);
            line.setVisibility(View.GONE);
        }

        return view;
    }

    private void showHideLinkedInfo(LinkedInfo[] infos) {
        if (infos != null && infos.length > 0) {
            hintTv.setVisibility(View.VISIBLE);
            String hint = "";
            // Each linked channel adds its display string and a space; for channels "a" and "b"
            // the text is the strings "dh_signin_a" and "dh_signin_b" joined by a space, with the
            // trailing space trimmed before formatting.
            for (int i = 0, j = infos.length; i < j; i++) {
                hint += getLinkHint(getActivity(), infos[i].channel) + " ";
            }
            // The joined names fill the placeholder of the "dh_err_link_login" format string, and
            // quick start is hidden so the player is steered to the bound channels.
            hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim()));
            quick.setVisibility(View.GONE);
        } else {
            hintTv.setVisibility(View.GONE);
            quick.setVisibility(View.VISIBLE);
        }
    }

    private String getLinkHint(Context context, String linkedChannel) {
        // The resource name is built from the channel, so "esoul" looks up the string
        // "dh_signin_esoul".
        return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }


    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Multiplying by the density and adding 0.5 before truncation rounds to the nearest pixel:
        // 300dp at 2.625 gives 787.5 + 0.5 = 788.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Dividing by the density reverses dip2px with the same rounding: 788px at 2.625 gives
        // 300.19 + 0.5, truncated to 300.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Shared by the list and the extra button, it reacts only to request code 1: success reports
     * the data through callbackOk and then dismisses, any other result code dismisses and then
     * reports through callbackFail.
     */
    private class CrossLoginCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            Log.d(requestCode + "," + resultCode);
            if (requestCode == 1) {
                if (resultCode == 0) {
                    callbackOk(requestCode, resultData);
                    dismissDialog();
                } else {
                    dismissDialog();
                    callbackFail(requestCode, resultData);
                }
            }
        }
    }

    /**
     * Renders each channel row from the layout resource given at construction, reusing a recycled
     * row view when the list supplies one.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter(Context context, int resource) {
            super(context, resource);
            this.resId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            TextView channelName = (TextView) DHUIHelper.findViewById(view, "dh_signin_channel", mCtx);
            String channel = getItem(position);
            // A row whose channel is empty gets no background or text set and keeps whatever the
            // recycled view already showed.
            if (!DHTextUtils.isEmpty(channel)) {
                // The language is applied before the channel string is looked up, so the label
                // comes from the selected language's resources.
                DHUIHelper.setLanguage(getActivity());
                // The background drawable is named per channel, for example "dh_signin_esoul_bg"
                // for "esoul", and acts as the row's visible label.
                view.setBackgroundResource(DHResourceUtils.getDrawable("dh_signin_" + channel + "_bg", mCtx));
                // Only "esoul" also shows a text label; every other channel gets empty text and is
                // shown by its background alone.
                if ("esoul".equals(channel)) {
                    channelName.setText(DHResourceUtils.getString("dh_signin_" + channel, mCtx));
                } else {
                    channelName.setText("");
                }
            }
            return view;
        }
    }
}
