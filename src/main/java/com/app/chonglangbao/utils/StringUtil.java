/*
 * Turns byte counts into a number and a decimal unit, dividing by 1000 until the value is under
 * 1000 or the unit reaches T.
 */
package com.app.chonglangbao.utils;

import java.util.Locale;

public class StringUtil {
    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    /** 流量（字节）加单位，如 1500000 → "1.50M" */
    public static String trafficEndPrefix(long bytes) {
        String[] ret = trafficWithEndPrefix(bytes);
        return ret[0] + ret[1];
    }

    /** 流量（字节）分成数值和单位两部分 */
    public static String[] trafficWithEndPrefix(long bytes) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1000 && unit < UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        // Bytes keep the exact integer, while larger units get two decimals with a dot whatever
        // the locale. For example, 999 gives "999" and "B", and 2000000000 gives "2.00" and "G".
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", value);
        return new String[]{number, UNITS[unit]};
    }
}
