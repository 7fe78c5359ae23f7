package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the CrashSight crash reporter: logs its set-up and sends nothing.
 */
public class CrashReport {
    private static String sServerUrl;

    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "initCrashReport appId=" + appId + " debug=" + debug + " server=" + sServerUrl);
    }
}
