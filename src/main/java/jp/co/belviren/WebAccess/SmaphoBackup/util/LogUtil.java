package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.content.Intent;
import android.util.Log;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;

/**
 * LogUtil.<br>
 */
public final class LogUtil {

    /**
     * Compile-time switches; setting one false turns that level into a no-op, though callers still
     * build their message strings.
     */
    private static final boolean LOG_E_ENABLED = true;

    private static final boolean LOG_W_ENABLED = true;

    private static final boolean LOG_I_ENABLED = true;

    private static final boolean LOG_D_ENABLED = true;

    private static final boolean LOG_V_ENABLED = true;

    /**
     * Prefixed to every tag, so FileUtil logs under "SB:FileUtil".
     */
    private static final String TAG_APP_NAME = "SB:";

    /** コンストラクタ. */
    private LogUtil() {}

    /**
     * ERROR用.
     * @param tag 出力元
     * @param msg 　メッセージ
     */
    public static void e(String tag, String msg) {
        if (LOG_E_ENABLED) {
            Log.e(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * ERROR用.
     * @param tag 出力元
     * @param msg 　メッセージ
     * @param tr 例外
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_E_ENABLED) {
            Log.e(TAG_APP_NAME + tag, msg, tr);
        }
    }

    /**
     * WARNING用.
     * @param tag 出力元
     * @param msg メッセージ
     */
    public static void w(String tag, String msg) {
        if (LOG_W_ENABLED) {
            Log.w(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * INFORMATION用.
     * @param tag 出力元
     * @param msg メッセージ
     */
    public static void i(String tag, String msg) {
        if (LOG_I_ENABLED) {
            Log.i(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * DEBUG用.
     * @param tag 出力元
     * @param msg メッセージ
     */
    public static void d(String tag, String msg) {
        if (LOG_D_ENABLED) {
            Log.d(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * VERBOSE用.
     * @param tag 出力元
     * @param msg 　メッセージ
     */
    public static void v(String tag, String msg) {
        if (LOG_V_ENABLED) {
            Log.v(TAG_APP_NAME + tag, msg);
        }
    }

    /**
     * CloudStorageCommandResponse用情報をstring bufferで出力する.<br>
     * @param response コマンドレスポンス
     * @return レスポンス情報StringBuffer
     */
    public static String getLogResInfo(CommandResponse response) {
        StringBuffer buff = new StringBuffer();
        // A null response yields "(res:null)" instead of throwing.
        if (response == null) {
            return buff.append("(res:null)").toString();
        }

        // Produces text like "(res:code=[200],message=[OK])".
        buff.append("(res:code=[").append(response.getResponseCode()).append("],message=[")
                .append(response.getResponseMessage()).append("])");
        return buff.toString();
    }

    /**
     * intent用Log情報を出力する。
     * @param intent Intent
     * @return string buffer 情報
     */
    public static String getLogIntentInfo(Intent intent) {
        StringBuffer buff = new StringBuffer();
        if (intent == null) {
            return buff.append("(intent:null)").toString();
        }
        // A null action is appended as the text "null".
        buff.append("intent:act=[").append(intent.getAction()).append("])");
        return buff.toString();
    }

}
