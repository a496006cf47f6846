/*
 * Builds a plain-text report made of up to three pipe-delimited tables, all formatted by the same
 * two private table helpers. The basic info table holds the URL and the VPN and proxy flags. The
 * domain connectivity table is read from the shared network trace map, and the route table is
 * reformatted from an mtr-style string. setUrl must run before setNetInfo, because the URL is
 * copied into the text when setNetInfo runs. getReportInfo then joins whichever sections are
 * non-empty.
 */
package com.dh.traceping.tools.bean;

import android.text.TextUtils;

import com.dh.traceping.detection.IDataPoolHandleImpl;
import com.dh.traceping.detection.NetworkTraceBean;

import java.util.concurrent.ConcurrentHashMap;

public class ReportBean {

    private String url = "";
    private String netInfo = "";
    private String mtrMsg = "";
    private String httpCheckMsg = "";

    public String getNetInfo() {
        return netInfo;
    }

    /**
     * Sections are joined in the order basic info, connectivity, route, and empty ones are
     * skipped. No newline follows the route section, since setMtrMsg trims its final character.
     */
    public String getReportInfo() {
        StringBuffer sb = new StringBuffer();

        if (!TextUtils.isEmpty(getNetInfo())) {
            sb.append(getNetInfo());
            sb.append("\n");
        }
        if (!TextUtils.isEmpty(getHttpCheckMsg())) {
            sb.append(getHttpCheckMsg());
            sb.append("\n");
        }
        if (!TextUtils.isEmpty(getMtrMsg())) {
            sb.append(getMtrMsg());
        }
        return sb.toString();
    }

    public void setNetInfo(boolean isVPN, boolean isWifiProxy) {

        StringBuffer sb = new StringBuffer();
        sb.append("基础信息\n");
        sb.append("----------\n");
        sb.append(getTableHead());
        sb.append(getTableItem("检测Url", url));
        sb.append(getTableItem("使用VPN", isVPN));
        sb.append(getTableItem("使用代理", isWifiProxy));
        netInfo = sb.toString();
    }

    public String getMtrMsg() {
        return mtrMsg;
    }

    public void setMtrMsg(String mtrMsg) {
        StringBuilder log = new StringBuilder();
        log.append("路由信息\n");
        log.append("----------\n");
        log.append(getTableHead("序号", "Hop IP address", "发送/收到", "丢失%", "标准偏差", "延迟  最小ms/平均ms/最大ms", "波动  平均ms/最大ms"));
        log.append(mtrMsg.replaceAll("-", "|").replaceAll(":", "|"));
        // Drops the final character of the built text. That is the trailing newline only when the
        // input ends with one.
        this.mtrMsg = log.toString().substring(0, log.length() - 1);
    }

    public String getHttpCheckMsg() {
        return httpCheckMsg;
    }

    public void setHttpCheckMsg() {
        long count = 0;
        int len = 0;
        long count_ali = 0;
        int len_ali = 0;

        StringBuffer sb = new StringBuffer();
        sb.append("域名连通性信息\n");
        sb.append("----------\n");

        sb.append(getTableHead("URL","DNS", "延迟"));
        ConcurrentHashMap<String, NetworkTraceBean> map = IDataPoolHandleImpl.getInstance().getNetworkTraceMap();

        String result;
        // A bean with time 0 counts as a failure and stays out of the averages. Lookups through
        // the alternate DNS are summed separately from the others.
        for (String key : map.keySet()) {
            NetworkTraceBean bean = map.get(key);
            if (bean.isUseAliDns()) {
                if (bean.getTime() == 0) {
                    result = "使用阿里公共DNS,网络异常 code:" + bean.getCode();
                } else {
                    result = "使用阿里公共DNS,网络正常,延迟" + bean.getTime() + "ms";
                    count_ali = count_ali + bean.getTime();
                    len_ali++;
                }
            } else {

                if (bean.getTime() == 0) {
                    result = "网络异常 code:" + bean.getCode();
                } else {
                    result = "网络正常,延迟" + bean.getTime() + "ms";
                    count = count + bean.getTime();
                    len++;
                }
            }
            sb.append(getTableItem(bean.getUrl(), bean.getDns(), result));
        }

        if (len != 0) {
            // Integer division, so delays of 30 and 45 ms average to 75 / 2 = 37.
            sb.append(">有效请求平均延迟" + count / len + "ms\n");
        }
        if (len_ali != 0) {
            sb.append("\n");
            sb.append(">使用阿里公共DNS,有效请求平均延迟" + count_ali / len_ali + "ms\n");
        }

        this.httpCheckMsg = sb.toString();
    }

    /**
     * Gives two empty title cells, matching the two-cell rows written by setNetInfo.
     */
    private String getTableHead(){
        return getTableHead("","");
    }

    /**
     * Writes the title row plus a separator row with one "-|" per title, so titles a, b, c give
     * "|a|b|c|" then "|-|-|-|".
     */
    private String getTableHead(Object... titles) {
        StringBuffer sb = new StringBuffer();
        sb.append(getTableItem(titles));
        sb.append("|");
        for(Object o : titles){
            sb.append("-|");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * String.valueOf renders a null cell as the text "null".
     */
    private String getTableItem(Object... cells) {

        StringBuffer sb = new StringBuffer();
        sb.append("|");
        for (Object cell : cells) {
            sb.append(String.valueOf(cell) + "|");
        }
        sb.append("\n");
        return sb.toString();
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
