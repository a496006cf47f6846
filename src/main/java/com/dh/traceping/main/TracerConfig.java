/*
 * Carries the parameters of one trace or ping run, set in the constructor and read through
 * getters.
 */
package com.dh.traceping.main;

import java.net.InetAddress;

/** Settings of one trace or ping run. */
public class TracerConfig {
	private final InetAddress targetHost;
	private final InetAddress ownAddress;
	private final float interval;
	private final int pingcount;
	private final int timeout;
	private final int hoplimit;
	private final int packetsize;
	/**
	 * The only field that is not final: setDoLookup can change it after construction, and every
	 * holder of the same instance sees the change.
	 */
	private boolean doLookup;
	private final String tos;
	private final String df;

	/**
	 * Values are stored as given, with no range check; tos and df are kept as strings, not parsed.
	 */
	public TracerConfig(InetAddress targetHost, InetAddress ownAddress, float interval, int pingcount, int timeout,
			int hoplimit, int packetsize, boolean doLookup, String tos, String df) {
		this.targetHost = targetHost;
		this.ownAddress = ownAddress;
		this.interval = interval;
		this.pingcount = pingcount;
		this.timeout = timeout;
		this.hoplimit = hoplimit;
		this.packetsize = packetsize;
		this.doLookup = doLookup;
		this.tos = tos;
		this.df = df;
	}

	public InetAddress getTargetHost() {
		return targetHost;
	}

	public InetAddress getOwnAddress() {
		return ownAddress;
	}

	public float getInterval() {
		return interval;
	}

	public int getPingcount() {
		return pingcount;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getHoplimit() {
		return hoplimit;
	}

	public int getPacketsize() {
		return packetsize;
	}

	public boolean doLookup() {
		return doLookup;
	}

	public void setDoLookup(boolean doLookup) {
		this.doLookup = doLookup;
	}

	public String getTos() {
		return tos;
	}

	public String getDf() {
		return df;
	}
}
