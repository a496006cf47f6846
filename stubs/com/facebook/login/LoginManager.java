// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in is a service this machine can't
// reach). Its login screen answers at once, as the user told it through `answer`: "ok" signs
// `user` (one of GraphRequest's people) in with a new token, "cancel" backs out, any other text is
// the error the screen reports. The answer comes back as the fragment's activity result.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    public static String answer = "ok";
    public static String user = "10150001";

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.login = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent data = new Intent();
        if ("ok".equals(answer)) {
            AccessToken.setCurrentAccessToken(new AccessToken(user));
        } else if (!"cancel".equals(answer)) {
            data.putExtra("error", answer);
        }
        int code = "cancel".equals(answer) ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(REQUEST_CODE, code, data));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
