/*
 * Holds a load error's code and message, fixed at construction.
 */
package com.facebook.ads;

/**
 * Stand-in for an Audience Network load error.
 */
public class AdError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
