package com.netease.nis.captcha;

/**
 * Stand-in for the NetEase YiDun captcha SDK (a verification service, not served here): the
 * listener the caller hands to CaptchaConfiguration.
 */
public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String msg);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
