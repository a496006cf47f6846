/*
 * Keeps an ordered list of lifecycle listeners for each activity and calls them in registration
 * order when the matching static event method runs. register and unRegister change the lists under
 * the class lock. Each dispatch first takes a snapshot copy, so the listeners run outside the
 * lock. onDestroy dispatches to its snapshot and then drops the activity's whole entry, so
 * listeners must register again for a new activity instance.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands each activity event that DHPlugin receives on to the listeners registered for that
 * activity (SDK dialogs that need results or lifecycle of the game activity).
 */
public final class DHActivityManager {

	public interface ActivityLifeCycle {
		void onCreate(Activity activity);

		void onStart(Activity activity);

		void onRestart(Activity activity);

		void onResume(Activity activity);

		void onPause(Activity activity);

		void onStop(Activity activity);

		void onDestroy(Activity activity);

		void onNewIntent(Activity activity, Intent intent);

		void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

		void onBackPressed(Activity activity);

		void onConfigurationChanged(Configuration newConfig);
	}

	/**
	 * Weak keys let the entry of a garbage-collected activity go away even if onDestroy is never
	 * dispatched. WeakHashMap is not thread-safe, so every access to it goes through the class
	 * lock.
	 */
	private static final Map<Activity, List<ActivityLifeCycle>> LISTENERS = new WeakHashMap<>();

	private DHActivityManager() {
	}

	/**
	 * The list is made on the first registration. A listener equal to one already in the list is
	 * not added again, so registering twice still gives one call per event.
	 */
	public static synchronized void register(Activity activity, ActivityLifeCycle lifeCycle) {
		List<ActivityLifeCycle> list = LISTENERS.get(activity);
		if (list == null) {
			list = new ArrayList<>();
			LISTENERS.put(activity, list);
		}
		if (!list.contains(lifeCycle)) {
			list.add(lifeCycle);
		}
	}

	/**
	 * An unknown activity or listener is ignored. A list that becomes empty stays in the map until
	 * onDestroy.
	 */
	public static synchronized void unRegister(Activity activity, ActivityLifeCycle lifeCycle) {
		List<ActivityLifeCycle> list = LISTENERS.get(activity);
		if (list != null) {
			list.remove(lifeCycle);
		}
	}

	/**
	 * A copy, so that a listener may unregister while the event is handed on.
	 */
	private static synchronized List<ActivityLifeCycle> listeners(Activity activity) {
		List<ActivityLifeCycle> list = LISTENERS.get(activity);
		return list == null ? new ArrayList<ActivityLifeCycle>() : new ArrayList<>(list);
	}

	public static void onCreate(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onCreate(activity);
		}
	}

	public static void onStart(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onStart(activity);
		}
	}

	public static void onRestart(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onRestart(activity);
		}
	}

	public static void onResume(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onPause(activity);
		}
	}

	public static void onStop(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onStop(activity);
		}
	}

	public static void onDestroy(Activity activity) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onDestroy(activity);
		}
		// This runs after the loop, so the listeners see onDestroy first. Later events for this
		// activity reach no listener.
		synchronized (DHActivityManager.class) {
			LISTENERS.remove(activity);
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onNewIntent(activity, intent);
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycle l : listeners(activity)) {
			l.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
