/*
 * Fragment that asks for a list of runtime permissions and, when some are refused, explains the
 * missing phone and storage permissions in an AlertDialog. newInstance puts the list in the
 * arguments, onCreate copies it into the static permissionList, and onActivityCreated requests it
 * once. onRequestPermissionsResult either reports success to the IPermissionListener and
 * dismisses, or offers a retry, the app's settings screen, or closing the app. The SDK language is
 * reapplied on attach, resume and configuration change so the texts follow it.
 */
package com.dh.framework.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public class DHPermissionDialog extends DialogFragment {
    /**
     * Shared by the first request and every retry; results carrying any other code are ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x100;
    private IPermissionListener permissionListener;
    /**
     * Static, so it holds the list of the most recently created instance.
     */
    private static ArrayList<String> permissionList;
    /**
     * Per-instance flag so the request is issued only once even if onActivityCreated runs again.
     */
    private boolean permissionRequested = false;

    /**
     * 获取权限对话框
     */
    public static DHPermissionDialog newInstance(ArrayList<String> list) {
        Bundle args = new Bundle();
        args.putStringArrayList("permissionList", list);
        DHPermissionDialog fragment = new DHPermissionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionList = getArguments().getStringArrayList("permissionList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Called before the dialog receives its content, as requestWindowFeature requires; the
        // fragment is also made non-cancellable so the back key does not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!permissionRequested) {
            permissionRequested = true;
            DHPermissionUtils.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    /**
     * Clearing the listener on detach stops onGranted from reaching a caller after the fragment
     * has left its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (permissionListener != null) {
            permissionListener = null;
        }
    }

    public void onGranted() {
        if (permissionListener != null) {
            permissionListener.onGranted();
        }
    }

    /**
     * 权限回调接口
     */
    public interface IPermissionListener {

        void onShow();

        void onGranted();

    }

    public void setPermissionListener(IPermissionListener listener) {
        this.permissionListener = listener;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so it still commits after the activity has
     * saved its state; a null manager does nothing.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, is ignored without showing
        // anything.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // When DHPermissionUtils.verifyPermissions accepts grantResults, the listener is
                // told and this fragment is dismissed.
                if (DHPermissionUtils.verifyPermissions(grantResults)) {
                    onGranted();
                    dismissDialog();
                } else {
                    Activity activity = getActivity();
                    String contentPhone = DHResourceUtils.getString("dh_permission_phone", activity);
                    String contentStorage = DHResourceUtils.getString("dh_permission_storage", activity);
                    // The message starts with the dh_permission_path text, and the phone and
                    // storage texts are appended for each group that is missing. Only
                    // READ_PHONE_STATE and the two storage permissions are rechecked here,
                    // whatever permissionList held.
                    String contentTips = DHResourceUtils.getString("dh_permission_path", activity);
                    boolean phone = false;
                    boolean storage = false;
                    final ArrayList<String> basicPermission = new ArrayList<>();
                    if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        contentTips += contentPhone;
                        basicPermission.add(Manifest.permission.READ_PHONE_STATE);
                        // A missing permission for which the system would show no rationale is
                        // treated as one a new request cannot obtain, which selects the settings
                        // button below.
                        if (!DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            phone = true;
                        }
                    }

                    // If either storage permission is missing, both are added to the retry list;
                    // if either lacks a rationale, storage is set.
                    if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            !DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        contentTips += contentStorage;
                        basicPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        basicPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                !DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            storage = true;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(DHResourceUtils.getString("dh_permission_title", activity));
                    builder.setMessage(DHResourceUtils.getString("dh_permission_msg", activity) + contentTips);
                    // Closing dismisses both dialogs, then goToHome and killProcess end the app.
                    builder.setNegativeButton(DHResourceUtils.getString("dh_close", activity), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dismissDialog();
                            exitApp(getActivity());
                        }
                    });
                    if (phone || storage) {
                        // In order: the home screen opens, both dialogs close, the app details
                        // screen for this package is started, and the process is killed.
                        builder.setPositiveButton(DHResourceUtils.getString("dh_setting", activity), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goToHome(getActivity());
                                dialog.dismiss();
                                dismissDialog();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivity(intent);
                                killProcess();
                            }
                        });
                    } else {
                        // The retry requests only the missing basic permissions, and its result
                        // comes back to this same method.
                        builder.setPositiveButton(DHResourceUtils.getString("dh_next", activity), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DHPermissionUtils.requestPermissions(DHPermissionDialog.this, basicPermission.toArray(new String[basicPermission.size()]), REQUEST_CODE_PERMISSIONS);
                                dialog.dismiss();
                            }
                        });
                    }

                    AlertDialog alertDialog = builder.create();
                    // Non-cancellable, so the user must choose one of the buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void exitApp(Context context) {
        goToHome(context);
        killProcess();
    }

    /**
     * runFinalization runs pending finalizers before the process kills itself; an exception is
     * only logged.
     */
    private void killProcess() {
        try {
            System.runFinalization();
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            Log.e("killApp", e.getLocalizedMessage());
        }
    }

    private void goToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces all flags, so the intent leaves with NEW_TASK plus NO_HISTORY;
        // NEW_TASK lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
}
