/*
 * Tracks the device's connection type and carrier as static codes, refreshed only when a
 * connectivity broadcast arrives, not on each read. One instance, built when the class loads,
 * registers itself for those broadcasts using Global's application context. Each broadcast rescans
 * the system's networks and stores the type and carrier. When a JS engine is set, it also queues a
 * task that passes the new code to a script. getAPNType returns the stored type, converted to the
 * JS numbering in JSB mode.
 */
package com.tencent.qgame.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 网络类型切换通知类	:NetworkTypeTranlate获取时候呢，不是实时变化的。
 */
@SuppressWarnings("deprecation")
public class NetworkTypeTranlate extends BroadcastReceiver implements NetworkConstant {
    /**
     * This runs during class loading. If Global has no context yet, the call throws, the exception
     * is printed and swallowed, and no broadcast ever arrives, so networkType stays E_APN_UNKNOWN.
     */
    private NetworkTypeTranlate() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            Global.g().getAppContext().registerReceiver(this, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NetworkTypeTranlate g() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // compareTo returning 0 means the action equals CONNECTIVITY_ACTION; other actions are
        // ignored.
        if (0 == intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION)) {
            updateNetworkInfo(Global.g().getAppContext());
            Log.e("Net", "receive network state " + networkType);
            sWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            sWifiInfo = sWifiManager.getConnectionInfo();
            // The code is read now and held by the task, so the script sees this value even if a
            // later broadcast changes networkType first.
            if (Global.g().getJsEngine() != null) {
                Global.g().getJsEngine().queue(new NetworkChangeTask(getAPNType()));
            }
        }
    }

    /**
     * Stores the type and carrier of the first network, in system order, that is connected or
     * connecting. If none is, both are reset to unreachable and unknown and false is returned. A
     * missing ConnectivityManager returns true and leaves the stored values unchanged.
     */
    private static boolean updateNetworkInfo(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return true;
        }

        NetworkInfo[] netInfos = connMgr.getAllNetworkInfo();
        if (netInfos != null) {
            for (int i = 0; i < netInfos.length; i++) {
                if (netInfos[i].isConnectedOrConnecting()) {
                    getNetworkType(netInfos[i]);
                    getCarrierValue(netInfos[i]);
                    return true;
                }
            }
        }
        networkType = NetworkConstant.E_APN_UNREACHABLE;
        carrierType = E_CARRIER_UNKNOWN;
        return false;
    }

    /**
     * Sets and returns networkType. LTE gives E_APN_4G; other unlisted subtypes give
     * E_APN_UNKNOWN.
     */
    private static int getNetworkType(NetworkInfo netInfo) {
        int type = netInfo.getType();
        switch (type) {
            case ConnectivityManager.TYPE_WIFI: {
                networkType = NetworkConstant.E_APN_WIFI;
                break;
            }
            case ConnectivityManager.TYPE_MOBILE:
            case 50: {
                // Example: a mobile network with subtype EDGE stores E_APN_2G, 2, which JSB mode
                // still reports as 2.
                switch (netInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = NetworkConstant.E_APN_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = NetworkConstant.E_APN_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = NetworkConstant.E_APN_4G;
                        break;
                    default:
                        networkType = NetworkConstant.E_APN_UNKNOWN;
                        break;
                }
                break;
            }
            default:
                networkType = NetworkConstant.E_APN_UNKNOWN;
                break;
        }

        return networkType;
    }

    /**
     * A null or wifi network stores E_CARRIER_UNKNOWN without a lookup. Otherwise the extra info
     * "CMNET" lowercases to "cmnet" and stores 1.
     */
    private static void getCarrierValue(NetworkInfo netInfo) {
        if (netInfo == null) {
            carrierType = E_CARRIER_UNKNOWN;
            return;
        }

        int nType = netInfo.getType();
        if (ConnectivityManager.TYPE_WIFI == nType) {
            carrierType = E_CARRIER_UNKNOWN;
            return;
        }

        // The extra info, in lower case, must match a map key; any miss gives E_CARRIER_UNKNOWN.
        Integer carrier = netInfo.getExtraInfo() != null
                ? mCarrierMap.get(netInfo.getExtraInfo().toLowerCase(Locale.US)) : null;
        carrierType = carrier != null ? carrier : E_CARRIER_UNKNOWN;
    }

    /**
     * Reads the stored code without rescanning. In JSB mode a native E_APN_WIFI, 1, is returned as
     * 5.
     */
    public static int getAPNType() {
        if (Global.g().isJSBVersion()) {
            return nativeToJsType(networkType);
        }
        return networkType;
    }

    public static int getCarrierType() {
        return carrierType;
    }

    /**
     * Queued on the JS engine and run later. Its own networkType field shadows the outer static
     * one, so run uses the captured code, and it checks for the engine again before calling
     * excuteScript.
     */
    private static class NetworkChangeTask implements Runnable {
        public NetworkChangeTask(int type) {
            networkType = type;
        }

        public void run() {
            if (Global.g().getJsEngine() != null) {
                // The && chain calls OnNetworkChange only when tsdk and tsdk.TSCore are truthy.
                // For example, wifi in JSB mode builds a call with 5.
                String script = "tsdk && tsdk.TSCore && tsdk.TSCore.OnNetworkChange(" + networkType + ");";
                Global.g().getJsEngine().excuteScript(script);
            }
        }

        private int networkType;
    }

    /**
     * Takes a native E_APN code; E_APN_UNKNOWN and anything unlisted
     * map to E_JS_APN_CONNECTED, 6.
     */
    public static int nativeToJsType(int nativeType) {
        // Only wifi changes number, from 1 to 5. Codes 0 and 2 to 4 pass through unchanged, and
        // E_JS_PAN_MOBILE, 1, is never returned.
        switch (nativeType) {
            case E_APN_UNREACHABLE:
                return E_JS_APN_NONE;
            case E_APN_WIFI:
                return E_JS_APN_WIFI;
            case E_APN_2G:
                return E_JS_APN_MOBILE2G;
            case E_APN_3G:
                return E_JS_APN_MOBILE3G;
            case E_APN_4G:
                return E_JS_APN_MOBILE4G;
            default:
                return E_JS_APN_CONNECTED;
        }
    }

    //////////////////////内部定义/////////////////////////
    /**
     * APN类型：2G、3G、4G。。。
     */
    private static int networkType = NetworkConstant.E_APN_UNKNOWN;
    /**
     * 运营商类型：中国联通、中国移动、中国电信。。。
     */
    private static int carrierType = NetworkConstant.E_CARRIER_UNKNOWN;

    private static WifiManager sWifiManager = null;
    private static WifiInfo sWifiInfo = null;
    private static Map<String, Integer> mCarrierMap = new HashMap<String, Integer>();
    /**
     * Built during class loading, before the static block fills mCarrierMap. The constructor must
     * therefore not read the map; lookups happen only later, in broadcasts.
     */
    private static NetworkTypeTranlate instance = new NetworkTypeTranlate();

    static {
        // The unknown and wifi keys map to E_CARRIER_UNKNOWN, the same result as a name missing
        // from the map.
        mCarrierMap.put(NetworkConstant.NAME_UNKNOWN, NetworkConstant.E_CARRIER_UNKNOWN);
        mCarrierMap.put(NetworkConstant.NAME_CMNET, NetworkConstant.E_CARRIER_CHINA_MOBILE);
        mCarrierMap.put(NetworkConstant.NAME_CMWAP, NetworkConstant.E_CARRIER_CHINA_MOBILE);
        mCarrierMap.put(NetworkConstant.NAME_CMCC, NetworkConstant.E_CARRIER_CHINA_MOBILE);
        mCarrierMap.put(NetworkConstant.NAME_CMCT, NetworkConstant.E_CARRIER_CHINA_MOBILE);
        mCarrierMap.put(NetworkConstant.NAME_3GNET, NetworkConstant.E_CARRIER_CHINA_UNICOM);
        mCarrierMap.put(NetworkConstant.NAME_3GWAP, NetworkConstant.E_CARRIER_CHINA_UNICOM);
        mCarrierMap.put(NetworkConstant.NAME_UNINET, NetworkConstant.E_CARRIER_CHINA_UNICOM);
        mCarrierMap.put(NetworkConstant.NAME_UNIWAP, NetworkConstant.E_CARRIER_CHINA_UNICOM);
        mCarrierMap.put(NetworkConstant.NAME_UNICOM, NetworkConstant.E_CARRIER_CHINA_UNICOM);
        mCarrierMap.put(NetworkConstant.NAME_CTWAP, NetworkConstant.E_CARRIER_CHINA_TELECOM);
        mCarrierMap.put(NetworkConstant.NAME_CTNET, NetworkConstant.E_CARRIER_CHINA_TELECOM);
        mCarrierMap.put(NetworkConstant.NAME_WIFI, NetworkConstant.E_CARRIER_UNKNOWN);

    }

}
