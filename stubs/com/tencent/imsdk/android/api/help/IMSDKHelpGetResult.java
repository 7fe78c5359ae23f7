package com.tencent.imsdk.android.api.help;

import com.tencent.imsdk.android.api.IMSDKResult;

/**
 * Stand-in for the IMSDK help query result: count is the number asked for (new messages).
 */
public class IMSDKHelpGetResult extends IMSDKResult {
    public int count;

    public IMSDKHelpGetResult(int retCode) {
        super(retCode);
    }

    public IMSDKHelpGetResult(int retCode, String retMsg, int thirdRetCode, String thirdRetMsg) {
        super(retCode, retMsg, thirdRetCode, thirdRetMsg);
    }
}
