package com.tencent.imsdk.android.tools.net.volley.upload;

/**
 * Stand-in for the IMSDK upload callback: the response body, or the failure message.
 */
public interface UploadCallback {
    void onSucceed(String response);

    void onFail(String message);
}
