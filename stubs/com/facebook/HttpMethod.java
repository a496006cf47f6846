// Stand-in for the Facebook SDK's HttpMethod (Facebook's Graph API is a service this machine can't
// reach).
package com.facebook;

public enum HttpMethod {
    GET
}
