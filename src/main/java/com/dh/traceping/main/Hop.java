/*
 * Holds one route step: the hop number, the address that answered, the last ICMP answer kind, and
 * ping counters and timing statistics that other code writes through setters. Hop itself computes
 * only the report text. Ordering and identity differ: HopComparator sorts by number, while equals
 * and hashCode go by address. In a set built on the comparator, two hops with the same number are
 * one element, whatever their addresses.
 */
package com.dh.traceping.main;

import java.net.InetAddress;
import java.util.Comparator;
import java.util.Locale;

/** One step of the route and its ping statistics. */
public class Hop {

	public enum ICMP_RESPONSE {
		HIT, TTL_EXCEEDED, FILTERED, DEST_UNREACHABLE, PING_ERROR, OTHER, NO_ANSWER
	}

	/** Orders hops by their number. */
	public static class HopComparator implements Comparator<Hop> {
		/**
		 * Integer.compare avoids the overflow a subtraction could give for extreme numbers.
		 */
		@Override
		public int compare(Hop a, Hop b) {
			return Integer.compare(a.hop, b.hop);
		}
	}

	/** Address of a hop that never answered. */
	public static final InetAddress NULL_ADDRESS = anyAddress();

	/**
	 * Wraps the checked exception so the constant can be set in a static initializer; a four-byte
	 * array is a valid IPv4 length.
	 */
	private static InetAddress anyAddress() {
		try {
			return InetAddress.getByAddress(new byte[4]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Final, because the number fixes the hop's place in a comparator-ordered set and must not
	 * change while the hop is in one.
	 */
	private final int hop;
	private InetAddress inetAddress;
	private ICMP_RESPONSE icmpResponse;
	private int sentCount;
	private int recvCount;
	private double currentTime;
	private double oldCurrent;
	private double maxTime;
	/**
	 * Starts high so the first received time becomes the minimum; while recvCount is 0,
	 * getTotalStats prints 0 instead.
	 */
	private double minTime = 200000.0;
	private double avgTime;
	private double variance;
	private double stdev;
	private double jitter;
	private double avgJitter;
	private double maxJitter;
	private double lossPct;
	private String canonical;
	private boolean beingProcessed;
	private boolean target;

	/**
	 * A new hop starts as NO_ANSWER with all counters at zero.
	 */
	public Hop(int hop, InetAddress inetAddress) {
		this(hop, inetAddress, ICMP_RESPONSE.NO_ANSWER);
	}

	public Hop(int hop, InetAddress inetAddress, ICMP_RESPONSE icmpResponse) {
		this.hop = hop;
		this.inetAddress = inetAddress;
		this.icmpResponse = icmpResponse;
	}

	public int getHop() {
		return hop;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public ICMP_RESPONSE getIcmpResponse() {
		return icmpResponse;
	}

	public void setIcmpResponse(ICMP_RESPONSE icmpResponse) {
		this.icmpResponse = icmpResponse;
	}

	public int getSentCount() {
		return sentCount;
	}

	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	public int getRecvCount() {
		return recvCount;
	}

	public void setRecvCount(int recvCount) {
		this.recvCount = recvCount;
	}

	public double getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(double currentTime) {
		this.currentTime = currentTime;
	}

	public double getOldCurrent() {
		return oldCurrent;
	}

	public void setOldCurrent(double oldCurrent) {
		this.oldCurrent = oldCurrent;
	}

	public double getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(double maxTime) {
		this.maxTime = maxTime;
	}

	public double getMinTime() {
		return minTime;
	}

	public void setMinTime(double minTime) {
		this.minTime = minTime;
	}

	public double getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(double avgTime) {
		this.avgTime = avgTime;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public void setStdev(double stdev) {
		this.stdev = stdev;
	}

	public void setJitter(double jitter) {
		this.jitter = jitter;
	}

	public double getAvgJitter() {
		return avgJitter;
	}

	public void setAvgJitter(double avgJitter) {
		this.avgJitter = avgJitter;
	}

	public double getMaxJitter() {
		return maxJitter;
	}

	public void setMaxJitter(double maxJitter) {
		this.maxJitter = maxJitter;
	}

	public void setLossPct(double lossPct) {
		this.lossPct = lossPct;
	}

	public String getCanonical() {
		return canonical;
	}

	public void setCanonical(String canonical) {
		this.canonical = canonical;
	}

	public boolean isBeingProcessed() {
		return beingProcessed;
	}

	public void setBeingProcessed(boolean beingProcessed) {
		this.beingProcessed = beingProcessed;
	}

	public void setTarget(boolean target) {
		this.target = target;
	}

	/** Same hop: the same answering address. */
	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null address into "null", so two hops without an address are
		// equal.
		return o instanceof Hop && String.valueOf(inetAddress).equals(String.valueOf(((Hop) o).inetAddress));
	}

	@Override
	public int hashCode() {
		return String.valueOf(inetAddress).hashCode();
	}

	/** "number:address", the first two cells of the report row. */
	@Override
	public String toString() {
		// Example: hop 3 with no address gives "3:".
		return hop + ":" + (inetAddress == null ? "" : inetAddress.getHostAddress());
	}

	/** "sent/recv-loss%-stdev-min/avg/max-avgJitter/maxJitter", the other cells of the report row. */
	public String getTotalStats() {
		// Locale.US keeps the decimal point a dot. Example: 10 sent, 9 received, loss 10, stdev
		// 1.234, min 5, avg 6.5, max 9 and jitter 0.5/2 give
		// "10/9-10-1.23-5.00/6.50/9.00-0.50/2.00".
		return String.format(Locale.US, "%d/%d-%.0f-%.2f-%.2f/%.2f/%.2f-%.2f/%.2f", sentCount, recvCount, lossPct,
				stdev, recvCount == 0 ? 0 : minTime, avgTime, maxTime, avgJitter, maxJitter);
	}
}
