/*
 * A CellAdapter that reports no cells and ignores start, stop and enabling.
 */
package com.fenbetia;

import java.util.List;

/** An adapter that sees no cells and does nothing. */
final class NullCellAdapter extends CellAdapter {
    @Override
    protected CellAdapter createDelegate(ServiceParams params) {
        // It is its own delegate, so delegation stays a no-op.
        return this;
    }

    /**
     * Leaves newCells unchanged.
     */
    @Override
    public void updateCells(List<Cell> newCells) {
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public String getName() {
        return "null";
    }
}
