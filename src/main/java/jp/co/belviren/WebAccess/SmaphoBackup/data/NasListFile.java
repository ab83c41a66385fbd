/*
 * Loads saved storage connection settings from the preference directory into an in-memory list,
 * and lets callers read or delete entries by list index. The list stays empty until loadNasList
 * runs. Only files with the nas prefix become Nas entries, and Pogoplug files are matched but
 * skipped.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.SmaphoBackup.preference.PreferencesAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class NasListFile {

    private static String TAG = "NasListFile";

    public static final String PAS_PREF_DECLEATION = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>";
    private static final String PREF_FILE_KEY = "(nas|pogo)_preference[0-9]+\\.xml";
    /**
     * Static, so every instance shares the context passed to the most recent constructor call.
     */
    private static Context mContext;
    private ArrayList<StorageCommon> mNasList = new ArrayList<StorageCommon>();

    public NasListFile(Context act) {
        mContext = act;

    }

    /**
     * NASLIST読み込み
     */
    public void loadNasList() {
        // NAS接続先保存先ディレクトリ作成
        File listdir = new File(PreferencesAccessor.getPrefDir(mContext));
        // Creates the settings directory when it is missing, so it exists before any listing or
        // writing.
        if (!listdir.exists()) {
            listdir.mkdirs();
        }

        loadNasListFile();
    }

    public ArrayList<StorageCommon> getNasList() {
        return mNasList;
    }

    /**
     * NAS/Pogoplug Settingファイルを読み込む。
     */
    private void loadNasListFile() {
        // ディレクトを取得
        File di = new File(PreferencesAccessor.getPrefDir(mContext));
        // ファイルリストを取得
        String[] nasPrefarences = di.list(FileUtil.getFileRegexFilter(PREF_FILE_KEY));

        // リストクリア
        mNasList.clear();
        // File.list returns null when the path is not a readable directory, which leaves the list
        // empty. The order of the names is not guaranteed, so list indexes follow whatever order
        // is returned. Example: nas_preference3.xml becomes a Nas loaded from its full path, while
        // pogo_preference1.xml is skipped.
        if (nasPrefarences != null) {
            for (String fileName : nasPrefarences) {
                // ファイル名の接頭辞で種別を判定
                if (fileName.startsWith("nas")) {
                    StorageCommon nas = new Nas();
                    nas.loadPref(mContext, new StringBuilder().append(di.getAbsolutePath()).append(File.separator)
                            .append(fileName).toString());
                    mNasList.add(nas);
                }
                else if (fileName.startsWith("pogo")) {
                    // Pogoplugの設定は読み込まない
                }
            }
        }
        LogUtil.d(TAG, "loadNasList : list size = " + mNasList.size());
    }

    public void deleteNas(int index) {
        LogUtil.d(TAG, "[deleteNas] mNasList=" + mNasList + "index=" + index);

        // The entry is removed before its delete is called, so an out-of-range index throws before
        // anything is deleted.
        StorageCommon nas = mNasList.remove(index);
        nas.delete();
    }

    public String getPath(int index) {
        return mNasList.get(index).getXMLPath();
    }

    public int getNasNo(int index) {
        return mNasList.get(index).getNasNo();
    }

    public StorageCommon getNas(int index) {
        return mNasList.get(index);
    }

}
