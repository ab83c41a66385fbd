/*
 * Adapts the generic Protocol operations to the cloud storage service by building one command
 * object per request, giving it this instance through setProtocol so it can read the session token
 * and its query key, and then running it with execute or executeWithRetry. A session comes either
 * from an email and password login, whose token is taken from a login command and may be followed
 * by an album listing, or from a share token that marks the instance as shared. Compound
 * operations chain commands: copy then polls transfer progress, move is a copy followed by removal
 * of the source, and upload first creates an empty file entry, then sends the bytes into it, and
 * removes that entry again if the transfer fails or is cancelled.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.CloudStor;
import jp.co.belviren.WebAccess.Storage.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugProtocol extends Protocol {

	private final String TAG = PogoplugProtocol.class.getSimpleName();

	/**
	 * Only written by setCloudStor and read by getCloudStor; no other code in this class uses it.
	 */
	private CloudStor mCloudStor;

	/**
	 * Session value handed to commands through getToken: the login result, the share token, or an
	 * empty string when the login command returned no response.
	 */
	private final String mToken;
	/**
	 * True only for the share-token constructor; it decides which query key getTokenKey reports.
	 */
	private final boolean mIsShared;

	/**
	 * Chooses what the search command looks up; the base-class search entry point always passes
	 * QUERY.
	 */
	public enum SearchType {
		QUERY,
		MUSIC_ALL,
		MUSIC_ARTIST,
		MUSIC_ALBUM,
		MUSIC_GENRE,
		MOVIE_ALL,
		MOVIE_TIME,
		PHOTO_ALL,
		PHOTO_TIME
	}

	/**
	 * No request is made here; the share token is stored as given and the instance is marked
	 * shared.
	 */
	private PogoplugProtocol(String token) {
		mToken = token;
		mIsShared = true;
	}

	/**
	 * Runs the login command synchronously with a null cookie, and both final fields are assigned
	 * in each branch. A non-null response supplies the token from its session data. A null
	 * response leaves the token as an empty string and does not throw, so a failed login still
	 * yields an instance.
	 */
	private PogoplugProtocol(String mail, String password, boolean isGetAlbum) {
		PogoplugLoginCommand login = new PogoplugLoginCommand(mail, password);
		CommandResponse response = login.execute(null);

		if (response != null) {
			mToken = response.mSessionData;
			mIsShared = false;
			// アルバム一覧を取得
			if (isGetAlbum) {
				// mToken and mIsShared are already assigned above, so the share command can read
				// them from this instance even though the constructor has not yet finished.
				PogoplugShareCommand obj = new PogoplugShareCommand();
				obj.setProtocol(this);
				obj.sendListOwnerAlbumsCommand();
			}
		} else {
			mToken = ""; // Error
			mIsShared = false;
		}
	}

	/**
	 * インスタンス生成＆login。アルバム一覧を取得しておく
	 * @param email
	 * @param password
	 */
	public static PogoplugProtocol login(String email, String password) {
		// Same as login(true, email, password): the album list is always requested after a
		// successful login.
		PogoplugProtocol instance = new PogoplugProtocol(email, password, true);
		return instance;
	}

	/**
	 * アルバム一覧を取得しなくてよい場合はこちらを使う
	 * @param isGetAlbum
	 * @param email
	 * @param password
	 * @return
	 */
	public static PogoplugProtocol login(boolean isGetAlbum, String email, String password) {
		return new PogoplugProtocol(email, password, isGetAlbum);
	}

	public static PogoplugProtocol login(String shareToken) {
		PogoplugProtocol instance = new PogoplugProtocol(shareToken);
		return instance;
	}

	@Override
	public CommandResponse login(String id, String password, boolean timeout) {
		// Ignores its arguments and answers with code -1 and null fields; sessions are created
		// through the static login factories instead.
		return new CommandResponse(-1, null, null, null, null);
	}

	public void setCloudStor(CloudStor cloudStor) {
		mCloudStor = cloudStor;
	}

	public CloudStor getCloudStor() {
		return mCloudStor;
	}

	public String getToken() {
		return mToken;
	}

	public String getTokenKey() {
		// Name of the query parameter that carries getToken in command URLs. For example, after an
		// email login the remove command appends valtoken=token, and a shared instance sends
		// sharetoken=token instead.
		return mIsShared ? "sharetoken"
						 : "valtoken";
	}

	public boolean isSharedPogoplug() {
		return mIsShared;
	}

	public CommandResponse getAlbum() {
		PogoplugGetAlbumCommand command = new PogoplugGetAlbumCommand();
		command.setProtocol(this);
		return command.execute(null);
	}

	public CommandResponse getUser() {
		PogoplugGetUserCommand command = new PogoplugGetUserCommand();
		command.setProtocol(this);
		return command.execute(null);
	}

	@Override
	public CommandResponse logout() {
		// No request is made and null is returned, so callers get no response object for this
		// operation; getVersion and connect below behave the same way.
		return null;
	}

	@Override
	public CommandResponse getVersion() {
		return null;
	}

	@Override
	public CommandResponse connect(String local, String remote) {
		return null;
	}

	@Override
	public CommandResponse makeDirectory(ContentInfo parentContentInfo, String name) {
		PogoplugCreateFileCommand command = new PogoplugCreateFileCommand();
		command.setProtocol(this);
		command.setParentDirectory((PogoplugContentInfo) parentContentInfo);
		command.setFileName(name);
		// The same create command makes directories here with type 1, while upload uses it with
		// type 0 for a regular file.
		command.setFileTyep(1);
		return command.execute(null);
	}

	@Override
	public CommandResponse copy(ContentInfo src, ContentInfo dest) {
		PogoplugCopyCommand copyCommand = new PogoplugCopyCommand();
		copyCommand.setProtocol(this);
		copyCommand.setSrcContent((PogoplugContentInfo) src);
		copyCommand.setDstContent((PogoplugContentInfo) dest);

		CommandResponse response = copyCommand.execute(null);
		// Progress is polled only after an HTTP OK copy. The copy response's extra value,
		// converted with toString, is passed to the progress command, and the progress response
		// replaces the copy response as the result.
		if (response.isHttpOK()) {
			// 進捗を取得
			PogoplugTransferProgressCommand command = new PogoplugTransferProgressCommand();
			command.setProtocol(this);
			command.setParameters((PogoplugContentInfo)src, (PogoplugContentInfo)dest,
					response.mExtra.toString());
			response = command.execute(null);
		}
		return response;
	}

	@Override
	public CommandResponse download(CommandCancelMonitor cancelMonitor, ContentInfo src,
	                                String localTempPath, long tempSize, long remoteSize, Object extra)
	{
		Log.d(TAG, "download: local: " + localTempPath + ", tempSize" + tempSize + ", fileSize: " + remoteSize);
		PogoplugDownloadCommand command = new PogoplugDownloadCommand();
		command.setCancelMonitor(cancelMonitor);
		command.setProtocol(this);
		command.setContentInfo((PogoplugContentInfo)src);
		command.setLocalTempPath(localTempPath);
		command.setSize(remoteSize);
		command.setTempSize(tempSize);
		// extra must be a ProgressListener or null; any other type throws ClassCastException here,
		// before the download starts.
		command.setProgressListener((ProgressListener)extra);
		return command.execute(null);
	}

	@Override
	public CommandResponse upload(CommandCancelMonitor cancelMonitor, String srcPath, ContentInfo destination,
	                              String destName, long fileSize, Object extra)
	{
		// First step: create an empty file entry named destName under the destination folder.
		PogoplugCreateFileCommand createFileCommand = new PogoplugCreateFileCommand();
		createFileCommand.setProtocol(this);
		createFileCommand.setParentDirectory((PogoplugContentInfo) destination);
		createFileCommand.setFileName(destName);
		createFileCommand.setFileTyep(0);

		CommandResponse response = createFileCommand.execute(null);
		if (response.isHttpOK()) {
			// The entry created above, taken from the create response, becomes the upload target
			// and is also what gets removed if the upload does not succeed.
			ContentInfo dstContentInfo = response.getExtraAsContentInfo();
			// アップロード
			PogoplugUploadCommand uploadCommand = new PogoplugUploadCommand();
			uploadCommand.setCancelMonitor(cancelMonitor);
			uploadCommand.setProtocol(this);
			uploadCommand.setSrcFilePath(srcPath);
			uploadCommand.setProgressListener((ProgressListener) extra);
			uploadCommand.setDstContentInfo((PogoplugContentInfo) dstContentInfo);
			response = uploadCommand.execute(null);
			// 途中でキャンセルされたか、アップロード失敗
			if (uploadCommand.isCommandCanceled() || !response.isHttpOK()) { // Upload failed
				Log.w(TAG, "Upload failed with uploadCommand.");
				remove(dstContentInfo); // 作成したコンテンツを消す
			}
		} else {
			Log.w(TAG, "Upload failed with createFileCommand.");
		}
		// When creation fails, the create response is returned and no upload is attempted.
		return response;
	}

	@Override
	public CommandResponse move(ContentInfo src, ContentInfo dest) {
		// If the copy or its progress poll is not OK, the source is kept and that response is
		// returned; otherwise the result is the response from removing the source.
		CommandResponse respose = copy(src, dest);
		if (respose.isHttpOK()) {
			PogoplugRemoveCommand removeCommand = new PogoplugRemoveCommand();
			removeCommand.setProtocol(this);
			removeCommand.setContent((PogoplugContentInfo)src);
			respose = removeCommand.execute(null);
		}
		return respose;
	}

	@Override
	public CommandResponse rename(ContentInfo src, String newName) {
		Log.d(TAG, "rename() call.");
		// A rename is sent as a move command that carries only the source and the new name, with
		// no destination folder.
		PogoplugMoveCommand moveCommand = new PogoplugMoveCommand();
		moveCommand.setProtocol(this);
		moveCommand.setSrcContent((PogoplugContentInfo) src);
		moveCommand.setNewName(newName);
		CommandResponse response = moveCommand.execute(null);
		return response;
	}

	@Override
	public CommandResponse remove(ContentInfo contentInfo) {
		PogoplugRemoveCommand removeCommand = new PogoplugRemoveCommand();
		removeCommand.setProtocol(this);
		removeCommand.setContent((PogoplugContentInfo)contentInfo);
		return removeCommand.execute(null);
	}

	@Override
	public CommandResponse list(ContentInfo contentInfo, int page) {
		PogoplugListCommand listCommand = new PogoplugListCommand();
		// Time and music categories are listed by category; every other content type is listed as
		// a directory. setListCommandParams below applies the same branching for listWithRetry.
		switch (contentInfo.getContentType()) {
		case TIME_CATEGORY:
			/** FALL */
		case MUSIC_CATEGORY:
			listCommand.setProtocol(this);
			listCommand.setCategory(contentInfo);
			listCommand.setPageOffset(page);
			break;
		default:
			listCommand.setProtocol(this);
			listCommand.setDirectory(contentInfo);
			listCommand.setPageOffset(page);
			break;
		}
		return listCommand.execute(null);
	}

	@Override
	public CommandResponse purge(ContentInfo contentInfo) {
		// PogoPlug does not have a purge operation; always returns HTTP 200.
		Log.d(TAG, "purge (nop)");
		return new CommandResponse( 200, "", "", "", "0");
	}

	@Override
	public CommandResponse getThumbnail(ContentInfo contentInfo, String size) {
		// Only the content is given to the command; the size argument is not passed on.
		PogoplugGetThumbnailCommand command = new PogoplugGetThumbnailCommand();
		command.setProtocol(this);
		command.setContentInfo((PogoplugContentInfo)contentInfo);
		return command.execute(null);
	}

	@Override
	public CommandResponse downloadThumbnail(ContentInfo contentInfo, String size, String tempLocalPath) {
		PogoplugDownloadThumbnailCommand command = new PogoplugDownloadThumbnailCommand();
		command.setProtocol(this);
		command.setContentInfo((PogoplugContentInfo) contentInfo);
		command.setTempLocalPath(tempLocalPath);
		return command.execute(null);

	}

	@Override
	public CommandResponse search(CommandCancelMonitor cancel, ContentInfo contentInfo,
		String key)
	{
		Log.d(TAG, "search() call.");
		// The base-class search is always a plain query search.
		return search(cancel, contentInfo, key, SearchType.QUERY);
	}

	public CommandResponse search(CommandCancelMonitor cancel, ContentInfo contentInfo, String key,
								  SearchType type)
	{
		PogoplugSearchCommand searchCommand = new PogoplugSearchCommand();
		searchCommand.setCancelMonitor(cancel);
		// A single setParameter call supplies the protocol, the content, the key and the search
		// type in place of setProtocol.
		searchCommand.setParameter(this, contentInfo, key, type);
		return searchCommand.execute(null);
	}

	@Override
	public CommandResponse share(ContentInfo contentInfo, Object addList, Object removeList) {
		// Both lists are cast unchecked: they must be ArrayList instances or null, and the element
		// type is not checked at this point.
		ArrayList<String> addEmails = (ArrayList<String>) addList;
		ArrayList<String> removeEmails = (ArrayList<String>) removeList;
		PogoplugShareCommand command = new PogoplugShareCommand();
		command.setProtocol(this);
		command.setSharedContent((PogoplugContentInfo) contentInfo);
		command.setEmailAdress(addEmails, removeEmails);
		return command.execute(null);
	}

	@Override
	public CommandResponse shareTemp(ContentInfo contentInfo, boolean redirect) {
		// Only the content is passed to the command; the redirect flag is not forwarded.
		PogoplugShareTempCommand obj = new PogoplugShareTempCommand();
		obj.setProtocol(this);
		obj.setContentInfo((PogoplugContentInfo)contentInfo);
		return obj.execute(null);
	}


	/** ...独自 */

	/**
	 * ファイル情報を取得する
	 * @param deviceId
	 * @param serviceId
	 * @param fileId
	 * @return
	 */
	public CommandResponse getFile(String deviceId, String serviceId, String fileId) {
		PogoplugGetFileCommand obj = new PogoplugGetFileCommand();
		obj.setProtocol(this);
		obj.setParameter(deviceId, serviceId, fileId);
		return obj.execute(null);
	}

	/**
	 * 最適化要求を発行する
	 * @param contentInfo
	 * @return
	 */
	public CommandResponse startOptimize(ContentInfo contentInfo) {
		PogoplugFeatureCommand obj = new PogoplugFeatureCommand();
		// Sends the feature command with the "addQueue" action and "stream" argument; isOptimized
		// uses the same command with "listQueue" and no second argument.
		obj.setParameter(this, (PogoplugContentInfo)contentInfo, "addQueue", "stream");
		return obj.execute(null);
	}

	/**
	 * 最適化済みかどうかをチェック
	 * @param contentInfo
	 * @return
	 */
	public CommandResponse isOptimized(ContentInfo contentInfo) {
		PogoplugFeatureCommand obj = new PogoplugFeatureCommand();
		obj.setParameter(this, (PogoplugContentInfo)contentInfo, "listQueue", null);
		CommandResponse response = obj.execute(null);
		return response;
	}

	/**
	 * 共有一覧を取得する
	 * @return
	 */
	@Override
	public CommandResponse getSharedList() {
		PogoplugShareCommand command = new PogoplugShareCommand();
		command.setProtocol(this);
		// Runs the share command's own getSharedList method instead of execute.
		return command.getSharedList();
	}

	public ArrayList<String> getSharedEmail(PogoplugContentInfo contentInfo) {
		PogoplugShareCommand command = new PogoplugShareCommand();
		command.setProtocol(this);
		return command.getShareEmail(contentInfo);
	}

	public CommandResponse getDeviceList() {
		PogoplugListDevicesCommand obj = new PogoplugListDevicesCommand();
		obj.setProtocol(this);
		return obj.execute(null);
	}

	/**
	 * Used by listWithRetry; it applies the same category-or-directory branching as list.
	 */
	private void setListCommandParams(ContentInfo contentInfo, int page, PogoplugListCommand listCommand) {
		switch (contentInfo.getContentType()) {
		case TIME_CATEGORY:
			/** FALL */
		case MUSIC_CATEGORY:
			listCommand.setProtocol(this);
			listCommand.setCategory(contentInfo);
			listCommand.setPageOffset(page);
			break;
		default:
			listCommand.setProtocol(this);
			listCommand.setDirectory(contentInfo);
			listCommand.setPageOffset(page);
			break;
		}
	}

	@Override
	public CommandResponse listWithRetry(ContentInfo contentInfo, int page) {
		PogoplugListCommand listCommand = new PogoplugListCommand();
		setListCommandParams(contentInfo, page, listCommand);
		// Each WithRetry variant in this class calls executeWithRetry(0) on the same command setup
		// as its plain counterpart, instead of execute(null).
		return listCommand.executeWithRetry(0);
	}

	@Override
	public CommandResponse makeDirectoryWithRetry(ContentInfo parentContentInfo, String name) {
		PogoplugCreateFileCommand command = new PogoplugCreateFileCommand();
		command.setProtocol(this);
		command.setParentDirectory((PogoplugContentInfo) parentContentInfo);
		command.setFileName(name);
		command.setFileTyep(1);
		return command.executeWithRetry(0);
	}

	@Override
	public CommandResponse removeWithRetry(ContentInfo contentInfo) {
		PogoplugRemoveCommand removeCommand = new PogoplugRemoveCommand();
		removeCommand.setProtocol(this);
		removeCommand.setContent((PogoplugContentInfo)contentInfo);
		return removeCommand.executeWithRetry(0);
	}

	@Override
	public CommandResponse downloadWithRetry(CommandCancelMonitor cancelMonitor, ContentInfo src,
			String localTempPath, long tempSize, long remoteSize, Object extra) {
		// Logs through ProtocolLogUtils, unlike download, which logs through Log.
		ProtocolLogUtils.d(TAG, "download: local: " + localTempPath + ", tempSize" + tempSize + ", fileSize: " + remoteSize);
		PogoplugDownloadCommand command = new PogoplugDownloadCommand();
		command.setCancelMonitor(cancelMonitor);
		command.setProtocol(this);
		command.setContentInfo((PogoplugContentInfo)src);
		command.setLocalTempPath(localTempPath);
		command.setSize(remoteSize);
		command.setTempSize(tempSize);
		command.setProgressListener((ProgressListener)extra);
		return command.executeWithRetry(0);
	}

	@Override
	public CommandResponse uploadWithRetry(CommandCancelMonitor cancelMonitor, String srcPath, ContentInfo destination,
			String destName, long fileSize, Object extra) {
		PogoplugCreateFileCommand createFileCommand = new PogoplugCreateFileCommand();
		createFileCommand.setProtocol(this);
		createFileCommand.setParentDirectory((PogoplugContentInfo) destination);
		createFileCommand.setFileName(destName);
		createFileCommand.setFileTyep(0);

		CommandResponse response = createFileCommand.executeWithRetry(0);
		if (response.isHttpOK()) {
			ContentInfo dstContentInfo = response.getExtraAsContentInfo();
			// File.length returns 0 for both an empty file and a missing one. In either case only
			// the entry is created, no upload command runs, and the create response is the result.
			File file = new File(srcPath);
			// 空ファイルは作成のみでアップロードしない
			if (file.length() > 0) {
				// アップロード
				PogoplugUploadCommand uploadCommand = new PogoplugUploadCommand();
				uploadCommand.setCancelMonitor(cancelMonitor);
				uploadCommand.setProtocol(this);
				uploadCommand.setSrcFilePath(srcPath);
				// Unlike upload, the File object is passed to the command along with its path.
				uploadCommand.setSrcFile(file);
				uploadCommand.setProgressListener((ProgressListener) extra);
				uploadCommand.setDstContentInfo((PogoplugContentInfo) dstContentInfo);
				response = uploadCommand.executeWithRetry(0);
				// 途中でキャンセルされたか、アップロード失敗
				if (uploadCommand.isCommandCanceled() || !response.isHttpOK()) { // Upload failed
					ProtocolLogUtils.w(TAG, "Upload failed with uploadCommand.");
					// The created entry is cleaned up with the retrying remove, and its result is
					// discarded.
					removeWithRetry(dstContentInfo); // 作成したコンテンツを消す
				}
			}
		} else {
			ProtocolLogUtils.w(TAG, "Upload failed with createFileCommand.");
		}
		return response;
	}

	public CommandResponse getDeviceListWithRetry() {
		PogoplugListDevicesCommand obj = new PogoplugListDevicesCommand();
		obj.setProtocol(this);
		return obj.executeWithRetry(0);
	}
}
