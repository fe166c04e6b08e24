/*
 * Runs a task later on the main thread through its Looper, or at once on a fresh background thread
 * per call.
 */
package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

public final class MRGSThreadUtil {

    private MRGSThreadUtil() { }

    public static void invokeInUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void invokeInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
