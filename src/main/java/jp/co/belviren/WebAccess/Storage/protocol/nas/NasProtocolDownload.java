/*
 * Downloads one file from the NAS with an HTTP GET, either into a plain local directory or, when
 * that directory is on the SD card, into a DocumentFile tree. When mTempSize bytes already exist,
 * it resumes from that offset. Callers set the path, local directory, file name, sizes and
 * listener, then call execute or executeWithRetry. Both skip the request when mTempSize already
 * equals mSize. sendCommand does the transfer, reports percentages to the listener, and on a short
 * transfer stores the received count so that the next call sends a Range header.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * NasのdownloadProtocol。
 * NasCommandクラスを<br>
 * download<br>
 * プロトコルの形にする。<br>
 */
public class NasProtocolDownload extends NasCommand {
	private static String TAG = "NasProtocolDownload";
	/**
	 * Directory the file is saved under; sendCommand temporarily extends it with a slash and
	 * mFileName, and restores it before returning.
	 */
	private String mLocalTempPath;
    /**
     * For example, "/sdcard/Download" gives "/sdcard/Download_temp", a path beside the directory,
     * not inside it. On a resume it holds a copy of the partial file, and that copy finally
     * replaces the target.
     */
    private String mAbortedLocalTempPath;
    /**
     * Static, so the latest getInstance(long, Context) call sets it for every instance, including
     * ones already created; the SD card code reads it.
     */
    public static Context mContext;

	// Progress
	private ProgressListener mListener;
	private long mSize;
	/**
	 * Bytes received by earlier attempts; a nonzero value makes sendCommand request only the rest
	 * and count progress from it.
	 */
	private long mTempSize;

    private String mFileName;

	public static synchronized NasProtocolDownload getInstance() {
		return new NasProtocolDownload();
	}

	public static synchronized NasProtocolDownload getInstance(long tempSize,Context context) {
        mContext=context;
		return new NasProtocolDownload(tempSize);
	}

	@Deprecated
	public NasProtocolDownload() {
		mProc = "/download";
		mUrl = null;
		mPath = null;
		mLocalTempPath = null;
        mAbortedLocalTempPath = null;
		mListener = null;
		mSize = 0;
		mTempSize = 0;
        mFileName = null;
	}

	public NasProtocolDownload(long tempSize) {
		mProc = "/download";
		mUrl = null;
		mPath = null;
		mLocalTempPath = null;
        mAbortedLocalTempPath = null;
		mListener = null;
		mSize = 0;
		mTempSize = tempSize;
        mFileName = null;
	}

	/**
	 *
	 * 通信インスタンスの設定
	 *
	 * @param path
	 */
	public void setPath(String path) {
        mPath = path;
	}

	/**
	 * ダウンロード先のパスの設定
	 *
	 * @param localTempPath
	 */
	public void setLocalTempPath(String localTempPath) {
        mLocalTempPath = localTempPath;
        mAbortedLocalTempPath = mLocalTempPath + "_temp";
	}

	/**
	 * ファイルサイズの設定
	 *
	 * @param size
	 */
	public void setSize(long size) {
		mSize = size;
	}

    /**
     * This is set FileName
     * */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
	 * 前回までにダウンロード済みのサイズの設定
	 *
	 * @param size
	 */
	public void setTempSize(long size) {
		mTempSize = size;
	}

