/*
 * Holds one shared instance that stores the application context and activity from the first init
 * call with a non-null context, plus, in JSB mode, a script engine. init loads the network tracker
 * only after the context is stored, and getAPNType reads that tracker's stored code.
 */
package com.tencent.qgame.apn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;

import com.tencent.qgame.IJavaScriptEngine;

/**
 * APN 上下文管理类
 * <p/>
 * 使用此类，需要调用 Global.g().init(context, glview)
 * 完成上下文的初始化，否则getApnType无法获得准确的信息
 */

public class Global {
    private Global() {
        mInit = false;
    }

    public boolean isJSBVersion() {
        return bJSBVersion;
    }

    public IJavaScriptEngine getJsEngine() {
        return jsEngine;
    }

    /**
     * JSB mode and the engine are set before init runs. If init already ran, a later call still
     * switches mode and engine but stores no new context.
     */
    public void initJSB(Context context, IJavaScriptEngine engine) {
        bJSBVersion = true;
        jsEngine = engine;
        init(context, null);
    }

    public static int getAPNType() {
        return NetworkTypeTranlate.g().getAPNType();
    }

    private boolean bJSBVersion = false;
    private IJavaScriptEngine jsEngine = null;

    public static Global g() {
        return instance;
    }

    public void init(final Context context, final GLSurfaceView glview) {
        if (context == null) {
            return;
        }

        // Later calls are ignored, so the first context passed in is the one kept.
        if (mInit) {
            return;
        }

        mInit = true;

        mApplicationContext = context.getApplicationContext();
        // The context must be an Activity, because it is cast here.
        mActivity = (Activity) context;
        mApplication = mActivity.getApplication();

        mPackageManager = mActivity.getPackageManager();

        // Loading the tracker here, after mApplicationContext is set, lets its constructor
        // register for connectivity broadcasts. If the tracker loads earlier, it has no context to
        // register with.
        NetworkTypeTranlate.g();
    }

    public Context getAppContext() {
        return mApplicationContext;
    }

    private static Context mApplicationContext;
    private static Activity mActivity;
    private static Application mApplication;

    private static Global instance = new Global();

    private boolean mInit;

    private static PackageManager mPackageManager;
}
