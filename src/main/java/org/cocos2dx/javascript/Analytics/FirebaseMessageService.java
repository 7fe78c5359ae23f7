/*
 * Receives Firebase Cloud Messaging messages and turns each one into a local notification request.
 * onMessageReceived reads the title, subtitle and image URL from the data payload. If a
 * notification payload is present, its body replaces the title. It then fills a NotifyObject
 * stamped with the current time and hands it to NotificationUtil.notifyByAlarmByReceiver.
 * sendNotification instead builds a notification itself through NotificationManager, with a tap
 * intent back to AppActivity that carries the given values as extras.
 */
package org.cocos2dx.javascript.Analytics;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.ludosuperstar.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.localpush.NotificationUtil;
import org.cocos2dx.javascript.localpush.NotifyObject;

public class FirebaseMessageService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";

    /**
     * 當有訊息傳來的時候
     * 此部分可以自由設定客製化接收到訊息要做些什麼。
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // These start empty and stay empty only when neither payload is present; Map.get returns
        // null for an absent key, so a data payload without "title" or "subtitle" leaves null
        // here.
        String title = "";
        String body = "";
        String imageUrl = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("subtitle");
            imageUrl = remoteMessage.getData().get("image_url");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The notification body, not its title, overwrites any title taken from the data
            // payload, so with both payloads present the data title is lost.
            title = remoteMessage.getNotification().getBody();
        }



        NotifyObject lp = new NotifyObject();
        lp.type = 1;
        lp.title = title;
        lp.content = body;
        // The sub-text repeats the title, so the same string appears twice in the request.
        lp.subText = title;
        lp.fireTime = System.currentTimeMillis();
        lp.icon = R.mipmap.ic_launcher;
        lp.activityClass = AppActivity.class;
        NotificationUtil.notifyByAlarmByReceiver(this, lp);

    }
    /**
     * 產生通知
     *
     * @param messageBody
     */
    private void sendNotification(String messageBody,String userId,String date,String halId,String mView) {
        Intent intent = new Intent(this, AppActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running AppActivity at the top of its task instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fcm_notification" , "Y");
        intent.putExtra("user_id", userId);
        intent.putExtra("date", date);
        intent.putExtra("hal_id", halId);
        intent.putExtra("M_view", mView);
        // Keeps only the low 8 bits of the clock, so the code falls in 0..255; a time ending in
        // hex 0x1234 gives 0x34 = 52. Different codes keep PendingIntents apart, and
        // FLAG_UPDATE_CURRENT refreshes the extras when a code repeats.
        int requestCode = (int) (System.currentTimeMillis() & 0xffL);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentText(messageBody).setAutoCancel(true)
                .setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed ID 0, each notification posted here replaces the previous one instead of
        // adding another.
        notificationManager.notify(/* ID of notification */0, notificationBuilder.build());
    }
}
