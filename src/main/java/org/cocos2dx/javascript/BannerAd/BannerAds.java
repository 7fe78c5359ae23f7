/*
 * Shows a Facebook Audience Network banner as a layer added over the activity's content. initAds
 * creates the AdView, inflates a layout chosen by banner size, places the view in it and calls
 * init, which attaches the listener and starts the first load. loadAds records the key and either
 * shows an already-loaded banner or asks for another load. The listener shows the banner only when
 * a key has been recorded and reports results to AppActivity. The flags IsInit, IsLoading and
 * IsLoaded are shared by these methods and the listener, and destroy resets them so initAds can
 * run again.
 */
package org.cocos2dx.javascript.BannerAd;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.tencent.ludosuperstar.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RewardedAd.FacebookAdResult;

public class BannerAds {
    private View bannerView = null;
    private LinearLayout adContainer = null;
    private AdView adView;

    public AdSize adSize;

    public int LoadCount = 0;
    public int MaxLoadCount = 5;
    public Boolean IsInit = false;
    public Boolean IsLoading = false;
    public Boolean IsLoaded = false;

    public AppActivity mainActivity = null;
    public String TAG = "BannerAds_Java";
    /**
     * Stays empty until loadAds sets it, so a load finishing from init alone leaves the banner
     * hidden.
     */
    public String AdKey = "";

    public BannerAds(AdSize size) {
        adSize = size;
        // The resulting tag is "BannerAds_JavaBannerAds".
        TAG = TAG + "BannerAds";
    }

    /**
     * True only after init has run on a non-null AdView; loadAds and closeAds do nothing before
     * that.
     */
    public Boolean isContinue() {
        if (!IsInit) return false;
        if (adView == null) return false;
        return true;
    }

    public void init() {
        if (adView == null) return;

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are passed to AppActivity as a FacebookAdResult; IsLoaded is left as it
                // was.
                int errorCode = adError.getErrorCode();
                String errorMessage = adError.getErrorMessage();
                FacebookAdResult res = new FacebookAdResult(errorCode, errorMessage);
                AppActivity.onLoadBannerAdRes(res);

                Log.e(TAG, "BannerAds adError : " + errorCode + " : " + errorMessage);

                IsLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "BannerAds onAdLoaded success");
                IsLoaded = true;
                IsLoading = false;

                // The first successful load adds the 50x50 close-button view to the ad view.
                if (adView.findViewById(R.id.btn_close) == null) {
                    View closeView = LayoutInflater.from(mainActivity).inflate(R.layout.button_close, null);
                    adView.addView(closeView, 50, 50);
                }

                // Hooks up the close button each time a load succeeds; closeAdListener skips a
                // button that already has a listener.
                closeAdListener();

                // Reference comparison against the same "" literal that initialises AdKey, so it
                // stays equal until loadAds assigns a key.
                if (AdKey != "") {
                    adView.setVisibility(View.VISIBLE);
                    AppActivity.onShowBannerAdRes(AdKey);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e(TAG, "BannerAds onAdClicked");
                // Clicking the ad hides the banner through closeAds.
                closeAds();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e(TAG, "BannerAds onLoggingImpression");
            }
        };

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        // IsInit is set right after the load request, not when the load succeeds.
        IsInit = true;
    }

    public void initAds(AppActivity mainActivity, String adsKey) {
        // Later calls are ignored until destroy clears IsInit.
        if (IsInit == true) {
            Log.e(TAG, "BannerAds initAdsed");
            return;
        }
        Log.e(TAG, "BannerAds initAds...");

        this.mainActivity = mainActivity;

        AudienceNetworkAds.initialize(this.mainActivity);
        adView = new AdView(this.mainActivity, adsKey, adSize);

        LayoutInflater inflater = LayoutInflater.from(this.mainActivity);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // BANNER_HEIGHT_50 uses layout_banner; every other size uses layout_banner_center.
        if (adSize == AdSize.BANNER_HEIGHT_50)
            bannerView = inflater.inflate(R.layout.layout_banner, null);
        else
            bannerView = inflater.inflate(R.layout.layout_banner_center, null);
        this.mainActivity.addContentView(bannerView, bannerParams);

        adContainer = bannerView.findViewById(R.id.banner_container);
        // Without a container, the method returns before init, so IsInit stays false and later
        // loadAds and closeAds calls do nothing, even though bannerView has already been added.
        if (adContainer == null) return;

        adContainer.addView(adView);

        init();
    }

    public void loadAds(String adKey) {
        if (!isContinue())  return;

        Log.e(TAG, "BannerAds loadAds...");

        LoadCount = 0;

        AdKey = adKey;

        // An already-loaded banner is shown and reported at once, without a new request.
        if (IsLoaded == true) {
            adView.setVisibility(View.VISIBLE);
            AppActivity.onShowBannerAdRes(AdKey);

        } else {
            IsLoading = true;
            adView.loadAd();
        }
    }

    public void closeAds() {
        if (!isContinue())  return;

        Log.e(TAG, "BannerAds closeAds...");
        adView.setVisibility(View.GONE);
    }

    /**
     * Sets a listener only when the button has none, so repeated loads keep the first one.
     */
    public void closeAdListener() {
        Button closeBtn = adView.findViewById(R.id.btn_close);
        if (closeBtn == null) return;

        if (!closeBtn.hasOnClickListeners()) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "BannerAds closeAdListener onClick");
                    closeAds();
                }
            });
        }
    }

    /**
     * Does nothing when adView is null, so a second call has no effect.
     */
    public void destroy() {
        Log.e(TAG, "BannerAds onDestroy...");

        // Resetting IsInit lets a later initAds create a new AdView; the banner layout leaves the
        // content view.
        if (adView != null) {
            adView.destroy();
            adView = null;
            IsInit = false;
            IsLoading = false;
            IsLoaded = false;
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView = null;
            adContainer = null;
        }
    }
}
