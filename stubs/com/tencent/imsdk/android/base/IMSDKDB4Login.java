package com.tencent.imsdk.android.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the IMSDK login store: the signed-in user (openId, channel id, the channel names
 * bound to it) in the SharedPreferences "imsdk_login"; IMSDKLogin writes it.
 */
public class IMSDKDB4Login {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("imsdk_login", Context.MODE_PRIVATE);
    }

    public static String getOpenId(Context ctx) {
        IMSDKDBLoginData data = getDBLoginData(ctx);
        return data == null ? null : data.openId;
    }

    /** null when the context is null or nobody is signed in. */
    public static IMSDKDBLoginData getDBLoginData(Context ctx) {
        if (ctx == null) {
            return null;
        }
        SharedPreferences p = prefs(ctx);
        String openId = p.getString("openId", null);
        if (openId == null) {
            return null;
        }
        IMSDKDBLoginData data = new IMSDKDBLoginData();
        data.openId = openId;
        data.channelId = p.getInt("channelId", 0);
        return data;
    }

    /** Comma-joined channel names of the stored user, "" when none. */
    public static String getChannels(Context ctx) {
        return prefs(ctx).getString("channels", "");
    }

    public static void save(Context ctx, String openId, int channelId, String channels) {
        prefs(ctx).edit().putString("openId", openId).putInt("channelId", channelId)
                .putString("channels", channels).apply();
    }

    public static void clear(Context ctx) {
        prefs(ctx).edit().clear().apply();
    }
}
