/*
 * Thin static wrappers over android.util.Log at info, verbose and debug level; each passes the
 * message through String.valueOf, so a null message is logged as "null".
 */
package com.base.util;

import android.util.Log;

/**
 * The app's log calls, over android.util.Log.
 */
public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }
}
