/*
 * Lists storage contents the way NasProtocolLsTask does, except that the redirect-URL step is
 * replaced by one that sets nothing and always succeeds.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.list;

import jp.co.belviren.WebAccess.SmaphoBackup.listener.FolderSeekListener;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;

public class CloudStorContentsListTask extends NasProtocolLsTask {

    private static final String TAG = "CloudStorContentsListTask";
    
    /**
     * コンストラクタ
     * @param listener リスナ
     * @param folderPath
     */
    public CloudStorContentsListTask(FolderSeekListener listener, StorageCommon sCommon, String folderPath) {
		super(listener, sCommon, folderPath);
	}

	// リダイレクトURLの設定は行わず、常に成功とする
	@Override
	protected boolean setRedirectURL(StorageCommon sCommon) {
		return true;
	}
}
