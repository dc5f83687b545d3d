/*
 * Resolves a location on a new thread for each start call and reports the outcome through a
 * callback. The run method builds a request from the authentication and the payloads. It resolves
 * that request without a street address lookup, then passes either the location or a return code
 * to the callback. The finally block sends notifyFinished at the end of every run, including after
 * the early return and after any Throwable.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;

public final class LocationFetchTask extends BaseLocationTask {
    // log texts are stored XOR-masked and unmasked when the class loads
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private final WPSAuthentication authentication;
    private final byte[] payload;
    private final byte[] secondaryPayload;
    private final WPSLocationCallback callback;

    private LocationFetchTask(WPSAuthentication authentication, byte[] payload, byte[] secondaryPayload,
                              WPSLocationCallback callback) {
        this.authentication = authentication;
        // Both payloads are cloned so the caller can reuse its arrays after start returns without
        // changing the request that the worker thread sends; a null payload stays null.
        this.payload = (payload == null ? null : payload.clone());
        this.secondaryPayload = (secondaryPayload == null ? null : secondaryPayload.clone());
        this.callback = callback;
    }

    /** Fetches the location of the payload's cells on a thread of its own and hands the outcome to callback. */
    public static void start(WPSAuthentication authentication, byte[] payload, byte[] secondaryPayload,
                             WPSLocationCallback callback) {
        new Thread(new LocationFetchTask(authentication, payload, secondaryPayload, callback)).start();
    }

    /**
     * Unmasks a string by XORing each character with a key picked by its index modulo five, then
     * interns it.
     */
    private static String decode(String masked) {
        char[] cs = masked.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 107;
                    break;
            }
            cs[i] = (char) (key ^ cs[i]);
        }
        return new String(cs).intern();
    }

    @Override
    public void run() {
        try {
            logger.info(STRINGS[1]);

            Pair<WPSReturnCode, WPSLocation> result =
                    locationService.resolve(RequestFactory.createRequest(authentication, payload, secondaryPayload),
                            WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP);

            if (result.first == WPSReturnCode.WPS_OK) {
                WPSLocation location = result.second;

                if (logger.isDebugEnabled()) {
                    logger.debug(STRINGS[0] + location);
                }
                callback.handleWPSLocation(location);

                // the return code is reported as well only when skipFallback is set
                if (!Location.skipFallback) return;
            }

            if (logger.isInfoEnabled()) {
                logger.info(STRINGS[2] + result.first);
            }
            CallbackNotifier.notifyResult(logger, callback, result.first);
        } catch (Throwable t) {
            logger.error(STRINGS[3], t);
            CallbackNotifier.notifyResult(logger, callback, WPSReturnCode.WPS_ERROR);
        } finally {
            CallbackNotifier.notifyFinished(logger, callback);
        }
    }
}
