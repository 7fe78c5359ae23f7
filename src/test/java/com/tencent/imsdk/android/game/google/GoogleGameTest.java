/*
 * Drives GoogleGame through each of its calls and checks the result code that each call hands to a
 * listener appending to results. Every check goes through answer, which clears results, runs the
 * call, pumps the host, and requires exactly one answer with the Cocos activity back in front. The
 * show helper wraps a call that opens a games screen, sets that screen's result and backs out of
 * it. The tests cover several cases: calls before setup (17), calls after setup (1), screen
 * results other than OK or canceled (9999, with the raw code as thirdRetCode), and a sign-in
 * resolution closed without a result (2).
 */
package com.tencent.imsdk.android.game.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesScreenActivity;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.IMSDKProxyActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GoogleGameTest extends GameTest {
    private GoogleGame game;
    /**
     * Every listener answer lands here; answer clears it before each call, so one list serves the
     * whole test.
     */
    private final List<IMSDKResult> results = new ArrayList<>();
    private final IMSDKResultListener<IMSDKResult> l = results::add;

    @Before
    public void setUp() throws Exception {
        game = new GoogleGame(AppActivity.CocosAct);
    }

    /**
     * A call that answers twice or not at all, or that leaves another activity on top, fails here
     * rather than in the test body.
     */
    private IMSDKResult answer(Runnable call) {
        results.clear();
        call.run();
        host.pump();
        assertEquals(1, results.size());
        assertSame(AppActivity.CocosAct, host.front());
        return results.get(0);
    }

    private int code(Runnable call) {
        return answer(call).imsdkRetCode;
    }

    /**
     * The screen is opened and closed inside answer's call, so the single answer is collected only
     * after the screen is gone; only codes other than RESULT_OK are set on the screen before
     * backing out.
     */
    private IMSDKResult show(Runnable call, int resultCode) {
        return answer(() -> {
            call.run();
            host.pump();
            Activity screen = host.front();
            assertTrue(screen instanceof GamesScreenActivity);
            if (resultCode != Activity.RESULT_OK) {
                screen.setResult(resultCode);
            }
            host.back();
        });
    }

    private Runnable[] shows() {
        return new Runnable[] {() -> game.showLeaderBoard("board_wins", l), () -> game.showAchievement(l)};
    }

    private Runnable[] updates() {
        return new Runnable[] {() -> game.setScore("board_wins", 12, l), () -> game.unlockAchieve("first_win", l),
                () -> game.increaseAchieve("hundred_games", 5, l)};
    }

    /**
     * Runs all five calls, the two screens and the three updates, and needs 17 from each; tests
     * use it for a client that was never set up or was disconnected.
     */
    private void assertAllAnswer17() {
        for (Runnable[] calls : new Runnable[][] {shows(), updates()}) {
            for (Runnable call : calls) {
                assertEquals(17, code(call));
            }
        }
    }

    @Test
    public void setupSignsInThenScoreAndAchievementsAnswer1() {
        IMSDKResult setup = answer(() -> game.setup(l));
        assertEquals(1, setup.imsdkRetCode);
        // The sign-in message ends with the id of the player the connected client now holds.
        assertEquals("sign in player : " + Games.Players.getCurrentPlayer(game.mGoogleApiClient).getPlayerId(),
                setup.thirdRetMsg);
        for (Runnable call : updates()) {
            assertEquals(1, code(call));
        }
    }

    @Test
    public void everyCallAnswers17BeforeSetup() {
        assertAllAnswer17();
    }

    @Test
    public void screensAnswer1OnOkAndCanceled() {
        assertEquals(1, code(() -> game.setup(l)));
        for (Runnable call : shows()) {
            assertEquals(1, show(call, Activity.RESULT_OK).imsdkRetCode);
            assertEquals(1, show(call, Activity.RESULT_CANCELED).imsdkRetCode);
        }
    }

    @Test
    public void otherScreenResultAnswers9999And10001Disconnects() {
        for (Runnable call : shows()) {
            assertEquals(1, code(() -> game.setup(l)));
            // 10002 answers 9999 but leaves the client connected, as the unlock answering 1 right
            // after shows; 10001 also answers 9999, and afterwards every call answers 17.
            IMSDKResult r = show(call, 10002);
            assertEquals(9999, r.imsdkRetCode);
            assertEquals(10002, r.thirdRetCode);
            assertEquals(1, code(updates()[1]));
            r = show(call, 10001);
            assertEquals(9999, r.imsdkRetCode);
            assertEquals(10001, r.thirdRetCode);
            assertAllAnswer17();
        }
    }

    @Test
    public void resolutionProxyClosedWithoutResultAnswers2() {
        // twice: the second failure must open the resolution again, not be ignored
        for (int i = 0; i < 2; i++) {
            // Setup is followed by a forced disconnect and a failure carrying a resolution; the
            // resolution opens from IMSDKProxyActivity, and backing out of it with no result must
            // answer 2.
            assertEquals(2, code(() -> {
                game.setup(l);
                game.mGoogleApiClient.disconnect();
                game.mGoogleGameConnectListener.onConnectionFailed(new ConnectionResult(4, PendingIntent.getActivity(
                        host.app, 0, new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE), "sign in"));
                host.pump();
                assertTrue(host.front() instanceof IMSDKProxyActivity);
                assertNotNull(shadowOf(host.front()).getLastIntentSenderRequest());
                host.back();
            }));
        }
    }
}
