/*
 * Bridges the Cocos2d-x JavaScript game to native Android services: login, friends and sharing,
 * in-app payments, notices, local notifications, analytics, an embedded web view and ads.
 * JavaScript calls the public static methods, which pack their arguments into a Bundle and post a
 * MessageActionID code to one background HandlerThread. That thread's handler runs SDK setup,
 * payment setup, analytics and local-push work itself and forwards every other code to MyHandler
 * on the main looper. SDK callbacks answer by building a script that calls a method on the
 * ITopManager singleton and running it on the GL thread through executeScriptInGLThread, with
 * string fields passed through escapeJsString. All state is static: CocosAct is the one live
 * activity, set in onCreate and cleared in onDestroy, and the handlers exist only after onCreate
 * has run CreateThead, so no posting method may be called before then.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.api.ICTICallBack;
import com.centauri.oversea.api.ICTIPayUpdateCallBack;
import com.centauri.oversea.api.request.CTIGameRequest;
import com.centauri.oversea.api.request.CTIGoodsRequest;
import com.centauri.oversea.api.request.ICTIProductInfoCallback;
import com.centauri.oversea.business.pay.CTIResponse;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.login.IMSDKLogin;
import com.tencent.imsdk.android.api.login.IMSDKLoginResult;
import com.tencent.imsdk.android.api.notice.IMSDKNotice;
import com.tencent.imsdk.android.api.notice.IMSDKNoticeResult;
import com.tencent.imsdk.android.api.push.IMSDKPush;
import com.tencent.imsdk.android.api.relation.IMSDKFriend;
import com.tencent.imsdk.android.api.relation.IMSDKFriendListResult;
import com.tencent.imsdk.android.api.relation.IMSDKFriendReqInfo;
import com.tencent.imsdk.android.api.webview.IMSDKWebView;
import com.tencent.imsdk.android.api.webview.IMSDKWebViewActionResult;
import com.tencent.imsdk.android.api.webview.IMSDKWebViewStatusResult;
import com.tencent.imsdk.android.tools.log.IMLogger;
import com.tencent.ludosuperstar.R;
import com.tencent.qgame.IJavaScriptEngine;
import com.tencent.qgame.apn.Global;
import com.uqm.crashsight.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.Analytics.LudoAnalytics;
import org.cocos2dx.javascript.BannerAd.BannerAds;
import org.cocos2dx.javascript.InterstitialAd.InterstitialAds;
import org.cocos2dx.javascript.RewardedAd.FacebookAdResult;
import org.cocos2dx.javascript.RewardedAd.FacebookAds;
import org.cocos2dx.javascript.localpush.NotificationUtil;
import org.cocos2dx.javascript.localpush.NotifyObject;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements IJavaScriptEngine, ActivityCompat.OnRequestPermissionsResultCallback {

    public static String TAG = "LudoHappy_Java";
    /**
     * The one live instance, used by every static bridge method for a Context and for reaching the
     * GL thread. onCreate sets it only for a task-root launch, and onDestroy clears it only when
     * the instance being destroyed is the one stored, so tearing down some other instance leaves
     * it in place.
     */
    public static AppActivity CocosAct = null;
    /**
     * Background thread whose looper backs mSubThreadHandler; CreateThead starts it.
     */
    private static HandlerThread mHandlerThread;
    /**
     * Main-looper handler that runs the actions forwarded from the background queue, including
     * every login, share, payment, web view, splash and ad action.
     */
    private static MyHandler mHandler;
    /**
     * Entry queue for every bridge request. It stays null until CreateThead runs in onCreate, so
     * the static posting methods throw a NullPointerException if JavaScript calls them earlier.
     */
    private static Handler mSubThreadHandler;
    /**
     * Channel names selected by the channel argument of ShareFriend, valid indexes 0 to 3. Indexes
     * 1 and 2 name the same channel; m_ShareFriend tells them apart by sending index 2 as a direct
     * message and every other index as a share.
     */
    private static String[] shareChannelId = {"System",
            "Facebook",
            "Facebook",
            "WhatsApp"};
    /**
     * Request code that GetPermissions passes to requestPermissions for whatever permission it is
     * asked about, and that onRequestPermissionsResult matches before answering JavaScript.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Splash layout added over the game view in onCreate. m_CloseSplashScreen removes it and sets
     * this back to null, which turns any later close request into a no-op.
     */
    private static View splashView = null;
    /**
     * Holds the value GetIsFirstOpenMode last read from preferences.
     */
    private static boolean isFirstOpenMode = false;
    /**
     * Passed to IMSDKPush.registerPush in initSDK; the registration result is ignored.
     */
    static IMSDKResultListener<IMSDKResult> imsdkPushRegisterListener = new IMSDKResultListener<IMSDKResult>() {
        @Override
        public void onResult(IMSDKResult result) {
        }
    };

    public static int pushNoticeId = 1;

    /**
     * Passed to IMSDKWebView.getStatus each time openWithWebView runs; the status it reports is
     * ignored.
     */
    static IMSDKResultListener<IMSDKWebViewStatusResult> webViewStatusResult = new IMSDKResultListener<IMSDKWebViewStatusResult>() {
        @Override
        public void onResult(IMSDKWebViewStatusResult iMSDKWebViewStatusResult) {
        }
    };

    /**
     * Registered by openWithWebView. It closes the web view on request and clears
     * currentWebViewState.
     */
    static IMSDKResultListener<IMSDKWebViewActionResult> webViewActionResult = new IMSDKResultListener<IMSDKWebViewActionResult>() {
        @Override
        public void onResult(IMSDKWebViewActionResult iMSDKWebViewActionResult) {
            // 状态码 3：网页请求关闭
            if (3 == iMSDKWebViewActionResult.stateCode) {
                closeWebView();
            }
        }
    };

    private static final String KEY_JSON = "json_data";
    /**
     * Value of currentWebViewState while an IMSDK web view is open; onKeyDown compares against it
     * to decide whether the back key belongs to the web view.
     */
    private static final int CODE_WEBVIEW_OPEN = 1;
    private static final int CODE_WEBVIEW_CLOSE = 2;
    private static final int CODE_WEBVIEW_JS_CALL = 3;
    private static final int CODE_WEBVIEW_CALLJS_RETURN = 4;
    /**
     * Holds 0 or CODE_WEBVIEW_OPEN. Set by openWithWebView; each path that closes the web view
     * resets it.
     */
    private static int currentWebViewState = 0;

    /**
     * Action codes carried in Message.what through both handlers. 0 and 1 are setup codes and 1001
     * onwards are bridge requests. The thread a code runs on is decided by the switch in
     * mSubThreadHandler: codes with their own case there run on the background thread, and all
     * others go through default to MyHandler on the main thread.
     */
    public class MessageActionID {
        public static final int ACTION_INIT = 0;
        public static final int ACTION_UI_INIT = 1;
        public static final int ACTION_FB_LOGIN = 1001;//Facebook 登录
        public static final int ACTION_GUEST_LOGIN = 1002;//Guest 登录
        public static final int ACTION_BIND_FB_ACCOUNT = 1003;//绑定 Facebook 账号
        public static final int ACTION_QUICK_LOGIN = 1004;//快速登录
        public static final int ACTION_LOGOUT = 1005;//登出
        public static final int ACTION_INVITE_FRIEND = 1006; //调起邀请好友接口
        public static final int ACTION_SHARE_FRIEND = 1007; //调起分享接口
        public static final int ACTION_MIDAS_INIT = 1008;
        public static final int ACTION_GET_MIDAS_PAY_INFO = 1009;
        public static final int ACTION_MIDAS_PAY = 1010;
        public static final int ACTION_EVENT_TRACK = 1011;
        public static final int ACTION_LOAD_NOTICE_DATA = 1012;
        public static final int ACTION_ADD_LOCAL_PUSH = 1013;
        public static final int ACTION_CLEAN_LOCAL_PUSH = 1014;
        public static final int ACTION_GET_FRIEND_LIST = 1015;
        public static final int ACTION_OPEN_WITH_WEBVIEW = 1016;
        public static final int ACTION_CLOSE_SPLASH_SCREEN = 1017;
        public static final int ACTION_SET_FIREBASE_SCREEN_NAME = 1018;
        public static final int ACTION_EVENT_TRACKING_SET_USER_PROPERTY = 1019;
        public static final int ACTION_OPEN_GOOGLE_STORE = 1020;
        public static final int ACTION_GOOGLE_LOGIN = 1021;
        public static final int ACTION_ADS_REWARD_LOAD = 1022;
        public static final int ACTION_ADS_REWARD_SEND = 1023;
        /**
         * Has no case in the background switch, so it reaches MyHandler through default, where its
         * case only logs.
         */
        public static final int ACTION_ADS_REQUEST_REWARD = 1024;
        public static final int ACTION_ADS_INIT = 1025;
        public static final int ACTION_INTERSTITIAL_ADS_INIT = 1026;
        public static final int ACTION_INTERSTITIAL_ADS_LOAD = 1027;
        public static final int ACTION_INTERSTITIAL_ADS_SHOW = 1028;
        public static final int ACTION_BANNER_ADS_INIT = 1029;
        public static final int ACTION_BANNER_ADS_LOAD50 = 1030;
        public static final int ACTION_BANNER_ADS_LOAD250 = 1031;
        public static final int ACTION_BANNER_ADS_CLOSE = 1032;
        /**
         * Handled on the background thread by LudoAnalytics.MSDKEventReport, not forwarded.
         */
        public static final int ACTION_MSDK_EVENT_REPORT = 1033;
    }

    /**
     * GL view built in onCreateView; passed with each unlock request made in onPause and onStop.
     */
    private Cocos2dxGLSurfaceView mGlView;
    /**
     * Created in onCreate only for the task-root instance, which is why onPause and onStop check
     * it for null before use.
     */
    private UiThreadUnLock mUiThreadLock;

    /**
     * Placement ids read on the main thread when the matching init action runs; BANNER_ADS_ID goes
     * to the 50-high banner and BANNER_ADS_ID2 to the 250-high rectangle.
     */
    private static String REWARDED_ADS_ID = "YOUR_REWARDED_PLACEMENT_ID";
    private static String INTERSTITIAL_ADS_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static String BANNER_ADS_ID = "YOUR_BANNER_PLACEMENT_ID";
    private static String BANNER_ADS_ID2 = "YOUR_BANNER_PLACEMENT_ID_2";

    /**
     * Ad controllers created when the class loads and shared by every instance. Each must be
     * initialized through its init action before load or show; onDestroy destroys all four.
     */
    private static FacebookAds facebookAds = new FacebookAds();
    private static InterstitialAds interstitialAds = new InterstitialAds();
    private static BannerAds bannerAds50 = new BannerAds(AdSize.BANNER_HEIGHT_50);
    private static BannerAds bannerAds250 = new BannerAds(AdSize.RECTANGLE_HEIGHT_250);

    /**
     * Routes through the static CocosAct rather than this instance, so actions queued by SDK
     * callbacks reach the live activity's GL thread; when no instance is live the action is
     * dropped without running.
     */
    public void executeScriptInGLThread(Runnable action) {
        if (null != AppActivity.CocosAct)
            AppActivity.CocosAct.runOnGLThread(action);
    }

    /**
     * Lets only one instance run the game. A launch while CocosAct is set ends the process; a
     * non-root instance does the base setup and stops; the task-root instance becomes CocosAct,
     * starts the background queue with ACTION_INIT as its first message, covers the game view with
     * the splash layout and starts crash reporting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 重复启动检测
        if (null != AppActivity.CocosAct) {
            Log.e(TAG, " dunplicate activity detected ,exit processs");
            // Asks Cocos2dxHelper to terminate the process and returns before super.onCreate, so
            // this instance never gets the base activity setup.
            AppActivity.onExitGame();
            return;
        }

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 非root 应用，重新启动测试
        if (false == this.isTaskRoot() && null != AppActivity.CocosAct) {

            // 唤醒后台APP重入
            try {
                // Brings the running instance's task to the front and hands it this launch's
                // intent, so GetUnVarnishedInfo there reads the new data URI and JavaScript hears
                // about it through onNewIntent; any failure in these steps is ignored.
                ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
                am.moveTaskToFront(AppActivity.CocosAct.getTaskId(), 0);

                /**
                 * 通知后台实例，变更当前 intent
                 * */
                AppActivity.CocosAct.setIntent(getIntent());
                noticeVarnishedInfoRefresh();

            } catch(Exception e) {
            }
        }

        // The base activity setup runs for every instance that passed the duplicate check; only a
        // task-root instance goes on past the next check to become CocosAct.
        super.onCreate(savedInstanceState);
        // 非root 应用，结束
        if (false == this.isTaskRoot()) {

            return;
        }

        // CocosAct must be set before CreateThead and the ACTION_INIT post, because initSDK reads
        // it from the background thread.
        AppActivity.CocosAct = this;
        AppActivity.CreateThead();
        // ACTION_INIT is the first message in the background queue, and that queue runs its
        // messages one at a time in order, so initSDK finishes before any request posted after it
        // is handled.
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_INIT;
        AppActivity.mSubThreadHandler.sendMessage(message);

        // 加载设置的PNG启动画面
        AppActivity.splashView = LayoutInflater.from(this).inflate(R.layout.layout_splash, null);
        // Full-screen parameters so the splash covers the whole game view until CloseSplashScreen
        // removes it.
        RelativeLayout.LayoutParams splashLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        AppActivity.this.addContentView(AppActivity.splashView, splashLayoutParams);

        // Created only here, after the root check; non-root instances keep a null helper.
        AppActivity.this.mUiThreadLock = new UiThreadUnLock();
        CrashReport.setServerUrl("https://android.crashsight.wetest.net/pb/async");

        CrashReport.initCrashReport(AppActivity.CocosAct.getApplicationContext(),"YOUR_CRASHSIGHT_APP_ID",false);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        // Asks for RGB565 colour with no alpha channel, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        Global.g().initJSB(this, this);
        // Kept so onPause and onStop can pass the view to the unlock helper.
        AppActivity.this.mGlView = view;

        return view;
    }

    /**
     * Forwarded by the background handler to MyHandler, because removing the splash view has to
     * happen on the main thread.
     */
    public static void CloseSplashScreen () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_CLOSE_SPLASH_SCREEN;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread, where m_Prepare_FBLogin sets the channel and asks for email
     * and friend permissions; the login result reaches JavaScript through OniTopLogin.
     */
    public static void Prepare_FBLogin () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_FB_LOGIN;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread, where m_Prepare_GuestLogin starts a login without permissions;
     * the result reaches JavaScript through OniTopLogin.
     */
    public static void Prepare_GuestLogin () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_GUEST_LOGIN;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread, where m_Prepare_GoogleLogin starts a login without
     * permissions; the result reaches JavaScript through OniTopLogin.
     */
    public static void Prepare_GoogleLogin () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_GOOGLE_LOGIN;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread; the bind result reaches JavaScript through OnBind_FBAccount.
     */
    public static void Bind_FBAccount () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_BIND_FB_ACCOUNT;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * The channel string travels in the bundle to m_QuickLogin on the main thread. Only
     * "Facebook", "Guest" and "Google" have a full-login fallback there when the quick login
     * fails; any other channel then gets no answer.
     */
    public static void QuickLogin (String channel) {
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_QUICK_LOGIN;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread; the logout code reaches JavaScript through OniTopLogout.
     */
    public static void LoginOut () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_LOGOUT;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread, where the invite is always sent on the "Facebook" channel; the
     * result code reaches JavaScript through onInviteFriend.
     */
    public static void InviteFriend (String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_INVITE_FRIEND;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * channel indexes shareChannelId and must be 0 to 3; a value outside that range throws when
     * m_ShareFriend reads the array on the main thread. type and the text and path fields go into
     * IMSDKFriendReqInfo unchanged.
     */
    public static void ShareFriend (int channel, int type, String title, String content, String link, String imagePath, String thumbPath) {
        Bundle bundle = new Bundle();
        bundle.putInt("channel", channel);
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("link", link);
        bundle.putString("imagePath", imagePath);
        bundle.putString("thumbPath", thumbPath);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_SHARE_FRIEND;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Runs on the background thread; the friend list reaches JavaScript through onShareFriend.
     */
    public static void GetFriendsList () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_GET_FRIEND_LIST;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Payment setup is not forwarded: m_MidasInit runs on the background thread, while MidasPay
     * later runs on the main thread.
     */
    public static void MidasInit (String offerId, String openId, String openKey, String sessionId, String sessionType, String zoneId, String pf, String pfKey, boolean isSandboxie) {
        Bundle bundle = new Bundle();
        bundle.putString("offerId", offerId);
        bundle.putString("openId", openId);
        bundle.putString("openKey", openKey);
        bundle.putString("sessionId", sessionId);
        bundle.putString("sessionType", sessionType);
        bundle.putString("zoneId", zoneId);
        bundle.putString("pf", pf);
        bundle.putString("pfKey", pfKey);
        bundle.putBoolean("isSandboxie", isSandboxie);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_MIDAS_INIT;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * productIds is one string of ids joined by "&", split apart in m_GetMidasItemInfo on the
     * background thread.
     */
    public static void GetMidasPayInfo(String productIds) {
        Bundle bundle = new Bundle();
        bundle.putString("productIDs", productIds);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_GET_MIDAS_PAY_INFO;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread, where m_MidasPay builds the goods request; the result code
     * reaches JavaScript through OnMidasPay.
     */
    public static void MidasPay (String offerId, String openId, String openKey, String sessionId, String sessionType, String zoneId, String pf, String pfKey, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("offerId", offerId);
        bundle.putString("openId", openId);
        bundle.putString("openKey", openKey);
        bundle.putString("sessionId", sessionId);
        bundle.putString("sessionType", sessionType);
        bundle.putString("zoneId", zoneId);
        bundle.putString("pf", pf);
        bundle.putString("pfKey", pfKey);
        bundle.putString("productId", productId);

        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_MIDAS_PAY;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * jsonStr is passed on unparsed; the event is recorded on the background thread.
     */
    public static void EventTracking(String eventToken, String jsonStr) {
        Log.d(TAG, "Android Start EventTracking:eventToken:" + eventToken);
        Bundle bundle = new Bundle();
        bundle.putString("eventToken", eventToken);
        bundle.putString("jsonStr", jsonStr);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_EVENT_TRACK;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /*同步拉取一次公告
    *@param type 0 无效，1 系统公告, 2游戏或活动公告, 4 登录公告, 255 全部公告
    *@param region  0 全部区
    */
    public static void LoadNoticeData (int type, int region) {
        // Forwarded to the main thread, which calls m_LoadNoticeData with these two values; the
        // notices come back through onLoadNoticeData.
        Bundle bundle = new Bundle();
        bundle.putInt("noticeType", type);
        bundle.putInt("region", region);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_LOAD_NOTICE_DATA;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * pushInfo is a JSON array parsed in m_AddLocalPush on the background thread; each entry
     * carries title, content and fireTime, the last in epoch milliseconds as compared with
     * System.currentTimeMillis.
     */
    public static void AddLocalPush (String pushInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("pushInfo", pushInfo);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_ADD_LOCAL_PUSH;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Cancels every local notification through NotificationUtil on the background thread.
     */
    public static void CleanLocalPush () {
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_CLEAN_LOCAL_PUSH;
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * offset 0 opens a web view sized to the full physical screen; any other value leaves the web
     * view's own position and opens it with the second openURL flag set. param is appended to url
     * when it is not empty.
     */
    public static void OpenWithWebview (String url, String param, int offset) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("param", param);
        bundle.putInt("offset", offset);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_OPEN_WITH_WEBVIEW;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Recorded on the background thread with CocosAct as the context.
     */
    public static void SetScreenName (String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screenName", screenName);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_SET_FIREBASE_SCREEN_NAME;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * The value is stored under the fixed property name "login_type", the same property the login
     * paths set.
     */
    public static void SetUserProperty (String userProperty) {
        Bundle bundle = new Bundle();
        bundle.putString("userProperty", userProperty);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_EVENT_TRACKING_SET_USER_PROPERTY;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }

    /**
     * Forwarded to the main thread, where CheckApkExist.OpenGoogleStore runs with CocosAct.
     */
    public static void OpenGoogleStore () {
        Log.e("jdoe","jdoe1112OpenGoogleStore");
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_OPEN_GOOGLE_STORE;
        AppActivity.mSubThreadHandler.sendMessage(message);

    }

    /**
     * channels and params are passed as plain strings to LudoAnalytics.MSDKEventReport on the
     * background thread.
     */
    public static void MSDKEventReport (String eventName, String channels, String params) {
        Log.e("AppActivity","AppActivity MSDKEventReport:eventName" + eventName + " channels:" + channels);

        Bundle bundle = new Bundle();
        bundle.putString("eventName", eventName);
        bundle.putString("channels", channels);
        bundle.putString("params", params);
        Message message = AppActivity.mSubThreadHandler.obtainMessage();
        message.what = MessageActionID.ACTION_MSDK_EVENT_REPORT;
        message.setData(bundle);
        AppActivity.mSubThreadHandler.sendMessage(message);
    }
    /**
     * Runs on the calling thread and reads the intent currently set on CocosAct, which onNewIntent
     * and a non-root relaunch replace. Returns "" when the intent carries no data URI; when the
     * URI has no query part, Uri.getQuery yields null.
     */
    public static String GetUnVarnishedInfo () {
        String ret = "";
        Intent launchIntent = AppActivity.CocosAct.getIntent();
        Uri uri  = launchIntent.getData();
        if (null != uri) {
            ret = uri.getQuery();
        }
        return ret;
    }

    /**
     * Returns a fixed string without asking any SDK; initSDK requests the token separately through
     * LudoAnalytics.GetDeviceToken.
     */
    public static String GetDeviceToken() {
        Log.e("Firebase","LudoAnalytices GetDeviceToken deviceToken:test");
        return "test";
    }

    public static String GetAndroidVersion() {
        Log.e("AppActivity","AppActivity GetAndroidVersion:" + Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE;
    }

    /**
     * API 23 and later use the all-networks check; every older level, Lollipop included, uses the
     * per-type check.
     */
    public static  boolean CheckNetworkState(){
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = checkState_21orNew();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flag = checkState_21();
        } else {
            flag = checkState_21();
        }
        //返回
        return flag;
    }

    // 检测Android版本<6.0的联网
    private static boolean checkState_21(){
        // Connected means Wi-Fi or mobile data reports a connection; other network types are not
        // looked at.
        ConnectivityManager connectivityManager = (ConnectivityManager) CocosAct.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //获取wifi连接状态
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //获取mobile 数据连接状态
        boolean isWifi = wifiInfo.isConnected();
        boolean isMobile = mobileInfo.isConnected();
        return isWifi || isMobile;
    }
    /**
     * Reads "isfirstselect" from the private preferences file "is", defaulting to true when
     * absent. AdjustDate writes true on the first launch and SetFirstOpenMode writes false, so
     * this stays true until JavaScript calls SetFirstOpenMode.
     */
    public static boolean GetIsFirstOpenMode () {
        SharedPreferences sharedPreferences = CocosAct.getSharedPreferences("is", Context.MODE_PRIVATE);
        isFirstOpenMode = sharedPreferences.getBoolean("isfirstselect", true);
        return isFirstOpenMode;
    }
    //设置第一次进入
    public static void SetFirstOpenMode () {
        // apply updates the in-memory preferences at once and writes to disk later, so
        // GetIsFirstOpenMode sees false immediately.
        SharedPreferences sharedPreferences = CocosAct.getSharedPreferences("is", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isfirstselect", false);
        editor.apply();
    }
    // 检测Android版本>=6.0的联网，以最后一个网络的状态为准
    private  static boolean checkState_21orNew(){
        ConnectivityManager connectivityManager = (ConnectivityManager) CocosAct.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        NetworkInfo networkInfo = null;
        // The loop keeps only the last network's info. With networks [Wi-Fi disconnected, mobile
        // connected] the result is true, with that order reversed it is false, and an empty array
        // leaves networkInfo null and gives false.
        for (int i=0; i < networks.length; i++){
            networkInfo = connectivityManager.getNetworkInfo(networks[i]);
        }
        boolean flag = false;
        if (null != networkInfo) {
            flag = networkInfo.isConnected();
        }
        return flag;
    }
    /** 检测应用是否已安装 */
    public static boolean CheckAPPInstall(String pkgName) {
        // getContext comes from Cocos2dxActivity; CheckApkExist does the lookup.
        return CheckApkExist.checkApkExist(getContext(), pkgName);
    }

    public static String GetDeviceModel () {
        return Build.MODEL;
    }

    /**
     * Returns "" when the package manager cannot find this package.
     */
    public static String GetVersionName () {
        String verName = "";
        try {
            verName = AppActivity.CocosAct.getApplicationContext().getPackageManager().getPackageInfo(AppActivity.CocosAct.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Both permission paths in GetPermissions end in ITopManager.onGetPermissions; this one
     * answers the system request, which always uses REQUEST_READ_PHONE_STATE as its code. An empty
     * grantResults, as when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            boolean isPermit = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");var isPermit = " + isPermit + ";ITopManager.getInstance().onGetPermissions(isPermit);");
                }
            });
        }
    }

    public void getDeviceID() {
        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
    }
    /**
     * Builds the two-stage queue: mSubThreadHandler on a new HandlerThread receives every bridge
     * message, and mHandler on the main looper receives the forwarded ones. Called from onCreate;
     * each call replaces all three static fields.
     */
    private static void CreateThead () {

        mHandlerThread = new HandlerThread("handler_thread");
        mHandlerThread.start();
        Looper childLooper = mHandlerThread.getLooper();
        // Bound to the main looper, so forwarded actions run on the UI thread.
        mHandler = new MyHandler(Looper.getMainLooper());

        mSubThreadHandler = new Handler(childLooper) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(AppActivity.TAG, "mSubThreadHandler handleMessage thread:" + Thread.currentThread());
                // Falls back to an empty bundle so the getString and getInt calls below have a
                // bundle to read; absent keys give null or 0.
                Bundle bundle = new Bundle();
                if (null != msg.getData()) {
                    bundle = msg.getData();
                }

                // Cases listed after default still match by value; default only catches codes with
                // no case anywhere in this switch, such as ACTION_UI_INIT and
                // ACTION_ADS_REQUEST_REWARD, and forwards them too.
                switch (msg.what) {
                    case MessageActionID.ACTION_INIT:
                        AppActivity.initSDK();
                        break;
                    case MessageActionID.ACTION_MIDAS_INIT:
                        AppActivity.m_MidasInit(bundle.getString("offerId"), bundle.getString("openId"), bundle.getString("openKey"), bundle.getString("sessionId"), bundle.getString("sessionType"), bundle.getString("zoneId"), bundle.getString("pf"), bundle.getString("pfKey"), bundle.getBoolean("isSandboxie"));
                        break;
                    // 其余消息转交主线程处理
                    case MessageActionID.ACTION_FB_LOGIN:
                    case MessageActionID.ACTION_GUEST_LOGIN:
                    case MessageActionID.ACTION_BIND_FB_ACCOUNT:
                    case MessageActionID.ACTION_QUICK_LOGIN:
                    case MessageActionID.ACTION_LOGOUT:
                    case MessageActionID.ACTION_INVITE_FRIEND:
                    case MessageActionID.ACTION_SHARE_FRIEND:
                    case MessageActionID.ACTION_MIDAS_PAY:
                    case MessageActionID.ACTION_LOAD_NOTICE_DATA:
                    case MessageActionID.ACTION_OPEN_WITH_WEBVIEW:
                    case MessageActionID.ACTION_CLOSE_SPLASH_SCREEN:
                    case MessageActionID.ACTION_OPEN_GOOGLE_STORE:
                    case MessageActionID.ACTION_GOOGLE_LOGIN:
                    case MessageActionID.ACTION_ADS_INIT:
                    case MessageActionID.ACTION_ADS_REWARD_LOAD:
                    case MessageActionID.ACTION_ADS_REWARD_SEND:
                    case MessageActionID.ACTION_INTERSTITIAL_ADS_INIT:
                    case MessageActionID.ACTION_INTERSTITIAL_ADS_LOAD:
                    case MessageActionID.ACTION_INTERSTITIAL_ADS_SHOW:
                    case MessageActionID.ACTION_BANNER_ADS_INIT:
                    case MessageActionID.ACTION_BANNER_ADS_LOAD50:
                    case MessageActionID.ACTION_BANNER_ADS_LOAD250:
                    case MessageActionID.ACTION_BANNER_ADS_CLOSE:
                    default:
                        // A fresh Message is taken from mHandler so that its target is the
                        // main-thread handler; the message being handled belongs to this handler.
                        // The bundle is passed across as it is.
                        Message uiMsg = AppActivity.mHandler.obtainMessage();
                        uiMsg.what = msg.what;
                        uiMsg.setData(msg.getData());
                        AppActivity.mHandler.sendMessage(uiMsg);
                        break;

                    case MessageActionID.ACTION_EVENT_TRACK:
                        AppActivity.m_EventTracking (bundle.getString("eventToken"), bundle.getString("jsonStr"));
                        break;
                    case MessageActionID.ACTION_GET_MIDAS_PAY_INFO:
                        AppActivity.m_GetMidasItemInfo(bundle.getString("productIDs"));
                        break;
                    case MessageActionID.ACTION_ADD_LOCAL_PUSH:
                        AppActivity.m_AddLocalPush(bundle.getString("pushInfo"));
                        break;
                    case MessageActionID.ACTION_CLEAN_LOCAL_PUSH:
                        AppActivity.m_CleanLocalPush();
                        break;
                    case MessageActionID.ACTION_GET_FRIEND_LIST:
                        AppActivity.m_GetFriendsList();
                        break;
                    // Analytics calls run directly here on the background thread instead of being
                    // forwarded.
                    case MessageActionID.ACTION_MSDK_EVENT_REPORT:
                        LudoAnalytics.MSDKEventReport(bundle.getString("eventName"), bundle.getString("channels"), bundle.getString("params"));
                        break;
                    case MessageActionID.ACTION_SET_FIREBASE_SCREEN_NAME:
                        LudoAnalytics.FirebaseSetScreenName (CocosAct, bundle.getString("screenName"));
                        break;
                    case MessageActionID.ACTION_EVENT_TRACKING_SET_USER_PROPERTY:
                        LudoAnalytics.FirebaseUserProperty(CocosAct, "login_type", bundle.getString("userProperty"));
                        break;
                }

            }
        };
    }

    /**
     * Runs on the background thread as the first queued message. Each module is initialized before
     * its channel is set, and push registers only after its channel is chosen; the friend channel
     * ends as "Facebook". AdjustDate then records the app-open event and first-launch flags before
     * the Facebook SDK and the remaining analytics start.
     */
    private static void initSDK() {

        Log.d(TAG, "initSDK: ");
        IMSDKLogin.initialize(AppActivity.CocosAct);
        // 初始化好友模块
        IMSDKFriend.initialize(AppActivity.CocosAct);
        // 初始化push
        IMSDKPush.initialize(AppActivity.CocosAct);
        // 设置push渠道
        IMSDKPush.setChannel("Firebase");
        // 注册push
        IMSDKPush.registerPush(imsdkPushRegisterListener);
        // 初始化notice
        IMSDKNotice.initialize(AppActivity.CocosAct);
        // 设置notice渠道
        IMSDKNotice.setChannel("imsdk");

        // 好友模块
        IMSDKFriend.initialize(AppActivity.CocosAct);
        // 设置好友模块渠道为Facebook
        IMSDKFriend.setChannel("Facebook");

        LudoAnalytics.MSDKInitAnalytics(AppActivity.CocosAct);
        AppActivity.AdjustDate ();
        FacebookSdk.sdkInitialize(CocosAct);
        LudoAnalytics.GetDeviceToken();
        LudoAnalytics.FirstReport(CocosAct);
    }

    /**
     * A failed setChannel is only logged and the login still starts. Email and friend-list
     * permissions select the permission-taking login call in StartLogin.
     */
    private static void m_Prepare_FBLogin() {
        boolean isLogFB = IMSDKLogin.setChannel("Facebook");
        if(!isLogFB) {
            Log.e(TAG, "Set 'Facebook' channel failed ,please check your code!");
        }
        LudoAnalytics.FirebaseUserProperty(CocosAct, "login_type", "Facebook");
        List<String> permissionFB = new ArrayList<String>();
        /**申请用户的权限*/
        permissionFB.add("email"); //用户邮箱
        permissionFB.add("user_friends"); //用户好友
        StartLogin (permissionFB);
    }

    /**
     * Passing null makes StartLogin use the login call without permissions.
     */
    private static void m_Prepare_GuestLogin() {
        boolean isLogGuest = IMSDKLogin.setChannel("Guest");
        if(!isLogGuest) {
            Log.e(TAG, "Set 'Guest' channel failed ,please check your code!");
        }
        LudoAnalytics.FirebaseUserProperty(CocosAct, "login_type", "Guest");
        StartLogin (null);
    }

    /**
     * Same flow as the guest login on the "Google" channel: no permissions are asked for, so
     * StartLogin takes the plain login call.
     */
    private static void m_Prepare_GoogleLogin() {
        Log.d(TAG, "Android Start google Login!!!!!!!!!!!!");
        boolean isLogG = IMSDKLogin.setChannel("Google");
        if(!isLogG) {
            Log.e(TAG, "Set 'Google' channel failed ,please check your code!");
        }
        LudoAnalytics.FirebaseUserProperty(CocosAct, "login_type", "Google");
        StartLogin (null);
    }

    // 转义后拼入 JS 字符串字面量
    private static String escapeJsString(String value) {
        // A null input stays null, and the string concatenation at each call site then writes the
        // letters null between the quotes, so JavaScript receives the text "null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; escaping quotes first would let the later backslash pass
        // double the backslash just added, turning a"b into a\\"b and ending the literal early.
        // Example: a"b\c becomes a\"b\\c. U+2028 and U+2029 are escaped because older JavaScript
        // engines treat them as line ends inside string literals.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Binds a Facebook account to the current login. JavaScript receives a seven-element array:
     * IMSDK code, message, third-party code, openId, innerToken, nickname and portrait; the
     * trailing comma before ] adds no element in JavaScript. The IMSDK code is also passed on its
     * own as the first argument.
     */
    private static void m_Bind_FBAccount() {
        IMSDKLogin.bind("Facebook", new IMSDKResultListener<IMSDKLoginResult>() {

            @Override
            public void onResult(final IMSDKLoginResult imsdkLoginResult) {
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");var bindArgs = ["
                                + imsdkLoginResult.imsdkRetCode
                                + ",\"" + escapeJsString(imsdkLoginResult.imsdkRetMsg)
                                + "\"," + imsdkLoginResult.thirdRetCode
                                + ",\"" + escapeJsString(imsdkLoginResult.openId)
                                + "\",\"" + escapeJsString(imsdkLoginResult.innerToken)
                                + "\",\"" + escapeJsString(imsdkLoginResult.guidUserNick)
                                + "\",\"" + escapeJsString(imsdkLoginResult.guidUserPortrait)
                                + "\",];"
                                + "ITopManager.getInstance().OnBind_FBAccount("+imsdkLoginResult.imsdkRetCode+",bindArgs);");
                    }
                });
            }
        });
    }

    /**
     * Picks the login call by permissions: null or an empty list uses the plain login, any other
     * list asks for those permissions. Both branches send the same five-element array [code,
     * openId, innerToken, nickname, portrait] to OniTopLogin on the GL thread, with the string
     * fields escaped.
     */
    private static void StartLogin(List<String> permissionFB)
    {

        if (permissionFB == null || permissionFB.size() == 0) {
            IMSDKLogin.login(new IMSDKResultListener<IMSDKLoginResult>() {

                @Override
                public void onResult(final IMSDKLoginResult imsdkLoginResult) {
                    Log.d(TAG, "IMSDKLogin.login Result: " + imsdkLoginResult);
                    AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Start Android To JS !!!!!");
                            Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");var loginArgs = ["
                                    + imsdkLoginResult.imsdkRetCode
                                    + ",\"" + escapeJsString(imsdkLoginResult.openId)
                                    + "\",\"" + escapeJsString(imsdkLoginResult.innerToken)
                                    + "\",\"" + escapeJsString(imsdkLoginResult.guidUserNick)
                                    + "\",\"" + escapeJsString(imsdkLoginResult.guidUserPortrait)
                                    + "\"];console.log(\"AppActivity:LoginEnd Result:\"+loginArgs);"
                                    + "ITopManager.getInstance().OniTopLogin("+ imsdkLoginResult.imsdkRetCode + ",loginArgs);");
                        }
                    });
                }
            });
        } else {
            IMSDKLogin.login(permissionFB, new IMSDKResultListener<IMSDKLoginResult>() {

                @Override
                public void onResult(final IMSDKLoginResult imsdkLoginResult) {
                    Log.d(TAG, "IMSDKLogin.login Result: " + imsdkLoginResult);
                    AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");var loginArgs = ["
                                    + imsdkLoginResult.imsdkRetCode
                                    + ",\"" + escapeJsString(imsdkLoginResult.openId)
                                    + "\",\"" + escapeJsString(imsdkLoginResult.innerToken)
                                    + "\",\"" + escapeJsString(imsdkLoginResult.guidUserNick)
                                    + "\",\"" + escapeJsString(imsdkLoginResult.guidUserPortrait)
                                    + "\"];console.log(\"AppActivity:LoginEnd Result:\"+loginArgs);"
                                    + "ITopManager.getInstance().OniTopLogin("+ imsdkLoginResult.imsdkRetCode + ",loginArgs);");
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks for the Facebook friend list with the fixed arguments 1, 10, 1 and an empty string. The
     * result's toString text is inserted into the script unescaped as the argument of
     * onShareFriend, so it has to read as a JavaScript expression.
     */
    private static void m_GetFriendsList() {
        IMSDKFriend.getFriendList("Facebook", 1, 10, 1, "", new IMSDKResultListener<IMSDKFriendListResult>() {

            @Override
            public void onResult(final IMSDKFriendListResult imsdkFriendListResult) {
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");ITopManager.getInstance().onShareFriend("+imsdkFriendListResult.toString()+");");
                    }
                });
            }
        });
    }

    /**
     * Tries a quick login on the given channel. imsdkRetCode 1 counts as success and is reported
     * to OniTopLogin; any other code logs out and posts the matching full login, which runs as a
     * new message after this one. For a channel other than "Facebook", "Guest" or "Google", a
     * failed quick login sends nothing to JavaScript.
     */
    private static void m_QuickLogin(final String channel) {
        LudoAnalytics.FirebaseUserProperty(CocosAct, "login_type", channel);
        IMSDKLogin.setChannel(channel);
        IMSDKLogin.quickLogin(new IMSDKResultListener<IMSDKLoginResult>() {

            @Override
            public void onResult(final IMSDKLoginResult imsdkLoginResult) {
                if (1 != imsdkLoginResult.imsdkRetCode )
                {
                    // The logout result is ignored; the full login is posted at once without
                    // waiting for it.
                    IMSDKLogin.logout(new IMSDKResultListener<IMSDKResult>() {

                        @Override
                        public void onResult(IMSDKResult result) {
                        }
                    });

                    if(channel.equals ("Facebook")) {
                        AppActivity.Prepare_FBLogin();
                    } else if(channel.equals ("Guest")) {
                        AppActivity.Prepare_GuestLogin();
                    } else if(channel.equals ("Google")) {
                        AppActivity.Prepare_GoogleLogin();
                    }
                    return;
                }
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");var loginArgs = ["
                                + imsdkLoginResult.imsdkRetCode
                                + ",\"" + escapeJsString(imsdkLoginResult.openId)
                                + "\",\"" + escapeJsString(imsdkLoginResult.innerToken)
                                + "\",\"" + escapeJsString(imsdkLoginResult.guidUserNick)
                                + "\",\"" + escapeJsString(imsdkLoginResult.guidUserPortrait)
                                +"\"];"
                                + "ITopManager.getInstance().OniTopLogin("+ imsdkLoginResult.imsdkRetCode + ",loginArgs);");
                    }
                });
            }
        });
    }

    /**
     * Reports only the IMSDK return code, through OniTopLogout on the GL thread.
     */
    private static void m_LoginOut() {
        IMSDKLogin.logout(new IMSDKResultListener<IMSDKResult>() {

            @Override
            public void onResult(final IMSDKResult imsdkResult) {
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                                + "ITopManager.getInstance().OniTopLogout("+imsdkResult.imsdkRetCode+");");
                    }
                });
            }
        });
    }


    /**
     * Always sets the channel to "Facebook" and sends a type 1 request with the given title and
     * content and an empty link and empty media paths.
     */
    private static void m_InviteFriend (String title, String content) {
        // 设置channel
        IMSDKFriend.setChannel("Facebook");
        IMSDKFriendReqInfo info = new IMSDKFriendReqInfo();
        info.type = 1;
        info.title = title;
        info.content = content;
        info.link = "";
        info.imagePath = "";
        info.thumbPath = "";
        // 请求邀请好友接口
        IMSDKFriend.invite(info, new IMSDKResultListener<IMSDKResult>() {

            @Override
            public void onResult(final IMSDKResult imsdkResult) {
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {

                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                            + "ITopManager.getInstance().onInviteFriend("+imsdkResult.imsdkRetCode+");");
                    }
                });
            }
        });
    }

    /**
     * Sets the channel from shareChannelId. Index 2 sends the request with
     * IMSDKFriend.sendMessage, every other index with IMSDKFriend.share. Either way only the IMSDK
     * return code goes to onShareFriend.
     */
    private static void m_ShareFriend (int channelIndex, int type, String title, String content, String link, String imagePath, String thumbPath) {


        //设置渠道
        IMSDKFriend.setChannel(shareChannelId[channelIndex]);
        IMSDKFriendReqInfo info = new IMSDKFriendReqInfo();
        info.type = type;
        info.title = title;
        info.content = content;
        info.link = link;
        info.imagePath = imagePath;
        info.thumbPath = thumbPath;

        if (channelIndex == 2) {
            IMSDKFriend.sendMessage(info, new IMSDKResultListener<IMSDKResult>() {

                @Override
                public void onResult(final IMSDKResult imsdkResult) {
                    AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {

                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                                    + "ITopManager.getInstance().onShareFriend(" + imsdkResult.imsdkRetCode + ");");
                        }
                    });
                }
            });
        } else {
            IMSDKFriend.share(info, new IMSDKResultListener<IMSDKResult>() {

                @Override
                public void onResult(final IMSDKResult imsdkResult) {
                    AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {

                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                                + "ITopManager.getInstance().onShareFriend("+imsdkResult.imsdkRetCode+");");
                        }
                    });
                }
            });
        }

    }

    /**
     * Points the payment API at the fixed "singapore" data centre and "release" environment with
     * logging on, then initializes it with the session fields. Each update callback sends its code
     * to OnMidasInitCallBack on the GL thread.
     */
    private static void m_MidasInit(String offerId, String openId, String openKey, String sessionId, String sessionType, String zoneId, String pf, String pfKey, boolean isSandboxie) {
        CTIPayAPI.singleton().setReleaseIDC("singapore");
        CTIPayAPI.singleton().setEnv("release");
        CTIPayAPI.singleton().setLogEnable(true);
        CTIGameRequest request = new CTIGameRequest();
        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        CTIPayAPI.singleton().init(CocosAct, request, new ICTIPayUpdateCallBack() {
            @Override
            public void onUpdate(final int retCode, String message) {
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");ITopManager.getInstance().OnMidasInitCallBack("
                                + retCode
                                + ");");
                    }
                });
            }
        });
    }

    /**
     * Splits the "&"-joined ids and maps each to "inapp": "gold_1&gold_2" gives the keys gold_1
     * and gold_2, and a repeated id collapses into one key. The product-info reply is inserted
     * into the script unescaped as the argument of OnGetMidasPayInfo, so it has to be a JavaScript
     * expression such as JSON text.
     */
    private static void m_GetMidasItemInfo(String productIds) {
        HashMap<String, String> productids = new HashMap<String, String>();
        String[] payIdArray = productIds.split("&");
        for (int i = 0; i < payIdArray.length; i++) {
            productids.put(payIdArray[i], "inapp");
        }
        CTIPayAPI.singleton().getProductInfo("gwallet", productids, new ICTIProductInfoCallback() {
            @Override
            public void onProductInfoResp(final String productInfo) {
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");ITopManager.getInstance().OnGetMidasPayInfo("
                                + productInfo
                                + ");");
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. Builds a goods request for one product with the fixed channel
     * "gwallet", country "US" and currency "USD". The result code goes to OnMidasPay; the
     * need-login callback sends nothing to JavaScript.
     */
    public static void m_MidasPay(String offerId, String openId, String openKey, String sessionId, String sessionType, String zoneId, String pf, String pfKey, String productid) {
        CTIGoodsRequest request = new CTIGoodsRequest();
        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        request.mpInfo.productid = productid;
        request.mpInfo.payChannel = "gwallet";
        request.country = "US";
        request.currency_type = "USD";
        CTIPayAPI.singleton().pay(CocosAct, request, new ICTICallBack() {
            @Override
            public void CentauriPayCallBack(final CTIResponse midasResponse) {
                Log.d(TAG, "AppActivity :MidasPay MidasPayCallBack:" + midasResponse.getResultCode() + " resultMsg:" + midasResponse.getResultMsg());
                AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");ITopManager.getInstance().OnMidasPay("
                                + midasResponse.getResultCode()
                                + ");");
                    }
                });
            }

            @Override
            public void CentauriPayNeedLogin() {
            }
        });
    }

    private static void initUISDK() {
    }


    /**
     * Loads notices for this app's version name in "en-GB" for the given region and type, with 0
     * and false as the two other fixed arguments. The notice list is serialized with Gson so it
     * can be placed in the script as a literal next to the return code and count; the trailing
     * comma in that object literal is allowed in JavaScript.
     */
    private static void m_LoadNoticeData(int noticeType, int region) {
        Log.e(TAG, "AppActivity:m_LoadNoticeData noticeType = " + noticeType);
        Log.e(TAG, "AppActivity:m_LoadNoticeData region = " + region);
        IMSDKNotice.loadNoticeData ( AppActivity.GetVersionName(),
                "en-GB",
                region,
                0, false, noticeType,
                new IMSDKResultListener<IMSDKNoticeResult>() {
                    @Override
                    public void onResult(final IMSDKNoticeResult imsdkNoticeResult) {

                        final String  noticeList = new Gson().toJson(imsdkNoticeResult.noticesList);
                        Log.e(TAG, "AppActivity:m_LoadNoticeData:" + imsdkNoticeResult);
                        AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");" +
                                        "var noticeResult = {imsdkRetCode:" + imsdkNoticeResult.imsdkRetCode +
                                        ",noticesNum:" + imsdkNoticeResult.noticesNum +
                                        ",noticesList:" + noticeList +
                                        ",};" +
                                        "ITopManager.getInstance().onLoadNoticeData(noticeResult);");
                            }
                        });
                    }
                },
                null
        );
    }

    private static void m_CleanLocalPush () {
        NotificationUtil.cancelAll(AppActivity.CocosAct);
    }

    /**
     * Schedules one alarm-driven notification per entry whose fireTime is not earlier than now.
     * Kept entries get type numbers counting up from 1: with now 1000 and fire times 500, 2000 and
     * 3000, the first is skipped and the others get types 1 and 2. Each notification opens the
     * running activity's class and shows the launcher icon.
     */
    private static void m_AddLocalPush (String pushInfo) {

        // 解析notifyObject 数组
        List<NotifyObject> notifyList = new Gson().fromJson(pushInfo,
                new TypeToken<List<NotifyObject>>() {}.getType());

        // Read once so every entry is compared with the same instant.
        long currentTime = System.currentTimeMillis();
        int index = 1;

        for (int i = 0; i < notifyList.size(); ++i) {
            if (notifyList.get(i).fireTime < currentTime) {
                continue;
            }

            NotifyObject notifyObj = new NotifyObject();
            notifyObj.type = index++;
            notifyObj.title =  notifyList.get(i).title;
            Log.d(TAG, "AppActivity:m_AddLocalPush:title:" + notifyList.get(i).title );
            notifyObj.content = notifyList.get(i).content;
            Log.d(TAG, "AppActivity:m_AddLocalPush:content:" + notifyList.get(i).content );
            notifyObj.fireTime = notifyList.get(i).fireTime;
            Log.d(TAG, "AppActivity:m_AddLocalPush:firstTime:" + notifyList.get(i).fireTime );
            notifyObj.activityClass = AppActivity.CocosAct.getClass();
            notifyObj.subText = null;
            notifyObj.param = null;
            notifyObj.icon = R.mipmap.ic_launcher;
            NotificationUtil.notifyByAlarmByReceiver(AppActivity.CocosAct, notifyObj);
        }
    }

    /**
     * Records the custom_app_open event with the version name on every launch. On the first
     * launch, while "isfer" is still absent, it also sets "isfirstselect" to true and "isfer" to
     * false, so the block never runs again; the editor is applied only inside that branch.
     */
    private static void AdjustDate () {
        SharedPreferences sharedPreferences = CocosAct.getSharedPreferences("is", Context.MODE_PRIVATE);
        boolean isFirstReport = sharedPreferences.getBoolean("isfer", true);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        m_EventTracking ("custom_app_open", "{version_name:" + AppActivity.GetVersionName() + "}");
        if (isFirstReport) {
            editor.putBoolean("isfirstselect", true);
            editor.putBoolean("isfer", false);
            editor.apply();
        }
    }

    /**
     * Runs on the caller's thread, which is the background thread both from the queue and from
     * AdjustDate.
     */
    private static void m_EventTracking(String eventToken, String jsonStr) {
        Log.d(TAG, "Start EventTracking,token:" + eventToken);
        LudoAnalytics.FirebaseSetEvent(CocosAct, eventToken, jsonStr);
    }

    /**
     * Runs forwarded actions on the main looper. Messages that arrive while CocosAct is null are
     * dropped, and onDestroy also clears this handler's queue. ACTION_ADS_REQUEST_REWARD only
     * logs, and a code with no case does nothing.
     */
    private static class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "MyHandler");
            AppActivity activity = AppActivity.CocosAct;

            if (null != activity) {
                Bundle bundle = new Bundle();
                if (null != msg.getData()) {
                    bundle = msg.getData();
                }
                switch (msg.what) {
                    case MessageActionID.ACTION_UI_INIT:
                        AppActivity.initUISDK();
                        break;
                    case MessageActionID.ACTION_FB_LOGIN:
                        AppActivity.m_Prepare_FBLogin();
                        break;
                    case MessageActionID.ACTION_GUEST_LOGIN:
                        AppActivity.m_Prepare_GuestLogin();
                        break;
                    case MessageActionID.ACTION_BIND_FB_ACCOUNT:
                        AppActivity.m_Bind_FBAccount();
                        break;
                    case MessageActionID.ACTION_QUICK_LOGIN:
                        AppActivity.m_QuickLogin(bundle.getString("channel"));
                        break;
                    case MessageActionID.ACTION_LOGOUT:
                        AppActivity.m_LoginOut();
                        break;
                    case MessageActionID.ACTION_INVITE_FRIEND:
                        AppActivity.m_InviteFriend(bundle.getString("title"), bundle.getString("content"));
                        break;
                    case MessageActionID.ACTION_SHARE_FRIEND:
                        AppActivity.m_ShareFriend(bundle.getInt("channel") ,bundle.getInt("type"), bundle.getString("title"), bundle.getString("content"), bundle.getString("link"), bundle.getString("imagePath"), bundle.getString("thumbPath"));
                        break;
                    case MessageActionID.ACTION_MIDAS_PAY:
                        AppActivity.m_MidasPay(bundle.getString("offerId"), bundle.getString("openId"), bundle.getString("openKey"), bundle.getString("sessionId"), bundle.getString("sessionType"), bundle.getString("zoneId"), bundle.getString("pf"), bundle.getString("pfKey"), bundle.getString("productId"));
                        break;
                    case MessageActionID.ACTION_LOAD_NOTICE_DATA:
                        AppActivity.m_LoadNoticeData(bundle.getInt("noticeType"), bundle.getInt("region"));
                        break;
                    case MessageActionID.ACTION_OPEN_WITH_WEBVIEW:
                        // Passes the activity read at the top of this method, already checked for
                        // null.
                        AppActivity.openWithWebView(bundle.getString("url"), bundle.getString("param"), bundle.getInt("offset"), activity);
                        break;
                    case MessageActionID.ACTION_CLOSE_SPLASH_SCREEN:
                        AppActivity.m_CloseSplashScreen();
                        break;
                    case MessageActionID.ACTION_OPEN_GOOGLE_STORE:
                        Log.e("jdoe","CheckApkExist.OpenGoogleStore");
                        CheckApkExist.OpenGoogleStore(AppActivity.CocosAct);
                        break;
                    case MessageActionID.ACTION_GOOGLE_LOGIN:
                        AppActivity.m_Prepare_GoogleLogin();
                        break;

                    case MessageActionID.ACTION_ADS_REWARD_LOAD:
                        Log.e(TAG, "MyHandler loadRewardedVideoAd: " );
                        facebookAds.loadAds();
                        break;

                    case MessageActionID.ACTION_ADS_REWARD_SEND:
                        Log.e(TAG, "MyHandler onShowRewardedAds: " );
                        facebookAds.showAds();
                        break;
                    case MessageActionID.ACTION_ADS_REQUEST_REWARD:
                        Log.e(TAG, "MyHandler onRequestRewarded: " );

                        break;
                    case MessageActionID.ACTION_ADS_INIT:
                        Log.e(TAG, "MyHandler ACTION_ADS_INIT");
                        // Each ad object must get its placement id here before its load or show
                        // action runs; these actions reach this handler in the order JavaScript
                        // posted them.
                        facebookAds.initAds(AppActivity.CocosAct, REWARDED_ADS_ID);
                        break;
                    case MessageActionID.ACTION_INTERSTITIAL_ADS_INIT:
                        Log.e(TAG, "MyHandler ACTION_INTERSTITIAL_ADS_INIT");
                        interstitialAds.initAds(AppActivity.CocosAct, INTERSTITIAL_ADS_ID);
                        break;
                    case MessageActionID.ACTION_INTERSTITIAL_ADS_LOAD:
                        Log.e(TAG, "MyHandler ACTION_INTERSTITIAL_ADS_LOAD");
                        interstitialAds.loadAds();
                        break;
                    case MessageActionID.ACTION_INTERSTITIAL_ADS_SHOW:
                        Log.e(TAG, "MyHandler ACTION_INTERSTITIAL_ADS_SHOW");
                        interstitialAds.showAds();
                        break;
                    case MessageActionID.ACTION_BANNER_ADS_INIT:
                        Log.e(TAG, "MyHandler ACTION_BANNER_ADS_INIT");
                        // One init action sets up both banner sizes, and ACTION_BANNER_ADS_CLOSE
                        // likewise closes both.
                        bannerAds50.initAds(AppActivity.CocosAct, BANNER_ADS_ID);
                        bannerAds250.initAds(AppActivity.CocosAct, BANNER_ADS_ID2);
                        break;
                    case MessageActionID.ACTION_BANNER_ADS_LOAD50:
                        Log.e(TAG, "MyHandler ACTION_BANNER_ADS_LOAD50");
                        // adKey is the bundle key that onLoadBannerAd writes.
                        bannerAds50.loadAds(bundle.getString("adKey"));
                        break;
                    case MessageActionID.ACTION_BANNER_ADS_LOAD250:
                        Log.e(TAG, "MyHandler ACTION_BANNER_ADS_LOAD250");
                        bannerAds250.loadAds(bundle.getString("adKey"));
                        break;
                    case MessageActionID.ACTION_BANNER_ADS_CLOSE:
                        Log.e(TAG, "MyHandler ACTION_BANNER_ADS_CLOSE");
                        bannerAds50.closeAds();
                        bannerAds250.closeAds();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * When the permission is missing, the system request starts and the answer reaches JavaScript
     * later through onRequestPermissionsResult; when it is already granted, JavaScript is told
     * true at once. Either way the answer arrives on the GL thread.
     */
    public static void GetPermissions(String permission) {
        if (ContextCompat.checkSelfPermission(CocosAct, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CocosAct, new String[]{permission}, REQUEST_READ_PHONE_STATE);
        } else {
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");var isPermit = true;ITopManager.getInstance().onGetPermissions(isPermit);");
                }
            });
        }
    }

    /**
     * Runs on the main thread through ACTION_OPEN_WITH_WEBVIEW. A null activity returns before any
     * state changes.
     */
    public static void openWithWebView(String url, String param, int offset, Activity activity) {

        if (null == activity) {

            return;
        }
        // This flag makes onKeyDown treat the back key as closing the web view. Closing the web
        // view, or a failed setChannel, resets it to 0.
        currentWebViewState = CODE_WEBVIEW_OPEN;
        Log.d(TAG, "openWithWebView url:" + url);
        IMSDKWebView.initialize(activity);
        boolean isChannelSucceed = IMSDKWebView.setChannel("QQ");
        if (!isChannelSucceed) {
            currentWebViewState = 0;
            return;
        }
        // offset 0 sizes the web view to the display's real size, which includes the system bars;
        // a 1080 by 2400 display gives setPosition(0, 0, 1080, 2400).
        if (offset == 0) {
            WindowManager wm = (WindowManager) AppActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display dis = wm.getDefaultDisplay();
            Point point = new Point();
            dis.getRealSize(point);
            int width = point.x;
            int height = point.y;
            IMSDKWebView.setPosition(0, 0, width,height);
        }
        IMSDKWebView.getStatus(webViewStatusResult); //获取webview状态
        // Registered on every open so that webViewActionResult can close the view when the page
        // asks to close.
        IMSDKWebView.registerActionObserver(webViewActionResult);
        String requestParam = url;
        // Plain concatenation with no separator: url "page" and param "?id=7" give "page?id=7".
        if(!"".equals(param)){
            requestParam += param;
        }
        try {
            // The same options go to both openURL calls; only the second argument depends on
            // offset. An exception from building the options or from the SDK is logged.
            JSONObject options = new JSONObject();
            options.put("isneedticket", false);
            options.put("isx5work", false);
            Log.d(TAG, "openWithWebView2 url:" + url);
            if(offset!=0) {
                IMSDKWebView.openURL(requestParam, true, false, options.toString());
            }else {
                IMSDKWebView.openURL(requestParam, false, false, options.toString());
            }
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }
    }

    /**
     * Shared by webViewActionResult and jsCallNative; onKeyDown does the same two steps itself.
     */
    public static void closeWebView(){
        IMSDKWebView.close();
        currentWebViewState = 0;
    }

    /**
     * Only logs the script error; nothing is reported elsewhere.
     */
    public static void reportScriptException(String exceptionType ,String exceptionMessage,String callStack){
        Log.i(AppActivity.TAG, "reportScriptException" + exceptionType + exceptionMessage + callStack);
    }

    /**
     * Must run on the main thread, which is why CloseSplashScreen forwards it. The view is
     * detached from the parent that addContentView gave it.
     */
    public static void m_CloseSplashScreen() {
        if (null != AppActivity.splashView) {
            ViewGroup parent = (ViewGroup) AppActivity.splashView.getParent();
            parent.removeView(AppActivity.splashView);
            AppActivity.splashView = null;
        }
    }

    /**
     * Notifies JavaScript through the live instance's GL thread; skipped when no instance is live.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (null == AppActivity.CocosAct) {

            return;
        }
        Log.e(AppActivity.TAG, "AppActivity:onResume:CoocsAct");
        AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                    +"ITopManager.getInstance().onResume();");
            }
        });
    }

    /**
     * Posts the unlock request with 1000L and the GL view before telling JavaScript about the
     * pause; the request is skipped on an instance that never created mUiThreadLock.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != this.mUiThreadLock) {
            this.mUiThreadLock.postUnlockRequest(1000L, this.mGlView);
        }

        if (null == AppActivity.CocosAct) {

            return;
        }
        Log.e(AppActivity.TAG, "AppActivity:onPause:CoocsAct");
        AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                        +"ITopManager.getInstance().onPause();");
            }
        });
    }

    /**
     * Clears queued main-thread actions so they do not run during teardown. The static ad objects
     * are released here, and CocosAct is cleared so that a later launch in this process starts
     * again; the background thread is left as it is.
     */
    @Override
    protected void onDestroy() {
        if (null != AppActivity.mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        facebookAds.destroy();
        interstitialAds.destroy();
        bannerAds50.destroy();
        bannerAds250.destroy();
        if (AppActivity.CocosAct == this) {
            AppActivity.CocosAct = null;
        }
        Log.e(AppActivity.TAG, "AppActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Handles a relaunch into the running instance: stores the new intent on CocosAct so
     * GetUnVarnishedInfo reads its data URI, tells JavaScript through onNewIntent, and starts
     * reloading the rewarded and interstitial ads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "AppActivity onNewIntent~~############  getData() = " + intent.getData());

        AppActivity.CocosAct.setIntent(intent);
        AppActivity.noticeVarnishedInfoRefresh();
        facebookAds.loadAds();
        interstitialAds.loadAds();

    }

    /**
     * Tells JavaScript that the launch intent has changed so it can read it with
     * GetUnVarnishedInfo; does nothing when no instance is live.
     */
    public static void noticeVarnishedInfoRefresh () {
        if (null == AppActivity.CocosAct) {

            return;
        }
        Log.e(AppActivity.TAG, "AppActivity:noticeVarnishedInfoRefresh:CoocsAct");
        AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                        +"ITopManager.getInstance().onNewIntent();");
            }
        });

    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Repeats the unlock request made in onPause, after the base stop has run.
     */
    @Override
    protected void onStop() {

        super.onStop();
        if (null != this.mUiThreadLock) {
            this.mUiThreadLock.postUnlockRequest(1000L, this.mGlView);
        }
        Log.w(AppActivity.TAG, "## onStop finish ##");

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Called by onCreate when a second launch arrives while an instance is live.
     */
    public static void onExitGame()
    {

        Log.w(AppActivity.TAG, "## exit game ##");
        Cocos2dxHelper.terminateProcess();

    }


    /**
     * Sends the ad load result to JavaScript as [code, "message"] with the message escaped; any
     * exception while queuing it, as when CocosAct is null, is swallowed.
     */
    public static void loadAdsStatus(final FacebookAdResult adResult) {
        try {
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                            + "var ResultMsg = [" + adResult.getCode() + ", "
                            + "\"" + escapeJsString(adResult.getMessage()) + "\"];"
                            + "ITopManager.getInstance().onLoadAdsStatus(ResultMsg);");
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Goes through both queues; the rewarded ad is initialized on the main thread with
     * REWARDED_ADS_ID.
     */
    public static void initAds() {
        Log.e(AppActivity.TAG, "initAds: ");
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_ADS_INIT;
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * The key is stored under "loadID"; on the main thread facebookAds.loadAds runs.
     */
    public static void loadRewardedVideoAd(String key) {
        Log.e(AppActivity.TAG, "loadRewardedVideoAd: ");
        Bundle bundle = new Bundle();
        bundle.putString("loadID", key);
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_ADS_REWARD_LOAD;
        msg.setData(bundle);
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * The rewarded ad is shown on the main thread through facebookAds.showAds.
     */
    public static void onShowRewardedAds() {
        Log.e(AppActivity.TAG, "onShowRewardedAds: ");
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_ADS_REWARD_SEND;
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * isRewarded is written into the script as the literal true or false for onRewardedAdsClose.
     */
    public static void onRewardedAdsClose(final boolean isRewarded) {
        Log.e(AppActivity.TAG, "onRewardedAdsClose: ");
        try {
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                            + "ITopManager.getInstance().onRewardedAdsClose(" + isRewarded + ");");
                }
            });
        } catch (Exception e) {}
    }
    /**
     * The interstitial ad is initialized on the main thread with INTERSTITIAL_ADS_ID.
     */
    public static void initInterstitialAds() {
        Log.e(AppActivity.TAG, "initInterstitialAds: ");
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_INTERSTITIAL_ADS_INIT;
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * The key is stored under "loadID"; on the main thread interstitialAds.loadAds runs.
     */
    public static void onLoadInterstitialAd(String key) {
        Log.e(AppActivity.TAG, "onLoadInterstitialAd: ");
        Bundle bundle = new Bundle();
        bundle.putString("loadID", key);
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_INTERSTITIAL_ADS_LOAD;
        msg.setData(bundle);
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * Same [code, "message"] form as loadAdsStatus, sent to onLoadInterstitialAdRes; a failure
     * while queuing is swallowed.
     */
    public static void onLoadInterstitialAdRes(final FacebookAdResult adResult) {
        try {
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                            + "var ResultMsg = [" + adResult.getCode() + ", "
                            + "\"" + escapeJsString(adResult.getMessage()) + "\"];"
                            + "ITopManager.getInstance().onLoadInterstitialAdRes(ResultMsg);");
                }
            });
        } catch (Exception e) {}
    }

    /**
     * The interstitial ad is shown on the main thread through interstitialAds.showAds.
     */
    public static void onShowInterstitialAd() {
        Log.e(AppActivity.TAG, "onShowInterstitialAd: ");
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_INTERSTITIAL_ADS_SHOW;
        mSubThreadHandler.sendMessage(msg);
    }
    /**
     * Both banner objects are initialized on the main thread with their two placement ids.
     */
    public static void initBannerAds() {
        Log.e(AppActivity.TAG, "initBannerAds: ");
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_BANNER_ADS_INIT;
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * actionID is used directly as the message code, so it selects a handler case like any other
     * code; the two wrappers pass ACTION_BANNER_ADS_LOAD50 or ACTION_BANNER_ADS_LOAD250, which
     * reach the main thread and load the matching banner.
     */
    public static void onLoadBannerAd(String key, int actionID) {
        Log.e(AppActivity.TAG, "onLoadBannerAd: ");
        Bundle bundle = new Bundle();
        bundle.putString("adKey", key);
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = actionID;
        msg.setData(bundle);
        mSubThreadHandler.sendMessage(msg);
    }

    public static void onLoadBannerAd50(String key) {
        Log.e(AppActivity.TAG, "onLoadBannerAd50: ");
        onLoadBannerAd(key, MessageActionID.ACTION_BANNER_ADS_LOAD50);
    }

    public static void onLoadBannerAd250(String key) {
        Log.e(AppActivity.TAG, "onLoadBannerAd250: ");
        onLoadBannerAd(key, MessageActionID.ACTION_BANNER_ADS_LOAD250);
    }

    /**
     * Same [code, "message"] form as loadAdsStatus, sent to onLoadBannerAdRes; a failure while
     * queuing is swallowed.
     */
    public static void onLoadBannerAdRes(final FacebookAdResult adResult) {
        try {
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                            + "var ResultMsg = [" + adResult.getCode() + ", "
                            + "\"" + escapeJsString(adResult.getMessage()) + "\"];"
                            + "ITopManager.getInstance().onLoadBannerAdRes(ResultMsg);");
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Escapes the key and passes it to onShowBannerAdRes as a string literal.
     */
    public static void onShowBannerAdRes(final String key) {
        try {
            AppActivity.CocosAct.executeScriptInGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var ITopManager = __require(\"ITopManager\");"
                            + "ITopManager.getInstance().onShowBannerAdRes(\"" + escapeJsString(key) + "\");");
                }
            });
        } catch (Exception e) {}
    }

    /**
     * One close action closes both banner sizes on the main thread.
     */
    public static void onCloseBannerAd() {
        Log.e(AppActivity.TAG, "onCloseBannerAd: ");
        Message msg = mSubThreadHandler.obtainMessage();
        msg.what = MessageActionID.ACTION_BANNER_ADS_CLOSE;
        mSubThreadHandler.sendMessage(msg);
    }

    /**
     * IJavaScriptEngine entry: evaluates the script on the calling thread and returns evalString's
     * result.
     */
    @Override
    public int excuteScript(String script) {
        return Cocos2dxJavascriptJavaBridge.evalString(script);
    }

    /**
     * Queues the runnable on the GL thread only when CocosAct has a GL view; otherwise it is
     * dropped.
     */
    @Override
    public void queue(Runnable runnable) {
        if (AppActivity.CocosAct.getGLSurfaceView() != null) {
            AppActivity.CocosAct.executeScriptInGLThread(runnable);
        }
    }
    /**
     * While an IMSDK web view is open, the back key closes it and is consumed instead of reaching
     * the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && currentWebViewState == CODE_WEBVIEW_OPEN) {
            IMSDKWebView.close();
            currentWebViewState = 0;
            return true;
        }
        return super.onKeyDown(keyCode , event);
    }

    /**
     * Called from page script in the web view with a JSON object; only an "operate" value of
     * "closeWebView" has an effect, and other values are ignored. Malformed JSON or a missing
     * "operate" key makes the parse throw, and the message is logged.
     */
    @JavascriptInterface
    public void jsCallNative(String jsonStr) {
        IMLogger.d("jsCallNative  jsParamsJson = " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String action = jsonObject.getString("operate");
            if ("closeWebView".equals(action)) {
                closeWebView();
            }
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }
    }
}
