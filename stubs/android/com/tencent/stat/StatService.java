// Stand-in for Tencent MTA statistics (a service: plain): events are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        // Only logs; MTA's StatService sends the event.
        Log.i("StatService", event + " " + properties);
    }
}
