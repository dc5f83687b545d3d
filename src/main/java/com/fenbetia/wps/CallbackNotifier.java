package com.fenbetia.wps;

import com.fenbetia.Logger;

/** Calls a callback; what the callback throws is logged, not passed on. */
final class CallbackNotifier {
    static void notifyResult(Logger logger, WPSLocationCallback callback, WPSReturnCode code) {
        try {
            callback.handleError(code);
        } catch (Throwable t) {
            logger.error("callback failed on " + code, t);
        }
    }

    static void notifyFinished(Logger logger, WPSLocationCallback callback) {
        try {
            callback.done();
        } catch (Throwable t) {
            logger.error("callback failed on done", t);
        }
    }
}
