/*
 * Lists the contents of one directory on a NAS for a folder browser. Before connecting it resolves
 * the storage's redirect URL, then builds a protocol client for the storage type and logs in. It
 * asks the access facade for the listing of mDir and stores the result in mFileList, which the
 * base class hands to the listener. Logout runs in a finally block after every successful login.
 * Failures return false with mErrorCode set to an HTTP code, -6 on cancel, or -1 otherwise.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.list;

import java.net.HttpURLConnection;

import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.listener.FolderSeekListener;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolLsTask extends StorageContentsListTask {

	private final static String TAG = "NasProtocolLsTask";

	public NasProtocolLsTask(FolderSeekListener listener,
			StorageCommon storageCommon, String dir) {
		super(listener, storageCommon, dir);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// -1 remains the error code for any failure that sets no specific code, including
			// exceptions caught below.
			mErrorCode = -1;
			if (mStorageCommon != null) {
				StorageCommon sc = mStorageCommon;
				LogUtil.i(TAG, "NAS=" + sc.getShowName() + ":" + sc.getNasUrl());
				if (!setRedirectURL(mStorageCommon)) return Boolean.FALSE;
			}
			
			StorageAccessProtocolFactory sAccessProtocolFactory = new StorageAccessProtocolFactory();
			//クライアントを生成
			Protocol client = sAccessProtocolFactory.createProtocol(mStorageCommon.getStorageType(),mStorageCommon);
			
			LoginManager loginManager = new LoginManager(mActivity, mStorageCommon, client);
			if (!loginManager.login()) {
				LogUtil.w(TAG, "ログイン失敗");
				return Boolean.FALSE;
			}
			
			try {
			StorageAccessFacade accessFacade = new StorageAccessFacade(client,mStorageCommon);

			// サーバへ、ファイル一覧のリクエストを発行する
			CommandResponse responce =	accessFacade.getContentInfoListOnStorage(mDir,mStorageCommon.getStorageType());

			// Cancellation is only checked once the request has returned, and the response is then
			// thrown away.
			if (isCancelled())
			{
				LogUtil.w(TAG, "canceled : after setNas");
				// -6 has the same value as NasProtocolTask.CANCELLED.
				mErrorCode = -6;
				return Boolean.FALSE;
			}
			
			if ( !responce.isHttpOK() ) {
				mErrorCode	= responce.getResponseCode();
				return Boolean.FALSE;
			}
			
			// mFileList is assigned only here, so it stays null on every failure path.
			mFileList = responce.getExtraAsContentListInfo().contentList;
			
			return Boolean.TRUE;
			} finally {
				// NAS接続解除
				loginManager.logout();
			}

		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	/**
	 * getRedirectURL returns an HTTP status. The cancel check comes first, so a cancelled task
	 * reports -6 even if the lookup also failed.
	 */
	protected boolean setRedirectURL(StorageCommon storage)
	{
		int errorCode = storage.getRedirectURL();
		
		if (isCancelled())
		{
			LogUtil.w(TAG, "canceled : after getRedirectURL");
			mErrorCode = -6;
			return Boolean.FALSE;
		}
		
		if (errorCode != HttpURLConnection.HTTP_OK) {
			mErrorCode = errorCode;
			return Boolean.FALSE;
		}
		return true;
	}
}
