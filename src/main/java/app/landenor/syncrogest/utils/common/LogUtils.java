/*
 * Thin wrappers over android.util.Log, one per level, that normalise their inputs and write only
 * when Constants.LOG_ACTIVE is true. Every tag-and-message method substitutes "syncro" for a null
 * or empty tag. It also substitutes the literal "null" for a null message or one whose string form
 * is empty. Each single-argument overload passes a null tag, so it logs under "syncro", and the
 * stack-trace helpers follow the same switch.
 */
package app.landenor.syncrogest.utils.common;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, Object msg) {

        // Normalisation happens before the LOG_ACTIVE check, so msg.toString() still runs when
        // logging is off.
        if (tag == null || tag.length() <= 0)
            tag = "syncro";

        // An empty StringBuilder, for example, is logged as "null".
        if(msg == null || msg.toString() == null || msg.toString().length() <=0)
            msg = "null";

        if(Constants.LOG_ACTIVE)
            Log.d(tag, msg.toString());
    }

    public static void d(Object msg) {
        d(null, msg);
    }

    public static void e(String tag, Object msg) {

        if (tag == null || tag.length() <= 0)
            tag = "syncro";

        if(msg == null || msg.toString() == null || msg.toString().length() <=0)
            msg = "null";

        if(Constants.LOG_ACTIVE)
            Log.e(tag, msg.toString());
    }

    public static void e(Object msg) {
        e(null, msg);
    }

    public static void v(String tag, Object msg) {

        if (tag == null || tag.length() <= 0)
            tag = "syncro";

        if(msg == null || msg.toString() == null || msg.toString().length() <=0)
            msg = "null";

        if(Constants.LOG_ACTIVE)
            Log.v(tag, msg.toString());
    }

    public static void v(Object msg) {
        v(null, msg);
    }

    public static void w(String tag, Object msg) {

        if (tag == null || tag.length() <= 0)
            tag = "syncro";

        if(msg == null || msg.toString() == null || msg.toString().length() <=0)
            msg = "null";

        if(Constants.LOG_ACTIVE)
            Log.w(tag, msg.toString());
    }

    public static void w(Object msg) {
        w(null, msg);
    }

    public static void i(String tag, Object msg) {

        if (tag == null || tag.length() <= 0)
            tag = "syncro";

        if(msg == null || msg.toString() == null || msg.toString().length() <=0)
            msg = "null";

        if(Constants.LOG_ACTIVE)
            Log.i(tag, msg.toString());
    }

    public static void i(Object msg) {
        i(null, msg);
    }

    public static void wtf(String tag, Object msg) {

        if (tag == null || tag.length() <= 0)
            tag = "syncro";

        if(msg == null || msg.toString() == null || msg.toString().length() <=0)
            msg = "null";

        if(Constants.LOG_ACTIVE)
            Log.wtf(tag, msg.toString());
    }

    public static void wtf(Object msg) {
        wtf(null, msg);
    }

    /**
     * Prints only for a non-null exception while logging is enabled; otherwise it does nothing.
     */
    public static void printStackTrace(Exception ex)
    {
        if(ex != null && Constants.LOG_ACTIVE)
            ex.printStackTrace();
    }

    /**
     * Same rule as the Exception overload, applied to Errors such as OutOfMemoryError.
     */
    public static void printStackTrace(Error error)
    {
        if(error != null && Constants.LOG_ACTIVE)
            error.printStackTrace();
    }
}
