/* Stand-in for the Downjoy SDK's result callback (no registry serves the SDK). */
package com.downjoy;

public interface CallbackListener<T> {
    void callback(int code, T result);
}
