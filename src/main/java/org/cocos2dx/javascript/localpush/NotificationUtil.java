/*
 * Schedules one-shot wake-up alarms that carry a NotifyObject, keeps the key of each in private
 * preferences, and posts the notification when the receiver calls show. Scheduling and cancelling
 * share alarmIntent, so both build matching PendingIntents from the same key.
 */
package org.cocos2dx.javascript.localpush;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: an alarm at the object's fireTime reaches NotificationReceiver, which posts
 * it. An alarm is known by type and fire time, so objects of one type at other times (a Firebase
 * message and a local push, say) keep their own alarms; the keys are kept in preferences so that
 * cancelAll can find them.
 */
public class NotificationUtil {
    static final String EXTRA_NOTIFY_OBJECT = "notify_object";
    private static final String CHANNEL_ID = "local_push";
    private static final String PREFS = "local_push";
    private static final String KEY_ALARMS = "alarms";

    public static void notifyByAlarmByReceiver(Context context, NotifyObject obj) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Example: type 5 at fireTime 1000 gives the key "5/1000". Scheduling the same pair again
        // replaces that alarm, since the intent and flags match.
        String key = obj.type + "/" + obj.fireTime;
        am.set(AlarmManager.RTC_WAKEUP, obj.fireTime, alarmIntent(context, key, obj));
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied before adding, because the set returned by getStringSet must not be modified.
        Set<String> keys = new HashSet<String>(sp.getStringSet(KEY_ALARMS, new HashSet<String>()));
        keys.add(key);
        sp.edit().putStringSet(KEY_ALARMS, keys).apply();
    }

    /**
     * Cancels every alarm scheduled and removes the notifications shown.
     */
    public static void cancelAll(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String key : sp.getStringSet(KEY_ALARMS, new HashSet<String>())) {
            // Intent extras do not take part in PendingIntent matching, so rebuilding with the
            // same data uri and no object finds the scheduled alarm.
            am.cancel(alarmIntent(context, key, null));
        }
        // Keys of alarms that have already fired are in the set too; cancelling them is harmless.
        sp.edit().remove(KEY_ALARMS).apply();
        NotificationManagerCompat.from(context).cancelAll();
    }

    static void show(Context context, NotifyObject obj) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from Android O on.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(obj.icon)
                .setContentTitle(obj.title)
                .setContentText(obj.content)
                .setSubText(obj.subText)
                .setAutoCancel(true);
        if (obj.activityClass != null) {
            Intent open = new Intent(context, obj.activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is the type, so each type has its own tap intent and a later one of
            // the same type updates it.
            builder.setContentIntent(PendingIntent.getActivity(context, obj.type, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The notification id is the type, so a new notification of the same type replaces the one
        // shown.
        nm.notify(obj.type, builder.build());
    }

    private static PendingIntent alarmIntent(Context context, String key, NotifyObject obj) {
        // The key goes into the data uri because extras do not make PendingIntents distinct; this
        // keeps alarms with different keys apart.
        Intent intent = new Intent(context, NotificationReceiver.class).setData(Uri.parse("localpush:" + key));
        if (obj != null) {
            intent.putExtra(EXTRA_NOTIFY_OBJECT, obj);
        }
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
