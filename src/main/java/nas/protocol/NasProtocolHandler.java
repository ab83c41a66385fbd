/*
 * Carries out the NAS operations by creating a new request object for each call, filling its
 * fields and running it. fetchInfo, downloadCache, login and download use the request's own
 * execute method. removeFile, logout and share post a form body with postFormRetry to /rpc plus
 * the request's root path and path. Session state is shared through the static NasCommand.cookie
 * and NasCommand.nas: logout clears the cookie, and upload copies it into its connection.
 * downloadCache, login and download retry once after a negative code if getRedirectStatus() then
 * reports success.
 */
package nas.protocol;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;

import app.media.FileUtil;
import app.model.file.FileItem;
import app.model.file.NasFileInfo;
import app.nas.NasProtocol;
import app.nas.NasUploadProtocol;
import app.network.CommandResult;

import api.ApiResponse;
import app.task.CancelMonitor;
import nas.command.NasCommandBase;

/**
 * Runs the NAS operations through their request classes.
 */
public final class NasProtocolHandler extends NasCommandBase implements java.io.Serializable
{
    public ApiResponse fetchInfo(FileItem mItemCurrent)
    {
        ListRequest req;
        // Only construction runs under the request class lock; the request is configured and
        // executed outside it.
        synchronized (ListRequest.class)
        {
            req = new ListRequest();
        }
        // The item path is encoded here, unlike in download, where executeDownload does the
        // encoding.
        req.baseUrl = FileUtil.encodePath(mItemCurrent.getPath());
        return req.execute();
    }

    public ApiResponse removeFile(FileItem mItemCurrent)
    {
        RemoveRequest req;
        synchronized (RemoveRequest.class)
        {
            req = new RemoveRequest();
        }
        req.path = FileUtil.encodePath(mItemCurrent.getPath());
        Log.d("NasProtocolRm", "[setPath] mPath = " + req.path);

        // The URL is /rpc plus rootPath plus the encoded path, and the body is the fixed form
        // value dummy=0.
        String strRpc = req.rootPath != null ? "/rpc" + req.rootPath : "/rpc";

        if (req.path != null) strRpc += req.path;
        Log.v("NasProtocolRm", strRpc);
        Log.d("NasProtocolRm", "dummy=0");
        NasCommand.NasResponse resResponse = req.postFormRetry(strRpc, "dummy=0");
        return new ApiResponse(resResponse.code, resResponse,
                resResponse.message);
    }

    public ApiResponse logout()
    {
        // ログアウト処理
        NasCommand req;
        synchronized (LogoutRequest.class)
        {
            req = new LogoutRequest();
        }
        String strRpc = req.rootPath != null ? "/rpc" + req.rootPath : "/rpc";

        Log.v("NasProtocolLogout", strRpc);
        Log.e("NasProtocolLogout", "dummy=0");
        NasCommand.NasResponse resResponse = req.postFormRetry(strRpc, "dummy=0");
        // The cookie is cleared whatever the logout result, so later requests, such as
        // NasDownloadCommand's, send no Cookie header.
        NasCommand.cookie = "";
        return new ApiResponse(resResponse.code, resResponse,
                resResponse.message);

    }

    @Override
    public ApiResponse share(FileItem mItemCurrent,
                                 boolean bNeedRedirect)
    {
        ShareTtlRequest req;
        synchronized (ShareTtlRequest.class)
        {
            req = new ShareTtlRequest();
        }
        req.path = FileUtil.encodePath(mItemCurrent.getPath());
        req.redirect = Boolean.valueOf(bNeedRedirect);

        String strRpc = req.rootPath != null ? "/rpc" + req.rootPath : "/rpc";

        if (req.path != null) strRpc += req.path;
        Log.v("NasProtocolShareTemp", strRpc);
        // ttl keeps the request's own value; only path and redirect are set here.
        String strBody = "ttl=" + req.ttl;
        Log.e("NasProtocolShareTemp", strBody);
        NasCommand.NasResponse resResponse = req.postFormRetry(strRpc, strBody);

        // On a 200 with redirect requested, the response message is passed to getRedirectUrl and
        // its result replaces the response.
        if (req.redirect && resResponse.code == HttpURLConnection.HTTP_OK)
        {
            resResponse = NasCommand.getInstance().getRedirectUrl(resResponse.message);
        }
        return new ApiResponse(resResponse.code, resResponse,
                resResponse.message);
    }

