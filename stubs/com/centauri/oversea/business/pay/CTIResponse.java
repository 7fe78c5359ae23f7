/*
 * Holds a pay result code and its message, fixed at construction.
 */
package com.centauri.oversea.business.pay;

/**
 * Stand-in for a Centauri pay response.
 */
public class CTIResponse {
    private final int mResultCode;
    private final String mResultMsg;

    public CTIResponse(int resultCode, String resultMsg) {
        mResultCode = resultCode;
        mResultMsg = resultMsg;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }
}
