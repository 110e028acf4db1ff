/*
 * Stand-in for the sign-in helper library's thread helper, which no registry serves.
 */
package com.amazonaws.mobilehelper.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /**
     * Runs the runnable on the main looper: at once when already on it, else posted to it.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
