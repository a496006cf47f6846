/*
 * A process-wide pool of HTTP check results: one shared instance whose concurrent map callers read
 * directly.
 */
package com.dh.traceping.detection;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The HTTP check results of the current trace, one entry per check. */
public class IDataPoolHandleImpl {
	private static final IDataPoolHandleImpl INSTANCE = new IDataPoolHandleImpl();
	private final ConcurrentHashMap<String, NetworkTraceBean> map = new ConcurrentHashMap<>();
	private final AtomicInteger next = new AtomicInteger();

	public static IDataPoolHandleImpl getInstance() {
		return INSTANCE;
	}

	public void initDataPool() {
		map.clear();
	}

	public void add(NetworkTraceBean bean) {
		// The key starts with a rising counter, so two checks of one url stay separate, as "1:u"
		// and "2:u"; initDataPool clears the entries but not the counter.
		map.put(next.incrementAndGet() + ":" + bean.getUrl(), bean);
	}

	public ConcurrentHashMap<String, NetworkTraceBean> getNetworkTraceMap() {
		return map;
	}
}
