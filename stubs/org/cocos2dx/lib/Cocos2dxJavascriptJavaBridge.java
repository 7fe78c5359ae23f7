package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's JS entry. There is no JS engine here: evalString prints each script on
 * stdout and keeps it in SCRIPTS, so the start and the tests can read what JS was told.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String script) {
        System.out.println("JS <- " + script);
        SCRIPTS.add(script);
        return script == null || script.isEmpty() ? 0 : 1;
    }
}
