/*
 * Gives the millisecond gap between two "yyyy-MM-dd HH:mm:ss" timestamps using a shared formatter.
 */
package com.fenmevo.wisdomseal.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class TimeUtil {
    public static final TimeUtil INSTANCE = new TimeUtil();
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private TimeUtil() {}

    public static final Long calculateDifference(String startTime, String endTime) {
        if (startTime != null && endTime != null && !StringsKt.isBlank(startTime) && !StringsKt.isBlank(endTime)) {
            try {
                DateFormat format = dateFormat;
                Date startDate = format.parse(startTime);
                Date endDate = format.parse(endTime);
                // For example, "...10:00:00" to "...10:01:30" gives 90000. The result is negative
                // when the end is before the start.
                return endDate.getTime() - startDate.getTime();
            } catch (Exception e) {
                // A null, blank or unparseable input yields null, not zero, so callers must check.
                return null;
            }
        } else {
            return null;
        }
    }
}
