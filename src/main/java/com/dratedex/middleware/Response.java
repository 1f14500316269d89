/*
 * Callback for one plug-in call: onSuccess with its result, or onFailure with a message.
 */
package com.dratedex.middleware;

public interface Response<T> {

    void onSuccess(T result);

    void onFailure(String message);
}
