/*
 * Writes the library's log lines to logcat under one tag, at debug, verbose, warning and error
 * levels.
 */
package com.am.pumper;

import android.util.Log;

public class Logging {

    private static final String TAG = "AMMob";

    public static void trace(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs the calling class and method.
     */
    public static void debug() {
        debug("");
    }

    public static void debug(String message) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method. When the no-argument debug called it, stack[1] is that wrapper
        // and the real caller sits at stack[2].
        StackTraceElement caller = stack[stack[1].getMethodName().equals("debug") ? 2 : 1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + " " + message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void err(Exception e) {
        // String.valueOf turns a null exception message into "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void err(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
