package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.util.Log;

/**
 * Logger for WebAccess Protocol component.
 */
public final class ProtocolLogUtils {

    /**
     * Flag for error-level log.
     */
    private static final boolean LOG_E_ENABLED = true;

    /**
     * Flag for warning-level log.
     */
    private static final boolean LOG_W_ENABLED = true;

    /**
     * Flag for info-level log.
     */
    private static final boolean LOG_I_ENABLED = true;

    /**
     * Flag for debug-level log.
     */
    private static final boolean LOG_D_ENABLED = true;

    /**
     * Flag for verbose-level log.
     */
    private static final boolean LOG_V_ENABLED = true;

    /**
     * Tag name for application 
     */
    private static final String TAG_APP_NAME = "SB:";

    /**
     * Private constructor for util class.
     */
    private ProtocolLogUtils() {

    }

    /**
     * Show error log.
     * @param tag Log message tag.
     * @param msg Log message.
     */
    public static void e(String tag, String msg) {
        // Every tag is prefixed with "SB:", so tag "Http" is logged as "SB:Http". The flags are
        // compile-time constants, and setting one to false lets the compiler drop that level's
        // calls.
        if (LOG_E_ENABLED) {
            Log.e(TAG_APP_NAME + tag, msg);
        }
    }
    
    /**
     * Show error log.
     * @param tag Log message tag.
     * @param msg Log message.
     * @param tr A exception object.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_E_ENABLED) {
            // Passing the throwable makes Log append its stack trace to the message.
            Log.e(TAG_APP_NAME + tag, msg, tr);
        }

    }

    /**
     * Show warning log.
     * @param tag Log message tag.
     * @param msg Log message.
     */
    public static void w(String tag, String msg) {
        if (LOG_W_ENABLED) {
            Log.w(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * Show info log.
     * @param tag Log message tag.
     * @param msg Log message.
     */
    public static void i(String tag, String msg) {
        if (LOG_I_ENABLED) {
            Log.i(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * Show debug log.
     * @param tag Log message tag.
     * @param msg Log message.
     */
    public static void d(String tag, String msg) {
        if (LOG_D_ENABLED) {
            Log.d(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * Show verbose log.
     * @param tag Log message tag.
     * @param msg Log message.
     */
    public static void v(String tag, String msg) {
        if (LOG_V_ENABLED) {
            Log.v(TAG_APP_NAME + tag, msg);
        }
    }

}
