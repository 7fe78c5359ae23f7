package com.tencent.imsdk.android.api;

/**
 * Stand-in for the IMSDK result callback.
 */
public interface IMSDKResultListener<T> {
    void onResult(T result);
}
