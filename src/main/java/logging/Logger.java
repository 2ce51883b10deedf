/*
 * Wraps android.util.Log in two ways: an instance fixes its tag for info, warning and error, while
 * the static debug and warning take the tag on each call.
 */
package logging;

import android.util.Log;

/**
 * Tagged logging over android.util.Log.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warning(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
