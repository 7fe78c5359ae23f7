/*
 * play reads the script, launches a GameHost and hands it to HostExamples, again on @relaunch,
 * then runs each line that is not blank or a # comment. After {now+N} is replaced, @ lines go to
 * verb split into at most three words, so the last keeps its spaces, and other lines go to call. A
 * Throwable is printed and the run goes on. call splits arguments at commas outside quoted
 * strings, looks the method up with GameHost.findStatic by name and argument count, and converts
 * each by parameter type: quoted text as a JSON string, int, long and boolean parsed, the word
 * null as null.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.cocos2dx.javascript.Analytics.FirebaseMessageService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: launches the game under Robolectric and plays a game script (-Dgame.script=FILE),
 * the JS side's calls into Java, one a line:
 * <pre>
 *   AppActivity.QuickLogin("Guest")      a static call (simple names: org.cocos2dx.javascript)
 *   # a comment
 *   {now+90}                             inside a line: the epoch ms 90 seconds from now
 *   &#64;intent URI                      a new intent with that data URI
 *   &#64;firebase {"title":"..","subtitle":".."}   a Firebase data message
 *   &#64;network wifi | mobile SUBTYPE | none      a connectivity change
 *   &#64;wait SECONDS                    time passes: delayed work runs, due alarms fire
 *   &#64;back                            the back key
 *   &#64;tap ID | &#64;type ID TEXT | &#64;item LIST_ID POSITION   the user on the front screen
 *   &#64;tab TAG                         the user touches a tab of the front screen
 *   &#64;pick                            the user picks an image for the pending image request
 *   &#64;permission grant | deny         the user answers the pending permission request
 *   &#64;support CONVERSATION_ID TEXT    the support team replies (help server)
 *   &#64;screen                          prints the front screen's texts and lists
 *   &#64;relaunch                        the game is closed and launched again (its stored data stays)
 * </pre>
 * It prints each line, the call's return value, what JS is told, toasts, notifications, and the log
 * lines that match -Dgame.log (a regex over "tag: message"; by default what the analytics and
 * stat channels send).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunGame {
    private static final Pattern CALL = Pattern.compile("([\\w.]+)\\.(\\w+)\\((.*)\\)\\s*;?");
    private static final Pattern ARG = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,]+)\\s*(,|$)");
    private static final Pattern NOW = Pattern.compile("\\{now\\+(\\d+)\\}");
    private GameHost host;
    private int toasts;
    private int logsShown;
    private final Pattern logFilter = Pattern.compile(System.getProperty("game.log",
            "(FirebaseAnalytics: .*|IMSDK: (IMSDKStat reportEvent|AppsFlyer reportEvent).*|AppsFlyer_.*preparing data.*)"));

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("game.script", "stubs/run/game.script")));
        host = GameHost.launch();
        HostExamples.host = host;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            Matcher now = NOW.matcher(line);
            StringBuffer sb = new StringBuffer();
            while (now.find()) {
                now.appendReplacement(sb, String.valueOf(System.currentTimeMillis() + 1000L * Long.parseLong(now.group(1))));
            }
            line = now.appendTail(sb).toString();
            try {
                if (line.startsWith("@")) {
                    verb(line.substring(1).split("\\s+", 3));
                } else {
                    call(line);
                }
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsShown < logs.size(); logsShown++) {
                String log = logs.get(logsShown).tag + ": " + logs.get(logsShown).msg;
                if (logFilter.matcher(log).matches()) {
                    System.out.println("log: " + log);
                }
            }
        }
        host.close();
    }

    private void call(String line) throws Exception {
        Matcher m = CALL.matcher(line);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        String name = m.group(1).contains(".") ? m.group(1) : "org.cocos2dx.javascript." + m.group(1);
        List<String> args = new ArrayList<>();
        Matcher a = ARG.matcher(m.group(3));
        while (!m.group(3).trim().isEmpty() && a.find() && a.start() < m.group(3).length()) {
            args.add(a.group(1).trim());
        }
        Method method = GameHost.findStatic(Class.forName(name), m.group(2), args.size());
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = literal(args.get(i), method.getParameterTypes()[i]);
        }
        Object ret = host.call(Class.forName(name), m.group(2), values);
        if (method.getReturnType() != void.class) {
            System.out.println("= " + ret);
        }
    }

    private static Object literal(String text, Class<?> type) {
        if (text.startsWith("\"")) {
            return new Gson().fromJson(text, String.class);
        }
        if (type == int.class) {
            return Integer.parseInt(text);
        }
        if (type == long.class) {
            return Long.parseLong(text);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return "null".equals(text) ? null : text;
    }

    private void verb(String[] v) throws Exception {
        switch (v[0]) {
            case "intent":
                host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(v[1])));
                break;
            case "firebase":
                @SuppressWarnings("unchecked")
                Map<String, String> data = new Gson().fromJson(v.length > 2 ? v[1] + " " + v[2] : v[1], Map.class);
                Robolectric.buildService(FirebaseMessageService.class).create().get()
                        .onMessageReceived(new RemoteMessage("run", data, null));
                host.advance(Duration.ZERO);
                printNotifications();
                break;
            case "network":
                host.network("none".equals(v[1]) ? -1 : "wifi".equals(v[1]) ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, v.length > 2 ? Integer.parseInt(v[2]) : TelephonyManager.NETWORK_TYPE_UNKNOWN);
                break;
            case "wait":
                host.advance(Duration.ofSeconds(Long.parseLong(v[1])));
                printNotifications();
                break;
            case "back":
                host.back();
                break;
            case "tap":
                host.tap(id(v[1]));
                break;
            case "type":
                host.type(id(v[1]), v.length > 2 ? v[2] : "");
                break;
            case "item":
                host.item(id(v[1]), Integer.parseInt(v[2]));
                break;
            case "tab":
                host.tab(v[1]);
                break;
            case "permission":
                host.permissions("grant".equals(v[1]));
                break;
            case "pick":
                File image = File.createTempFile("picked", ".png");
                try (FileOutputStream out = new FileOutputStream(image)) {
                    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xFF3F51B5);
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                }
                host.pick(image);
                break;
            case "support":
                host.helpServer.reply(Integer.parseInt(v[1]), v[2], 1);
                break;
            case "relaunch":
                host.close();
                host = GameHost.launch();
                HostExamples.host = host;
                break;
            case "screen":
                System.out.println("screen: " + host.front().getClass().getSimpleName());
                print(host.front().getWindow().getDecorView());
                break;
            default:
                throw new IllegalArgumentException("unknown verb @" + v[0]);
        }
    }

    private int id(String name) {
        int id = host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
        return id != 0 ? id : host.app.getResources().getIdentifier(name, "id", "android");
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + host.app.getResources().getResourceEntryName(view.getId()) + "[" + i + "] "
                        + String.valueOf(list.getAdapter().getItem(i)).replaceAll("\\s+", " "));
            }
        } else if (view instanceof android.webkit.WebView) {
            System.out.println("  [web " + ((android.webkit.WebView) view).getUrl() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof android.widget.ImageView && view.getId() > 0) {
            System.out.println("  [" + host.app.getResources().getResourceEntryName(view.getId()) + "]");
        }
    }

    private void printNotifications() {
        for (Notification n : host.notifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
