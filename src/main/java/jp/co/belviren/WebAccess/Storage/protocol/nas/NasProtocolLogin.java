/*
 * Logs in to a NAS storage server by POSTing the form-encoded user name and password to rpc +
 * "/login". It stores the returned set-cookie header in the shared CookieInfo for later commands
 * and parses the JSON reply into a Response. Callers take an instance from getInstance, call
 * setUser and setPassword, then call sendCommand. When executeLogin returns a negative code (a
 * local failure, not an HTTP status), sendCommand replaces it with info.storage.getRedirectURL()
 * and logs in once more if that value is 200.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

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

import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class NasProtocolLogin extends NasCommand
{
	private static String TAG = "NasProtocolLogin";
    /**
     * Both credentials start empty, so a login made without the setters posts "user=&password=".
     */
    private String mUser;
    private String mPassword;

    public static synchronized NasProtocolLogin getInstance()
    {
        return new NasProtocolLogin();
    }

    @Deprecated
    public NasProtocolLogin()
    {
    	// mProc and mMethod are inherited from NasCommand; executeLogin appends mProc to rpc to
    	// form the request path.
    	mProc = "/login";
    	mMethod = HTTP_POST;
        mUser = "";
        mPassword = "";
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Worked case: a socket timeout makes executeLogin return -2, so the code becomes
     * getRedirectURL()'s result. A second login, whose Response replaces the first, is made only
     * if that result is 200. HTTP errors such as 401 are positive codes, so they are returned
     * without a second try.
     */
    public Response sendCommand(Protocol.CookieInfo info)
    {
        Response response = executeLogin(info);
        if( response.getCode() < 0 ) {
            response.mCode = info.storage.getRedirectURL();
            if( response.mCode == 200 ) {
                response = executeLogin(info);
            }
        }
        return response;
    }

    private Response executeLogin(Protocol.CookieInfo info)
    {
        String strRpc = rpc;
        if( mProc != null ) {
            strRpc += mProc;
        }
        Log.v(TAG, strRpc );
        // One-argument URLEncoder.encode form-encodes with the platform default charset, so a
        // space becomes "+" and "&" becomes "%26", which keeps each value inside its own field.
        String strPost = "user=" + URLEncoder.encode(mUser) + "&password=" + URLEncoder.encode(mPassword);
        int resCode = -1;

        HttpURLConnection con = null;
        try {
            try {
				// Connection setup failures are rethrown as NasProtocolException and handled by
				// the catch clauses below, so this method hands back a Response rather than
				// throwing.
				con = makeHttpConnection(getURL( info, strRpc ));
			} catch (StorageProtocolException e) {
				throw new NasProtocolException(e);
			}
            if( con != null ) {
            	con.setDoOutput(true);
                con.setRequestMethod(HTTP_POST);
                URL url = new URL(getURL( info, strRpc ));
                con.setRequestProperty("Host", url.getHost());
            	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            	con.setRequestProperty("Content-Length", String.valueOf(strPost.length()));
                con.setRequestProperty("User-Agent", mUserAgent);

                // Closing the writer flushes the body before getResponseCode sends the request and
                // reads the status.
                OutputStream os = con.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os);
                osw.write(strPost);
                osw.close();
                os.close();

                resCode = con.getResponseCode();
                if( resCode == HttpURLConnection.HTTP_OK ) {
                	// The cookie is stored only on 200 and before the body is parsed.
                	// getHeaderField returns null when the header is absent, and that null is
                	// stored as is.
                	String cookie = con.getHeaderField("set-cookie");
                	info.cookie = cookie;

                    InputStream iss = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(iss));
                    String strData = "";
                    String temp;
                    // readLine strips line breaks, so a multi-line JSON body is joined into one
                    // string before parsing.
                    while( (temp = br.readLine()) != null ) {
                    	strData += temp;
                    }
                    iss.close();
                    br.close();

                	JSONObject jsonRes = super.wrapextJSON(strData);

                	Log.d(TAG, "json to String = " + jsonRes.toString() );
            	    // The Response constructor throws JSONException if "data" or "ext_config" is
            	    // missing. That falls to the generic catch and yields -1, even though
            	    // info.cookie was already updated.
            	    return new Response(resCode, jsonRes);

                } else {
                    Log.d(TAG, "login error : code = " + resCode);
                	return new Response(resCode);
                }

            } else {
            	return new Response(-1);
            }

        } catch( SocketTimeoutException e ) {
            e.printStackTrace();
            return new Response(-2);

        } catch ( SocketException e ) {
            e.printStackTrace();
            return new Response(-2);

        } catch ( IOException e ) {
            e.printStackTrace();
            return new Response(-3);

        } catch ( Exception e ) {
            e.printStackTrace();
            return new Response(-1);
        } finally {
            // Runs on every return path, so the connection is released after the reply has been
            // read or the failure handled.
            if( con != null ) {
                con.disconnect();
            }
        }
    }

    /**
     * Non-static inner class, so each Response is tied to a NasProtocolLogin instance; sendCommand
     * can therefore write mCode directly.
     */
    public class Response
    {
        private int mCode; // HTTPステータスコード
        private String mName; // ユーザー名
        private String mLang; // 言語

        /**
         * Stays empty for code-only responses and for replies that carry neither known extension.
         */
        private ArrayList<FileTypeConfig> mFileConfig = new ArrayList<FileTypeConfig>();

        public Response( int code ) {
            mCode = code;
        }

        /**
         * Only the ".txt" and ".jpg" entries of data.ext_config are read, each in its own try, so
         * a missing extension or a missing field skips just that entry. Example: an ext_config
         * holding a complete ".jpg" and no ".txt" gives a list with one ".jpg" config.
         */
        public Response( int code, JSONObject json ) throws JSONException{
            mCode = code;
            JSONObject data = json.getJSONObject("data");
            JSONObject ext_config = data.getJSONObject("ext_config");

            try{
            	// getString throws on the first absent field, before add runs, so a partial entry
            	// is never stored.
            	JSONObject jo = ext_config.getJSONObject(".txt");
            	String description	= jo.getString("description");
            	String mime_type	= jo.getString("mime_type");
            	String icon_s		= jo.getString("icon_S");
            	String icon_m		= jo.getString("icon_M");
            	String icon_l		= jo.getString("icon_L");
            	String icon_ll		= jo.getString("icon_LL");
            	String open			= jo.getString("open");
            	mFileConfig.add(new FileTypeConfig(".txt", description, mime_type, icon_s, icon_m, icon_l, icon_ll, open));
            } catch( JSONException jse ) {
            	Log.i( TAG, "Response data dosen't include \".txt\"");
            }

            try{
            	JSONObject jo = ext_config.getJSONObject(".jpg");
            	String description	= jo.getString("description");
            	String mime_type	= jo.getString("mime_type");
            	String icon_s		= jo.getString("icon_S");
            	String icon_m		= jo.getString("icon_M");
            	String icon_l		= jo.getString("icon_L");
            	String icon_ll		= jo.getString("icon_LL");
            	String open			= jo.getString("open");
            	mFileConfig.add(new FileTypeConfig(".jpg", description, mime_type, icon_s, icon_m, icon_l, icon_ll, open));
            } catch( JSONException jse ) {
            	Log.i( TAG, "Response data dosen't include \".jpg\"");
            }

        }

        public int getCode() {
            return mCode;
        }
        public String getLang() {
            return mLang;
        }
        public String getName() {
            return mName;
        }
        public ArrayList<FileTypeConfig> getFileConfig(){
        	return mFileConfig;
        }

        /**
         * Settings for one file extension as sent by the server; it has only getters, so its
         * values are fixed once constructed.
         */
        public class FileTypeConfig
        {
            private String mFileType;		/* ファイルタイプ ".jpg" などの拡張子 */
            private String mDescription;	/* ファイルの説明 */
            private String mMimeType; 		/* MIMEタイプ */
            private String mIconS; 			/* アイコン (S size) */
            private String mIconM; 			/* アイコン (M size) */
            private String mIconL; 			/* アイコン (L size) */
            private String mIconLL; 		/* アイコン (LL size) */
            private String mOpen; 			/* ファイルを開くとき使うもの */
            public FileTypeConfig(
            		String fileType,
            		String description,
            		String mimeType,
            		String iconS,
            		String iconM,
            		String iconL,
            		String iconLL,
            		String open){
            	mFileType = fileType;
            	mDescription = description;
            	mMimeType = mimeType;
            	mIconS = iconS;
            	mIconM = iconM;
            	mIconL = iconL;
            	mIconLL = iconLL;
            	mOpen = open;
            }

            public String getFileType(){ return mFileType; }
            public String getDescription(){ return mDescription; }
            public String getMimeType(){ return mMimeType; }
            public String getIconS(){ return mIconS; }
            public String getIconM(){ return mIconM; }
            public String getIconL(){ return mIconL; }
            public String getIconLL(){ return mIconLL; }
            public String getOpen(){ return mOpen; }

        }

    }
}
