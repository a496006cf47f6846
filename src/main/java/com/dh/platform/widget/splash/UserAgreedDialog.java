/*
 * Shows an agreement dialog whose title and HTML body come from the caller. Links open a
 * PrivacyPolicyTipsDialog, and each button press maps to a numeric code chosen by the dialog type.
 * newInstance writes type, title and content into static fields rather than fragment arguments, so
 * every instance reads the values from the latest call. onStart sizes the window from the type and
 * orientation, and onCreateView inflates this dialog's own layout and fills it through initview.
 * onClick reports through MessageListener.onBack and then cancels the dialog.
 */
package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

public class UserAgreedDialog extends DHBaseDialogFragment implements View.OnClickListener {
    /**
     * Static, so one value is shared by all instances; it drives both the window size in onStart
     * and the reported codes in onClick.
     */
    private static int type;
    private static String title;
    private static String content;
    private TextView dh_dialog_health_game_title;
    private AgreementTextView dh_dialog_health_game_content;
    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;
    private MessageListener messageListener;


    public UserAgreedDialog() {

    }

    /**
     * Nothing goes into the arguments; the three values exist only in the static fields set here,
     * and a later call changes them for any instance still showing.
     */
    public static UserAgreedDialog newInstance(int type, String title, String content) {
        UserAgreedDialog.type = type;
        UserAgreedDialog.title = title;
        UserAgreedDialog.content = content;
        UserAgreedDialog fragment = new UserAgreedDialog();
        return fragment;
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
        // The default size is 990 by 800 in portrait and 1050 by 800 in landscape.
        int h = 800;
        int w = 990;
        if (isLandScape) {
            h = 800;
            w = 1050;
        }
        // Types 100 and 102 use the larger notice size instead; for example, type 102 in landscape
        // gives 1050 wide by 930 high before px2abpx converts them.
        if(type==100||type==102){
            h = 1020;
            w = 990;
            if (isLandScape) {
                h = 930;
                w = 1050;
            }
        }
        Log.d("h:" + h + "|w:" + w);
        h = px2abpx(mActivity, h);
        w = px2abpx(mActivity, w);
        Log.d("h:" + h + "|w:" + w);
        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_user_agreed", mActivity), container, false);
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
        // Touches outside do not cancel the dialog; only the buttons here cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));
        // With a null or empty title, the heading keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            dh_dialog_health_game_title.setText(title);
        }
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        // The static content is passed unchanged to the view, including a null from newInstance.
        dh_dialog_health_game_content.setText(content);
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
        if (i == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                // btn_1 codes: type 100 gives 11, type 102 gives 41, and any other type gives 21,
                // each with "fail".
                if (type == 100) {
                    messageListener.onBack(11, "fail");
                } else if (type == 102) {
                    messageListener.onBack(41, "fail");
                } else {
                    messageListener.onBack(21, "fail");
                }
            }
            // The dialog is cancelled whether or not a listener is set.
            cancelDialog();
        } else if (i == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                // btn_2 codes: types 100 and 102 both give 10, and any other type gives 20; for
                // example, type 101 reports 20 with "ok".
                if (type == 100) {
                    messageListener.onBack(10, "ok");
                } else if (type == 102) {
                    messageListener.onBack(10, "ok");
                } else {
                    messageListener.onBack(20, "ok");
                }
            }
            cancelDialog();
        }
    }

    /**
     * Also receives ReconfirmDialog's codes 30 and 31, so one handler must tell the two dialogs
     * apart by code.
     */
    public interface MessageListener {
        void onBack(int code, String message);
    }

    /**
     * Optional; without a listener, both buttons still cancel the dialog.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
