package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x helper: the engine's thread is the main looper here.
 */
public class Cocos2dxHelper {

    private static Cocos2dxActivity startedActivity;

    static void init(Cocos2dxActivity activity) {
        startedActivity = activity;
    }

    /**
     * Null until the engine has started.
     */
    public static Cocos2dxActivity getActivity() {
        return startedActivity;
    }

    /**
     * Queues the work for the engine's thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
