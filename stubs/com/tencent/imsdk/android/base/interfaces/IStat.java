package com.tencent.imsdk.android.base.interfaces;

import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.base.stat.IMSDKStatUserAttribute;

/**
 * Stand-in for the IMSDK stat plug-in interface.
 */
public interface IStat {
    void setAttribute(String keyName, IMSDKStatUserAttribute value);

    <T> T getAttribute(Class<?> type, String keyName, Object... extra);

    void reportEvent(String type, IMSDKStatEventParams eventParams);
}
