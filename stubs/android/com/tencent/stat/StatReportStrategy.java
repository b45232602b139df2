// Stand-in for Tencent MTA statistics: the report strategies the app names.
package com.tencent.stat;

public enum StatReportStrategy {
    /**
     * Only two of MTA's strategies.
     */
    INSTANT, PERIOD
}
