package com.tencent.imsdk.android.base.gameservice;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.tools.InnerStat;

/**
 * Stand-in for the IMSDK game service base that game service plug-ins extend.
 */
public abstract class IMSDKGameServiceManager {
    protected Context mCurCtx;
    protected InnerStat.Builder mSTBuilder;

    public IMSDKGameServiceManager(Context context) {
        mCurCtx = context;
    }

    public abstract void setup(IMSDKResultListener listener, Object... objects);

    public abstract void setScore(String leaderBoardID, int score, IMSDKResultListener listener, Object... objects);

    public abstract void showLeaderBoard(String id, IMSDKResultListener listener, Object... objects);

    public abstract void unlockAchieve(String achieveId, IMSDKResultListener listener, Object... objects);

    public abstract void increaseAchieve(String achieveId, int steps, IMSDKResultListener listener, Object... objects);

    public abstract void showAchievement(IMSDKResultListener listener, Object... objects);
}