    @Override
    public ApiResponse downloadCache(final CancelMonitor upCancel, FileItem mItem,
                                  String strSize, String path)
    {
        ThumbnailDownloadRequest req;
        synchronized (ThumbnailDownloadRequest.class)
        {
            req = new ThumbnailDownloadRequest();
        }
        Log.d("FileAbstractCommand", "setCancelMonitor");
        req.cancelMonitor = upCancel;
        req.baseUrl = FileUtil.encodePath(mItem.getPath());
        req.size = strSize;
        req.destinationPath = path;
        ApiResponse resResponse = req.execute();

        // Retry once after the session has been restored
        if (resResponse.code < 0)
        {
            // The negative code is overwritten with getRedirectStatus(), so without a retry the
            // caller sees that status.
            resResponse.code = NasCommand.nas.getRedirectStatus();

            // downloadCache retries when isSuccess() holds, while login and download require
            // exactly HTTP 200.
            if (resResponse.isSuccess())
            {
                resResponse = req.execute();
            }
        }
        return resResponse;
    }

    /**
     * Uploads the local file into the folder dir under the fixed temporary name, then renames it to
     * name, with the session of this client (NasCommand.nas and its cookie).
     */
    public ApiResponse upload(final CancelMonitor cancelMonitor, FileItem dir,
                              String localPath, String name)
    {
        // The shared cookie becomes the connection name, so the upload runs in the current
        // session.
        NasProtocol protocol = new NasProtocol(NasCommand.nas);
        protocol.connection.name = NasCommand.cookie;
        NasUploadProtocol req;
        synchronized (NasUploadProtocol.class)
        {
            req = new NasUploadProtocol();
        }
        req.controller = cancelMonitor;
        req.filePath = localPath;
        req.dstPath = FileUtil.encodePath(dir.getPath());
        // On success, res.detail and the temporary path are passed to rename, which renames the
        // file to name; a failed upload returns its own result.
        CommandResult res = req.uploadWithRetry(protocol.connection);
        if (res.isSuccess())
        {
            // This path is built from the unencoded directory path, unlike dstPath above.
            String tempPath = dir.getPath() + "/WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";
            res = protocol.rename(new NasFileInfo(res.detail, tempPath, Boolean.FALSE, Boolean.FALSE, 0L, 0, 0, 0), name);
        }
        return new ApiResponse(res.code, res, res.getMessage());
    }

    public ApiResponse login(String strUser, String strPassword)
    {
        LoginRequest req;
        synchronized (LoginRequest.class)
        {
            req = new LoginRequest();
        }
        req.username = strUser;
        req.password = strPassword;
        LoginRequest.LoginResult resLogin = req.execute();

        // Retry once after the session has been restored
        if (resLogin.code < 0)
        {
            resLogin.code = NasCommand.nas.getRedirectStatus();

            if (resLogin.code == HttpURLConnection.HTTP_OK)
            {
                resLogin = req.execute();
            }
        }
        // The message is null, so the ApiResponse carries only the code and the LoginResult.
        return new ApiResponse(resLogin.code, resLogin, null);

    }

    @Override
    public ApiResponse download(final CancelMonitor cancelMonitor,
                                    FileItem des, String strDownPath,
                                    long lFileCnt, Context mContext)
    {
        NasDownloadCommand req;
        synchronized (NasDownloadCommand.class)
        {
            // appContext is a static field shared by every download and is assigned under the same
            // class lock as construction.
            NasDownloadCommand.appContext = mContext;
            Log.d("NasProtocolDownload", "getInstance:" + NasDownloadCommand.appContext);
            Log.d("NasProtocolDownload", "mContext:" + NasDownloadCommand.appContext);
            req = new NasDownloadCommand();
        }
        Log.d("FileAbstractCommand", "setCancelMonitor");
        req.cancelMonitor = cancelMonitor;
        // The raw path is passed here; executeDownload encodes the whole RPC path itself.
        req.baseUrl = des.getPath();
        req.localPath = strDownPath;
        req.tempPath = strDownPath + "_temp";
        // lFileCnt is the expected size in bytes and becomes the progress divisor.
        req.totalLength = lFileCnt;
        req.progressListener = null;
        NasCommand.NasResponse resResponse;

        // A size of 0 or less skips the request; for example, 0 returns code 200 as already
        // downloaded.
        if (lFileCnt > 0)
        {
            resResponse = req.executeDownload();
            // Retry once after the session has been restored; a cancelled download is not retried.
            if (resResponse.code < 0 && !req.isCancelled())
            {
                // As in downloadCache, the returned code becomes the redirect status when no retry
                // follows.
                resResponse.code = NasCommand.nas.getRedirectStatus();

                if (resResponse.code == HttpURLConnection.HTTP_OK)
                {
                    resResponse = req.executeDownload();
                }
            }
        }
        else
        {
            Log.d("NasProtocolDownload", "execute : Already downloaded.");
            resResponse = new NasCommand.NasResponse(HttpURLConnection.HTTP_OK);
        }

        return new ApiResponse(resResponse.code,
                resResponse, resResponse.message);
    }
}
