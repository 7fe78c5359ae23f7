package com.tencent.imsdk.android.tools;

import android.content.Context;

import com.tencent.imsdk.android.tools.log.IMLogger;

/**
 * Replacement for the IMSDK inner report: reportEvent logs the version, method, result and stage.
 */
public class InnerStat {
    private final String mText;

    private InnerStat(String text) {
        mText = text;
    }

    public void reportEvent() {
        IMLogger.d("InnerStat ", mText);
    }

    public static class Builder {
        private final String mVersion;
        private String mMethod;
        private String mResult;
        private String mStage;

        public Builder(Context ctx, String version) {
            this(ctx, version, "");
        }

        public Builder(Context ctx, String version, String thirdVersion) {
            mVersion = T.ckIsEmpty(thirdVersion) ? version : version + "/" + thirdVersion;
        }

        public Builder setMethod(String method) {
            mMethod = method;
            return this;
        }

        public Builder setResult(String result) {
            mResult = result;
            return this;
        }

        public Builder setStage(String stage) {
            mStage = stage;
            return this;
        }

        public InnerStat create() {
            return new InnerStat("version " + mVersion + ", method " + mMethod + ", result " + mResult
                    + ", stage " + mStage);
        }
    }
}
