// Stand-in for Tencent MTA statistics settings (a service: plain): the settings are not used.
package com.tencent.stat;

public class StatConfig {
    /**
     * All setters are empty here; MTA's StatConfig applies them.
     */
    public static void setDebugEnable(boolean enable) {
    }

    public static void setMTAPreferencesFileName(String name) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }
}
