package com.facebook.ads;

/**
 * Stand-in for the Audience Network rewarded video listener.
 */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
