/*
 * Sends each message to the Android system log, choosing the Log method from its level.
 * createLogger lets the base class make more loggers of this same Android-backed type.
 */
package com.fenbetia;

import android.util.Log;

final class AndroidLogger extends Logger {

    public AndroidLogger(Class<?> clss) {
        super(clss);
    }

    @Override
    protected Logger createLogger(Class<?> clss) {
        return new AndroidLogger(clss);
    }

    @Override
    protected void log(LogLevel level, String msg) {
        // While the flag is set, each level also falls through to the levels below it
        switch (level) {
        case DEBUG:
            Log.d(TAG, msg);
            if (debugFlag == 0) return;
        // TEMPORARY messages are written at error priority through Log.e.
        case TEMPORARY:
            Log.e(TAG, msg);
            if (debugFlag == 0) return;
        case INFO:
            Log.i(TAG, msg);
            if (debugFlag == 0) return;
        case VERBOSE:
            Log.v(TAG, msg);
            if (debugFlag == 0) return;
        // WARN always ends the chain, so a DEBUG message is written at most five times.
        case WARN:
            Log.w(TAG, msg);
            return;
        default:
        }
    }

    private static final String TAG = "";
}
