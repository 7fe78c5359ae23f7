/*
 * Keeps one help, Google game and AppsFlyer plug-in in static fields, each filled by its *Create
 * method, which a script must call before the other calls on that plug-in. RunGame sets host on
 * each launch and relaunch, and appsFlyerCreate and screenshot read it. PRINT appends the count of
 * an IMSDKHelpGetResult. screenshot draws the decor view into a bitmap of at least one pixel each
 * way.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.game.google.GoogleGame;
import com.tencent.imsdk.android.help.imsdk.IMSDKHelp;
import com.tencent.imsdk.android.stat.appsflyer.AppsFlyerStat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The start's stand-in for the SDK host: it creates the three plug-ins and makes the calls the SDK
 * would make, printing each answer; a game script calls these like any static method. screenshot
 * saves a PNG of the front activity.
 */
public class HostExamples {
    static GameHost host;
    private static IMSDKHelp help;
    private static GoogleGame google;
    private static AppsFlyerStat appsFlyer;

    private static final IMSDKResultListener<Object> PRINT = result -> System.out.println("host <- " + result
            + (result instanceof IMSDKHelpGetResult ? " , count : " + ((IMSDKHelpGetResult) result).count : ""));

    public static void helpCreate() {
        help = new IMSDKHelp(AppActivity.CocosAct);
    }

    public static void helpSetLanguage(String language) {
        help.setLanguage(language);
    }

    public static void helpSetZoneAndCharacter(String zone, String characterId) {
        help.setZone(zone);
        help.setCharacter(characterId);
        PRINT.onResult("language " + help.getLanguage() + ", zone " + help.getZone() + ", character " + help.getCharacter());
    }

    /** Both answer 7: the plug-in shows them inside the help centre only. */
    public static void helpShowFAQAndCustomerService() {
        help.showFAQ(PRINT, "");
        help.showCustomerService(PRINT, "");
    }

    public static void helpShowCenter() {
        help.showHelpCenter(PRINT, "");
    }

    public static void helpNewMessages() {
        help.getNewMessages(PRINT, "");
    }

    public static void googleCreate() {
        google = new GoogleGame(AppActivity.CocosAct);
    }

    public static void googleSetup() {
        google.setup(PRINT);
    }

    public static void googleSetScore(String leaderBoardId, int score) {
        google.setScore(leaderBoardId, score, PRINT);
    }

    public static void googleShowLeaderBoard(String leaderBoardId) {
        google.showLeaderBoard(leaderBoardId, PRINT);
    }

    public static void googleUnlock(String achieveId) {
        google.unlockAchieve(achieveId, PRINT);
    }

    public static void googleIncrease(String achieveId, int steps) {
        google.increaseAchieve(achieveId, steps, PRINT);
    }

    public static void googleShowAchievement() {
        google.showAchievement(PRINT);
    }

    /** As a debug build of the game with an AppsFlyer key set, so that AppsFlyer logs what it sends. */
    public static void appsFlyerCreate() {
        host.app.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        System.setProperty("IMSDK_APPSFLYER_KEY", "runkey");
        appsFlyer = new AppsFlyerStat(AppActivity.CocosAct);
    }

    public static void appsFlyerEvent(String name, String key, String value) {
        IMSDKStatEventParams params = new IMSDKStatEventParams();
        params.eventName = name;
        Map<String, String> extra = new HashMap<>();
        extra.put(key, value);
        params.extraParams = extra;
        appsFlyer.reportEvent("eventReport", params);
    }

    public static void appsFlyerPurchase(String currency, String quantity, String price) {
        IMSDKStatEventParams params = new IMSDKStatEventParams();
        params.currencyCode = currency;
        params.quantity = quantity;
        params.expense = price;
        appsFlyer.reportEvent("purchaseReport", params);
    }

    public static void screenshot(String file) throws IOException {
        Activity activity = host.front();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: saved " + activity.getClass().getSimpleName() + " to " + file);
    }
}
