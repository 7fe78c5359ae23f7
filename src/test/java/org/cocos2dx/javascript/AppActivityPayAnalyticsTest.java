/*
 * Checks payment, analytics events and first-launch reporting of AppActivity through reply scripts
 * and log text. one requires a single reply. arg extracts what sits between a callback's
 * parentheses at the end of that reply. midas builds a nine-argument call from eight fixed strings
 * plus a chosen last argument.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.Analytics.LudoAnalytics;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppActivityPayAnalyticsTest extends GameTest {
    private static final String[] MIDAS = {"1450000000", "501234", "key", "openid", "kp_actoken", "1", "android", "pfkey"};

    private String one(String method, Object... args) throws Exception {
        List<String> scripts = js(method, args);
        assertEquals(scripts.toString(), 1, scripts.size());
        return scripts.get(0);
    }

    private static String arg(String callback, String script) {
        Matcher m = Pattern.compile(callback + "\\((.*)\\);$").matcher(script);
        assertTrue(script, m.find());
        return m.group(1);
    }

    private static Object[] midas(Object last) {
        // copyOf pads the eight strings to nine Object slots, so the last slot can hold a Boolean
        // or a String.
        Object[] args = Arrays.copyOf(MIDAS, 9, Object[].class);
        args[8] = last;
        return args;
    }

    private static void assertLogged(String tag, String text, boolean expected) {
        String log = log(tag);
        assertEquals(text + " in " + log, expected, log.contains(text));
    }

    @Test
    public void midasInitProductInfoAndUnpaidPay() throws Exception {
        assertEquals("0", arg("OnMidasInitCallBack", one("MidasInit", midas(true))));
        // Ids split on &. The duplicate a is dropped, leaving two products in first-seen order.
        JSONArray products = new JSONObject(arg("OnGetMidasPayInfo", one("GetMidasPayInfo", "a&b&a")))
                .getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("a", products.getJSONObject(0).getString("productId"));
        assertEquals("b", products.getJSONObject(1).getString("productId"));
        // The pay reply code must not be 0, and the log must report coins_100 as not paid.
        assertNotEquals("0", arg("OnMidasPay", one("MidasPay", midas("coins_100"))));
        assertLogged("CTIPayAPI", "coins_100 not paid", true);
    }

    @Test
    public void eventScreenUserPropertyAndMsdkChannelFilter() throws Exception {
        host.call(AppActivity.class, "EventTracking", "level_up", "{\"level\":3}");
        // (?s) lets .* cross lines, while [^\n]* keeps level=3 on the same line as the event's
        // Bundle.
        assertTrue(log("FirebaseAnalytics").matches("(?s).*logEvent level_up Bundle\\[[^\n]*level=3.*"));
        host.call(AppActivity.class, "SetScreenName", "lobby");
        assertEquals("lobby", LudoAnalytics.CurScreenName);
        host.call(AppActivity.class, "SetUserProperty", "Google");
        assertLogged("FirebaseAnalytics", "setUserProperty login_type = Google", true);
        host.call(AppActivity.class, "MSDKEventReport", "game_start", "Firebase,Adjust", "{\"mode\":\"classic\"}");
        assertLogged("IMSDK", "reportEvent game_start {mode=classic} -> [Firebase, Adjust]", true);
        // An empty channel list must report nothing, so no log line for game_end appears.
        host.call(AppActivity.class, "MSDKEventReport", "game_end", "", "{}");
        assertLogged("IMSDK", "reportEvent game_end", false);
    }

    @Test
    public void firstLaunchEventsOnlyOnce() throws Exception {
        String[] first = {"firsttime_activated {} -> [Firebase]", "duoscn {} -> [Adjust]",
                "EVENT_NAME_FIRSTTIME_ACTIVATED {} -> [Facebook]"};
        String[] every = {"activated_app {} -> [Firebase]", "tx6qwy {} -> [Adjust]",
                "EVENT_NAME_ACTIVATED_APP {} -> [Facebook]"};
        // The second pass relaunches with cleared logs. First-time events must now be absent while
        // per-launch events appear again, so the first-launch flag has to outlast the relaunch.
        for (boolean firstLaunch : new boolean[] {true, false}) {
            if (!firstLaunch) {
                host.close();
                ShadowLog.clear();
                host = GameHost.launch();
            }
            for (int i = 0; i < 3; i++) {
                assertLogged("IMSDK", "reportEvent " + first[i], firstLaunch);
                assertLogged("IMSDK", "reportEvent " + every[i], true);
            }
            assertLogged("FirebaseAnalytics", "logEvent custom_app_open", true);
        }
    }
}
