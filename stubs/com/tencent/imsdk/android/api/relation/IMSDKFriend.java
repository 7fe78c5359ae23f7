package com.tencent.imsdk.android.api.relation;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the IMSDK friend module (channels System, Facebook, WhatsApp). invite, share and
 * sendMessage answer 1 when a channel is set and the info has a title, content, link or image; the
 * friend list answers 1 for a signed-in user, with no friends (no social graph here) and the page
 * asked. Codes: 11 nothing to send or unknown channel, 12 nobody signed in, 17 not initialized or
 * no channel set. Answers on the main looper.
 */
public class IMSDKFriend {
    private static final List<String> CHANNELS = Arrays.asList("System", "Facebook", "WhatsApp");
    private static Context sCtx;
    private static String sChannel;

    public static void initialize(Context ctx) {
        sCtx = T.init(ctx);
    }

    public static boolean setChannel(String channel) {
        sChannel = CHANNELS.contains(channel) ? channel : null;
        return sChannel != null;
    }

    public static void getFriendList(String channel, int page, int count, int type, String extra,
                                     IMSDKResultListener<IMSDKFriendListResult> listener) {
        IMSDKFriendListResult result = new IMSDKFriendListResult(sCtx == null ? 17 : !CHANNELS.contains(channel) ? 11
                : IMSDKDB4Login.getOpenId(sCtx) == null ? 12 : 1);
        result.page = page;
        T.answer(listener, result);
    }

    public static void invite(IMSDKFriendReqInfo info, IMSDKResultListener<IMSDKResult> listener) {
        request("invite", info, listener);
    }

    public static void share(IMSDKFriendReqInfo info, IMSDKResultListener<IMSDKResult> listener) {
        request("share", info, listener);
    }

    public static void sendMessage(IMSDKFriendReqInfo info, IMSDKResultListener<IMSDKResult> listener) {
        request("sendMessage", info, listener);
    }

    private static void request(String what, IMSDKFriendReqInfo info, IMSDKResultListener<IMSDKResult> listener) {
        int code = sCtx == null || sChannel == null ? 17 : info == null || T.ckIsEmpty(info.title)
                && T.ckIsEmpty(info.content) && T.ckIsEmpty(info.link) && T.ckIsEmpty(info.imagePath) ? 11 : 1;
        IMLogger.d("IMSDKFriend ", what, " on ", sChannel, ": ", code);
        T.answer(listener, new IMSDKResult(code));
    }
}
