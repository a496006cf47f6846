// Stand-in for the Cocos Creator engine's CocosHelper (not served by any registry here).
// There is no GL (game) thread without the engine: the task is posted to the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
