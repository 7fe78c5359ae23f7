/*
 * Answers every call on the main looper. init succeeds with code 0 only when offerId and openId
 * are non-empty. getProductInfo echoes the channel and the ids, sorted by id, as JSON. pay answers
 * code -1 on every path, so no purchase completes.
 */
package com.centauri.oversea.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.centauri.oversea.api.request.CTIGameRequest;
import com.centauri.oversea.api.request.CTIGoodsRequest;
import com.centauri.oversea.api.request.ICTIProductInfoCallback;
import com.centauri.oversea.business.pay.CTIResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Centauri pay API, a billing stand-in: it answers unpaid, pay never succeeds.
 * Answers reach the callbacks on the main looper.
 */
public class CTIPayAPI {
    private static final CTIPayAPI INSTANCE = new CTIPayAPI();

    private String mIdc;
    private String mEnv;
    private boolean mLogEnable;
    private boolean mInited;

    public static CTIPayAPI singleton() {
        return INSTANCE;
    }

    public void setReleaseIDC(String idc) {
        mIdc = idc;
    }

    public void setEnv(String env) {
        mEnv = env;
    }

    public void setLogEnable(boolean enable) {
        mLogEnable = enable;
    }

    public void init(Activity activity, CTIGameRequest request, ICTIPayUpdateCallBack callback) {
        final boolean ok = !TextUtils.isEmpty(request.offerId) && !TextUtils.isEmpty(request.openId);
        mInited = ok;
        log("init idc=" + mIdc + " env=" + mEnv + " offerId=" + request.offerId + " ok=" + ok);
        post(() -> callback.onUpdate(ok ? 0 : -1, ok ? "init success" : "offerId and openId are required"));
    }

    public void getProductInfo(String channel, HashMap<String, String> ids, ICTIProductInfoCallback callback) {
        JSONArray products = new JSONArray();
        for (Map.Entry<String, String> e : new TreeMap<>(ids).entrySet()) {
            Map<String, String> product = new HashMap<>();
            product.put("productId", e.getKey());
            product.put("type", e.getValue());
            products.put(new JSONObject(product));
        }
        Map<String, Object> info = new HashMap<>();
        info.put("channel", channel);
        info.put("products", products);
        final String json = new JSONObject(info).toString();
        log("getProductInfo " + json);
        post(() -> callback.onProductInfoResp(json));
    }

    public void pay(Activity activity, CTIGoodsRequest request, ICTICallBack callback) {
        final String msg = !mInited ? "pay not initialised"
                : TextUtils.isEmpty(request.mpInfo.productid) ? "no product id"
                : "no billing here, " + request.mpInfo.productid + " not paid";
        log("pay " + msg);
        post(() -> callback.CentauriPayCallBack(new CTIResponse(-1, msg)));
    }

    private void log(String msg) {
        if (mLogEnable) {
            Log.i("CTIPayAPI", msg);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
