package com.google.android.gms.common.api;

/**
 * Stand-in for the status a Play services result carries: code 0 is success, 16 cancelled.
 */
public class Status {
    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    public boolean isCanceled() {
        return mStatusCode == 16;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
