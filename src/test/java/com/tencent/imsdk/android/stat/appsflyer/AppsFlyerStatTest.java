/*
 * Tests AppsFlyerStat through the log lines that it and the AppsFlyer library write, not through a
 * mock. Options come from system properties, which are cleared after each test. Each sent event is
 * found as the JSON inside a "preparing data" log line and awaited, since it may appear after the
 * call returns. The construct helper can mark the app debuggable before building the stat, and
 * login runs the game's QuickLogin as a guest and returns the stored open id.
 */
package com.tencent.imsdk.android.stat.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerStatTest extends GameTest {
    private static final String[] OPTIONS = {"IMSDK_APPSFLYER_KEY", "IMSDK_APPSFLYER_IMEI_ENABLE",
            "IMSDK_APPSFLYER_ANDROID_ID_ENABLE", "IMSDK_FIREBASE_SENDER_ID"};

    @Before
    public void setUp() throws Exception {
        // Only the key is set here, so construction sees the other options as missing unless a
        // test sets them.
        System.setProperty(OPTIONS[0], "devkey123");
    }

    @After
    public void tearDown() {
        for (String option : OPTIONS) {
            System.clearProperty(option);
        }
    }

    private AppsFlyerStat construct(boolean debug) {
        if (debug) {
            // The flag is set on the shared application info, so it stays set for later
            // constructions in the same test.
            host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        AppsFlyerStat stat = new AppsFlyerStat(AppActivity.CocosAct);
        host.pump();
        return stat;
    }

    private String login() throws Exception {
        host.call(AppActivity.class, "QuickLogin", "Guest");
        return IMSDKDB4Login.getOpenId(host.app);
    }

    private static IMSDKStatEventParams params(String name, Map<String, String> extras) {
        IMSDKStatEventParams p = new IMSDKStatEventParams();
        p.eventName = name;
        p.extraParams = extras;
        return p;
    }

    private static void purchase(AppsFlyerStat stat, String currency, String quantity, String price) {
        IMSDKStatEventParams p = params(null, null);
        p.currencyCode = currency;
        p.quantity = quantity;
        p.expense = price;
        stat.reportEvent("purchaseReport", p);
    }

    private static List<String> logs(String tagPrefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tagPrefix)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /**
     * Returns the first matching log line from its first '{' on, which is the request JSON.
     */
    private static String request(String... parts) {
        for (String msg : logs("AppsFlyer_")) {
            if (msg.contains(": preparing data: ") && Arrays.stream(parts).allMatch(msg::contains)) {
                return msg.substring(msg.indexOf('{'));
            }
        }
        return null;
    }

    /** The request AppsFlyer prepares to send (its debug log), awaited. */
    private JSONObject sent(String... parts) throws Exception {
        host.await(() -> request(parts) != null);
        return new JSONObject(request(parts));
    }

    @Test
    public void startsWithStoredLoginAndEventReportSendsExtras() throws Exception {
        String openId = login();
        AppsFlyerStat stat = construct(true);
        stat.reportEvent("eventReport", params("level_up", Collections.singletonMap("level", "3")));
        JSONObject data = sent("\"eventName\":\"level_up\"");
        assertEquals(openId, data.getString("appUserId"));
        // The key is logged masked, keeping only its first and last characters.
        assertEquals("d*******3", data.getString("appsflyerKey"));
        assertEquals("{\"level\":\"3\"}", data.getString("eventValue"));
    }

    @Test
    public void constructionReadsOptions() throws Exception {
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        construct(false);
        List<String> imsdk = logs("IMSDK");
        // With the options unset, construction logs a missing sender id, logs neither imei nor
        // androidId, and, with no login stored, sets no customer user id.
        assertTrue(imsdk.contains("AppsFlyerStat firebase sender id is empty"));
        assertFalse(imsdk.stream().anyMatch(m -> m.matches("AppsFlyerStat (imei|androidId) is.*")));
        assertFalse(logs("AppsFlyer_").stream().anyMatch(m -> m.startsWith("setCustomerUserId")));
        System.setProperty(OPTIONS[1], "true");
        System.setProperty(OPTIONS[2], "true");
        System.setProperty(OPTIONS[3], "sender42");
        AppsFlyerStat stat = construct(true);
        // The imei line is logged with an empty value.
        assertTrue(logs("IMSDK").contains("AppsFlyerStat imei is : "));
        stat.reportEvent("eventReport", params("options_on", null));
        // With the Android id option on, the id set in Settings.Secure is sent; the sender id goes
        // out as af_gcm_token.
        assertEquals("a1b2c3", sent("\"eventName\":\"options_on\"").getString("android_id"));
        sent("\"af_gcm_token\":\"sender42\"");
    }

    @Test
    public void purchaseRevenueIsQuantityTimesPriceAndOtherTypesOnlyLogged() throws Exception {
        AppsFlyerStat stat = construct(true);
        stat.reportEvent("otherReport", params("other", null));
        assertTrue(logs("IMSDK").contains("AppsFlyerStat not support reportEvent with type : otherReport please check your type"));
        purchase(stat, "USD", "2", "4.99");
        // Revenue is quantity times price: 2 × 4.99 = 9.98; empty strings fall back to quantity 1
        // and price 0; quantity 0 also becomes 1, giving 1 × 3 = 3.
        purchase(stat, "EUR", "", "");
        purchase(stat, "JPY", "0", "3");
        double[][] expected = {{2, 4.99, 9.98}, {1, 0, 0}, {1, 3, 3}};
        String[] currencies = {"USD", "EUR", "JPY"};
        for (int i = 0; i < 3; i++) {
            JSONObject v = new JSONObject(sent("\"eventName\":\"af_purchase\"", currencies[i]).getString("eventValue"));
            assertEquals(expected[i][0], v.getDouble("af_quantity"), 1e-9);
            assertEquals(expected[i][1], v.getDouble("af_price"), 1e-9);
            assertEquals(expected[i][2], v.getDouble("af_revenue"), 1e-9);
        }
        // Three purchases give three sends; the unsupported otherReport is only logged.
        assertEquals(3, logs("AppsFlyer_").stream().filter(m -> m.startsWith("sendWithEvent")).count());
    }

    @Test
    public void loginAfterConstructionUpdatesCustomerUserIdOnNextEvent() throws Exception {
        AppsFlyerStat stat = construct(true);
        // The login happens after construction, yet the next event must carry the new open id.
        String openId = login();
        stat.reportEvent("eventReport", params("after_login", null));
        assertEquals(openId, sent("\"eventName\":\"after_login\"").getString("appUserId"));
    }
}
