/*
 * Static debug and error logging under one fixed tag, with a helper that logs the class and method
 * name of its caller.
 */
package games.my.mrgs;

import android.util.Log;

public final class MRGSLog {
    private static final String TAG = "MRGS";

    private MRGSLog() { }

    /**
     * Logs the name of the method that calls it.
     */
    public static void function() {
        // Index 0 is function itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
