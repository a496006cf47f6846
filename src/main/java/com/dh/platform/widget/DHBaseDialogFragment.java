/*
 * Base dialog fragment that adds itself to a host activity under a tag, sizes its window, and
 * remembers close requests that arrive before the dialog is showing. showDialog keeps the host
 * only through a weak reference and replaces any fragment already registered under the same tag.
 * dismissDialog and cancelDialog either act at once or set errClose, which onStart honours by
 * canceling right after the dialog appears. onDismiss resets both the host reference and the flag.
 */
package com.dh.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class DHBaseDialogFragment extends DialogFragment{

    /**
     * Set in onAttach, so it is null before the fragment attaches.
     */
    protected Activity mActivity;
    public  final String logTag = getClass().getSimpleName();
    /**
     * Set when dismiss or cancel is asked for while nothing is showing, e.g. right after
     * showDialog, before the fragment is created. Cleared in onDismiss.
     */
    private boolean errClose = false;
    private WeakReference<Activity> mShowActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(logTag,"----> onCreate");
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including errClose and the host reference, when
        // the activity is re-created.
        setRetainInstance(true);
        setStyle( DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart has already shown the dialog at this point, so cancelDialog finds it
        // showing and cancels it instead of setting the flag again.
        if (errClose){
            cancelDialog();
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        // With isLandScape true or false the design size is 990 wide by 930 high, and
        // ScreenUtil.px2abpx converts both values to device pixels before they are applied.
        boolean isLandScape = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape", true);

        int h = 930;
        int w = 990;
        if(isLandScape){
            h = 930;
            w = 990;
        }

        Log.d("h:"+h+"|w:"+w);

        h = ScreenUtil.px2abpx(mActivity, h);
        w = ScreenUtil.px2abpx(mActivity, w);

        Log.d("h:"+h+"|w:"+w);

        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /** Design px (short side 1080) to device px, for the dialogs' sizes. */
    protected int px2abpx(Context context, int designPx) {
        return ScreenUtil.px2abpx(context, designPx);
    }

    public void dismissDialog(){
        Dialog dialog = getDialog();
        // A dismiss request made before the dialog exists, or while it is not showing, is deferred
        // through errClose instead of being dropped.
        if (dialog != null && dialog.isShowing()){
            Log.v("dismissDialog");
            dismissAllowingStateLoss();
        }else{
            errClose = true;
        }
    }

    public void cancelDialog(){
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()){
            Log.v("cancelDialog");
            dialog.cancel();
        }else{
            errClose = true;
        }
    }

    public Activity getShowActivity(){
        Activity host = mShowActivity == null ? null : mShowActivity.get();
        Log.v("host: "+(host==null?null:host.getLocalClassName()));
        return host;
    }


    /**
     * An earlier fragment under tagName is removed in the same transaction that adds this one, and
     * commitAllowingStateLoss lets this run after the host has saved its state. Nothing is added
     * if the weak reference is already empty.
     */
    public void showDialog(Activity activity,String tagName){
        mShowActivity = new WeakReference<Activity>(activity);
        Activity host = getShowActivity();
        if (host != null){
            FragmentManager fragmentManager = host.getFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag(tagName);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (prev!=null){
                Log.d("aleady add:"+prev+" remove");
                ft.remove(prev);
            }
            ft.add(this, tagName);
            ft.commitAllowingStateLoss();
        }else{
            Log.v("not attach to Activity");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");
        if (mShowActivity != null){
            mShowActivity.clear();
        }
        mShowActivity = null;
        errClose=false;
    }

}
