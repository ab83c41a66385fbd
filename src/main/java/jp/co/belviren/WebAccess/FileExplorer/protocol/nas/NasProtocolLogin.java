/*
 * Logs in to the NAS by POSTing form-encoded user and password fields to the /login procedure and
 * turning the JSON reply into a Response that holds per-extension file type settings. Callers set
 * the user and password, then call sendCommand, which runs executeLogin once. When that result
 * code is negative, sendCommand asks mNas for a redirect status and logs in again only if that
 * status is 200. On a 200 reply, executeLogin stores the set-cookie header in the inherited
 * mCookie field. Transport and parse failures become negative codes instead of being thrown.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class NasProtocolLogin extends NasCommand {
    private static String TAG = "NasProtocolLogin";

    private String mUser;
    private String mPassword;

    /**
     * NasProtocolLoginのインスタンスを返します
     */
    synchronized static public NasProtocolLogin getInstance() {
        // A new object is returned on every call, so the user, password and cookie fields set on
        // one caller's instance are not seen through another.
        return new NasProtocolLogin();
    }
    @Deprecated
    public NasProtocolLogin() {
        mProc = "/login";
        mMethod = NasCommand.HTTP_POST;
        // Empty strings keep URLEncoder.encode in executeLogin from getting null, so an unset user
        // or password is posted as an empty field, e.g. "user=&password=".
        mUser = "";
        mPassword = "";
    }

    /**
     * ログインユーザを設定します
     * @param user ログインユーザ
     */
    public void setUser(String user) {
        mUser = user;
    }
    /**
     * ユーザパスワードを設定します
     * @param password ユーザパスワード
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    public NasProtocolLogin.Response sendCommand() {
        // Negative codes come only from executeLogin's failure paths: -1 for no connection, a
        // parse failure or any other error, -2 for socket errors, and -3 for other I/O errors.
        // HTTP error statuses are positive and are returned as they are.
        NasProtocolLogin.Response response = executeLogin();

        // レスポンスコードが負の場合、リダイレクト先URLを取得する
        if (response.getCode() < 0) {
            // The negative code is replaced by the redirect status. For example, after a socket
            // timeout (-2), a redirect status of 200 triggers one more login, while a status of
            // 404 is what the caller receives.
            response.mCode = mNas.getRedirectStatus();
            // 取得結果がステータスコード200だった場合、再度 login 命令を発行します
            if (response.mCode == HttpURLConnection.HTTP_OK) {
                response = executeLogin();
            }
        }
        return response;
    }

    private NasProtocolLogin.Response executeLogin() {

        // rpc is the inherited base URL string, so the request goes to that base with "/login"
        // appended.
        String strRpc = rpc;

        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            strRpc += mProc;
    
        Log.v(TAG, strRpc);

        // POSTデータを作成します
        String strPost = "user=" + URLEncoder.encode(mUser)
                       + "&password=" + URLEncoder.encode(mPassword);
        HttpURLConnection con = null;
        try {
            try {
                con = makeHttpConnection(getURL(strRpc));
            } catch (StorageProtocolException e) {
                // The wrapped exception is handled by the catch blocks below and so becomes a
                // negative code instead of reaching the caller.
                throw new NasProtocolException(e);
            }
            
            if(con==null){
            	// A null connection yields -1, which leads sendCommand to consult the redirect
            	// status.
            	return new Response(-1);
            }

            con.setDoOutput(true);
            con.setRequestMethod(HTTP_POST);
            // The Host header is taken from the same URL that getURL produced for the connection.
            con.setRequestProperty("Host", (new URL(getURL(strRpc))).getHost());
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", String.valueOf(strPost.length()));

            con.setRequestProperty("User-Agent", mUserAgent);
    
            // POSTデータ送信
            OutputStream strOut = con.getOutputStream();
            OutputStreamWriter oWriter = new OutputStreamWriter(strOut);
            oWriter.write(strPost);
            // Closing the writer flushes the buffered body. Without this, getResponseCode could
            // send the request with the body still unwritten.
            oWriter.close();
            strOut.close();
    
            // POSTのレスポンス解析とJSON作成、返信 
            int responseCode = con.getResponseCode();
    
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // ResponseHeaderからSessionCookieの抽出
                mCookie = con.getHeaderField("set-cookie");
        
                InputStream strIn = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(strIn));
                String body = "";
                // Lines are joined without separators, so line breaks in the body are dropped
                // before parsing.
                for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
                    body += line;
                }
                reader.close();
                strIn.close();

                // ResponseBodyのJSON生成
                JSONObject json = super.wrapextJSON(body);
                Log.d(TAG, "json to String = " + json.toString());

                // The Response constructor throws JSONException when "data" or "data.ext_config"
                // is missing. The last catch turns that into -1, so a 200 reply without them makes
                // sendCommand try the redirect path.
                return new NasProtocolLogin.Response(responseCode, json);
            } else {
                Log.d(TAG, "login error : code = " + responseCode);
                return new NasProtocolLogin.Response(responseCode);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Timeouts and other socket errors share -2. These two catches must stay ahead of the
            // IOException catch, their superclass, or they would map to -3.
            return new NasProtocolLogin.Response(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            return new NasProtocolLogin.Response(-2);
        } catch (IOException e) {
            e.printStackTrace();
            return new NasProtocolLogin.Response(-3);
        } catch (Exception e) {
            e.printStackTrace();
            return new NasProtocolLogin.Response(-1);
        } finally {
            if (con != null) {
                // Runs on every return path, including the early -1 for a null connection, so the
                // connection is always released.
                con.disconnect();
            }
        }
    }


    /**
     * LOGINのレスポンスクラスです
     */
    public class Response {
        /**
         * Holds either an HTTP status or a negative failure code; sendCommand may overwrite it
         * with the redirect status.
         */
        private int mCode;
        private String mLang;
        private String mName;
        /**
         * Holds at most two entries, .txt before .jpg. It stays empty for responses built from a
         * code alone.
         */
        private ArrayList<FileTypeConfig> mFileConfig = new ArrayList<FileTypeConfig>();

        /**
         * 接続エラー用のレスポンスを取得します。
         * @param code ステータスコード
         */
        public Response(int code) {
            mCode = code;
        }
 
        /**
         * LOGINのレスポンスを取得します
         * @param json サーバからのレスポンスのJSONオブジェクト
         */
        public Response(int code, JSONObject json) throws JSONException {
            mCode = code;
            // A missing "data" or "ext_config" object throws out of the constructor, unlike a
            // missing extension entry below, which is only logged.
            JSONObject data = json.getJSONObject("data");
            JSONObject config = data.getJSONObject("ext_config");

            // Each extension is parsed in its own try block, so a missing or incomplete .txt entry
            // does not stop .jpg from being read. An entry that lacks any one of its seven string
            // keys is skipped whole.
            try {
                // .txt
                JSONObject txt = config.getJSONObject(".txt");
                String description = txt.getString("description");
                String mime_type = txt.getString("mime_type");
                String icon_S = txt.getString("icon_S");
                String icon_M = txt.getString("icon_M");
                String icon_L = txt.getString("icon_L");
                String icon_LL = txt.getString("icon_LL");
                String open = txt.getString("open");
                mFileConfig.add( new FileTypeConfig( ".txt", description, mime_type, icon_S, icon_M, icon_L, icon_LL, open ) );
            } catch (JSONException jE) {
                /* 生成失敗 */
                Log.i(TAG, "Response data dosen't include \".txt\"");
            }

            // Same steps for .jpg; the local variable keeps the name txt but holds the .jpg
            // object.
            try {
                // .jpg
                JSONObject txt = config.getJSONObject(".jpg");
                String description = txt.getString("description");
                String mime_type = txt.getString("mime_type");
                String icon_S = txt.getString("icon_S");
                String icon_M = txt.getString("icon_M");
                String icon_L = txt.getString("icon_L");
                String icon_LL = txt.getString("icon_LL");
                String open = txt.getString("open");
                mFileConfig.add( new FileTypeConfig( ".jpg", description, mime_type, icon_S, icon_M, icon_L, icon_LL, open ) );
            } catch (JSONException jE) {
                /* 生成失敗 */
                Log.i(TAG, "Response data dosen't include \".jpg\"");
            }
        }

        /**
         * レスポンスコードを取得します
         * @return ステータスコード
         */
        public int getCode() {
            return mCode;
        }

        public String getLang() {
            return mLang;
        }

        public String getName() {
            return mName;
        }

        public ArrayList<FileTypeConfig> getFileConfig() {
            return mFileConfig;
        }

        /**
         * A holder for one extension's settings, fixed at construction. As a non-static inner
         * class, each instance keeps a reference to the Response that created it.
         */
        public class FileTypeConfig {
            private String mFileType;
            private String mDescription;
            private String mMimeType;
            private String mIconS;
            private String mIconM;
            private String mIconL;
            private String mIconLL;
            private String mOpen;

            public FileTypeConfig(String fileType, String description, String mimeType, String iconS, String iconM, String iconL, String iconLL, String open) {
                mFileType = fileType;
                mDescription = description;
                mMimeType = mimeType;
                mIconS = iconS;
                mIconM = iconM;
                mIconL = iconL;
                mIconLL = iconLL;
                mOpen = open;
            }

            public String getFileType() {
                return mFileType;
            }

            public String getDescription() {
                return mDescription;
            }
            public String getMimeType() {
                return mMimeType;
            }
            public String getIconS() {
                return mIconS;
            }
            public String getIconM() {
                return mIconM;
            }
            public String getIconL() {
                return mIconL;
            }
            public String getIconLL() {
                return mIconLL;
            }
            public String getOpen() {
                return mOpen;
            }
        }
    }

}
