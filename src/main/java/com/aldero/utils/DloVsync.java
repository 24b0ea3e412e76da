package com.aldero.utils;

import android.app.Activity;
import android.view.Choreographer;

/**
 * the handle for vsync signal
 *
 */
public class DloVsync implements Choreographer.FrameCallback {
    private static long lastTime = 0;
    private static Choreographer choreographerInstance = null;
    private static DloVsync handler;

    static {
        handler = new DloVsync();
    }

    /**
    * @param act Apps main activity object
     * start vsync
    */
    public static void startVsync(Activity act) {
        // The Thread serves only as a Runnable. run executes on the UI thread, so the UI thread's
        // Choreographer is picked.
        act.runOnUiThread(new Thread() {
            @Override
            public void run() {
                choreographerInstance = Choreographer.getInstance();
                // Removing first keeps a repeated start from posting the callback twice.
                choreographerInstance.removeFrameCallback(handler);
                choreographerInstance.postFrameCallback(handler);
            }
        });
    }

    /**
     * @param act Apps main activity object
     * stop vsync
     */
    public static void stopVsync(Activity act) {
        act.runOnUiThread(new Thread() {
            @Override
            public void run() {
                choreographerInstance.removeFrameCallback(handler);
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        lastTime = frameTimeNanos;
        // Frame callbacks fire once per post. Reposting keeps the time updated every frame until
        // stopVsync removes it.
        choreographerInstance.postFrameCallback(this);
    }

    /**
     * get vsync time
     * @return vsync time
     */
    public static long GetVsyncTime() {
        // Converts nanoseconds to milliseconds, e.g. 5,000,000,000 ns gives 5000.
        return lastTime / 1000000L;
    }
}
