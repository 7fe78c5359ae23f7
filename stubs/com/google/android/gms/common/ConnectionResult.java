/*
 * Holds an error code, a message and an optional resolution. startResolutionForResult does nothing
 * when there is no resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for a Play services connection result: an error code, a message and an optional
 * resolution screen.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;
    private final PendingIntent mResolution;
    private final String mErrorMessage;

    public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
        mErrorCode = errorCode;
        mResolution = resolution;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
