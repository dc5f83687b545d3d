package com.fenbetia;

/** A GSM cell id: MCC, MNC, 16-bit LAC and CID. */
public final class CellId extends CellRecord {
    final int mcc, mnc, lac, cid;

    CellId(int mcc, int mnc, int lac, int cid) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    /** The cell id, null if it is not valid. */
    static CellId create(int mcc, int mnc, int cid, int lac) {
        return RangeCheck.isInRange(mcc, mnc) && isValid(cid) && (lac >>> 16) == 0 ? new CellId(mcc, mnc, lac, cid) : null;
    }

    /** A CID has at most 28 bits. */
    static boolean isValid(int cid) {
        return (cid >>> 28) == 0;
    }

    int getMcc() {
        return mcc;
    }

    int getMnc() {
        return mnc;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Packed as {@link PackedId} packs. */
    @Override
    public long toLong() {
        return new PackedId(mcc, mnc, lac, cid).toLong();
    }

    @Override
    public String toString() {
        return mcc + "/" + mnc + "/" + lac + "/" + cid;
    }
}
