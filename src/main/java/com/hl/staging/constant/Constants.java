/*
 * Shared string keys and one writable static flag.
 */
package com.hl.staging.constant;

/**
 * 常量类
 */
public class Constants {

    public static final String COMPLATE = "complate";

    public static final String COUNT = "count";

    /**
     * Not final, so this one value is shared and writable across the whole process; it starts
     * false.
     */
    public static boolean ISARCHIVE = false;

    public static final String ADDRESS = "address";
}
