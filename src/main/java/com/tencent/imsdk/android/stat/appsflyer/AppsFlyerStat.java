/*
 * Connects the IStat interface to the AppsFlyer SDK through the shared AppsFlyerLib singleton. The
 * constructor reads config or meta-data flags to turn on debug logging and the optional IMEI and
 * Android ID reporting. It sets the customer user id from the stored login openid and registers an
 * uninstall token. It then queues start() on the UI thread of T.mGlobalActivityUpToDate.
 * reportEvent re-syncs the customer user id whenever the stored openid has changed, then maps two
 * event types onto AppsFlyer logEvent calls. The attribute methods only log, and the AppsFlyer
 * library version is read by reflection and passed to InnerStat.
 */
package com.tencent.imsdk.android.stat.appsflyer;

import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.base.interfaces.IStat;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.base.stat.IMSDKStatUserAttribute;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerStat implements IStat {
    private static final String IMSDK_APPSFLYER_ANDROID_ID_ENABLE = "IMSDK_APPSFLYER_ANDROID_ID_ENABLE";
    private static final String IMSDK_APPSFLYER_IMEI_ENABLE = "IMSDK_APPSFLYER_IMEI_ENABLE";

    private static final String IMSDK_APPSFLYER_KEY = "IMSDK_APPSFLYER_KEY";

    // google gcm project num
    private static final String IMSDK_GCM_PROJECT_NUM = "IMSDK_GCM_PROJECT_NUM";

    // firebase sender id
    private static final String IMSDK_FIREBASE_SENDER_ID = "IMSDK_FIREBASE_SENDER_ID";

    private Context mCtx;

    /**
     * Last openid sent to AppsFlyer as customer user id; starts empty, and getOpenId never returns
     * null, so the equals check in reportEvent always compares two strings.
     */
    private String mOpenId = "";

    public AppsFlyerStat(Context ctx) {

        IMLogger.d("AppsFlyerStat init...");
        // Setup runs only while mCtx is unset, and mCtx is assigned first because getIMEI,
        // getAndroidId and getOpenId read it and fall back to empty strings without it.
        if (null == mCtx) {
            mCtx = ctx;

            String afVersion = getAppsFlyerVersion();
            IMLogger.d("afVersion is : " + afVersion);
            // The version string is empty when both reflective lookups in getAppsFlyerVersion
            // fail; the Builder instance is not kept.
            new InnerStat.Builder(ctx, "2.2.0", afVersion);

            // 打开debug log
            AppsFlyerLib.getInstance().setDebugLog(T.isDebug());

            // 是否开启IMEI上报
            if (IMSDKConfig.getOrMetaData(IMSDK_APPSFLYER_IMEI_ENABLE, IMSDK_APPSFLYER_IMEI_ENABLE, false)) {
                // 获取IMEI
                String imei = getIMEI();
                // Reached only when the IMEI flag, read with false as default, is on; getIMEI
                // yields an empty string rather than null when there is no context.
                AppsFlyerLib.getInstance().setImeiData(imei);
                IMLogger.d("AppsFlyerStat imei is : " + imei);
            }

            // 是否开启AndroidId上报
            if (IMSDKConfig.getOrMetaData(IMSDK_APPSFLYER_ANDROID_ID_ENABLE, IMSDK_APPSFLYER_ANDROID_ID_ENABLE, false)) {
                String androidId = getAndroidId();
                // Settings.Secure.getString may return null; getAndroidId passes that through, and
                // any exception there leaves the value empty.
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
                IMLogger.d("AppsFlyerStat androidId is : " + androidId);
            }

            // 设置openid
            mOpenId = getOpenId();
            // Set before start is queued below; reportEvent later replaces it if the stored openid
            // changes, for example after a different login.
            AppsFlyerLib.getInstance().setCustomerUserId(mOpenId);
            IMLogger.d("AppsFlyerStat setCustomerUserId : " + mOpenId);
            // 设置firebase sender id
            String firebaseSenderId = IMSDKConfig.getOrMetaData(IMSDK_FIREBASE_SENDER_ID, IMSDK_FIREBASE_SENDER_ID, "");
            if (!T.ckIsEmpty(firebaseSenderId)) {
                // The uninstall token is registered only when a non-empty sender id is configured;
                // an empty default means it is skipped and just logged.
                AppsFlyerLib.getInstance().updateServerUninstallToken(mCtx, firebaseSenderId);
                IMLogger.d("AppsFlyerStat firebase sender id : " + firebaseSenderId);
            } else {
                IMLogger.d("AppsFlyerStat firebase sender id is empty");
            }

            // Defaults to an empty string when neither config nor meta-data provides a key, and is
            // final so the Runnable below can capture it.
            final String appsFlyerKey = IMSDKConfig.getOrMetaData(IMSDK_APPSFLYER_KEY, IMSDK_APPSFLYER_KEY, "");

            try {
                // start needs a live activity; if none is set yet, tracking is not started from
                // this constructor. The Runnable reads the static field again on the UI thread, so
                // it uses whichever activity is current when it runs.
                if (T.mGlobalActivityUpToDate != null) {
                    T.mGlobalActivityUpToDate.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppsFlyerLib.getInstance().start(T.mGlobalActivityUpToDate.getApplication(), appsFlyerKey);
                        }
                    });
                } else {
                    IMLogger.e("need init stat module first !");
                }
            } catch (Exception e) {
                IMLogger.e(e.getMessage());
            }

        } else {
            IMLogger.w("AppsFlyerStat context is null");
        }
    }

    @Override
    public void setAttribute(String keyName, IMSDKStatUserAttribute value) {
        IMLogger.d(keyName + " is not exist, check your type again");
    }

    @Override
    public <T> T getAttribute(Class<?> type, String keyName, Object... extra) {
        IMLogger.d(keyName + " is not exist, check your type again");

        return null;
    }

    @Override
    public void reportEvent(String type, IMSDKStatEventParams eventParams) {
        try {
            IMLogger.d(type + " is executing");

            String openId = getOpenId();
            // The openid is re-read on every event so a login change after construction reaches
            // AppsFlyer before the event is logged.
            if (!mOpenId.equals(openId)) {
                AppsFlyerLib.getInstance().setCustomerUserId(openId);
                mOpenId = openId;
            }

            if ("eventReport".equals(type)) {
                IMLogger.d("AppsFlyer reportEvent with STAT_EVENT_REPORT ");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                Map<String, String> extraParams = eventParams.extraParams;
                if (extraParams != null) {
                    // logEvent takes Map<String, Object>, so string extras are copied across; null
                    // extraParams sends an empty map.
                    for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                        eventValue.put(entry.getKey(), entry.getValue());
                    }
                }

                AppsFlyerLib.getInstance().logEvent(mCtx.getApplicationContext(), eventParams.eventName, eventValue);
            } else if ("purchaseReport".equals(type)) {
                IMLogger.d("AppsFlyer reportEvent with STAT_EVENT_PURCHASE_REPORT ");
                Map<String, Object> eventValue = new HashMap<String, Object>();

                eventValue.put("af_currency", eventParams.currencyCode);

                // Quantity falls back to 1 when empty or not positive: "3" gives 3.0, "0" or "-2"
                // gives 1.0. Non-numeric text throws NumberFormatException, caught below, and the
                // event is dropped.
                double quantity = (!T.ckIsEmpty(eventParams.quantity) && Double.valueOf(eventParams.quantity) > 0) ? Double.valueOf(eventParams.quantity) : 1d;
                eventValue.put("af_quantity", quantity);

                // Unit price falls back to 0 when empty or not positive.
                double expense = (!T.ckIsEmpty(eventParams.expense) && Double.valueOf(eventParams.expense) > 0) ? Double.valueOf(eventParams.expense) : 0d;
                eventValue.put("af_price", expense);

                // Revenue is quantity times price: quantity "2" and expense "4.5" give 9.0; a
                // missing expense gives 0.
                eventValue.put("af_revenue", quantity * expense);

                AppsFlyerLib.getInstance().logEvent(mCtx, "af_purchase", eventValue);

            } else {
                IMLogger.d("AppsFlyerStat not support reportEvent with type : " + type, " please check your type");
            }
        } catch (Exception e) {
            // Any failure, including parse errors or null eventParams, is only logged and nothing
            // is reported.
            IMLogger.e(e.getMessage());
        }
    }

    private String getIMEI() {
        String imei = "";
        if (null != mCtx) {
            imei = T.Device.getIMEI(mCtx);
        }
        IMLogger.d("AppsFlyerStat imei is : " + imei);

        return imei;
    }

    private String getAndroidId() {
        String androidId = "";
        if (null != mCtx) {
            try {
                androidId = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                IMLogger.w(e.getMessage());
            }
        }
        IMLogger.d("AppsFlyerStatHelper androidId is : " + androidId);

        return androidId;
    }

    private String getOpenId() {
        String openId = null;

        if (null != mCtx) {
            openId = IMSDKDB4Login.getOpenId(mCtx);
        }

        // Null, from no context or no stored login, is turned into an empty string below.
        IMLogger.d("openId is : " + openId);

        if (null == openId) {
            openId = "";
        }

        return openId;
    }

    private String getField(final String classType, final String fieldName)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> clazz = Class.forName(classType);

        // getField only finds public fields, including inherited ones.
        Field field = clazz.getField(fieldName);
        // For a static field the argument to get is ignored, so passing the name string works; a
        // null value is returned as an empty string.
        Object object = field.get(fieldName);
        return null == object ? "" : object.toString();
    }

    /**
     * Returns the first version value it can read, or an empty string when both lookups fail; each
     * failure is only logged as a warning.
     */
    private String getAppsFlyerVersion() {
        String classType = "com.appsflyer.BuildConfig";
        String fieldName = "AF_SDK_VERSION";

        try {
            return getField(classType, fieldName);
        } catch (IllegalAccessException ex) {
            IMLogger.w("illegal access exception : " + ex.getMessage());
        } catch (NoSuchFieldException ex) {
            IMLogger.w("no such field exception : " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            IMLogger.w("not found class exception : " + ex.getMessage());
        } catch (Exception e) {
            IMLogger.w("catch exception : " + e.getMessage());
        }

        // fall back to the older field when the first lookup fails
        classType = "com.appsflyer.AppsFlyerLib";
        fieldName = "BUILD_NUMBER";

        try {
            return getField(classType, fieldName);
        } catch (IllegalAccessException ex) {
            IMLogger.w("illegal access exception : " + ex.getMessage());
        } catch (NoSuchFieldException ex) {
            IMLogger.w("no such field exception : " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            IMLogger.w("not found class exception : " + ex.getMessage());
        } catch (Exception e) {
            IMLogger.w("catch exception : " + e.getMessage());
        }

        return "";
    }

}
