package com.fenbetia;

/** The steps of a merge of sorted lists, by the positions in the lists. */
interface SortCallback {
    void onKeep(int a, int b);

    void onDelete(int a, int b);

    void onCopy(int a, int b);
}
