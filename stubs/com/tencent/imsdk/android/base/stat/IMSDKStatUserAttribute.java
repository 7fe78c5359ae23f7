package com.tencent.imsdk.android.base.stat;

/**
 * Stand-in for the IMSDK stat user attribute.
 */
public class IMSDKStatUserAttribute {
}
