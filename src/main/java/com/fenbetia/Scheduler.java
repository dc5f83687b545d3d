package com.fenbetia;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.FutureTask;

/**
 * Runs the cell work on one background thread with a Looper (a
 * PhoneStateListener is made there and gets its callbacks there).
 */
final class Scheduler {
    static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("cells");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static void schedule(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    static void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }

    static FutureTask<Void> submit(Runnable task) {
        FutureTask<Void> future = new FutureTask<Void>(task, null);
        handler.post(future);
        return future;
    }
}
