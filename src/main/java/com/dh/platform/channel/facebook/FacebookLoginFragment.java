/*
 * A headless fragment that showDialog adds to an activity. When it is created, it starts a
 * Facebook login that asks for the email and public_profile read permissions. The activity result
 * comes back to onActivityResult, which passes it to DHPlatform2facebook's CallbackManager and
 * then removes the fragment.
 */
package com.dh.platform.channel.facebook;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * A fragment without a view that runs the interactive Facebook login and hands its activity result
 * to DHPlatform2facebook's CallbackManager, whose registered callback reports the outcome.
 */
public class FacebookLoginFragment extends Fragment {

    public static FacebookLoginFragment newInstance() {
        return new FacebookLoginFragment();
    }

    public void showDialog(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where a plain commit would throw.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this fragment makes the login result arrive at this fragment's onActivityResult.
        // Each add starts exactly one login.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CallbackManager manager = DHPlatform2facebook.getInstance().getCallbackManager();
        // Without a CallbackManager the result is dropped, but the fragment is still removed
        // below.
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
        // getFragmentManager() is null once the fragment is detached, so nothing is removed then.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
