/*
 * Untitled, transparent, non-cancellable loading dialog showing a tinted progress bar with a tip
 * line under it. The context is held in a WeakReference. Every view change, show and dismiss is
 * sent to the main thread through the Activity's runOnUiThread or DHFramework.MAINLOOP_HANDLER.
 * initView builds the views on that thread, so they may not exist yet right after construction.
 */
package com.dh.framework.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

public class DHLoadingDialog extends Dialog {

	private TextView tipsTextView;
	private ProgressBar progressBar;
	private WeakReference<Context> contextRef;

	@SuppressWarnings("deprecation")
	public DHLoadingDialog(final Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		contextRef = new WeakReference<Context>(context);
		// On the main thread, runOnUiThread runs initView at once; from another thread it is
		// queued, and a setTipsText call made before it runs only logs.
		final Context ctx = contextRef.get();
		if (ctx instanceof Activity) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initView(ctx);
				}
			});
		} else {
			DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					initView(ctx);
				}
			});
		}
	}

	/**
	 * source is a resource name resolved by DHResourceUtils; an empty result leaves the current
	 * text unchanged.
	 */
	public void setTipsText(final String source) {
		Log.d("DHLoadingDialog setTipsText called," + source);
		if (contextRef != null && tipsTextView != null) {
			final Context ctx = contextRef.get();
			final String tips = DHResourceUtils.getString(source, ctx);
			if (!TextUtils.isEmpty(tips)) {
				if (ctx instanceof Activity) {
					((Activity) ctx).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tipsTextView.setText(tips);
						}
					});
				} else {

					DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
						@Override
						public void run() {
							tipsTextView.setText(tips);
						}
					});
				}
			}
		} else {
			Log.d("DHLoadingDialog setTipsText null");
		}
	}

	/**
	 * A null context, meaning the reference was already cleared, leaves the dialog without content
	 * views.
	 */
	private void initView(final Context context) {
		if (context != null) {

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(layoutParam);

			progressBar = new ProgressBar(context);
			// MULTIPLY tints the spinner's indeterminate drawable with the opaque colour
			// 0xFF009688.
			progressBar.getIndeterminateDrawable().setColorFilter(0xFF009688,
					PorterDuff.Mode.MULTIPLY);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 36));
			linearLayout.addView(progressBar, lp);

			tipsTextView = new TextView(context);
			tipsTextView.setGravity(Gravity.CENTER);
			tipsTextView.setTextSize(14.0f);
			tipsTextView.setTextColor(Color.WHITE);
			tipsTextView.setText("");

			LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
					dip2px(context, 350),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(tipsTextView, tipsParams);

			addContentView(linearLayout, layoutParam);
		}
	}

	public void showDialog() {
		final Context ctx = contextRef.get();
		if (ctx != null) {
			if (ctx instanceof Activity) {
				Log.i("runOnUiThreadShow");
				((Activity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showInternal();
					}
				});
			} else {
				Log.i("handlerShow");
				DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						showInternal();
					}
				});
			}
		}
	}

	/**
	 * Shows only for an Activity context that is not finishing or destroyed and not already
	 * showing, so with a non-Activity context showDialog posts the call but nothing appears.
	 * isDestroyed needs API 17, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private synchronized void showInternal() {
		Context activity = contextRef.get();
		if (activity != null && activity instanceof Activity
				&& !((Activity) activity).isFinishing()
				&& !((Activity) activity).isDestroyed()
				&& !isShowing()) {
			show();
		}
	}

	public void dismissDialog() {
		Context ctx = contextRef.get();
		Log.d("DHLoadingDialog dismiss");
		// From another thread the dismiss is queued behind a show queued before it, and isShowing
		// is read there.
		if (ctx != null) {
			if (ctx instanceof Activity) {
				Log.i("runOnUiThreadDismiss");
				((Activity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissInternal();
					}
				});
			} else {
				Log.i("handlerDismiss");
				DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						dismissInternal();
					}
				});
			}
		}
	}

	/**
	 * isShowing is read on the main thread, so a dismiss without a prior show does nothing.
	 */
	private void dismissInternal() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * Rounds to the nearest pixel: 36dp at density 2.75 gives 99.0 + 0.5 = 99.5, which is cast to
	 * 99, and 350dp at density 2 gives 700.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
