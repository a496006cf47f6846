/*
 * Base dialog fragment for a web page: onCreate copies the page URL and the bottom-bar flag from
 * the fragment arguments into protected fields for subclasses. setSystemUiVisibility turns the
 * dialog window into a full-screen, edge-to-edge immersive surface. backOk and backFail relay
 * results to an optional MessageListener given through setMessageListener.
 */
package com.dh.platform.channel.tools.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dh.platform.widget.DHBaseDialogFragment;
import com.dh.platform.channel.tools.MessageListener;

public class BaseWebview extends DHBaseDialogFragment {

    protected String url = "";
    protected boolean needBottomBar = true;
    /**
     * Optional: backOk and backFail do nothing while it is null, and unlike the web dialog
     * activity they never close anything.
     */
    private MessageListener messageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field defaults only survive when no arguments bundle is set; with a bundle, a
        // missing "url" key makes url null and a missing "needBottomBar" key makes it false, the
        // defaults of getString and getBoolean.
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            needBottomBar = bundle.getBoolean("needBottomBar");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * getDialog() must already return the dialog, so this belongs in onStart or later. The bars
     * become translucent and transparent, content may extend into a cutout's short edges from
     * Android P on, and from KitKat on sticky immersive mode keeps the bars hidden until the user
     * swipes them in.
     */
    protected void setSystemUiVisibility() {
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getDialog().getWindow().setStatusBarColor(Color.TRANSPARENT);
        getDialog().getWindow().setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void backFail(int messageCode, String msg){
        if(messageListener != null){
            messageListener.onFail(messageCode, msg);
        }
    }

    public void backOk(int messageCode, String msg){
        if (messageListener != null){
            messageListener.onSuccess(messageCode, msg);
        }
    }

    public void setMessageListener(MessageListener listener){
        this.messageListener = listener;
    }

    /**
     * Codes passed as messageCode to the listener; DESTROY is the code the web dialog reports for
     * the account-destroy result.
     */
    public interface MessageCode{
        int OK = 1;
        int FAIL = 0;
        int DESTROY = 101;
    }
}
