/*
 * Creates a new entry under a parent directory on the storage service through the structured API's
 * createFile call. Callers set the protocol, the parent, the name and the type, then call execute,
 * which sends a single GET request with no retry. On success, the JSON reply is parsed into
 * content info and placed in the response's extra. A session error in the error body becomes code
 * 0, and exceptions become -2, -3 or -1 by type.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugCreateFileCommand extends PogoplugCommand {

  /**
   * Log lines from this class appear under this tag.
   */
  private static String TAG = "PogoplugMkdirCommand";

  private PogoplugProtocol mProtocol;
  private String mFileName = "";
  private String mServiceId = "";
  private String mDeviceId = "";
  private String mParentId = "";
  /**
   * Sent as the numeric type parameter. It is 0 if setFileTyep is never called.
   */
  private int mFileType;

  public void setProtocol(PogoplugProtocol protocol) {
    mProtocol = protocol;
  }

  /**
   * サービスID、デバイスID、親ディレクトリIDをセットします。
   * @param directory ディレクトリ
   */
  public void setParentDirectory(PogoplugContentInfo directory) {
    // The new entry is created on the parent's device and service, with the parent's file id as
    // parentid.
    mServiceId  = directory.getServiceId();
    mDeviceId   = directory.getDeviceId();
    mParentId   = directory.getFileId();
  }

  /**
   * ファイル名をセットします。
   * @param name ファイル名
   */
  public void setFileName(String name) {
    mFileName = name;
  }

  /**
   * ファイルタイプをセットします。
   * @param fileType ファイルタイプ
   */
  public void setFileTyep(int fileType) {
    mFileType = fileType;
  }

  @Override
  public CommandResponse execute(Protocol.CookieInfo cookies) {
    CommandResponse res = sendCommand();

    return res;
  }

  /**
   * ファイル作成コマンドを送信し、結果を取得します。
   * @return コマンドレスポンス
   */
  private CommandResponse sendCommand() {
    CommandResponse res;

    String url = STRUCTURED_API_URL + "createFile";
    url += ("?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken());
    url += ("&deviceid=" + mDeviceId);
    url += ("&serviceid=" + mServiceId);
    url += ("&parentid=" + mParentId);
    // Only the file name goes through encodeString. The ids are appended unchanged.
    url += ("&filename=" + encodeString(mFileName));
    url += ("&type=" + mFileType);

    Log.v(TAG, "sendCommand: url" + maskToken(url, mProtocol.getToken()));
    try {
      HttpURLConnection http = this.makeHttpConnection(url);
      http.setRequestMethod("GET");
      http.setRequestProperty("User-Agent", mUserAgent);
      res = new CommandResponse(http.getResponseCode());

      Log.d(TAG, "res : " + res.mResponseCode + " : " + res.mResponseMessage);
      if (res.isHttpOK()) {
        // 取得したJSONをコンテンツ情報に変換しレスポンス情報にセット
        String extra = getResponseMessage(http.getInputStream());
        // Builds the created entry's info from the reply, tagged with the service and device ids
        // it shares with its parent.
        res.mExtra = PogoplugContentInfo.parseContent(extra, mServiceId , mDeviceId);
      } else {
        String extra = getResponseMessage(http.getErrorStream());
        if (extra.toLowerCase().indexOf("session") >= 0) {
          // セッションのエラー
          res = new CommandResponse(0);
          Log.e(TAG, "session error!!!");
        }
      }
    } catch (SocketException e) {
      e.printStackTrace();
      res =  new CommandResponse(-2);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // ネットワーク接続障害エラー
      res =  new CommandResponse(-3);
    } catch (Exception e) {
      e.printStackTrace();
      res =  new CommandResponse(-1);
    }
    return res;
  }

}
