package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Random;

/**
 * Stand-in for the players API: one local player, made on the first sign-in of the process, is
 * signed in while a client is connected.
 */
public class Players {
    private Player mPlayer;

    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        if (mPlayer == null) {
            int n = 1000000 + new Random().nextInt(9000000);
            mPlayer = new Player("g" + n, "Player " + n);
        }
        return mPlayer;
    }
}
