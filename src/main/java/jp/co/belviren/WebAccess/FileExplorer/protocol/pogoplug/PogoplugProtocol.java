/*
 * Adapts the generic Protocol operations to a remote storage service by building one command
 * object per call, handing it this instance through setProtocol or setParameter, and running
 * execute or executeWithRetry(0). The instance holds the session token and a shared flag, and
 * commands read them back through getToken and getTokenKey to authenticate. Compound operations
 * chain commands. Copy starts a copy and then runs a transfer-progress command with the first
 * response's extra value. Move is a copy followed by removal of the source. Upload first creates
 * the file entry, then sends the content into it, and removes the entry on cancel or failure.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.CloudStor;

/**
 * Each public operation builds a fresh command, so no command state is shared between calls; only
 * the token, shared flag and CloudStor live on the instance.
 */
public class PogoplugProtocol extends Protocol {

	/**
	 * True only for instances built from a bare token. It makes getTokenKey answer "sharetoken"
	 * instead of "valtoken".
	 */
	private final boolean mIsShared;
	/**
	 * Holds the empty string when the password login got no response, so callers must check it
	 * rather than expect an exception.
	 */
	private final String mToken;
	/**
	 * Set and read only through the accessors here; it starts out null until setCloudStor is
	 * called.
	 */
	private CloudStor mCloudStor;

	private final String TAG = "PogoplugProtocol";
	
	/**
	 * The three-argument search always uses QUERY; the other values reach PogoplugSearchCommand
	 * only through the four-argument search.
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
	 * Makes no network call: the given token is stored as is and the session is marked shared.
	 */
	public static PogoplugProtocol login(String token) {
		return new PogoplugProtocol(token);
	}
	/**
	 * Same as the three-argument form with isGetAlbum set to true, so the album list is requested
	 * right after login.
	 */
	public static PogoplugProtocol login(String email, String passwd) {
		return new PogoplugProtocol(email, passwd, true);
	}
	public static PogoplugProtocol login(boolean isGetAlbum, String email, String passwd) {
		return new PogoplugProtocol(email, passwd, isGetAlbum);
	}

	private PogoplugProtocol(String token) {
		mIsShared = true;
		mToken = token;
	}
	
	/**
	 * Logs in synchronously inside the constructor. mToken and mIsShared are assigned before this
	 * is handed to the share command, so that command already sees the new token when it lists the
	 * owner's albums.
	 */
	private PogoplugProtocol(String email, String passwd, boolean geAlbum) {
		
		PogoplugLoginCommand command = new PogoplugLoginCommand(email, passwd);
		CommandResponse res = command.execute();
		if(res !=null) {
			mToken = res.mSessionData;
			mIsShared = false;
			if(geAlbum) {
				PogoplugShareCommand actCmd = new PogoplugShareCommand();
				actCmd.setProtocol(this);
				actCmd.sendListOwnerAlbumsCommand();
			}
		} else {
			mToken = "";
			mIsShared = false;
		}
	}
	
	@Override
	public CommandResponse login(String user, String password, boolean ssl) {
		// Always answers with code -1 and null fields; sessions come only from the static login
		// factories.
		return new CommandResponse(-1,null,null,null,null);
	}

	public void setCloudStor(CloudStor cstor) {
		mCloudStor = cstor;
	}
	public CloudStor getCloudStor() {
		return mCloudStor;
	}
	public String getToken() {
		return mToken;
	}
	/**
	 * Name of the query parameter that carries the token, chosen by the shared flag; for example a
	 * token-only login yields "...?sharetoken=<token>".
	 */
	public String getTokenKey() {
		if( isSharedPogoplug() )
			return "sharetoken";
		return "valtoken";
	}
	public boolean isSharedPogoplug() {
		return mIsShared;
	}
	
	public CommandResponse getAlbum() {
		PogoplugGetAlbumCommand actCmd = new PogoplugGetAlbumCommand();
		actCmd.setProtocol(this);
		return actCmd.execute();
	}
	public CommandResponse getUser() {
		PogoplugGetUserCommand actCmd = new PogoplugGetUserCommand();
		actCmd.setProtocol(this);
		return actCmd.execute();
	}
	
