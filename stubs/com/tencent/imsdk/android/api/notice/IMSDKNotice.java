package com.tencent.imsdk.android.api.notice;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.tools.T;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IMSDK notice module (channel imsdk): the notices of notices.json beside this
 * class whose type matches the type mask (1 system, 2 game/activity, 4 login, 255 all) and whose
 * region matches (0 = all regions, on either side). Codes: 1, 11 type not above 0, 17 not
 * initialized or no channel set, 9999 data unreadable. Answers on the main looper.
 */
public class IMSDKNotice {
    private static Context sCtx;
    private static String sChannel;

    public static void initialize(Context ctx) {
        sCtx = T.init(ctx);
    }

    public static boolean setChannel(String channel) {
        sChannel = "imsdk".equals(channel) ? channel : null;
        return sChannel != null;
    }

    public static void loadNoticeData(String version, String language, int region, int partition, boolean useCache,
                                      int type, IMSDKResultListener<IMSDKNoticeResult> listener, String extra) {
        IMSDKNoticeResult result;
        if (sCtx == null || sChannel == null) {
            result = new IMSDKNoticeResult(17);
        } else if (type <= 0) {
            result = new IMSDKNoticeResult(11);
        } else {
            try (Reader in = new InputStreamReader(IMSDKNotice.class.getResourceAsStream("notices.json"),
                    StandardCharsets.UTF_8)) {
                List<IMSDKNoticeInfo> list = new ArrayList<>();
                for (IMSDKNoticeInfo n : new Gson().fromJson(in, IMSDKNoticeInfo[].class)) {
                    if ((n.noticeType & type) != 0 && (region == 0 || n.region == 0 || n.region == region)) {
                        list.add(n);
                    }
                }
                result = new IMSDKNoticeResult(1);
                result.noticesList = list;
                result.noticesNum = list.size();
            } catch (Exception e) {
                result = new IMSDKNoticeResult(9999);
            }
        }
        T.answer(listener, result);
    }
}
