/*
 * Wraps an Audience Network rewarded video. initAds sets up the SDK, creates the static
 * rewardedVideoAd and starts the first load. Each loadAds call builds a new listener, which
 * reports load results to AppActivity.loadAdsStatus and the reward outcome to
 * AppActivity.onRewardedAdsClose. State lives in static flags that all instances share: IsLoading
 * blocks overlapping loads, IsShowing blocks loading during playback, and HasRewarded records
 * whether the video ran to the end. After a load, a check runs one hour later and reloads an
 * invalidated ad, and each close schedules a new load one second later. destroy cancels both
 * timers and resets everything so initAds can run again.
 */
package org.cocos2dx.javascript.RewardedAd;

import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.cocos2dx.javascript.AppActivity;

public class FacebookAds {

  public static String ErrorMsg = "";
  /**
   * Set when the video completes, and cleared by showAds and on close, so each show starts
   * unrewarded.
   */
  public static Boolean HasRewarded = false;
  public static Boolean IsLoading = false;
  public static Boolean IsShowing = false;
  public static Boolean IsInit = false;

  public static String TAG = "FacebookAds_Java";

  public AppActivity mainActivity = null;
  public int MaxLoadCount = 5;
  public int LoadCount = 0;

  private Handler handler = new Handler();
  /**
   * This is static, so every instance sees the same ad object, and destroy on any instance sets it
   * to null for all of them.
   */
  public static RewardedVideoAd rewardedVideoAd;

