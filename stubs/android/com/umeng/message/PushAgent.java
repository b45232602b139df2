// Stand-in for the Umeng push service (a push service: plain): it keeps the service class that a
// push message is handed to (a message arrives by starting that service).
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent self;
    private Class<?> serviceClass;

    public static synchronized PushAgent getInstance(Context context) {
        if (self == null) {
            self = new PushAgent();
        }
        return self;
    }

    /**
     * Empty here, while Umeng's enable registers the device for push.
     */
    public void enable() {
    }

    public void setPushIntentServiceClass(Class<?> clazz) {
        serviceClass = clazz;
    }

}
