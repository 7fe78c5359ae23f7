package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the help centre's file work, started on first use.
 */
public class IMHandlerThread {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("IMSDKHelpThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
