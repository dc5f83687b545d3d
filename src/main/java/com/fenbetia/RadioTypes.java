package com.fenbetia;

import static android.telephony.TelephonyManager.*;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Tells the radio family of a TelephonyManager network type. */
final class RadioTypes {
    static boolean isGsm(int type) {
        return type == NETWORK_TYPE_GPRS || type == NETWORK_TYPE_EDGE || type == NETWORK_TYPE_GSM;
    }

    static boolean isWcdma(int type) {
        return type == NETWORK_TYPE_UMTS || type == NETWORK_TYPE_HSDPA || type == NETWORK_TYPE_HSUPA
                || type == NETWORK_TYPE_HSPA || type == NETWORK_TYPE_HSPAP;
    }

    static boolean isCdma(int type) {
        return type == NETWORK_TYPE_CDMA || type == NETWORK_TYPE_1xRTT || type == NETWORK_TYPE_EVDO_0
                || type == NETWORK_TYPE_EVDO_A || type == NETWORK_TYPE_EVDO_B || type == NETWORK_TYPE_EHRPD;
    }

    // The network type is read from the TelephonyManager at each use, so
    // there is no radio probe to start, stop or refresh.

    static void startMonitoring(Context context, TelephonyManager telephony) {
    }

    static void stopMonitoring(Context context, TelephonyManager telephony) {
    }

    static void refresh() {
    }
}
