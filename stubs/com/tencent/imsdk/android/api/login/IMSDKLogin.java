package com.tencent.imsdk.android.api.login;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.base.IMSDKDBLoginData;
import com.tencent.imsdk.android.tools.T;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the IMSDK login module: a local sign-in kept in IMSDKDB4Login. Channels Guest (id 1),
 * Facebook (2), Google (3). login signs in the stored user again when it has the current channel,
 * else makes a new user (15-digit openId, exact as a JS number); quickLogin answers the stored user
 * only when it has the current channel; bind adds a channel to it. Codes: 1 success, 11 unknown
 * channel, 12 no such login stored, 17 not initialized or no channel set. Answers on the main looper.
 */
public class IMSDKLogin {
    private static final List<String> CHANNELS = Arrays.asList("Guest", "Facebook", "Google");
    private static Context sCtx;
    private static String sChannel;

    public static void initialize(Context ctx) {
        sCtx = T.init(ctx);
    }

    /** false (and no channel) for a channel other than Guest, Facebook or Google. */
    public static boolean setChannel(String channel) {
        sChannel = CHANNELS.contains(channel) ? channel : null;
        return sChannel != null;
    }

    public static void login(IMSDKResultListener<IMSDKLoginResult> listener) {
        IMSDKLoginResult result;
        if (sCtx == null || sChannel == null) {
            result = new IMSDKLoginResult(17, "need initialize and setChannel");
        } else {
            String openId;
            String channels;
            if (has(sChannel)) {
                openId = IMSDKDB4Login.getOpenId(sCtx);
                channels = IMSDKDB4Login.getChannels(sCtx);
            } else {
                openId = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));
                channels = sChannel;
            }
            IMSDKDB4Login.save(sCtx, openId, CHANNELS.indexOf(sChannel) + 1, channels);
            result = user(openId);
        }
        T.answer(listener, result);
    }

    public static void login(List<String> permissions, IMSDKResultListener<IMSDKLoginResult> listener) {
        login(listener);
    }

    public static void quickLogin(IMSDKResultListener<IMSDKLoginResult> listener) {
        T.answer(listener, sCtx == null || sChannel == null ? new IMSDKLoginResult(17, "need initialize and setChannel")
                : has(sChannel) ? user(IMSDKDB4Login.getOpenId(sCtx))
                : new IMSDKLoginResult(12, "no stored login of " + sChannel));
    }

    public static void logout(IMSDKResultListener<IMSDKResult> listener) {
        if (sCtx != null) {
            IMSDKDB4Login.clear(sCtx);
        }
        T.answer(listener, new IMSDKResult(sCtx == null ? 17 : 1));
    }

    public static void bind(String channel, IMSDKResultListener<IMSDKLoginResult> listener) {
        IMSDKDBLoginData data = IMSDKDB4Login.getDBLoginData(sCtx);
        IMSDKLoginResult result;
        if (sCtx == null) {
            result = new IMSDKLoginResult(17, "need initialize");
        } else if (!CHANNELS.contains(channel)) {
            result = new IMSDKLoginResult(11, "unknown channel " + channel);
        } else if (data == null) {
            result = new IMSDKLoginResult(12, "nobody signed in");
        } else {
            if (!has(channel)) {
                IMSDKDB4Login.save(sCtx, data.openId, data.channelId, IMSDKDB4Login.getChannels(sCtx) + "," + channel);
            }
            result = user(data.openId);
        }
        T.answer(listener, result);
    }

    private static boolean has(String channel) {
        return IMSDKDB4Login.getOpenId(sCtx) != null
                && ("," + IMSDKDB4Login.getChannels(sCtx) + ",").contains("," + channel + ",");
    }

    private static IMSDKLoginResult user(String openId) {
        IMSDKLoginResult r = new IMSDKLoginResult(1, "");
        r.openId = openId;
        r.innerToken = UUID.nameUUIDFromBytes(openId.getBytes()).toString();
        r.guidUserNick = "Player" + openId.substring(openId.length() - 4);
        r.guidUserPortrait = "local://portrait/" + openId;
        return r;
    }
}