	@Override
	public CommandResponse logout() {
		return null;
	}

	@Override
	public CommandResponse getVersion() {
		return null;
	}

	@Override
	public CommandResponse connect(String host, String user) {
		return null;
	}

	@Override
	public CommandResponse makeDirectory(ContentInfo baseUrl, String directoryName) {
		// File type 1 here and 0 in upload are the only values this class passes, and they tell
		// the create command whether to make a directory entry or a file entry.
		PogoplugCreateFileCommand actCmd = new PogoplugCreateFileCommand();
		actCmd.setProtocol(this);
		actCmd.setParentDirectory((PogoplugContentInfo)baseUrl);
		actCmd.setFileName(directoryName);
		actCmd.setFileTyep(1);
		return actCmd.execute();
	}

	@Override
	public CommandResponse copy(ContentInfo srcUrl, ContentInfo dstUrl) {
		PogoplugCopyCommand actCmd = new PogoplugCopyCommand();
		actCmd.setProtocol(this);
		actCmd.setSrcContent((PogoplugContentInfo)srcUrl);
		actCmd.setDstContent((PogoplugContentInfo)dstUrl);
		CommandResponse res = actCmd.execute();
		
		// The transfer-progress step runs only after an HTTP OK copy and takes the copy response's
		// extra value as text. A failed copy returns its own response.
		if(res.isHttpOK()) {
			PogoplugTransferProgressCommand actCmd2 = new PogoplugTransferProgressCommand();
			actCmd2.setProtocol(this);
			actCmd2.setParameters((PogoplugContentInfo)srcUrl, (PogoplugContentInfo)dstUrl, res.mExtra.toString());
			res = actCmd2.execute();
		}
		return res;
	}

	@Override
	public CommandResponse download(CommandCancelMonitor monitor, ContentInfo src,
			String localFullPath, long position, long dstSize, Object object) {
		Log.d(TAG, "download: local: " + localFullPath 
				+ ", tempSize" + position
				+ ", fileSize: " + dstSize);
		// position is passed as the size already held in the local temp file, and dstSize as the
		// full remote size. object must be a ProgressListener or null, or the cast fails.
		PogoplugDownloadCommand actCmd = new PogoplugDownloadCommand();
		actCmd.setCancelMonitor(monitor);
		actCmd.setProtocol(this);
		PogoplugContentInfo content = (PogoplugContentInfo)src;
		actCmd.setContentInfo(content);
		actCmd.setLocalTempPath(localFullPath);
		actCmd.setSize(dstSize);
		actCmd.setTempSize(position);
		actCmd.setProgressListener((ProgressListener)object);
		return actCmd.execute();
	}

	@Override
	public CommandResponse upload(CommandCancelMonitor monitor, String localFullPath, ContentInfo dstDirectory,
			String fileName, long position, Object object) {
		
		PogoplugCreateFileCommand actCmd = new PogoplugCreateFileCommand();
		actCmd.setProtocol(this);
		actCmd.setParentDirectory((PogoplugContentInfo)dstDirectory);
		actCmd.setFileName(fileName);
		actCmd.setFileTyep(0);
		CommandResponse cs = actCmd.execute();
		
		// On a failed create no upload is tried and the create response is returned unchanged.
		if(!cs.isHttpOK()) {
			// create failed.
			Log.w(TAG, "Upload failed with createFileCommand.");
		} else {
			// The create response carries the new remote entry, which becomes the upload target
			// and, on failure, the entry to delete.
			ContentInfo newContentInfo = cs.getExtraAsContentInfo();
			PogoplugUploadCommand actCmd2 = new PogoplugUploadCommand();
			actCmd2.setCancelMonitor(monitor);
			actCmd2.setProtocol(this);
			actCmd2.setSrcFilePath(localFullPath);
			actCmd2.setProgressListener((ProgressListener)object);
			actCmd2.setDstContentInfo((PogoplugContentInfo)newContentInfo);
			
			cs = actCmd2.execute();
			// Remove the partially created file when canceled or failed.
			if(actCmd2.isCommandCanceled() || !cs.isHttpOK()) {
				Log.w(TAG, "Upload failed with uploadCommand.");
				// The removal's own response is discarded, so the caller still gets the upload
				// response.
				remove(newContentInfo);
			}
		}
		return cs;
	}