	/**
	 * プログレスリスナの設定
	 *
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener) {
		mListener = listener;
	}

	@Override
	public CommandResponse executeWithRetry(
			Protocol.CookieInfo cookieInfo, int retry) {
		CommandResponse result;
		// Equal sizes, including both 0, count as complete, so no request is sent and 200 is
		// returned.
		if (mTempSize != mSize) {
			String lastUrl = cookieInfo.storage.getNasUrl();
			result = sendCommandWithRetry(cookieInfo, retry, 0);
			if (result.isError()) {
				// On error the code is replaced by what getRedirectURL returns; the whole retry
				// sequence runs once more only when that is 200 and the NAS URL is unchanged.
				result.mResponseCode = cookieInfo.storage.getRedirectURL();
				if (result.isHttpOK() && lastUrl.equals(cookieInfo.storage.getNasUrl())) {
					result = sendCommandWithRetry(cookieInfo, retry, 0);
				}
			}
		} else {
			ProtocolLogUtils.d(TAG, "execute : Already downloaded.");
			result = new CommandResponse(HttpStatus.SC_OK);
		}
		return result;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieInfo) {
		Response response;
		if (mTempSize != mSize) {
			// A resume offset without the partial file on disk restarts the download from byte 0,
			// with no Range header.
			if (mTempSize > 0 && !new File(mLocalTempPath + "/" + mFileName).exists()) {
				mTempSize = 0;
			}
			String lastUrl = cookieInfo.storage.getNasUrl();
			response = sendCommand(cookieInfo);
			// Negative codes are the local failures set in sendCommand (-1, -2, -3); they allow
			// one more attempt under the same condition as executeWithRetry.
			if (response.mCode < 0) {
                response.mCode=cookieInfo.storage.getRedirectURL();
				if (response.mCode == HttpStatus.SC_OK && lastUrl.equals(cookieInfo.storage.getNasUrl())) {
                    Log.d(TAG, " retry "+ "sendCommand " );
					response = sendCommand(cookieInfo);
				}
			}
		} else {
			Log.d(TAG, "execute : Already downloaded.");
			response = new Response(HttpStatus.SC_OK);
		}
		return getResponse(response);
	}

    /**
     * WCの設定のパスからSDカードに保存する設定かを判断する
     * @param context コンテキスト
     * @param tmp_android_sd_tree_uri SDカードのパス
     * @param path  Download先のパス
     * @return　true:SDカード false:SDカードじゃない
     */
    private boolean isSDCardDirectory(Context context, String tmp_android_sd_tree_uri, String path) {
        if (path == null || tmp_android_sd_tree_uri == null) {
            return false;
        }
        // For "/storage/ABCD-1234/Download" the segments are storage, ABCD-1234, Download, and the
        // second one is looked for in the tree URI string.
        String[] info_path = path.replaceFirst("^/", "").split("/");
        if (info_path != null && info_path.length >= 2 && tmp_android_sd_tree_uri.contains(info_path[1])) {
            return true;
        }
        String path_lwc = WebAccessApplication.getSDCardRootPath(context);
        if (path_lwc == null || path_lwc.length() == 0) {
            return false;
        }
        return path.startsWith(path_lwc);
    }

