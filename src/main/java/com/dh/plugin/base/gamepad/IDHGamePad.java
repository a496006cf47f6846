/*
 * Gamepad slot: receives key and generic motion events and returns whether each was consumed.
 */
package com.dh.plugin.base.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.plugin.base.IDHPluginSub;

public interface IDHGamePad extends IDHPluginSub {
	boolean dispatchKeyEvent(KeyEvent event);

	boolean dispatchGenericMotionEvent(MotionEvent event);
}
