package jp.co.belviren.WebAccess.SmaphoBackup.listener;

import android.app.Activity;

/**
 * Result callback for an upload/download task, together with the Activity it is tied to.
 */
public interface NasProtcolTaskListener {
    /**
     * UploadDownLoadTask結果リスナー
     * @param result 結果
     * @param rescode 結果コード
     */
    void resultListener(boolean result, int rescode);

    /**
     * アクティビティー取得
     * @return アクティビティー
     */
    Activity getActivity();

}
