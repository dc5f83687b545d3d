package com.fenbetia;

/** Makes the platform's cell adapter. */
final class DefaultCellAdapter {
    static CellAdapter newInstance(ServiceParams params) throws CellException {
        return new GsmCellAdapter(params);
    }
}