	/**
	 * コマンドの送受信
	 *
	 * @return
	 */
	private Response sendCommand(Protocol.CookieInfo cookieInfo) {
		Response result;
        InputStream in = null;
        OutputStream out = null;
        HttpClient client = null;
        long total = 0;
        // Kept so that the finally block can undo the slash and file name added below; without the
        // restore, a second call would append the name again.
        String localTempDir = mLocalTempPath;

		String strRpc = rpc;
 		if (mProc != null) {
			strRpc += mProc;
		}
 		if (mPath != null) {
			strRpc += mPath;
		}

 		Log.v(TAG, "strRpc=" + strRpc);
        try {
			HttpGet request = new HttpGet();

			client = getHttpClient();
			strRpc = FileUtil.encodePath(strRpc);
			request.setURI(new URI(getURL(cookieInfo, strRpc)));

			if (!cookieInfo.cookie.equals("")) {
				request.setHeader("Cookie", cookieInfo.cookie);
			}

            request.setHeader("User-Agent", mUserAgent);

            long startByte = 0;
            if (mTempSize != 0) {
                startByte = mTempSize;
            }
            if (startByte != 0) {
                String startBytes = Long.toString(startByte);
                // For mTempSize 1000 the header is "bytes=1000-", which asks for everything from
                // byte 1000 to the end.
                request.setHeader("Range", "bytes=" + startBytes + "-");
                Log.d(TAG, " start byte range : " + startBytes);
            }
            if (startByte != 0) {
                if (!mLocalTempPath.endsWith("/")) {
                    mLocalTempPath += "/";
                }
                // keep the already downloaded part to join it after the rest is received
                copyFile(mLocalTempPath + mFileName, mAbortedLocalTempPath);
            }


            HttpParams httpParameters = client.getParams();
            // Both timeouts are 5 × 60 × 1000 = 300000 ms.
            final int CONNECTION_TIMEOUT = 5 * 60 * 1000;
            final int SOCKET_TIMEOUT = 5 * 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
            result = new Response(statusCode);
            boolean tmp_sd;
            Log.d(TAG, "path: " + mLocalTempPath);
            String android_sd_tree_uri = WebAccessApplication.getAppSetting().getSDCardRootDirectoryTree();
            tmp_sd = isSDCardDirectory(mContext, android_sd_tree_uri, mLocalTempPath);
            // A status of 400 or above is returned as the result code; the body is not read and no
            // local file is touched.
            if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
                // error status: returned as is
            } else {
                if (!tmp_sd) {
                        if (!mLocalTempPath.endsWith("/")) {
                            mLocalTempPath = String.format(Locale.ROOT, "%s/", mLocalTempPath);
                        }
                        mLocalTempPath += mFileName;
                        in = response.getEntity().getContent();
			out = new BufferedOutputStream(new FileOutputStream(mLocalTempPath), 10240);
                        // Starting from mTempSize makes progress and the size check cover the
                        // whole file, not just this part.
                        total = mTempSize;
                        boolean isCancel = false;
                        int readedSize;
                        byte[] buf = new byte[10240];
                        while (true) {
                            readedSize = in.read(buf);
                            if (readedSize <= 0) {
                                // end of read
                                break;
                            }
                            // Cancellation is checked after a read but before its bytes are
                            // written, so that chunk is dropped.
                            if (isCommandCanceled()) {
                                // canceled, stop downloading
                                Log.d(TAG, "Download canceld");
                                isCancel = true;
                                break;
                            }
                            out.write(buf, 0, readedSize);
                            total += readedSize;
                            // progress throws IOException if the target file has been deleted,
                            // which ends as the -3 result.
                            progress(total);
                        }

			Log.d(TAG, "totalSize: " + total);
                        out.flush();
			in.close();
			out.close();
                        if (mTempSize != 0) {
                            // JoinFiles gets the newly received part and the saved copy; the
                            // target is then deleted and the copy renamed to the target path.
                            JoinFiles(mLocalTempPath, mAbortedLocalTempPath);
                            //目的のパスのファイルを削除する
                            File file1 = new File(mLocalTempPath);
                            file1.delete();
                            //目的のパスのファイルを削除後に一時ファイルをリネーム
                            File file2 = new File(mAbortedLocalTempPath);
                            file2.renameTo(new File(mLocalTempPath));
                        }

                        if (isApplicationCanceled() || isCancel) {
                            // canceled, stop command.
                            if (mLocalTempPath.contains(mFileName)) {
                                new File(mLocalTempPath).delete();
                            }
                            Log.d(TAG,"ダウンロードtempファイル削除!!!!!!!!!!!");
                        }
			// A short transfer returns -2; for example, 700 of 1000 bytes sets mTempSize to 700,
			// so the next attempt asks for bytes=700-.
			if (total != mSize && !isCancel) {
                            Log.d(TAG, "not complete download! " + total + "/" + mSize);
                            mTempSize = total;
                            result = new Response(-2);
			}
                    } else {
                    // Save document
                    DocumentFile Tree = WebAccessApplication.getSDCardContentPath(mContext, mLocalTempPath,android_sd_tree_uri);
                    if (Tree == null) {
                        return new Response(-1);
                    }
                    Log.d(TAG, "docUri:" + Tree.getUri());
                    total = mTempSize;

                    // sd_download_progress skips a size of 0, so 1 is used instead; the reported
                    // figure is then total × 100.
                    if (mSize == 0) {
                        mSize = 1;
                    }
                    String filename = Tree.getName();
                    Log.d(TAG, "fileName:" + filename);
                    // Everything after the last dot, so "photo.jpg" gives "jpg". With no dot,
                    // lastIndexOf is -1 and the whole name is used. It is passed as createFile's
                    // MIME type argument.
                    String extension = mFileName.substring(mFileName.lastIndexOf(".")+1);
                    in = response.getEntity().getContent();
                    boolean isCancel = false;
                    try {
                        // A resume appends the rest to the partial document, as the file branch joins it.
                        DocumentFile tmp = (mTempSize != 0) ? Tree.findFile(mFileName) : null;
                        // "wa" opens the existing partial document for appending; when mTempSize
                        // is 0 or no partial document is found, a new document named mFileName is
                        // created.
                        out = (tmp != null) ? mContext.getContentResolver().openOutputStream(tmp.getUri(), "wa")
                                : mContext.getContentResolver().openOutputStream(Tree.createFile(extension,mFileName).getUri());
                        byte[] readedSize2 = new byte[4096];
                        int readedSize3;
                        // Each chunk is written before cancellation is checked. A failed write
                        // sets -2, but the loop keeps reading.
                        while (-1 != (readedSize3 = in.read(readedSize2))) {
                            try {
                                out.write(readedSize2, 0, readedSize3);
                                total += readedSize3;

                                sd_download_progress(total);
                                Log.d(TAG, "totalSize:" + total);
                                Log.d(TAG, "isCancel:" + isCancel);
                                if (isCommandCanceled()) {
                                    // canceled, stop downloading
                                    Log.d(TAG, "Download canceld");
                                    isCancel = true;
                                    break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                result = new Response(-2);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        result = new Response(-2);
                    } finally {
                        try {
                            out.close();
                            if (isApplicationCanceled() || isCancel) {
                                // canceled, remove the partly written file
                                WebAccessApplication.loadSettings(mContext);
                                String sd_tree_uri = WebAccessApplication.getAppSetting().getSDCardRootDirectoryTree();
                                DocumentFile retDocFile2 = null;

                                retDocFile2 = DocumentFile.fromTreeUri(mContext, Uri.parse(sd_tree_uri));

                                // The first two segments are skipped; for
                                // "/storage/ABCD-1234/Download/Sub" the search descends into
                                // Download and then Sub from the tree root.
                                String[] info_path2 = mLocalTempPath.replaceFirst("^/", "").split("/");
                                if (info_path2 != null) {
                                    for (int i = 0; i < info_path2.length; i++) {
                                        Log.d(TAG, "infopath[i]:" + info_path2[i]);

                                        if (i != 0 && i != 1){
                                            retDocFile2 = retDocFile2.findFile(info_path2[i]);
                                        }
                                    }
                                }
                                // Errors from deleting are ignored, so a cancel still returns the
                                // current result.
                                if(retDocFile2.findFile(mFileName) != null) {
                                    DocumentFile tmpDocFile= retDocFile2.findFile(mFileName);
                                    try {
                                        tmpDocFile.delete();
                                    }
                                    catch (Exception e1) {
                                    }
                                }
                                Log.d(TAG,"ダウンロードtempファイル削除!!!!!!!!!!!");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = new Response(-2);
                        }
                    }
                }
            }
            return result;
        }
		catch (SocketTimeoutException e2) {
			e2.printStackTrace();
			result = new Response(-2);
		}

		catch (SocketException e2) {
			e2.printStackTrace();
			result = new Response(-2);
		}
		catch (IOException e1) {
			e1.printStackTrace();

			result = new Response(-3);
		}
		catch (Exception e) {
			e.printStackTrace();

			result = new Response(-1);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Runs on every exit path, including the early returns, so the client is not reused
			// after this call.
			client.getConnectionManager().shutdown();
			mLocalTempPath = localTempDir;
		}
		// keep the received size so that the next attempt resumes from it
		mTempSize=total;

		return result;
	}

	/**
	 * コマンドの送受信
	 *
	 * @return
	 */
	private CommandResponse sendCommandWithRetry(
			Protocol.CookieInfo cookieInfo, int retry, int httpStatus) {
		// checkRetry decides when to stop; the code returned then is the previous attempt's
		// status, or 0 on the first call.
		if (checkRetry(retry))
			return new CommandResponse(httpStatus);
		Response response = sendCommand(cookieInfo);
		CommandResponse result = getResponse(response);
		// Recurses with retry + 1 and passes along the failing code.
		if (isRetrySendCommand(result.mResponseCode)) {
			ProtocolLogUtils.d(TAG, "リトライを実施：" + (retry + 1));
			result = sendCommandWithRetry(cookieInfo, retry + 1,
					result.mResponseCode);
		}
		return result;
	}

    private void progress(long total) throws IOException {
        // Check exist
        File file = new File(mLocalTempPath);
        if (!file.exists()) {
            Log.w(TAG, "Download file has been deleted.");
            throw new IOException();
        }

        // Update progress
        if (mSize > 0 && mListener != null) {
            // For example, 512 of 2048 bytes gives 25; on a resume total includes mTempSize, so
            // the percentage continues from the earlier attempt.
            int progress = (int) (total * 100.0 / mSize);
            mListener.onProgress(progress);
        }
    }

	/**
	 * download Progress set
	 * * */
    private void sd_download_progress(long total) {
	// Same percentage as progress, but with no file-existence check, since SD card documents are
	// not plain File paths.
	if (mSize > 0 && mListener != null ) {
            int progress = (int) (total * 100.0 / mSize);
            mListener.onProgress(progress);
        }
    }



}
