package com.fenbetia;

import android.os.SystemClock;

/** Time since it was made or last reset, in ms. */
final class ElapsedTimer {
    private long start = SystemClock.elapsedRealtime();

    long elapsed() {
        return SystemClock.elapsedRealtime() - start;
    }

    void reset() {
        start = SystemClock.elapsedRealtime();
    }
}
