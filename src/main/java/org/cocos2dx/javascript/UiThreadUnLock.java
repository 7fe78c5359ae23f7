/*
 * Schedules a delayed requestRender on a GLSurfaceView from a HandlerThread named
 * "GLThreadUnlock", which each instance starts for itself. postUnlockRequest first cancels any
 * pending request, so at most one is queued and the latest delay wins.
 */
package org.cocos2dx.javascript;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class UiThreadUnLock {

    /**
     * The what-code used both to post and to cancel these messages.
     */
    public static final int UNLOCK_IS = 96;// glThead unlock
    private Handler mUNLockHandler = null;

    public UiThreadUnLock() {
        HandlerThread unLockThread = new HandlerThread("GLThreadUnlock");
        unLockThread.start();
        mUNLockHandler = new UiThreadHandler(unLockThread.getLooper());
    }

    public void postUnlockRequest(long time, final GLSurfaceView parent) {
        // Posting 100 ms and then 50 ms leaves only the 50 ms request queued.
        removeUnlockRequest();
        Message message = Message.obtain();
        message.what = UNLOCK_IS;
        message.obj = parent;
        mUNLockHandler.sendMessageDelayed(message, time);
    }

    public void removeUnlockRequest() {
        mUNLockHandler.removeMessages(UNLOCK_IS);
    }

    private static class UiThreadHandler extends Handler {

        public UiThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // A message without a view, or with another what-code, goes to the base Handler
            // instead.
            if (msg.what == UNLOCK_IS && msg.obj != null) {
                ((GLSurfaceView) msg.obj).requestRender();
                return;
            }
            super.handleMessage(msg);
        }
    }
}
