package com.dh.platform.callback;

import com.dh.platform.web.WebInteraction;

/**
 * The web pay dialog as the CDLAndroid bridge of its page (DHSigninJS) drives it.
 */
public interface PayResultCallback extends WebInteraction {
}
