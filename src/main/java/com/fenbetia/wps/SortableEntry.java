/*
 * Holds an entry's parent group, a mutable priority and a fixed sequence number, but sorting
 * compares only hash codes.
 */
package com.fenbetia.wps;

class SortableEntry implements Comparable<SortableEntry> {
    private final EntryGroup parent;
    private int priority;
    private final int sequence;

    SortableEntry(EntryGroup parent, int priority, int sequence) {
        this.parent = parent;
        this.priority = priority;
        this.sequence = sequence;
    }

    // orders entries by their hash codes
    @Override
    public int compareTo(SortableEntry other) {
        // Explicit comparisons avoid the overflow that subtraction would hit; for example,
        // Integer.MAX_VALUE minus -1 wraps to a negative value.
        return hashCode() < other.hashCode() ? -1 : hashCode() > other.hashCode() ? 1 : 0;
    }

    EntryGroup getParent() {
        return parent;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    int getPriority() {
        return priority;
    }

    int getSequence() {
        return sequence;
    }
}
