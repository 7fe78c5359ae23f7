package com.tencent.imsdk.android.api.help;

import com.tencent.imsdk.android.api.IMSDKResult;

/**
 * Stand-in for the IMSDK help screen result.
 */
public class IMSDKHelpShowResult extends IMSDKResult {
    public IMSDKHelpShowResult(int retCode) {
        super(retCode);
    }
}
