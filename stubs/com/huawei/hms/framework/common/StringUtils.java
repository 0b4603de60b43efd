// Stand-in for the Huawei HMS framework's StringUtils (com.huawei.hms.framework.common, not served).
package com.huawei.hms.framework.common;

public class StringUtils {
    /** True when both are null or both hold the same text. */
    public static boolean strEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
