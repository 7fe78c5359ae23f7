package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesScreenActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the leaderboards API: keeps the best score per leaderboard id in memory.
 */
public class Leaderboards {
    public static class SubmitScoreResult {
        private final Status mStatus;

        SubmitScoreResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    private final Map<String, Long> mBest = new HashMap<>();

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId,
                                                                 long score) {
        Status status;
        if (!client.isConnected()) {
            status = new Status(4, "client not connected");
        } else if (TextUtils.isEmpty(leaderboardId)) {
            status = new Status(10, "empty leaderboard id");
        } else {
            // Scores are kept only in this object's memory, with the higher one kept for each
            // leaderboard id, and are lost with it; the real API sends them to the Play Games
            // servers.
            mBest.merge(leaderboardId, score, Math::max);
            status = new Status(0, "score submitted");
        }
        return new PendingResult<>(new SubmitScoreResult(status));
    }

    /**
     * Gives an intent for this program's GamesScreenActivity, showing the locally kept best score,
     * rather than the Play Games leaderboard screen.
     */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Long best = mBest.get(leaderboardId);
        return GamesScreenActivity.intent(client, "Leaderboard " + leaderboardId,
                Games.Players.getCurrentPlayer(client).getDisplayName() + ": " + (best == null ? "no score" : best));
    }
}
