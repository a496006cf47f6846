// Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in is a service this machine can't
// reach): it turns the login screen's activity result into the registered callback's outcome.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    /** Set by LoginManager.registerCallback. */
    public FacebookCallback<LoginResult> login;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || login == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            login.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && AccessToken.getCurrentAccessToken() != null) {
            login.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else {
            login.onCancel();
        }
        return true;
    }
}
