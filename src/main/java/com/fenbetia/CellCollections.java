package com.fenbetia;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/** Sorted collections of cells and the like. */
public final class CellCollections {
    /** Inserts item into the sorted list into, keeping it sorted. */
    static <T> void insertSorted(Collection<T> into, T item, Comparator<? super T> order) {
        List<T> list = (List<T>) into;
        int i = Collections.binarySearch(list, item, order);
        list.add(i < 0 ? -i - 1 : i, item);
    }

    /** Compares two sorted collections element by element, then by size. */
    public static <T> int compareSorted(Collection<? extends T> a, Collection<? extends T> b, Comparator<? super T> order) {
        Iterator<? extends T> i = a.iterator();
        Iterator<? extends T> j = b.iterator();
        while (i.hasNext() && j.hasNext()) {
            int r = order.compare(i.next(), j.next());
            if (r != 0) {
                return r;
            }
        }
        return Integer.compare(a.size(), b.size());
    }
}
