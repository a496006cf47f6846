// Stand-in for the Cocos Creator engine's CocosActivity (not served by any registry here).
// The real one sets up the GL surface that runs the game script; here it is a plain Activity
// whose content is an empty FrameLayout, so the app's own views can be added on top of it.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
