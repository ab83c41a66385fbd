/*
 * Manages storage settings kept as numbered XML preference files in the app's preference
 * directory: nas_preferenceN.xml for storages and nasshare_preferenceN.xml for shared storages.
 * Each load method reads every matching file into a Nas, sorts the list by stored list index,
 * renumbers the indices from 0 and writes each file back. The add methods give a new file the
 * first unused number. The save methods rewrite each given storage to its own path, and the delete
 * methods leave removal to the Storage itself. The class keeps no state between calls.
 */
package jp.co.belviren.WebAccess.Storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

/**
 * 保存先リスト 管理
 */
public class StorageSettings {
    private static String TAG = "StorageListFile";
    /**
     * XML宣言の文字列
     */
    public static final String PAS_PREF_DECLEATION = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>";

    /*------------------------------------------------------------------------*/
    // NASリスト
    /*------------------------------------------------------------------------*/
    /**
     * ストレージごとの設定ファイルを読込
     * 
     * @return XML設定を読み込んだNASの対応リスト
     */
    public ArrayList<Storage> loadStorageList(Context context) {
        Log.d(TAG, "loadStorageList");
        
        // 設定ファイルの格納ディレクトリ
        File oDir = new File(PreferencesAccessor.getPrefDir(context));
        // Creates the directory on first use so that listFiles below has a directory to scan.
        if(!oDir.exists()){
            oDir.mkdirs();
        }

        ArrayList<Storage> oLoadSettings = new ArrayList<Storage>();
        File oDirectory = new File(PreferencesAccessor.getPrefDir(context));
        oLoadSettings.clear();
        // listFiles returns null when the path is not a readable directory, and the null check
        // then leaves the list empty. The pattern allows only digits between the prefix and .xml.
        File[] nasPrefarences = oDirectory.listFiles(FileUtil
                .getFileRegexFilter("nas_preference[0-9]+\\.xml"));
        // ファイルの数だけnasを取得
        if (nasPrefarences != null) {

            // listFiles does not promise any order, so the sort by list index below decides the
            // final order.
            for (int i = 0; i < nasPrefarences.length; i++) {
                Nas _nas = new Nas();
                _nas.loadPref(context, nasPrefarences[i].getPath());
                oLoadSettings.add(_nas);
            }
            Log.d(TAG, "nasPrefarences is " + nasPrefarences.length);
        }

        // リストを並べ替え
        Collections.sort(oLoadSettings, new StorageComparator());

        // リストを再保存
        for (int i = 0; i < oLoadSettings.size(); i++) {
            // ストレージリストインデックスを更新
            oLoadSettings.get(i).setListIndex(i);
            // Renumbering makes the indices contiguous. For example, stored indices 3, 7 and 9
            // keep that order and are rewritten as 0, 1 and 2, each saved back to the file it came
            // from.
            oLoadSettings.get(i).savePref(context, oLoadSettings.get(i).getXMLPath());
        }

        Log.d(TAG, "loadStorageList : list size = " + oLoadSettings.size());
        return oLoadSettings;
    }


    public void saveStorageList(Context context, ArrayList<Storage> list) {
        Log.d(TAG, "saveStorageList");
        // Only rewrites each storage to its own path. Unlike the load methods, it does not
        // renumber list indices.
        for (int i = 0; list.size() > i; i++) {
            list.get(i).savePref(context, list.get(i).getXMLPath());
        }
        Log.d(TAG, "loadStorageList : list size = " + list.size());
    }

    /**
     * ストレージの追加 ストレージ設定ファイルを追加
     * ファイル名はnas_preferenceの後ろに数字をつけて作成
     * 
     * @param storage 追加先のプリファレンス情報
     */
    public void addStorage(Context context, Storage storage) {
        Log.d(TAG, "[addStorage]  storage=" + storage);
        // Tries nas_preference0.xml, then 1, 2 and so on, and takes the first name not on disk.
        // For example, if 0 and 2 exist but 1 does not, the new storage gets number 1. The loop
        // ends only when a free name is found.
        for (int i = 0;; i++) {
            File file = new File(new StringBuilder()
                    .append(PreferencesAccessor.getPrefDir(context))
                    .append("nas_preference").append(Integer.toString(i))
                    .append(".xml").toString());
            if (!file.exists()) {
                String fileName = file.getPath();
                // The file and path are stored on the storage before saving, so later
                // saveStorageList and loadStorageList calls write back to this same file.
                storage.setPref(file);
                storage.setXMLPath(fileName);
                storage.savePref(context, fileName);
                break;
            }
        }

    }

