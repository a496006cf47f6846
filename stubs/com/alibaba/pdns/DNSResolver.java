package com.alibaba.pdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Stand-in for Alibaba Cloud's public DNS SDK (not served by the registries here): a working
 * replacement that hands each lookup on to the system resolver. Only the members the app calls.
 */
public class DNSResolver {
	private static final DNSResolver INSTANCE = new DNSResolver();

	public static DNSResolver getInstance() {
		return INSTANCE;
	}

	/**
	 * The first IPv4 address of the host, or null when it has none.
	 */
	public String getIPV4ByHost(String host) throws Exception {
		for (InetAddress address : InetAddress.getAllByName(host)) {
			if (address instanceof Inet4Address) {
				return address.getHostAddress();
			}
		}
		return null;
	}

	// The account id and the switches of Alibaba's HTTP resolver (cache, speed test, prefetch,
	// IPv6, schema): the system resolver this replacement hands on to has none of them.
	public static void Init(Context context, String accountId) {}
	public static void setEnableShort(boolean enable) {}
	public static void setEnableIPv6(boolean enable) {}
	public static void setEnableCache(boolean enable) {}
	public static void setEnableSpeedTest(boolean enable) {}
	public static void setEnableSchedulePrefetch(boolean enable) {}
	public static void setMaxTtlCache(int seconds) {}
	public static void setMaxNegativeCache(int seconds) {}
	public static void setSchemaType(String schema) {}
	public static void setSpeedPort(int port) {}
	public void setMaxCacheSize(int size) {}

	/**
	 * Looks the hosts up once now, so the system resolver has them at hand.
	 */
	public void preLoadDomains(String type, String[] hosts) {
		for (String host : hosts) {
			try {
				getIPV4ByHost(host);
			} catch (Exception ignored) {
			}
		}
	}
}
