// Stand-in for the Umeng update service (a service: plain): there is never an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /**
     * Empty here, while Umeng's update checks for a new version.
     */
    public static void update(Context context) {
    }
}
