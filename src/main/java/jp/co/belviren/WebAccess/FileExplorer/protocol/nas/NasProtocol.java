/*
 * Maps each generic Protocol operation onto one NAS command object. Each method gets a new command
 * from that command's getInstance factory, copies the needed paths and options from the
 * ContentInfo arguments, and runs it. The resulting CommandResponse is returned unchanged, so this
 * class keeps no state between calls. Copy and move first list the destination with an ls command
 * and send the transfer only when that listing answers HTTP 200. Login returns the raw login
 * Response inside its CommandResponse, next to the status code.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.content.Context;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;

import java.net.HttpURLConnection;

public class NasProtocol extends Protocol {

	public static final String TAG = "NasProtocol";

	/**
	 * アップロード用 temporaryファイル名
	 */
	public static final String UPLOAD_TEMP_FILENAME = "/WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";

	@Override
	public CommandResponse login(String user, String password, boolean isSaved) {
		// Uses sendCommand and wraps the login's status code and raw Response in the
		// CommandResponse, leaving the three middle fields null.
		NasProtocolLogin login = NasProtocolLogin.getInstance();
		login.setUser(user);
		login.setPassword(password);
		final NasProtocolLogin.Response res = login.sendCommand();

		return new CommandResponse(res.getCode(), null, null, null, res);
	}

	@Override
	public CommandResponse logout() {
		NasProtocolLogout logout = NasProtocolLogout.getInstance();
		return logout.execute();
	}

	@Override
	public CommandResponse getVersion() {
		NasProtocolVersion version = NasProtocolVersion.getInstance();
		return version.execute();
	}

	@Override
	public CommandResponse connect(String command, String path) {
		// The command argument becomes the local file path that NasProtocolAxs writes the reply
		// body to; an empty string means the body is not saved and only the cookie is kept.
		NasProtocolAxs axs = NasProtocolAxs.getInstance();
		axs.setLocalPath(command);
		axs.setPath(path);
		return axs.execute();
	}

	@Override
	public CommandResponse makeDirectory(ContentInfo parent, String path) {
		NasProtocolMkdir mkDir = NasProtocolMkdir.getInstance();
		// Joins the parent path and the new name with a slash; for example, parent "/share/docs"
		// and "new" give "/share/docs/new".
		StringBuilder s = new StringBuilder();
		s.append(parent.getPath()).append("/").append(path);
		mkDir.setDirPath(s.toString());
		return mkDir.execute();
	}

	@Override
	public CommandResponse copy(ContentInfo src, ContentInfo dst) {
		NasProtocolCp cp = NasProtocolCp.getInstance();
		cp.setSrc(src.getPath());
		cp.setDst(dst.getPath());

		// Lists the destination first as an existence check; a non-200 code such as 404 is
		// returned as the result and cp is never sent.
		final NasProtocolLs ls = NasProtocolLs.getInstance();
		ls.setPath(dst.getPath());
		final CommandResponse lsRes = ls.execute();
		final CommandResponse res;
		if (lsRes.getResponseCode() == HttpURLConnection.HTTP_OK) {
			res = cp.execute();
		} else {
			Log.d(TAG, "no dst folder:" + lsRes.getResponseCode());
			res = new CommandResponse(lsRes.getResponseCode());
		}
		return res;
	}

	@Override
	public CommandResponse move(ContentInfo src, ContentInfo dst) {
		NasProtocolMv cmd = NasProtocolMv.getInstance();
		cmd.setSrc(src.getPath());
		cmd.setDst(dst.getPath());

		// Same destination check as copy: mv is sent only if listing the destination returns HTTP
		// 200.
		final NasProtocolLs ls = NasProtocolLs.getInstance();
		ls.setPath(dst.getPath());
		final CommandResponse lsRes = ls.execute();
		final CommandResponse res;
		if (lsRes.getResponseCode() == HttpURLConnection.HTTP_OK) {
			res = cmd.execute();
		} else {
			Log.d(TAG, "no dst folder:" + lsRes.getResponseCode());
			res = new CommandResponse(lsRes.getResponseCode());
		}
		return res;
	}

	@Override
	public CommandResponse remove(ContentInfo src) {
		NasProtocolRm cmd = NasProtocolRm.getInstance();
		cmd.setPath(src.getPath());
		return cmd.execute();
	}

	@Override
	public CommandResponse download(
			CommandCancelMonitor cancel,
			ContentInfo src,
			String dst,
			long tempSize,
			long size,
			Object progress) {
		return null;
	}

	@Override
	public CommandResponse list(ContentInfo path, int sortType) {
		NasProtocolLs cmd = NasProtocolLs.getInstance();
		cmd.setPath(path.getPath());
		return cmd.execute();
	}

	@Override
	public CommandResponse purge(ContentInfo info) {
		NasProtocolPurge cmd = NasProtocolPurge.getInstance();
		cmd.setPath(info.getPath());
		return cmd.execute();
	}

	@Override
	public CommandResponse search(CommandCancelMonitor cancel, ContentInfo path, String search) {
		NasProtocolSearch cmd = NasProtocolSearch.getInstance();
		cmd.setCancelMonitor(cancel);
		cmd.setCurrentPath(path.getPath());
		cmd.setSearchText(search);
		return cmd.execute();
	}

	@Override
	public CommandResponse getThumbnail(ContentInfo path, final String size) {
		NasProtocolThumbnail cmd = NasProtocolThumbnail.getInstance();
		cmd.setPath(path.getPath());
		cmd.setSize(size);
		return cmd.sendCommand();
	}

	@Override
	public CommandResponse downloadThumbnail(ContentInfo path, final String size, String tmp) {
		NasProtocolThumbsDownload cmd = NasProtocolThumbsDownload.getInstance();
		cmd.setPath(path.getPath());
		cmd.setSize(size);
		cmd.setTempName(tmp);
		return cmd.execute();
	}

	@Override
	public CommandResponse getSharedList() {
		return new CommandResponse(0);
	}

	@Override
	public CommandResponse share(ContentInfo path, Object expire, Object no) {
		NasProtocolShare cmd = NasProtocolShare.getInstance();
		// expire must be an Integer: another type throws ClassCastException, and null throws
		// NullPointerException on unboxing.
		cmd.setTtlFromDays((Integer)expire);
		cmd.setDirPath(path.getPath());
		return cmd.execute();
	}

	@Override
	public CommandResponse shareTemp(ContentInfo path, boolean flag) {
		NasProtocolShareTemp cmd = NasProtocolShareTemp.getInstance();
		cmd.setDirPath(path.getPath());
		cmd.setRedirect(flag);
		return cmd.execute();
	}

	@Override
	public CommandResponse rename(ContentInfo content, String newName) {
		String src = content.getPath(); // ex. 'test_dir0'
		// Keeps the item in its own parent; if getParentPath() returns "/a", renaming
		// "/a/test_dir0" to "test_dir1" gives dst "/a/test_dir1".
		String dst = content.getParentPath() + "/" + newName; // ex. 'test_dir1'
		Log.v(TAG, "rename: src: " + src + ", dst: " + dst);

		// Rename is sent as a plain mv, so unlike move() no destination listing is made first.
		NasProtocolMv cmd = NasProtocolMv.getInstance();
		cmd.setSrc(src);
		cmd.setDst(dst);
		return cmd.execute();
	}

	@Override
	public CommandResponse makeDirectoryWithRetry(ContentInfo parent, String path) {
		return null;
	}

	@Override
	public CommandResponse removeWithRetry(ContentInfo src) {
		return null;
	}

	@Override
	public CommandResponse listWithRetry(ContentInfo path, int sortType) {
		return null;
	}

	@Override
	public CommandResponse upload(
			CommandCancelMonitor cancel,
			String src,
			ContentInfo dst,
			String dstName,
			long size,
			Object progress) {
		return null;
	}

	@Override
	public CommandResponse uploadWithRetry(
			CommandCancelMonitor cancel, 
			String src,
			ContentInfo dst,
			String dstName,
			long size,
			Object progress) {
		return null;
	}

	@Override
	public CommandResponse download(
			CommandCancelMonitor cancel,
			ContentInfo src,
			String dst,
			long tempSize,
			long size,
			Object progress,
			Context context) {
		// tempSize is the byte count already in the local temp file and becomes the resume offset.
		// The context is stored in a static field shared by every NasProtocolDownload.
		NasProtocolDownload cmd = NasProtocolDownload.getInstance(tempSize, context);
		cmd.setCancelMonitor(cancel);
		cmd.setPath(src.getPath());
		cmd.setLocalTempPath(dst);
		cmd.setSize(size);
		// progress must be a ProgressListener or null; any other type throws ClassCastException
		// here.
		cmd.setProgressListener((ProgressListener)progress);
		return cmd.execute();
	}

	@Override
	public CommandResponse downloadWithRetry(
			CommandCancelMonitor cancel,
			ContentInfo src,
			String dst,
			long tempSize,
			long size,
			Object progress,
			Context context) {
		return null;
	}

}
