/*
 * Shows the given lines as a vertical text list. intent throws IllegalStateException unless the
 * client is connected, and the result is RESULT_OK as soon as the screen is created.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games leaderboard and achievement screens: shows the given lines as text
 * and returns RESULT_OK when closed.
 */
public class GamesScreenActivity extends Activity {
    private static final String EXTRA_LINES = "lines";

    public static Intent intent(GoogleApiClient client, String... lines) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new Intent(client.getContext(), GamesScreenActivity.class).putExtra(EXTRA_LINES, lines);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        String[] lines = getIntent().getStringArrayExtra(EXTRA_LINES);
        if (lines != null) {
            for (String line : lines) {
                TextView text = new TextView(this);
                text.setText(line);
                list.addView(text);
            }
        }
        setContentView(list);
        setResult(RESULT_OK);
    }
}
