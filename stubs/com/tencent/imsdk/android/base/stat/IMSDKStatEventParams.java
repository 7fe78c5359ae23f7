package com.tencent.imsdk.android.base.stat;

import java.util.Map;

/**
 * Stand-in for the IMSDK stat event parameters.
 */
public class IMSDKStatEventParams {
    public String eventName;
    public Map<String, String> extraParams;
    public String currencyCode;
    public String quantity;
    public String expense;
}
