/*
 * Fetches a path under the NAS "/axs" endpoint with a GET, keeps the cookie the server sets and,
 * when a local path is given, streams the body into that file. execute sends once; if the
 * connection failed with a negative code, it asks the storage for a redirect URL and resends once
 * when that returns 200. Failures come back as codes, not exceptions: 0 for an error body
 * mentioning "session", -2 for socket errors, -3 for FileNotFoundException, and -1 for a missing
 * connection or any other exception.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

public class NasProtocolAxs extends NasCommand 
{
    // 共有ファイル・フォルダ内コンテンツ取得コマンド	GET /axs<PATH>
    private static String TAG = "NasProtocolAxs";

    /**
     * null means nothing is appended after "/axs"; setPath stores the path already encoded.
     */
    private String mRemotePath;
    /**
     * An empty value means the response body is neither read nor saved.
     */
    private String mLocalPath;

    private static final int BUFFER_SIZE = 10240;

    /**
     * Each call creates a new command, so settings from one request never carry over to another.
     */
    public static synchronized NasProtocolAxs getInstance() {
        return new NasProtocolAxs();
    }

    @Deprecated
    public NasProtocolAxs() {
        super();
        mRemotePath = "";
        mLocalPath = "";
        mProc = "/axs";
        mMethod = HTTP_GET;
        mUrl = null;
        // The path ends up null here, which sendCommand treats as no path until setPath is called.
        mRemotePath = null;
    }
    
    public void setPath(final String remotePath)
    {
        Log.d(TAG, "setPath : path = "+remotePath);
        mRemotePath = FileUtil.encodePath(remotePath);
    }

    public void setLocalPath(final String path)
    {
        Log.d(TAG, "setLocalPath : path = "+path);
        mLocalPath = path;
    }

    
    @Override
    public CommandResponse execute(Protocol.CookieInfo cookie)
    {
        Response rsp;
        
        rsp = sendCommand(cookie);
        
        // Negative codes come only from the catch blocks or a missing connection. The code from
        // getRedirectURL replaces them, so if it is not 200 the caller sees that code instead of
        // the network error.
        if (rsp.mCode < 0) {
            rsp.mCode = cookie.storage.getRedirectURL();
            if (rsp.mCode == 200) {
                // 再実行
                rsp = sendCommand(cookie);
            }
        }
        return getResponse(rsp);
    }

    private Response sendCommand(Protocol.CookieInfo cookie)
    {
        HttpURLConnection con;
        // The URL text is rpc + "/axs" + the encoded path, e.g. rpc followed by "/axs" and the
        // encoded "/docs/a.txt".
        String strRpc = rpc;
        
        if (mProc != null) {
            strRpc += mProc;
        }
        if (mRemotePath != null) {
            strRpc += mRemotePath;
        }

        // URL 取得
        Log.v(TAG, "getURL(strRpc)="+getURL(cookie, strRpc));
        try {
            try {
                // A StorageProtocolException is wrapped in NasProtocolException, which the general
                // catch below turns into -1.
                con = makeHttpConnection(getURL(cookie, strRpc));
            } catch (StorageProtocolException e) {
                throw new NasProtocolException(e);
            }
            if (con != null) {
                // リクエストメソッド設定
                con.setRequestMethod("GET");
                // ユーザーエージェント設定
                con.setRequestProperty("User-Agent", mUserAgent);
                
                // getResponseCode sends the request, so the method and User-Agent have to be set
                // before it.
                Response rsp = new Response(con.getResponseCode());
                
                if (rsp.mCode == HttpURLConnection.HTTP_OK) {
                    // Cookieの取得
                    String cookie_str = con.getHeaderField("set-cookie");
                    Log.d(TAG, "set-cookie = "+cookie_str);
               
                    if(cookie_str != null){
                        // Only the first cookie pair is kept, e.g. "sid=abc; Path=/" becomes
                        // "sid=abc". It overwrites cookie.cookie, which later commands share.
                        int index = cookie_str.indexOf(";");
                        cookie.cookie = index >= 0 ? cookie_str.substring(0,index) : cookie_str;
                        Log.d(TAG, "Shared Link Cookie = "+cookie.cookie);
                    }
                    
                    // ファイルダウンロード処理
                    if(!mLocalPath.equals("")){
                        InputStream respIn = con.getInputStream();
                        OutputStream respOut = null;
                        try {
                        respOut = new BufferedOutputStream(
                                new FileOutputStream(mLocalPath), BUFFER_SIZE);
                        
                        byte[] buffer = new byte[BUFFER_SIZE]; 
                        // read returns -1 at the end of the stream. Cancellation is checked after
                        // each read, so the chunk just read is not written, the partial file stays
                        // and the code remains 200.
                        for (int length = 0; (length = respIn.read(buffer)) > 0; ) {
                            if (isCommandCanceled()) {
                                Log.d(TAG, "Download canceld");
                                break;
                            }
                            respOut.write(buffer, 0, length); 
                        }
                        
                        respOut.flush();
                        } finally {
                            // The input is closed first, and the nested finally still closes the
                            // output if closing the input throws.
                            try {
                                respIn.close();
                            } finally {
                                if (respOut != null) {
                                    respOut.close();
                                }
                            }
                        }
                    }
                }else{
                    // For any code other than 200, the error body's lines are joined without
                    // separators and searched for "session", ignoring case.
                    InputStream errIn = con.getErrorStream();
                    if (errIn != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errIn));
                    String line;
                    String errStr = "";
                    while ((line = reader.readLine()) != null) {
                        errStr += line;
                    }
                    if ((errStr.toLowerCase(Locale.ROOT).indexOf("session")) >= 0) {
                        // 0 is the marker that the NasProtocol wrappers answer with a re-login;
                        // execute does not retry it, because it retries only negative codes.
                        rsp.mCode = 0; // リトライさせるためセッションエラー設定
                        Log.e(TAG, "session error!!!");
                    }

                    errIn.close();
                    reader.close();
                    }
                }

                return rsp;

            } else {
                // No connection object gives -1, which execute handles like any other failure.
                return new Response(-1);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            Response rsp = new Response(-2);
            return rsp;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // -3 covers FileNotFoundException, e.g. when the local file cannot be opened for
            // writing.
            Response rsp = new Response(-3);
            return rsp;
        } catch (Exception e) {
            e.printStackTrace();
            Response rsp = new Response(-1);
            return rsp;
        }
    }
}