	@Override
	public CommandResponse move(ContentInfo srcUrl, ContentInfo dstUrl) {
		CommandResponse res = copy(srcUrl, dstUrl);
		// The source is removed only when the whole copy, including its progress step, reports
		// HTTP OK. Otherwise the copy's response comes back and the source stays.
		if(res.isHttpOK()) {
			PogoplugRemoveCommand actCmd = new PogoplugRemoveCommand();
			actCmd.setProtocol(this);
			actCmd.setContent( (PogoplugContentInfo)srcUrl);
			res = actCmd.execute();
		}
		return res;
	}

	@Override
	public CommandResponse rename(ContentInfo currentUrl, String newName) {
		Log.d(TAG,"rename() call.");
		// Renaming is done by the move command given a new name rather than a destination.
		PogoplugMoveCommand actCmd = new PogoplugMoveCommand();
		actCmd.setProtocol(this);
		actCmd.setSrcContent((PogoplugContentInfo)currentUrl);
		actCmd.setNewName(newName);
		CommandResponse cs = actCmd.execute();
		return cs;
		
	}

	@Override
	public CommandResponse remove(ContentInfo currentUrl) {
		PogoplugRemoveCommand actCmd = new PogoplugRemoveCommand();
		actCmd.setProtocol(this);
		actCmd.setContent((PogoplugContentInfo)currentUrl);
		return actCmd.execute();
	}

	@Override
	public CommandResponse list(ContentInfo currentUrl, int pageOffset) {
		PogoplugListCommand actCmd = new PogoplugListCommand();
		// Category entries are listed through setCategory, and every other content type is listed
		// as a directory. pageOffset is passed through unchanged.
		switch( currentUrl.getContentType()) {
		case TIME_CATEGORY:
		case MUSIC_CATEGORY:
			actCmd.setProtocol(this);
			actCmd.setCategory(currentUrl);
			actCmd.setPageOffset(pageOffset);
			break;
		default:
			actCmd.setProtocol(this);
			actCmd.setDirectory(currentUrl);
			actCmd.setPageOffset(pageOffset);
		}

		return actCmd.execute();

	}

	@Override
	public CommandResponse purge(ContentInfo pageNum) {
		Log.d(TAG,"purge (nop)");
		// Sends no request and always answers with code 200 and fixed strings.
		return new CommandResponse(200,"","","","0");
	}

	@Override
	public CommandResponse getThumbnail(ContentInfo pageNum, String mimetype) {
		PogoplugGetThumbnailCommand actCmd = new PogoplugGetThumbnailCommand();
		actCmd.setProtocol(this);
		actCmd.setContentInfo((PogoplugContentInfo)pageNum);
		return actCmd.execute();
	}

	@Override
	public CommandResponse downloadThumbnail(ContentInfo contentInfo,
			String mimetype, String tempFilename) {
		PogoplugDownloadThumbnailCommand actCmd = new PogoplugDownloadThumbnailCommand();
		actCmd.setProtocol(this);
		actCmd.setContentInfo((PogoplugContentInfo)contentInfo);
		actCmd.setTempLocalPath( tempFilename);
		return actCmd.execute();
	}
	@Override
	public CommandResponse search(CommandCancelMonitor monior, ContentInfo currentDir, String query) {
		Log.d(TAG,"search() call.");
		// A plain text query is the QUERY search type.
		return search(monior, currentDir, query, SearchType.QUERY);
	}
	
