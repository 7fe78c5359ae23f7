/*
 * Base for Robolectric tests that each launch a fresh GameHost before the test and close it after;
 * js calls an AppActivity method through it, and log joins the Robolectric log lines of one tag.
 */
package org.cocos2dx.javascript;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** A test class with the game launched for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameHost host;

    @Before
    public void launch() throws Exception {
        host = GameHost.launch();
    }

    @After
    public void close() {
        host.close();
    }

    protected List<String> js(String method, Object... args) throws Exception {
        // Taking the count first makes jsSince return only what this call added, not entries from
        // earlier calls in the same test.
        int mark = host.jsCount();
        host.call(AppActivity.class, method, args);
        return host.jsSince(mark);
    }

    protected static String log(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            b.append(item.msg).append('\n');
        }
        return b.toString();
    }
}
