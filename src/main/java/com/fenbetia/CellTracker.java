/*
 * Remembers the last type seen for each sample and reports whether any sample of an enabled type
 * now has a different type. The map of last types is shared state across calls to updateCells,
 * which compares each sample against it and then records the sample's current type, whether or not
 * that type is enabled. A null collection wipes that memory.
 */
package com.fenbetia;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The {@link CellTracker} is a simple cell observer that remembers the last
 * {@link CellType} seen for every {@link CellSample} and reports whether a
 * sample of an enabled type changed its type.
 */
public class CellTracker implements CellObserver {
    private static final String[] strings = new String[] { decrypt(""),
            decrypt(""),
            decrypt("") };
    private static final Logger logger = Logger.getLogger(CellTracker.class);

    /**
     * Keyed by the sample itself, so matching across calls relies on CellSample's equals and
     * hashCode.
     */
    private final Map<CellSample, CellType> lastTypes = new HashMap<CellSample, CellType>();
    private final Set<CellType> enabledTypes;

    /**
     * Enables every CellType value, so any type change is reported.
     */
    public CellTracker() {
        this(EnumSet.allOf(CellType.class));
    }

    public CellTracker(EnumSet<CellType> enabledTypes) {
        boolean flag = CellSample.flag;
        if (enabledTypes == null) {
            throw new IllegalArgumentException(strings[2]);
        }
        // Stored by reference, so later changes to the caller's set change which types are
        // reported.
        this.enabledTypes = enabledTypes;
        logger.debug(strings[1]
                + enabledTypes);
        if (CellComponent.flag) {
            CellSample.flag = !flag;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean updateCells(Collection<CellSample> samples) {
        boolean changed = false;
        if (samples != null) {
            boolean logging = logger.isDebugEnabled();
            for (CellSample s : samples) {
                CellType t = s.getType();
                // A sample seen for the first time gets null from the map, so an enabled type
                // counts as a change. Example: type A enabled, first call returns true, a repeat
                // call with A returns false, a switch to B returns true only if B is enabled.
                if (enabledTypes.contains(t) && t != lastTypes.get(s)) {
                    changed = true;
                    if (logging) {
                        logger.debug(strings[0] + s);
                    }
                }
                // keep our last CellType map fresh
                lastTypes.put(s, t);
                if (CellSample.flag) {
                    break;
                }
            }
        } else {
            // Forgets all sample types, so the next update reports a change for every sample with
            // an enabled type; this call returns false.
            lastTypes.clear();
        }
        return changed;
    }

    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (chars.length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        }
        return new String(chars).intern();
    }
}
