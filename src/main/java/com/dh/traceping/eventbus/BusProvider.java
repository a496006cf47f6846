package com.dh.traceping.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one otto bus of the trace. Register, post and unregister come from worker threads, so it
 * takes any thread.
 */
public final class BusProvider {
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}
}
