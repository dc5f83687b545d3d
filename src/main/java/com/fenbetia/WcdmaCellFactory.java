package com.fenbetia;

/** Makes WCDMA cell ids: their CIDs have 28 bits, so they are packed ids. */
final class WcdmaCellFactory {
    static PackedId create(int mcc, int mnc, int cid, int lac) {
        return PackedId.create(mcc, mnc, lac, cid);
    }
}
