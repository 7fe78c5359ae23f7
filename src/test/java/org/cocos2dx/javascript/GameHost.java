/*
 * Runs the game under Robolectric as a small activity manager. launch starts the help server and
 * the launcher activity. From then on pump is the central loop: it idles every live looper and
 * handles start and finish requests until four rounds in a row see no work, and each public action
 * ends by pumping. Activities live in stack, with the front one last. startRequested pushes
 * activities and closeFinished pops them, handing results back to their starter. external holds
 * intents nothing here answers, which pick and permissions later answer by action.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import helpserver.HelpServer;

/**
 * Android's part under Robolectric, for the tests and the start (stubs/run): launches the game from
 * the launcher intent, runs the main looper and the app's handler threads until they are quiet,
 * starts the activities the app asks for, hands results back, fires due alarms and delivers what
 * other hosts deliver (intents, connectivity changes, key presses, taps, picked images).
 */
public class GameHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started by launch and stopped by close. Its port reaches the app through a system property.
     */
    public final HelpServer helpServer;
    /** Requests no activity here answers, such as store pages and image picks. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Activities in start order: the first is the launched game and the last is the front.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Total milliseconds that advance has added. Alarm trigger times are compared against the wall
     * clock plus this sum.
     */
    private long clockOffset;

    /**
     * One stacked activity, with what is needed to return its result: who started it, the request
     * intent and whether it was started for a result.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity starter;
        Intent intent;
        boolean forResult;
    }

    private GameHost(HelpServer helpServer) {
        this.helpServer = helpServer;
    }

    /** Starts the help server on a free port, points the app at it and launches the game. */
    public static GameHost launch() throws IOException {
        HelpServer server = HelpServer.start(0);
        System.setProperty("IMSDK_SERVER_HELP", "127.0.0.1:" + server.port());
        // Clearing the shared script list makes jsCount start at zero for this host.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        GameHost host = new GameHost(server);
        Application app = host.app;
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.pump();
        return host;
    }

    public void close() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        }
        helpServer.stop();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs loopers, starts and closes activities until nothing moves for a while. */
    public void pump() {
        // quiet counts idle rounds in a row. Four rounds, each with a 25 ms sleep, give handler
        // threads time to post more work before the loop ends.
        for (int quiet = 0; quiet < 4; ) {
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
            // The non-short-circuit | makes both the start check and the close check run in every
            // round.
            busy |= startRequested() | closeFinished();
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                sleep(25);
            }
        }
    }

    /** Pumps until the condition holds; fails after ten seconds. */
    public void await(java.util.function.BooleanSupplier condition) {
        // Ten seconds of real time, not simulated time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            pump();
        }
    }

    private boolean startRequested() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        // The for-result queue is peeked first and taken only when its head is this same intent
        // object, so a plain start does not consume another start's request.
        IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        Screen screen = new Screen();
        screen.starter = front();
        screen.intent = intent;
        if (forResult != null && forResult.intent == intent) {
            shadowOf(app).getNextStartedActivityForResult();
            screen.forResult = true;
        }
        Class<? extends Activity> cls = activityClass(intent);
        // Intents for other packages or unknown classes go to external. Returning true still
        // counts as work for pump.
        if (cls == null) {
            external.add(intent);
            System.out.println("host: no activity here for " + intent);
            return true;
        }
        if (screen.starter != null) {
            // The current front is paused and stopped before setup creates and resumes the new
            // activity.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        screen.controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(screen);
        return true;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        // Only explicit intents into the app's own package map to a class here.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean closeFinished() {
        // Scans from the top and handles at most one finished activity per call. pump keeps
        // calling until none is left.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasFront = i == stack.size() - 1;
            stack.remove(i);
            if (wasFront) {
                // Only the front activity is resumed, so only it needs pausing. The others were
                // stopped when they were covered.
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
            if (screen.forResult && screen.starter != null) {
                // The result goes to the activity that was front when this one started, matched by
                // the original intent.
                shadowOf(screen.starter).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (wasFront && !stack.isEmpty()) {
                // The newly exposed top was stopped when covered, so it is restarted and then
                // resumed.
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            return true;
        }
        return false;
    }

    /** Calls a public static method as the engine's JS bridge does: on the GL queue. */
    public Object call(Class<?> cls, String name, Object... args) throws Exception {
        // Matched by name and argument count only. Among overloads with the same count, whichever
        // getMethods lists first wins.
        final Method method = findStatic(cls, name, args.length);
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        // Queued on the current game activity's GL queue. pump drains it, so result and failure
        // are set before they are read. A failure from the method itself arrives wrapped in
        // InvocationTargetException.
        AppActivity.CocosAct.runOnGLThread(() -> {
            try {
                result[0] = method.invoke(null, args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        pump();
        if (failure[0] != null) {
            throw failure[0];
        }
        return result[0];
    }

    public static Method findStatic(Class<?> cls, String name, int argCount) throws NoSuchMethodException {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == argCount) {
                return m;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + "/" + argCount);
    }

    /** The scripts JS was told since the given count. */
    public List<String> jsSince(int from) {
        // Copied under the list's lock so scripts added by other threads cannot disturb the copy.
        // from must not exceed the current size, or subList throws.
        synchronized (Cocos2dxJavascriptJavaBridge.SCRIPTS) {
            return new ArrayList<>(Cocos2dxJavascriptJavaBridge.SCRIPTS.subList(from, Cocos2dxJavascriptJavaBridge.SCRIPTS.size()));
        }
    }

    public int jsCount() {
        return Cocos2dxJavascriptJavaBridge.SCRIPTS.size();
    }

    /** A new intent to the running game, as Android delivers it to a singleTask activity. */
    public void newIntent(Intent intent) {
        ((ActivityController<?>) stack.get(0).controller).newIntent(intent);
        pump();
    }

    /** Connectivity becomes wifi, mobile (with a TelephonyManager network subtype) or none. */
    public void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager scm = shadowOf(cm);
        // Clearing first leaves only the chosen network registered.
        scm.clearAllNetworks();
        NetworkInfo info = null;
        // Both wifi and mobile get an info entry, connected only for the matching type. Any other
        // type, such as -1, leaves both disconnected and the active info null.
        for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = t == type;
            NetworkInfo state = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, on ? subtype : 0, true, on ? NetworkInfo.State.CONNECTED
                    : NetworkInfo.State.DISCONNECTED);
            scm.setNetworkInfo(t, state);
            if (on) {
                info = state;
                // The handle id is the type plus 100, so wifi and mobile get different ids.
                scm.addNetwork(ShadowNetwork.newInstance(t + 100), info);
            }
        }
        scm.setActiveNetworkInfo(info);
        // pump delivers the broadcast to the app's receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump();
    }

    /** Time passes: delayed work runs and the alarms due by then fire. */
    public void advance(Duration duration) {
        clockOffset += duration.toMillis();
        // Idling runs main-looper messages due within the duration. Alarms are fired separately,
        // because the shadow alarm manager only records them.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // For example, after advance of 90 seconds, an alarm set 60 seconds ahead lies below
            // now plus 90000 ms and fires.
            if (alarm.triggerAtTime <= System.currentTimeMillis() + clockOffset) {
                alarms.fireAlarm(alarm);
            }
        }
        pump();
    }

    public List<android.app.Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The back key on the front activity. */
    public void back() {
        Activity activity = front();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump();
    }

    /** A view of the front activity, or of the popup it shows. */
    public View view(int id) {
        View view = front().findViewById(id);
        // The latest popup is searched only when the front activity lacks the view and that popup
        // is showing.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = popup.getContentView().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + front());
        }
        return view;
    }

    /** A touch on the view, handled by it or its nearest clickable parent. */
    public void tap(int id) {
        View view = view(id);
        // Climbs to the nearest clickable ancestor and stops at the root, whose parent is not a
        // View. If nothing is clickable, the last view reached is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        pump();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void item(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        // A fresh item view from the adapter is passed, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        pump();
    }

    /** A tab of the front screen's TabHost is touched. */
    public void tab(String tag) {
        ((android.widget.TabHost) view(android.R.id.tabhost)).setCurrentTabByTag(tag);
        pump();
    }

    /** Answers the pending image pick with the given file, as a gallery app would. */
    public void pick(java.io.File image) {
        answer(Intent.ACTION_GET_CONTENT, new Intent().setData(android.net.Uri.fromFile(image)));
    }

    /** The user answers the pending permission request. */
    public void permissions(boolean grant) {
        // Uses the newest permission request in external. Its names extra fixes the length of the
        // result array.
        Intent request = pending("android.content.pm.action.REQUEST_PERMISSIONS");
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also records the permissions on the app, so later checks pass without a new
            // request.
            shadowOf(app).grantPermissions(names);
        }
        answer(request.getAction(), new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private Intent pending(String action) {
        // Searched newest first, so the most recent request with the action wins.
        for (int i = external.size() - 1; i >= 0; i--) {
            if (action.equals(external.get(i).getAction())) {
                return external.get(i);
            }
        }
        throw new AssertionError("no pending " + action);
    }

    private void answer(String action, Intent result) {
        Intent request = pending(action);
        // Removed before answering, so the same request cannot be answered twice.
        external.remove(request);
        // The result goes to the current front activity, which is assumed to be the one that
        // asked.
        shadowOf(front()).receiveResult(request, Activity.RESULT_OK, result);
        pump();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
