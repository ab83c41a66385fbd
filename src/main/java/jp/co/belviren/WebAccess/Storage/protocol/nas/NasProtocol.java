/*
 * Adapts the generic Protocol operations to a NAS web API. Each call builds a new command object,
 * sets its paths and options, and runs it against the shared mCookieInfo, which carries the
 * storage and session cookie from call to call. login must succeed first, so that later commands
 * find a session and the credentials are kept for re-login. A response code of 0 marks a session
 * error: the wrapper methods then log in again with the kept credentials and repeat the command
 * once. Uploads go to a fixed temporary name in the target directory and are renamed afterwards,
 * and the temporary file is deleted when renaming fails.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.Storage.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocol extends Protocol
{
    private static final long serialVersionUID = -5628940286064551708L;
    
    public static final String TAG = "NasProtocol";

    /**
     * Fixed name appended to the destination directory for every upload, e.g. "/share/docs" plus
     * this text, so every upload into one directory first targets the same remote path.
     */
    public static final String UPLOAD_TEMP_FILENAME = "/WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";

    // ログイン情報（リトライ時使用）
    String login_id;
    /**
     * login stores credentials only after an HTTP 200, so until then loginRetry sends the empty
     * strings set in the constructor.
     */
    String login_password;

    public NasProtocol(final Nas storage)
    {
        super();
        login_id = "";
        login_password = "";
        // Commands read this storage through mCookieInfo; for example, NasProtocolAxs asks it for
        // a redirect URL after a connection failure.
        mCookieInfo.storage = storage;
    }

    /**
     * ログインを再試行する
     *
     * @return CommandResponse
     */
    protected CommandResponse loginRetry() {
        // Sends login again with the credentials kept from the last successful login, through the
        // same mCookieInfo the retried command uses. Unlike login, it never changes the kept
        // credentials.
        NasProtocolLogin loginCmd = NasProtocolLogin.getInstance();
        loginCmd.setUser(login_id);
        loginCmd.setPassword(login_password);

        NasProtocolLogin.Response response = loginCmd.sendCommand(mCookieInfo);
        // Wraps the login response so callers can compare mResponseCode with 200 as for any other
        // command.
        return new CommandResponse(response.getCode(), null, null, null, response);
    }

    /**
     * ログイン再試行用ラッパー
     * @param command 実行したい処理
     * @return CommandResponse
     */
    protected CommandResponse executeWithLoginWhenSessionError(NasCommand command) {
        // Code 0 is the session-error marker; NasProtocolAxs, for example, sets it when an error
        // body mentions "session". Only then is a re-login tried, and the command runs a second
        // time only if that login returns 200. Otherwise the first response is returned unchanged.
        CommandResponse response = command.execute(mCookieInfo);
        // The && stops at the first test, so no login request is sent for any code other than 0.
        if (response.mResponseCode == 0 && loginRetry().mResponseCode == HttpURLConnection.HTTP_OK) {
            response = command.execute(mCookieInfo);
        }
        return response;
    }

    /**
     * executeWithRetry用ラッパー
     * @param command NasCommand
     * @param retryCount int
     * @return CommandResponse
     */
    protected CommandResponse executeWithLoginWhenSessionErrorWithRetry(NasCommand command, int retryCount) {
        // Uses the same single re-login, but each attempt runs the command's own executeWithRetry
        // with the given count. A session error that remains after those retries therefore causes
        // one re-login and a full second round.
        CommandResponse response = command.executeWithRetry(mCookieInfo, retryCount);
        if (response.mResponseCode == 0 && loginRetry().mResponseCode == HttpURLConnection.HTTP_OK) {
            response = command.executeWithRetry(mCookieInfo, retryCount);
        }
        return response;
    }

    /**
     * セッションエラー時に再ログインしてサムネイル取得コマンドを再送する
     * @param command
     * @return CommandResponse
     */
    protected CommandResponse sendCommandWithLoginWhenSessionError(NasProtocolThumbnail command) {
        // Thumbnail commands run through sendCommand rather than execute; this variant gives them
        // the same single re-login on code 0.
        CommandResponse response = command.sendCommand(mCookieInfo);
        if (response.mResponseCode == 0 && loginRetry().mResponseCode == HttpURLConnection.HTTP_OK) {
            response = command.sendCommand(mCookieInfo);
        }
        return response;
    }

    // コマンド実行関数
    @Override
    public CommandResponse login(final String user, final String password,
            boolean default_user)
    {
        CommandResponse retval;
        NasProtocolLogin cmdLogin = NasProtocolLogin.getInstance();
        cmdLogin.setUser(user);
        cmdLogin.setPassword(password);
        NasProtocolLogin.Response rsp = cmdLogin.sendCommand(mCookieInfo);

        // Only a 200 replaces the kept credentials, so a failed attempt leaves those from an
        // earlier successful login in place for loginRetry.
        if (rsp.getCode() == HttpURLConnection.HTTP_OK) {
            login_id = user;
            login_password = password;
        }

        retval = new CommandResponse(rsp.getCode(), null, null, null, rsp);

        return retval;
    }

    @Override
    public CommandResponse logout()
    {
        NasProtocolLogout cmdLogout = NasProtocolLogout.getInstance();
        return cmdLogout.execute(mCookieInfo);
    }
    
    @Override
    public CommandResponse getVersion()
    {
        NasProtocolVersion cmdVer = NasProtocolVersion.getInstance();
        return cmdVer.execute(mCookieInfo);
    }

    // 指定URLのコンテンツを取得する
    @Override
    public CommandResponse connect(final String localfile, final String url)
    {
        NasProtocolAxs cmdAxs = NasProtocolAxs.getInstance();
        cmdAxs.setLocalPath(localfile);
        cmdAxs.setPath(url);
        
        // Sends a GET for /axs plus the encoded url and, when localfile is non-empty, writes the
        // body to that file; on a connection failure NasProtocolAxs may resend once.
        return cmdAxs.execute(mCookieInfo);
    }

    @Override
    public CommandResponse makeDirectory(final ContentInfo parent,
            final String dirName)
    {
        CommandResponse retval;
        NasProtocolMkdir cmdMkdir = NasProtocolMkdir.getInstance();
        
        StringBuilder sb = new StringBuilder();
        // Joins with "/", e.g. parent "/share/docs" and dirName "new" give "/share/docs/new"; a
        // trailing slash on the parent is not checked.
        sb.append(parent.getPath()).append("/").append(dirName);
        cmdMkdir.setDirPath(sb.toString());
        retval = cmdMkdir.execute(mCookieInfo);
        
        return retval;
    }
    
    // 指定パス(source)のコピーを指定パス(new_parent)に作成する
    @Override
    public CommandResponse copy(final ContentInfo source,
            final ContentInfo newParent)
    {
        CommandResponse retval;
        NasProtocolCp cmdCp = NasProtocolCp.getInstance();
        cmdCp.setSrc(source.getPath());
        // The destination is the new parent directory's own path, with no source name appended.
        cmdCp.setDst(newParent.getPath());
        retval = cmdCp.execute(mCookieInfo);

        return retval;
    }

    // 指定パス(source)を指定パス(new_parent)に移動する
    @Override
    public CommandResponse move(final ContentInfo source,
            final ContentInfo newParent)
    {
        CommandResponse retval;
        NasProtocolMv cmdMv = NasProtocolMv.getInstance();
        cmdMv.setSrc(source.getPath());
        cmdMv.setDst(newParent.getPath());

        retval = cmdMv.execute(mCookieInfo);

        return retval;
    }

    // 指定パス(srcContent)のファイル/ディレクトリを削除する
    @Override
    public CommandResponse remove(final ContentInfo srcContent)
    {
        NasProtocolRm cmdRm = NasProtocolRm.getInstance();
        cmdRm.setPath(srcContent.getPath());

        // Unlike copy and move, deletion goes through the session-error wrapper, so an expired
        // session is renewed once and the delete is repeated.
        return executeWithLoginWhenSessionError(cmdRm);
    }

    @Override
    public CommandResponse download(CommandCancelMonitor commandCancelMonitor, final ContentInfo cont_path,
            final String dst, long progress, long contentLength, Object listener, Context context, String localPath)
    {
        CommandResponse retval;

        // progress and context go to getInstance, and localPath is passed as the file name.
        // listener must be a ProgressListener, or the cast throws ClassCastException.
        NasProtocolDownload cmdDownload = NasProtocolDownload.getInstance(progress, context);
        cmdDownload.setCancelMonitor(commandCancelMonitor);
        cmdDownload.setPath(cont_path.getPath());
        cmdDownload.setLocalTempPath(dst);
        cmdDownload.setSize(contentLength);
        cmdDownload.setProgressListener((ProgressListener)listener);
        cmdDownload.setFileName(localPath);

        retval = cmdDownload.execute(mCookieInfo);
        return retval;
    }

    @Override
    public CommandResponse upload(CommandCancelMonitor commandCancelMonitor, final String src, final ContentInfo dstDir,
            final String newName, long contentLength, final Object listener)
    {
        CommandResponse retval;
        // The file is first sent to dstDir plus UPLOAD_TEMP_FILENAME and gets newName only through
        // a later rename.
        String fullPath = dstDir.getPath() + UPLOAD_TEMP_FILENAME;
        Log.d(TAG, "upload: dstPath: " + fullPath);
        NasContentInfo tmpUploadDstDir= new NasContentInfo(UPLOAD_TEMP_FILENAME, fullPath, false, false, 0, 0, 0, 0);
        NasProtocolUpload cmdUpload = NasProtocolUpload.getInstance();
        cmdUpload.setCancelMonitor(commandCancelMonitor);
        cmdUpload.setSrcFile(src);
        cmdUpload.setDst(fullPath);
        cmdUpload.setProgressListener((ProgressListener)listener);
        retval = cmdUpload.execute(mCookieInfo);
        // Renaming happens only when the upload returned 200 with a non-empty mRedirectUrl, which
        // is taken as the uploaded file's name; its path becomes dstDir + "/" + that name.
        if ( retval.isHttpOK() && (!retval.mRedirectUrl.isEmpty()) ) {
            fullPath = dstDir.getPath() + "/" + retval.mRedirectUrl;
            Log.d(TAG, "uploaded: dstPath: " + fullPath);
            NasContentInfo tmpUploadDstDir2 = new NasContentInfo(retval.mRedirectUrl, fullPath  , false, false, 0, 0, 0, 0);

            // If the rename fails, the uploaded file is removed so it does not stay under the
            // server-given name; the result of the remove is not checked.
            if(rename(tmpUploadDstDir2,newName).isHttpOK() == false) {
                Log.w(TAG,"rename error : delete upload file");
                remove(tmpUploadDstDir2);
            }
        }
        // The upload response is returned even when renaming or clean-up failed, so a 200 here
        // does not show that the file has newName.
        return retval;
    }

    @Override
    public CommandResponse list(ContentInfo cont_path, int maxItems)
    {
        CommandResponse retval;

        NasProtocolLs cmdLs = NasProtocolLs.getInstance();
        cmdLs.setPath(cont_path.getPath());

        // maxItems is not passed to the command.
        retval = cmdLs.execute(mCookieInfo);
        return retval;
    }

    @Override
    public CommandResponse purge(final ContentInfo cont_path)
    {
        CommandResponse retval;
        NasProtocolPurge cmdPurge = NasProtocolPurge.getInstance();
        cmdPurge.setPath(cont_path.getPath());
        retval = cmdPurge.execute(mCookieInfo);
        return retval;
    }

    @Override
    public CommandResponse search(CommandCancelMonitor commandCancelMonitor, final ContentInfo cont_path, final String query)
    {
        CommandResponse retval;
        NasProtocolSearch cmdSearch = NasProtocolSearch.getInstance();
        cmdSearch.setCancelMonitor(commandCancelMonitor);
        cmdSearch.setCurrentPath(cont_path.getPath());
        cmdSearch.setSearchText(query);
        retval = cmdSearch.execute(mCookieInfo);
        return retval;
    }

    @Override
    public CommandResponse getThumbnail(final ContentInfo content, String strSize)
    {
        CommandResponse retval;
        NasProtocolThumbnail cmdThumbnail = NasProtocolThumbnail.getInstance();
        cmdThumbnail.setPath(content.getPath());
        cmdThumbnail.setSize(strSize);
        // Sent directly with sendCommand, so a session error (code 0) reaches the caller with no
        // re-login.
        retval = cmdThumbnail.sendCommand(mCookieInfo);
        return retval;
    }

    // サムネイル画像を取得する(Download)
    @Override
    public CommandResponse downloadThumbnail(final ContentInfo content,
            String strSize, String tmpName)
    {
        CommandResponse retval;
        NasProtocolThumbsDownload cmdThumbs = NasProtocolThumbsDownload.getInstance();
        cmdThumbs.setPath(content.getPath());
        cmdThumbs.setSize(strSize);
        cmdThumbs.setTempName(tmpName);
        retval = cmdThumbs.execute(mCookieInfo);
        return retval;
    }

    @Override
    public CommandResponse share(final ContentInfo content, Object ttl, Object type)
    {
        CommandResponse retval;
        NasProtocolShare cmdShare = NasProtocolShare.getInstance();
        // ttl must be an Integer counting days, or the cast throws ClassCastException; type is not
        // used.
        cmdShare.setTtlFromDays((Integer)ttl);
        cmdShare.setDirPath(content.getPath());
        retval = cmdShare.execute(mCookieInfo);
        return retval;
    }

    // 共有リンク一時URL取得
    @Override
    public CommandResponse shareTemp(final ContentInfo content, boolean usePost)
    {
        CommandResponse retval;
        NasProtocolShareTemp cmdShare = NasProtocolShareTemp.getInstance();
        cmdShare.setDirPath(content.getPath());
        cmdShare.setRedirect(usePost);
        retval = cmdShare.execute(mCookieInfo);
        return retval;
    }

    @Override
    public CommandResponse getSharedList()
    {
        CommandResponse retval;
        // No request is sent; the result always has code 0, the same value the wrappers in this
        // class treat as a session error.
        retval = new CommandResponse(0);
        return retval;
    }

    @Override
    public CommandResponse rename(final ContentInfo content, final String newName)
    {
        String srcPath = content.getPath();
        // The target is the parent path joined with newName, so the item stays in its directory,
        // e.g. parent "/a" and "b.txt" give "/a/b.txt".
        String dstPath = content.getParentPath() + "/" + newName;

        NasProtocolMv cmdMv = NasProtocolMv.getInstance();
        cmdMv.setSrc (srcPath);
        cmdMv.setDst (dstPath);

        return executeWithLoginWhenSessionError(cmdMv);
    }

