package com.dh.traceping.main;

import com.dh.logsdk.log.Log;
import com.dh.traceping.Tools;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.concurrent.Future;

/**
 * Performs tracerouting on a internetAddress.
 */
public class Tracer {

	public static final int DEFAULT_HOPS = 15;
	public static final int FIRST_HOP = 1;

	private TracerConfig config;
	private int maxHops;
	private String error = null;
	private SortedSet<Hop> hops = Hops.getHops();
	private SortedMap<Hop, Future<TracerTask>> futures;

	/**
	 * @param config
	 *            Configuration bean for pinging internetAddress
	 */
	public Tracer(TracerConfig config) {
		this.config = config;
		// maxHops starts at the smaller of the configured hop limit and DEFAULT_HOPS, so a limit
		// of 30 gives 15 and a limit of 8 gives 8.
		maxHops = config.getHoplimit() < DEFAULT_HOPS ? config.getHoplimit()
				: DEFAULT_HOPS;
		// Futures are keyed by hop through HopComparator, so a second put for an equal hop
		// replaces the first and returns it.
		futures = new TreeMap<>(new Hop.HopComparator());
	}

	public synchronized void setError(String err) {
		this.error = err;
	}

	public synchronized String getError() {
		return this.error;
	}

	/**
	 * Triggers the thread pool.
	 */
	public synchronized void trace() {
		traceHops(FIRST_HOP, maxHops);
	}

	/**
	 * If future map is empty, will add destination address as last hop if necessary
	 *
	 * @return true if ping tasks are over, false otherwise
	 */
	public synchronized boolean isFinished() {
		// The trace counts as finished only once every submitted task has removed its own future
		// in setTraceElement.
		if (!futures.isEmpty()) {
			return false;
		}
		Log.w("TRACE FINISHED hops number "+hops.size());
		// When the last recorded hop is not the target, a NO_ANSWER hop for the target is appended
		// and numbered one past the current size, so 7 hops give hop 8.
		if (!hops.isEmpty() && !hops.last().getInetAddress().equals(config.getTargetHost())) {
			Hop lastHop = new Hop(hops.size() + 1, config.getTargetHost(),
					Hop.ICMP_RESPONSE.NO_ANSWER);
			if(!hops.add(lastHop)){
				Log.w("ADD LAST HOP FAILED");
			}else{
				Log.w("ADD LAST HOP SUCCEDED "+lastHop.toString());
				lastHop.setTarget(true);
			}
		} else {
			if (hops.isEmpty()) {
				Log.w("HOPS IS EMPTY");
				setError("No route to host");
			} else if (hops.last().getInetAddress().equals(config.getTargetHost())) {
				Log.w("LAST IS TARGET");
				hops.last().setTarget(true);
			}
		}
		return true;
	}

