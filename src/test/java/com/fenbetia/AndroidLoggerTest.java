package com.fenbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {
    private final Logger logger = Logger.getLogger(AndroidLoggerTest.class);

    /** The logcat lines as "priority message"; the tag is hidden, empty here. */
    private static List<String> logcat() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
            lines.add("VDIWE".charAt(item.type - 2) + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void logsAtTheLevel() {
        logger.info("a");
        assertEquals(Arrays.asList("I a"), logcat());
    }

    @Test
    public void theFlagMakesALevelFallThrough() {
        logger.debugFlag = 1;
        logger.info("b");
        assertEquals(Arrays.asList("I b", "V b", "W b"), logcat());
    }

    @Test
    public void aStackTraceIsOneMessage() {
        logger.error("c", new Exception("boom"));
        List<String> lines = logcat();
        assertEquals("W c", lines.get(0));
        assertTrue(lines.get(1).startsWith("W java.lang.Exception: boom\n\tat "));
        assertEquals(2, lines.size());
    }
}
