package com.tencent.imsdk.android.api.push;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.tools.T;

/**
 * Stand-in for the IMSDK push module (channel Firebase): registerPush answers 1 once initialized
 * with a channel, else 17, on the main looper.
 */
public class IMSDKPush {
    private static Context sCtx;
    private static String sChannel;

    public static void initialize(Context ctx) {
        sCtx = T.init(ctx);
    }

    public static boolean setChannel(String channel) {
        sChannel = "Firebase".equals(channel) ? channel : null;
        return sChannel != null;
    }

    public static void registerPush(IMSDKResultListener<IMSDKResult> listener) {
        T.answer(listener, new IMSDKResult(sCtx == null || sChannel == null ? 17 : 1));
    }
}
