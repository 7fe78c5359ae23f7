/*
 * Checks notice loading, scheduled local pushes and incoming Firebase messages. noticeIds cuts the
 * notice list out of the reply and joins the ids of the parsed notices. shown lists visible
 * notifications as sorted title/text pairs, so the order of posting does not matter. Local pushes
 * are scheduled as alarms, which the host fires as simulated time advances.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.tencent.imsdk.android.api.notice.IMSDKNoticeInfo;

import org.cocos2dx.javascript.Analytics.FirebaseMessageService;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppActivityNoticePushTest extends GameTest {
    private String noticeIds(int type, int region) throws Exception {
        String js = js("LoadNoticeData", type, region).get(0);
        // 12 is the length of "noticesList:", so the cut starts at the JSON array and ends before
        // the trailing comma that closes the object.
        String list = js.substring(js.indexOf("noticesList:") + 12, js.indexOf(",};ITopManager.getInstance().onLoadNoticeData(noticeResult);"));
        StringBuilder ids = new StringBuilder();
        for (IMSDKNoticeInfo n : new Gson().fromJson(list, IMSDKNoticeInfo[].class)) {
            ids.append(n.noticeId);
        }
        return ids.toString();
    }

    @Test
    public void loadNoticeDataPassesTypeAndRegionAndSendsTheList() throws Exception {
        assertEquals("24", noticeIds(2, 1));
        assertEquals("123", noticeIds(255, 2));
    }

    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (Notification n : host.notifications()) {
            out.add(n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        Collections.sort(out);
        return out;
    }

    private int alarms() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    private static String push(String title, long fireTime) {
        // One push as JSON: its title, content made of the title plus " text", and fireTime in
        // epoch milliseconds.
        return "{\"title\":\"" + title + "\",\"content\":\"" + title + " text\",\"fireTime\":" + fireTime + "}";
    }

    @Test
    public void localPushFiresAtItsTimesSkipsThePastAndCleanCancels() throws Exception {
        long now = System.currentTimeMillis();
        host.call(AppActivity.class, "AddLocalPush", "[" + push("Late", now - 1000) + "," + push("Spin", now + 60_000)
                + "," + push("Bonus", now + 3_600_000) + "," + push("Chest", now + 7_200_000) + "]");
        // Late is one second in the past, so only three of the four pushes get an alarm.
        assertEquals(3, alarms());
        host.advance(Duration.ofSeconds(30));
        assertEquals(List.of(), shown());
        // 30 plus 60 seconds passes Spin's 60-second time. The next 60 minutes reach Bonus at one
        // hour. Chest at two hours is cleaned before it is due.
        host.advance(Duration.ofSeconds(60));
        assertEquals(List.of("Spin/Spin text"), shown());
        host.advance(Duration.ofMinutes(60));
        assertEquals(List.of("Bonus/Bonus text", "Spin/Spin text"), shown());
        // Cleaning cancels every alarm and removes the notifications already shown, so even three
        // more hours show nothing.
        host.call(AppActivity.class, "CleanLocalPush");
        assertEquals(0, alarms());
        assertEquals(List.of(), shown());
        host.advance(Duration.ofHours(3));
        assertEquals(List.of(), shown());
    }

    private void firebase(Map<String, String> data, String notificationBody) {
        Robolectric.buildService(FirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage("fcm", data, notificationBody));
        // A zero advance still fires due alarms and pumps, so work the service posted runs before
        // the check.
        host.advance(Duration.ZERO);
    }

    @Test
    public void firebaseMessageBecomesANotificationAndKeepsLocalPushes() throws Exception {
        host.call(AppActivity.class, "AddLocalPush", "[" + push("Spin", System.currentTimeMillis() + 60_000) + "]");
        Map<String, String> data = Map.of("title", "Tournament", "subtitle", "Starts soon");
        firebase(data, null);
        assertEquals(List.of("Tournament/Starts soon"), shown());
        // A notification body replaces the data title as the heading, while the text still comes
        // from subtitle.
        firebase(data, "Doors open");
        assertEquals(List.of("Doors open/Starts soon"), shown());
        host.advance(Duration.ofSeconds(90));
        // the local push keeps its alarm; both are type 1, so it takes the notification's place
        assertEquals(List.of("Spin/Spin text"), shown());
    }
}
