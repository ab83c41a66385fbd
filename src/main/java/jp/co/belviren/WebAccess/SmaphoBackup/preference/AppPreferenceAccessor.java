/*
 * Builds the path of the app's own preference XML file and loads such a file into a
 * SmaphoBackupPreference. The path joins the inherited preference directory, the package name and
 * a fixed suffix. Loading creates the preference object with the context and passes it to the
 * inherited loadPrefFile to fill.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;

import jp.co.belviren.WebAccess.SmaphoBackup.data.SmaphoBackupPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

/**
 * WebAccess用プリファレンスアクセスラッパ
 * 
 */
public class AppPreferenceAccessor extends PreferenceSBAccessor {

    /** TAG */
    private static final String TAG = "AppPreferenceAccessor";

    private static String PREFERENCE_FILE_NAME_EXT = "_preferences.xml";

    /**
     * WebAccess用プリファレンスファイルのフルパスを取得する。
     * 
     * @param context
     * @return プリファレンスファイルのフルパス
     */
    public static String getPrefFilePathWeb(Context context) {
        // No separator is inserted between the directory and the package name.
        return getPrefDir(context) + context.getPackageName() + PREFERENCE_FILE_NAME_EXT;
    }

    /**
     * WebAccess用プリファレンスファイルを読み込み、PreferenceSBインスタンスとして返す。
     * 
     * @param filePath
     *            プリファレンスファイルのパス
     * @param context
     * @return PreferenceSBインスタンス
     */
    public static SmaphoBackupPreference loadPrefFileWeb(String filePath, Context context) {

        LogUtil.d(TAG, "loadPrefFileWeb");

        SmaphoBackupPreference prefSB = new SmaphoBackupPreference(context);
        loadPrefFile(filePath, prefSB);

        return prefSB;
    }

}
