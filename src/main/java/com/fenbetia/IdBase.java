package com.fenbetia;

/** A cell id kept as its MCC, MNC, LAC and CID. */
abstract class IdBase extends CellRecord {
    private final CellId cellId;

    IdBase(int mcc, int mnc, int lac, int cid) {
        cellId = new CellId(mcc, mnc, lac, cid);
    }

    CellId getCellId() {
        return cellId;
    }

    int getLac() {
        return cellId.lac;
    }

    int getCid() {
        return cellId.cid;
    }
}
