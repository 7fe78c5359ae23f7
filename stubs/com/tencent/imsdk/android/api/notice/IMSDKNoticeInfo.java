package com.tencent.imsdk.android.api.notice;

/**
 * Stand-in for the IMSDK notice: noticeType 1 system, 2 game/activity, 4 login; region 0 = all.
 */
public class IMSDKNoticeInfo {
    public int noticeId;
    public int noticeType;
    public int region;
    public String title;
    public String content;
    public String url;
}
