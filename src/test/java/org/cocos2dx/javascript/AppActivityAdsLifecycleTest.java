/*
 * Checks the ad, pause/resume and exit paths of AppActivity through the JS scripts they send. told
 * marks the script count, runs an action and returns the new scripts without the ITopManager
 * require prefix, so expectations hold only the callback part. call turns a static AppActivity
 * method into such an action, and wait lets simulated time pass so delayed reloads run.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.google.android.gms.games.GamesScreenActivity;
import com.tencent.ludosuperstar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppActivityAdsLifecycleTest extends GameTest {
    /**
     * Success replies start with this: a result array with code 0 and the message success,
     * followed by the ITopManager callback.
     */
    private static final String OK = "var ResultMsg = [0, \"success\"];ITopManager.getInstance().";

    private List<String> told(Runnable action) {
        int mark = host.jsCount();
        action.run();
        List<String> out = new ArrayList<>();
        for (String js : host.jsSince(mark)) {
            out.add(js.replace("var ITopManager = __require(\"ITopManager\");", ""));
        }
        return out;
    }

    private Runnable call(String name, Object... args) {
        return () -> {
            try {
                host.call(AppActivity.class, name, args);
            } catch (Exception e) {
                // Rethrown unchecked because a Runnable cannot throw checked exceptions. The test
                // still fails with the cause attached.
                throw new AssertionError(e);
            }
        };
    }

    private Runnable wait(int seconds) {
        return () -> host.advance(Duration.ofSeconds(seconds));
    }

    @Test
    public void rewardedAdReportsOnceEachShowAndReloads() {
        assertEquals(List.of(OK + "onLoadAdsStatus(ResultMsg);"), told(call("initAds")));
        String closed = "ITopManager.getInstance().onRewardedAdsClose(true);";
        assertEquals(List.of(closed), told(call("onShowRewardedAds")));
        // The reload after a show reports its load status only once two simulated seconds have
        // passed. After that, a second show again reports the close.
        assertEquals(List.of(OK + "onLoadAdsStatus(ResultMsg);"), told(wait(2)));
        assertEquals(List.of(closed), told(call("onShowRewardedAds")));
    }

    @Test
    public void interstitialLoadsShowsAndReloads() {
        String loaded = OK + "onLoadInterstitialAdRes(ResultMsg);";
        assertEquals(List.of(loaded), told(call("initInterstitialAds")));
        assertEquals(List.of(loaded), told(call("onLoadInterstitialAd", "between_games")));
        // Showing the interstitial sends nothing. Its reload reports loaded after two simulated
        // seconds.
        assertEquals(List.of(), told(call("onShowInterstitialAd")));
        assertEquals(List.of(loaded), told(wait(2)));
    }

    private View banner(int fromEnd) {
        ViewGroup content = host.front().findViewById(android.R.id.content);
        // fromEnd counts back from the last content child: 1 is the last layout, used for the 250
        // banner, and 2 is the one before it, used for the 50 banner.
        View layout = content.getChildAt(content.getChildCount() - fromEnd);
        return ((ViewGroup) layout.findViewById(R.id.banner_container)).getChildAt(0);
    }

    private void shows(View banner, String method, String key) {
        assertEquals(List.of("ITopManager.getInstance().onShowBannerAdRes(\"" + key + "\");"), told(call(method, key)));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannersShowWithTheirKeyAndClose() {
        assertEquals(List.of(), told(call("initBannerAds")));
        View banner50 = banner(2);
        View banner250 = banner(1);
        assertEquals(View.GONE, banner50.getVisibility());
        shows(banner50, "onLoadBannerAd50", "lobby");
        banner50.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, banner50.getVisibility());
        // a refresh shows the banner again, and the close button on top still closes it
        ((AdView) banner50).loadAd();
        host.pump();
        assertEquals(View.VISIBLE, banner50.getVisibility());
        ((ViewGroup) banner50).getChildAt(((ViewGroup) banner50).getChildCount() - 1).performClick();
        assertEquals(View.GONE, banner50.getVisibility());
        shows(banner250, "onLoadBannerAd250", "result");
        shows(banner50, "onLoadBannerAd50", "shop");
        // One call hides both banners. Its scripts are not checked.
        told(call("onCloseBannerAd"));
        assertEquals(View.GONE, banner50.getVisibility());
        assertEquals(View.GONE, banner250.getVisibility());
    }

    @Test
    public void jsToldWhenTheGameIsCoveredAndBackAndExitEndsTheProcess() {
        Runnable cover = () -> {
            // Starting another activity covers the game. pump lets the host pause and stop the
            // game and set up the new activity.
            host.front().startActivity(new Intent(host.front(), GamesScreenActivity.class));
            host.pump();
        };
        assertEquals(List.of("ITopManager.getInstance().onPause();"), told(cover));
        // Back finishes the covering activity, and the host restarts and resumes the game.
        assertEquals(List.of("ITopManager.getInstance().onResume();"), told(host::back));
        told(call("onExitGame"));
        // ShadowProcess records the kill of the current process instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
