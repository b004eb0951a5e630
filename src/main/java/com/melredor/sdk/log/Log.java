package com.melredor.sdk.log;

/**
 * SDK log, written to the Android log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
