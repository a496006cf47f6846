/*
 * Shows a centred, dimmed notice dialog. Its body is HTML agreement text in an AgreementTextView,
 * and each link opens a PrivacyPolicyTipsDialog for the clicked URL. newInstance stores title and
 * content in the fragment arguments, onCreate reads them back, onStart sizes the window by
 * orientation, and onCreateView inflates the layout and calls initview to pick the final body. The
 * body starts as built-in text, is replaced by a bundled JSON asset entry for the cached agreement
 * version when one exists, and is replaced again by a short notice whenever a non-empty title was
 * given. Button presses are reported through MessageListener.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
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
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends DHBaseDialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate; a non-empty value becomes the heading and also switches
     * initview to the short notice text.
     */
    private String title;
    private String content;
    private TextView dh_dialog_health_game_title;
    private AgreementTextView dh_dialog_health_game_content;
    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;
    private MessageListener messageListener;


    public NoticeDialog() {

    }

    /**
     * Both values go into a Bundle under the keys "title" and "content", so they survive fragment
     * recreation and onCreate can read them back under the same keys.
     */
    public static NoticeDialog newInstance(String title, String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("title", title);
        NoticeDialog fragment = new NoticeDialog();
        fragment.setArguments(args);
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
        // Portrait starts at 990 wide by 1020 high; landscape changes this to 1050 wide by 930
        // high.
        int h = 1020;
        int w = 990;
        if (isLandScape) {
            h = 930;
            w = 1050;
        }
        Log.d("h:" + h + "|w:" + w);
        // Both sizes pass through px2abpx from the base class before being applied, so the two log
        // lines show each value before and after conversion.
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
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            title = args.getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and every view id are resolved by name at runtime through DHResourceUtils, so
        // renaming a resource breaks the lookup without a compile error.
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The assignment replaces every existing flag with FLAG_NOT_FOCUSABLE alone rather
            // than adding it, so the window does not take input focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(layoutParams);
            window.setDimAmount(0.3f);
        }
        // Touches outside the dialog do not cancel it, so the buttons are the way to respond.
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
        String agreementUrl = "https://passport.example/xy.html?scene=sdk";
        String privacyUrl = "https://passport.example/privacy.html?scene=sdk";
        // Built-in fallback text. It is HTML, so line breaks use <br> and the two agreements are
        // anchor links to agreementUrl and privacyUrl.
        content = "欢迎您下载体验星辰网络游戏<br>";
        content += "我们非常重视用户的隐私协议和个人信息保护，我们承诺不会泄露您的个人信息。为了提供更好的游戏体验，我们会根据您的授权获取和使用必要的信息，您可以仔细阅读</a><a href=\"" + agreementUrl + "\"><b>《星辰用户服务协议》</b></a>和<a href=\"" + privacyUrl + "\"><b>《星辰游戏用户隐私政策》</b></a>，若您点击“同意”，即可体验完整游戏服务和功能；若您点击“不同意”，将无法体验游戏服务和功能。<br><br>";

        content += "请您着重关注：<br>1、为了您可以正常游戏、游戏更新、日志文件保存和账号唯一性，我们将申请您的设备信息、文件权限。<br>2、为了您获得更好、更丰富的游戏体验，我们会在必要的时候申请您的相机、语音和定位、短信辅助权限。";

        //兼容处理，如果取到数据，就是用更新的配置
        String user_agreed_version;
        // An empty or missing cached version falls back to the key "common"; with nothing cached,
        // the asset entry under "common" is used.
        if (TextUtils.isEmpty(CacheManager.getString("user_agreed_version"))) {
            user_agreed_version = "common";
        } else {
            user_agreed_version = CacheManager.getString("user_agreed_version");
        }
        Log.d("user_agreed_version:" + user_agreed_version);
        // The asset is read and parsed twice, once for this check and once for the value; if it
        // yields null or empty text, the built-in HTML stays.
        if (!TextUtils.isEmpty(getAssetsContent(mActivity, user_agreed_version))) {
            content = getAssetsContent(mActivity, user_agreed_version);
        } else {
            Log.i("未配置温馨提醒文字信息");
        }

        // A non-empty title takes priority over both the built-in and the asset text, replacing
        // the body with a shorter notice that links the same two pages.
        if (title.length() > 0) {
            dh_dialog_health_game_title.setText(title);
            content = "感谢您使用本游戏。<br>您使用本游戏前应当阅读并同意 </a><a href=\"" + agreementUrl + "\"><b>《星辰用户协议》,</b></a><a href=\"" + privacyUrl + "\"><b>《隐私协议》</b><br>如您拒绝，将无法进入游戏。";
        }
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setText(content);
        // Each clicked link creates a new PrivacyPolicyTipsDialog for that URL and shows it on
        // mActivity under a fixed tag.
        dh_dialog_health_game_content.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String url) {
                Log.d("url:" + url);
                PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(url);
                dialog.showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    /**
     * Reads the whole sdk_peimissions_config.json asset as UTF-8 and joins its lines with no
     * separator. It parses the result as one JSON object and returns the string under the given
     * key. An IO error, a parse error or a missing key returns null, which initview treats the
     * same as empty text.
     */
    private String getAssetsContent(Context context, String user_agreed_version) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("sdk_peimissions_config.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            JSONObject obj = new JSONObject(builder.toString());
            return obj.getString(user_agreed_version);
        } catch (IOException | JSONException e) {
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is compared with ids resolved by name at click time.
        int i = v.getId();
        if (i == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                // btn_1 reports code 1 with "fail" through onSuccess and does not dismiss the
                // dialog here.
                messageListener.onSuccess(1, "fail");
            }
        } else if (i == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                // btn_2 reports code 0 with "ok", then dismisses; the dismissal happens even when
                // no listener is set.
                messageListener.onSuccess(0, "ok");
            }
            dismissDialog();
        }
    }

    /**
     * In this class onSuccess carries 0 for btn_2 and 1 for btn_1.
     */
    public interface MessageListener {
        void onSuccess(int code, String msg);

        void onFail(String msg);
    }

    /**
     * Optional; when none is set, clicks still run, and btn_2 still dismisses the dialog.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
