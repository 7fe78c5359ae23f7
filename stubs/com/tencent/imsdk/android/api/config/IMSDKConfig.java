package com.tencent.imsdk.android.api.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.imsdk.android.tools.T;

/**
 * Replacement for the IMSDK configuration: the system property key when set, else the app's
 * manifest meta-data metaKey (aapt stores "11" as an Integer and "true" as a Boolean; read as text).
 */
public class IMSDKConfig {
    /** null when neither is set. */
    public static String getOrMetaData(String key, String metaKey) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        Context ctx = T.getAppContext();
        if (ctx == null) {
            return null;
        }
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object o = meta == null ? null : meta.get(metaKey);
            return o == null ? null : o.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getOrMetaData(String key, String metaKey, String defValue) {
        String value = getOrMetaData(key, metaKey);
        return value == null ? defValue : value;
    }

    public static boolean getOrMetaData(String key, String metaKey, boolean defValue) {
        String value = getOrMetaData(key, metaKey);
        return value == null ? defValue : Boolean.parseBoolean(value.trim());
    }

    public static int getOrMetaData(String key, String metaKey, int defValue) {
        try {
            return Integer.parseInt(getOrMetaData(key, metaKey).trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
