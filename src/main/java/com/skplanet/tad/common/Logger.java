/*
 * Wrapper over android.util.Log under one tag. trace and debug print only while debuggable is set,
 * which starts true and takes the app's FLAG_DEBUGGABLE bit once init runs; error always prints.
 */
package com.skplanet.tad.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class Logger {
    private static final String TAG = "TAD";
    private static boolean debuggable = true;

    public static void init(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void trace(String message) {
        if (debuggable) Log.v(TAG, message);
    }

    public static void debug(String message) {
        if (debuggable) Log.d(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
