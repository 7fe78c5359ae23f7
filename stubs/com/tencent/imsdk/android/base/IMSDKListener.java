package com.tencent.imsdk.android.base;

import com.tencent.imsdk.android.api.IMSDKResult;

/**
 * Stand-in for the IMSDK inner listener: onNotify carries the answer, onResult an error.
 */
public interface IMSDKListener<T> {
    void onNotify(T data);

    void onResult(IMSDKResult result);
}
