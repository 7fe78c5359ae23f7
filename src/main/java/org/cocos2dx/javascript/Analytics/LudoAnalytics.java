/*
 * Static helpers that send analytics to Firebase Analytics and to the IMSDK stat module. The
 * Firebase methods share one FirebaseAnalytics instance, created from the first non-null activity
 * passed in, and return early on a null activity. MSDKInitAnalytics sets up IMSDKStat with
 * per-report channel filters. MSDKEventReport then sends events through it, narrowed to the
 * channels named in each call. Event parameters arrive as a JSON object string whose keys and
 * values are copied as strings. FirstReport uses a stored flag so install events go out once while
 * activation events go out on every call.
 */
package org.cocos2dx.javascript.Analytics;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.imsdk.android.api.stat.IMSDKStat;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LudoAnalytics
{
    /**
     * Created lazily by whichever Firebase method runs first and kept for the life of the process.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the last name passed to FirebaseSetScreenName; the default "login" applies until that
     * is called.
     */
    public static String CurScreenName = "login";


    /**
     * Returns a fixed string literal; no token is fetched.
     */
    public static String GetDeviceToken(){
        String deviceToken = "janedoe";
        Log.e("Firebase" ,"LudoAnalytices GetDeviceToken deviceToken:" + deviceToken);
        return  deviceToken;
    }



    /**
     * Stores the name in CurScreenName and logs it; no Firebase call is made with it here.
     */
    public static void FirebaseSetScreenName(Activity activity ,String strScreenName)
    {
        if (activity == null){
            return;
        }

        if (mFirebaseAnalytics==null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        Log.e("Firebase","FirebaseSetScreenName: screenName="+strScreenName);
        CurScreenName = strScreenName;

    }

    public static void FirebaseUserProperty(Activity activity ,String propertyName, String propertyValue){
        if (activity == null){
            return;
        }

        if (mFirebaseAnalytics==null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }

        // Specified Firebase user property
        Log.e("Firebase","FirebaseUserProperty: propertyName="+propertyName +"; propertyValue="+ propertyValue);
        mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
    }

    public static void FirebaseSetEvent(Activity activity ,String eventName , String eventParams){
        if (activity == null){
            return;
        }

        if (mFirebaseAnalytics==null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }

        Bundle bundle = new Bundle();

        try {
            // Reference comparison with "" followed by a null check; a null string skips parsing,
            // and a string that is not a JSON object throws and is caught below, so the bundle
            // ends up holding only the timestamp.
            if (eventParams !="" && eventParams!=null){
                JSONObject jsonObject = new JSONObject(eventParams);
                Iterator iters = jsonObject.keys();
                while (iters.hasNext()) {
                    String keyString = (String) iters.next();
                    // getString turns non-string values into text, so {"level":3} puts "3" into
                    // the bundle.
                    String valueString = jsonObject.getString(keyString);
                    bundle.putString(keyString, valueString);
                    Log.e("Firebase","FirebaseSetEvent:bundle：key="+keyString + ",value="+ CurScreenName);
                }
            }
        }catch (JSONException ex) {
            Log.e("Analytics", ex.toString());
        } catch (NullPointerException ex) {
            Log.e("Analytics", ex.toString());
        }

        //add system time to event
        Date curDate = new Date(System.currentTimeMillis());
        // Pattern gives year/month/day-hour:minute:second:millis in the device's default time
        // zone, added to every event under the key "timestamp".
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS");
        String timestamp = format.format(curDate);
        bundle.putString("timestamp", timestamp);

        mFirebaseAnalytics.logEvent(eventName, bundle);


    }

    /**
     * Inner class used only as a holder for user property name constants.
     */
    public class propertyNames {
        public final static String LoginType = "login_type";
    }

    public static void MSDKInitAnalytics(Activity activity){
        Log.e("LudoAnalytics", "LudoAnalytics: MSDKInitAnalytics ");
        //MSDK
        IMSDKStat.initialize(activity);
        // Maps each IMSDKStat report type to channel names; only eventReport lists channels, the
        // other types get null.
        Map<String, String[]> filters = new HashMap<String, String[]>();
        filters.put("eventReport", new String[] {"Firebase", "Facebook", "Adjust"});
        filters.put("eventTrack", null);
        filters.put("purchaseReport", null);
        filters.put("exceptionReport", null);
        filters.put("crashReport", null);
        filters.put("pageTrack", null);
        filters.put("testSpeed", null);
        // On failure only an error is logged; exception and crash reporting are switched on only
        // after the channels initialise.
        if (!IMSDKStat.initChannel(filters)) {
            IMLogger.e("stat module init failed");
        } else {
            IMSDKStat.reportException(true);
            IMSDKStat.reportCrash(true);
        }

        // The Adjust ad ID is read only to be logged.
        String adjust_adid = Adjust.getAdid();
        Log.e("Analytics", "MSDKInitAnalytics Get Adid:" + adjust_adid);
    }

    public static void MSDKEventReport(String eventName, String eventChannel, String eventParams){
        Log.e("LudoAnalytics" ,"LudoAnalytics MSDKEventReport eventName:"+ eventName + " channels:" + eventChannel);
        Map<String, String> args = new HashMap<String, String>();
        try {
            if (eventParams !="" && eventParams!=null) {
                JSONObject jsonObject = new JSONObject(eventParams);
                Iterator iters = jsonObject.keys();
                while (iters.hasNext()) {
                    String keyString = (String) iters.next();
                    String valueString = jsonObject.getString(keyString);
                    Log.e("AppActivity","AppActivity MSDKEventReport key" + keyString + " value:"+ valueString);
                    args.put(keyString, valueString);
                }
            }
        }catch (JSONException ex) {
            Log.e("Analytics", ex.toString());
        } catch (NullPointerException ex) {
            Log.e("Analytics", ex.toString());
        }

        // An empty channel string skips reporting entirely, even though the arguments were already
        // parsed.
        if (!eventChannel.equals("")) {

            List<String> channelFilter = new ArrayList<String>();
            // Splits on commas without trimming, so "Firebase,Adjust" gives two channels while
            // "Firebase, Adjust" keeps a leading space on the second.
            String[] channels = eventChannel.split(",");
            for (int i = 0; i < channels.length; i++) {
                channelFilter.add(channels[i]);
            }

            if(channels.length>=1){
                IMSDKStat.setFilter(channelFilter);
            }

            // The filter limits this one report, and clearing it right after keeps later reports
            // from inheriting it.
            IMSDKStat.reportEvent(eventName, args, true);
            IMSDKStat.clearFilter();
        }
    }

    /**
     * Reads "isfirstopen" (default true) from the private "is" preferences file. The first call
     * clears the flag and sends three first-time events, one per channel, then the three
     * activation events, six in all. Later calls send only the three activation events.
     */
    public static void FirstReport(Activity activity){
        Log.e("LudoAnalytics" ,"LudoAnalytics: FirstReport");

        SharedPreferences sp = activity.getSharedPreferences("is", Activity.MODE_PRIVATE);
        boolean isfirstopen = sp.getBoolean("isfirstopen", true);
        SharedPreferences.Editor et = sp.edit();
        if (isfirstopen) {
            et.putBoolean("isfirstopen", false);
            et.apply();
            MSDKEventReport("firsttime_activated", "Firebase", null);
            MSDKEventReport("duoscn", "Adjust",null);
            MSDKEventReport("EVENT_NAME_FIRSTTIME_ACTIVATED", "Facebook",null);

        }
        MSDKEventReport("activated_app", "Firebase", null);
        MSDKEventReport("tx6qwy", "Adjust",null);
        MSDKEventReport("EVENT_NAME_ACTIVATED_APP", "Facebook",null);
    }
}
