/*
 * Checks that each simulated connectivity change reaches JS as exactly one OnNetworkChange call
 * with the expected code. change marks the script count first, so scripts sent at startup are left
 * out.
 */
package com.tencent.qgame.apn;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.GameTest;
import org.junit.Test;

import java.util.List;

public class NetworkTypeTranlateTest extends GameTest {
    private List<String> change(int type, int subtype) {
        int mark = host.jsCount();
        host.network(type, subtype);
        return host.jsSince(mark);
    }

    /**
     * The guarded chain means JS skips the call when tsdk or TSCore is not defined.
     */
    private static List<String> told(int jsType) {
        return List.of("tsdk && tsdk.TSCore && tsdk.TSCore.OnNetworkChange(" + jsType + ");");
    }

    @Test
    public void connectivityChangeReachesJsWithTheMappedType() {
        int mobile = ConnectivityManager.TYPE_MOBILE;
        assertEquals(told(5), change(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(told(2), change(mobile, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(told(3), change(mobile, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(told(4), change(mobile, TelephonyManager.NETWORK_TYPE_LTE));
        // Type -1 matches neither wifi nor mobile in GameHost.network, so no network is active and
        // JS gets code 0.
        assertEquals(told(0), change(-1, 0));
    }
}
