/*
 * Posts the notification carried by an alarm broadcast.
 */
package org.cocos2dx.javascript.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that NotificationUtil schedules and posts their notifications.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyObject obj = (NotifyObject) intent.getSerializableExtra(NotificationUtil.EXTRA_NOTIFY_OBJECT);
        // A broadcast without the object posts nothing.
        if (obj != null) {
            NotificationUtil.show(context, obj);
        }
    }
}
