/*
 * Downloads a remote file to a local path, resuming from a partial file when one exists, and
 * reports progress as a percentage. The caller sets the protocol, remote content, local path,
 * expected size and already-downloaded size. execute skips the request when the partial size
 * already reaches the expected size. On resume the existing bytes are saved beside the path under
 * a _temp suffix, and the rest is fetched with a Range header and written to the path. The two
 * parts are then joined so the final file ends up at the original path, and cancellation is polled
 * between chunks.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PogoplugDownloadCommand extends PogoplugCommand{
    private PogoplugProtocol mProtocol;
    private String mFileId = "";

    private String mDeviceId = "";
    private String mServiceId = "";
    private String mLocalTempPath;
    /**
     * Holds the earlier partial data during a resumed download; after joining, it is renamed over
     * mLocalTempPath.
     */
    private String mAbortedLocalTempPath;
    private long mSize;
    /**
     * Bytes already on disk from an earlier attempt; any nonzero value turns on resuming.
     */
    private long mTempSize;
    private ProgressListener mListener;

    private static String TAG = "PogoplugDownloadCommand";

    public PogoplugDownloadCommand(){

    }

    public void setProtocol(PogoplugProtocol protocol){

        mProtocol = protocol;
    }

    public void setContentInfo(PogoplugContentInfo remoteContent){
        mFileId = remoteContent.getFileId();
        mServiceId = remoteContent.getServiceId();
        mDeviceId = remoteContent.getDeviceId();
    }

    /**
     * ファイルをダウンロードするテンポラリーファイルの上書きを設定
     * @param path 上書き用パス
     */
    public void setLocalTempPath(String path){
        mLocalTempPath = path;
        mAbortedLocalTempPath = path + "_temp";
    }

    public void setSize(long size){
        mSize = size;
    }

    public void setTempSize(long size){
        mTempSize = size;
    }

    public void setProgressListener(ProgressListener listener){
        mListener = listener;
    }

    @Override
    public CommandResponse execute(){
        CommandResponse response;

        // With mSize 1000, a mTempSize of 400 sends the request and 1000 returns 200 without one;
        // a zero mSize with nothing downloaded also returns 200.
        if(mTempSize < mSize){
            response = sendCommand();
        } else {
            // ダウンロード済みの場合は送信を行わず正常終了する
            Log.d(TAG, "execute : Already downloaded.");
            response = new CommandResponse(200);
        }

        return response;
    }

    private CommandResponse sendCommand(){

        // URLを組み立てる
        String url = DATA_STREAM_API_URL;
        // The token is part of the path here, not a query parameter, and is masked before logging.
        url += mProtocol.getToken();
        url += "/" + mDeviceId;
        url += "/" + mServiceId;
        url += "/" + mFileId;
        url += "/dl/";

        Log.v(TAG, "sendCommand: url: " + maskToken(url, mProtocol.getToken()));

        Object result;

        // SocketTimeoutException is not a SocketException, so it has its own catch ahead of
        // IOException; both give -2, other IOException -3, anything else -1.
        try {
            HttpGet mGetMethod = new HttpGet();
            HttpClient mClient = getHttpClient();
            mGetMethod.setURI(new URI(url));
            mGetMethod.setHeader("User-Agent", mUserAgent);

            //ダウンロードのRage設定
            if(mTempSize != 0)
            {
                String start = Long.toString(mTempSize);
                mGetMethod.setHeader("Range","bytes="+start+"-");
                Log.d(TAG," start byte range : " + start);
                copyFile(mLocalTempPath,mAbortedLocalTempPath);
            }

            // パラメータ設定
            HttpParams param = mClient.getParams();
            // Five minutes, 300000 ms, for both connecting and socket reads.
            HttpConnectionParams.setConnectionTimeout(param, 5 * 60 * 1000);
            HttpConnectionParams.setSoTimeout(param, 5 * 60 * 1000);

            HttpResponse resp = mClient.execute(mGetMethod);
            int code = resp.getStatusLine().getStatusCode();
            CommandResponse response = new CommandResponse(code);
            // Any code below 400 counts as success, which includes 206 for a ranged request; at
            // 400 and above the body is not read and the response holds only the code.
            if (code < 400)
            {
                InputStream is = resp.getEntity().getContent();
                OutputStream os = null;
                try {
                os = new BufferedOutputStream(new FileOutputStream(mLocalTempPath), 10240);
                // Counting starts at the resumed offset so the percentage covers the whole file,
                // e.g. 500 of 2000 resumed plus a 500 byte read gives 50.
                long totalSize = mTempSize;
                byte[] buf = new byte[10240];
                int size;

                // 0除算を防ぐ
                if (mSize == 0)
                {
                    // Keeps the divisor in progress nonzero; with mSize 1 any byte reports 100 or
                    // more.
                    mSize = 1;
                }

                while ((size = is.read(buf)) > 0)
                {
                    // コマンドキャンセルチェック
                    if(isCommandCanceled())
                    {
                        Log.d(TAG,"Download canceld.");
                        mGetMethod.abort();
                        Log.d(TAG,"GetMethod abortted.");
                        break;
                    }
                    os.write(buf, 0, size);
                    totalSize += size;
                    //プログレス実行
                    progress(totalSize);

                }
                // After an abort the input stream is left for the finally block, which tries to
                // close both streams and ignores errors.
                if(!mGetMethod.isAborted())
                {
                    is.close();
                    Log.d(TAG,"Input stream closed.");
                }
                os.flush();
                os.close();
                Log.d(TAG,"Output stream closed.");
                } catch (IOException e) {
                    // Aborting releases the connection before the exception reaches the outer
                    // catch, which returns -3.
                    mGetMethod.abort();
                    throw e;
                } finally {
                    if (os != null) {
                        try { os.close(); } catch (IOException e) { }
                    }
                    try { is.close(); } catch (IOException e) { }
                }

                // Both paths go to JoinFiles; then the file at mLocalTempPath is deleted and the
                // _temp file renamed to it, so the joined result ends at the original path.
                if(mTempSize != 0){
                    //temp系が存在するならその後つなげる。
                    JoinFiles(mLocalTempPath,mAbortedLocalTempPath);
                    new File(mLocalTempPath).delete();
                    new File(mAbortedLocalTempPath).renameTo(new File(mLocalTempPath));
                    resp.getStatusLine().getStatusCode();
                }


                // キャンセルされた場合は temp ファイルを消す
                if(isApplicationCanceled())
                {
                    // On application cancellation the downloaded file is removed, while the
                    // returned response still carries the HTTP code.
                    new File(mLocalTempPath).delete();
                    Log.d(TAG,"ダウンロードtempファイル削除!!!!!!!!!!!");
                }

            }
            result = response;

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            result = new CommandResponse(-2);
        }catch(SocketException e){
            e.printStackTrace();
            result = new CommandResponse(-2);
        }catch(IOException e){
            e.printStackTrace();
            result = new CommandResponse(-3);
        }catch(Exception e){
            e.printStackTrace();
            result = new CommandResponse(-1);
        }
        return (CommandResponse) result;
    }

    /**
     * 進捗率をリスナーに通知する.
     * @param totalSize ダウンロード済みのバイト数
     */
    private void progress(long totalSize) {
        // Skips when no listener is set; the percentage is truncated, e.g. 999 of 2000 bytes
        // reports 49.
        if(mSize > 0 && mListener != null) {
            int percent = (int) ((double)totalSize * 100 / mSize);
            mListener.onProgress(percent);
        }
    }
}