	public CommandResponse search(CommandCancelMonitor monior, ContentInfo currentDir, String query, SearchType type) {
		PogoplugSearchCommand actCmd = new PogoplugSearchCommand();
		actCmd.setCancelMonitor(monior);
		// setParameter also sets the protocol, so no separate setProtocol call is made here.
		actCmd.setParameter(this, currentDir, query, type);
		return actCmd.execute();
	}
	
	@Override
	public CommandResponse share(ContentInfo contentinfo, Object addlist,Object removelist) {
		// addlist and removelist must be ArrayList instances or null; any other type throws
		// ClassCastException here.
		@SuppressWarnings("unchecked")
		ArrayList<String> addList = (ArrayList<String>)addlist;
		@SuppressWarnings("unchecked")
		ArrayList<String> removeList = (ArrayList<String>)removelist;
		PogoplugShareCommand actCmd = new PogoplugShareCommand();
		actCmd.setProtocol(this);
		actCmd.setSharedContent((PogoplugContentInfo)contentinfo);
		actCmd.setEmailAdress(addList, removeList);
		return actCmd.execute();
	}
	@Override
	public CommandResponse shareTemp(ContentInfo contentinfo, boolean flag) {
		
		PogoplugShareTempCommand actCmd = new PogoplugShareTempCommand();
		actCmd.setProtocol(this);
		actCmd.setContentInfo((PogoplugContentInfo)contentinfo);
		return actCmd.execute();
	}
	public CommandResponse getFile(String deviceid,String serviceid, String fileid) {
		PogoplugGetFileCommand actCmd = new PogoplugGetFileCommand();
		actCmd.setProtocol(this);
		actCmd.setParameter(deviceid, serviceid,fileid);
		return actCmd.execute();
		
	}
	
	public CommandResponse startOptimize(ContentInfo contentinfo) {
		
		PogoplugFeatureCommand actCmd = new PogoplugFeatureCommand();
		// Queues the entry with the "addQueue" action and "stream" argument. isOptimized sends
		// "listQueue" with no argument, so callers read the queue state from its response.
		actCmd.setParameter(this, (PogoplugContentInfo)contentinfo, "addQueue", "stream");
		return actCmd.execute();
	}
	
	public CommandResponse isOptimized(ContentInfo contentinfo) {
		
		PogoplugFeatureCommand actCmd = new PogoplugFeatureCommand();
		actCmd.setParameter(this, (PogoplugContentInfo)contentinfo, "listQueue", null);
		CommandResponse ret = actCmd.execute();
		return ret;
	}
	@Override
	public CommandResponse getSharedList() {
		PogoplugShareCommand actCmd = new PogoplugShareCommand();
		actCmd.setProtocol(this);
		// Uses the share command's own getSharedList request rather than execute.
		return actCmd.getSharedList();
	}
	
	public ArrayList<String> getSharedEmail(PogoplugContentInfo contentinfo) {
		PogoplugShareCommand actCmd = new PogoplugShareCommand();
		actCmd.setProtocol(this);
		return actCmd.getShareEmail(contentinfo);
		
	}
	public CommandResponse getDeviceList() {
		PogoplugListDevicesCommand actCmd = new PogoplugListDevicesCommand();
		actCmd.setProtocol(this);
		return actCmd.execute();
	}

	/**
	 * Applies the same branching as list, so list and listWithRetry configure the command
	 * identically.
	 */
	private void setListCommandParams(ContentInfo currentUrl, int pageOffset,
			PogoplugListCommand actCmd) {
		switch( currentUrl.getContentType()) {
		case TIME_CATEGORY:
		case MUSIC_CATEGORY:
			actCmd.setProtocol(this);
			actCmd.setCategory(currentUrl);
			actCmd.setPageOffset(pageOffset);
			break;
		default:
			actCmd.setProtocol(this);
			actCmd.setDirectory(currentUrl);
			actCmd.setPageOffset(pageOffset);
		}
	}
	
	@Override
	public CommandResponse listWithRetry(ContentInfo currentUrl, int pageOffset) {
		PogoplugListCommand actCmd = new PogoplugListCommand();
		setListCommandParams(currentUrl, pageOffset, actCmd);
		return actCmd.executeWithRetry(0);
	}
	
