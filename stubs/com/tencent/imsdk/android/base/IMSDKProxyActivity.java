package com.tencent.imsdk.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IMSDK proxy activity: a plain activity that hands its creation, its activity
 * result (then finishes) and its destruction to the callback it was started for.
 */
public class IMSDKProxyActivity extends Activity {
    private static final Map<Integer, LifeCycleCallback> CALLBACKS = new HashMap<>();
    private static int sNextId;
    private LifeCycleCallback mCallback;

    public static abstract class LifeCycleCallback {
        protected abstract void onActivityCreate(Bundle savedInstanceState, Activity activity);

        protected abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

        protected void onActivityDestroy() {
        }
    }

    public static void registerLifeCycle(Context ctx, LifeCycleCallback callback) {
        int id;
        synchronized (CALLBACKS) {
            id = ++sNextId;
            CALLBACKS.put(id, callback);
        }
        Intent intent = new Intent(ctx, IMSDKProxyActivity.class).putExtra("callbackId", id);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (CALLBACKS) {
            mCallback = CALLBACKS.remove(getIntent().getIntExtra("callbackId", 0));
        }
        if (mCallback == null) {
            finish();
        } else {
            mCallback.onActivityCreate(savedInstanceState, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallback != null) {
            mCallback.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCallback != null) {
            mCallback.onActivityDestroy();
        }
    }
}
