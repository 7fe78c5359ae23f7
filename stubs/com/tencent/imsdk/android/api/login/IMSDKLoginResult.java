package com.tencent.imsdk.android.api.login;

import com.tencent.imsdk.android.api.IMSDKResult;

/**
 * Stand-in for the IMSDK login result: the user (openId is digits only).
 */
public class IMSDKLoginResult extends IMSDKResult {
    public String openId;
    public String innerToken;
    public String guidUserNick;
    public String guidUserPortrait;

    public IMSDKLoginResult(int retCode, String retMsg) {
        super(retCode, retMsg, 0, "");
    }
}