	@Override
	public CommandResponse makeDirectoryWithRetry(ContentInfo baseUrl, String directoryName) {
		PogoplugCreateFileCommand actCmd = new PogoplugCreateFileCommand();
		actCmd.setProtocol(this);
		actCmd.setParentDirectory((PogoplugContentInfo)baseUrl);
		actCmd.setFileName(directoryName);
		actCmd.setFileTyep(1);
		return actCmd.executeWithRetry(0);
	}
	

	@Override
	public CommandResponse removeWithRetry(ContentInfo currentUrl) {
		PogoplugRemoveCommand actCmd = new PogoplugRemoveCommand();
		actCmd.setProtocol(this);
		actCmd.setContent((PogoplugContentInfo)currentUrl);
		return actCmd.executeWithRetry(0);
	}
	
	@Override
	public CommandResponse downloadWithRetry(CommandCancelMonitor monitor, ContentInfo src,
			String localFullPath, long position, long dstSize, Object object) {
		
		ProtocolLogUtils.d(TAG,"download: local: " + localFullPath 
				+ ", tempSize" + position
				+ ", fileSize: " + dstSize);
		PogoplugDownloadCommand actCmd = new PogoplugDownloadCommand();
		actCmd.setCancelMonitor(monitor);
		actCmd.setProtocol(this);
		PogoplugContentInfo content = (PogoplugContentInfo)src;
		actCmd.setContentInfo(content);
		actCmd.setLocalTempPath(localFullPath);
		actCmd.setSize(dstSize);
		actCmd.setTempSize(position);
		actCmd.setProgressListener((ProgressListener)object);
		return actCmd.executeWithRetry(0);
	}
	
	@Override
	public CommandResponse uploadWithRetry(CommandCancelMonitor monitor, String localFullPath, ContentInfo dstDirectory,
			String fileName, long position, Object object) {
		
		PogoplugCreateFileCommand actCmd = new PogoplugCreateFileCommand();
		actCmd.setProtocol(this);
		actCmd.setParentDirectory((PogoplugContentInfo)dstDirectory);
		actCmd.setFileName(fileName);
		actCmd.setFileTyep(0);
		CommandResponse cs = actCmd.executeWithRetry(0);
		
		if(!cs.isHttpOK()) {
			// create failed.
			ProtocolLogUtils.w(TAG, "Upload failed with createFileCommand.");
		} else {
			// The create response carries the new remote entry, which becomes the upload target
			// and, on failure, the entry to remove.
			ContentInfo newContentInfo = cs.getExtraAsContentInfo();

			// Empty files are only created, not uploaded.
			File srcLocalFile = new File(localFullPath);
			// File.length returns 0 for a missing file as well, so a missing local path also
			// leaves just the created entry and returns the create response.
			if (srcLocalFile.length() > 0) {
				PogoplugUploadCommand actCmd2 = new PogoplugUploadCommand();
				actCmd2.setCancelMonitor(monitor);
				actCmd2.setProtocol(this);
				actCmd2.setSrcFilePath(localFullPath);
				// Unlike the plain upload, the File object is also handed over, beside the path.
				actCmd2.setSrcFile(srcLocalFile);
				actCmd2.setProgressListener((ProgressListener) object);
				actCmd2.setDstContentInfo((PogoplugContentInfo) newContentInfo);

				cs = actCmd2.executeWithRetry(0);
				// Remove the partially created file when canceled or failed.
				if (actCmd2.isCommandCanceled() || !cs.isHttpOK()) {
					ProtocolLogUtils.w(TAG, "Upload failed with uploadCommand.");
					// The retrying remove is used here, and its response is discarded in favour of
					// the upload response.
					removeWithRetry(newContentInfo);
				}
			}
		}
		return cs;
	}
	
	public CommandResponse getDeviceListWithRetry() {
		PogoplugListDevicesCommand actCmd = new PogoplugListDevicesCommand();
		actCmd.setProtocol(this);
		return actCmd.executeWithRetry(0);
	}
	
}
