/*
 * Compacts two parallel lists in place: each onCopy moves lhs element a and rhs element b to the
 * shared write position index, then advances it; keep and delete write nothing.
 */
package com.fenbetia;

import java.util.List;

final class SortPairCallback implements SortCallback {
    final List lhs, rhs;
    public int index;

    SortPairCallback(List lhs, List rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
        this.index = 0;
    }

    @Override
    public void onKeep(int a, int b) {
    }

    @Override
    public void onDelete(int a, int b) {
    }

    @Override
    public void onCopy(int a, int b) {
        assert index <= a;
        assert index <= b;
        lhs.set(index, lhs.get(a));
        rhs.set(index, rhs.get(b));
        ++index;
    }
}
