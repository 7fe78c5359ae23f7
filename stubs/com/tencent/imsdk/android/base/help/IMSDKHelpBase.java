package com.tencent.imsdk.android.base.help;

import com.tencent.imsdk.android.api.IMSDKResultListener;

/**
 * Stand-in for the IMSDK help base that help plug-ins extend.
 */
public abstract class IMSDKHelpBase {
    public abstract void setLanguage(String language);

    public abstract void setZone(String zone);

    public abstract void setCharacter(String characterId);

    public abstract String getLanguage();

    public abstract String getZone();

    public abstract String getCharacter();

    public abstract void showHelpCenter(IMSDKResultListener listener, String extend);

    public abstract void showFAQ(IMSDKResultListener listener, String extend);

    public abstract void showCustomerService(IMSDKResultListener listener, String extend);

    public abstract void getNewMessages(IMSDKResultListener listener, String extend);
}
