/*
 * Checks both millisecond formatters. 3725000 ms is 1 h 2 min 5 s: formatTime shows it as 62:05,
 * and formatTimeLong as 01:02:05.
 */
package com.fenmevo.wisdomseal.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The countdowns the stamping screens show (confirmation and recording times).
 */
public class TimeCountDownUtilsTest {
    @Test
    public void minutesDoNotWrapAndHoursShowOnlyWhenSet() {
        assertEquals("62:05", TimeCountDownUtils.formatTime(3725000));
        // 59999 ms truncates to 59 s and does not round up to a minute.
        assertEquals("00:59", TimeCountDownUtils.formatTime(59999));
        assertEquals("01:02:05", TimeCountDownUtils.formatTimeLong(3725000));
        assertEquals("02:05", TimeCountDownUtils.formatTimeLong(125000));
    }
}
