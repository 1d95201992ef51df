/*
 * Routes the SDK's log lines to logcat at error or debug level under the tag K3Logger.
 */
package cn.draritro.component.tools.log;

import android.util.Log;

/**
 * Writes the SDK's logcat lines, all under one tag.
 */
public class K3Logger {
    private static final String TAG = "K3Logger";

    private K3Logger() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * With trace true the line also carries the caller's stack.
     */
    public static void d(String msg, boolean trace) {
        if (trace) {
            // The new Throwable is never thrown; Log prints its stack trace, which starts at this
            // method, after the message.
            Log.d(TAG, msg, new Throwable());
        } else {
            Log.d(TAG, msg);
        }
    }

    /**
     * Debug line of the media module.
     */
    public static void dM(String msg) {
        Log.d(TAG, "[media] " + msg);
    }
}
