package org.cocos2dx.javascript.localpush;

import java.io.Serializable;

/**
 * One local notification: AddLocalPush's JSON list gives title, content and fireTime (epoch ms);
 * the rest is filled in by the caller. It travels to NotificationReceiver in an Intent.
 */
public class NotifyObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Also the notification id, so a new object of the same type replaces the shown one. */
    public int type;
    public String title;
    public String content;
    public String subText;
    public long fireTime;
    public int icon;
    public Class<?> activityClass;
    public String param;
}
