package com.tencent.imsdk.android.api.webview;

import com.tencent.imsdk.android.api.IMSDKResult;

/**
 * Stand-in for the IMSDK web view status: 1 usable, 17 not initialized or no channel set.
 */
public class IMSDKWebViewStatusResult extends IMSDKResult {
    public IMSDKWebViewStatusResult(int retCode) {
        super(retCode);
    }
}
