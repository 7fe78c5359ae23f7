package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesScreenActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the achievements API: keeps the steps and the unlocked mark per achievement id in
 * memory.
 */
public class Achievements {
    public static class UpdateAchievementResult {
        private final Status mStatus;

        UpdateAchievementResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    private final Map<String, Integer> mSteps = new TreeMap<>();
    private final Set<String> mUnlocked = new HashSet<>();

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, id, 0, true);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id,
                                                                      int numSteps) {
        // Increments never unlock an achievement in this stub, unlike Play Games, which unlocks an
        // incremental achievement once its steps reach the total.
        return update(client, id, numSteps, false);
    }

    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int steps,
                                                          boolean unlock) {
        Status status;
        if (!client.isConnected()) {
            status = new Status(4, "client not connected");
        } else if (TextUtils.isEmpty(id) || (!unlock && steps <= 0)) {
            status = new Status(10, "bad achievement id or steps");
        } else {
            mSteps.merge(id, steps, Integer::sum);
            if (unlock) {
                mUnlocked.add(id);
            }
            status = new Status(0, "achievement updated");
        }
        return new PendingResult<>(new UpdateAchievementResult(status));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        List<String> lines = new ArrayList<>();
        lines.add("Achievements");
        for (Map.Entry<String, Integer> e : mSteps.entrySet()) {
            lines.add(e.getKey() + (mUnlocked.contains(e.getKey()) ? ": unlocked" : ": locked")
                    + ", steps " + e.getValue());
        }
        return GamesScreenActivity.intent(client, lines.toArray(new String[0]));
    }
}
