/*
 * Base callback for one HTTP request that can show a loading dialog from onStart until onSuccess
 * or onFailure dismisses it, and logs results, retries and errors. A subclass that overrides those
 * hooks closes the dialog only by calling the base version.
 */
package com.dh.framework.callback;

import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;

public abstract class DHHttpCallBack<T> {


  private boolean printLog = true;
  /**
   * Only stored and returned for callers, and this class never reads it.
   */
  private long requestTime = 0;
  private DHLoadingDialog loadingDialog;

  public DHHttpCallBack() {
  }

  public DHHttpCallBack(Context context, String tips) {
    this.loadingDialog = new DHLoadingDialog(context);
    this.loadingDialog.setTipsText(tips);
  }

  public DHHttpCallBack(Context context,boolean isShowDialog) {
    if (isShowDialog) {
      this.loadingDialog = new DHLoadingDialog(context);
    }
  }

  public DHHttpCallBack(Context context,boolean isShowDialog,boolean printLog) {
    if (isShowDialog) {
      this.loadingDialog = new DHLoadingDialog(context);
    }
    this.printLog = printLog;
  }

  /**
   * Shows a dialog by default, with no tips text set.
   */
  public DHHttpCallBack(Context context) {
    this(context,true);

  }

  /**
   * 开始请求
   *
   */
  public void onStart() {
    // The isShowing check keeps a repeated onStart from showing the dialog twice.
    if (loadingDialog != null && !loadingDialog.isShowing()) {
      loadingDialog.showDialog();
    }
  }

  /**
   *  请求成功后的结果
   *
   */
  public void onSuccess(T t) {
    if (printLog){
      Log.d(t != null ? t.toString() : "no http result");
    }

    if (loadingDialog != null) {
      loadingDialog.dismissDialog();
      // The reference is dropped after dismissal, so a later onStart on the same callback shows
      // nothing.
      loadingDialog = null;
    }
  }

  /**
   * 请求失败后的回调
   *
   */
  public void onFailure(Throwable t, int errorno, String strMsg) {
    // A null throwable logs an empty message instead of failing.
    Log.e(" Throwable-->>" + (t == null ? "" : t.getMessage()) + ", strMsg -->>"
        + strMsg + ",  errorno -->>" + errorno);
    if (loadingDialog != null) {
      loadingDialog.dismissDialog();
      loadingDialog = null;
    }
  }

  /**
   * 请求重试回调
   *
   */
  public void onRetry(int retryNo) {
    Log.d("接口重试中,当前重试剩余 "+ retryNo + " 次");
    if (loadingDialog != null) {
      // Only the tips text changes, and the dialog stays open across retries. The retryNo argument
      // is logged as the number of retries remaining.
      loadingDialog.setTipsText("dh_retrying");
    }
  }

  public long getRequestTime() {
    return requestTime;
  }

  public void setRequestTime(long requestTime) {
    this.requestTime = requestTime;
  }
}
