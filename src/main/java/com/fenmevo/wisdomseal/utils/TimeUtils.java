/*
 * Formats and parses with a fresh SimpleDateFormat per call in Locale.CHINA, so no formatter is
 * shared; null input gives "" when formatting and null when parsing.
 */
package com.fenmevo.wisdomseal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 当前时间，用于文件名
     */
    public static String getCurrentTime() {
        // Gives 17 digits: four for the year, two each for month through second, three for
        // milliseconds.
        return format(new Date(), "yyyyMMddHHmmssSSS");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"格式的时间，无法解析时返回null
     */
    public static Date getDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
