/*
 * Keeps a process-wide list of backup folders in one static instance and saves it per device index
 * with Java serialization. LoadFromFile replaces the static instance with the deserialized one,
 * SaveToFile writes it out, and getNewInctance swaps in an empty one. A reference taken earlier
 * from getInstance still points to the old object after any of these. getBackupFolderList returns
 * the live internal list, so edits made through it are what SaveToFile writes.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

/**
 * バックアップフォルダ管理クラス
 *
 */
public class FolderListManager implements Serializable {

    /** シリアライズバージョンID */
    private static final long serialVersionUID = 8523716271846878000L;
    private static final String TAG = "FolderListManager";

    /** バックアップフォルダ情報格納ファイル */
    public static final String FILE_NAME = "_folder.dat";
    /** バックアップフォルダ管理クラス */
    private static FolderListManager mFolderList = new FolderListManager();

    /**
     * Serialized together with the manager, so every element must be Serializable, or writeObject
     * throws and the save is only logged.
     */
    private ArrayList<FolderInfo> mBackupFolderList;

    /**
     * インスタンス生成
     */
    public static void getNewInctance() {
        mFolderList = new FolderListManager();
    }

    /**
     * インスタンス取得
     * @return FolderListManagerインスタンス
     */
    public static FolderListManager getInstance() {
        return mFolderList;
    }

    /**
     * コンストラクタ
     */
    private FolderListManager() {
        mBackupFolderList = new ArrayList<>();
    }

    /**
     * バックアップフォルダ数取得
     * @return (int)バックアップフォルダ数
     */
    public int getBackupFolderCount() {
        return mBackupFolderList.size();
    }
    /**
     * バックアップフォルダ情報取得
     * @param index リストのインデックス
     * @return (FolderInfo)バックアップフォルダ情報
     */
    public FolderInfo getBackupFolderInfo(int index) {
        // The index must be from 0 to count minus 1; any other value throws
        // IndexOutOfBoundsException.
        return mBackupFolderList.get(index);
    }

    /**
     * バックアップフォルダ情報オブジェクト(ArrayList)取得
     * @return (ArrayList<FolderInfo>)バックアップフォルダ情報List
     */
    public ArrayList<FolderInfo> getBackupFolderList() {
        return mBackupFolderList;
    }

    /**
     * ファイルからバックアップフォルダ情報を読み込む
     * @param context アプリケーションコンテキスト
     * @param nasIndex 機器index
     * @return 成功 = true, 失敗 = false
     */
    public static boolean LoadFromFile(Context context, int nasIndex) {
        String filename = getNasFileName(nasIndex);
        try {
            FileInputStream fis = context.openFileInput(filename);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // A missing file, corrupt data or a mismatched serialVersionUID throws before this
                // assignment, so the current instance stays in place and false is returned.
                mFolderList = (FolderListManager) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            return true;

        } catch (Exception e) {
            LogUtil.d(TAG, "設定ファイルなし：" + filename);
        }
        return false;
    }

    /**
     * ファイルにバックアップフォルダ情報を書き込む
     * @param context アプリケーションコンテキスト
     * @param nasIndex 機器index
     */
    public static void SaveToFile(Context context, int nasIndex) {
        String filename = getNasFileName(nasIndex);
        try {
            // MODE_PRIVATE overwrites any earlier file for the same index.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = null;

            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(mFolderList);
                oos.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Write failures are only logged and nothing is returned, so a caller cannot tell that
            // a save failed.
            LogUtil.d(TAG, "設定ファイルなし：" + filename);
        }
    }

    /**
     * 指定の機器が保持するバックアップフォルダリスト格納ファイル名を取得
     * @param nasIndex 機器index
     * @return ファイル名
     */
    private static String getNasFileName(int nasIndex) {
        // For example, index 3 gives "3_folder.dat".
        return String.valueOf(nasIndex) + FILE_NAME;
    }
}
