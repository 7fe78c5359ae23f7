package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in base of the full-screen ads. A load answers on the main looper: loaded for a non-empty
 * placement id, an error for a null or empty one. show plays the listener calls of one showing and
 * uses the loaded ad up; destroy invalidates the ad.
 */
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private L mListener;
    private boolean mLoaded;
    private boolean mInvalidated;

    FullScreenAd(String placementId) {
        mPlacementId = placementId;
    }

    abstract void play(L listener);

    public AdLoadConfig<L> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<L> config) {
        mListener = config.mListener;
        loadAd();
    }

    public void loadAd() {
        mHandler.post(() -> {
            mLoaded = !TextUtils.isEmpty(mPlacementId);
            if (mListener == null) {
                return;
            }
            if (mLoaded) {
                mListener.onAdLoaded(this);
            } else {
                mListener.onError(this, new AdError(1, "empty placement id"));
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        return mInvalidated;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(() -> {
            if (mListener != null) {
                play(mListener);
            }
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mLoaded = false;
        mInvalidated = true;
    }
}
