/*
 * Shows a dialog that lists the supported channels and, depending on the link flag, starts either
 * a login or an account link for the tapped channel. It also has separate buttons for an extra
 * channel, guest login and close. Arguments from newInstance are read in onCreate, then
 * onCreateView builds the list and wires every button. All channel results come back through one
 * shared CrossLoginCallback, which reports success or failure through callbackOk or callbackFail
 * and then dismisses the dialog. The linked-account array set by setLinkedAccount is shared state:
 * it hides the guest button, drives a toast naming the linked channels, and blocks linking a
 * channel that is already linked.
 */
package com.dh.platform.channel.dhunion.ui.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.DHSDKConst;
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
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 渠道登录选择框
 *
 */
public class DHSigninUnionDialog extends DHPlatformBaseDialog {

    /**
     * Inflater context, assigned in onCreateView and used by the adapter and the link hints; it is
     * null before the view is created.
     */
    private Context context;
    /**
     * Channel names from the arguments, in display order; onCreateView reads its length, so it
     * must be non-null by then.
     */
    private String[] mChannels;
    /**
     * When true, tapping a channel links it instead of logging in, and the close button reports
     * request code 23 instead of 1.
     */
    private boolean isLink = false;
    /**
     * Overwritten in onCreate by the argument, which reads as false when the key is absent.
     */
    private boolean hasGuest = true;
    private CrossLoginCallback crossLoginCallback;
    private Button guest;
    /**
     * Channels already linked to the account; null means none. It is set through setLinkedAccount
     * or after a guest login failure with result 5.
     */
    private LinkedInfo[] infos;

    /** 创建实例。
     * Construct a new instance
     *
     * @param channels 支持的渠道，不能为null
     * @param isLink 进行渠道绑定标志。
     * @return 实例
     */
    public static DHSigninUnionDialog newInstance(@NonNull String[] channels,
                                                  boolean isLink,
                                                  boolean hasGuest) {
        // Values travel in the fragment arguments so they survive when the system recreates the
        // dialog; onCreate reads them back under the same keys.
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        bundle.putBoolean("isLink", isLink);
        bundle.putBoolean("hasGuest", hasGuest);

        DHSigninUnionDialog dialog = new DHSigninUnionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /** 创建实例。
     * Construct a new instance
     *
     * @param channels 支持的渠道，不能为null
     * @return 实例
     */
    public static DHSigninUnionDialog newInstance(@NonNull String[] channels) {
        // This shorthand turns off both link mode and the guest button.
        return newInstance(channels, false, false);
    }

    private boolean isLink() {
        return isLink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, the fields keep their defaults and mChannels stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
            isLink = bundle.getBoolean("isLink");
            hasGuest = bundle.getBoolean("hasGuest");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is attached, so this runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setDimAmount(0.1f);
        // Touches outside do not close the dialog, so cancelling only happens through the close
        // button, which also reports the cancel.
        getDialog().setCanceledOnTouchOutside(false);


        context = inflater.getContext();
        View view = inflater.inflate(DHResourceUtils.getLayout("dialog_dhui2_login", context), container, false);
        ListView listView = (ListView) DHUIHelper.findViewById(view, "dhui2_signin_list", context);
        Button extra = (Button) DHUIHelper.findViewById(view, "dhui2_signin_account", context);
        guest = (Button) DHUIHelper.findViewById(view, "dhui2_signin_guest", context);
        // This visibility is provisional; showHideLinkedInfo and the hasGuest check at the end
        // decide the final state.
        if(isLink()){
            guest.setVisibility(View.GONE);
        }else{
            guest.setVisibility(View.VISIBLE);
        }

        // Copies the array into a list for the adapter and builds a log string. For google and
        // facebook it becomes "[google,facebook," and the trailing comma is replaced by "]" when
        // logged.
        final ArrayList<String> channels = new ArrayList<>();
        StringBuffer channelList = new StringBuffer();
        channelList.append("[");
        for (int i=0; i < mChannels.length; i++) {
            channels.add(mChannels[i]);
            channelList.append(mChannels[i] + ",");
        }

        int layout_item_id = DHResourceUtils.getLayout("dialog_dhui2_item", context);
        // Exactly three channels switch to a second item layout with 12-pixel dividers; any other
        // count uses the default item layout.
        if (mChannels.length == 3) {
            layout_item_id = DHResourceUtils.getLayout("dialog_dhui2_item2", context);
            listView.setDividerHeight(12);
        }

        final SigninAdapter signinAdapter = new SigninAdapter(context, layout_item_id);
        Log.d("channels:" + channelList.toString().substring(0, channelList.length() - 1) + "]");
        // One callback instance serves both list taps and the extra button, so all their results
        // get the same handling.
        crossLoginCallback = new CrossLoginCallback();
        // With no channels, no adapter is set and the list stays empty; the other buttons still
        // work.
        if (channels.size() > 0) {
            signinAdapter.addAll(channels);
            listView.setAdapter(signinAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String channel = signinAdapter.getItem(position);

                    if (isLink()) {
                        UploadLogUtils.uploadBindStart(channel);
                        doLink(channel);
                    } else {
                        UploadLogUtils.uploadLoginStart(channel);
                        doLogin(channel);
                    }
                }
            });
        }

        extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = getShowActivity();
                if (host != null) {
                    // The extra button always uses this fixed channel and calls login, whether or
                    // not the dialog is in link mode.
                    String channel = "renberex";

                    UploadLogUtils.uploadBindStart(channel);
                    PlatformHelper.createPlatform(channel).login(host, crossLoginCallback);
                }
            }
        });

        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = getShowActivity();
                if (host != null) {
                    UploadLogUtils.uploadBindStart("guest");
                    // The dialog is dismissed before the guest request starts. Results with a
                    // request code other than 1 are ignored by this callback.
                    dismissDialog();
                    DHPlatform2dhunion.getInstance().guestLogin(host, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int reqCode, int resultCode, String result) {
                            Log.d("onDHSDKResult:" + result);
                            if (reqCode == 1) {
                                if (resultCode == 0) {
                                    callbackOk(reqCode, result);
                                } else {
                                    GuestLoginData logindata = DHJsonUtils.fromJson(result, GuestLoginData.class);
                                    // result 5: the guest account is already linked to other channels
                                    if (logindata != null && logindata.result == 5) {
                                        // Stores the linked channels from the failure and shows
                                        // the toast naming them, then still reports the failure.
                                        setLinkedAccount(logindata.bindChannel);
                                        showHideLinkedInfo(infos);
                                    }
                                    callbackFail(reqCode, result);
                                }
                            }
                        }
                    });
                } else {
                    // With no host activity, the user gets a sign-in failure toast and the dialog
                    // is hidden.
                    showSigninFail(mCtx);
                    hideDialog();
                }
            }
        });

        DHUIHelper.findViewById(view, "dhui2_btn_close", context).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // A cancel is reported as a failure whose JSON carries isCancel "true", under
                // request code 1 for login or 23 for link.
                if(!isLink()){
                    SDKCallbackBean bean = new SDKCallbackBean();
                    bean.setIsCancel("true");
                    callbackFail(1, new Gson().toJson(bean));
                }else{
                    SDKCallbackBean bean = new SDKCallbackBean();
                    bean.setIsCancel("true");
                    callbackFail(23, new Gson().toJson(bean));
                }
            }
        });

        // Order matters here. showHideLinkedInfo sets the guest button to VISIBLE when there are
        // no linked infos, so the hasGuest and link-mode check must come after it to keep the
        // button hidden.
        showHideLinkedInfo(infos);
        Log.d("hasGuest:" + hasGuest);
        // Link mode or a false hasGuest argument always hides the guest button, whatever
        // showHideLinkedInfo chose.
        if (!hasGuest || isLink()) {
            guest.setVisibility(View.GONE);
        }

        return view;
    }

    private void doLogin(String channel) {
        Log.d("doLogin:" + channel);
        Activity host = getShowActivity();
        // An empty channel or a missing host activity shows a sign-in failure toast instead of
        // starting a login.
        if (host != null && !DHTextUtils.isEmpty(channel)) {
            DHPlatform2dhunion.getInstance().login(host, channel, crossLoginCallback);
        } else {
            showSigninFail(mCtx);
        }
    }

    private void doLink(String channel) {
        Log.d("doLink:" + channel);
        Activity host = getShowActivity();
        if (host != null && !DHTextUtils.isEmpty(channel)) {

            // A channel already in infos is not linked again; the user sees the already-linked
            // toast and the dialog stays open.
            if (!hasLinked(channel)) {
                DHPlatform2dhunion.getInstance().link(getActivity(), channel, crossLoginCallback);
            } else {
                DHUIHelper.ShowToast(host,
                        DHResourceUtils.getString("dh_err_linked", mCtx));
            }

        } else {
            showSigninFail(mCtx);
        }
    }

    /**
     * Matches the channel name exactly against each linked entry; a null or empty array means
     * nothing is linked. The channel must be non-null, since equals is called on it.
     */
    private boolean hasLinked(String channel) {
        if (infos != null) {
            int l = infos.length;
            if (l > 0) {
                for (int i = 0; i < l; i++) {
                    if (channel.equals(infos[i].channel)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The guest button and toast reflect this only when showHideLinkedInfo next runs, in
     * onCreateView or after a guest failure; hasLinked reads it on every link tap.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    private class CrossLoginCallback implements IDHSDKCallback{

        @Override
        public void onDHSDKResult(int reqCode, int resultCode, String result) {
            // Request codes other than 1 and REQ_LINK are ignored, and the dialog stays open for
            // them.
            if (reqCode == 1) {
                if (resultCode == 0) {
                    callbackOk(reqCode, result);
                } else {
                    callbackFail(reqCode, result);
                }
                // Dismissal comes after the callback, so the outcome is reported whether the
                // request succeeded or failed.
                dismissDialog();
            } else if (reqCode == DHSDKConst.REQ_LINK) {
                if (resultCode == 0) {
                    callbackOk(reqCode, result);
                } else {
                    callbackFail(reqCode, result);
                }
                dismissDialog();
            }

        }
    }

    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter( @NonNull Context context, int resources) {
            super(context, resources);
            resId = resources;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses the row view when the list supplies one. Only the background is set
            // afterwards, so an empty channel keeps the reused row's old background.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                v = vi.inflate(resId, parent, false);
            }
            String channel = getItem(position);

            TextView textView = (TextView) DHUIHelper.findViewById(v, "dhui2_item_channel", mCtx);
            if (!DHTextUtils.isEmpty(channel)) {
                // The drawable name is built from the channel: "google" looks up
                // dhui2_login_btn_google.
                textView.setBackgroundResource(DHResourceUtils.getDrawable("dhui2_login_btn_" + channel, context));
            }
            return v;
        }
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx,
                DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * Builds a space-separated list of display names, formats it into dh_err_link_login, shows it
     * as a toast and hides the guest button. With no linked entries, it only makes the guest
     * button visible.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos){
        if (infos != null) {
            int l = infos.length;
            if (l > 0) {
                String hint = "";
                for (int i = 0; i < l; i++) {
                    hint += getLinkHint(context, infos[i].channel) + " ";
                }
                // trim removes the trailing space left by the loop; for two linked channels the
                // hint is the two names joined by one space.
                hint = String.format(DHResourceUtils.getString("dh_err_link_login",
                        context), hint.trim());
                DHUIHelper.ShowToast(context, hint);
                guest.setVisibility(View.GONE);
                return;
            }
        }
        guest.setVisibility(View.VISIBLE);
    }

    private String getLinkHint(Context context, String linkedChannel) {
        // The taptap and 1599 ids share one fixed label; every other channel reads the string
        // resource named dh_signin_ plus the channel.
        return "taptap".equals(linkedChannel) ||
                "1599".equals(linkedChannel) ?
                "TapTap" :
                DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
    }
}
