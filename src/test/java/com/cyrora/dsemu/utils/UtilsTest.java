package com.cyrora.dsemu.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests the label boundaries: each unit rounds down, and the unit changes exactly at one hour and
 * at one day.
 */
public class UtilsTest {
    @Test
    public void labelCountsWholeMinutesHoursAndDays() {
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        // One millisecond short of a minute still reads zero minutes.
        assertEquals("0 minutes ago", Utils.getDifferentTimeNew(day, day + minute - 1));
        assertEquals("59 minutes ago", Utils.getDifferentTimeNew(day, day + hour - 1));
        assertEquals("1 hours ago", Utils.getDifferentTimeNew(day, day + hour));
        assertEquals("23 hours ago", Utils.getDifferentTimeNew(day, 2 * day - 1));
        assertEquals("1 days ago", Utils.getDifferentTimeNew(day, 2 * day));
    }
}
