/*
 * Calls the account, splash and social entry points of AppActivity as JS would, and checks the
 * scripts sent back and the log text under the IMSDK and FirebaseAnalytics tags. one requires
 * exactly one reply per call. login takes the open id out of the OniTopLogin reply, so later steps
 * can compare ids across guest login, quick login and binding.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.ludosuperstar.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppActivityAccountTest extends GameTest {
    /**
     * Group 1 is the open id. The token must be lowercase hex with dashes, the name Player plus
     * digits, and the picture a local portrait path. The .* allows any script between the args and
     * the callback.
     */
    private static final Pattern LOGIN = Pattern.compile(
            "var loginArgs = \\[1,\"(\\d+)\",\"[-0-9a-f]+\",\"Player\\d+\",\"local://portrait/\\d+\"\\];.*OniTopLogin\\(1,loginArgs\\);");

    private String one(String method, Object... args) throws Exception {
        List<String> scripts = js(method, args);
        // The message is the whole list, so a failure shows every script that came back, whether
        // there were none or several.
        assertEquals(scripts.toString(), 1, scripts.size());
        return scripts.get(0);
    }

    private String login(String method, Object... args) throws Exception {
        String script = one(method, args);
        Matcher m = LOGIN.matcher(script);
        assertTrue(script, m.find());
        return m.group(1);
    }

    @Test
    public void startShowsSplashAndInitsSdkThenCloseRemovesSplash() throws Exception {
        assertEquals(host.front(), AppActivity.CocosAct);
        assertNotNull(host.front().findViewById(R.id.splash_layout));
        String stat = log("IMSDK");
        assertTrue(stat, stat.contains("reportEvent firsttime_activated {} -> [Firebase]"));
        assertTrue(stat, stat.contains("reportEvent activated_app {} -> [Firebase]"));
        assertTrue(log("FirebaseAnalytics").contains("logEvent custom_app_open"));
        // CloseSplashScreen sends nothing to JS but must remove the splash layout that was found
        // on start.
        assertTrue(js("CloseSplashScreen").isEmpty());
        assertNull(host.front().findViewById(R.id.splash_layout));
    }

    @Test
    public void guestLoginQuickLoginBindAndLogout() throws Exception {
        String openId = login("Prepare_GuestLogin");
        // A quick login with the stored guest channel must give back the same open id as the first
        // guest login.
        assertEquals(openId, login("QuickLogin", "Guest"));
        assertTrue(log("FirebaseAnalytics").contains("setUserProperty login_type = Guest"));
        String bind = one("Bind_FBAccount");
        assertTrue(bind, bind.contains("var bindArgs = [1,\"\",0,\"" + openId + "\","));
        assertTrue(bind, bind.endsWith("OnBind_FBAccount(1,bindArgs);"));
        assertTrue(one("LoginOut").endsWith("OniTopLogout(1);"));
    }

    @Test
    public void quickLoginWithoutStoredLoginRunsTheFullLoginOfItsChannel() throws Exception {
        // After each full login, the stored channels must read as exactly that channel, so each
        // login replaces the one before.
        for (String channel : new String[] {"Facebook", "Guest", "Google"}) {
            login("QuickLogin", channel);
            assertEquals(channel, IMSDKDB4Login.getChannels(host.app));
        }
        assertTrue(js("QuickLogin", "Twitter").isEmpty());
    }

    @Test
    public void inviteShareAndFriendList() throws Exception {
        assertTrue(one("InviteFriend", "Join", "Play Ludo").endsWith("onInviteFriend(1);"));
        String[] expected = {"share on System", "share on Facebook", "sendMessage on Facebook", "share on WhatsApp"};
        // Channels 0 to 3 map in order to the expected routes. The last IMSDK log entry after each
        // share names the route used.
        for (int channel = 0; channel < 4; channel++) {
            assertTrue(one("ShareFriend", channel, 1, "Ludo", "I won", "https://example.com", "", "")
                    .endsWith("onShareFriend(1);"));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IMSDK");
            assertEquals("IMSDKFriend " + expected[channel] + ": 1", logs.get(logs.size() - 1).msg);
        }
        // The friend list needs a logged-in user. Its reply reuses the onShareFriend callback with
        // a JSON object holding return code 1 and an empty list.
        login("Prepare_GuestLogin");
        Matcher m = Pattern.compile("onShareFriend\\((\\{.*\\})\\);$").matcher(one("GetFriendsList"));
        assertTrue(m.find());
        JSONObject list = new JSONObject(m.group(1));
        assertEquals(1, list.getInt("imsdkRetCode"));
        assertEquals(0, list.getJSONArray("friendInfoList").length());
    }
}
