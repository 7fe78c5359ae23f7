/*
 * Holds the SDK's and the third party's return codes and messages; unset messages stay empty and
 * an unset third-party code stays 0.
 */
package com.tencent.imsdk.android.api;

/**
 * Stand-in for the IMSDK result: the SDK's return code and message, and the third party's.
 */
public class IMSDKResult {
    public int imsdkRetCode;
    public String imsdkRetMsg = "";
    public int thirdRetCode;
    public String thirdRetMsg = "";

    public IMSDKResult(int retCode) {
        this.imsdkRetCode = retCode;
    }

    public IMSDKResult(int retCode, int thirdRetCode, String thirdRetMsg) {
        this.imsdkRetCode = retCode;
        this.thirdRetCode = thirdRetCode;
        this.thirdRetMsg = thirdRetMsg;
    }

    public IMSDKResult(int retCode, String retMsg, int thirdRetCode, String thirdRetMsg) {
        this.imsdkRetCode = retCode;
        this.imsdkRetMsg = retMsg;
        this.thirdRetCode = thirdRetCode;
        this.thirdRetMsg = thirdRetMsg;
    }

    @Override
    public String toString() {
        return "retCode : " + imsdkRetCode + " , retMsg : " + imsdkRetMsg + " , thirdRetCode : " + thirdRetCode
                + " , thirdRetMsg : " + thirdRetMsg;
    }
}
