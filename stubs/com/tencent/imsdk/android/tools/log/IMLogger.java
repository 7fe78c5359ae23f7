package com.tencent.imsdk.android.tools.log;

import android.util.Log;

/**
 * Replacement for the IMSDK logger: joins its arguments and writes them to android.util.Log.
 */
public class IMLogger {
    private static final String TAG = "IMSDK";

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg);
            }
        }
        return sb.toString();
    }

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void w(Object... args) {
        Log.w(TAG, join(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }
}
