/*
 * OkHttp Dns that merges the system resolver's answer with Alibaba's DNSResolver and puts IPv4
 * addresses first. getInstance returns one shared instance but overwrites the static hostname on
 * every call, so the host from the latest call is used whenever a lookup is for a bare IP. lookup
 * asks the system for the requested name and Alibaba for lookupHost, merges both through
 * reSortInetAddress and logs the list to DHLogger. When the merge is empty, it falls back to a
 * plain system lookup.
 */
package com.dh.framework.utils;

import android.text.TextUtils;

import com.alibaba.pdns.DNSResolver;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.Dns;

public class DhHttpDns implements Dns {
    private static volatile DhHttpDns instance;
    private static Object lock = new Object();
    private static String hostname = "";

    private DhHttpDns() {
    }

    public static DhHttpDns getInstance(String hostname) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DhHttpDns();
                }
            }
        }
        // The parsed host replaces the shared value on every call, even when the instance already
        // existed.
        DhHttpDns.hostname = DHHttpUtils.parseHost(hostname);
        return instance;
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String lookupHost;
        // For an IP literal, Alibaba is queried for the configured host instead; the system lookup
        // below still uses the original name.
        if (isHostIP(hostname) && !TextUtils.isEmpty(DhHttpDns.hostname)) {
            lookupHost = DhHttpDns.hostname;
            Log.d("hostname is ip , use: " + DhHttpDns.hostname);
        } else {
            lookupHost = hostname;
        }
        List<InetAddress> sysInetAddressList = null;
        try {
            // A failed system lookup leaves the list null, and reSortInetAddress then uses only
            // the Alibaba result.
            sysInetAddressList = Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            Log.d(e.toString());
        }

        Log.d(lookupHost);
        String ip = null;
        try {
            ip = DNSResolver.getInstance().getIPV4ByHost(lookupHost);
        } catch (Exception e) {
            Log.d("aliDNS 未初始化");
        }
        StringBuffer ips = new StringBuffer();
        List<InetAddress> mInetAddressList;
        if (!TextUtils.isEmpty(ip)) {
            //aliDNS
            ips.append("add aliDNS " + ip);
            // ip is a literal address, so getAllByName parses it without a network query.
            Log.d(InetAddress.getAllByName(ip)[0].getHostAddress());
            mInetAddressList = reSortInetAddress(sysInetAddressList, Arrays.asList(InetAddress.getAllByName(ip)));
        } else {
            ips.append("use system ip ");
            mInetAddressList = reSortInetAddress(sysInetAddressList, null);
        }

        if (mInetAddressList.size() != 0) {
            ips.append(",[");
            Log.d("+++++++++++++++++++++++++++");
            for (InetAddress i : mInetAddressList) {
                Log.d(i.getHostAddress());
                ips.append(i.getHostAddress() + ",");
            }

            String dnsstr = ips.toString().substring(0, ips.length() - 1);
            dnsstr += "]";
            Log.d("+++++++++++++++++++++++++++");
            DHLogger.d("000000::SDK_CLIENT_HTTP_DNS", "401", DHLogJson.Json().log(lookupHost + ", " + dnsstr).toJson());
            return mInetAddressList;
        } else {
            Log.d("解析失败");
            DHLogger.e("000000::SDK_CLIENT_HTTP_DNS", "401", DHLogJson.Json().log(lookupHost + ", 系统+ali均解析失败").toJson());
            // Both sources gave nothing; this lookup throws UnknownHostException if the system
            // resolver fails again.
            mInetAddressList = Dns.SYSTEM.lookup(hostname);
            return mInetAddressList;
        }

    }

    /*
     * 将解析的地址组合起来,优先 ipv4
     * */
    private List<InetAddress> reSortInetAddress(List<InetAddress> inetAddressList, List<InetAddress> aliInetAddressList) {
        // Each IPv4 address is inserted at index 0, so IPv4 entries come first in reverse arrival
        // order, with Alibaba's ahead of the system's. For example, system [A4, B4, C6] plus
        // Alibaba [D4] gives [D4, B4, A4, C6]. With no system list, the Alibaba list is returned
        // unsorted; with neither, the result is empty.
        List<InetAddress> mInetAddressList = new ArrayList<>();
        if (inetAddressList != null) {
            Iterator<InetAddress> iterator = inetAddressList.iterator();
            while (iterator.hasNext()) {
                InetAddress i = iterator.next();
                if (i instanceof Inet4Address) {    //ipv4的地址放在最前面
                    mInetAddressList.add(0, i);
                } else {
                    mInetAddressList.add(i);
                }
            }

            if (aliInetAddressList != null) {
                Iterator<InetAddress> aliIterator = aliInetAddressList.iterator();
                while (aliIterator.hasNext()) {
                    InetAddress i = aliIterator.next();
                    if (i instanceof Inet4Address) {    //ipv4的地址放在最前面
                        mInetAddressList.add(0, i);
                    } else {
                        mInetAddressList.add(i);
                    }
                }
            }
            return mInetAddressList;
        } else {
            if (aliInetAddressList != null) {
                mInetAddressList = aliInetAddressList;
            }
            return mInetAddressList;
        }
    }

    private boolean isHostIP(String hostname) {
        boolean flag = false;
        try {
            Double.valueOf(hostname.replace(".", ""));
            flag = true;
        } catch (Exception e) {

        }
        return flag;
    }
}
