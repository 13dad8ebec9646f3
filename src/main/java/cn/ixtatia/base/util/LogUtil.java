/*
 * Several names are aliases: log and d both write debug, i and info both write info, and e and
 * error both write error, each with or without a tag.
 */
package cn.ixtatia.base.util;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log. The one-argument forms log under TAG; the
 * two-argument forms take a tag first. Null messages are logged as "null".
 */
public class LogUtil {
    /**
     * The tag used by every one-argument method.
     */
    private static final String TAG = "bookkeeping";

    public static void log(String msg) {
        // String.valueOf turns null into text, since Log rejects a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
