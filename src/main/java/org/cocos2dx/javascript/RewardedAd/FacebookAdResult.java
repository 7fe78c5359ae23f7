/*
 * Holds a code and message pair that AppActivity callbacks receive as an ad load result; a null or
 * empty message becomes "unknown error".
 */
package org.cocos2dx.javascript.RewardedAd;

import android.text.TextUtils;

public class FacebookAdResult {
    private final int code;
    private final String message;

    public FacebookAdResult(int code, String message) {
        if (TextUtils.isEmpty(message)) {
            message = "unknown error";
        }
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
