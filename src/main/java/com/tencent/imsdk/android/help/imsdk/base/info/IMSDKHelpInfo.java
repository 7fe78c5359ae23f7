/*
 * Holds process-wide static metadata about the app, device and logged-in user, which the help
 * module attaches to its server requests. initialize must run first: it keeps the context, fills
 * the package name and file root in Constants, and replaces the defaults for IP, game id, country
 * and version. The open id and channel come from the login database, and they are re-read on every
 * getOpenId, getChannel and buildSendFeedbackMapParams call. enableHttps reads the configured
 * scheme, which Constants.getUrl uses to choose the URL scheme.
 */
package com.tencent.imsdk.android.help.imsdk.base.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.base.IMSDKDBLoginData;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IMSDKHelpInfo
{
    private static final String DEFAULT_CHANNEL = "Unknown";
    private static final String DEFAULT_OPENID = "0";
    /**
     * The DEFAULT_CHANNEL and DEFAULT_OPENID fallbacks are assigned again by the login setters
     * whenever no stored login row exists.
     */
    private static String mChannel = DEFAULT_CHANNEL;
    private static String mCharacter = "Admin";
    private static String mClientIp = "0.0.0.0";
    private static String mCountry = "US";
    /**
     * Null until initialize runs; the login lookups pass it as is, and getVersionCode checks it
     * for null.
     */
    private static Context mCtx;
    /**
     * Placeholder until initialize reads IMSDK_GAME_ID, which also passes 11 as the default.
     */
    private static int mGameId = 11;
    
    private static String mLanguage = "en";
    private static String mOpenId = DEFAULT_OPENID;
    private static String mPlatform = "Android";
    private static String mVersion = "0";
    private static String mZone = "USA";
    /**
     * Both device fields are read from Build once, when the class loads, and change only through
     * their setters.
     */
    private static String mDevice = Build.MODEL;
    private static String mOS = Build.VERSION.RELEASE;
    
    public static void initialize(Context context)
    {
        IMLogger.d("IMSDKHelpInfo initialize...");
        mCtx = context;
        
        // Only the first initialize with an empty package name records it and creates the
        // directory; later calls skip this block.
        if (Constants.CURRENT_PACKAGE_NAME.length() <= 0)
        {
            Context appContext = context.getApplicationContext();
            Constants.CURRENT_PACKAGE_NAME = appContext.getPackageName();
            IMLogger.d("IMSDKHelpInfo CURRENT_PACKAGE_NAME : " + Constants.CURRENT_PACKAGE_NAME);
            
            // The directory is built from FILES_STORE_ROOT_PATH before that root is reassigned
            // below, so it is created under the default root from Constants.
            File helpPackageFileDirectory = new File(Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME);
            
            if (!helpPackageFileDirectory.exists())
            {
                if (!helpPackageFileDirectory.mkdirs())
                {
                    IMLogger.e("IMSDKHelpInfo create file failed" + helpPackageFileDirectory.getAbsolutePath());
                }
            }
        }
        
        IMLogger.d("IMSDKHelpInfo in initialize with curPackageName :  " + Constants.CURRENT_PACKAGE_NAME);
        // The new root ends with HELP_MODUL_FILE_PATH, for example "<external files dir>/Help/",
        // or the internal files dir while external storage is unavailable. Later file paths are
        // built on this value, not on the default.
        File filesDir = mCtx.getExternalFilesDir(null);
        Constants.FILES_STORE_ROOT_PATH = (filesDir != null ? filesDir : mCtx.getFilesDir()).getAbsolutePath()
            + Constants.HELP_MODUL_FILE_PATH;
        IMLogger.d("IMSDKHelpInfo getExternalFilesDir : " + Constants.FILES_STORE_ROOT_PATH);
        
        mClientIp = getHostIp();
        mGameId = getGameIdFromManifest();
        // Can set an empty country, replacing "US", when the default locale has no region.
        mCountry = getCountryFromLocale();
        // The integer version code is stored as text, for example 0 becomes "0" when the package
        // lookup fails.
        mVersion = String.valueOf(getVersionCode());
        
        setLoginData();
        
        IMLogger.d("IMSDKHelpInfo in initialize...   gameId: " + mGameId + " openId: " + mOpenId + " channel: "
            + mChannel + " country: " + mCountry + " sClientIp: " + mClientIp + " version: " + mVersion + " OS : "
            + mOS + " platform : " + mPlatform + " device : " + mDevice + " zone : " + mZone + " language : "
            + mLanguage + " character : " + mCharacter);
    }
    
    public static String getZone()
    {
        return mZone;
    }
    
    public static void setZone(String zone)
    {
        mZone = zone;
    }
    
    public static String getCharacter()
    {
        return mCharacter;
    }
    
    public static void setCharacter(String character)
    {
        mCharacter = character;
    }
    
    public static String getCountry()
    {
        return mCountry;
    }
    
    public static void setCountry(String country)
    {
        mCountry = country;
    }
    
    public static String getDevice()
    {
        return mDevice;
    }
    
    public static void setDevice(String device)
    {
        mDevice = device;
    }
    
    public static String getOS()
    {
        return mOS;
    }
    
    public static void setOS(String os)
    {
        mOS = os;
    }
    
    public static String getClientIp()
    {
        return mClientIp;
    }
    
    public static void setClientIp(String clientIp)
    {
        mClientIp = clientIp;
    }
    
    public static int getGameId()
    {
        return mGameId;
    }
    
    public static void setGameId(int gameId)
    {
        mGameId = gameId;
    }
    
    /**
     * Each call reloads the open id from the login database, so a value given to setOpenId lasts
     * only until the next get.
     */
    public static String getOpenId()
    {
        setLoginOpenId();
        return mOpenId;
    }
    
    public static void setOpenId(String openId)
    {
        mOpenId = openId;
    }
    
    public static String getPlatform()
    {
        return mPlatform;
    }
    
    public static void setPlatform(String platform)
    {
        mPlatform = platform;
    }
    
    /**
     * Works like getOpenId: the channel is reloaded on each call and overrides any earlier
     * setChannel value.
     */
    public static String getChannel()
    {
        setLoginChannelId();
        return mChannel;
    }
    
    public static void setChannel(String channelId)
    {
        mChannel = channelId;
    }
    
    public static String getVersion()
    {
        return mVersion;
    }
    
    public static void setVersion(String version)
    {
        mVersion = version;
    }
    
    public static String getLanguage()
    {
        return mLanguage;
    }
    
    /**
     * Stores the value converted by Helper.changeLanguage, so getLanguage returns the converted
     * form, not the argument.
     */
    public static void setLanguage(String oldLanguage)
    {
        mLanguage = Helper.changeLanguage(oldLanguage);
        IMLogger.d("IMSDKHelpInfo setLanguage : " + oldLanguage + " ChangeLanguage to : " + mLanguage);
    }
    
    private static String getHostIp()
    {
        try
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            
            while (en.hasMoreElements())
            {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                
                while (enumIpAddr.hasMoreElements())
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            IMLogger.w("IMSDKHelp getHostIp catch SocketException : " + ex.getMessage());
        }
        catch (Exception ex)
        {
            IMLogger.w("IMSDKHelp getHostIp catch Exception : " + ex.getMessage());
        }
        return "";
    }
    
    /**
     * Returns the region of the default locale, for example "US" for en_US, or "" when the locale
     * has none or the lookup throws.
     */
    private static String getCountryFromLocale()
    {
        String country = "";
        try
        {
            Locale curLocale = Locale.getDefault();
            country = curLocale.getCountry();
        }
        catch (Exception ex)
        {
            IMLogger.d("IMSDKHelp getCountryFromLocale catch Exception : " + ex.getMessage());
        }
        return country;
    }
    
    /**
     * Looks up this app's own package, returns its versionCode, and returns 0 when the context is
     * null or the package is not found.
     */
    private static int getVersionCode()
    {
        int versionCode = 0;
        try
        {
            if (null != mCtx)
            {
                PackageInfo pinfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
                versionCode = pinfo.versionCode;
            }
            else
            {
                IMLogger.d("IMSDKHelp getVersionCode wrong, mCurCtx is null");
            }
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            IMLogger.d("IMSDKHelp getVersionCode catch Exception : " + ex.getMessage());
        }
        return versionCode;
    }
    
    private static int getGameIdFromManifest()
    {
        return IMSDKConfig.getOrMetaData("IMSDK_GAME_ID", "IMSDK_GAME_ID", 11);
    }
    
    /**
     * Reloads the login data first, so sOpenId and sChannel match the stored login at send time.
     * Every value is a String, and the int arguments are converted with String.valueOf, so
     * itemCategory 3 becomes "3".
     */
    public static HashMap<String, String> buildSendFeedbackMapParams(String title, String content, int itemCategory,
        int converstaionId, int isNewOrOld, int iAddType)
    {
        setLoginData();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iAppId", String.valueOf(mGameId));
        params.put("sOpenId", mOpenId);
        params.put("sArea", mZone);
        params.put("sCharacter", mCharacter);
        params.put("sCountry", mCountry);
        params.put("sLanguage", mLanguage);
        params.put("sPlatform", mPlatform);
        params.put("sDevice", mDevice);
        params.put("sOS", mOS);
        params.put("sVersion", mVersion);
        params.put("sChannel", mChannel);
        params.put("iFeedbackCategory", String.valueOf(itemCategory));
        params.put("sFeedbackTitle", title);
        params.put("sFeedbackContent", content);
        params.put("iNewOrOld", String.valueOf(isNewOrOld));
        params.put("iConversationId", String.valueOf(converstaionId));
        params.put("iAddType", String.valueOf(iAddType));
        params.put("sClientIp", mClientIp);
        return params;
    }
    
    /**
     * Copies the entries into a new HashMap typed for Object values; the keys and values
     * themselves are shared, and a null map makes putAll throw.
     */
    public static Map<String, Object> stringMap2ObjectMap(Map<String, String> paramsMap)
    {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.putAll(paramsMap);
        return returnMap;
    }
    
    /**
     * Refreshes both login fields from one database read. Without a stored row they fall back to
     * "0" and "Unknown"; otherwise channelId is rendered with String.valueOf.
     */
    private static void setLoginData()
    {
        IMSDKDBLoginData dbLoginData = IMSDKDB4Login.getDBLoginData(mCtx);
        if (null != dbLoginData)
        {
            mOpenId = dbLoginData.openId;
            mChannel = String.valueOf(dbLoginData.channelId);
        }
        else
        {
            mOpenId = DEFAULT_OPENID;
            mChannel = DEFAULT_CHANNEL;
        }
    }
    
    private static void setLoginOpenId()
    {
        IMSDKDBLoginData dbLoginData = IMSDKDB4Login.getDBLoginData(mCtx);
        if (null != dbLoginData)
        {
            mOpenId = dbLoginData.openId;
        }
        else
        {
            mOpenId = DEFAULT_OPENID;
        }
    }
    
    private static void setLoginChannelId()
    {
        IMSDKDBLoginData dbLoginData = IMSDKDB4Login.getDBLoginData(mCtx);
        if (null != dbLoginData)
        {
            mChannel = String.valueOf(dbLoginData.channelId);
        }
        else
        {
            mChannel = DEFAULT_CHANNEL;
        }
    }
    
    /**
     * The check ignores case, so "HTTPS" and "https" both enable it; any other value, including
     * the "http" default, yields false.
     */
    public static boolean enableHttps()
    {
        String help_server_scheme = IMSDKConfig.getOrMetaData("IMSDK_SERVER_HELP_SCHEME", "IMSDK_SERVER_HELP_SCHEME",
            "http");
        IMLogger.d("IMSDKHelpInfo get IMSDK_SERVER_HELP_SCHEME : " + help_server_scheme);
        boolean enableHttps = false;
        if (help_server_scheme.equalsIgnoreCase("https"))
        {
            enableHttps = true;
        }
        return enableHttps;
    }
    
}
