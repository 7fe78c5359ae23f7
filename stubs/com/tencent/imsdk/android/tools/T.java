package com.tencent.imsdk.android.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.imsdk.android.api.IMSDKResultListener;

/**
 * Replacement for the IMSDK tool box: the application lookup, the debuggable flag, the last
 * activity a module was initialized with, the device id, and posting answers on the main looper.
 */
public class T {
    public static Activity mGlobalActivityUpToDate;

    /** The running application (ActivityThread.currentApplication), else the last activity's. */
    public static Context getAppContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception ignored) {
        }
        return mGlobalActivityUpToDate == null ? null : mGlobalActivityUpToDate.getApplicationContext();
    }

    /** For a module's initialize: an activity becomes the latest one; answers the application context. */
    public static Context init(Context ctx) {
        if (ctx instanceof Activity) {
            mGlobalActivityUpToDate = (Activity) ctx;
        }
        return ctx.getApplicationContext();
    }

    public static boolean isDebug() {
        Context ctx = getAppContext();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean ckIsEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Hands the result to the listener (when there is one) on the main looper. */
    public static <R> void answer(final IMSDKResultListener<R> listener, final R result) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
        }
    }

    public static class Device {
        /** "" without READ_PHONE_STATE or on API 29+, where apps cannot read it. */
        public static String getIMEI(Context ctx) {
            if (Build.VERSION.SDK_INT >= 29 || ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            try {
                String id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                return id == null ? "" : id;
            } catch (Exception e) {
                return "";
            }
        }
    }
}
