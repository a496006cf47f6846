package com.alibaba.pdns;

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
}
