package com.netease.nis.captcha;

import java.util.UUID;

/**
 * Stand-in for the NetEase YiDun captcha SDK (a verification service whose servers this machine
 * can't reach): validate() passes or fails as told by {@link #pass} (default: passes). A pass hands
 * the listener a fresh validate token (the server stand-in accepts each token once) and closes;
 * a fail reports an error and closes.
 */
public class Captcha {
    public enum CloseType { USER_CLOSE, TIP_CLOSE, VERIFY_SUCCESS_CLOSE }

    /** Whether the user solves the captcha (tests and the console set it). */
    public static boolean pass = true;

    private static final Captcha instance = new Captcha();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return instance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaListener l = configuration.listener;
        l.onReady();
        if (pass) {
            l.onValidate("true", "yd-" + UUID.randomUUID(), "ok");
            l.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        } else {
            l.onError(501, "captcha not solved");
            l.onClose(CloseType.USER_CLOSE);
        }
    }
}
