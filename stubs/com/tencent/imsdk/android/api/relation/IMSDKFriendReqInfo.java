package com.tencent.imsdk.android.api.relation;

/**
 * Stand-in for the IMSDK friend request (invite, share, message).
 */
public class IMSDKFriendReqInfo {
    public int type;
    public String title;
    public String content;
    public String link;
    public String imagePath;
    public String thumbPath;
}
