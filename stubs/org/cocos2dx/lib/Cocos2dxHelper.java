package org.cocos2dx.lib;

import android.os.Process;

/**
 * Stand-in for the engine helper: terminateProcess kills this process, as the engine does.
 */
public class Cocos2dxHelper {
    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
