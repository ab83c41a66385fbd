package jp.co.belviren.WebAccess.SmaphoBackup.listener;

import android.app.Activity;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

/**
 * フォルダ探索リスナー
 *
 */
public interface FolderSeekListener {
    /**
     * フォルダ探索結果通知リスナー
     * @param result 結果
     * @param rescode 結果コード
     * @param newPath パス
     * @param info コンテント情報List
     */
    void resultListener(boolean result, int rescode, String newPath,
                    ArrayList<ContentInfo> info);

    /**
     * Activity取得
     * @return Activity
     */
    Activity getActivity();
}
