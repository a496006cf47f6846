package com.dh.traceping.detection;

import com.alibaba.pdns.DNSResolver;
import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HttpCheckChangeEvent;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Times one GET of a url, keeps the result in the data pool and posts HttpCheckChangeEvent. With
 * useAliDns the host is resolved through Alibaba's public DNS and the request goes to that address.
 */
public class HttpCheck {

	public void check(String url) {
		check(url, false);
	}

	public void check(String url, boolean useAliDns) {
		String dns = "";
		long time = 0;
		int code = -1;
		try {
			URL u = new URL(url);
			dns = useAliDns ? DNSResolver.getInstance().getIPV4ByHost(u.getHost())
					: InetAddress.getByName(u.getHost()).getHostAddress();
			long start = System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) (useAliDns ? new URL(u.getProtocol(), dns, u.getPort(), u.getFile()) : u).openConnection();
			conn.setRequestProperty("Host", u.getHost());
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			code = conn.getResponseCode();
			conn.disconnect();
			time = Math.max(1, System.currentTimeMillis() - start);
		} catch (Exception e) {
			Log.d("http check " + url + ": " + e);
		}
		IDataPoolHandleImpl.getInstance().add(new NetworkTraceBean(url, dns, time, code, useAliDns));
		BusProvider.getInstance().post(new HttpCheckChangeEvent());
	}
}