	/**
	 * Add traceroute tasks to the thread pool.
	 *
	 * @param from
	 *            index to start traceroute work.
	 * @param to
	 *            index to finish traceroute work.
	 */
	private synchronized void traceHops(int from, int to) {
		Log.d("traceHops:" + config.getTargetHost());
		for (int i = from; i <= to; i++) {
			Hop hop = new Hop(i, config.getTargetHost());
			TracerTask task = new TracerTask(hop);
			try {
				// Passing the task as the result makes each future yield its own TracerTask.
				if (futures.put(hop, Tools.getExecutor().submit(task, task)) != null) {
					Log.w("Failed to insert future for hop " + hop);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records a finished hop and extends the trace by one hop if needed.
	 *
	 * @param hop
	 *            the answered trace route step.
	 * @throws TraceException
	 *             if the target is not reachable or the hop limit is reached.
	 */
	private synchronized void setTraceElement(Hop hop) throws TraceException {

		Hop lastHop = null;
		// A failure reported from our own address means the target cannot be reached, so pending
		// futures are dropped and the trace is aborted.
		if (hop.getInetAddress().equals(config.getOwnAddress())
				&& (hop.getIcmpResponse().equals(Hop.ICMP_RESPONSE.DEST_UNREACHABLE)
				|| hop.getIcmpResponse().equals(Hop.ICMP_RESPONSE.NO_ANSWER)
				|| hop.getIcmpResponse().equals(Hop.ICMP_RESPONSE.PING_ERROR))) {
			if (!futures.isEmpty()) {
				futures.clear();
				throw new TraceException("Target is not reachable");
			}
		} else {

			boolean doNotAdd = false;
			if (!hops.isEmpty()) {
				lastHop = hops.last();
			}
			// Get the future for that particular ping task
			futures.get(hop);
			// Remove from the futures
			futures.remove(hop);

			// Process the hop according to the ICMP response
			switch (hop.getIcmpResponse()) {
				case HIT:
					// For an equal HIT, the lower-numbered hop is kept, so an existing hop 9 is
					// replaced by a new hop 7.
					if (lastHop != null && lastHop.equals(hop)) {
						Log.w("existing HIT " + hop);
						if (lastHop.getHop() > hop.getHop()) {
							Log.w("existing HIT Last removed");
							hops.remove(lastHop);
							hops.add(hop);
						}
					} else {
						Log.w("new HIT " + hop);
						hops.add(hop);
					}
					break;
				case TTL_EXCEEDED:
				    Log.w("Normal router "+ hop);
					hops.add(hop);
					break;
				case NO_ANSWER:
					doNotAdd = true;
					// A silent hop is recorded only when it directly follows a HIT.
					if (lastHop != null && lastHop.getIcmpResponse() == Hop.ICMP_RESPONSE.HIT) {
						Log.w("no answer in between: " + hop);
						hops.add(hop);
					} else {
						Log.w("no answer last " + hop);
					}

					break;
				case DEST_UNREACHABLE:
				case PING_ERROR:
					Log.w("Dest unreachable or ping error"+ hop);
					break;
				case FILTERED:
				case OTHER:
				    Log.w("Filtered or other "+ hop);
					doNotAdd = true;
					hops.add(hop);
					break;
			}

			// When the hop at maxHops ends without a HIT, one more hop is traced, so at maxHops 15
			// with a limit of 30 hop 16 is submitted. Prefix increment runs before the second
			// argument is read, so both bounds get the new value.
			if (!doNotAdd && hop.getHop() == maxHops && hop.getIcmpResponse() != Hop.ICMP_RESPONSE.HIT) {

				if (maxHops > config.getHoplimit()) {
					throw new TraceException("Hop limit reached");
				} else {
					Log.w("Adding additional hop: "+maxHops+"1");
					traceHops(++maxHops, maxHops);
				}
			}
		}
	}

	/**
	 * Exception type for traceroute errors
	 *
	 */
	public class TraceException extends Exception {
		private static final long serialVersionUID = 4655550706971738604L;

		public TraceException(String message) {
			super(message);
		}
	}

	/**
	 * Traceroute task type. Every answered hop is passed to
	 * {@link Tracer#setTraceElement}.
	 *
	 */
	public class TracerTask extends PingTask {

		/**
		 * @param hop
		 *            trace route step.
		 */
		public TracerTask(Hop hop) {
			super(hop, hop.getHop(), config);
		}

		@Override
		public void process(Hop hop) {

			// A missing reply is turned into a NO_ANSWER hop at NULL_ADDRESS before it is
			// recorded.
			if (responseIp == null) {
				hop.setInetAddress(Hop.NULL_ADDRESS);
				hop.setIcmpResponse(Hop.ICMP_RESPONSE.NO_ANSWER);
			}
			try {
				// This runs on an executor thread, so trace errors are kept through setError
				// rather than thrown.
				setTraceElement(hop);
			} catch (TraceException e) {
				e.printStackTrace();
				setError(e.getMessage());
			}
		}
	}
}