/////////// リトライ版 ///////////
    @Override
    public CommandResponse downloadWithRetry(CommandCancelMonitor commandCancelMonitor, final ContentInfo contPath,
                                             final String dst, long progress, long contentLength, Object listener, Context context) {
        CommandResponse retval;
        // Unlike download, this sets no file name from a local path, and it uses executeWithRetry
        // without the session-error re-login.
        NasProtocolDownload cmdDownload = NasProtocolDownload.getInstance(progress, context);
        cmdDownload.setCancelMonitor(commandCancelMonitor);
        cmdDownload.setPath(contPath.getPath());

        cmdDownload.setLocalTempPath(dst);
        cmdDownload.setSize(contentLength);
        cmdDownload.setProgressListener((ProgressListener)listener);

        retval = cmdDownload.executeWithRetry(mCookieInfo, 0);

        return retval;
    }


    @Override
    public CommandResponse listWithRetry(ContentInfo contPath, int maxItems) {
        CommandResponse retval;

        NasProtocolLs cmdLs = NasProtocolLs.getInstance();
        cmdLs.setPath(contPath.getPath());
        retval = cmdLs.executeWithRetry(mCookieInfo, 0);

        return retval;
    }


    @Override
    public CommandResponse makeDirectoryWithRetry(ContentInfo parent, String dirName) {
        CommandResponse retval;
        NasProtocolMkdir cmdMkdir = NasProtocolMkdir.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(parent.getPath()).append("/").append(dirName);
        cmdMkdir.setDirPath(sb.toString());
        retval = cmdMkdir.executeWithRetry(mCookieInfo, 0);

        return retval;
    }

    @Override
    public CommandResponse removeWithRetry(final ContentInfo srcContent) {
        NasProtocolRm cmdRm = NasProtocolRm.getInstance();
        cmdRm.setPath(srcContent.getPath());
        // This version never logs in again. The method below adds the single re-login, and it is
        // the one the upload clean-up uses.
        return cmdRm.executeWithRetry(mCookieInfo, 0);
    }

    public CommandResponse removeWithRetryLoginWhenSessionError(final ContentInfo srcContent) {
        NasProtocolRm cmdRm = NasProtocolRm.getInstance();
        cmdRm.setPath(srcContent.getPath());
        return executeWithLoginWhenSessionErrorWithRetry(cmdRm, 0);
    }


    @Override
    public CommandResponse uploadWithRetry(CommandCancelMonitor commandCancelMonitor, final String src, final ContentInfo dstDir,
            final String newName,long contentLength, final Object listener) {
        CommandResponse retval;
        // Differs from upload in three ways: it uses executeWithRetry, it renames with re-login,
        // and it tries to overwrite an existing target when the first rename fails.
        ProtocolLogUtils.d(TAG, "upload: started! [l] " + src + "->[r]"+dstDir.getPath()+"/"+newName);

        String fullPath = dstDir.getPath() + UPLOAD_TEMP_FILENAME;

        NasContentInfo tmpUploadDstDir= new NasContentInfo(UPLOAD_TEMP_FILENAME, fullPath, false, false, 0, 0, 0, 0);
        NasProtocolUpload cmdUpload = NasProtocolUpload.getInstance();
        cmdUpload.setCancelMonitor(commandCancelMonitor);
        cmdUpload.setSrcFile(src);
        cmdUpload.setDst(fullPath);
        cmdUpload.setProgressListener((ProgressListener) listener);
        retval = cmdUpload.executeWithRetry(mCookieInfo, 0);
        // Unlike upload, any 200 leads to renaming, even when mRedirectUrl is empty. The content
        // built next takes mRedirectUrl as its name but keeps fullPath, the temporary path, as its
        // path, so the rename source is the temporary file.
        if (retval.isHttpOK()) {
            NasContentInfo tmpUploadDstDir2= new NasContentInfo(retval.mRedirectUrl, fullPath /*same as fullPath*/, false, false, 0, 0, 0, 0);
            CommandResponse resRenameTmp = renameWithRetry(tmpUploadDstDir2, newName);

            if ( !resRenameTmp.isHttpOK() ) {
                ProtocolLogUtils.d(TAG,"upload: [r]renaming tmp failed!(code=["+resRenameTmp.mResponseCode+"],message=["+resRenameTmp.getResponseMessage()+"])");
                //リネームに失敗したら、同じ名前のファイルを一旦削除して上書きする。
                //「permission denied」の場合は処理をスキップする
                String lowerCaseMessage = resRenameTmp.getResponseMessage().toLowerCase(Locale.ROOT);
                // The message is lower-cased with Locale.ROOT so the test ignores case whatever
                // the device locale is. On "permission denied" the temporary file is deleted at
                // once; any other failure leads to removing dstDir/newName and renaming again,
                // which overwrites the target.
                if (lowerCaseMessage.indexOf("permission denied") < 0) {
                    ProtocolLogUtils.d(TAG, "upload: [r]try to overwrite(remove & rename)");
                    // The file to overwrite is addressed by its full path dstDir + "/" + newName
                    // with an empty name, and it is removed with re-login on code 0.
                    CommandResponse resRemoveOldFile = removeWithRetryLoginWhenSessionError(new NasContentInfo("",
                            dstDir.getPath() + "/" + newName, false, false, 0, 0, 0, 0));
                    CommandResponse resRename = null;
                    // The second rename runs only if the removal succeeded, so resRename stays
                    // null when the removal failed.
                    if (resRemoveOldFile.isHttpOK()) {
                        resRename = renameWithRetry(tmpUploadDstDir2, newName);
                    }
                    // The temporary file is deleted when the removal or the second rename failed;
                    // when both succeeded it already carries newName and is kept.
                    if (!resRemoveOldFile.isHttpOK() || (resRename != null && !resRename.isHttpOK())) {
                        //tmpファイルが残らないよう削除する
                        deleteUploadedTempFileWithRetry(tmpUploadDstDir2);
                    }
                } else {
                    //tmpファイルが残らないよう削除する
                    deleteUploadedTempFileWithRetry(tmpUploadDstDir2);
                }
            }
        }
        // As in upload, the upload response is returned whatever happened with renaming.
        return retval;
    }

    /**
     * Moves content to its parent path + "/" + newName with executeWithRetry plus one re-login on
     * code 0; uploadWithRetry uses it for both rename attempts.
     */
    public CommandResponse renameWithRetry(final ContentInfo content, final String newName) {
        final String srcPath = content.getPath();
        final String dstPath = content.getParentPath() + "/" + newName;
        ProtocolLogUtils.v(TAG, "rename: src: " + srcPath + ", dst: " + dstPath);

        NasProtocolMv cmdMv = NasProtocolMv.getInstance();
        cmdMv.setSrc (srcPath);
        cmdMv.setDst (dstPath);
        return executeWithLoginWhenSessionErrorWithRetry(cmdMv, 0);
    }

    /**
     * renameWithRetry時にエラーした場合等に、アップロードしたテンポラリファイルを削除する
     * 削除に失敗した場合はログを出力する
     * @param tmpUploadDstDir
     */
    private void deleteUploadedTempFileWithRetry(final ContentInfo tmpUploadDstDir) {
        // A failure is only logged and nothing is returned, so callers cannot tell whether the
        // temporary file still exists.
        CommandResponse commandResponse = removeWithRetryLoginWhenSessionError(tmpUploadDstDir);
        if (!commandResponse.isHttpOK()) {
            ProtocolLogUtils.d(TAG, "upload: [r]delete tmp failed!");
        }
    }

    // 指定パス(source)を指定パス(new_parent)に移動する
    public CommandResponse moveWithRetry(final ContentInfo source, final ContentInfo newParent)
    {
        CommandResponse retval;
        NasProtocolMv cmdMv = NasProtocolMv.getInstance();
        cmdMv.setSrc(source.getPath());
        cmdMv.setDst(newParent.getPath());

        // Unlike renameWithRetry, there is no re-login here on a session error.
        retval = cmdMv.executeWithRetry(mCookieInfo, 0);

        return retval;
    }

}
