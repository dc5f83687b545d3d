package com.fenbetia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortPairCallbackTest {
    @Test
    public void copiesMovePairsDown() {
        List<String> lhs = new ArrayList<>(Arrays.asList("a", "b", "c"));
        List<Integer> rhs = new ArrayList<>(Arrays.asList(1, 2, 3));
        SortPairCallback merge = new SortPairCallback(lhs, rhs);
        merge.onCopy(0, 0);
        merge.onDelete(1, 1);
        merge.onCopy(2, 2);
        assertEquals(2, merge.index);
        assertEquals(Arrays.asList("a", "c"), lhs.subList(0, 2));
        assertEquals(Arrays.asList(1, 3), rhs.subList(0, 2));
    }
}