  /**
   * Runs one hour after a load. It reloads only when the ad is still loaded but marked
   * invalidated, and does nothing once destroy has set the ad to null.
   */
  private Runnable runnableDelay = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "FacebookAds delayShowAds begin");
			if (rewardedVideoAd != null){
        if(rewardedVideoAd.isAdLoaded()){
          if(rewardedVideoAd.isAdInvalidated()){
            Log.e(TAG,"FacebookAds delayShowAds isAdInvalidated reLoad ad");
            loadAds();
          }else {
            Log.e(TAG,"FacebookAds delayShowAds is not Invalidated");
          }
        }
			}
		}
	};

  /**
   * Posted one second after a video closes, to request the next ad.
   */
  private Runnable loadAdDelay = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "FacebookAds loadAdDelay begin");
			loadAds();
		}
	};

  /**
   * Despite its name, this schedules the invalidation check, not a show. Removing the pending
   * check first keeps only one queued, and 1000 * 60 * 60 ms is one hour.
   */
  public void delayShowAds()
  {
    Log.e(TAG, "FacebookAds delayShowAds...");
    handler.removeCallbacks(runnableDelay);
    handler.postDelayed(runnableDelay, 1000 * 60 * 60);
  }

  public FacebookAds() {  
    
  }

  /**
   * Ignored while IsInit is true. IsInit is set before loadAds is called, because loadAds returns
   * early without it.
   */
  public void initAds(AppActivity activity, String adsId) {
    if(IsInit) {
      Log.e(TAG,"FacebookAds inited");
      return;
    }
    Log.e(TAG, "FacebookAds init...");
    mainActivity = activity;
    AudienceNetworkAds.initialize(mainActivity);
    rewardedVideoAd = new RewardedVideoAd(mainActivity, adsId);
    Log.e(TAG, "FacebookAds init...ADS_ID=" + adsId);
    IsInit = true;
    Log.e(TAG, "FacebookAds init...loadAd222222222");
    loadAds();
  }

  // 加载到预备状态 才能显示
  public void loadAds() {
    Log.e(TAG,"FacebookAds loadAds...");
    LoadCount = 0;
    // The call does nothing if a request is already in flight, if there is no ad object, if a
    // video is playing, or if init has not run; these are checked in that order.
    if(IsLoading) {
      return;
    }
    //广告没实例创建或正在显示，先返回
    if(rewardedVideoAd == null  || IsShowing) {
      return;
    }
    if(!IsInit) 
      return;
    IsLoading = true;
    Log.e(TAG,"FacebookAds loadAds begin...");
    // A new listener is built for each load and attached through the load config, so callbacks for
    // this request go to it.
    RewardedVideoAdListener listener = new RewardedVideoAdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {

        Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
        int code = adError.getErrorCode();
        String message = adError.getErrorMessage();
        FacebookAdResult fr = new FacebookAdResult(code, message);
        // Failures pass on the SDK error code; FacebookAdResult puts "unknown error" in place of
        // an empty message.
        AppActivity.loadAdsStatus(fr);
        ErrorMsg = code + " : " + message;
        Log.e(TAG, "FacebookAds adError : " + ErrorMsg);
        IsLoading = false;
        // A show that failed ends the showing too, so later loads are not refused.
        IsShowing = false;
        // Rewarded video ad failed to load

      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Rewarded video ad is loaded and ready to be displayed
        Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
        Log.e(TAG, "FacebookAds onAdLoaded...");
        IsLoading = false;
        AppActivity.loadAdsStatus(new FacebookAdResult(0, "success"));
        // Starts the one-hour invalidation check for this load.
        delayShowAds();
      }

      @Override
      public void onAdClicked(Ad ad) {
        // Rewarded Video view ad clicked
        Log.e(TAG, "FacebookAds onAdClicked...");
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        // Rewarded Video view ad impression - the event will fire when the
        // video starts playing
        Log.d(TAG, "Rewarded video ad impression logged!");
        Log.e(TAG, "FacebookAds onLoggingImpression...");IsShowing = false;
      }

      @Override
      public void onRewardedVideoCompleted() {
        // Rewarded Video View Complete - the video has been played to the end.
        // You can use this event to initialize your reward
        Log.d(TAG, "Rewarded video completed!");
        Log.e(TAG, "FacebookAds onRewardedVideoCompleted...");
        // Recorded before the close callback, so onRewardedVideoClosed knows the reward was
        // already reported.
        HasRewarded = true;
        AppActivity.onRewardedAdsClose(HasRewarded);
        IsShowing = false;
      }

      @Override
      public void onRewardedVideoClosed() {
        // The Rewarded Video ad was closed - this can occur during the video
        // by closing the app, or closing the end card.
        Log.d(TAG, "Rewarded video ad closed!");
        Log.e(TAG, "FacebookAds onRewardedVideoClosed...");
        IsShowing = false;
        // Only an unrewarded close is reported here, with false, so a completed video already
        // reported as true is not reported again.
        if(!HasRewarded) {
          AppActivity.onRewardedAdsClose(HasRewarded);
        }
        // Reset so the next show starts unrewarded.
        HasRewarded = false;
        // Cancelling before posting keeps one pending reload, which runs one second after the
        // close.
        handler.removeCallbacks(loadAdDelay);
        handler.postDelayed(loadAdDelay, 1000);
      }
    };

    Log.e(TAG, "FacebookAds loadAds...");
    // IsLoading was set just before this call, so further loadAds calls return early until
    // onAdLoaded or onError clears it.
    rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(listener).build());
  }

  public void showAds() {
    Log.e(TAG, "FacebookAds showAds...");
    // 完成状态重置
    HasRewarded = false;
    // Needs both an ad object and init; without them the call only logs.
    if ((rewardedVideoAd != null) && IsInit == true) {
      // An invalidated ad is not shown; a reload is requested instead, and this call shows
      // nothing.
      if(rewardedVideoAd.isAdInvalidated())
      {
        Log.e(TAG,"FacebookAds showAds isAdInvalidated");
        loadAds();
      }
      else {
        boolean isLoaded = rewardedVideoAd.isAdLoaded();
        Log.e(TAG, "FacebookAds showAds isLoaded = " + isLoaded);
        if (isLoaded) {
          Log.e(TAG, "FacebookAds showAds begin...");
          // Set before show, so a loadAds call during playback returns without replacing the ad.
          IsShowing = true;
          rewardedVideoAd.show();
        }
      }
    }else{
      Log.e(TAG, "FacebookAds showAds rewardedVideoAd == null");
    }
  }

  public void destroy() {
    Log.e(TAG, "FacebookAds onDestroy...");
    if(rewardedVideoAd != null) {
      // Passing null clears both pending runnables before the ad is set to null.
      handler.removeCallbacksAndMessages(null);
      // Destroy the ad.
      rewardedVideoAd.destroy();
      rewardedVideoAd = null;
      HasRewarded = false;
      IsLoading = false;
      IsShowing = false;
      // Resetting IsInit lets a later initAds call create a new ad.
      IsInit = false;
    }
  }
}
