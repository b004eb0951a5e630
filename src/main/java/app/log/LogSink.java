/*
 * Abstracts log output behind two calls, error and debug, each taking a tag, a message and an
 * optional throwable; the nested AndroidLogSink hands them straight to android.util.Log at error
 * and debug priority.
 */
package app.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LogSink {
    void error(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr);

    void debug(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr);

    class AndroidLogSink implements LogSink {
        @Override
        public void error(@NonNull String tag, @NonNull final String msg, @Nullable Throwable tr) {
            Log.e(tag, msg, tr);
        }

        @Override
        public void debug(@NonNull String tag, @NonNull final String msg, @Nullable Throwable tr) {
            Log.d(tag, msg, tr);
        }
    }
}
