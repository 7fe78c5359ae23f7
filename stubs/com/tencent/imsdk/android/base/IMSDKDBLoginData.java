package com.tencent.imsdk.android.base;

/**
 * Stand-in for the IMSDK stored login: the user's openId and the channel id it signed in with.
 */
public class IMSDKDBLoginData {
    public String openId;
    public int channelId;
}
