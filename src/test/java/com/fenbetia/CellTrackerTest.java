package com.fenbetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellTrackerTest {
    @Test
    public void reportsAChangeOfTypeOnlyForEnabledTypes() {
        CellTracker tracker = new CellTracker(EnumSet.of(CellType.GSM));
        CellSample gsm = new CellSample(1, CellType.GSM);
        assertTrue(tracker.updateCells(Collections.singleton(gsm)));
        assertFalse(tracker.updateCells(Collections.singleton(gsm)));
        assertFalse(tracker.updateCells(Collections.singleton(new CellSample(1, CellType.WCDMA))));
        assertTrue(tracker.updateCells(Collections.singleton(gsm)));
        // null forgets the types seen
        assertFalse(tracker.updateCells(null));
        assertTrue(tracker.updateCells(Collections.singleton(gsm)));
    }

    @Test
    public void wantsTheEnabledTypes() {
        assertThrows(IllegalArgumentException.class, () -> new CellTracker(null));
    }
}
