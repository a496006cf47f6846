package com.dh.traceping.main;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/** The hops of the current trace, one set shared by the tracer, the pinger and the report. */
public class Hops {
	private static final SortedSet<Hop> HOPS = new ConcurrentSkipListSet<>(new Hop.HopComparator());

	public static SortedSet<Hop> getHops() {
		return HOPS;
	}
}
