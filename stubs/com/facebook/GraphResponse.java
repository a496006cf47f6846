// Stand-in for the Facebook SDK's GraphResponse (Facebook's Graph API is a service this machine
// can't reach): the raw JSON body a GraphRequest got.
package com.facebook;

public final class GraphResponse {
    private final String raw;

    GraphResponse(String raw) {
        this.raw = raw;
    }

    public String getRawResponse() {
        return raw;
    }
}
