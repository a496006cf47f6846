// Stand-in for the Facebook SDK's FacebookCallback (Facebook sign-in is a service this machine
// can't reach): the outcome of a login.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
