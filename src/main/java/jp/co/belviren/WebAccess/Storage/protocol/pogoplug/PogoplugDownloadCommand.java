/*
 * Downloads one file from the data stream API into a local temporary path, resuming when part of
 * the file is already there. Callers set the protocol, the content, the temp path, the expected
 * size, the bytes already downloaded and an optional listener, then call execute. execute skips
 * the request once the temp size reaches the full size. On a resume, the partial file is copied
 * aside and only the remaining range is requested. The new bytes are written to the temp path,
 * joined with the saved part, and the joined file replaces the temp file.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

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
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PogoplugDownloadCommand extends PogoplugCommand {

  private static String TAG = "PogoplugDownloadCommand";

  private PogoplugProtocol mProtocol;

  // param
  private String mFileId = "";
  private String mServiceId = "";
  private String mDeviceId = "";
  private long mSize;
  /**
   * Bytes already on disk from an earlier attempt. A nonzero value triggers the Range header, the
   * copy aside and the later join.
   */
  private long mTempSize;
  private ProgressListener mListener;

  private String mLocalTempPath;
  /**
   * Set together with mLocalTempPath as that path plus "_temp". It holds the saved partial data
   * during a resume.
   */
  private String mAbortedLocalTempPath;


  public void setProtocol(PogoplugProtocol proto) {
    mProtocol = proto;
  }

  /**
   * コンテント情報をセットします。
   * @param content コンテント情報
   */
  public void setContentInfo(PogoplugContentInfo content) {
    mFileId = content.getFileId();
    mServiceId = content.getServiceId();
    mDeviceId = content.getDeviceId();
  }

  /**
   * ローカルの一時保存ファイルのパスをセットします。
   * @param path
   */
  public void setLocalTempPath(String path) {
    mLocalTempPath = path;
    mAbortedLocalTempPath = path + "_temp";
  }

  /**
   * ファイルサイズをセットします。
   * @param size ファイルサイズ
   */
  public void setSize(long size) {
    mSize = size;
  }

  /**
   * テンポラリーファイルのサイズをセットします。
   * @param size テンポラリーファイルのサイズ
   */
  public void setTempSize(long size) {
    mTempSize = size;
  }

  /**
   * ファイルダウンロードの進捗変更通知リスナーをセットします。
   * @param listener ダウンロードの進捗変更通知リスナー
   */
  public void setProgressListener(ProgressListener listener) {
    mListener = listener;
  }

  /**
   * @return コマンドレスポンス
   */
  @Override
  public CommandResponse execute(Protocol.CookieInfo cookies) {
    CommandResponse res;
    // With size 1000 and temp size 1000 (or more), execute returns 200 without any network call.
    // With temp size 400, it downloads the rest.
    if (mTempSize < mSize) {
      // ダウンロード済みでないサイズの場合
      res = sendCommand();
    } else {
      // OKステータスを返します。
      Log.d(TAG, "execute : Already downloaded.");
      res = new CommandResponse(200);
    }
    return res;
  }

  /**
   * コマンドを送信し、コマンド実行結果を取得します。
   * @return コマンドレスポンス
   */
  private CommandResponse sendCommand() {
    CommandResponse res;

    // The token and ids form path segments: base/token/device/service/file/dl/. Because the token
    // sits in the path, it is masked before logging.
    String url = DATA_STREAM_API_URL;
    url += mProtocol.getToken();
    url += "/" + mDeviceId;
    url += "/" + mServiceId;
    url += "/" + mFileId;
    url += "/" + "dl/";

    Log.v(TAG, "sendCommand: url: " + maskToken(url, mProtocol.getToken()));

    try {

      HttpGet mGetMethod = new HttpGet();
      HttpClient mClient;

      mClient = getHttpClient();
      mGetMethod.setURI(new URI(url));
      mGetMethod.setHeader("User-Agent", mUserAgent);

      // A temp size of 4096 sends "Range: bytes=4096-". The partial file must be copied aside
      // first, because the FileOutputStream below truncates the temp path.
      if(mTempSize != 0) {
        String startByte = Long.toString(mTempSize);
        mGetMethod.setHeader("Range", "bytes=" + startByte +"-");
        Log.d(TAG, " start byte range : " + startByte);
        // 途中まで取得したファイルを退避用のファイルにコピー
        copyFile(mLocalTempPath, mAbortedLocalTempPath);
      }

      HttpParams p = mClient.getParams();
      // Both timeouts are 300000 ms, set on the client's parameters rather than from mTimeout.
      HttpConnectionParams.setConnectionTimeout(p, 300000);
      HttpConnectionParams.setSoTimeout(p, 300000);

      HttpResponse mClientResponse = mClient.execute(mGetMethod);

      int statusCode = mClientResponse.getStatusLine().getStatusCode();
      res = new CommandResponse(statusCode);
      // Statuses below 400 are written to disk. Any status of 400 or more is returned as the
      // result, and no file is written.
      if (statusCode < 400) {
          InputStream  istream = mClientResponse.getEntity().getContent();
          OutputStream ostream = new BufferedOutputStream(new FileOutputStream(mLocalTempPath), 10240);

          // INFO:ボタン押しての途中経過のファイルサイズを使う
          long totalSize = mTempSize;
          byte[] buffer = new byte[10240];
          int  size;
          // Raising a zero size to 1 keeps the divisor in progress positive.
          if(mSize == 0){
            mSize = 1;
          }
          try {
          // The loop ends when read returns 0 or -1. Cancellation is checked before each write, so
          // the chunk just read is dropped and the request is aborted.
          while (0 < (size = istream.read(buffer))) {
            // キャンセルの判断
            if( isCommandCanceled() ){
              Log.d(TAG, "Download canceld.");
              mGetMethod.abort();
              Log.d(TAG, "GetMethod abortted.");
              break;
            }
            ostream.write(buffer, 0, size);
            totalSize += size;
            progress(totalSize);
          }

          // 通信を終わらせる。通信が終わらないとhttpのセッションがとじられないためセッションが使えなくなる。
          if(!mGetMethod.isAborted()){
              istream.close();
              Log.d(TAG, "Input stream closed.");
          }
          ostream.flush();
          ostream.close();
          Log.d(TAG, "Output stream closed.");
          } catch (IOException e) {
            mGetMethod.abort();
            try { ostream.close(); } catch (IOException ignored) { }
            throw e;
          }

          // ダウンロード済ファイルとの結合
          if(mTempSize != 0){
            // 途中経過のデータが存在する場合
            // 結合
            JoinFiles(mLocalTempPath, mAbortedLocalTempPath);
            // 今のtempファイル削除
            new File(mLocalTempPath).delete();
            // 結合したファイルのリネーム
            new File(mAbortedLocalTempPath).renameTo( new File(mLocalTempPath) );

            statusCode = mClientResponse.getStatusLine().getStatusCode();
          }
          // アプリケーションキャンセル時はtempファイルを削除
          if(isApplicationCanceled()){
            new File(mLocalTempPath).delete();
            Log.d(TAG, "ダウンロードtempファイル削除!!!!!!!!!!!");
          }
      }
    } catch(SocketTimeoutException e){
      e.printStackTrace();
      res = new CommandResponse(-2);
    } catch(SocketException e){
      e.printStackTrace();
      res =  new CommandResponse(-2);
    } catch(IOException e) {
      e.printStackTrace();
      // ネットワーク接続障害エラー
      res =  new CommandResponse(-3);
    } catch (Exception e) {
      e.printStackTrace();
      res =  new CommandResponse(-1);
    }

    return res;
  }

  /**
   * イベント通知処理を行います。
   * @param totalSize 合計サイズ
   */
  private void progress(long totalSize) {
    // Reports an integer percentage of the whole file: 512 of 2048 bytes gives 25. Nothing is sent
    // when no listener is set.
    if(mSize > 0 && mListener != null) {
      int percent = (int)((totalSize * 100.0)/(double)mSize);
      mListener.onProgress(percent);
    }
  }

}
