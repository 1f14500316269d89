/*
 * A single-method callback, so a lambda or an anonymous class can serve.
 */
package com.dratedex.sdk.util;

/**
 * Receives the body of an HttpTask request on the UI thread.
 */
public interface IInfoListener {
    void onGetData(String data);
}
