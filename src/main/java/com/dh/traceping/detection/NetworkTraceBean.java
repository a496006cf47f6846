package com.dh.traceping.detection;

/** One HTTP check: url, the address the host resolved to, time in ms (0 = failed), HTTP code. */
public class NetworkTraceBean {
	private final String url;
	private final String dns;
	private final long time;
	private final int code;
	private final boolean useAliDns;

	public NetworkTraceBean(String url, String dns, long time, int code, boolean useAliDns) {
		this.url = url;
		this.dns = dns;
		this.time = time;
		this.code = code;
		this.useAliDns = useAliDns;
	}

	public String getUrl() {
		return url;
	}

	public String getDns() {
		return dns;
	}

	public long getTime() {
		return time;
	}

	public int getCode() {
		return code;
	}

	public boolean isUseAliDns() {
		return useAliDns;
	}
}
