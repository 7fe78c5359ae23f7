package com.tencent.imsdk.android.api.notice;

import com.tencent.imsdk.android.api.IMSDKResult;

import java.util.List;

/**
 * Stand-in for the IMSDK notice result (noticesList null on failure).
 */
public class IMSDKNoticeResult extends IMSDKResult {
    public int noticesNum;
    public List<IMSDKNoticeInfo> noticesList;

    public IMSDKNoticeResult(int retCode) {
        super(retCode);
    }
}
