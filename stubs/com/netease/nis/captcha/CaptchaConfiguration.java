package com.netease.nis.captcha;

import android.content.Context;

/**
 * Stand-in for the NetEase YiDun captcha SDK (a verification service, not served here): the
 * configuration builder, keeping only the listener the stand-in Captcha calls.
 */
public class CaptchaConfiguration {
    final CaptchaListener listener;

    private CaptchaConfiguration(CaptchaListener listener) {
        this.listener = listener;
    }

    public enum ModeType { MODE_INTELLIGENT_NO_SENSE, MODE_CAPTCHA }

    public static class Builder {
        private CaptchaListener listener;

        public Builder captchaId(String id) {
            return this;
        }

        public Builder mode(ModeType mode) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(listener);
        }
    }
}
