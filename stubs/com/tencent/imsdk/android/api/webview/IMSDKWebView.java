package com.tencent.imsdk.android.api.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

/**
 * Stand-in for the IMSDK web view (channel QQ): openURL adds an android WebView over the activity
 * given to initialize, at the setPosition rectangle (full size when none was set), javascript on,
 * that activity exposed to page script as "NativeBridge" (NativeBridge.jsCallNative(json)). Page
 * script window.close() tells the action observer stateCode 3; close() removes the view (from any
 * thread: it hops to the main looper).
 */
public class IMSDKWebView {
    private static Activity sActivity;
    private static String sChannel;
    private static int[] sPosition;
    private static IMSDKResultListener<IMSDKWebViewActionResult> sObserver;
    private static WebView sView;

    public static void initialize(Activity activity) {
        sActivity = activity;
        T.mGlobalActivityUpToDate = activity;
    }

    public static boolean setChannel(String channel) {
        sChannel = "QQ".equals(channel) ? channel : null;
        return sChannel != null;
    }

    public static void setPosition(int x, int y, int width, int height) {
        sPosition = new int[] {x, y, width, height};
    }

    public static void getStatus(IMSDKResultListener<IMSDKWebViewStatusResult> listener) {
        T.answer(listener, new IMSDKWebViewStatusResult(sActivity == null || sChannel == null ? 17 : 1));
    }

    public static void registerActionObserver(IMSDKResultListener<IMSDKWebViewActionResult> observer) {
        sObserver = observer;
    }

    /** The two flags and the options are not used here. */
    public static void openURL(String url, boolean flag1, boolean flag2, String jsonOptions) {
        if (sActivity == null || sChannel == null) {
            IMLogger.e("IMSDKWebView need initialize and setChannel");
            return;
        }
        close();
        FrameLayout.LayoutParams lp;
        if (sPosition == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp = new FrameLayout.LayoutParams(sPosition[2], sPosition[3]);
            lp.leftMargin = sPosition[0];
            lp.topMargin = sPosition[1];
        }
        sView = new WebView(sActivity);
        sView.getSettings().setJavaScriptEnabled(true);
        sView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        sView.addJavascriptInterface(sActivity, "NativeBridge");
        sView.setWebViewClient(new WebViewClient());
        sView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                if (sObserver != null) {
                    sObserver.onResult(new IMSDKWebViewActionResult(3));
                }
            }
        });
        sActivity.addContentView(sView, lp);
        sView.loadUrl(url);
    }

    public static void close() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(IMSDKWebView::close);
            return;
        }
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
            sView.destroy();
            sView = null;
        }
    }
}
