// Stand-in for the Adjust SDK's AdjustEvent (the SDK would send to Adjust's servers, which this
// machine cannot reach). It only holds what the callers set.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustEvent {
    public final String eventToken;
    public Double revenue;
    public String currency;
    public String orderId;
    public final Map<String, String> partnerParameters = new TreeMap<>();

    public AdjustEvent(String eventToken) { this.eventToken = eventToken; }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public void addPartnerParameter(String key, String value) { partnerParameters.put(key, value); }

    @Override
    public String toString() {
        return "token=" + eventToken + (revenue == null ? "" : " revenue=" + revenue + " " + currency)
                + (orderId == null ? "" : " orderId=" + orderId) + " partner=" + partnerParameters;
    }
}
