package com.tencent.imsdk.android.api.webview;

import com.tencent.imsdk.android.api.IMSDKResult;

/**
 * Stand-in for the IMSDK web view action: stateCode 3 = the page asked to close.
 */
public class IMSDKWebViewActionResult extends IMSDKResult {
    public int stateCode;

    public IMSDKWebViewActionResult(int stateCode) {
        super(1);
        this.stateCode = stateCode;
    }
}
