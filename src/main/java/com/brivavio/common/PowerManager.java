package com.brivavio.common;

import android.os.IBinder;

/**
 * Reaches the system power service through its hidden interface, as it needs no Context.
 */
public class PowerManager {

    /**
     * The reason string is passed through as given; reboot passes null.
     */
    public static void shutdown() throws Exception {
        call("shutdown", "userrequested");
    }

    public static void reboot() throws Exception {
        call("reboot", null);
    }

    /** Calls IPowerManager's shutdown or reboot (confirm, reason, wait) without confirming or waiting. */
    private static void call(String method, String reason) throws Exception {
        Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                .invoke(null, "power");
        Object power = Class.forName("android.os.IPowerManager$Stub").getMethod("asInterface", IBinder.class)
                .invoke(null, binder);
        // The method is found by name and its (boolean, String, boolean) signature; a platform
        // with another signature throws NoSuchMethodException.
        power.getClass().getMethod(method, boolean.class, String.class, boolean.class)
                .invoke(power, false, reason, false);
    }
}
