/*
 * Loads with no network request in this stub, unlike the Audience Network SDK. A posted task fails
 * with code 1 for an empty placement id; otherwise it adds a grey "Ad" placeholder once, sized to
 * the ad size in dp.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for an Audience Network banner: a load answers on the main looper and, for a non-empty
 * placement id, shows a grey placeholder "Ad" of the size's height; a null or empty id fails.
 */
public class AdView extends LinearLayout implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final TextView mAd;
    private final int mHeight;
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mHeight = (int) (adSize.mHeight * getResources().getDisplayMetrics().density);
        mAd = new TextView(context);
        mAd.setText("Ad");
        mAd.setGravity(Gravity.CENTER);
        mAd.setBackgroundColor(Color.LTGRAY);
    }

    public AdLoadConfig<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<AdListener> config) {
        mListener = config.mListener;
        loadAd();
    }

    public void loadAd() {
        mHandler.post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                if (mListener != null) {
                    mListener.onError(this, new AdError(1, "empty placement id"));
                }
                return;
            }
            if (mAd.getParent() == null) {
                addView(mAd, new LayoutParams(0, mHeight, 1));
            }
            if (mListener != null) {
                mListener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
