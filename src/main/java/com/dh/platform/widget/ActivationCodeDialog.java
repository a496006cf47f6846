/*
 * Shows a prompt that cannot be canceled and asks the user to enter an activation code for the
 * account in a LoginReturn, then posts that code to the login server. newInstance stores the bean
 * in the arguments and onCreate reads it back. onCreateView sets up the window and then wires the
 * views in initview, so the bean must be present before the view is built. The submit button sends
 * the account id and the trimmed code through activateaccount. A resultCode of 10000 reports
 * onSuccess to the registered DialogCallBack and dismisses, while the close icon dismisses and
 * reports onFail; network errors, other result codes and unparsable replies leave the dialog open.
 */
package com.dh.platform.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeDialog extends DHBaseDialogFragment {



    private String dialogTag = "ActivationCodeDialog";
    /**
     * Read from the arguments in onCreate and dereferenced in initview, both for the account shown
     * on screen and for the account id sent to the server.
     */
    LoginReturn loginBean;

    /**
     * The bean goes into the arguments Bundle, so it must be Serializable. The public constructor
     * is for the system's re-creation of the dialog, which restores the arguments.
     */
    public static ActivationCodeDialog newInstance(LoginReturn loginBean) {
        Bundle args = new Bundle();
        args.putSerializable("loginBean", loginBean);

        ActivationCodeDialog fragment = new ActivationCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public ActivationCodeDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(dialogTag + " onCreate");

        Bundle args = getArguments();
        if (args != null) {
            loginBean = (LoginReturn) args.getSerializable("loginBean");
        }

    }

    @Override
    public void onStart() {
        Log.d(dialogTag + " onStart");

        super.onStart();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(dialogTag + " onCreateView");


        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_activation_code", mActivity), container, false);

        // Together with the key listener below, these keep the dialog up until the close icon or a
        // successful activation dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key events stop in this listener, so a keyboard delete press would not reach the
                // EditText; this branch does the deletion itself on release. For example, "AB12"
                // becomes "AB1" with the cursor at 3, and an empty field is left alone.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {   //点删除键 删除最后一个字符

                    String s = dhsdk_edittext_activation.getText().toString();
                    int length = s.length();
                    if (length > 0) {
                        String substring = s.substring(0, length - 1);
                        dhsdk_edittext_activation.setText(substring);
                        dhsdk_edittext_activation.setSelection(substring.length());
                    }
                }
                // Returning true for every key marks all key events as handled here, back
                // included, so none reach the dialog's default handling.
                return true;
            }
        });

        Window window = getDialog().getWindow();
        if (window != null) {
            Log.d("设置ActivationCodeDialog 背景为透明");
            // 背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);


            WindowManager.LayoutParams params = window.getAttributes();
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // Asks for the soft keyboard whenever the window gets focus, so code entry can start
            // at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);   //允许弹出软键盘

            window.setAttributes(params);
            // 0.2f only slightly dims the content behind the dialog, on a scale where 0 is no
            // dimming and 1 is fully dark.
            window.setDimAmount(0.2f);


        } else {
            Log.e("设置ActivationCodeDialog window is null");
        }


        // initview needs the inflated view and loginBean, so it runs after the window setup and
        // before the view is returned.
        initview(view);


        AnalysisUtils.getInstance("pg_activation", "").trackPage(mActivity);
        DHLogger.d("600100::SDK_CLIENT_ACTIVATION", "401", DHLogJson.Json().log("activation").toJson());

        return view;
    }

    private Button dhsdk_btn_activation;
    private EditText dhsdk_edittext_activation;
    private TextView dhsdk_textview_activation;

    /**
     * Looks up views by resource name through DHResourceUtils and attaches their listeners;
     * mActivity comes from the base class's onAttach.
     */
    private void initview(View view) {
        Log.d(dialogTag + " initview");

        View dh_iv_close = view.findViewById(DHResourceUtils.getId(
                "dh_iv_close", mActivity));

        dh_iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then logs the cancel and reports onFail; a missing callback
                // only skips the report.
                dismiss();
                DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log("activate failed , cancel").toJson());
                if (dialogCallBack != null) {
                    dialogCallBack.onFail();
                }
            }
        });


        dhsdk_edittext_activation = (EditText) view.findViewById(DHResourceUtils.getId("dh_edittext_activation", mActivity));

        dhsdk_edittext_activation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled, and it hides the keyboard without submitting;
                // other actions return false so the EditText handles them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {   //按下完成
                    Log.d("按下完成");
                    handled = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dhsdk_edittext_activation.getWindowToken(), 0);
                }
                return handled;
            }
        });


        dhsdk_btn_activation = (Button) view.findViewById(DHResourceUtils.getId(
                "dh_btn_activation", mActivity));

        dhsdk_textview_activation = (TextView) view.findViewById(DHResourceUtils.getId(
                "dh_textview_activation", mActivity));

        // The account name is wrapped in a font tag and rendered through Html.fromHtml, so only
        // that part appears in the highlight colour.
        String accountHtml = "请为账号   <font color='#00a0e9'>" + loginBean.getShowAccount() + "</font> 进行激活";
        dhsdk_textview_activation.setText(Html.fromHtml(accountHtml));


        dhsdk_btn_activation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, which only shows a toast
                // and sends no request.
                String activationCode = dhsdk_edittext_activation.getText().toString().trim();
                if (TextUtils.isEmpty(activationCode)) {

                    DHUIHelper.ShowToast(mActivity, "请输入激活码");

                } else {

                    AnalysisUtils.getInstance("pg_activation", "btn_activation", "").trackButton(mActivity);
                    // Both callback methods call super first and then log or act; failure does not
                    // close the dialog, so the user can retry.
                    activateaccount(mActivity, loginBean.getAccountid(), activationCode, new DHHttpCallBack<String>(mActivity) {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);

                            DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log("activate failed , 网络异常" + errorNo).toJson());
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                JSONObject obj = new JSONObject(t);
                                // optInt and optString return 0 and an empty string for missing
                                // keys, so a reply without resultCode takes the failure branch and
                                // toasts an empty message.
                                int code = obj.optInt("resultCode");
                                String info = obj.optString("resultInfo");
                                if (code == 10000) {
                                    DHUIHelper.ShowToast(mActivity, "激活成功");

                                    DHLogger.d("600200::SDK_CLIENT_ACTIVATE_SUCCESS", "401", DHLogJson.Json().log("activate success").toJson());

                                    if (dialogCallBack != null) {
                                        dialogCallBack.onSuccess();
                                    }
                                    // dismissAllowingStateLoss lets the dialog close even if the
                                    // reply arrives after the host activity has saved its state,
                                    // where a plain dismiss would throw.
                                    dismissAllowingStateLoss();
                                } else {
                                    DHUIHelper.ShowToast(mActivity, info);
                                    DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log(info).toJson());
                                }
                            } catch (JSONException e) {
                                // A reply that is not a JSON object ends here; it is only logged
                                // and the dialog stays open.
                                e.printStackTrace();
                                DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log("activate failed , json异常").toJson());
                            }

                        }
                    });
                }
            }
        });

    }


    /**
     * Set by the caller through setDialogCallBack; it may be null, and every use checks for that.
     */
    private DialogCallBack dialogCallBack;

    public interface DialogCallBack {
        void onSuccess();

        void onFail();
    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }


    /**
     * Static, so it can be called without a dialog instance; seq carries the activation code.
     * ConcurrentHashMap rejects null values, so accountid and seq must be non-null or put throws
     * NullPointerException.
     */
    public static void activateaccount(Context context, String accountid, String seq, DHHttpCallBack<?> callback) {    //激活

        // The endpoint is the "login" base URL from DHUrl with a fixed handler path appended.
        String url = DHUrl.queryUrl(context, "login", null) + "/Native/AjaxQuickLoginSDK.ashx";

        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put("action", "activateaccount");
        // dh_appId is read as an int from the framework configuration and turned into text by
        // concatenation, e.g. 1001 becomes "1001".
        String appid = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId") + "";

        map.put("appid", appid);
        map.put("accountid", accountid);
        map.put("seq", seq);
        DHHttpUtils.post(context, url, map, callback);


    }

}
