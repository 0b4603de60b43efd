// Stand-in for the vendor's hardware-scanner SDK (com.aztinterface, not served): the scan screen's
// display option the page sets through JSBean's "scan" (key "change" -> 0, else 1).
package com.aztinterface;

public class ScanUIData {
    public static int showOtherString = 1;
}