    /**
     * ストレージ設定の削除
     * 
     * @param storage
     */
    public void deleteStorage(Storage storage) {
        Log.d(TAG, "[deleteStorage] storage = " + storage);
        // Deletion is left entirely to Storage.delete, and any list the caller holds is not
        // changed here.
        storage.delete();
    }

    /*------------------------------------------------------------------------*/
    // ストレージ共有リスト
    /*------------------------------------------------------------------------*/
    /**
     * ストレージ共有を設定を読み込み
     */
    public ArrayList<Storage> loadShareStorageList(Context context) {
        Log.d(TAG, "loadShareStorageList");
        // ストレージの格納ディレクトリ
        File _oDir = new File(PreferencesAccessor.getPrefDir(context));
        if(!_oDir.exists()){
            _oDir.mkdirs();
        }

        ArrayList<Storage> _oLoadSettings = new ArrayList<Storage>();
        File _oDirectory = new File(PreferencesAccessor.getPrefDir(context));
        _oLoadSettings.clear();
        // Same scan as loadStorageList but with the share prefix, and share entries are also read
        // as Nas objects.
        File[] files = _oDirectory.listFiles(FileUtil
                .getFileRegexFilter("nasshare_preference[0-9]+\\.xml"));

        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                Nas _shareStorage = new Nas();
                _shareStorage.loadPref(context, files[i].getPath());
                _oLoadSettings.add(_shareStorage);
            }
        }

        // リストを並べ替え
        Collections.sort(_oLoadSettings, new StorageComparator());

        // リストを再保存
        for (int i = 0; i < _oLoadSettings.size(); i++) {
            // ストレージリストインデックスを更新
            _oLoadSettings.get(i).setListIndex(i);
            _oLoadSettings.get(i).savePref(context, _oLoadSettings.get(i).getXMLPath());
        }

        Log.d(TAG, "mShareStorageList : list size = " + _oLoadSettings.size());
        return _oLoadSettings;
    }


    public void saveShareStorageList(Context context, ArrayList<Storage> list) {
        Log.d(TAG, "saveShareStorageList");
        for (int i = 0; list.size() > i; i++) {
            list.get(i).savePref(context, list.get(i).getXMLPath());
        }
        Log.d(TAG, "loadShareStorageList : list size = " + list.size());
    }

    /**
     * 設定ファイルの作成(ファイル名はnasshare_preferenceの後ろに数字をつけて作成)
     * 
     * @param shareStorage 追加する共有ストレージ
     */
    public void addShareStorage(Context context, Storage shareStorage) {
        Log.d(TAG, "[addShareStorage]  shareStorage=" + shareStorage);
        // Same first-free-number search as addStorage, using the nasshare_preference prefix.
        for (int i = 0;; i++) {
            File file = new File(new StringBuilder()
                    .append(PreferencesAccessor.getPrefDir(context))
                    .append("nasshare_preference").append(Integer.toString(i))
                    .append(".xml").toString());
            if (!file.exists()) {
                String fileName = file.getPath();
                shareStorage.savePref(context, fileName);
                break;
            }
        }
    }

    /**
     * 設定ファイルを削除
     * 
     * @param shareStorage
     */
    public void deleteShareStorage(Storage shareStorage) {
        Log.d(TAG, "[deleteShareStorage] shareStorage = " + shareStorage);
        shareStorage.delete();
    }


    /**
     * ストレージをリストインデックス順にソートする
     */
    private class StorageComparator implements Comparator<Storage> {
        /**
         * Storageを比較する
         * 
         * @param lhs 比較するStorageオブジェクト1
         * @param rhs 比較するStorageオブジェクト2
         * @return リストインデックスの差
         */
        @Override
        public int compare(Storage lhs, Storage rhs) {
           // The sign follows the list indices, so sorting puts the smallest index first.
           // Collections.sort is stable, so equal indices keep their listFiles order.
           int result = lhs.getListIndex() -  rhs.getListIndex();
            return result;
        }
    }
}
