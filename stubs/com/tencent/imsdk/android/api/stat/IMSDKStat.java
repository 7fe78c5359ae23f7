package com.tencent.imsdk.android.api.stat;

import android.app.Activity;

import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IMSDK stat module: logs each event with the channels it goes to, the filter
 * when one is set, else the channels initChannel gave "eventReport".
 */
public class IMSDKStat {
    private static Activity sActivity;
    private static Map<String, String[]> sChannels;
    private static List<String> sFilter;

    public static void initialize(Activity activity) {
        sActivity = activity;
        T.mGlobalActivityUpToDate = activity;
    }

    /** false when not initialized. */
    public static boolean initChannel(Map<String, String[]> channels) {
        if (sActivity == null || channels == null) {
            return false;
        }
        sChannels = new HashMap<>(channels);
        return true;
    }

    public static void reportException(boolean enable) {
        IMLogger.d("IMSDKStat reportException ", enable);
    }

    public static void reportCrash(boolean enable) {
        IMLogger.d("IMSDKStat reportCrash ", enable);
    }

    public static void setFilter(List<String> channels) {
        sFilter = channels == null ? null : new ArrayList<>(channels);
    }

    public static void clearFilter() {
        sFilter = null;
    }

    public static void reportEvent(String eventName, Map<String, String> params, boolean isRealTime) {
        String[] channels = sChannels == null ? null : sChannels.get("eventReport");
        List<String> to = sFilter != null ? sFilter
                : channels == null ? Collections.<String>emptyList() : Arrays.asList(channels);
        IMLogger.d("IMSDKStat reportEvent ", eventName, " ", params, " -> ", to);
    }
}
