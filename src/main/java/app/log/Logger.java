/*
 * Static logging front end whose static block sets the threshold to VERBOSE and the sink to
 * AndroidLogSink; each debug or error call reaches the sink only when a sink is set and the
 * threshold allows that priority.
 */
package app.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 日志工具类
 */
public final class Logger {
    public static int level;
    public static LogSink logSink = null;

    public static void setLevel(int levelValue) {
        level = levelValue;
    }

    public static void setSink(LogSink sink) {
        logSink = sink;
    }

    static {
        setLevel(Log.VERBOSE);
        setSink(new LogSink.AndroidLogSink());
    }

    public static void debug(@NonNull String tag, @NonNull String msg) {
        debugThrowable(tag, msg, null);
    }

    public static void debugThrowable(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
        // Android priorities rise from VERBOSE to ERROR, so setting level to WARN, for example,
        // drops debug output while errors still pass.
        if (logSink != null && level <= Log.DEBUG) {
            logSink.debug(tag, msg, tr);
        }
    }

    public static void errorThrowable(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
        if (logSink != null && level <= Log.ERROR) {
            logSink.error(tag, msg, tr);
        }
    }
}
