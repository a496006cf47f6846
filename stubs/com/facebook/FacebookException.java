// Stand-in for the Facebook SDK's FacebookException (Facebook sign-in is a service this machine
// can't reach): the error a login reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
