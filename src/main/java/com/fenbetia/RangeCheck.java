package com.fenbetia;

final class RangeCheck {
    /** MCC and MNC have at most three digits. */
    static boolean isInRange(int mcc, int mnc) {
        return mcc >= 0 && mcc <= 999 && mnc >= 0 && mnc <= 999;
    }
}
