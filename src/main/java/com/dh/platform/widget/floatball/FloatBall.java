/*
 * Keeps at most one ball view: show adds it to the activity's content view, replacing a ball from
 * another activity, and hide detaches it. init only stores the listener, which show copies onto
 * each new ball, so a later init leaves the ball already shown unchanged. Dragging moves the ball
 * by translation, so its layout position stays at the start edge, vertically centred.
 */
package com.dh.platform.widget.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

/**
 * The user-center button that floats over the game: shown on the activity's content view, it can
 * be dragged, and a tap runs the listener given to init.
 */
public class FloatBall {
	private static final FloatBall INSTANCE = new FloatBall();
	private View.OnClickListener mListener;
	private ImageView mBall;

	/**
	 * Returns the one shared instance whatever activity is passed.
	 */
	public static FloatBall getInstance(Activity activity) {
		return INSTANCE;
	}

	public void init(Activity activity, View.OnClickListener listener) {
		mListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	public void show(Activity activity) {
		// Nothing to do when the ball is already attached to this same activity; a ball from
		// another activity, or a detached one, is rebuilt.
		if (activity == null || mBall != null && mBall.getContext() == activity && mBall.getParent() != null) {
			return;
		}
		hide();
		// 48 dp in pixels, e.g. 96 px at density 2.0.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		mBall = new ImageView(activity);
		mBall.setId(DHResourceUtils.getId("dh_float_ball", activity));
		mBall.setImageResource(DHResourceUtils.getDrawable("dh_floatview", activity));
		mBall.setOnClickListener(mListener);
		mBall.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Stores the offset between pointer and view so the ball keeps its grip point
					// while dragged instead of jumping under the finger.
					downX = e.getRawX() - v.getTranslationX();
					downY = e.getRawY() - v.getTranslationY();
					moved = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					v.setTranslationX(e.getRawX() - downX);
					v.setTranslationY(e.getRawY() - downY);
					// Any move, however small, marks the gesture as a drag, so its up event won't
					// click.
					moved = true;
					return true;
				case MotionEvent.ACTION_UP:
					if (!moved) {
						v.performClick();
					}
					return true;
				}
				return false;
			}
		});
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(mBall, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
		Log.d("FloatBall show");
	}

	public void hide() {
		if (mBall != null && mBall.getParent() != null) {
			((ViewGroup) mBall.getParent()).removeView(mBall);
			Log.d("FloatBall hide");
		}
		mBall = null;
	}
}
