/*
 * Application subclass that adds nothing to its analytics-channel superclass's onCreate.
 */
package com.renberex.jialulu.game;

import com.dh.analysis.channel.adjust.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
