/*
 * Checks the in-game WebView, the store and device queries, deep links and runtime permissions,
 * all reached as static AppActivity methods. web scans the content view's children and returns
 * null when no WebView is attached, so each close is checked by its absence. permit sends a
 * permission request, answers it when given a choice, and extracts the isPermit value from the
 * single reply.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import java.util.List;

public class AppActivityWebDeviceTest extends GameTest {
    private WebView web() {
        ViewGroup content = host.front().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    private WebView open() throws Exception {
        // The base and the query are joined as they are, since the base already ends with a
        // question mark.
        host.call(AppActivity.class, "OpenWithWebview", "https://example.com/event?", "from=game", 0);
        WebView web = web();
        assertNotNull(web);
        return web;
    }

    @Test
    public void webViewOpensOverTheGameAndBackClosesIt() throws Exception {
        Activity game = host.front();
        assertEquals("https://example.com/event?from=game", shadowOf(open()).getLastLoadedUrl());
        // The first back closes only the WebView and leaves the game running. The second back
        // finishes the game activity.
        host.back();
        assertNull(web());
        assertFalse(game.isFinishing());
        host.back();
        assertTrue(game.isFinishing());
    }

    @Test
    public void webViewClosesFromGameAndFromPageScript() throws Exception {
        open();
        host.call(AppActivity.class, "closeWebView");
        assertNull(web());
        // The page-script bridge is the AppActivity object registered as NativeBridge on the
        // WebView.
        AppActivity bridge = (AppActivity) shadowOf(open()).getJavascriptInterface("NativeBridge");
        // An unknown operate value and text that is not JSON must both leave the page open.
        bridge.jsCallNative("{\"operate\":\"other\"}");
        bridge.jsCallNative("not json");
        host.pump();
        assertNotNull(web());
        bridge.jsCallNative("{\"operate\":\"closeWebView\"}");
        host.pump();
        assertNull(web());
        WebView web = open();
        // A page that asks to close its window through the chrome client also removes the WebView.
        shadowOf(web).getWebChromeClient().onCloseWindow(web);
        host.pump();
        assertNull(web());
    }

    private Object call(String name, Object... args) throws Exception {
        return host.call(AppActivity.class, name, args);
    }

    @Test
    public void storeAndDeviceQueries() throws Exception {
        call("OpenGoogleStore");
        // No activity in the app handles the store intent, so the host records it in external.
        assertEquals(1, host.external.size());
        assertEquals(Uri.parse("market://details?id=" + host.app.getPackageName()), host.external.get(0).getData());
        assertEquals(true, call("CheckAPPInstall", host.app.getPackageName()));
        assertEquals(false, call("CheckAPPInstall", "com.example.nothere"));
        // An empty package name counts as not installed.
        assertEquals(false, call("CheckAPPInstall", ""));
        assertEquals("1.0.0", call("GetVersionName"));
        assertEquals(Build.MODEL, call("GetDeviceModel"));
        assertEquals(Build.VERSION.RELEASE, call("GetAndroidVersion"));
        assertEquals(true, call("GetIsFirstOpenMode"));
        call("SetFirstOpenMode");
        // The first-open flag stays true until SetFirstOpenMode is called, then reads false.
        assertEquals(false, call("GetIsFirstOpenMode"));
    }

    @Test
    public void newIntentDataReachesJsAndUnVarnishedInfo() throws Exception {
        assertEquals("", call("GetUnVarnishedInfo"));
        int mark = host.jsCount();
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ludo://open?type=invite&room=42")));
        // JS is told of the new intent through onNewIntent, and the deep link's query becomes the
        // info.
        assertTrue(host.jsSince(mark).get(0).endsWith("ITopManager.getInstance().onNewIntent();"));
        assertEquals("type=invite&room=42", call("GetUnVarnishedInfo"));
    }

    private String permit(Boolean grant) throws Exception {
        int mark = host.jsCount();
        call("GetPermissions", "android.permission.READ_PHONE_STATE");
        if (grant != null) {
            host.permissions(grant);
        }
        List<String> js = host.jsSince(mark);
        assertEquals(1, js.size());
        // replaceAll keeps only the captured true or false.
        return js.get(0).replaceAll(".*var isPermit = (\\w+);ITopManager.getInstance\\(\\).onGetPermissions\\(isPermit\\);", "$1");
    }

    @Test
    public void getPermissionsAnswersTheUsersChoice() throws Exception {
        assertEquals("false", permit(false));
        assertEquals("true", permit(true));
        int asked = host.external.size();
        // After the earlier grant the host has recorded the permission, so this request answers
        // true with no new prompt, and external keeps its size.
        assertEquals("true", permit(null));
        assertEquals(asked, host.external.size());
    }
}
