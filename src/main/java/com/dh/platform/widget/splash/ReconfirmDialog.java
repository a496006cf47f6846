/*
 * Shows a smaller follow-up dialog on the notice layout. It asks the user to read and agree to two
 * linked documents before entering, and btn_1 is relabelled as a refusal. The link HTML comes from
 * UserAgreedUtils entries 0 and 1, and a clicked link opens a PrivacyPolicyTipsDialog for its URL.
 * onStart sizes the window by orientation and onCreateView inflates and configures the view.
 * Either button reports a code through UserAgreedDialog.MessageListener and then dismisses.
 */
package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dh.platform.widget.DHBaseDialogFragment;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class ReconfirmDialog extends DHBaseDialogFragment implements View.OnClickListener {
    private static String title;
    private static String content;

    private TextView dh_dialog_health_game_title;
    private AgreementTextView dh_dialog_health_game_content;
    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;
    /**
     * Uses UserAgreedDialog's listener type, so one onBack handler can receive the codes from both
     * dialogs.
     */
    private UserAgreedDialog.MessageListener messageListener;


    public ReconfirmDialog() {

    }

    public static ReconfirmDialog newInstance(String title, String content) {
        Bundle args = new Bundle();
        ReconfirmDialog fragment = new ReconfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Orientation comes from the framework config and defaults to landscape when the key is
        // absent.
        boolean isLandScape= DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape",true);
        // Height is 600 in both orientations; only the width changes, 990 in portrait or 1050 in
        // landscape, before px2abpx converts both.
        int h = 600;
        int w = 990;
        if (isLandScape) {
            h = 600;
            w = 1050;
        }
        Log.d("h:" + h + "|w:" + w);
        h = px2abpx(mActivity, h);
        w = px2abpx(mActivity, w);
        Log.d("h:" + h + "|w:" + w);
        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the notice layout, so the same view ids must exist in it; the title view is
        // hidden later in initview.
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The assignment replaces every other window flag with FLAG_NOT_FOCUSABLE alone.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(layoutParams);
            window.setDimAmount(0.3f);
        }
        // Touches outside do not cancel the dialog, so it ends through one of the two buttons.
        getDialog().setCanceledOnTouchOutside(false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));

        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));

        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);
        // The layout's title is hidden, leaving only the body sentence and the two buttons.
        dh_dialog_health_game_title.setVisibility(View.GONE);
        dh_dialog_btn_1.setText("拒绝");
        // The link markup for the two documents comes from UserAgreedUtils entries 0 and 1,
        // inserted into a fixed sentence. Whatever URLs those entries hold are what onLinkClicked
        // receives.
        String html = "阅读并同意" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "和" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "后方可进入游戏体验。";
        dh_dialog_health_game_content.setText(html);
        // The text size of 16 is set only in this dialog; the other two keep the layout's size.
        dh_dialog_health_game_content.setTextSize(16);
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        // Each clicked link opens a new PrivacyPolicyTipsDialog for that URL on mActivity.
        dh_dialog_health_game_content.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String url) {
                Log.d("url:" + url);
                PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(url);
                dialog.showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // btn_1 reports 31 with "fail" and btn_2 reports 30 with "ok"; both then dismiss, so the
        // dialog closes after either choice, with or without a listener.
        if (i == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                messageListener.onBack(31, "fail");
            }
            dismissDialog();
        } else if (i == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                messageListener.onBack(30, "ok");
            }
            dismissDialog();
        }
    }

    public void setMessageListener(UserAgreedDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
