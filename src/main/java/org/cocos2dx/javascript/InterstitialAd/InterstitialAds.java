/*
 * Wraps an Audience Network interstitial ad. initAds sets up the SDK and the ad object once, then
 * starts the first load through init. The listener in init reports each load result to
 * AppActivity.onLoadInterstitialAdRes as a FacebookAdResult. Loading, showing and init progress
 * are kept in static flags, so every instance of the class shares them. After a successful load, a
 * check runs one hour later and reloads the ad if it has gone invalid, and each dismissal
 * schedules a new load one second later. destroy cancels pending tasks and resets the flags so
 * initAds can run again.
 */
package org.cocos2dx.javascript.InterstitialAd;

import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RewardedAd.FacebookAdResult;

public class InterstitialAds {

  /**
   * Holds the last load error as code, colon and message; for example, code 5 with message "m"
   * gives "5 : m".
   */
  public static String ErrorMsg = "";
  public static String TAG = "InterstitialAds_Java";
  /**
   * Set to true when a load request is sent, and back to false when the listener reports success
   * or error; loadAds sends nothing while it is true.
   */
  public static Boolean IsLoading = false; //创建好广告，并没有准备好，等待回调执行
  public static Boolean IsShowing = false; // 广告是否正在显示中
  /**
   * This is static, so once any instance has initialised, initAds on another instance returns
   * early until destroy clears it.
   */
  public static Boolean IsInit = false;// 是否完成初始化 
  private InterstitialAd interstitialAd;
  /**
   * A Handler built with no argument binds to the looper of the thread that creates this object,
   * so both delayed runnables run on that thread.
   */
  private Handler handler = new Handler();
 
  public AppActivity mainActivity = null;
  public int MaxLoadCount = 5;
  public int LoadCount = 0;

  public InterstitialAds() {
    
  }

  // 广告加载完成后延时检查是否失效，失效则重新加载
  private Runnable runnableDelay = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "Interstitial runnableDelay begin");
			// Does nothing when the ad is not loaded or has been destroyed; only a loaded ad that
			// the SDK marks invalidated leads to a reload.
			if (interstitialAd != null){
        if(interstitialAd.isAdLoaded()){
          if(interstitialAd.isAdInvalidated()){
            Log.e(TAG,"Interstitial runnableDelay isAdInvalidated reLoad ad");
            loadAds();
          }else {
            Log.e(TAG,"Interstitial runnableDelay is not Invalidated");
          }
        }
			}
		}
	};

  /**
   * Schedules the invalidation check 1000 * 60 * 60 = 3,600,000 ms (one hour) ahead. Removing the
   * pending check first keeps at most one queued, so each new load restarts the hour instead of
   * adding another check.
   */
  public void delayLoadAds() {
    Log.e(TAG, "Interstitial delayLoadAds...");
    handler.removeCallbacks(runnableDelay);
    handler.postDelayed(runnableDelay, 1000 * 60 * 60);
  }

  /**
   * Posted one second after a dismissal, so the next interstitial is requested once the shown one
   * is gone.
   */
  private Runnable loadAdDelay = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "Interstitial loadAdDelay begin");
			loadAds();
		}
	};
  
      /**
       * Attaches the listener and sends the first load, so it must run after interstitialAd is
       * created; it returns silently when the ad is null. IsInit becomes true only here, after
       * that first request is sent.
       */
      private void init() {
        if(interstitialAd == null) {
          return; 
        }
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
          @Override
          public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            Log.e(TAG, "Interstitial ad displayed.");
            IsShowing = true;
      
          }
      
          @Override
          public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            Log.e(TAG, "Interstitial ad dismissed.");
            IsShowing = false;
            // Cancelling before posting keeps a single pending reload, even if a dismissal is
            // reported more than once.
            handler.removeCallbacks(loadAdDelay);
            handler.postDelayed(loadAdDelay, 1000);
          }
      
          @Override
          public void onError(Ad ad, AdError adError) {
            // Ad error callback

              Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            int code = adError.getErrorCode();
            String message = adError.getErrorMessage();
            // FacebookAdResult replaces an empty message with "unknown error" before AppActivity
            // receives it.
            FacebookAdResult fr = new FacebookAdResult(code, message);
            AppActivity.onLoadInterstitialAdRes(fr);
            ErrorMsg = code + " : " + message;
            Log.e(TAG, "Interstitial adError : " + ErrorMsg);
            // Clearing the flag lets the next loadAds call send a new request after a failure.
            IsLoading = false;
            // Interstitial ad failed to load

          }
      
          @Override
          public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            IsLoading = false;
            // Success goes through the same AppActivity callback as errors, with code 0 and
            // message "success".
            AppActivity.onLoadInterstitialAdRes(new FacebookAdResult(0, "success"));
            // Starts the one-hour invalidation check for the ad that just loaded.
            delayLoadAds();
          }
      
          @Override
          public void onAdClicked(Ad ad) {
            // Ad clicked callback
            Log.d(TAG, "Interstitial ad clicked!");
          }
      
          @Override
          public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            Log.d(TAG, "Interstitial ad impression logged!");
          }
        };


        // Set before loadAd, so a loadAds call that arrives before the callback is ignored.
        IsLoading = true;
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
          .withAdListener(interstitialAdListener)
          .build());
          IsInit = true;
      }

  /**
   * True only after init has sent the first load and until destroy clears the ad; loadAds and
   * showAds do nothing otherwise.
   */
  public Boolean isContinue() {
    return IsInit && interstitialAd != null;
  }

  /**
   * A second call while IsInit is true is ignored, even with a different ad id; after destroy, a
   * call builds a new ad object.
   */
  public void initAds(AppActivity activity, String adsId) {
    if(IsInit) {
      Log.e(TAG,"Interstitial initAdsed");
      return;
    }
    Log.e(TAG, "Interstitial ad initAds.");
    mainActivity = activity;
    AudienceNetworkAds.initialize(mainActivity);
    interstitialAd = new InterstitialAd(mainActivity, adsId);
    init();
  }

  /**
   * Returns without sending anything when the ad is not initialised or a request is already in
   * flight, so the one-second and one-hour timers can call it at any time.
   */
  public void loadAds() {
    LoadCount = 0;
    if(!isContinue()) {
      return;
    }
    if(IsLoading) {
      return;
    }
    Log.e(TAG, "Interstitial ad loadAds.");
    IsLoading = true;
    interstitialAd.loadAd();
  }

  /**
   * Shows the ad only if the SDK reports it loaded; otherwise the call does nothing and starts no
   * load.
   */
  public void showAds() {
    if(!isContinue()) {
      return;
    }
    if (interstitialAd.isAdLoaded()) {
      Log.e(TAG, "Interstitial ad show.");
      interstitialAd.show();
    }
  }

  public void destroy() {
    Log.e(TAG, "interstitialAd onDestroy...");
    if(interstitialAd != null) {
      // Passing null removes every pending runnable on this handler, so neither timer runs after
      // the ad is set to null.
      handler.removeCallbacksAndMessages(null);
      interstitialAd.destroy();
      interstitialAd = null;
      IsLoading = false;
      IsShowing = false;
      // Resetting IsInit lets a later initAds call build a new ad.
      IsInit = false;
    }
  }
}
